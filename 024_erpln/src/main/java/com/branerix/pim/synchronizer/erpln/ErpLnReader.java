/*
 * A base for readers that hold one LN service for their whole life and close it when reading ends.
 * close turns the service's DataIntegritySynchronizationException into the IOException that close
 * declares, and keeps the original as the cause.
 */
package com.branerix.pim.synchronizer.erpln;

import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.IReader;

import java.io.IOException;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public abstract class ErpLnReader<T> implements IReader<T> {

    /**
     * The service that subclasses reach through getErpLnService. It is set once in the constructor
     * and closed by close.
     */
    private final IErpLnService erpLnService;

    ErpLnReader(IErpLnService erpLnService) {
        this.erpLnService = erpLnService;
    }

    public IErpLnService getErpLnService() {
        return erpLnService;
    }

    public void close() throws IOException {
        try {
            erpLnService.close();
        } catch (DataIntegritySynchronizationException e) {
            throw new IOException(e);
        }
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append("erpLnService", erpLnService).toString();
    }
}
