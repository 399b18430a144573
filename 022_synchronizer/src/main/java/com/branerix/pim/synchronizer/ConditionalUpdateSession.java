package com.branerix.pim.synchronizer;

import com.branerix.pim.synchronizer.utils.AbstractObjectPrinter;

import org.joda.time.DateTime;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * A session which only passes an update on to the decorated session when the update checker reports a change, or
 * when there is no original object.
 * 
 * @param <T>
 *            the generic type
 */
public class ConditionalUpdateSession<T extends ISynchronizable> extends SessionDecorator<T, ISession<T>> {

    /** The Constant LOGGER. */
    private static final Logger LOGGER = ESAPI.getLogger(ConditionalUpdateSession.class);

    /** The update checker. */
    private final IUpdateChecker<T> updateChecker;

    /**
     * Instantiates a new conditional update session.
     * 
     * @param decoratedSession
     *            the decorated session
     * @param updateChecker
     *            the update checker
     */
    public ConditionalUpdateSession(
            final ISession<T> decoratedSession, final IUpdateChecker<T> updateChecker) {
        super(decoratedSession);
        this.updateChecker = updateChecker;
    }

    /*
     * (non-Javadoc)
     * @see com.branerix.pim.synchronizer.SessionDecorator#update(com.branerix.pim.synchronizer.ISynchronizable,
     * com.branerix.pim.synchronizer.ISynchronizable)
     */
    @Override
    public DateTime update(final T updated, final T original)
            throws Exception {
        // When nothing changed, the decorated session is not called and the original's
        // last-modified time is returned as the result. Because shouldUpdate is always true for a
        // null original, getLastModified is only reached with a non-null original.
        return shouldUpdate(updated, original) ?
                super.update(updated, original) : original.getLastModified();
    }

    /**
     * Should update.
     * 
     * @param updated
     *            updated object
     * @param original
     *            original object
     * @return true, if the update checker returned that we should update, or the current known instance is null and
     *         false if the update checker returned that we should not update.
     */
    private boolean shouldUpdate(final T updated, final T original) {
        // With no original there is nothing to compare against, so the update always goes through.
        final boolean shouldUpdate = (original == null ? true : updateChecker.shouldUpdate(
                updated, original));
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Original is "
                    + AbstractObjectPrinter.toString(original)
                    + ". ShouldUpdate is " + shouldUpdate);
        }
        return shouldUpdate;
    }
}
