/*
 * Wraps a reader and returns only the objects that the filter memory passes, skipping the rest; a
 * null from the wrapped reader is returned as is and marks the end of input. Closing closes the
 * wrapped reader and then clears the filter memory.
 */
package com.branerix.pim.synchronizer;

import java.io.IOException;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * A decorating reader which skips objects which do not pass the filter.
 * 
 * 
 * @param <T>
 *            creation class
 */
public class FilteredReader<T> implements IReader<T> {
    private final IReader<T> decoratedReader;
    private final IFilterMemory<T> filterMemory;

    /**
     * Constructor
     * 
     * @param decoratedReader
     *            {@link IReader} to decorate
     * @param filterMemory
     *            {@link IFilterMemory}
     */
    public FilteredReader(IReader<T> decoratedReader, IFilterMemory<T> filterMemory) {
        this.decoratedReader = decoratedReader;
        this.filterMemory = filterMemory;
    }

    @Override
    public T read() throws DataIntegritySynchronizationException {
        T next = decoratedReader.read();
        boolean pass = passFilter(next);
        // A rejected object is dropped and read is called again, so each consecutive rejection
        // adds one recursive call until an object passes or null arrives.
        return pass ? next : read();
    }

    private boolean passFilter(T next) {
        boolean pass;
        // Null always passes so that the end of input reaches the caller instead of being read
        // past.
        if (next == null) {
            pass = true;
        } else {
            pass = filterMemory.pass(next);
        }
        return pass;
    }

    @Override
    public void close() throws IOException {
        decoratedReader.close();
        filterMemory.clear();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append("reader",
                decoratedReader).append("filter", filterMemory).toString();
    }
}
