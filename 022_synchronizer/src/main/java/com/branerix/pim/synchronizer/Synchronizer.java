package com.branerix.pim.synchronizer;

import com.branerix.pim.synchronizer.config.ModuleState;
import com.branerix.pim.synchronizer.utils.CloseTask;
import com.branerix.pim.synchronizer.utils.LoggingUtils;
import com.branerix.pim.synchronizer.utils.ModuleUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Entry point for the synchronization process.
 *
 * @param <T> Synchronized object type. This type must implement the interface
 * {@link ISynchronizable}.
 */
public class Synchronizer<T extends ISynchronizable> implements Callable<Object> {
	
	private static final Logger LOGGER = ESAPI.getLogger(Synchronizer.class);
	
	private Collection<? extends IModule<T>> modules;
	private IMerger<T> merger;
	private IKeyGenerator keyGenerator;
	private IExecutingSessionFactory<T> executingSessionFactory;
	private IReaderFactory<T> readerFactory;
	
	private final Class<T> synchronizationClass;
	
	private final Map<IModule<T>, DeletionTracker<T>> deletionTrackers = new HashMap<IModule<T>, DeletionTracker<T>>();
	private final Map<IModule<T>, IDeletionListener<T>> deletionListeners = new HashMap<IModule<T>, IDeletionListener<T>>();
	
	private final Map<IModule<T>, CreationTracker<T>> creationTrackers = new HashMap<IModule<T>, CreationTracker<T>>();
	private final Map<IModule<T>, ICreationListener<T>> creationListeners = new HashMap<IModule<T>, ICreationListener<T>>();
	
	
	/**
	 * Create a new Synchronizer with the defined synchronization type.
	 * @param synchronizationClass the {@link ISynchronizable} type of the objects to synchronize.
	 */
	public Synchronizer(Class<T> synchronizationClass) {
		this.synchronizationClass = synchronizationClass;
	}
	
	/**
	 * Start the synchronization process. The synchronization process is defined as follows:
	 * 1. Read all objects from the modules and store them with respect to the object's key;
	 * objects without a key are collected as new objects.
	 * 2. Retrieve any missed out values for read objects.
	 * 3. Execute the synchronization process for all read objects, generating keys for new objects.
	 *
	 * @return always null.
	 * @throws DataIntegritySynchronizationException Thrown if retrieving the missed out values
	 * fails with a {@link DataIntegritySynchronizationException}.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object call() throws DataIntegritySynchronizationException {
		LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Starting " + this);
		try {
			ConcurrentMap<Object, T[]> synchronizationMap = new ConcurrentHashMap<Object, T[]>();
			// Position i in this array ties together module i, array slot i in the map, source
			// task i and session i.
			IModule<T>[] mods = getModules().toArray(new IModule[getModules().size()]);
			
			//Tasks to read the objects from each module.
			List<Callable<List<T>>> sourceTasks = createSourceTasks(synchronizationMap, mods);
			//Execute the source tasks to read the objects from the modules.
			List<List<T>> newObjectLists = executeSourceTasks(sourceTasks);
			//Retrieve any missed out values.
			retrieveMissedOutValues(synchronizationMap, mods);
			
			//Sessions for each module.
			IExecutingSession<T>[] sessions = getExecutingSessionFactory().createSessions(mods);
			//Execute given sessions.
			executeSessions(synchronizationMap, newObjectLists, sessions, mods);
	
		} catch (InterruptedException e) {
			LOGGER.info(Logger.EVENT_FAILURE, "Synchronizer thread interrupted", e);
			// Restores the interrupt flag so the caller can still see the interruption.
			Thread.currentThread().interrupt();
		}
		return null;
	}
	
	/**
	 * Execute the sessions for the given array of modules.
	 *
	 * @param synchronizationMap The synchronization map containing, per key, the objects read from each module.
	 * @param newObjectLists All new objects read from each module.
	 * @param sessions Execution session for each module, at the corresponding array position.
	 * @param mods Array of modules to synchronize.
	 * @throws InterruptedException if current thread is interrupted while waiting.
	 */
	private void executeSessions(ConcurrentMap<Object, T[]> synchronizationMap,
			List<List<T>> newObjectLists, IExecutingSession<T>[] sessions, final IModule<T>[] mods)
			throws InterruptedException {
		List<Future<Object>> sessionFutures = new ArrayList<Future<Object>>();
		List<Future<List<T>>> newObjectsFutures = SynchronizationTasks.createNewObjects(newObjectLists, sessions, getKeyGenerator());
		for (T[] objects : synchronizationMap.values()) {
			
			// The whole key is deleted: each module holding an object for it gets a DeletionTask,
			// and merging is skipped.
			if (SynchronizedObjectDeletedChecker.shouldDelete(objects)) {
				for (int i = 0; i < objects.length; i++) {
					if (objects[i] != null) {
						DeletionTask<T> deletionTask = new DeletionTask<T>(sessions[i], objects[i]);
						sessionFutures.add(sessions[i].getExecutorService().submit(deletionTask));
					}
				}
			} else {
				T mergedObject = getMerger().merge(objects);
				// Plain sessions by default. They are replaced by tracking wrappers when the
				// merged object came from a module with a registered tracker.
				IExecutingSession<T>[] localSessions = sessions;
				if (mergedObject != null && mergedObject.isDeleted()) {
					for (int i = 0; i < objects.length; i++) {
						// Identity comparison finds which module's object the merger chose.
						if (mergedObject == objects[i]) {
							if (deletionTrackers.get(mods[i]) != null) {
								deletionTrackers.get(mods[i]).registerObject(mergedObject, objects);
								localSessions = new IExecutingSession[sessions.length];
								for (int j = 0; j < sessions.length; j++) {
									localSessions[j] = new DeletionTrackingSession<T>(sessions[j], mergedObject, deletionTrackers.get(mods[i]));
								}
								
							}
						}
					}
				} 
				else if (mergedObject != null && !mergedObject.isSynchronized()) {
					for (int i = 0; i < objects.length; i++) {
						if (mergedObject == objects[i]) {
							if (creationTrackers.get(mods[i]) != null) {
								creationTrackers.get(mods[i]).registerObject(mergedObject, objects);
								localSessions = new IExecutingSession[sessions.length];
								for (int j = 0; j < sessions.length; j++) {
									localSessions[j] = new CreationTrackingSession<T>(sessions[j], creationTrackers.get(mods[i]), j);
								}
								
							}
						}
					}
				}
				// The task uses the possibly wrapped session, but always runs on the executor of
				// the underlying session i.
				for (int i = 0; i < objects.length; i++) {
					SynchronizationTask<T> synchronization = new SynchronizationTask<T>(localSessions[i], mergedObject, objects[i]);
					sessionFutures.add(sessions[i].getExecutorService().submit(synchronization));
				}
			}
		}
		// newObjectsFutures is indexed like sessions. Objects new in module i are created in every
		// other session that is not read only.
		for (int i = 0; i < sessions.length; i++) {
			Future<List<T>> futureNewObjects = newObjectsFutures.get(i);
			try {
				List<T> newObjects = futureNewObjects.get();
				for (int j = 0; j < sessions.length; j++) {
					if (i != j) {
						if (!sessions[j].isReadOnly()) {
							CreateObjectsTask<T> createObjectsTask = new CreateObjectsTask<T>(sessions[j], newObjects);
							sessionFutures.add(sessions[j].getExecutorService().submit(createObjectsTask));
						}
					}
				}
			} catch (ExecutionException e) {
				// A failure for one module's new objects is logged, and only those objects are
				// skipped.
				LoggingUtils.logCheckedExceptionCause(e, LOGGER, "Execution exception occured attempting to execute sessions.");
			}
		}
		
		// One party per session. Every session's executor must reach its barrier task before any
		// proceeds to listener notification.
		final CyclicBarrier barrier = new CyclicBarrier(sessions.length);
		
		for (int i = 0; i < sessions.length; i++) {
			final int ii = i;
			final IExecutingSession<T> session = sessions[i];
			if (session != null) {
				//create 'barrier' callable
				sessionFutures.add(session.getExecutorService().submit(
		                       new Callable<Object>() {
			                                public Object call() throws Exception {
			                                	// Submitted after all synchronization and creation
			                                	// tasks for this session.
			                                	barrier.await();
			                                	return null;
			                                }
		                               }));
				
				//notify the listeners of tracked deletions and creations
				sessionFutures.add(session.getExecutorService().submit(
	                new Callable<Object>() {
		                @SuppressWarnings("unchecked")
						public Object call() throws Exception {
		                	
		                	// Only objects the tracker reports as deleted are passed to the
		                	// listener. The tracker is then cleared so the next call starts empty.
		                	if (deletionTrackers.get(mods[ii]) != null) {
		                		DeletionTracker<T> deletionTracker = deletionTrackers.get(mods[ii]);
		                		for (T object : deletionTracker.getRegisteredObjects()) {
		                			if (deletionTracker.isDeleted(object)) {
		                				deletionListeners.get(mods[ii]).objectDeleted(object, session);
		                			} 
		                		}
		                		deletionTracker.clear();
		                	}
		                	
		                	if (creationTrackers.get(mods[ii]) != null) {
		                		CreationTracker<T> creationTracker = creationTrackers.get(mods[ii]);
		                		for (T object : creationTracker.getRegisteredObjects()) {
		                			if (creationTracker.isCreated(object)) {
		                				creationListeners.get(mods[ii]).objectCreated(object, session);
		                			}
		                		}
		                		creationTracker.clear();
		                	}
		                	return null;
		                }
		           }));
				//create 'close' callable
				sessionFutures.add(session.getExecutorService().submit(
		                       new CloseTask(session)));
				// Stops new submissions only; the barrier, notification and close tasks already
				// queued still run.
				session.getExecutorService().shutdown();
			}
		}
		// Waits for every submitted task. Failures are logged, not rethrown, so one failing task
		// does not stop the wait for the others.
		for (Future<Object> sessionFuture : sessionFutures) {
			try {
				sessionFuture.get();
			} catch (ExecutionException e) {
				LoggingUtils.logExceptionCause(e, LOGGER, "Execution exception occured attempting to get session futures.");
			}
		}
	}
	
	/**
	 * Create {@link List} of {@link SourceTask} instances for each defined module.
	 *
	 * @param synchronizationMap Thread safe {@link ConcurrentMap} to store all objects that will require
	 * synchronization.
	 * @param mods Modules to synchronize.
	 * @return List the {@link SourceTask} instances to read from each defined {@link IModule}.
	 */
	private List<Callable<List<T>>> createSourceTasks(
			ConcurrentMap<Object, T[]> synchronizationMap, IModule<T>[] mods) {
		List<Callable<List<T>>> sourceTasks = new ArrayList<Callable<List<T>>>();
		int index = 0;
		for (IModule<T> mod : mods) {
			/*
			 * No SourceTask is created for a module that is the only not read only module, nor for a
			 * write only module; an empty task takes its place.
			 */
			if (ModuleUtils.modIsOnlyNotReadOnly(mod, mods)) {
				LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Not creating SourceTask for module " + mod + ", readOnly=" + mod.isReadOnly());
				// Placeholder returning null keeps task positions aligned with module indexes; its
				// entry in the result list is null.
				sourceTasks.add(new Callable<List<T>>() {
					@Override
					public List<T> call() throws Exception {
						return null;
					}
					
				});
			} else if (mod.getModuleState().equals(ModuleState.WRITE_ONLY)) {
				LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Not creating SourceTask for module " + mod + ", state=" + mod.getModuleState());
				sourceTasks.add(new Callable<List<T>>() {
					@Override
					public List<T> call() throws Exception {
						return null;
					}
					
				});
			} else {
				//Task to read from the defined module.
				LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Creating SourceTask for module " + mod + ", readOnly=" + mod.isReadOnly());
				// size is the module count, so every array has one slot per module.
				sourceTasks.add(new SourceTask<T>(mod, synchronizationMap, index, mods.length, synchronizationClass, readerFactory));
			}
			// Incremented for skipped modules too, so index always equals the module's position in
			// mods.
			index++;
		}
		return sourceTasks;
	}
	
	/**
	 * Retrieve missed out values for the objects that were read during the resource read stage.
	 * A {@link MissedOutValuesTask} is submitted for each {@link IModule} and the method returns once
	 * all of them have completed.
	 * @param synchronizationMap Thread safe {@link ConcurrentMap} containing the read objects.
	 * @param mods Modules to synchronize.
	 * @throws DataIntegritySynchronizationException if a task has thrown a {@link DataIntegritySynchronizationException}.
	 * @throws InterruptedException Throws InterruptedException if current thread is interrupted while waiting.
	 */
	private void retrieveMissedOutValues(
			ConcurrentMap<Object, T[]> synchronizationMap,
			IModule<T>[] mods) throws DataIntegritySynchronizationException, InterruptedException {
		// One thread per module. With no modules, newFixedThreadPool(0) throws
		// IllegalArgumentException.
		ExecutorService executorService = Executors.newFixedThreadPool(mods.length);
		List<Future<Object>> futures = new ArrayList<Future<Object>>();
		int index = 0;
		for (IModule<T> mod : mods) {
			Future<Object> future = executorService.submit(new MissedOutValuesTask<T>(index, mod, synchronizationMap));
			futures.add(future);
			index++;
		}
		// Takes no further tasks; the submitted ones still run to completion.
		executorService.shutdown();
		for (Future<Object> future : futures) {
			try {
				future.get();
			} catch (ExecutionException e) {
				Throwable cause = e.getCause();
				// DataIntegritySynchronizationException aborts the run. Any other failure is
				// logged and the remaining futures are still awaited.
				if (cause instanceof DataIntegritySynchronizationException) {
					throw (DataIntegritySynchronizationException) cause;
				} else {
					LoggingUtils.logCheckedExceptionCause(e, LOGGER, "Exception retrieving missed out values");
				}
			}
		}
	}
	
	/**
	 * Executes the source tasks for reading the objects to process from a defined {@link IModule}.
	 * @param sourceTasks The {@link SourceTask} instances for reading from the source modules.
	 * @return List with, for each module, the read objects without a key (null where no source task read the module).
	 * @throws InterruptedException if current thread is interrupted while waiting.
	 */
	private List<List<T>> executeSourceTasks(
			List<Callable<List<T>>> sourceTasks) throws InterruptedException {
		// One thread per task, so all modules are read concurrently.
		ExecutorService executorService = Executors.newFixedThreadPool(sourceTasks.size());
		// invokeAll returns only after every task has finished, so the map is fully populated
		// before it is read.
		List<Future<List<T>>> futures = executorService.invokeAll(sourceTasks);
		executorService.shutdown();
		List<List<T>> newObjectLists = new ArrayList<List<T>>();
		for (Future<List<T>> future : futures) {
			try {
				newObjectLists.add(future.get());
			} catch (ExecutionException e) {
				LOGGER.error(Logger.EVENT_FAILURE, "ExecutionException getting a Future", e);
				// Any failed read aborts the whole synchronization, wrapping the original cause.
				throw new TechnicalSynchronizationException(e.getCause());
			}
		}
		return newObjectLists;
	}
	
	/**
	 * Return the assigned collection of {@link IModule} instances.
	 * @return Collection of {@link IModule} instances that have been registered for synchronization.
	 */
	public Collection<? extends IModule<T>> getModules() {
		return modules;
	}
	
	/**
	 * Set a collection of identified {@link IModule} instances to synchronize.
	 * @param modules Collection<IModule> instances to synchronize.
	 */
	public void setModules(Collection<? extends IModule<T>> modules) {
		this.modules = modules;
	}
	
	/**
	 * Return {@link IMerger} instance associated with Synchronizer.
	 * @return IMerger instance associated with Synchronizer.
	 */
	public IMerger<T> getMerger() {
		return merger;
	}
	
	/**
	 * Set {@link IMerger} instance to resolve conflicts between objects being synchronized.
	 * @param merger IMerger instance to resolve conflicts between objects being synchronized.
	 */
	public void setMerger(IMerger<T> merger) {
		this.merger = merger;
	}
	
	/**
	 * Return the instance of {@link IKeyGenerator} associated with the Synchronizer.
	 * @return IKeyGenerator associated with the Synchronizer.
	 */
	public IKeyGenerator getKeyGenerator() {
		return keyGenerator;
	}
	
	/**
	 * Set the instance of {@link IKeyGenerator} to generate keys for new objects.
	 * @param keyGenerator IKeyGenerator associated with the Synchronizer.
	 */
	public void setKeyGenerator(IKeyGenerator keyGenerator) {
		this.keyGenerator = keyGenerator;
	}
	
	/**
	 * Return the instance of {@link IExecutingSessionFactory} associated with the Synchronizer.
	 * @return IExecutingSessionFactory associated with the Synchronizer.
	 */
	public IExecutingSessionFactory<T> getExecutingSessionFactory() {
		return executingSessionFactory;
	}
	
	/**
	 * Set the instance of {@link IExecutingSessionFactory} to create execution sessions to perform synchronization
	 * of objects read from registered {@link IModule} instances.
	 * @param executingSessionFactory IExecutingSessionFactory associated with the Synchronizer.
	 */
	public void setExecutingSessionFactory(IExecutingSessionFactory<T> executingSessionFactory) {
		this.executingSessionFactory = executingSessionFactory;
	}
	
	/**
	 * Return the instance of {@link IReaderFactory} associated with the Synchronizer.
	 * @return IReaderFactory defining the {@link IReader} instances associated with the Synchronizer.
	 */
	public IReaderFactory<T> getReaderFactory() {
		return readerFactory;
	}
	
	/**
	 * Set the instance of an IReaderFactory to create the defined reader instances for the contained {@link IModule}
	 * instances.
	 * @param readerFactory The IReaderFactory instance associated with the Synchronizer.
	 */
	public void setReaderFactory(IReaderFactory<T> readerFactory) {
		this.readerFactory = readerFactory;
	}
	
	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("modules", getModules()).toString();
	}
	
	/**
	 * Replaces any earlier listener for the module and starts a fresh tracker. Lookup relies on
	 * the module's equals and hashCode.
	 */
	public void registerDeletionListener(IModule<T> module, IDeletionListener<T> deletionListener) {
		this.deletionListeners.put(module, deletionListener);
		this.deletionTrackers.put(module, new DeletionTracker<T>());
	}
	
	/**
	 * Replaces any earlier listener for the module and starts a fresh tracker.
	 */
	public void registerCreationListener(IModule<T> module, ICreationListener<T> creationListener) {
		this.creationListeners.put(module, creationListener);
		this.creationTrackers.put(module, new CreationTracker<T>());
	}
}
