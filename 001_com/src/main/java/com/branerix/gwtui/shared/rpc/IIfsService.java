/*
 * GWT RPC contract at the relative path ifsservice for looking up users and adding master data.
 */
package com.branerix.gwtui.shared.rpc;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.branerix.gwtui.shared.IfsMasterData;
import com.branerix.gwtui.shared.IfsMasterDataError;
import com.branerix.gwtui.shared.LookupUser;
import com.branerix.gwtui.shared.ServerRPCException;

import java.util.List;

@RemoteServiceRelativePath("ifsservice")
public interface IIfsService extends RemoteService {
    /**
     * Takes no session id; the search text goes in with a list of parent users.
     */
    public List<LookupUser> getUsers(String searchText, List<LookupUser> parents) throws ServerRPCException;
    
    /**
     * Returns a list of IfsMasterDataError for the submitted master data.
     */
    public List<IfsMasterDataError> addMasterData(String sessionId, IfsMasterData masterData) throws ServerRPCException;
}
