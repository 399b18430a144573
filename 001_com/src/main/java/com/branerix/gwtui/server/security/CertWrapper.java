/*
 * Wraps a certificate as an X509Certificate and derives from it the subject parts, a key store
 * alias, comparisons and a printable summary. The constructor casts, so a certificate that is not
 * X.509 fails there with a ClassCastException. getSubject parses the encoded subject into a new
 * CertPrincipal on every call.
 */
package com.branerix.gwtui.server.security;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;

/**
 * Wraps an X.509 certificate for display and comparison.
 */
public class CertWrapper {
    private final X509Certificate m_certificate;

    public CertWrapper(Certificate a_certificate) {
        m_certificate = (X509Certificate) a_certificate;
    }

    public X509Certificate getX509Certificate() {
        return m_certificate;
    }

    public CertPrincipal getSubject() {
        // Re-encoding the JDK principal as an X500Name lets CertPrincipal look up its parts by
        // attribute type.
        return new CertPrincipal(X500Name.getInstance(m_certificate.getSubjectX500Principal().getEncoded()));
    }

    public String getSubjectCommonName() {
        return getSubject().getCommonName();
    }

    /** The key store alias for the certificate: the subject's common name, else the whole subject. */
    public String getAlias() {
        String commonName = getSubjectCommonName();
        // For the subject "CN=web1,O=Acme" the alias is "web1"; for "O=Acme,C=NL", which has no
        // CN, the alias is the whole name in RFC 2253 form, "O=Acme,C=NL".
        return commonName.isEmpty() ? m_certificate.getSubjectX500Principal().getName() : commonName;
    }

    public Date getNotBefore() {
        return m_certificate.getNotBefore();
    }

    public Date getNotAfter() {
        return m_certificate.getNotAfter();
    }

    public boolean matchSubject(CertWrapper a_other) {
        return m_certificate.getSubjectX500Principal().equals(a_other.m_certificate.getSubjectX500Principal());
    }

    /**
     * Only the serial numbers are compared, not the issuers.
     */
    public boolean matchSerialNumber(CertWrapper a_other) {
        return m_certificate.getSerialNumber().equals(a_other.m_certificate.getSerialNumber());
    }

    /** Subject, issuer, serial number and validity on one line each. */
    public String printDetails() {
        // The serial number is printed in lower case hex without leading zeros, for example 255 as
        // "ff".
        return "Subject: " + m_certificate.getSubjectX500Principal().getName()
                + "\nIssuer: " + m_certificate.getIssuerX500Principal().getName()
                + "\nSerial number: " + m_certificate.getSerialNumber().toString(16)
                + "\nValid from: " + getNotBefore()
                + "\nValid until: " + getNotAfter();
    }

    @Override
    public String toString() {
        return m_certificate.getSubjectX500Principal().getName();
    }
}
