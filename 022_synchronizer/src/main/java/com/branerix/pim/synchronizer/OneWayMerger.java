package com.branerix.pim.synchronizer;

import java.util.List;

/**
 * {@link IMerger} for a one-way synchronization: the object of a read only (source) module wins. Where no source
 * module holds the object, the first object present is taken.
 *
 * @param <T> synchronized object type
 */
public class OneWayMerger<T extends ISynchronizable> implements IMerger<T> {
    private final List<IModule<T>> modules;

    /**
     * @param modules the modules in the order of the arrays given to {@link #merge(ISynchronizable[])}
     */
    public OneWayMerger(List<IModule<T>> modules) {
        this.modules = modules;
    }

    @Override
    public T merge(T[] objects) {
        T first = null;
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] != null) {
                if (modules.get(i).isReadOnly()) {
                    return objects[i];
                }
                if (first == null) {
                    first = objects[i];
                }
            }
        }
        return first;
    }
}
