package com.branerix.pim.synchronizer;

import java.util.Map;

import org.joda.time.DateTime;

/**
 * {@link ISessionFactory} decorator whose sessions remember in the module's {@link IFilterMemory} the key and the
 * returned last modification moment of each object they write, so that the echo of the write is filtered out when
 * the module is read next.
 *
 * @param <T> synchronized object type
 */
public class FilteredSessionFactory<T extends ISynchronizable> implements ISessionFactory<T> {
    private final ISessionFactory<T> sessionFactory;
    private final Map<IModule<T>, IFilterMemory<T>> filters;

    /**
     * @param sessionFactory the decorated factory
     * @param filters the filter memory of each module
     */
    public FilteredSessionFactory(ISessionFactory<T> sessionFactory, Map<IModule<T>, IFilterMemory<T>> filters) {
        this.sessionFactory = sessionFactory;
        this.filters = filters;
    }

    @Override
    public ISession<T> createSession(IModule<T> module) throws DataIntegritySynchronizationException {
        return new FilteredSession(sessionFactory.createSession(module), filters.get(module));
    }

    private class FilteredSession extends SessionDecorator<T, ISession<T>> {
        private final IFilterMemory<T> filterMemory;

        FilteredSession(ISession<T> session, IFilterMemory<T> filterMemory) {
            super(session);
            this.filterMemory = filterMemory;
        }

        @Override
        public DateTime create(T object) throws Exception {
            return remember(object, super.create(object));
        }

        @Override
        public DateTime update(T updated, T original) throws Exception {
            return remember(updated, super.update(updated, original));
        }

        @Override
        public DateTime updateKey(T object) throws Exception {
            return remember(object, super.updateKey(object));
        }

        private DateTime remember(T object, DateTime lastModified) {
            if (lastModified != null) {
                filterMemory.remember(object.getKey(), lastModified);
            }
            return lastModified;
        }
    }
}
