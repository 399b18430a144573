package com.branerix.pim.synchronizer;

/**
 * {@link ISessionFactory} decorator wrapping each session in a {@link ConditionalUpdateSession}.
 *
 * @param <T> synchronized object type
 */
public class ConditionalUpdateSessionFactory<T extends ISynchronizable> implements ISessionFactory<T> {
    private final ISessionFactory<T> sessionFactory;
    private final IUpdateChecker<T> updateChecker;

    /**
     * @param sessionFactory the decorated factory
     * @param updateChecker decides whether an update brings a change
     */
    public ConditionalUpdateSessionFactory(ISessionFactory<T> sessionFactory, IUpdateChecker<T> updateChecker) {
        this.sessionFactory = sessionFactory;
        this.updateChecker = updateChecker;
    }

    @Override
    public ISession<T> createSession(IModule<T> module) throws DataIntegritySynchronizationException {
        return new ConditionalUpdateSession<T>(sessionFactory.createSession(module), updateChecker);
    }
}
