/*
 * Exposes the ERP RPC calls to the browser client by delegating each one to the ApplicationState
 * for the caller's application ID. Every method follows the same pattern: getApplicationState
 * looks up the state in the HTTP session and binds it as the thread-local application state, the
 * matching ApplicationState method does the work, any exception goes to handleRpcException, and a
 * finally block clears the thread-local. Because handleRpcException ends in a throw on every path,
 * the fallback values written after the catch blocks are never returned in practice; they exist
 * only to satisfy the compiler.
 */
package com.branerix.gwtui.server.rpc;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.Resource;
import com.branerix.gwtui.server.WindowState;
import com.branerix.gwtui.server.erp.BackendUploadFile;
import com.branerix.gwtui.shared.CallInfoBase;
import com.branerix.gwtui.shared.GetFormFieldDataCallInfo;
import com.branerix.gwtui.shared.SaveCustomizationsInfo;
import com.branerix.gwtui.shared.SelectActivityInfo;
import com.branerix.gwtui.shared.ServerRPCException;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.Update;
import com.branerix.gwtui.shared.UpdateList;
import com.branerix.gwtui.shared.dem.DemProperties;
import com.branerix.gwtui.shared.dem.ProcessDiagram;
import com.branerix.gwtui.shared.dem.Role;
import com.branerix.gwtui.shared.navigation.FolderNode;
import com.branerix.gwtui.shared.rpc.IErpService;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the ERP service implemented by the server. 
 *
 */
public class ErpService extends BaseService implements IErpService
{
    /* (non-Javadoc)
     * @see com.branerix.gwtui.shared.rpc.IErpService#getFormFieldData(java.lang.String, com.branerix.gwtui.shared.GetFormFieldDataCallInfo)
     */
    public UpdateList getFormFieldData(String a_applicationId, GetFormFieldDataCallInfo a_callInfo) throws ServerRPCException
    {
        // Called outside the try, so if the session or its session state is missing the
        // HttpSessionException propagates directly and the finally below does not run; nothing has
        // been bound to the thread at that point.
        ApplicationState application = getApplicationState(a_applicationId);
        try
        {
            // The return value is computed before the finally block runs, so the delegate still
            // sees the thread-local state bound.
            return application.getFormFieldData(a_callInfo);
        }
        catch(Exception ex)
        {
            // handleRpcException always throws, either a ServerRPCException built from ex or, in
            // cloud mode, one that carries only an error ID, so the return below is not reached in
            // practice.
            handleRpcException(application, ex);
            // Should never reach this log rows.
            return null;
        }
        finally
        {
            // Runs on every exit, including when handleRpcException throws, so the state never
            // stays bound to the thread after the call.
            ApplicationState.setThreadLocalApplicationState(null);
        }
    }

    /* (non-Javadoc)
     * @see com.branerix.gwtui.shared.rpc.IErpService#sendCall(java.lang.String, com.branerix.gwtui.shared.CallInfoBase, boolean)
     */
    public UpdateList sendCall(String a_applicationId, CallInfoBase a_callInfo, boolean ensureAnswer)
            throws ServerRPCException
    {
        ApplicationState application = getApplicationState(a_applicationId);
        try
        {
            // ensureAnswer may append to this same list, so the client receives the delegate's
            // updates plus any placeholder that was added.
            UpdateList result = application.sendCall(a_callInfo);
            if (ensureAnswer)
            {
                // Runs only when the client asks for it; the call's session ID decides which
                // session must appear in the answer.
                ensureAnswer(result, a_callInfo.getSessionId());
            }
            return result;
        }
        catch(Exception ex)
        {
            handleRpcException(application, ex);
            // Should never reach this log rows.
            return null;
        }
        finally
        {
            ApplicationState.setThreadLocalApplicationState(null);
        }
    }

    /* (non-Javadoc)
     * @see com.branerix.gwtui.shared.rpc.IErpService#getSessionList(java.lang.String, java.lang.String)
     */
    public UpdateList getSessionList(String a_applicationId, String a_windowId) throws ServerRPCException
    {
        ApplicationState application = getApplicationState(a_applicationId);
        try
        {
            // The window ID is passed to the delegate unchanged; this method adds only the session
            // lookup and the error mapping.
            return application.getSessionList(a_windowId);
        }
        catch(Exception ex)
        {
            handleRpcException(application, ex);
            // Should never reach this log rows.
            return null;
        }
        finally
        {
            ApplicationState.setThreadLocalApplicationState(null);
        }
    }


    /*
     *  (non-Javadoc)
     * @see com.branerix.gwtui.shared.rpc.IErpService#getRootNodes(java.lang.String, boolean, int)
     */
    public FolderNode getRootNodes(String a_applicationId, boolean a_dem, int a_levels) throws ServerRPCException
    {
        ApplicationState application = getApplicationState(a_applicationId);
        try
        {
            // a_dem and a_levels pass straight through to the delegate.
            return application.getRootNodes(a_dem, a_levels);
        }
        catch (Exception ex)
        {
            handleRpcException(application, ex);
        }
        finally
        {
            ApplicationState.setThreadLocalApplicationState(null);
        }
        // Unlike the methods above, the fallback return sits after the finally block; it is still
        // not reached because the catch always throws.
        return null;
    }

    /*
     *  (non-Javadoc)
     * @see com.branerix.gwtui.shared.rpc.IErpService#getChildNodes(java.lang.String, com.branerix.gwtui.shared.navigation.FolderNode)
     */
    public FolderNode getChildNodes(String a_applicationId, FolderNode a_parent) throws ServerRPCException
    {
        ApplicationState application = getApplicationState(a_applicationId);
        try
        {
            // The parent node sent by the client is handed to the delegate as is, and the node it
            // returns goes back to the client.
            return application.getChildNodes(a_parent);
        }
        catch (Exception ex)
        {
            handleRpcException(application, ex);
        }
        finally
        {
            ApplicationState.setThreadLocalApplicationState(null);
        }
        return null;
    }

    /**
     * Reports the upload progress of the file behind a handle held by the application state.
     */
    public int getUploadPercentage(String a_applicationId, int a_fileHandle) throws ServerRPCException
    {
        ApplicationState application = getApplicationState(a_applicationId);
        int result = 0;
        try
        {
            // This is the only method here that tolerates a missing application state: it reports
            // 0 instead of failing, and the finally block still clears the thread-local.
            if (application == null)
            {
                return result ;
            }
            Resource resource = application.getObjectFromHandle(a_fileHandle);

            // A handle that resolves to anything other than a BackendUploadFile, including null,
            // leaves the result at 0.
            if (resource instanceof BackendUploadFile)
            {
                result = ((BackendUploadFile)resource).getUploadPercentage();
            }

        }
        catch(Exception ex)
        {
        	// This call throws, so the return below only delivers either the percentage from a
        	// successful lookup or the 0 default.
        	handleRpcException(application, ex);
        }
        finally
        {
        	ApplicationState.setThreadLocalApplicationState(null);
        }
        return result;

    }

    /*
     * Checks to see if the caller registered a session within the update list.  If not, it sends an empty
     * one to release the client so it can close the thinking blocker.
     */
    private static void ensureAnswer(UpdateList list, String id)
    {
        boolean foundSession = false;
        // A null update list counts as no match, so a placeholder is still added unless the ID is
        // -1.
        if (list.getUpdates() != null)
        {
            for (Update u : list.getUpdates())
            {
                // Only SessionUpdate entries are compared; updates of other kinds are skipped.
                if (u instanceof SessionUpdate)
                {
                    if (id.equals(((SessionUpdate) u).getId()))
                    {
                        foundSession = true;
                        break;
                    }
                }
            }
        }
        // Example: with updates for session 7 and a call for session 9, nothing matches and a
        // SessionUpdate with ID 9 is appended; a call for session 7 adds nothing. The ID -1 never
        // gets a placeholder.
        if (!foundSession && !id.equals("-1"))
        {
            // Send a basic update to take care of the blocker for unanswered RPC calls.
            SessionUpdate update = new SessionUpdate();
            update.setId(id);
            list.addUpdate(update);
            return;
        }

    }

    /* (non-Javadoc)
     * @see com.branerix.gwtui.shared.rpc.IErpService#getHelpUrl(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public String getHelpUrl(String a_applicationId, String a_sessionCode, String a_fieldCode, String a_language) throws ServerRPCException
    {
        ApplicationState application = getApplicationState(a_applicationId);
        try
        {
            // The session code, field code and language pass straight through; the URL comes
            // entirely from the application state.
            return application.getHelpUrl(a_sessionCode, a_fieldCode, a_language);
        }
        catch (Exception ex)
        {
            handleRpcException(application, ex);
            return null;
        }
        finally
        {
            ApplicationState.setThreadLocalApplicationState(null);
        }
    }
    
    /* (non-Javadoc)
     * @see com.branerix.gwtui.shared.rpc.IErpService#getProcessDiagram(java.lang.String, java.lang.String)
     */
    @Override
    public ProcessDiagram getProcessDiagram(String a_applicationId, String a_process) throws ServerRPCException
    {
        ApplicationState application = getApplicationState(a_applicationId);
        try
        {
            return application.getProcessDiagram(a_process);
        }
        catch (Exception exception)
        {
            handleRpcException(application, exception);
        }
        finally
        {
            ApplicationState.setThreadLocalApplicationState(null);
        }
        // The empty diagram is only a compile-time fallback, because handleRpcException has
        // already thrown on the error path.
        return new ProcessDiagram();
    }
    
    /* (non-Javadoc)
     * @see com.branerix.gwtui.shared.rpc.IErpService#saveCustomizations(java.lang.String, com.branerix.gwtui.shared.SaveCustomizationsInfo)
     */
    @Override
    public void saveCustomizations(String a_applicationId, SaveCustomizationsInfo a_customizationInfo) throws ServerRPCException
    {
        ApplicationState applicationState = getApplicationState(a_applicationId);
        try
        {
            // Nothing is returned, so the client learns of success only from the absence of a
            // ServerRPCException.
            applicationState.saveCustomizations(a_customizationInfo);
        }
        catch (Exception exception)
        {
            handleRpcException(applicationState, exception);
        }
        finally
        {
            ApplicationState.setThreadLocalApplicationState(null);
        }
    }
    
    @Override
    public String getSystemMessage(String a_applicationId) throws ServerRPCException
    {
        ApplicationState applicationState = getApplicationState(a_applicationId);
        try
        {
            // Follows the same delegate-and-map pattern as the other calls and returns the
            // application's system message text.
            return applicationState.getSystemMessage();
        }
        catch (Exception ex)
        {
            handleRpcException(applicationState, ex);
            return null;
        }
        finally
        {
            ApplicationState.setThreadLocalApplicationState(null);
        }
    }
    
    /* (non-Javadoc)
     * @see com.branerix.gwtui.shared.rpc.IErpService#getRoles(java.lang.String, java.lang.String)
     */
    @Override
    public List<Role> getRoles(String a_applicationId, String a_process) throws ServerRPCException
    {
        ApplicationState application = getApplicationState(a_applicationId);
        try
        {
            return application.getRoles(a_process);
        }
        catch (Exception exception)
        {
            handleRpcException(application, exception);
        }
        finally
        {
            ApplicationState.setThreadLocalApplicationState(null);
        }
        // This empty-list fallback is not reached, since the catch always throws.
        return new ArrayList<Role>();
    }
    
    /* (non-Javadoc)
     * @see com.branerix.gwtui.shared.rpc.IErpService#getDemProperties(java.lang.String, java.lang.String)
     */
    @Override
    public DemProperties getDemProperties(String a_applicationId, String a_process) throws ServerRPCException
    {
        ApplicationState application = getApplicationState(a_applicationId);
        try
        {
            return application.getDemProperties(a_process);
        }
        catch (Exception exception)
        {
            handleRpcException(application, exception);
        }
        finally
        {
            ApplicationState.setThreadLocalApplicationState(null);
        }
        // This empty properties object is, likewise, only a fallback for the compiler.
        return new DemProperties();
    }
    
    /*
     *  (non-Javadoc)
     * @see com.branerix.gwtui.shared.rpc.IErpService#setActivityContext(java.lang.String, com.branerix.gwtui.shared.SelectActivityInfo)
     */
    public String setActivityContext(String a_applicationId, SelectActivityInfo a_info) throws ServerRPCException
    {
        ApplicationState application = getApplicationState(a_applicationId);
        try
        {
            // The string returned by the delegate for the selected activity goes back to the
            // client unchanged.
            return application.setActivityContext(a_info);
        }
        catch (Exception exception)
        {
            handleRpcException(application, exception);
        }
        finally
        {
            ApplicationState.setThreadLocalApplicationState(null);
        }
        return null;
    }
    
    /* (non-Javadoc)
     * @see com.branerix.gwtui.shared.rpc.IErpService#getNewWindowId(java.lang.String)
     */
    public String getNewWindowId(String a_applicationId) throws ServerRPCException
    {
        ApplicationState applicationState = getApplicationState(a_applicationId);
        try
        {
            // Each call registers a new window with the application state and hands its ID to the
            // client; BackendService.doDisconnect later removes windows by this ID and destroys
            // the application once none remain.
            WindowState windowState = applicationState.createWindowState();
            return windowState.getWindowId();
        }
        catch (Exception exception)
        {
            handleRpcException(applicationState, exception);
        }
        finally
        {
            ApplicationState.setThreadLocalApplicationState(null);
        }
        return "";
    }
    
    /* (non-Javadoc)
     * @see com.branerix.gwtui.shared.rpc.IErpService#setNonInteruptingMessageMode(java.lang.String, boolean)
     */
    public String setNonInteruptingMessageMode(String a_applicationId, boolean a_set) throws ServerRPCException
    {
        ApplicationState applicationState = getApplicationState(a_applicationId);
        try
        {
            // The flag is forwarded as given, and the delegate's string result is returned to the
            // client.
            return applicationState.setNonInteruptingMessageMode(a_set);
        }
        catch (Exception exception)
        {
            handleRpcException(applicationState, exception);
        }
        finally
        {
            ApplicationState.setThreadLocalApplicationState(null);
        }
        return "";
    }
    
	/* (non-Javadoc)
	 * @see com.branerix.gwtui.shared.rpc.IErpService#getStartupSessions(java.lang.String, java.lang.String)
	 */
    @Override
	public UpdateList getStartupSessions(String a_applicationId, String a_windowId) throws ServerRPCException
	{
        ApplicationState applicationState = getApplicationState(a_applicationId);
        try
        {
            // The window ID is passed unchanged, and the delegate builds the startup sessions'
            // update list.
            return applicationState.getStartupSessions(a_windowId);
        }
        catch (Exception exception)
        {
        	handleRpcException(applicationState, exception);
        }
        finally
        {
            ApplicationState.setThreadLocalApplicationState(null);
        }
        return null;
	}
    
    /* (non-Javadoc)
     * @see com.branerix.gwtui.shared.rpc.IErpService#hideMenu(java.lang.String, java.lang.String, int)
     */
    @Override
    public boolean hideMenu(String a_applicationId, String a_parentCode, int a_nodeOrder) throws ServerRPCException
    {
        ApplicationState applicationState = getApplicationState(a_applicationId);
        try
        {
            // The parent code and node order pass through unchanged; the boolean result comes from
            // the delegate.
            return applicationState.hideMenu(a_parentCode, a_nodeOrder);
        }
        catch (Exception exception)
        {
            handleRpcException(applicationState, exception);
        }
        finally
        {
            ApplicationState.setThreadLocalApplicationState(null);
        }
        return false;
    }
    
    /* (non-Javadoc)
     * @see com.branerix.gwtui.shared.rpc.IErpService#getCompanyDescription(java.lang.String, java.lang.String)
     */
    @Override
    public String getCompanyDescription(String a_applicationId, String a_company) throws ServerRPCException
    {
        ApplicationState applicationState = getApplicationState(a_applicationId);
        try
        {
            return applicationState.getCompanyDescription(a_company);
        }
        catch (Exception exception)
        {
            handleRpcException(applicationState, exception);
        }
        finally
        {
            ApplicationState.setThreadLocalApplicationState(null);
        }
        // The fallback returns the company code itself rather than null, though the catch above
        // always throws first.
        return a_company;
    }
}
