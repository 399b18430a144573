package com.branerix.gwtui.shared;

import java.io.Serializable;

/**
 * The DEM settings with which the backend asks to open a new UI; the server keeps them in a hidden
 * user profile named by {@link #getUserProfileName()}.
 */
public class NewUiInfo implements Serializable {

    private String m_demCompany;
    private String m_demCMCompany;
    private String m_demModel;
    private String m_demOptPhase;
    private String m_demVersion;
    private String m_demUser;

    public NewUiInfo() {
    }

    public NewUiInfo(String a_demCompany, String a_demCMCompany, String a_demModel, String a_demOptPhase,
            String a_demVersion, String a_demUser) {
        m_demCompany = a_demCompany;
        m_demCMCompany = a_demCMCompany;
        m_demModel = a_demModel;
        m_demOptPhase = a_demOptPhase;
        m_demVersion = a_demVersion;
        m_demUser = a_demUser;
    }

    /** The name of the hidden profile for these settings. */
    public String getUserProfileName() {
        return "newui_" + m_demCompany + "_" + m_demModel + "_" + m_demVersion;
    }

    public String getDemCompany() {
        return m_demCompany;
    }

    public String getDemCMCompany() {
        return m_demCMCompany;
    }

    public String getDemModel() {
        return m_demModel;
    }

    public String getDemOptPhase() {
        return m_demOptPhase;
    }

    public String getDemVersion() {
        return m_demVersion;
    }

    public String getDemUser() {
        return m_demUser;
    }
}
