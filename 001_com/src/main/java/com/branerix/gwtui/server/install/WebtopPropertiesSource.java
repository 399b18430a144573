package com.branerix.gwtui.server.install;

import com.branerix.gwtui.server.ConfigurationException;

import java.io.File;
import java.util.List;

/**
 * Interface to a Webtop Properties source
 */
public interface WebtopPropertiesSource {
    
    /**
     * Parses a properties file to extract configuration elements
     * @param propertiesFile the properties file
     * @throws ConfigurationException thrown when there is a failure parsing the file
     */
    void parse(File propertiesFile) throws ConfigurationException;
    
    /**
     * Gets the SSO type
     * @return The SSO type
     */
    String getSsoType();

    /**
     * Gets the HTTPS port
     * @return The HTTPS port
     */
    String getHttpsPort();
    
    /**
     * Gets the IFS WebService URI
     * @return the WebService URI
     */
    String getIfsWebService();
    
    /**
     * Gets the IFS Relying Party Identifier
     * @return the IFS Relying Party Identifier
     */
    String getIfsRelyingPartyId();

    /**
     * Gets a list of configured ERP environments
     * @return A list of configured ERP environments
     */
    List<WebtopEnvironment> getEnvironments();

    /**
     * Gets a list of Logical IDs mapped to environments
     * @return A list of Logical IDs
     */
    List<WebtopLogicalId> getLidMappings();
}
