package com.branerix.pim.synchronizer.erpln;

import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.IGetter;

import java.io.IOException;

/**
 * Base of the getters that fetch single objects from ERP LN.
 *
 * @param <T> type of object fetched
 */
public abstract class ErpLnGetter<T> implements IGetter<T> {

    private final IErpLnService erpLnService;

    ErpLnGetter(IErpLnService erpLnService) {
        this.erpLnService = erpLnService;
    }

    public IErpLnService getErpLnService() {
        return erpLnService;
    }

    @Override
    public void close() throws IOException {
        try {
            erpLnService.close();
        } catch (DataIntegritySynchronizationException e) {
            throw new IOException(e);
        }
    }
}
