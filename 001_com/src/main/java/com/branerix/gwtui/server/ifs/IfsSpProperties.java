/*
 * Holds the service-provider registration values and writes them as a key = value text file. The
 * file starts with a timestamp comment line, followed by the name, a fixed application type, the
 * entity id, and the SSO and SLO URLs. The signing certificate and the sp.xml metadata are added
 * only when present. The constructor seeds defaults that the setters overwrite before persist is
 * called.
 */
package com.branerix.gwtui.server.ifs;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.owasp.esapi.codecs.Base64;

public class IfsSpProperties {

    private static final String SP_NAME = "sp.name";
    private static final String SP_ENTITY_ID = "sp.entityid";
    private static final String SP_APPL_TYPE = "sp.applicationtype";
    private static final String SP_SSO_URL = "sp.sso.url";
    private static final String SP_SLO_URL = "sp.slo.url";

    /**
     * Written as sp.applicationtype in every persisted file.
     */
    private static final String TYPE = "LN";
    private String m_name;
    private String m_entityId;
    private String m_applUrl;
    private String m_loginUrl;
    private String m_logoutUrl;
    private String m_certificate;
    private String m_metadata;

    /**
     * Constructor, initializes defaults
     */
    public IfsSpProperties() {
        m_name = "LN_UI_";
        m_entityId = "urn:";
        m_applUrl = "";
        m_loginUrl = "";
        m_logoutUrl = "";
    }

    public String getName() {
        return m_name;
    }

    public String getEntityId() {
        return m_entityId;
    }

    /**
     * @return the URL used by IFS for looking up the plugin and redirecting to the single-sign-on URL.
     */
    public String getApplicationUrl() {
        return m_applUrl;
    }

    /**
     * @return the URL of the plugin to be notified by IFS when the user has logged in.
     */
    public String getLoginUrl() {
        return m_loginUrl;
    }

    /**
     * @return the URL collecting single-log-out requests from the IdP in the plugin.
     */
    public String getLogoutUrl() {
        return m_logoutUrl;
    }

    public void setName(String a_name) {
        this.m_name = a_name;
    }

    public void setEntityId(String a_entityId) {
        this.m_entityId = a_entityId;
    }

    public void setLoginUrl(String a_loginUrl) {
        this.m_loginUrl = a_loginUrl;
    }

    public void setLogoutUrl(String a_logoutUrl) {
        this.m_logoutUrl = a_logoutUrl;
    }

    public void setCertificate(String a_certificate) {
        m_certificate = a_certificate;
    }

    /**
     * Reads the whole file into memory as UTF-8 text; persist Base64-encodes it.
     */
    public void setMetadata(File a_spFile) throws IOException {
        m_metadata = FileUtils.readFileToString(a_spFile, "UTF-8");
    }

    public void persist(File a_propertiesFile) throws IOException {
        // PrintWriter creates or truncates the target file, so any earlier content is replaced.
        Writer output = new PrintWriter(a_propertiesFile, "UTF-8");
        try {
            output.append("# " + new Date().toString()).append('\n');
            write(output, SP_NAME, m_name);
            write(output, SP_APPL_TYPE, TYPE);
            write(output, SP_ENTITY_ID, m_entityId);
            write(output, SP_SSO_URL, m_loginUrl);
            write(output, SP_SLO_URL, m_logoutUrl);
            // The certificate line is skipped when the value is null or empty. The metadata line
            // is written whenever setMetadata has been called.
            if (m_certificate != null && !m_certificate.isEmpty()) {
                write(output, "sp.signing.certificate.base64", m_certificate);
            }
            if (m_metadata != null) {
                // DONT_BREAK_LINES keeps the encoded metadata on one line, since each entry
                // written here must fit on a single line.
                write(output, "sp.saml.metadata.xml.base64", Base64.encodeBytes(m_metadata.getBytes("UTF-8"), Base64.DONT_BREAK_LINES));
            }
        } finally {
            // closeQuietly ignores errors raised while closing.
            IOUtils.closeQuietly(output);
        }
    }

    /**
     * Emits one "key = value" line, e.g. "sp.name = LN_UI_" for the default name; the value is
     * written as given.
     */
    private static void write(Writer output, String a_key, String a_value) throws IOException {
        output.append(a_key).append(" = ").append(a_value).append('\n');
    }

}
