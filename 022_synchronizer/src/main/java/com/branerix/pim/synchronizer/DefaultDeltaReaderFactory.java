package com.branerix.pim.synchronizer;

import org.joda.time.DateTime;

/**
 * {@link IDeltaReaderFactory} which reads the objects of the source of the module modified since the moment.
 *
 * @param <T> synchronized object type
 */
public class DefaultDeltaReaderFactory<T> implements IDeltaReaderFactory<T> {

    @Override
    public IReader<T> createReader(IModule<T> module, DateTime dateTime) throws DataIntegritySynchronizationException {
        return module.getSource().getReader(dateTime);
    }
}
