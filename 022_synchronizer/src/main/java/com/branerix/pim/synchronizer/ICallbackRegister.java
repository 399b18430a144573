package com.branerix.pim.synchronizer;

/**
 * Where a module factory registers the listeners of its module.
 *
 * @param <T> synchronized object type
 */
public interface ICallbackRegister<T> {
    void registerDeletionListener(IDeletionListener<T> deletionListener);

    void registerCreationListener(ICreationListener<T> creationListener);
}
