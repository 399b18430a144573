/*
 * Client-side async twin of IBackendService; connect returns nothing and hands the ConnectResult
 * or the failure to the callback.
 */
package com.branerix.gwtui.shared.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.branerix.gwtui.shared.ClientInfo;
import com.branerix.gwtui.shared.ConnectResult;

public interface IBackendServiceAsync {
    void connect(String sessionId, ClientInfo clientInfo, AsyncCallback<ConnectResult> callback);
}
