package com.branerix.pim.synchronizer;

import org.joda.time.DateTime;

/**
 * Remembers the objects written to a module, so that reading them back can be skipped.
 *
 * @param <T> synchronized object type
 */
public interface IFilterMemory<T> {
    /**
     * @param object a read object
     * @return false if the object is the echo of a remembered write
     */
    boolean pass(T object);

    /**
     * Remembers a write.
     * @param key the key of the written object
     * @param lastModified the last modification moment the write returned
     */
    void remember(String key, DateTime lastModified);

    /**
     * Forgets all writes.
     */
    void clear();
}
