/*
 * GWT RPC contract, served at the relative path erp, for the main application calls. These cover
 * form field data and generic calls returning UpdateList, navigation folder nodes, upload
 * progress, help links, process diagrams, roles and their properties, customizations, system
 * messages and window ids. Every method except getSessionList takes the session id first, and each
 * can throw ServerRPCException to the caller.
 */
package com.branerix.gwtui.shared.rpc;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.branerix.gwtui.shared.CallInfoBase;
import com.branerix.gwtui.shared.GetFormFieldDataCallInfo;
import com.branerix.gwtui.shared.SaveCustomizationsInfo;
import com.branerix.gwtui.shared.SelectActivityInfo;
import com.branerix.gwtui.shared.ServerRPCException;
import com.branerix.gwtui.shared.UpdateList;
import com.branerix.gwtui.shared.dem.DemProperties;
import com.branerix.gwtui.shared.dem.ProcessDiagram;
import com.branerix.gwtui.shared.dem.Role;
import com.branerix.gwtui.shared.navigation.FolderNode;

import java.util.List;

@RemoteServiceRelativePath("erp")
public interface IErpService extends RemoteService {
    public UpdateList getFormFieldData(String sessionId, GetFormFieldDataCallInfo fieldInfo) throws ServerRPCException;
    
    /**
     * readyForUpdate travels with the call; the result is an UpdateList, the same type returned by
     * getFormFieldData, getSessionList and getStartupSessions.
     */
    public UpdateList sendCall(String sessionId, CallInfoBase callInfo, boolean readyForUpdate) throws ServerRPCException;
    
    public FolderNode getRootNodes(String sessionId, boolean resolveIcons, int defaultIcon) throws ServerRPCException;
    /**
     * Takes a whole FolderNode, such as one from getRootNodes, rather than a key.
     */
    public FolderNode getChildNodes(String sessionId, FolderNode parent) throws ServerRPCException;
    
    public int getUploadPercentage(String sessionId, int uploadFileId) throws ServerRPCException;
    
    /**
     * The only method here that takes a user name and password instead of a session id.
     */
    public UpdateList getSessionList(String username, String password) throws ServerRPCException;
    
    public String getHelpUrl(String sessionId, String title, String application, String argument) throws ServerRPCException;
    
    public ProcessDiagram getProcessDiagram(String sessionId, String diagramId) throws ServerRPCException;
    
    public void saveCustomizations(String sessionId, SaveCustomizationsInfo info) throws ServerRPCException;
    
    public String getSystemMessage(String sessionId) throws ServerRPCException;

    public List<Role> getRoles(String sessionId, String identity) throws ServerRPCException;
    
    public DemProperties getDemProperties(String sessionId, String processName) throws ServerRPCException;
    
    public String setActivityContext(String sessionId, SelectActivityInfo info) throws ServerRPCException; 

    public String getNewWindowId(String sessionId) throws ServerRPCException;
    
    public String setNonInteruptingMessageMode(String sessionId, boolean enabled) throws ServerRPCException;

    public UpdateList getStartupSessions(String sessionId, String loginInfo) throws ServerRPCException;
    
    /**
     * hide is passed as an int, while the result comes back as a boolean.
     */
    public boolean hideMenu(String sessionId, String menuinfo, int hide) throws ServerRPCException;
    
    public String getCompanyDescription(String sessionId, String company) throws ServerRPCException;
}
