/*
 * Client-side async twin of IErpService, which GWT requires to match it method for method. Each
 * method returns void, takes an AsyncCallback as its last argument, and reports its result or a
 * ServerRPCException through that callback rather than by returning or throwing.
 */
package com.branerix.gwtui.shared.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.branerix.gwtui.shared.CallInfoBase;
import com.branerix.gwtui.shared.GetFormFieldDataCallInfo;
import com.branerix.gwtui.shared.SaveCustomizationsInfo;
import com.branerix.gwtui.shared.SelectActivityInfo;
import com.branerix.gwtui.shared.UpdateList;
import com.branerix.gwtui.shared.dem.DemProperties;
import com.branerix.gwtui.shared.dem.ProcessDiagram;
import com.branerix.gwtui.shared.dem.Role;
import com.branerix.gwtui.shared.navigation.FolderNode;

import java.util.List;

public interface IErpServiceAsync {
    public void getFormFieldData(String sessionId, GetFormFieldDataCallInfo fieldInfo, AsyncCallback<UpdateList> callback);
    
    /**
     * Arguments keep the same order as in IErpService, with the callback appended.
     */
    public void sendCall(String sessionId, CallInfoBase callInfo, boolean readyForUpdate, AsyncCallback<UpdateList> callback);
    
    public void getRootNodes(String sessionId, boolean resolveIcons, int defaultIcon, AsyncCallback<FolderNode> callback);
    public void getChildNodes(String sessionId, FolderNode parent, AsyncCallback<FolderNode> callback);
    
    /**
     * Primitive results are boxed in the callback type: int becomes Integer here, and boolean
     * becomes Boolean for hideMenu.
     */
    public void getUploadPercentage(String sessionId, int uploadFileId, AsyncCallback<Integer> callback);
    
    public void getHelpUrl(String sessionId, String title, String application, String argument, AsyncCallback<String> callback);
    /**
     * Methods appear in a different order than in IErpService; GWT pairs them by name and
     * parameters, so the order does not matter.
     */
    public void getSessionList(String username, String password, AsyncCallback<UpdateList> callback);
    public void getProcessDiagram(String sessionId, String diagramId, AsyncCallback<ProcessDiagram> callback);

    /**
     * The Void callback receives null on success, because saveCustomizations returns nothing.
     */
    public void saveCustomizations(String sessionId, SaveCustomizationsInfo info, AsyncCallback<Void> voidCallback);

    public void getSystemMessage(String sessionId, AsyncCallback<String> callback);
    
    /**
     * The callback spells out the full generic List<Role> result type that getRoles returns.
     */
    public void getRoles(String sessionId, String identity, AsyncCallback<List<Role>> callback);

    public void getDemProperties(String sessionId, String processName, AsyncCallback<DemProperties> callback);
    
    public void setActivityContext(String sessionId, SelectActivityInfo info, AsyncCallback<String> callback);

    public void getNewWindowId(String sessionId, AsyncCallback<String> callback);
    
    public void setNonInteruptingMessageMode(String sessionId, boolean enabled, AsyncCallback<String> callback);

    public void getStartupSessions(String sessionId, String loginInfo, AsyncCallback<UpdateList> callback);
    
    public void hideMenu(String sessionId, String menuinfo, int hide, AsyncCallback<Boolean> callback);

    public void getCompanyDescription(String sessionId, String company, AsyncCallback<String> callback);
}
