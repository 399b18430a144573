package com.branerix.pim.synchronizer;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Task which reads the objects of a defined {@link IModule}.
 * <p>
 * One instance of a {@link SourceTask} is defined for each defined
 * {@link IModule} for the synchronization process and synchronization class.
 * The objects read from the source are stored in a defined {@link ConcurrentMap}
 * in the 'index' position of the array stored against the read object's key.
 * Objects without a key that require synchronization are collected and returned.
 */
public class SourceTask<T extends ISynchronizable> implements Callable<List<T>> {
	
	private static final Logger LOGGER = ESAPI.getLogger(SourceTask.class);
	
	/**
	 * Shared by all source tasks; each key maps to one array with a slot per module, indexed by
	 * module position.
	 */
	private final ConcurrentMap<Object, T[]> synchronizationMap;
	/**
	 * The only slot this task writes in every array, so tasks never write the same element.
	 */
	private final int index;
	private final int size;
	private final Class<T> synchronizationClass;
	private final IModule<T> module;
	private final IReaderFactory<T> readerFactory;
	
	
	/**
	 * Create a new source task for the index position and associated module, with contained references to the
	 * synchronization map, synchronization class and reader factory.
	 * @param module defining the resource to be read.
	 * @param synchronizationMap the {@link ConcurrentMap} in which the object should be stored.
	 * @param index position to store the object.
	 * @param size length of the arrays stored in the synchronization map.
	 * @param synchronizationClass the synchronization class for the objects.
	 * @param readerFactory defining an {@link IReaderFactory} for creation of {@link IReader} instances
	 * for reading from the registered {@link IModule}.
	 */
	public SourceTask(IModule<T> module, ConcurrentMap<Object, T[]> synchronizationMap, int index, int size, Class<T> synchronizationClass,
			IReaderFactory<T> readerFactory) {
		this.module = module;
		this.synchronizationMap = synchronizationMap;
		this.index = index;
		this.size = size;
		this.synchronizationClass = synchronizationClass;
		this.readerFactory = readerFactory;
	}
	
	/**
	 * Reads from an {@link IReader} that is created from the {@link #readerFactory} for the {@link #module}.
	 * <p>
	 * The {@link List} of objects without a key that require synchronization is returned from the {@link Callable}.
	 */
	@Override
	public List<T> call() throws DataIntegritySynchronizationException {
		List<T> newObjects = new ArrayList<T>();
		int nObjects = 0;
		IReader<? extends T> reader = null;
		try {
			reader = readerFactory.createReader(module);
			T object = null;
			// Reads until the reader returns null; a null object is treated as end of input, not
			// as an entry.
			while ((object = reader.read()) != null) {
				Object key = object.getKey();
				// Objects without a key cannot be placed in the map. Only those requiring
				// synchronization are returned; the rest are dropped.
				if (key == null) {
					if (object.requireSynchronization()) {
						newObjects.add(object);
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug(Logger.EVENT_SUCCESS,
									"Object key is null, therefore added to newObject list. Object["
									+ object + "]");
						}
					}
				} else {
					// With three modules, the task at index 1 fills objects[1] of a length-3 array
					// shared with the other two tasks.
					T[] objects = synchronizationMap.get(key);
					if (objects == null) {
						objects = newArray();
						// Another task may have stored an array for this key since the get.
						// putIfAbsent keeps one array per key, and the losing task adopts the
						// stored one so no slot is lost.
						T[] previousObjects = synchronizationMap.putIfAbsent(key, objects);
						if (previousObjects != null) {
							objects = previousObjects;
						}
					}
					// A key read twice from the same module overwrites the earlier object in this
					// slot.
					objects[index] = object;
					// Counts every keyed object read, including duplicates that overwrote a slot.
					nObjects++;
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug(Logger.EVENT_SUCCESS, "Object [key=" + object.getKey()
								+ "] added to object list.");
					}
				}
			}
		} finally {
			// A close failure is only logged, so it neither replaces an exception from reading nor
			// discards the collected list.
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException ioe) {
				LOGGER.error(Logger.EVENT_FAILURE, "Exception occurred attempting to close reader", ioe);
			}
		}
		LOGGER.info(Logger.EVENT_SUCCESS, "Finished " + toString() + " " + reader.toString() + ": newObjects=" + newObjects.size() + ", objects=" + nObjects);
		return newObjects;
	}
	
	/**
	 * Create a new Array of type {@link ISynchronizable} to accommodate the number of
	 * modules that need synchronizing. Each position in array defines the value
	 * read from specific IModule.
	 * @return T[] of type {@link ISynchronizable}.
	 */
	private T[] newArray() {
		// Array.newInstance gives the array the runtime component type T rather than Object[].
		// Every slot starts null until a module's task fills it.
		return (T[]) Array.newInstance(synchronizationClass, size);
	}
	
	/**
	 * Return a String value for the {@link SourceTask} instance.
	 * @return the String value for the {@link SourceTask} instance.
	 */
	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("module", module).toString();
	}
}
