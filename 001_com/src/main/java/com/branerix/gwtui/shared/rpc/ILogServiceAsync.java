/*
 * Client-side async twin of ILogService; results arrive through the AsyncCallback, with
 * getLogSize's int boxed as Integer and clearLog completing through a Void callback.
 */
package com.branerix.gwtui.shared.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.branerix.gwtui.shared.LogEntry;

public interface ILogServiceAsync {
    void getLogEntries(String sessionId, int numberOfEntries, int startIndex, AsyncCallback<LogEntry[]> callback);

    void getLogSize(String sessionId, AsyncCallback<Integer> callback);
    
    void clearLog(String sessionId, AsyncCallback<Void> callback);
    
    void storeLogFile(String sessionId, AsyncCallback<String> callback);
}
