/*
 * Handles an object pushed by one source module by writing it to every other module. The
 * constructor opens a session for each listed module and a getter for each module other than the
 * pushing one, stored at the module's list position. synchronize gives a keyless object a
 * generated key saved through the pushing module's session, runs a SynchronizationTask for each
 * other writable module, then calls the listener registered for the pushing module. close releases
 * the same resources in list order.
 */
package com.branerix.pim.synchronizer;

import com.branerix.pim.synchronizer.loader.CallbackRegister;
import com.branerix.pim.synchronizer.utils.CloseTask;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Implementation of {@link IPushNotifier} which is relevant for sources which push data.
 * Implementations keep track of the session for all source systems and the source system pushing
 * the data.
 * 
 * 
 * @param <T>
 *            {@link ISynchronizable}
 */
public final class PushNotifier<T extends ISynchronizable> implements IPushNotifier<T> {
    private static final Logger LOGGER = ESAPI.getLogger(PushNotifier.class);
    /**
     * Indexed by list position; the pushing module's slot stays null, and the loops skip it by
     * comparing modules by identity.
     */
    private final IGetter<T>[] getters;
    private final List<IModule<T>> modules;
    private final IModule<T> module;
    private final ISession<T>[] sessions;
    private final IKeyGenerator keyGenerator;
    /**
     * Session of the pushing module; it stays null if that module is not in the list by identity.
     */
    private ISession<T> session;
    private final Map<IModule<T>, CallbackRegister<T>> callbackRegistry;

    public PushNotifier(List<IModule<T>> modules, IModule<T> module, IKeyGenerator keyGenerator,
            ISessionFactory<T> sessionFactory, Map<IModule<T>, CallbackRegister<T>> callbackRegistry) 
                            throws DataIntegritySynchronizationException {
        this.modules = modules;
        this.module = module;
        this.keyGenerator = keyGenerator;
        this.callbackRegistry = callbackRegistry;
        getters = new IGetter[modules.size()];
        sessions = new ISession[modules.size()];
        // Counts every module, including the pushing one, so array slots line up with list
        // positions.
        int j = 0;
        for (IModule<T> otherModule : modules) {
            if (otherModule == module) {
                session = sessionFactory.createSession(otherModule);
            } else {
                getters[j] = otherModule.getSource().getGetter();
                sessions[j] = sessionFactory.createSession(otherModule);
            }
            j++;
        }
    }

    @Override
    public void synchronize(T object) {
        try {
            boolean isNewObject;
            // A missing key marks a new object: it gets a generated key written back to its own
            // source, and no counterpart is looked up in the other modules.
            if (object.getKey() == null) {
                isNewObject = true;
                String key = keyGenerator.generate();
                LOGGER.debug(Logger.EVENT_SUCCESS, "Generated a new key [" + key + "]");
                object.setKey(key);
                session.updateKey(object);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug(Logger.EVENT_SUCCESS, "Key " + key + " added to object : " + object);
                }
            } else {
                isNewObject = false;
            }
            LOGGER.debug(Logger.EVENT_SUCCESS, "Updated object with key : " + object);
            int i = 0;
            for (IModule<T> otherModule : modules) {
                LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Getting objects by modules, module : "
                        + otherModule);
                if (otherModule != module && !sessions[i].isReadOnly()) {
                    // For an existing object the counterpart is fetched by key; for a new one the
                    // task receives null as the other object.
                    T otherObject = isNewObject ? null : getters[i].get(object.getKey());
                    SynchronizationTask<T> synchronizationTask = new SynchronizationTask<>(
                            sessions[i], object, otherObject);
                    LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Calling synchronization task");
                    synchronizationTask.call();
                }
                i++;
            }
            CallbackRegister<T> callback = callbackRegistry.get(module);
            if (callback != null) {
                // A new object fires only the creation listener, the deletion listener fires only
                // for an existing object marked deleted, and other updates fire none.
                if (isNewObject) {
                    ICreationListener<T> listener = callback.getCreationListener();
                    if (listener != null) {
                        listener.objectCreated(object, session);
                    }
                } else if (object.isDeleted()) {
                    IDeletionListener<T> listener = callback.getDeletionListener();
                    if (listener != null) {
                        listener.objectDeleted(object, session);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, from key generation through the listeners, is rethrown unchecked;
            // writes already made to other modules are not undone here.
            throw new TechnicalSynchronizationException(e);
        }
    }

    @Override
    public void close() throws IOException {
        int i = 0;
        for (IModule<T> otherModule : modules) {
            if (otherModule == module) {
                new CloseTask(session).call();
            } else {
                new CloseTask(getters[i]).call();
                new CloseTask(sessions[i]).call();
            }
            i++;
        }
    }
}
