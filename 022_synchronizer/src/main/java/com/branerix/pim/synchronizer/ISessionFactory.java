package com.branerix.pim.synchronizer;

/**
 * Creates sessions for modules.
 *
 * @param <T> synchronized object type
 */
public interface ISessionFactory<T> {
    /**
     * @param module the module to write to
     * @return a new session for the module
     * @throws DataIntegritySynchronizationException if the session cannot be opened
     */
    ISession<T> createSession(IModule<T> module) throws DataIntegritySynchronizationException;
}
