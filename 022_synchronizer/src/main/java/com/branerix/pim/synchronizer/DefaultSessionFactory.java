package com.branerix.pim.synchronizer;

/**
 * {@link ISessionFactory} which opens a session on the target of the module.
 *
 * @param <T> synchronized object type
 */
public class DefaultSessionFactory<T> implements ISessionFactory<T> {

    @Override
    public ISession<T> createSession(IModule<T> module) throws DataIntegritySynchronizationException {
        return module.getTarget().createSession();
    }
}
