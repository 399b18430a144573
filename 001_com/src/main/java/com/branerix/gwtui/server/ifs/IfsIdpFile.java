package com.branerix.gwtui.server.ifs;

import com.branerix.gwtui.server.ConfigurationException;
import com.branerix.gwtui.server.config.XmlDoc;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import javax.security.cert.CertificateEncodingException;
import javax.security.cert.CertificateException;
import javax.security.cert.X509Certificate;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * Wrapper for the IDP file, with access to some values.
 */
public class IfsIdpFile {

    private final File m_file;
    /**
     * Cached after the first successful parse. Null means not yet loaded or failed, so a failure
     * is parsed again on each call.
     */
    private X509Certificate m_signingCertificate = null;

    /**
     * Constructor, file must not be null.
     *
     * @param a_file could be a directory or the full name of the file
     */
    public IfsIdpFile(File a_file) {
        // For a directory, idp.xml inside it is used.
        if (a_file.isDirectory()) {
            this.m_file = new File(a_file, "idp.xml");
        } else {
            this.m_file = a_file;
        }
    }

    /**
     * @return the expiry date of the signing certificate in the IDP.
     */
    public Date getSigningUntilDate() {
        // Null when the certificate cannot be read.
        X509Certificate certificate = getCertificate();
        Date until = null;
        if (certificate != null) {
            until = certificate.getNotAfter();
        }
        return until;
    }

    /**
     * @return the thumbprint of the certificate in the IDP, pairs of hex-digits
     * separated by spaces.
     */
    public String getSigningThumbprint() {
        X509Certificate certificate = getCertificate();
        StringBuilder thumbToBytes = new StringBuilder();
        if (certificate != null) {
            try {
                // SHA-1 over the DER encoding gives 40 hex digits. A space goes before every even
                // index except 0, so "a1b2c3" becomes "a1 b2 c3". Encoding failure yields an empty
                // string.
                String thumbprint = DigestUtils.sha1Hex(certificate.getEncoded());
                for (int i = 0; i < thumbprint.length(); i++) {
                    if ((i % 2 == 0) && (i > 0)) {
                        thumbToBytes.append(" ");
                    }
                    thumbToBytes.append(thumbprint.charAt(i));
                }
            } catch (CertificateEncodingException e) {}
        }
        return thumbToBytes.toString();
    }

    private X509Certificate getCertificate() {
        if (m_signingCertificate == null) {
            try {
                XmlDoc idp = XmlDoc.parseFrom(this.m_file);
                String tokenSigningCertificate = idp.getElement("/EntityDescriptor/IDPSSODescriptor/KeyDescriptor[@use='signing']/KeyInfo/X509Data/X509Certificate");
                byte[] decoded = Base64.decodeBase64(tokenSigningCertificate.getBytes("UTF-8"));
                // Any parse, decoding or certificate error leaves the cache null.
                m_signingCertificate = X509Certificate.getInstance(new ByteArrayInputStream(decoded));
            } catch (CertificateException | UnsupportedEncodingException | ConfigurationException e) {
            }
        }
        return m_signingCertificate;
    }

    /**
     * @return the prefix of the artifact-resolution URL in the idp metaData
     */
    public String getBaseUrl() {
        // Stays empty when the file cannot be parsed.
        String url = "";
        try {
            XmlDoc idp = XmlDoc.parseFrom(this.m_file);
            url = idp.getAttribute("/EntityDescriptor/IDPSSODescriptor/ArtifactResolutionService/@Location");
            url = url.substring(0, url.indexOf("artifactresolution"));
        } catch (ConfigurationException e) {
        }
        return url;
    }

    /**
     * @return the entityId of the IDP
     */
    public String getEntityId() {
        // Stays empty when the file cannot be parsed.
        String entityId = "";
        try {
            XmlDoc idp = XmlDoc.parseFrom(this.m_file);
            entityId = idp.getAttribute("/EntityDescriptor/@entityID");
        } catch (ConfigurationException e) {
        }
        return entityId;
    }
}
