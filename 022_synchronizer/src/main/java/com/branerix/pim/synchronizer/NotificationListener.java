package com.branerix.pim.synchronizer;

import com.branerix.pim.synchronizer.loader.CallbackRegister;

import java.util.List;
import java.util.Map;

/**
 * {@link INotificationListener} of a module which synchronizes each pushed object with the other modules through a
 * {@link PushNotifier}.
 *
 * @param <T> synchronized object type
 */
public class NotificationListener<T extends ISynchronizable> implements INotificationListener<T> {
    private final IModule<T> module;
    private final List<IModule<T>> modules;
    private final IKeyGenerator keyGenerator;
    private final ISessionFactory<T> sessionFactory;
    private final Map<IModule<T>, CallbackRegister<T>> callbackRegistry;

    /**
     * @param module the module pushing objects
     * @param modules all modules synchronized together, including module
     * @param keyGenerator generator of the keys of new objects
     * @param sessionFactory factory of the sessions writing the modules
     * @param callbackRegistry the listeners registered for each module
     */
    public NotificationListener(IModule<T> module, List<IModule<T>> modules, IKeyGenerator keyGenerator,
            ISessionFactory<T> sessionFactory, Map<IModule<T>, CallbackRegister<T>> callbackRegistry) {
        this.module = module;
        this.modules = modules;
        this.keyGenerator = keyGenerator;
        this.sessionFactory = sessionFactory;
        this.callbackRegistry = callbackRegistry;
    }

    @Override
    public IPushNotifier<T> createNotifier() throws DataIntegritySynchronizationException {
        return new PushNotifier<T>(modules, module, keyGenerator, sessionFactory, callbackRegistry);
    }
}
