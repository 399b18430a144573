/*
 * Base for session decorators: each ISession method forwards unchanged to the wrapped session, so
 * a subclass overrides only the calls it changes and calls super to pass them on. All forwarding
 * goes through getDecoratedSession, so a subclass overriding that getter redirects every call.
 */
package com.branerix.pim.synchronizer;

import java.io.IOException;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.joda.time.DateTime;

/**
 * {@link ISession} implementation which decorates a supplied {@link ISession}
 * 
 * @param <T>
 *            {@link ISynchronizable}
 * @param <S>
 *            {@link ISession}
 */
public abstract class SessionDecorator<T, S extends ISession<T>> implements ISession<T> {
    /**
     * S keeps the wrapped session's own type, so a subclass can reach methods beyond ISession
     * through getDecoratedSession without a cast.
     */
    private final S decoratedSession;

    /**
     * Constructor
     * 
     * @param decoratedSession
     *            {@link ISession} to decorate
     */
    public SessionDecorator(S decoratedSession) {
        this.decoratedSession = decoratedSession;
    }

    @Override
    public DateTime create(T object) throws Exception {
        return getDecoratedSession().create(object);
    }

    @Override
    public void delete(T object) throws Exception {
        getDecoratedSession().delete(object);
    }

    @Override
    public boolean isReadOnly() {
        return getDecoratedSession().isReadOnly();
    }

    @Override
    public void rollback() throws IOException {
        getDecoratedSession().rollback();
    }

    @Override
    public void stopSynchronizing(T object) {
        getDecoratedSession().stopSynchronizing(object);
    }

    @Override
    public DateTime update(T updated, T original) throws Exception {
        return getDecoratedSession().update(updated, original);
    }

    @Override
    public DateTime updateKey(T object) throws Exception {
        return getDecoratedSession().updateKey(object);
    }

    @Override
    public void close() throws IOException {
        getDecoratedSession().close();
    }

    /**
     * Subclasses also use this to call the wrapped session directly, bypassing their own
     * overrides, as FailAndRetrySession does when replaying held calls.
     */
    protected S getDecoratedSession() {
        return decoratedSession;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append(
                "decoratedSession", getDecoratedSession()).toString();
    }
}
