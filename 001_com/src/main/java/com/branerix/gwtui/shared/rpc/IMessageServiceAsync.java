/*
 * Client-side async twin of IMessageService; getMessages hands its list to the callback, and
 * clearMessages completes through a Void callback.
 */
package com.branerix.gwtui.shared.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.branerix.gwtui.shared.Message;

import java.util.List;

public interface IMessageServiceAsync {
    void getMessages(String sessionId, int lastTimestampHash, AsyncCallback<List<Message>> callback);
    
    void clearMessages(String sessionId, AsyncCallback<Void> callback);
}
