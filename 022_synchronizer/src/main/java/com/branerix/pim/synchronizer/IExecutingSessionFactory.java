package com.branerix.pim.synchronizer;

/**
 * Creates an executing session for each module.
 *
 * @param <T> synchronized object type
 */
public interface IExecutingSessionFactory<T> {
    /**
     * @param mods the modules
     * @return a session for each module at the same position, null for a module without target
     */
    IExecutingSession<T>[] createSessions(IModule<T>[] mods);
}
