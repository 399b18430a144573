package com.branerix.gwtui.server.erp;

import java.io.Serializable;

/**
 * Serializable holder for version, release and customer strings, set once through the constructor
 * and read through getters.
 */
public class VRCInfo implements Serializable {

    private String m_version;
    private String m_release;
    private String m_customer;

    /**
     * The no-argument constructor leaves all three values null.
     */
    public VRCInfo() {
    }

    public VRCInfo(String a_version, String a_release, String a_customer) {
        m_version = a_version;
        m_release = a_release;
        m_customer = a_customer;
    }

    /**
     * @return the version.
     */
    public String getVersion() {
        return m_version;
    }

    /**
     * @return the release.
     */
    public String getRelease() {
        return m_release;
    }

    /**
     * @return the customer.
     */
    public String getCustomer() {
        return m_customer;
    }
}
