package com.branerix.pim.synchronizer;

/**
 * Told when an object deleted in its module has been deleted in the other modules.
 *
 * @param <T> synchronized object type
 */
public interface IDeletionListener<T> {
    /**
     * @param object the deleted object
     * @param session the session of the object's own module
     */
    void objectDeleted(T object, ISession<T> session) throws Exception;
}
