package com.branerix.pim.synchronizer;

/**
 * The write side of a module.
 *
 * @param <T> synchronized object type
 */
public interface ITarget<T> {
    /**
     * @return a new session writing to the module
     * @throws DataIntegritySynchronizationException if the session cannot be opened
     */
    ISession<T> createSession() throws DataIntegritySynchronizationException;
}
