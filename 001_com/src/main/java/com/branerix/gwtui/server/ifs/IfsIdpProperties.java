package com.branerix.gwtui.server.ifs;

import com.branerix.gwtui.server.util.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

/**
 * IdP settings read from a properties file. All fields are null until load() succeeds, and any key
 * that is absent stays null.
 */
public class IfsIdpProperties {

    private String m_entityId;
    private String m_loginUrl;
    private String m_logoutUrl;
    private String m_metaDataXml;
    private String m_cookieName;
    private String m_cookieDomain;
    private String m_minglePortalUrl;

    /**
     * @return the IdP entity id.
     */
    public String getEntityId() {
        return m_entityId;
    }

    /**
     * @return the SSO (login) URL of the IdP
     */
    public String getSsoUrl() {
        return m_loginUrl;
    }

    /**
     * @return the SLO (logout) URL of the IdP
     */
    public String getSloUrl() {
        return m_logoutUrl;
    }

    /**
     * @return the meta data XML decoded from Base64.
     */
    public String getMetadataXml() {
        return m_metaDataXml;
    }

    /**
     * @return the name of the cookie containing the user's last-activity time-stamp.
     */
    public String getLastActivityCookieName() {
        return m_cookieName;
    }

    /**
     * @return the domain-name for the cookie containing the user's last-activity time-stamp.
     */
    public String getLastActivityDomainName() {
        return m_cookieDomain;
    }

    /**
     * @return the IFS Mingle Portal URL, or null if not provided
     */
    public String getMinglePortalUrl() {
        return m_minglePortalUrl;
    }

    /**
     * If the file cannot be opened, IOException leaves all fields unchanged. The stream is closed
     * in every case.
     */
    public void load(File a_propertiesFile) throws IOException {
        Properties properties = new Properties();
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(a_propertiesFile);
            properties.load(inputStream);
            this.m_entityId = properties.getProperty("idp.saml.entityid");
            this.m_loginUrl = properties.getProperty("idp.saml.sso.url");
            this.m_logoutUrl = properties.getProperty("idp.saml.slo.url");
            // Stored already decoded, so getMetadataXml() returns plain XML text.
            this.m_metaDataXml = TextUtils.decodeBase64(properties.getProperty("idp.saml.metadata.xml.base64"));
            this.m_cookieName = properties.getProperty("idp.last.activity.cookie.name");
            this.m_cookieDomain = properties.getProperty("idp.last.activity.domain.name");
            this.m_minglePortalUrl = properties.getProperty("idp.mingle.portal.url");
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

}
