package com.branerix.pim.synchronizer;

import java.util.concurrent.Executors;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Implementation of an {@link IExecutingSessionFactory} which decorates an
 * {@link ISessionFactory}, adding a single-thread executor to each session created by the supplied
 * {@link ISessionFactory}.
 * 
 * @param <T>
 *            {@link ISynchronizable}
 */
public class ExecutingSessionFactory<T> implements IExecutingSessionFactory<T> {
    private static final Logger LOGGER = ESAPI.getLogger(ExecutingSessionFactory.class);

    private final ISessionFactory<T> sessionFactory;

    /**
     * Constructor
     * 
     * @param sessionFactory
     *            {@link ISessionFactory}
     */
    public ExecutingSessionFactory(ISessionFactory<T> sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    /**
     * The returned array lines up with mods by index. A module without a target leaves a null
     * slot, so callers must check each slot for null.
     */
    @Override
    public IExecutingSession<T>[] createSessions(IModule<T>[] mods) {
        @SuppressWarnings("unchecked")
        IExecutingSession<T>[] sessions = new IExecutingSession[mods.length];
        for (int i = 0; i < mods.length; i++) {
            if (mods[i].getTarget() != null) {
                // A failure for any module aborts the whole call. Sessions already created for
                // earlier modules are not closed here.
                try {
                    ISession<T> session = sessionFactory.createSession(mods[i]);
                    // Each session gets its own single-thread executor, so work for one target
                    // runs in submission order.
                    sessions[i] = new ExecutingSession<>(session, Executors.newSingleThreadExecutor());
                } catch (Exception e) {
                    LOGGER.error(Logger.EVENT_FAILURE,
                            "Exception while creating session for module " + mods[i].getClass(), e);
                    throw new TechnicalSynchronizationException(e);
                }
            }
        }
        return sessions;
    }
}
