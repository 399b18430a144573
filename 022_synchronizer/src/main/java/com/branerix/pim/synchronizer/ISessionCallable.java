package com.branerix.pim.synchronizer;

/**
 * A call to be made on a session.
 *
 * @param <T> synchronized object type
 */
public interface ISessionCallable<T> {
    void call(ISession<T> session) throws Exception;
}
