package com.branerix.pim.synchronizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Tracks, for the objects of one module not yet synchronized, whether they have been created in a module lacking
 * them.
 *
 * @param <T> synchronized object type
 */
public class CreationTracker<T> {
    private final Map<T, T[]> registeredObjects = Collections.synchronizedMap(new IdentityHashMap<T, T[]>());
    private final Set<T> createdObjects = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<T, Boolean>()));

    /**
     * @param merged the not yet synchronized object of the tracker's module
     * @param objects the object of each module for the key, null where a module lacks it
     */
    public void registerObject(T merged, T[] objects) {
        registeredObjects.put(merged, objects);
    }

    /**
     * Records that the object has been created in the module at the index, if the module lacked it.
     *
     * @param merged the registered object
     * @param index the position of the module
     */
    void objectCreated(T merged, int index) {
        T[] objects = registeredObjects.get(merged);
        if (objects != null && objects[index] == null) {
            createdObjects.add(merged);
        }
    }

    public Collection<T> getRegisteredObjects() {
        synchronized (registeredObjects) {
            return new ArrayList<T>(registeredObjects.keySet());
        }
    }

    /**
     * @return whether the registered object has been created in a module which lacked it
     */
    public boolean isCreated(T object) {
        return createdObjects.contains(object);
    }

    public void clear() {
        registeredObjects.clear();
        createdObjects.clear();
    }
}
