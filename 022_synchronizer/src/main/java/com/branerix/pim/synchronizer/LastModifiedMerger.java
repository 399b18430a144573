package com.branerix.pim.synchronizer;

import org.joda.time.DateTime;

/**
 * {@link IMerger} choosing the most recently modified object; an object without last modification moment counts as
 * older than any other.
 *
 * @param <T> synchronized object type
 */
public class LastModifiedMerger<T extends ISynchronizable> implements IMerger<T> {

    @Override
    public T merge(T[] objects) {
        T newest = null;
        for (T object : objects) {
            if (object != null) {
                if (newest == null) {
                    newest = object;
                } else {
                    DateTime lastModified = object.getLastModified();
                    if (lastModified != null
                            && (newest.getLastModified() == null || lastModified.isAfter(newest.getLastModified()))) {
                        newest = object;
                    }
                }
            }
        }
        return newest;
    }
}
