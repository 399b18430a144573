package com.branerix.pim.synchronizer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.joda.time.DateTime;

/**
 * A decorator for the creation of readers to add the "pick up where you left off" aspect of
 * delta-readers.
 * 
 * As objects are passed through the reader, the latest modification date seen is stored per
 * module. The next reader created for that module is given this date, so that it only reads
 * objects from that point onwards.
 * 
 * 
 * @param <T>
 *            creation class
 */
public class DeltaReaderFactory<T extends ISynchronizable> implements IReaderFactory<T> {
    private final Map<IModule<T>, DateTimeHolder> dateTimeMap;
    private final IDeltaReaderFactory<T> deltaReaderFactory;

    /**
     * Constructor
     * 
     * @param deltaReaderFactory
     *            the {@link IDeltaReaderFactory} to decorate
     */
    public DeltaReaderFactory(IDeltaReaderFactory<T> deltaReaderFactory) {
        this.deltaReaderFactory = deltaReaderFactory;
        dateTimeMap = new ConcurrentHashMap<>();
    }

    @Override
    public IReader<T> createReader(IModule<T> module) throws DataIntegritySynchronizationException {
        // One holder per module is kept for the life of this factory, so the date carried forward
        // survives between readers.
        DateTimeHolder dateTimeHolder = dateTimeMap.get(module);
        if (dateTimeHolder == null) {
            dateTimeHolder = new DateTimeHolder();
            dateTimeMap.put(module, dateTimeHolder);
        }
        // The underlying reader is given the latest date seen so far for the module. That date is
        // null for the first reader of a module.
        return new DeltaReader<>(deltaReaderFactory.createReader(module, dateTimeHolder.dateTime),
                dateTimeHolder);
    }

    /**
     * Passes every object through unchanged while recording the newest modification date. The
     * holder is shared with the factory, so the next reader for the module starts from that date.
     */
    private static class DeltaReader<T extends ISynchronizable> implements IReader<T> {
        private final IReader<T> reader;
        private final DateTimeHolder dateTimeHolder;

        public DeltaReader(IReader<T> reader, DateTimeHolder dateTimeHolder) {
            this.reader = reader;
            this.dateTimeHolder = dateTimeHolder;
        }

        @Override
        public T read() throws DataIntegritySynchronizationException {
            T object = reader.read();
            if (object != null) {
                // A null stored date is replaced by the first object's date, even if that date is
                // null. After that, only a strictly later date advances it, so an object with no
                // date leaves it unchanged.
                if (dateTimeHolder.dateTime == null
                        || (dateTimeHolder.dateTime != null && object.getLastModified() != null && object
                                .getLastModified().isAfter(dateTimeHolder.dateTime))) {
                    dateTimeHolder.dateTime = object.getLastModified();
                }
            }
            return object;
        }

        @Override
        public void close() throws IOException {
            reader.close();
        }

        @Override
        public String toString() {
            return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append("dateTime",
                    dateTimeHolder.dateTime).toString();
        }
    }

    private static class DateTimeHolder {
        DateTime dateTime;
    }
}
