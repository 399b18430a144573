/*
 * Client-side async twin of IIfsService; each method returns void and delivers its list result or
 * its failure to the AsyncCallback passed last.
 */
package com.branerix.gwtui.shared.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.branerix.gwtui.shared.IfsMasterData;
import com.branerix.gwtui.shared.IfsMasterDataError;
import com.branerix.gwtui.shared.LookupUser;

import java.util.List;

public interface IIfsServiceAsync {
    public void getUsers(String searchText, List<LookupUser> parents, AsyncCallback<List<LookupUser>> callback);
    
    public void addMasterData(String sessionId, IfsMasterData masterData, AsyncCallback<List<IfsMasterDataError>> callback);
}
