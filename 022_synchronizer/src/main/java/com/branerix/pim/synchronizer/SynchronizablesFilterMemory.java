package com.branerix.pim.synchronizer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.joda.time.DateTime;

/**
 * {@link IFilterMemory} remembering the last modification moment of each written key. A read object passes unless
 * its key and last modification moment are those of a remembered write.
 *
 * @param <T> synchronized object type
 */
public class SynchronizablesFilterMemory<T extends ISynchronizable> implements IFilterMemory<T> {
    private final Map<String, DateTime> written = new ConcurrentHashMap<String, DateTime>();

    @Override
    public boolean pass(T object) {
        DateTime lastWritten = object.getKey() == null ? null : written.get(object.getKey());
        return lastWritten == null || object.getLastModified() == null || !lastWritten.isEqual(object.getLastModified());
    }

    @Override
    public void remember(String key, DateTime lastModified) {
        if (key != null) {
            written.put(key, lastModified);
        }
    }

    @Override
    public void clear() {
        written.clear();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append("written", written.size()).toString();
    }
}
