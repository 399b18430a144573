package com.branerix.pim.synchronizer;

/**
 * Creates readers for modules.
 *
 * @param <T> synchronized object type
 */
public interface IReaderFactory<T> {
    /**
     * @param module the module to read
     * @return a new reader
     * @throws DataIntegritySynchronizationException if the reader cannot be created
     */
    IReader<T> createReader(IModule<T> module) throws DataIntegritySynchronizationException;
}
