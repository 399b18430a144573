package com.branerix.gwtui.server.ifs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

/**
 * Loads and provides the IFS attribute lookup/provisioning service configuration.
 * <p>Properties:</p>
 * <ul>
 * <li>{@code ifs.attributeservice.url} - The service endpoint.</li>
 * <li>{@code ifs.attributeservice.editable.url} - The endpoint for making changes.</li>
 * <li>{@code ifs.attributeservice.client.certificate.base64} - The client keystore.</li>
 * </ul>
 */
public class AttrServiceProperties implements HasAttrServiceConfig {
    /*
     * Property names.
     */
    private static final String PROP_ENDPOINT = "ifs.attributeservice.url";
    private static final String PROP_EDITABLE_ENDPOINT = "ifs.attributeservice.editable.url";
    private static final String PROP_CLIENT_KEYSTORE = "ifs.attributeservice.client.certificate.base64";
    
    private String m_endpoint;
    private String m_editableEndpoint;
    private String m_clientKeystore;
    /**
     * User and password are never read from the file. They come only from the setters.
     */
    private String m_password;
    private String m_user;

    /**
     * {@inheritDoc}
     */
    @Override
    public String getEndpoint() {
        return m_endpoint;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getEditableEndpoint() {
        return m_editableEndpoint;
    }

    /**
     * Set the endpoint for making changes.
     * @param endpoint The relevant endpoint URL
     */
    public void setEditableEndpoint(String endpoint) {
        m_editableEndpoint = endpoint;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getClientKeystore() {
        return m_clientKeystore;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getPassword() {
        return m_password;
    }
    
    /**
     * Set the password.
     * @param value The password
     */
    public void setPassword(String value) {
        m_password = value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUser() {
        return m_user;
    }
    
    /**
     * Set the user.
     * @param value The user
     */
    public void setUser(String value) {
        m_user = value;
    }

    /**
     * Load the configuration from a file.
     * @param propertiesFile the properties file
     * @throws IOException on file load failure
     */
    public void load(File propertiesFile) throws IOException {
        // Each call overwrites the endpoint, editable endpoint and keystore fields. A property
        // missing from the file gives null.
        Properties properties = new Properties();
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(propertiesFile);
            // Properties.load with an InputStream reads the file as ISO-8859-1.
            properties.load(inputStream);
            m_endpoint = properties.getProperty(PROP_ENDPOINT);
            m_editableEndpoint = properties.getProperty(PROP_EDITABLE_ENDPOINT);
            // handleTwoWaySSL calls isEmpty on this value, so the property must be present. An
            // empty value skips two-way SSL. The value is base64 and is loaded as PKCS12.
            m_clientKeystore = properties.getProperty(PROP_CLIENT_KEYSTORE);
        } finally {
            // The stream is closed even when reading or parsing fails.
            IOUtils.closeQuietly(inputStream);
        }
    }
}
