/*
 * Mutable settings bag handed between the service provider and the configuration builder. IdP
 * content, keystore alias, keystore path, certificate and provisioning URL default to empty
 * strings, so the builder's isEmpty checks skip their updates until they are set. Relying party
 * ID, application URL, port, description, name and cookie stay null until set. createKeyPair
 * switches the context from an external keystore to a loaded or generated key pair.
 */
package com.branerix.gwtui.server.ifs;

import com.branerix.gwtui.server.util.CookieProperties;

import java.security.cert.CertificateEncodingException;

public class IfsContext {

    private String m_idpContent = "";
    private String m_relyingPartyID;
    private String m_keystoreAlias = "";
    /**
     * The default keystore password is non-empty; the builder writes this value to both .keypass
     * and .storepass.
     */
    private String m_keystorePassword = "changeit";
    private String m_keystorePath = "";
    private String m_applicationUrl;
    private String m_httpsPort;
    private String m_description;
    private String m_name;
    private String m_certificate = "";
    private String m_provisioningServiceURL = "";
    private CookieProperties m_userActivityCookie;

    public String getIdpContent() {
        return m_idpContent;
    }

    public void setIdpContent(String idpContent) {
        this.m_idpContent = idpContent;
    }

    public String getKeystoreAlias() {
        return m_keystoreAlias;
    }

    public void setKeystoreAlias(String keystoreAlias) {
        this.m_keystoreAlias = keystoreAlias;
    }

    public String getKeystorePassword() {
        return m_keystorePassword;
    }

    public void setKeystorePassword(String keystorePassword) {
        this.m_keystorePassword = keystorePassword;
    }

    public String getKeystorePath() {
        return m_keystorePath;
    }

    public void setKeystorePath(String keystorePath) {
        this.m_keystorePath = keystorePath;
    }

    public String getRelyingPartyID() {
        return m_relyingPartyID;
    }

    public void setRelyingPartyID(String relyingPartyID) {
        this.m_relyingPartyID = relyingPartyID;
    }

    public String getApplicationUrl() {
        return m_applicationUrl;
    }

    public void setApplicationUrl(String applicationUrl) {
        this.m_applicationUrl = applicationUrl;
    }

    public String getHttpsPort() {
        return m_httpsPort;
    }

    public void setHttpsPort(String httpsPort) {
        this.m_httpsPort = httpsPort;
    }

    public String getDescription() {
        return m_description;
    }

    public void setDescription(String description) {
        this.m_description = description;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        this.m_name = name;
    }

    public String getSpCertificate() {
        return m_certificate;
    }

    public void setSpCertificate(String certificate) {
        this.m_certificate = certificate;
    }

    /**
     * Derived by appending to the application URL, so "B" gives "B/fedletSloPOST", and an unset
     * URL gives "null/fedletSloPOST".
     */
    public String getLogoutUrl() {
        return m_applicationUrl + "/fedletSloPOST";
    }

    /**
     * Load or create the key pair and use its certificate as SP certificate
     *
     * @param keystore keystore that is used
     * @param force force to create a new key pair
     * @return true if a key pair is available
     * @throws CertificateEncodingException
     */
    public boolean createKeyPair(final SamlXmlSigningKeystore keystore, boolean force) throws CertificateEncodingException {
        // With force false an existing key pair is loaded first and a new one is created only if
        // loading fails; with force true loading is skipped.
        boolean success = false;

        if (!force) {
            success = keystore.load();
        }

        if (!success) {
            success = keystore.createNew();
        }

        if (success) {
            // Clearing path and alias makes the builder keep the template keystore settings, while
            // the non-empty certificate makes it fill the SP key descriptors.
            setKeystorePath("");
            setKeystoreAlias("");
            setSpCertificate(keystore.getKey().getBase64Certificate());
        }

        // On failure the path, alias and certificate keep their previous values.
        return success;
    }

    /**
     * Get provisioning service URL
     *
     * @return URL string
     */
    public String getProvisioningServiceURL() {
        return m_provisioningServiceURL;
    }

    /**
     * Set provisioning service URL
     *
     * @param url URL
     */
    public void setProvisioningServiceURL(String url) {
        this.m_provisioningServiceURL = url;
    }

    /**
     * Set user activity cookie info
     *
     * @param cookie cookie
     */
    public void setUserActivityCookie(CookieProperties cookie) {
        this.m_userActivityCookie = cookie;
    }

    /**
     * Get user activity cookie info
     *
     * @return cookie cookie
     */
    public CookieProperties getUserActivityCookie() {
        return m_userActivityCookie;
    }
}
