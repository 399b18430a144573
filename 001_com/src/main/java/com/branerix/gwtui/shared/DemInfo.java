/*
 * Holds company, model, user and version strings. Each starts empty, so the getters return ""
 * rather than null until a setter runs, though a setter can still store null.
 */
package com.branerix.gwtui.shared;

import java.io.Serializable;

public final class DemInfo implements Serializable {
    private String m_company = "";
    private String m_model = "";
    private String m_user = "";
    private String m_version = "";

    public String getCompany () {
        return m_company;
    }

    /**
     * The parameter has the same name as the field, so the "this." qualifier is what makes the
     * assignment reach the field.
     */
    public void setCompany (String m_company) {
        this.m_company = m_company;
    }

    public String getModel () {
        return m_model;
    }

    public void setModel (String m_model) {
        this.m_model = m_model;
    }

    public String getUser () {
        return m_user;
    }

    public void setUser (String m_user) {
        this.m_user = m_user;
    }

    public String getVersion () {
        return m_version;
    }

    public void setVersion (String m_version) {
        this.m_version = m_version;
    }
}
