package com.branerix.pim.synchronizer;

/**
 * Decides which of the objects read for one key from the modules is the synchronized one.
 *
 * @param <T> synchronized object type
 */
public interface IMerger<T> {
    /**
     * @param objects the object of each module at the module's position, null where a module lacks it
     * @return the object all modules are brought in step with
     */
    T merge(T[] objects);
}
