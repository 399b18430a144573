/*
 * Holds the looked-up attributes of one user, each starting as the empty string.
 */
package com.branerix.gwtui.shared;

import java.io.Serializable;

/**
 * A user looked up at the IFS attribute service; the fields are "" when not known.
 */
public class LookupUser implements Serializable {

    /**
     * Starting at "" means an unset field never reads as null, but a setter given null still
     * stores null.
     */
    private String m_commonName = "";
    private String m_emailAddress = "";
    private String m_identity2 = "";
    private String m_tenant = "";

    public LookupUser() {
    }

    public String getCommonName() {
        return m_commonName;
    }

    public void setCommonName(String a_commonName) {
        m_commonName = a_commonName;
    }

    public String getEmailAddress() {
        return m_emailAddress;
    }

    public void setEmailAddress(String a_emailAddress) {
        m_emailAddress = a_emailAddress;
    }

    public String getIdentity2() {
        return m_identity2;
    }

    public void setIdentity2(String a_identity2) {
        m_identity2 = a_identity2;
    }

    public String getTenant() {
        return m_tenant;
    }

    public void setTenant(String a_tenant) {
        m_tenant = a_tenant;
    }
}
