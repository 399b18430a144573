package com.branerix.pim.synchronizer;

import org.joda.time.DateTime;

/**
 * Creates readers which read the objects modified since a moment.
 *
 * @param <T> synchronized object type
 */
public interface IDeltaReaderFactory<T> {
    /**
     * @param module the module to read
     * @param dateTime the moment from which on to read, null to read all objects
     * @return a new reader
     * @throws DataIntegritySynchronizationException if the reader cannot be created
     */
    IReader<T> createReader(IModule<T> module, DateTime dateTime) throws DataIntegritySynchronizationException;
}
