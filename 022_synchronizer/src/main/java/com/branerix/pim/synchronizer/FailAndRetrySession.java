/*
 * Wraps a session so that create, updateKey, update and delete calls that throw are recorded as
 * retry closures, keyed by object key and call kind. This session's failures collect in a private
 * map, while a caller-supplied map holds failures carried over from earlier sessions. Each call
 * first drops any held retry with the same key and kind, so a fresh attempt replaces the old one.
 * On close the held retries are replayed against the wrapped session and successes removed; only
 * then are this session's failures merged in for a later session.
 */
package com.branerix.pim.synchronizer;

import com.branerix.pim.synchronizer.utils.LoggingUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * ISession decorator which keeps track of session calls which failed. Failed calls of this session
 * are held. Once the session is closed, the calls held from earlier sessions are retried and
 * removed if successful; the calls which failed in this session are then added to be retried later.
 * 
 * 
 * @param <T>
 *            ISynchronizable
 */
public class FailAndRetrySession<T extends ISynchronizable> extends
        SessionDecorator<T, ISession<T>> {
    private static final Logger LOGGER = ESAPI.getLogger(FailAndRetrySession.class);

    /**
     * Supplied by the caller and meant to outlive this session; every call method and close change
     * it.
     */
    private final Map<Key, ISessionCallable<T>> objectCalls;
    /**
     * Insertion-ordered record of this session's failures; a second failure with the same key and
     * call kind replaces the earlier closure.
     */
    private final Map<Key, ISessionCallable<T>> currentObjectCalls = new LinkedHashMap<>();

    enum MethodCall {
        CREATE, UPDATE_KEY, UPDATE, DELETE
    };

    /**
     * Identifies a held call by object key plus call kind, so a failed create and a failed delete
     * of the same object are held side by side; equals and hashCode treat a null field as equal to
     * null.
     */
    static class Key {
        private final String key;
        private final MethodCall methodCall;

        public Key(String key, MethodCall methodCall) {
            super();
            this.key = key;
            this.methodCall = methodCall;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((key == null) ? 0 : key.hashCode());
            result = prime * result + ((methodCall == null) ? 0 : methodCall.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            Key other = (Key) obj;
            if (key == null) {
                if (other.key != null) {
                    return false;
                }
            } else if (!key.equals(other.key)) {
                return false;
            }
            if (methodCall == null) {
                if (other.methodCall != null) {
                    return false;
                }
            } else if (!methodCall.equals(other.methodCall)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Constructor
     * 
     * @param session
     *            {@link ISession}
     * @param objectCalls
     *            map of unsuccessful object attempts
     */
    public FailAndRetrySession(ISession<T> session, Map<Key, ISessionCallable<T>> objectCalls) {
        super(session);
        this.objectCalls = objectCalls;
    }

    @Override
    public DateTime create(final T object) throws Exception {
        final Key key = new Key(object.getKey(), MethodCall.CREATE);
        try {
            // Removed before the attempt, so if this attempt fails too, the old closure is gone
            // and the new one recorded below takes its place at close.
            objectCalls.remove(key);
            return super.create(object);
        } catch (Exception e) {
            // The closure captures the object reference, so a retry sends the object in whatever
            // state it has when replayed.
            ISessionCallable<T> callable = new ISessionCallable<T>() {
                @Override
                public void call(ISession<T> session) throws Exception {
                    session.create(object);
                }
            };
            currentObjectCalls.put(key, callable);
            throw e;
        }
    }

    @Override
    public DateTime updateKey(final T object) throws Exception {
        final Key key = new Key(object.getKey(), MethodCall.UPDATE_KEY);
        try {
            objectCalls.remove(key);
            return super.updateKey(object);
        } catch (Exception e) {
            ISessionCallable<T> callable = new ISessionCallable<T>() {
                @Override
                public void call(ISession<T> session) throws Exception {
                    session.updateKey(object);
                }
            };
            currentObjectCalls.put(key, callable);
            throw e;
        }
    }

    @Override
    public DateTime update(final T updated, final T original) throws Exception {
        final Key key = new Key(updated.getKey(), MethodCall.UPDATE);
        try {
            objectCalls.remove(key);
            return super.update(updated, original);
        } catch (Exception e) {
            ISessionCallable<T> callable = new ISessionCallable<T>() {
                @Override
                public void call(ISession<T> session) throws Exception {
                    session.update(updated, original);
                }
            };
            currentObjectCalls.put(key, callable);
            throw e;
        }
    }

    @Override
    public void delete(final T object) throws Exception {
        final Key key = new Key(object.getKey(), MethodCall.DELETE);
        try {
            objectCalls.remove(key);
            super.delete(object);
        } catch (Exception e) {
            ISessionCallable<T> callable = new ISessionCallable<T>() {
                @Override
                public void call(ISession<T> session) throws Exception {
                    session.delete(object);
                }
            };
            currentObjectCalls.put(key, callable);
            throw e;
        }
    }

    @Override
    public void close() throws IOException {
        // Example: key "a" with CREATE failed in an earlier session; its closure runs here, and on
        // success the entry is dropped, while on failure it is logged and kept.
        Set<Map.Entry<Key, ISessionCallable<T>>> entrySet = objectCalls.entrySet();
        Iterator<Map.Entry<Key, ISessionCallable<T>>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            try {
                ISessionCallable<T> call = iterator.next().getValue();
                // Replayed on the wrapped session rather than on this decorator, so a retry that
                // fails is not recorded again in currentObjectCalls.
                call.call(getDecoratedSession());
                iterator.remove();
            } catch (Exception e) {
                LoggingUtils.logException(e, LOGGER, "Retry of session call failed again");
            }
        }
        // Merged after the retry loop, so this session's failures are not retried in the same
        // close; putAll replaces a held entry with an equal key.
        objectCalls.putAll(currentObjectCalls);
        // The wrapped session is closed last, after the retries have used it.
        super.close();
    }

    protected Map<Key, ISessionCallable<T>> getObjectCalls() {
        return objectCalls;
    }
}
