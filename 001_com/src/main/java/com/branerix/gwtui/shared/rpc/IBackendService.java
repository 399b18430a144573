/*
 * GWT RPC contract for connecting a session: client details go in with the session id, and a
 * ConnectResult or a ServerRPCException comes back.
 */
package com.branerix.gwtui.shared.rpc;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.branerix.gwtui.shared.ClientInfo;
import com.branerix.gwtui.shared.ConnectResult;
import com.branerix.gwtui.shared.ServerRPCException;

@RemoteServiceRelativePath("../gwtui/backend")
public interface IBackendService extends RemoteService {
    ConnectResult connect(String sessionId, ClientInfo clientInfo) throws ServerRPCException;
}
