package com.branerix.pim.synchronizer.erpln;

import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;

/**
 * Provides the {@link IErpLnService} a module works with.
 */
public interface IErpLnServiceProvider {

    /**
     * @return a service on a new LN connection; the caller closes it
     * @throws DataIntegritySynchronizationException when no connection can be made
     */
    IErpLnService getService() throws DataIntegritySynchronizationException;
}
