package com.branerix.pim.synchronizer;

import java.util.concurrent.ExecutorService;

/**
 * {@link IExecutingSession} decorator recording in a {@link DeletionTracker} that a deletion succeeded.
 *
 * @param <T> synchronized object type
 */
public class DeletionTrackingSession<T> extends SessionDecorator<T, IExecutingSession<T>> implements IExecutingSession<T> {
    private final T mergedObject;
    private final DeletionTracker<T> deletionTracker;

    /**
     * @param session the decorated session
     * @param mergedObject the deleted object registered in the tracker
     * @param deletionTracker the tracker
     */
    public DeletionTrackingSession(IExecutingSession<T> session, T mergedObject, DeletionTracker<T> deletionTracker) {
        super(session);
        this.mergedObject = mergedObject;
        this.deletionTracker = deletionTracker;
    }

    @Override
    public void delete(T object) throws Exception {
        super.delete(object);
        deletionTracker.objectDeleted(mergedObject);
    }

    @Override
    public ExecutorService getExecutorService() {
        return getDecoratedSession().getExecutorService();
    }
}
