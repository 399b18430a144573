/*
 * GWT RPC contract at the relative path log for reading, clearing and storing a session's server
 * log.
 */
package com.branerix.gwtui.shared.rpc;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.branerix.gwtui.shared.LogEntry;
import com.branerix.gwtui.shared.ServerRPCException;

@RemoteServiceRelativePath("log")
public interface ILogService extends RemoteService {
    /**
     * Reads one page of numberOfEntries entries starting at startIndex; getLogSize gives the total
     * to page over.
     */
    LogEntry[] getLogEntries(String sessionId, int numberOfEntries, int startIndex) throws ServerRPCException;

    int getLogSize(String sessionId) throws ServerRPCException;
    
    void clearLog(String sessionId) throws ServerRPCException;
    
    String storeLogFile(String sessionId) throws ServerRPCException;
}
