package com.branerix.gwtui.server.erp;

import com.branerix.erpln.jca.dllclient.BaanDLLCallException;

public class SystemMessage {
    /**
     * -1 means never fetched, so isModified reports true until getSystemMessage has run once.
     */
    private long m_systemMessageBackendTime = -1;

    public boolean isModified(BackendConnection a_connection, EnvironmentSystemMessage a_esm) throws BaanDLLCallException {
        // Compares against the backend time stored by the last getSystemMessage. isModified itself
        // never updates it.
        return m_systemMessageBackendTime == -1 || m_systemMessageBackendTime != a_esm.getSystemMessageBackendTime(a_connection);
    }

    /**
     * Get system messages.
     * 
     * @param a_connection Backend connection
     * @param a_esm        Environment system message
     * @param a_getIt      Whether to fetch the system message
     * @return System message
     * @throws BaanDLLCallException
     */
    public String getSystemMessage(BackendConnection a_connection, EnvironmentSystemMessage a_esm, boolean a_getIt) throws BaanDLLCallException {
        String systemMessage = a_esm.getSystemMessage(a_connection, a_getIt);
        // The time is recorded even when a_getIt is false.
        m_systemMessageBackendTime = a_esm.getSystemMessageBackendTime(a_connection);
        return systemMessage;
    }
}
