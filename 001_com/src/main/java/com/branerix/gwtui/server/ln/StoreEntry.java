/*
 * Wraps a certificate and its keystore alias, taking the host from the certificate's subject
 * common name when it is built. Dates, subject and X.509 form are read through a CertWrapper. It
 * also exports the DER encoding as Base64 text.
 */
package com.branerix.gwtui.server.ln;

import com.branerix.gwtui.server.security.CertPrincipal;
import com.branerix.gwtui.server.security.CertWrapper;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.owasp.esapi.codecs.Base64;

/**
 * An entry provides the minimal amount of fields required to
 * interact with trusted/private keys in a {@link Keystore}.
 * 
 * 
 */
public class StoreEntry
{
    private StoreEntry(String alias, CertWrapper certificate)
    {
        // The alias is trimmed, so " web " is stored as "web"; a null alias throws
        // NullPointerException here.
        m_alias =  alias.trim();
        // The host is fixed at construction from the subject common name, not from the alias.
        m_host = certificate.getSubjectCommonName();
        m_certificate = certificate;
    }  
    
    public StoreEntry(String alias, Certificate certificate)
    {
        this(alias, new CertWrapper(certificate));
    }
    
    public String getAlias()
    {
        return m_alias;
    }
    
    public String getHost()
    {
        return m_host;
    }
    
    public X509Certificate getCertificate()
    {
        return m_certificate.getX509Certificate();
    }
    
    public String getBase64Certificate() throws CertificateEncodingException
    {
        X509Certificate x509cert = getCertificate();        
        // Encodes the certificate's DER bytes; a CertificateEncodingException from getEncoded
        // propagates to the caller.
        String base64Cert = Base64.encodeBytes(x509cert.getEncoded(), 8);        
        return base64Cert;
    }
    
    public Date getNotBefore()
    {
        return m_certificate.getNotBefore();
    }

    public Date getNotAfter()
    {
        return m_certificate.getNotAfter();
    }
    
    public CertPrincipal getSubject()
    {
        return m_certificate.getSubject();
    }
    
    @Override
    public String toString()
    {
        // Text comes from the subject principal, so two entries with the same subject but
        // different aliases print the same.
        return getSubject().toString();              
    }

    /**
     * Wrapped certificate.
     */
    final private CertWrapper m_certificate;
    final private String m_host;
    final private String m_alias;
}
