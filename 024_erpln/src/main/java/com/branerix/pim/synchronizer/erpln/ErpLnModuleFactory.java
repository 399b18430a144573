package com.branerix.pim.synchronizer.erpln;

import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.DeletionAcknowledgementListener;
import com.branerix.pim.synchronizer.IDeletionListener;
import com.branerix.pim.synchronizer.IModuleFactory;
import com.branerix.pim.synchronizer.config.ModuleProperties;

import javax.resource.ResourceException;

/**
 * generic module factory used for all sessions under LN
 * 
 * @param <T> type of object used for synchronization
 */
public abstract class ErpLnModuleFactory<T> implements IModuleFactory<T> {
    /**
     * gets the service from LN
     * 
     * @param properties the module properties
     * @return the erp ln service
     * @throws DataIntegritySynchronizationException
     */
    protected IErpLnServiceProvider getServiceProvider(ModuleProperties properties)
            throws DataIntegritySynchronizationException {
        IErpLnServiceProvider localServiceProvider;
        try {
            // A new provider is built on every call. A ResourceException from opening the
            // connection point is wrapped so that callers only have to handle
            // DataIntegritySynchronizationException.
            localServiceProvider = new ConnectionPointErpLnServiceProvider(properties);
        } catch (ResourceException e) {
            throw new DataIntegritySynchronizationException(e);
        }
        return localServiceProvider;
    }

    /**
     * listener which executes Deletion logic in this case Acknowledgement
     * 
     * @return the deletion listener
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected IDeletionListener<T> getDeletionListener() {
        // The raw cast is needed because DeletionAcknowledgementListener has no type argument for
        // T. The unchecked cast is not verified at runtime.
        IDeletionListener<T> listener = (IDeletionListener) new DeletionAcknowledgementListener();
        return listener;
    }
}
