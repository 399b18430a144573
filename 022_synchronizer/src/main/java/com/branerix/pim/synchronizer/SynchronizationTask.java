package com.branerix.pim.synchronizer;

import java.util.concurrent.Callable;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Task to perform the actual synchronization of the original and synchronized
 * object to the defined system.
 *
 */
public class SynchronizationTask<T extends ISynchronizable> implements Callable<Object> {
	
	private static final Logger LOGGER = ESAPI.getLogger(SynchronizationTask.class);
	
	/**
	 * The synchronized object.
	 */
	private final T synchronizedObject;
	
	/**
	 * The original object.
	 */
	private final T originalObject;
	
	/**
	 * Session to perform the synchronization.
	 */
	private final ISession<T> session;
	
	/**
	 * Construct new SynchronizationTask with the session, synchronized object and original object.
	 * @param session ISession to perform the synchronization.
	 * @param synchronizedObject T for module, representing the synchronized object.
	 * @param originalObject T for module, representing the original object.
	 */
	public SynchronizationTask(ISession<T> session, T synchronizedObject, T originalObject) {
		this.session = session;
		this.synchronizedObject = synchronizedObject;
		this.originalObject = originalObject;
	}
	
	@Override
	public Object call() throws Exception {
		// Reference comparison: when the merged object is this module's own object, the module is
		// already current and nothing is done.
		if (synchronizedObject != originalObject) {
			// A merged object that no longer requires synchronization only stops tracking the
			// original; nothing is changed in the module.
			if (!synchronizedObject.requireSynchronization()) {
				if (originalObject != null) {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Stopping syncronizing for object " + originalObject + " with key " + originalObject.getKey());
					}
					session.stopSynchronizing(originalObject);
				}
			} else if (synchronizedObject.isDeleted()) {
				if (originalObject != null) {
					if (session.isReadOnly()) {
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Stopping syncronizing for object " + originalObject + " with key " + originalObject.getKey() + " as session readOnly");
						}
						session.stopSynchronizing(originalObject);
					} else {
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Deleting original object " + originalObject + " with key " + originalObject.getKey() + " as session not readOnly");
						}
						session.delete(originalObject);
					}
				}
			} else if (!session.isReadOnly()) {
				if (originalObject == null) {
					// A null original means this module holds no object for the key. The object is
					// created only if it was never synchronized before; otherwise nothing happens.
					if (!synchronizedObject.isSynchronized()) {
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Creating object " + synchronizedObject + " with key " + synchronizedObject.getKey() + " as original is null and object has not been synchronized before");
						}
						session.create(synchronizedObject);
					
					}
				} else {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Updating object " + synchronizedObject + " with key " + synchronizedObject.getKey() + " as original is not null");
					}
					session.update(synchronizedObject, originalObject);
				}
			}
		}
		// The result carries no data; callers only wait on the future.
		return null;
	}
}
