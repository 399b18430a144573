package com.branerix.pim.synchronizer;

import java.io.Closeable;

/**
 * Reads the objects of a source one by one.
 *
 * @param <T> synchronized object type
 */
public interface IReader<T> extends Closeable {
    /**
     * @return the next object, null when all objects have been read
     * @throws DataIntegritySynchronizationException if reading fails
     */
    T read() throws DataIntegritySynchronizationException;
}
