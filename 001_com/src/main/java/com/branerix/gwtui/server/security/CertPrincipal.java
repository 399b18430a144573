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
public class CertPrincipal
{
    private String m_commonName = "";
    private String m_organizationalUnit = "";
    private String m_organization = "";
    private String m_locality = "";
    private String m_state = "";
    private String m_country = "";

    public CertPrincipal()
    {
    }

    /** Reads the parts of a distinguished name. */
    CertPrincipal(X500Name name)
    {
        m_commonName = part(name, BCStyle.CN);
        m_organizationalUnit = part(name, BCStyle.OU);
        m_organization = part(name, BCStyle.O);
        m_locality = part(name, BCStyle.L);
        m_state = part(name, BCStyle.ST);
        m_country = part(name, BCStyle.C);
    }

    /** The distinguished name of the filled-in parts. */
    X500Name toX500Name()
    {
        X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);
        add(builder, BCStyle.CN, m_commonName);
        add(builder, BCStyle.OU, m_organizationalUnit);
        add(builder, BCStyle.O, m_organization);
        add(builder, BCStyle.L, m_locality);
        add(builder, BCStyle.ST, m_state);
        add(builder, BCStyle.C, m_country);
        return builder.build();
    }

    private static String part(X500Name name, ASN1ObjectIdentifier type)
    {
        RDN[] rdns = name.getRDNs(type);
        return rdns.length > 0 ? IETFUtils.valueToString(rdns[0].getFirst().getValue()) : "";
    }

    private static void add(X500NameBuilder builder, ASN1ObjectIdentifier type, String value)
    {
        if (value != null && !value.isEmpty())
        {
            builder.addRDN(type, value);
        }
    }

    public String getCommonName() { return m_commonName; }
    public void setCommonName(String commonName) { m_commonName = commonName; }
    public String getOrganizationalUnit() { return m_organizationalUnit; }
    public void setOrganizationalUnit(String organizationalUnit) { m_organizationalUnit = organizationalUnit; }
    public String getOrganization() { return m_organization; }
    public void setOrganization(String organization) { m_organization = organization; }
    public String getLocality() { return m_locality; }
    public void setLocality(String locality) { m_locality = locality; }
    public String getState() { return m_state; }
    public void setState(String state) { m_state = state; }
    public String getCountry() { return m_country; }
    public void setCountry(String country) { m_country = country; }

    @Override
    public String toString()
    {
        return toX500Name().toString();
    }
}
