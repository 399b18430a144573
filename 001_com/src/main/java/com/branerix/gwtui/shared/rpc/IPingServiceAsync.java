/*
 * Client-side async twin of IPingService; both calls complete through a Void callback.
 */
package com.branerix.gwtui.shared.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface IPingServiceAsync {
    public void ping(String sessionId, AsyncCallback<Void> callback);
    public void setIncreasedTimeout(boolean timeoutIncreased, AsyncCallback<Void> callback);
}
