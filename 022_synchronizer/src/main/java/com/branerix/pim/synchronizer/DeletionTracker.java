package com.branerix.pim.synchronizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Tracks, for the objects deleted in one module, whether the deletion has been carried out in another module.
 *
 * @param <T> synchronized object type
 */
public class DeletionTracker<T> {
    private final List<T> registeredObjects = Collections.synchronizedList(new ArrayList<T>());
    private final Set<T> deletedObjects = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<T, Boolean>()));

    /**
     * @param merged the deleted object of the tracker's module
     * @param objects the object of each module for the key
     */
    public void registerObject(T merged, T[] objects) {
        registeredObjects.add(merged);
    }

    /**
     * Records that the deletion of the object has been carried out in a module.
     *
     * @param merged the registered object
     */
    void objectDeleted(T merged) {
        deletedObjects.add(merged);
    }

    public Collection<T> getRegisteredObjects() {
        synchronized (registeredObjects) {
            return new ArrayList<T>(registeredObjects);
        }
    }

    /**
     * @return whether the deletion of the registered object has been carried out in a module
     */
    public boolean isDeleted(T object) {
        return deletedObjects.contains(object);
    }

    public void clear() {
        registeredObjects.clear();
        deletedObjects.clear();
    }
}
