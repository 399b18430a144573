package com.branerix.pim.synchronizer;

/**
 * {@link IReaderFactory} which reads all objects of the source of the module.
 *
 * @param <T> synchronized object type
 */
public class DefaultReaderFactory<T> implements IReaderFactory<T> {

    @Override
    public IReader<T> createReader(IModule<T> module) throws DataIntegritySynchronizationException {
        return module.getSource().getReader(null);
    }
}
