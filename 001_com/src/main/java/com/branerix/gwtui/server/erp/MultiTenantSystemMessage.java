/*
 * Fetches the current system message through a fresh backend DLL call made on the given
 * connection.
 */
package com.branerix.gwtui.server.erp;

import com.branerix.erpln.jca.dllclient.BaanDLLCallException;

public class MultiTenantSystemMessage {

    private MultiTenantSystemMessage() {
    }
    
    /**
     * Static and synchronized, so concurrent callers across all threads run one at a time on the
     * class lock.
     */
    public static synchronized String getSystemMessage(final BackendConnection a_connection) throws BaanDLLCallException {
        GetSystemMessageWithTimeCall call = new GetSystemMessageWithTimeCall(a_connection.createBaanDllCall());
        return call.doCall();
    }
}
