package com.branerix.pim.synchronizer;

import org.joda.time.DateTime;

/**
 * The read side of a module.
 *
 * @param <T> synchronized object type
 */
public interface ISource<T> {
    /**
     * @param dateTime the moment from which on to read, null to read all objects
     * @return a reader of the objects
     * @throws DataIntegritySynchronizationException if the reader cannot be created
     */
    IReader<T> getReader(DateTime dateTime) throws DataIntegritySynchronizationException;

    /**
     * @return a getter of single objects
     * @throws DataIntegritySynchronizationException if the getter cannot be created
     */
    IGetter<T> getGetter() throws DataIntegritySynchronizationException;
}
