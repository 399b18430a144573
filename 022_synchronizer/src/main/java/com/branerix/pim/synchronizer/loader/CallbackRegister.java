/*
 * Stores one deletion listener and one creation listener, registered through ICallbackRegister, so
 * that the loader can read them back with the getters.
 */
package com.branerix.pim.synchronizer.loader;

import com.branerix.pim.synchronizer.ICallbackRegister;
import com.branerix.pim.synchronizer.ICreationListener;
import com.branerix.pim.synchronizer.IDeletionListener;

/**
 * Holds the listeners a module factory registered for its module.
 *
 * @param <T> synchronized object type
 */
public class CallbackRegister<T> implements ICallbackRegister<T> {
    /**
     * Each is null until registered. Registering a second time replaces the earlier listener
     * instead of adding to it.
     */
    private IDeletionListener<T> deletionListener;
    private ICreationListener<T> creationListener;

    @Override
    public void registerDeletionListener(IDeletionListener<T> deletionListener) {
        this.deletionListener = deletionListener;
    }

    @Override
    public void registerCreationListener(ICreationListener<T> creationListener) {
        this.creationListener = creationListener;
    }

    public IDeletionListener<T> getDeletionListener() {
        return deletionListener;
    }

    public ICreationListener<T> getCreationListener() {
        return creationListener;
    }
}
