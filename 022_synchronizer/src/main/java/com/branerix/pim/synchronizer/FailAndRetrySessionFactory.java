package com.branerix.pim.synchronizer;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * {@link ISessionFactory} decorator wrapping each session in a {@link FailAndRetrySession}. The failed calls are
 * kept per module from one session to the next, so that the next session of the module retries them.
 *
 * @param <T> synchronized object type
 */
public class FailAndRetrySessionFactory<T extends ISynchronizable> implements ISessionFactory<T> {
    private final ISessionFactory<T> sessionFactory;
    private final ConcurrentMap<IModule<T>, Map<FailAndRetrySession.Key, ISessionCallable<T>>> objectCallsPerModule =
            new ConcurrentHashMap<>();

    /**
     * @param sessionFactory the decorated factory
     */
    public FailAndRetrySessionFactory(ISessionFactory<T> sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    @Override
    public ISession<T> createSession(IModule<T> module) throws DataIntegritySynchronizationException {
        Map<FailAndRetrySession.Key, ISessionCallable<T>> objectCalls = objectCallsPerModule.computeIfAbsent(module,
                m -> Collections.synchronizedMap(new LinkedHashMap<FailAndRetrySession.Key, ISessionCallable<T>>()));
        return new FailAndRetrySession<T>(sessionFactory.createSession(module), objectCalls);
    }
}
