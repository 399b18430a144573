package com.branerix.pim.synchronizer.loader;

import com.branerix.pim.synchronizer.config.Configuration;

/**
 * Builds the synchronizers of a configuration and starts them.
 */
public interface ISynchronizationLoader {
    /**
     * @param configuration the configuration
     * @return the console to control the started synchronizers
     * @throws Exception if the synchronizers cannot be created
     */
    ISynchronizationConsole loadAndStart(Configuration configuration) throws Exception;
}
