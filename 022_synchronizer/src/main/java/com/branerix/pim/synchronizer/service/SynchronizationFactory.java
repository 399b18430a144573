/*
 * Supplies synchronization tasks per PIM object type. getInstance builds, by reflection, the class
 * named by DEFAULT_CLASS. Subclasses implement createSynchronizer to return a Callable that
 * handles a given ISynchronizable type.
 */
package com.branerix.pim.synchronizer.service;

import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.ISynchronizable;
import com.branerix.pim.synchronizer.TechnicalSynchronizationException;

import java.util.concurrent.Callable;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public abstract class SynchronizationFactory {
    private static final Logger LOGGER = ESAPI.getLogger(SynchronizationFactory.class);

    private static final String DEFAULT_CLASS = "com.branerix.pim.synchronizer.service.SynchronizationFactory";

    /**
     * Creates a new instance of the SynchronizationFactory implementation
     * named by DEFAULT_CLASS.
     */
    public static SynchronizationFactory getInstance() {
	SynchronizationFactory instance = null;
	try {
	    // Creates a new object on every call, with no caching. Any exception from loading or
	    // instantiating is logged and then wrapped in TechnicalSynchronizationException, which is
	    // unchecked since getInstance declares no throws clause.
	    instance = (SynchronizationFactory) Class.forName(DEFAULT_CLASS)
		    .newInstance();
	} catch (Exception e) {
	    LOGGER.error(Logger.EVENT_FAILURE,
		    "Exception creating a new instance this class", e);
	    throw new TechnicalSynchronizationException(e);
	}
	return instance;
    }

    /**
     * Declared to throw the checked DataIntegritySynchronizationException, so callers must handle
     * it when asking for a synchronizer.
     */
    public abstract <T extends ISynchronizable> Callable<?> createSynchronizer(Class<T> pimObjectType)
	    throws DataIntegritySynchronizationException;
}
