/*
 * GWT RPC contract at the relative path message for fetching a session's messages as a list and
 * clearing them; both calls take the session id and may throw ServerRPCException.
 */
package com.branerix.gwtui.shared.rpc;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.branerix.gwtui.shared.Message;
import com.branerix.gwtui.shared.ServerRPCException;

import java.util.List;

@RemoteServiceRelativePath("message")
public interface IMessageService extends RemoteService {
    List<Message> getMessages(String sessionId, int lastTimestampHash) throws ServerRPCException;
    
    void clearMessages(String sessionId) throws ServerRPCException;
}
