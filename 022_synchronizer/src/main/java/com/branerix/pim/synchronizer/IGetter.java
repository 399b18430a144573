package com.branerix.pim.synchronizer;

import java.io.Closeable;

/**
 * Gets single objects of a source by key.
 *
 * @param <T> synchronized object type
 */
public interface IGetter<T> extends Closeable {
    /**
     * @param key the synchronization key
     * @return the object with the key, null if there is none
     * @throws DataIntegritySynchronizationException if reading fails
     */
    T get(String key) throws DataIntegritySynchronizationException;
}
