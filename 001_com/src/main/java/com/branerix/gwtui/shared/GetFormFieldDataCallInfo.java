/*
 * Holds the parameters of one request to start a session or view and fetch its form and field
 * data, as a serializable value. Values sit in plain fields read back through getters, only a few
 * of which have setters in this class. An optional OdmParameters groups the ODM handles. accept is
 * empty, so code that walks calls with a Visitor passes over this request.
 */
package com.branerix.gwtui.shared;

import com.branerix.gwtui.shared.dem.DEMParameters;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * The request to start a session (or a view) and get its form and field data.
 */
public class GetFormFieldDataCallInfo extends CallInfoBase {

    /** The ODM object or attachment a session is started for. */
    public static class OdmParameters implements Serializable {
        /**
         * The ident handle starts at 0 and the main session at null; only the files handle has a
         * default of its own.
         */
        private int m_identHandle;
        private String m_mainSession;
        private int m_filesHandle = -1;

        public OdmParameters() {
        }

        public int getIdentHandle() {
            return m_identHandle;
        }

        public String getMainSession() {
            return m_mainSession;
        }

        /** The handle of the uploaded files, -1 for none. */
        public int getFilesHandle() {
            return m_filesHandle;
        }
    }

    private String m_sessionCode;
    private String m_mode;
    private String m_company;
    private String m_dataLang;
    private String m_roleId;
    private String m_demLogComp;
    private String m_demFinComp;
    /**
     * The getter and setter hand over the list itself, so later changes to a list passed to
     * setArguments show in this request.
     */
    private ArrayList<String> m_arguments;
    private String m_where;
    private String m_sessionIndex;
    /**
     * 0 unless assigned.
     */
    private int m_lines;
    /**
     * Null unless assigned; getViewParameters returns the map itself.
     */
    private Map<String, String> m_viewParameters;
    private DEMParameters m_demParameters;
    /**
     * False by default and read through isDemSession.
     */
    private boolean m_isDemSession;
    /**
     * Null unless assigned.
     */
    private OdmParameters m_odmParameters;

    public GetFormFieldDataCallInfo() {
    }

    public String getSessionCode() {
        return m_sessionCode;
    }

    public void setSessionCode(String a_sessionCode) {
        m_sessionCode = a_sessionCode;
    }

    public String getMode() {
        return m_mode;
    }

    public String getCompany() {
        return m_company;
    }

    public String getDataLang() {
        return m_dataLang;
    }

    public String getRoleId() {
        return m_roleId;
    }

    public String getDemLogComp() {
        return m_demLogComp;
    }

    public void setDemLogComp(String a_demLogComp) {
        m_demLogComp = a_demLogComp;
    }

    public String getDemFinComp() {
        return m_demFinComp;
    }

    public void setDemFinComp(String a_demFinComp) {
        m_demFinComp = a_demFinComp;
    }

    public ArrayList<String> getArguments() {
        return m_arguments;
    }

    public void setArguments(ArrayList<String> a_arguments) {
        m_arguments = a_arguments;
    }

    public String getWhere() {
        return m_where;
    }

    public String getSessionIndex() {
        return m_sessionIndex;
    }

    public int getLines() {
        return m_lines;
    }

    public Map<String, String> getViewParameters() {
        return m_viewParameters;
    }

    public DEMParameters getDemParameters() {
        return m_demParameters;
    }

    public boolean isDemSession() {
        return m_isDemSession;
    }

    public OdmParameters getOdmParameters() {
        return m_odmParameters;
    }

    /** Not a call of sendCall: nothing to visit. */
    @Override
    public void accept(Visitor a_visitor) {
    }
}
