/*
 * Holds the six subject parts of a certificate as strings and converts between them and a Bouncy
 * Castle X500Name. The package-private constructor reads each part from a name, and toX500Name
 * builds a name from the parts that are not empty, always in CN, OU, O, L, ST, C order. A round
 * trip keeps only the first value of a repeated attribute and drops all other attribute types.
 */
package com.branerix.gwtui.server.security;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * The parts of a certificate subject: CN, OU, O, L, ST and C.
 */
public class CertPrincipal {
    /**
     * Every part starts as "", so a new principal converts to an empty name and its getters return
     * null only after a setter was given null.
     */
    private String m_commonName = "";
    private String m_organizationalUnit = "";
    private String m_organization = "";
    private String m_locality = "";
    private String m_state = "";
    private String m_country = "";

    public CertPrincipal() {
    }

    /** Reads the parts of a distinguished name. */
    CertPrincipal(X500Name a_name) {
        m_commonName = part(a_name, BCStyle.CN);
        m_organizationalUnit = part(a_name, BCStyle.OU);
        m_organization = part(a_name, BCStyle.O);
        m_locality = part(a_name, BCStyle.L);
        m_state = part(a_name, BCStyle.ST);
        m_country = part(a_name, BCStyle.C);
    }

    /** The distinguished name of the filled-in parts. */
    X500Name toX500Name() {
        X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);
        add(builder, BCStyle.CN, m_commonName);
        add(builder, BCStyle.OU, m_organizationalUnit);
        add(builder, BCStyle.O, m_organization);
        add(builder, BCStyle.L, m_locality);
        add(builder, BCStyle.ST, m_state);
        add(builder, BCStyle.C, m_country);
        return builder.build();
    }

    private static String part(X500Name a_name, ASN1ObjectIdentifier a_type) {
        RDN[] rdns = a_name.getRDNs(a_type);
        // Only the first RDN of the type is read, so a name with two OU values yields just the
        // first one, and a missing type gives "".
        return rdns.length > 0 ? IETFUtils.valueToString(rdns[0].getFirst().getValue()) : "";
    }

    private static void add(X500NameBuilder a_builder, ASN1ObjectIdentifier a_type, String a_value) {
        // Null and empty values are both skipped, so clearing a part with either leaves it out of
        // the name instead of adding an empty attribute.
        if (a_value != null && !a_value.isEmpty()) {
            a_builder.addRDN(a_type, a_value);
        }
    }

    public String getCommonName() { return m_commonName; }
    public void setCommonName(String a_commonName) { m_commonName = a_commonName; }
    public String getOrganizationalUnit() { return m_organizationalUnit; }
    public void setOrganizationalUnit(String a_organizationalUnit) { m_organizationalUnit = a_organizationalUnit; }
    public String getOrganization() { return m_organization; }
    public void setOrganization(String a_organization) { m_organization = a_organization; }
    public String getLocality() { return m_locality; }
    public void setLocality(String a_locality) { m_locality = a_locality; }
    public String getState() { return m_state; }
    public void setState(String a_state) { m_state = a_state; }
    public String getCountry() { return m_country; }
    public void setCountry(String a_country) { m_country = a_country; }

    @Override
    public String toString() {
        // The name is rebuilt on each call, so the text always reflects the current setter values.
        return toX500Name().toString();
    }
}
