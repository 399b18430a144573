package com.branerix.pim.synchronizer.config;

/**
 * Retrieves the synchronizer configuration.
 */
public interface IConfigurationRetriever {
    /**
     * @return the configuration
     * @throws Exception if the configuration cannot be retrieved
     */
    Configuration getConfiguration() throws Exception;
}
