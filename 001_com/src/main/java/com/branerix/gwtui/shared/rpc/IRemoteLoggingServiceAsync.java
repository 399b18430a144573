/*
 * Client-side async twin of IRemoteLoggingService, completing through a Void callback.
 */
package com.branerix.gwtui.shared.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.logging.LogRecord;

public interface IRemoteLoggingServiceAsync {
    void logOnServer(String sessionId, LogRecord record, AsyncCallback<Void> callback);
}
