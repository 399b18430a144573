/*
 * Builds and starts the synchronization runtime from a Configuration. Module instances are created
 * per user and as singletons, and each is recorded in a callback registry. Modules are then
 * grouped into Synchronizer objects for each synchronization type, and each type that has a
 * schedule gets a cron4j job. Every job, and every notification listener, submits its work to one
 * shared single-thread executor. A background thread drains the futures collected from that
 * executor and logs failures. The caller receives an ISynchronizationConsole holding the
 * scheduler, executor, handler thread and notifying modules.
 */
package com.branerix.pim.synchronizer.loader;

import com.branerix.pim.synchronizer.ConditionalUpdateSessionFactory;
import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.DefaultDeltaReaderFactory;
import com.branerix.pim.synchronizer.DefaultReaderFactory;
import com.branerix.pim.synchronizer.DefaultSessionFactory;
import com.branerix.pim.synchronizer.DelayingNotificationListener;
import com.branerix.pim.synchronizer.DeltaReaderFactory;
import com.branerix.pim.synchronizer.ExecutingSessionFactory;
import com.branerix.pim.synchronizer.FailAndRetrySessionFactory;
import com.branerix.pim.synchronizer.FilteredReaderFactory;
import com.branerix.pim.synchronizer.FilteredSessionFactory;
import com.branerix.pim.synchronizer.IExecutingSessionFactory;
import com.branerix.pim.synchronizer.IFilterMemory;
import com.branerix.pim.synchronizer.IKeyGenerator;
import com.branerix.pim.synchronizer.IMerger;
import com.branerix.pim.synchronizer.IModule;
import com.branerix.pim.synchronizer.IModuleFactory;
import com.branerix.pim.synchronizer.IReaderFactory;
import com.branerix.pim.synchronizer.ISessionFactory;
import com.branerix.pim.synchronizer.ISynchronizable;
import com.branerix.pim.synchronizer.IUpdateChecker;
import com.branerix.pim.synchronizer.LastModifiedMerger;
import com.branerix.pim.synchronizer.NotificationListener;
import com.branerix.pim.synchronizer.OneWayMerger;
import com.branerix.pim.synchronizer.SynchronizablesFilterMemory;
import com.branerix.pim.synchronizer.Synchronizer;
import com.branerix.pim.synchronizer.UUIDKeyGenerator;
import com.branerix.pim.synchronizer.config.AbstractSynchronizationModule;
import com.branerix.pim.synchronizer.config.Configuration;
import com.branerix.pim.synchronizer.config.ModuleProperties;
import com.branerix.pim.synchronizer.config.ModuleState;
import com.branerix.pim.synchronizer.config.SingletonSynchronizationModule;
import com.branerix.pim.synchronizer.config.SynchronizationMode;
import com.branerix.pim.synchronizer.config.SynchronizationModule;
import com.branerix.pim.synchronizer.config.SynchronizationType;
import com.branerix.pim.synchronizer.config.SynchronizationUser;
import com.branerix.pim.synchronizer.config.SynchronizationUserModule;
import com.branerix.pim.synchronizer.config.User;
import com.branerix.pim.synchronizer.config.UserDetails;
import com.branerix.pim.synchronizer.utils.FutureCollectingExecutorService;
import com.branerix.pim.synchronizer.utils.ModuleUtils;

import it.sauronsoftware.cron4j.Scheduler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Stateless apart from the static logger; each loadAndStart call builds its own registry,
 * executor, handler thread and scheduler.
 */
public class SynchronizationLoader implements ISynchronizationLoader {

    /**
     * Used to record debug messages, information and errors to the application
     * log file.
     */
    private final static Logger LOGGER = ESAPI.getLogger(SynchronizationLoader.class);

    /**
     * Module creation must finish before createSynchronizers runs, because
     * createAndAddSynchronizer reads the callback registry that createModule fills. Any failure
     * while instantiating a factory or module propagates to the caller before anything is
     * scheduled.
     */
    public ISynchronizationConsole loadAndStart(Configuration configuration)
            throws Exception {

        LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Loading configuration and starting up synchronization modules");

        //Create a registry of callbacks. This is used by Modules to tell us about 
        //creators and deleters.
        Map<IModule<ISynchronizable>, CallbackRegister<ISynchronizable>> callbackRegistry
                = new HashMap<IModule<ISynchronizable>, CallbackRegister<ISynchronizable>>();

        // Outer key is the synchronization type and inner key the user; every configured type is
        // present, even with no users.
        Map<SynchronizationType<ISynchronizable>, Map<User, Collection<InstancedModule>>> synchronizationTypesMap
                = createModules(configuration, callbackRegistry);
        // Pre-seeded with an empty list for every configured type, so the singleton lookup below
        // returns an empty collection rather than null for known types.
        Map<SynchronizationType<ISynchronizable>, Collection<InstancedModule>> singletonModules
                = createSingletonModules(configuration, callbackRegistry);
        return createSynchronizers(synchronizationTypesMap, singletonModules, callbackRegistry);
    }

    /**
     * Returns a console for a scheduler that is already started. Synchronizers for a type with no
     * schedule are still built, and their push notifications are registered, but no cron job runs
     * them.
     */
    private ISynchronizationConsole createSynchronizers(Map<SynchronizationType<ISynchronizable>, Map<User, Collection<InstancedModule>>> synchronizationTypesMap,
            Map<SynchronizationType<ISynchronizable>, Collection<InstancedModule>> singletonModules,
            Map<IModule<ISynchronizable>, CallbackRegister<ISynchronizable>> callbackRegistry)
            throws InstantiationException, IllegalAccessException {

        LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Trying to create synchronizers from here...");

        // One key generator instance is shared by every synchronizer and every notification
        // listener created below.
        IKeyGenerator keyGenerator = new UUIDKeyGenerator();

        // A single worker thread means scheduled runs and any work the notification listeners
        // submit execute one at a time, never concurrently.
        ExecutorService decoratedExecutorService = Executors.newSingleThreadExecutor();
        // Tasks are submitted through this wrapper, whose getFutures queue is drained by the
        // handler thread below. The console receives the unwrapped executor.
        FutureCollectingExecutorService executorService = new FutureCollectingExecutorService(decoratedExecutorService);

        //start a thread that handles the future objects collected from the executor.
        Thread handleFuturesThread = handleFutures(executorService.getFutures());

        //Map of loaded and instantiated synchronizers for a given synchronization type. They are not yet scheduled.
        Map<SynchronizationType<ISynchronizable>, Collection<Synchronizer<ISynchronizable>>> synchronizers
                = new HashMap<SynchronizationType<ISynchronizable>, Collection<Synchronizer<ISynchronizable>>>();

        //List of modules that have registered push notifications
        List<IModule<ISynchronizable>> notifyingModules = new ArrayList<IModule<ISynchronizable>>();

        // Only types present in synchronizationTypesMap are iterated, and that map holds every
        // configured type, so each type gets an entry in synchronizers, possibly an empty list.
        for (Map.Entry<SynchronizationType<ISynchronizable>, Map<User, Collection<InstancedModule>>> synchronizationTypeEntry : synchronizationTypesMap.entrySet()) {

            List<Synchronizer<ISynchronizable>> typeSynchronizers = new ArrayList<Synchronizer<ISynchronizable>>();

            SynchronizationType<ISynchronizable> synchronizationType = synchronizationTypeEntry.getKey();
            Class<ISynchronizable> type = synchronizationType.getType();

            // Singletons change the grouping. With any singleton, all modules of the type, across
            // all users, share one synchronizer. Without them, each user gets a separate
            // synchronizer.
            Collection<InstancedModule> singletons = singletonModules.get(synchronizationType);

            if (singletons != null && !singletons.isEmpty()) {

                LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Singleton is not empty and try to add module to the synchronizer...");
                // Example: singletons s1 and s2, user A with a1 and a2, and user B with b1 give
                // one synchronizer over s1, s2, a1, a2, b1, with the singletons first.
                Collection<InstancedModule> synchronizetionModules = new ArrayList<InstancedModule>();

                synchronizetionModules.addAll(singletons);

                for (Collection<InstancedModule> modules : synchronizationTypeEntry.getValue().values()) {
                    synchronizetionModules.addAll(modules);
                }

                Synchronizer<ISynchronizable> synchronizer = new Synchronizer<ISynchronizable>(type);
                createAndAddSynchronizer(keyGenerator,
                        typeSynchronizers, synchronizetionModules,
                        synchronizer, executorService, notifyingModules,
                        synchronizationType, callbackRegistry);

            } else {
                LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Singleton is empty and try to add module to the synchronizer...");

                // Example: no singletons, user A with a1 and a2, and user B with b1 give two
                // synchronizers, [a1, a2] and [b1]. A user whose modules are all disabled still
                // yields a synchronizer with an empty module list.
                for (Collection<InstancedModule> modules : synchronizationTypeEntry.getValue().values()) {

                    Synchronizer<ISynchronizable> synchronizer = new Synchronizer<ISynchronizable>(type);

                    createAndAddSynchronizer(keyGenerator,
                            typeSynchronizers, modules,
                            synchronizer, executorService, notifyingModules,
                            synchronizationType, callbackRegistry);
                }
            }
            // The list is stored even when empty. The cron job then runs no synchronizer calls,
            // but is still scheduled if the type has a schedule.
            synchronizers.put(synchronizationType, typeSynchronizers);
        }

        // Jobs are registered before start(), so none can fire until every type has been
        // scheduled.
        Scheduler scheduler = new Scheduler();

        scheduleSynchronizers(synchronizers, executorService, scheduler);

        LOGGER.debug(Logger.EVENT_UNSPECIFIED, "starting cron job scheduler");
        scheduler.start();
        LOGGER.debug(Logger.EVENT_SUCCESS, "cron job scheduler started");
        // The console gets the raw executor rather than the wrapper, together with the handler
        // thread and the modules that registered push notifications.
        ISynchronizationConsole console = new SynchronizationConsole(scheduler, decoratedExecutorService, handleFuturesThread, notifyingModules);
        return console;
    }

    /**
     * Starts and returns a thread that takes futures from the queue in submission order and blocks
     * on each one until it completes. Interrupting the thread is its only exit. Task failures are
     * logged and never stop the loop.
     */
    private Thread handleFutures(final BlockingQueue<Future<?>> futures) {

        Thread thread = new Thread(new Runnable() {

            @SuppressWarnings("unchecked")
            public void run() {

                while (true) {
                    try {
                        // take() blocks while the queue is empty, so the thread idles between runs
                        // rather than spinning.
                        Future<?> future = futures.take();
                        // get() is called only to surface the task's outcome. A slow task delays
                        // the handling of every later future, since they are taken one by one.
                        future.get();
                    } catch (InterruptedException e) {
                        //interrupted on shutdown so stop handling futures
                        return;
                    } catch (ExecutionException e) {
                        //nothing much we can do to recover as synchronizer should stay alive.
                        Throwable cause = e.getCause();
                        // Data integrity failures get a separate message, so connection and read
                        // errors can be told apart from other runtime errors in the log.
                        if (cause instanceof DataIntegritySynchronizationException) {
                            LOGGER.error(Logger.EVENT_FAILURE, "Exception creating a connection or reading data from a module", cause);
                        } else {
                            LOGGER.error(Logger.EVENT_FAILURE, "Exception running synchronizer", cause);
                        }
                    } catch (CancellationException e) {
                        //future was cancelled so just carry on.
                    }
                }
            }
        }, "futures-handler");

        // Started before any task is submitted, so futures queued by the first cron runs or
        // notifications are drained from the start.
        thread.start();
        return thread;
    }

    /**
     * Registers one cron job per synchronization type with a non-null schedule string. Each job
     * runs all of that type's synchronizers in sequence, inside a single executor task.
     */
    private void scheduleSynchronizers(Map<SynchronizationType<ISynchronizable>, Collection<Synchronizer<ISynchronizable>>> synchronizers, final ExecutorService executorService, Scheduler scheduler) {
        for (final Map.Entry<SynchronizationType<ISynchronizable>, Collection<Synchronizer<ISynchronizable>>> synchronizerEntry : synchronizers.entrySet()) {
            String schedule = synchronizerEntry.getKey().getSchedule();

            if (schedule != null) {

                LOGGER.debug(Logger.EVENT_UNSPECIFIED, "scheduling synchronization. schedule=" + schedule
                        + " type=" + synchronizerEntry.getKey() + " synchronizers=" + synchronizerEntry.getValue());

                // Holds the future of the most recent run for this type only. Each type has its
                // own reference, so one type's backlog does not block another type's job.
                final AtomicReference<Future<?>> futureReference = new AtomicReference<Future<?>>();

                // cron4j calls this Runnable on its own thread at each match of the schedule
                // expression. The Runnable only submits work, so the scheduler thread is not held
                // for the length of a synchronization.
                scheduler.schedule(schedule,
                        new Runnable() {

                            public void run() {

                                LOGGER.debug(Logger.EVENT_UNSPECIFIED, "running scheduled cron job");
                                try {
                                    // Example: a run takes 10 minutes and the schedule fires every
                                    // 5. The second firing sees an unfinished future and does
                                    // nothing, and the third submits again once the first has
                                    // finished.
                                    Future<?> previousFuture = futureReference.get();

                                    //only submit a new run when the previous one has finished
                                    if (previousFuture == null || previousFuture.isDone()) {

                                        // The task's outcome is visible to the futures handler
                                        // thread through the collecting executor as well as
                                        // through futureReference here.
                                        Future<?> future = executorService.submit(
                                                new Runnable() {

                                                    public void run() {

                                                        LOGGER.debug(Logger.EVENT_UNSPECIFIED, "running scheduled synchronization task");

                                                        // Each synchronizer's failure is caught and logged
                                                        // separately, so one failing synchronizer does not
                                                        // stop the rest of the type. The task's future
                                                        // therefore completes normally.
                                                        for (Synchronizer<ISynchronizable> synchronizer : synchronizerEntry.getValue()) {
                                                            try {
                                                                synchronizer.call();
                                                            } catch (DataIntegritySynchronizationException dise) {
                                                                LOGGER.error(Logger.EVENT_FAILURE, "Exception thrown attempting to obtain a connection  or attempting to read data from a module.", dise);
                                                            } catch (Throwable t) {
                                                                LOGGER.error(Logger.EVENT_FAILURE, "Exception occured attempting to run SynchronizerService", t);
                                                            }
                                                        }
                                                    }
                                                });

                                        // If another firing has already swapped in its own future
                                        // since previousFuture was read, this run is cancelled
                                        // without interrupting it, so only one run per type stays
                                        // queued.
                                        if (!futureReference.compareAndSet(previousFuture, future)) {
                                            future.cancel(false);
                                        }
                                    }
                                } catch (RejectedExecutionException e) {
                                    //executor no longer accepts tasks
                                }
                            }
                        });
            }
        }
    }

    /**
     * Assembles one Synchronizer over the given modules and appends it to typeSynchronizers. The
     * session factory is layered according to the type's mode and optional update checker, and
     * push notifications are registered for modules that enable them. Listeners come from
     * callbackRegistry, so every module here must already have an entry there.
     */
    private void createAndAddSynchronizer(IKeyGenerator keyGenerator, List<Synchronizer<ISynchronizable>> typeSynchronizers, Collection<InstancedModule> synchronizationModules, Synchronizer<ISynchronizable> synchronizer, ExecutorService executorService, List<IModule<ISynchronizable>> notifyingModules, SynchronizationType<ISynchronizable> synchronizationType, Map<IModule<ISynchronizable>, CallbackRegister<ISynchronizable>> callbackRegistry) throws InstantiationException, IllegalAccessException {
        LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Create and add synchronizer");
        SynchronizationMode mode = synchronizationType.getMode();

        // Keeps the order of synchronizationModules, which puts singletons first when they were
        // merged in.
        List<IModule<ISynchronizable>> modules = new ArrayList<IModule<ISynchronizable>>();

        for (InstancedModule instancedModule : synchronizationModules) {
            modules.add(instancedModule.getModule());
        }

        // The merger choice depends only on the module list. OneWayMerger receives that list,
        // while LastModifiedMerger needs no modules.
        IMerger<ISynchronizable> merger;
        //one-way synchronization uses a one-way merger, otherwise the last modified record wins
        if (ModuleUtils.isOneWaySynchronization(modules)) {
            merger = new OneWayMerger<ISynchronizable>(modules);
        } else {
            merger = new LastModifiedMerger<ISynchronizable>();
        }

        ISessionFactory<ISynchronizable> sessionFactory;
        IReaderFactory<ISynchronizable> readerFactory;

        // Any mode other than the two delta modes falls through to the default, which uses plain
        // session and reader factories with no retry wrapper.
        switch (mode) {

            case DELTA_FILTER:
                // One filter memory per module, created fresh for each synchronizer. The same map
                // object is given to both the session factory and the reader factory below.
                Map<IModule<ISynchronizable>, IFilterMemory<ISynchronizable>> filters = new HashMap<IModule<ISynchronizable>, IFilterMemory<ISynchronizable>>();

                for (IModule<ISynchronizable> module : modules) {
                    filters.put(module, new SynchronizablesFilterMemory<ISynchronizable>());
                }

                // Layering from outside in is fail-and-retry, then filtered, then default session
                // creation.
                sessionFactory = new FailAndRetrySessionFactory<ISynchronizable>(new FilteredSessionFactory<ISynchronizable>(new DefaultSessionFactory<ISynchronizable>(), filters));
                // The reader side mirrors the session side: a delta reader over a filtered default
                // delta reader, sharing the filters map.
                readerFactory = new DeltaReaderFactory<ISynchronizable>(new FilteredReaderFactory<ISynchronizable>(new DefaultDeltaReaderFactory<ISynchronizable>(), filters));
                break;
            case DELTA_NO_FILTER:
                sessionFactory = new FailAndRetrySessionFactory<ISynchronizable>(new DefaultSessionFactory<ISynchronizable>());
                readerFactory = new DeltaReaderFactory<ISynchronizable>(new DefaultDeltaReaderFactory<ISynchronizable>());
                break;
            default:
                sessionFactory = new DefaultSessionFactory<ISynchronizable>();
                readerFactory = new DefaultReaderFactory<ISynchronizable>();
                break;
        }

        // When present, the checker class is instantiated by reflection through its no-argument
        // constructor, and any failure propagates as InstantiationException or
        // IllegalAccessException.
        Class<? extends IUpdateChecker<ISynchronizable>> updateCheckerClass = synchronizationType.getUpdateCheckerClass();

        if (updateCheckerClass != null) {
            // Wraps whatever factory the mode produced, so the conditional check sits outermost,
            // above any fail-and-retry layer.
            sessionFactory = new ConditionalUpdateSessionFactory<ISynchronizable>(sessionFactory, updateCheckerClass.newInstance());
        }

        // Only the synchronizer gets this executing wrapper. The notification listeners below are
        // handed the inner sessionFactory directly.
        IExecutingSessionFactory<ISynchronizable> executingSessionFactory = new ExecutingSessionFactory<ISynchronizable>(sessionFactory);

        // Whether a module registers for notifications is read from its configuration definition,
        // which is why InstancedModule keeps the definition alongside the module.
        for (InstancedModule instancedModule : synchronizationModules) {
            if (instancedModule.getSynchronizationModule().isNotificationsEnabled()) {
                LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Register push notification for the module that has enabled notifications");
                //only do this for modules that have notifications enabled.
                instancedModule.getModule().registerPushNotifications(
                        new DelayingNotificationListener<ISynchronizable>(executorService,
                        new NotificationListener<ISynchronizable>(instancedModule.getModule(), modules, keyGenerator, sessionFactory, callbackRegistry)));
                // A module is added once for each synchronizer it belongs to, and each module
                // instance belongs to exactly one synchronizer.
                notifyingModules.add(instancedModule.getModule());
            }
        }

        // All setters run after the factories are fully layered. Changing the wrapping later would
        // leave the synchronizer and the notification listeners with different factories.
        synchronizer.setExecutingSessionFactory(executingSessionFactory);
        synchronizer.setReaderFactory(readerFactory);
        synchronizer.setModules(modules);

        // Listeners are registered per module, from the register that the module factory received
        // in createModule. A listener left null there is skipped.
        for (IModule<ISynchronizable> module : modules) {
            CallbackRegister callbackRegister = callbackRegistry.get(module);

            if (callbackRegister.getDeletionListener() != null) {
                synchronizer.registerDeletionListener(module, callbackRegister.getDeletionListener());
            }

            if (callbackRegister.getCreationListener() != null) {
                synchronizer.registerCreationListener(module, callbackRegister.getCreationListener());
            }
        }

        synchronizer.setKeyGenerator(keyGenerator);
        synchronizer.setMerger(merger);

        // The synchronizer is added to the caller's list only after full configuration.
        typeSynchronizers.add(synchronizer);
    }

    /**
     * Returns the enabled singleton modules grouped by synchronization type. Singletons are
     * created with null user details, since they are not tied to a user.
     */
    Map<SynchronizationType<ISynchronizable>, Collection<InstancedModule>> createSingletonModules(Configuration configuration,
            Map<IModule<ISynchronizable>, CallbackRegister<ISynchronizable>> callbackRegistry)
            throws InstantiationException, IllegalAccessException, DataIntegritySynchronizationException {

        // Each singleton's type is looked up in this map, so it is pre-seeded with every
        // configured type.
        Map<SynchronizationType<ISynchronizable>, Collection<InstancedModule>> singletonsModulesMap = new HashMap<SynchronizationType<ISynchronizable>, Collection<InstancedModule>>();

        //initiate structures so that there is no null checks later on.
        Collection<SynchronizationType<ISynchronizable>> synchronizationTypes = configuration.getSynchronizationTypes();
        for (SynchronizationType<ISynchronizable> synchronizationType : synchronizationTypes) {
            singletonsModulesMap.put(synchronizationType, new ArrayList<InstancedModule>());
        }

        //now loop through singletons and create.
        for (SingletonSynchronizationModule synchronizationModule : configuration.getSingletonSynchronizationModules()) {

            ModuleState moduleState = synchronizationModule.getModuleState();

            // Any state other than DISABLED creates the module, and that state is passed through
            // to the module factory.
            if (moduleState != ModuleState.DISABLED) {
                singletonsModulesMap.get(synchronizationModule.getSynchronizationType()).add(
                        new InstancedModule(createModule(synchronizationModule, moduleState, null, callbackRegistry), synchronizationModule));
            }
        }

        return singletonsModulesMap;
    }

    /**
     * Creates every enabled module for every synchronization user and groups them by type, then by
     * user. Each created module is also registered in callbackRegistry.
     */
    Map<SynchronizationType<ISynchronizable>, Map<User, Collection<InstancedModule>>> createModules(Configuration configuration,
            Map<IModule<ISynchronizable>, CallbackRegister<ISynchronizable>> callbackRegistry)
            throws InstantiationException, IllegalAccessException,
            DataIntegritySynchronizationException {

        // Nested Maps with a SynchronizationType at the outer level and a User
        // at the inner level. The value being a collection of instantiated
        // module instances with their definitions.
        Map<SynchronizationType<ISynchronizable>, Map<User, Collection<InstancedModule>>> synchronizationTypesMap
                = new HashMap<SynchronizationType<ISynchronizable>, Map<User, Collection<InstancedModule>>>();

        //initiate structures so that there is no null checks later on.
        Collection<SynchronizationType<ISynchronizable>> synchronizationTypes = configuration.getSynchronizationTypes();
        for (SynchronizationType<ISynchronizable> synchronizationType : synchronizationTypes) {
            synchronizationTypesMap.put(synchronizationType, new HashMap<User, Collection<InstancedModule>>());
        }

        //now loop through all the synchronization users and add the modules.
        Collection<SynchronizationUser> synchronizationUsers = configuration.getSynchronizationUsers();
        // Each SynchronizationUser contributes exactly one user-to-modules entry under its own
        // synchronization type.
        for (SynchronizationUser synchronizationUser : synchronizationUsers) {

            // The type map was pre-seeded above, so this lookup returns an inner map for every
            // configured type.
            Map<User, Collection<InstancedModule>> typeUsersMap = synchronizationTypesMap.get(synchronizationUser.getSynchronizationType());
            Collection<InstancedModule> modules = new ArrayList<InstancedModule>();
            List<SynchronizationUserModule> synchronizationUserModules = synchronizationUser.getSynchronizationUserModules();

            for (SynchronizationUserModule synchronizationUserModule : synchronizationUserModules) {
                SynchronizationModule synchronizationModule = synchronizationUserModule.getSynchronizationModule();
                ModuleState moduleState = synchronizationModule.getModuleState();

                // Disabled modules are skipped entirely: they are not instantiated and get no
                // callback register.
                if (moduleState != ModuleState.DISABLED) {
                    IModule<ISynchronizable> module = createModule(
                            synchronizationModule, moduleState, synchronizationUserModule.getUserDetails(),
                            callbackRegistry);

                    modules.add(new InstancedModule(module, synchronizationModule));
                }
            }

            // A second SynchronizationUser with the same user and type replaces the earlier entry
            // in this map.
            typeUsersMap.put(synchronizationUser.getUser(), modules);
        }

        return synchronizationTypesMap;
    }

    /**
     * Instantiates the definition's module factory through its no-argument constructor and asks it
     * for a module. It then records the module with the CallbackRegister handed to the factory, so
     * listeners the module sets during creation can be found later by createAndAddSynchronizer.
     */
    private IModule<ISynchronizable> createModule(
            AbstractSynchronizationModule synchronizationModule,
            ModuleState moduleState, UserDetails userDetails,
            Map<IModule<ISynchronizable>, CallbackRegister<ISynchronizable>> callbackRegistry)
            throws InstantiationException, IllegalAccessException,
            DataIntegritySynchronizationException {

        ModuleProperties properties = synchronizationModule.getProperties();
        Class<? extends IModuleFactory<ISynchronizable>> moduleFactoryClass
                = (Class<? extends IModuleFactory<ISynchronizable>>) synchronizationModule.getModuleFactoryClass();
        // A new factory instance is created for every module, so factories share no state between
        // modules.
        IModuleFactory<ISynchronizable> moduleFactory = moduleFactoryClass.newInstance();
        // Passed to the factory empty; creation and deletion listeners the module sets on it are
        // read back when the synchronizer is assembled.
        CallbackRegister<ISynchronizable> callbackRegister = new CallbackRegister<ISynchronizable>();

        IModule<ISynchronizable> module = moduleFactory.createModule(
                properties, userDetails, moduleState,
                synchronizationModule.getUsernameToUsersMap(),
                callbackRegister);

        // Keyed by the module instance itself, which is the same object later placed in the
        // synchronizer's module list.
        callbackRegistry.put(module, callbackRegister);

        LOGGER.info(Logger.EVENT_SUCCESS, "Created module " + module);

        return module;
    }

    /**
     * Reports whether any user in the list has the given synchronization type, using equals and
     * returning on the first match; an empty list gives false.
     */
    private boolean synchronizationUserContainsType(
            List<SynchronizationUser> synchronizationUsers,
            SynchronizationType<?> synchronizationType) {

        for (SynchronizationUser synchronizationUser : synchronizationUsers) {
            if (synchronizationUser.getSynchronizationType().equals(synchronizationType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Pairs a created module with the configuration definition it came from, so later steps can
     * read settings such as isNotificationsEnabled alongside the running module.
     */
    static class InstancedModule {

        private final IModule<ISynchronizable> module;
        private final AbstractSynchronizationModule synchronizationModule;

        /**
         * Private, so instances are made only by the loader's own create methods.
         */
        private InstancedModule(IModule<ISynchronizable> module, AbstractSynchronizationModule synchronizationModule) {
            this.module = module;
            this.synchronizationModule = synchronizationModule;
        }

        IModule<ISynchronizable> getModule() {
            return this.module;
        }

        AbstractSynchronizationModule getSynchronizationModule() {
            return this.synchronizationModule;
        }
    }
}
