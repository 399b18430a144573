package com.branerix.gwtui.server.util;

/** DTO for the properties of a cookie */
public class CookieProperties {

    /** The domain for a cookie */
    private String m_domain;

    /** The name of the cookie */
    private String m_name;

    /**
     * Plain holder with no validation; each field stays null until its setter is called.
     */
    public void setDomain(String a_domain) {
        m_domain = a_domain;
    }

    public String getDomain() {
        return m_domain;
    }

    public void setName(String a_name) {
        m_name = a_name;
    }

    public String getName() {
        return m_name;
    }

}
