package com.branerix.pim.synchronizer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Task which updates new objects with a generated key and performs an update call which saves the
 * new key in the target system. The updated objects are returned to the caller.
 * 
 * 
 * @param <T>
 *            class of the object
 */
public class NewObjectTask<T extends ISynchronizable> implements Callable<List<T>> {
    private static final Logger LOGGER = ESAPI.getLogger(NewObjectTask.class);

    private final ISession<T> session;
    private final List<T> newObjects;
    private final IKeyGenerator keyGenerator;

    /**
     * Constructor
     * 
     * @param session
     *            {@link ISession}
     * @param newObjects
     *            objects to change the key of and synchronize the new key
     * @param keyGenerator
     *            {@link IKeyGenerator}
     */
    public NewObjectTask(ISession<T> session, List<T> newObjects, IKeyGenerator keyGenerator) {
        this.session = session;
        this.newObjects = newObjects;
        this.keyGenerator = keyGenerator;
    }

    /**
     * A null list yields an empty result rather than an error.
     */
    @Override
    public List<T> call() throws Exception {
        List<T> updatedObjects = new ArrayList<>();
        if (newObjects != null) {
            for (T object : newObjects) {
                // The new key is set on the object before updateKey, so the target stores it. If
                // updateKey throws, the object keeps the new key and the task stops. Objects
                // already handled are then not returned.
                String key = keyGenerator.generate();
                object.setKey(key);
                session.updateKey(object);
                updatedObjects.add(object);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug(Logger.EVENT_SUCCESS, "Key " + key + " added to object : " + object);
                }
            }
        }
        return updatedObjects;
    }
}
