package com.branerix.pim.synchronizer;

import java.util.concurrent.Callable;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Callable task which deletes an object through the supplied session
 * 
 * 
 * @param <T>
 *            the class to delete
 */
public class DeletionTask<T> implements Callable<Object> {
    private static final Logger LOGGER = ESAPI.getLogger(DeletionTask.class);

    private final ISession<T> session;
    private final T object;

    /**
     * Constructor
     * 
     * @param session
     *            {@link ISession}
     * @param object
     *            the object
     */
    public DeletionTask(ISession<T> session, T object) {
        this.session = session;
        this.object = object;
    }

    /**
     * Returns null because the task is run only for its effect. Any exception from the session
     * goes to whoever holds the Future.
     */
    @Override
    public Object call() throws Exception {
        session.delete(object);
        // The guard avoids building the message string when debug logging is off.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(Logger.EVENT_SUCCESS, "Deleted " + object);
        }
        return null;
    }
}
