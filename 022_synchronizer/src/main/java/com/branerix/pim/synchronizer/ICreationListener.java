package com.branerix.pim.synchronizer;

/**
 * Told when an object of a module has been created in the other modules.
 *
 * @param <T> synchronized object type
 */
public interface ICreationListener<T> {
    /**
     * @param object the created object
     * @param session the session of the object's own module
     */
    void objectCreated(T object, ISession<T> session) throws Exception;
}
