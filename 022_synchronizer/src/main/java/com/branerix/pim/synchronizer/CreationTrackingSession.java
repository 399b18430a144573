package com.branerix.pim.synchronizer;

import java.util.concurrent.ExecutorService;

import org.joda.time.DateTime;

/**
 * {@link IExecutingSession} decorator recording in a {@link CreationTracker} that a creation succeeded.
 *
 * @param <T> synchronized object type
 */
public class CreationTrackingSession<T> extends SessionDecorator<T, IExecutingSession<T>> implements IExecutingSession<T> {
    private final CreationTracker<T> creationTracker;
    private final int index;

    /**
     * @param session the decorated session
     * @param creationTracker the tracker
     * @param index the position of the session's module
     */
    public CreationTrackingSession(IExecutingSession<T> session, CreationTracker<T> creationTracker, int index) {
        super(session);
        this.creationTracker = creationTracker;
        this.index = index;
    }

    @Override
    public DateTime create(T object) throws Exception {
        DateTime lastModified = super.create(object);
        creationTracker.objectCreated(object, index);
        return lastModified;
    }

    @Override
    public ExecutorService getExecutorService() {
        return getDecoratedSession().getExecutorService();
    }
}
