/*
 * Pairs an ISession with an ExecutorService so that callers get both from one object. Every
 * ISession method passes its arguments unchanged to the wrapped session and returns its result,
 * and exceptions propagate as thrown. The executor is only stored and handed out; none of the
 * methods here submit work to it.
 */
package com.branerix.pim.synchronizer;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.joda.time.DateTime;

/**
 * Implementation of an {@link IExecutingSession} which decorates an {@link ISession} by adding
 * an {@link ExecutorService}.
 * 
 * @param <T>
 *            {@link ISynchronizable}
 */
public class ExecutingSession<T> implements IExecutingSession<T> {
    /**
     * Wrapped session that receives every session call; whatever it returns, including a null
     * date, is returned as is.
     */
    private final ISession<T> session;
    /**
     * Handed out by getExecutorService; the session calls in this class run on the caller's
     * thread, not on this executor.
     */
    private final ExecutorService executorService;

    /**
     * Constructor
     * 
     * @param session
     *            {@link ISession}
     * @param executorService
     *            {@link ExecutorService}
     */
    public ExecutingSession(ISession<T> session, ExecutorService executorService) {
        this.session = session;
        this.executorService = executorService;
    }

    @Override
    public ExecutorService getExecutorService() {
        return executorService;
    }

    @Override
    public DateTime create(T object) throws Exception {
        return session.create(object);
    }

    @Override
    public void delete(T object) throws Exception {
        session.delete(object);
    }

    @Override
    public boolean isReadOnly() {
        return session.isReadOnly();
    }

    @Override
    public void rollback() throws IOException {
        session.rollback();
    }

    @Override
    public void stopSynchronizing(T object) {
        session.stopSynchronizing(object);
    }

    @Override
    public DateTime update(T updated, T original) throws Exception {
        return session.update(updated, original);
    }

    @Override
    public DateTime updateKey(T object) throws Exception {
        return session.updateKey(object);
    }

    @Override
    public void close() throws IOException {
        session.close();
    }

    @Override
    public String toString() {
        // Only the wrapped session is printed; the executor is left out of the text.
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append("session",
                session).toString();
    }
}
