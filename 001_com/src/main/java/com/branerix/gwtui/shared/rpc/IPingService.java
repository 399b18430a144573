package com.branerix.gwtui.shared.rpc;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.branerix.gwtui.shared.ServerRPCException;

/**
 * The path is relative to the module base URL. Unlike ping, setIncreasedTimeout takes no session
 * id and declares no ServerRPCException.
 */
@RemoteServiceRelativePath("ping")
public interface IPingService extends RemoteService {
    /**
     * Periodic ping service.
     * @param sessionId The current session id.
     * @throws com.branerix.gwtui.shared.ServerRPCException If the session is not valid.
     */
    public void ping(String sessionId) throws ServerRPCException;
    /**
     * Allows the client to increase the timeout period while it is waiting for a client to server call to complete.
     * @param timeoutIncreased If true, uses a larger timeout value.
     */
    void setIncreasedTimeout(boolean timeoutIncreased);
}
