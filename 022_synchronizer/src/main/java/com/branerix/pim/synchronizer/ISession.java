package com.branerix.pim.synchronizer;

import java.io.Closeable;
import java.io.IOException;

import org.joda.time.DateTime;

/**
 * A session writing objects to the target of a module.
 *
 * @param <T> synchronized object type
 */
public interface ISession<T> extends Closeable {
    /**
     * Creates the object.
     * @return the last modification moment of the written object
     */
    DateTime create(T object) throws Exception;

    /**
     * Deletes the object.
     */
    void delete(T object) throws Exception;

    /**
     * Updates the original object with the contents of the updated object.
     * @return the last modification moment of the written object
     */
    DateTime update(T updated, T original) throws Exception;

    /**
     * Stores the (new) key of the object.
     * @return the last modification moment of the written object
     */
    DateTime updateKey(T object) throws Exception;

    /**
     * @return whether the session may not change objects
     */
    boolean isReadOnly();

    /**
     * Rolls back the work of the session.
     */
    void rollback() throws IOException;

    /**
     * Marks the object as no longer synchronized.
     */
    void stopSynchronizing(T object);
}
