/*
 * GWT RPC contract at the relative path remote_logging that sends a java.util.logging LogRecord,
 * together with the session id, for the server to log.
 */
package com.branerix.gwtui.shared.rpc;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.branerix.gwtui.shared.ServerRPCException;

import java.util.logging.LogRecord;

@RemoteServiceRelativePath("remote_logging")
public interface IRemoteLoggingService extends RemoteService {
    public void logOnServer(String sessionId, LogRecord record) throws ServerRPCException;
}
