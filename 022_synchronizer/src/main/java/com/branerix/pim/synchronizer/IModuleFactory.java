package com.branerix.pim.synchronizer;

import com.branerix.pim.synchronizer.config.ModuleProperties;
import com.branerix.pim.synchronizer.config.ModuleState;
import com.branerix.pim.synchronizer.config.User;
import com.branerix.pim.synchronizer.config.UserDetails;

import java.util.Map;

/**
 * Factory which creates a module based on the supplied module properties
 * 
 * 
 * @param <T>
 *            creation class
 */
public interface IModuleFactory<T> {
    /**
     * Creates a module
     * 
     * @param moduleProperties
     *            {@link ModuleProperties} the module properties
     * @param userDetails
     *            {@link UserDetails} user details
     * @param moduleState
     *            {@link ModuleState}
     * @param lookupUserBySid
     *            map of users
     * @param callbackRegister
     *            {@link ICallbackRegister}
     * @return {@link IModule}
     * @throws DataIntegritySynchronizationException
     *             if an exception occurs within data source instantiation
     */
    IModule<T> createModule(ModuleProperties moduleProperties, UserDetails userDetails,
            ModuleState moduleState, Map<String, User> lookupUserBySid,
            ICallbackRegister<T> callbackRegister) throws DataIntegritySynchronizationException;
}
