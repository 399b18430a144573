package com.branerix.pim.synchronizer;

import java.util.Map;

import org.joda.time.DateTime;

/**
 * {@link IDeltaReaderFactory} decorator wrapping each reader in a {@link FilteredReader} with the module's
 * {@link IFilterMemory}.
 *
 * @param <T> synchronized object type
 */
public class FilteredReaderFactory<T extends ISynchronizable> implements IDeltaReaderFactory<T> {
    private final IDeltaReaderFactory<T> deltaReaderFactory;
    private final Map<IModule<T>, IFilterMemory<T>> filters;

    /**
     * @param deltaReaderFactory the decorated factory
     * @param filters the filter memory of each module
     */
    public FilteredReaderFactory(IDeltaReaderFactory<T> deltaReaderFactory, Map<IModule<T>, IFilterMemory<T>> filters) {
        this.deltaReaderFactory = deltaReaderFactory;
        this.filters = filters;
    }

    @Override
    public IReader<T> createReader(IModule<T> module, DateTime dateTime) throws DataIntegritySynchronizationException {
        return new FilteredReader<T>(deltaReaderFactory.createReader(module, dateTime), filters.get(module));
    }
}
