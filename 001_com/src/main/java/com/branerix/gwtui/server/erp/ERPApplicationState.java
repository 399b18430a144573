/*
 * Holds the server-side state of one application connected to the ERP backend: the primary
 * BackendConnection, the user info gathered at first UI connect, optional DEM state, an optional
 * ODM state on a shared second connection, per-session values and cached package versions. Most
 * operations build a fresh DLL call from the primary connection, run it, and route any resulting
 * update list through dispatchUpdateList. That method adds system messages, stamps session codes
 * on messages and records new ones before the superclass handles the list. Company and role
 * changes in application updates are copied into the user info and DEM company.
 */
package com.branerix.gwtui.server.erp;

import com.branerix.component.shared.UiSkin;
import com.branerix.erpln.jca.ConnectionSpecImpl;
import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.SessionState;
import com.branerix.gwtui.server.WindowState;
import com.branerix.gwtui.server.config.Environment;
import com.branerix.gwtui.server.config.UserProfile;
import com.branerix.gwtui.server.config.WebuiProperties;
import com.branerix.gwtui.server.dem.DemChangeCompanyCall;
import com.branerix.gwtui.server.dem.DemCompanyId;
import com.branerix.gwtui.server.dem.DemFollowERPCompanyCall;
import com.branerix.gwtui.server.dem.DemGetHelpCall;
import com.branerix.gwtui.server.dem.DemGetProcessDiagramCall;
import com.branerix.gwtui.server.dem.DemGetPropertiesCall;
import com.branerix.gwtui.server.dem.DemGetRolesCall;
import com.branerix.gwtui.server.dem.DemMenuCall;
import com.branerix.gwtui.server.dem.DemNavNode;
import com.branerix.gwtui.server.dem.DemState;
import com.branerix.gwtui.server.io.FileDownloader;
import com.branerix.gwtui.server.io.FileUploader;
import com.branerix.gwtui.server.odm.OdmState;
import com.branerix.gwtui.shared.ApplicationUpdate;
import com.branerix.gwtui.shared.CallInfoBase;
import com.branerix.gwtui.shared.ClientInfo;
import com.branerix.gwtui.shared.Company;
import com.branerix.gwtui.shared.ConnectResult;
import com.branerix.gwtui.shared.GetFormFieldDataCallInfo;
import com.branerix.gwtui.shared.Message;
import com.branerix.gwtui.shared.NewUiInfo;
import com.branerix.gwtui.shared.SaveCustomizationsInfo;
import com.branerix.gwtui.shared.SelectActivityInfo;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.Update;
import com.branerix.gwtui.shared.UpdateList;
import com.branerix.gwtui.shared.UserInfo;
import com.branerix.gwtui.shared.dem.DemProperties;
import com.branerix.gwtui.shared.dem.ProcessDiagram;
import com.branerix.gwtui.shared.dem.Role;
import com.branerix.gwtui.shared.navigation.FolderNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.resource.ResourceException;
import javax.servlet.ServletContext;

import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Element;

/**
 * The Class ERPApplicationState.
 * Keeps all the information regarding an application in ERP mode.
 */
public class ERPApplicationState extends ApplicationState {

    private static final Logger LOG = ESAPI.getLogger(ERPApplicationState.class);

    /**
     * Primary backend connection; createBaanDllCall builds every call object in this class from
     * it, the ODM connection is opened from it, and destroy closes it.
     */
    private BackendConnection m_connection;
    /**
     * Created in initUIConnection only when the user info reports a process tree, so it stays null
     * otherwise; cleared again if initialization fails, and resetDemCompany and getFormFieldData
     * skip their DEM work while it is null.
     */
    private DemState m_demState;
    /**
     * Guarded by m_odmSyncObj rather than by this, so opening, closing or reading the ODM state
     * does not wait on the synchronized methods of this class.
     */
    private OdmState m_odmState;
    private final Object m_odmSyncObj = new Object();
    private UserProfile m_userProfile;
    /**
     * Lazily created cache keyed by package name plus the commercial-name flag, so package "abc"
     * is stored under "abctrue" and "abcfalse" and both forms are cached separately; this class
     * removes no entries.
     */
    private HashMap<String, String> m_packageVersions;
    /**
     * Null until initUIConnection completes, and reset to null if it fails; initUIConnection uses
     * this null check to decide whether to run the full initialization.
     */
    private UserInfo m_userInfo;
    /**
     * Copied from the user info during initUIConnection; the form field and business logic calls
     * receive its negation.
     */
    private boolean m_unicode;
    /**
     * Created lazily on the first non-cloud system message check and then reused, so its
     * isModified checks run against the same object across calls.
     */
    private SystemMessage m_systemMessage;
    /**
     * Maps a session id to that session's key/value map; created on the first setSessionValue,
     * read by dispatchUpdateList for the "SessionCode" key, and an entry is dropped when its
     * session closes.
     */
    private HashMap<String, HashMap<String,Object>> m_sessionValues;

    /**
     * Instantiates a new ERPApplicationState.
     *
     * @param a_applicationId     the application id
     * @param a_sessionState      the session state
     * @param a_userProfile       the configured profile for this connection
     */
    public ERPApplicationState(String a_applicationId, SessionState a_sessionState,
            UserProfile a_userProfile) {
        super(a_applicationId, a_sessionState, true);
        m_userProfile = a_userProfile;
        // The reply timeout is -1 whenever the session state or its config manager is missing; see
        // getReplyTimeout.
        m_connection = new BackendConnection(a_userProfile.getConnectionDelay(), getReplyTimeout(a_sessionState)); 
        
        LOG.info(Logger.EVENT_SUCCESS, "Created ERPApplicationState, applicationId="+a_applicationId
                + ", " + a_userProfile);
    }
    
    /**
     * Returns -1 when there is no session state or config manager, otherwise the JCA reply timeout
     * from the configured properties.
     */
    private int getReplyTimeout(SessionState a_sessionState) {
        if (a_sessionState == null || a_sessionState.getConfigManager() == null)
            return -1;
        return a_sessionState.getConfigManager().getProperties().getJcaReplyTimeout(); 
    }

    public boolean isConnected() {
        return m_connection.isConnected();
    }

    /**
     * Synchronized on this, so a blocking connect cannot overlap initUIConnection or the other
     * synchronized methods; connectAsync below is not synchronized and only starts the connect.
     */
    public synchronized void connect(ConnectionSpecImpl a_spec) throws ResourceException {
        LOG.info(Logger.EVENT_SUCCESS, "connect()");
        m_connection.connect(a_spec);
    }
    
    /**
     * Returns without waiting; waitForConnected blocks on the same connection and is where a
     * failed connect surfaces as a ResourceException.
     */
    public void connectAsync(ConnectionSpecImpl a_spec) {
        LOG.info(Logger.EVENT_SUCCESS, "connectAsync");
        m_connection.connectAsync(a_spec);
    }

    @Override
    public void waitForConnected() throws ResourceException {
        LOG.info(Logger.EVENT_SUCCESS, "waitForConnected()");
        m_connection.waitForConnected();
    }

    @Override
    public void destroy() {
        // The ODM state is closed first because its connection was opened from m_connection as a
        // shared connection; the primary connection is closed next, then the superclass state.
        closeOdmConnection();
        m_connection.close();
        super.destroy();
    }

    /**
     * Several UI connections can share this application state, so only the first call with
     * m_userInfo still null runs the backend sequence; later calls return the cached user info
     * with an empty error list. The order matters: user info and unicode flag first, then user
     * name and resources, then DEM setup (which reads the company already in m_userInfo), then
     * client info, capabilities and profile/environment settings.
     */
    @Override
    public synchronized ConnectResult initUIConnection(ClientInfo a_clientInfo) throws BaanDLLCallException, ResourceException {
        LOG.info(Logger.EVENT_SUCCESS, "initUIConnection()");

        // Only a DEM company error is ever added; it is reported in the result rather than thrown,
        // and demError also suppresses the company-change-allowed call further down.
        ArrayList<String> errors = new ArrayList<>();
        boolean demError = false;
        // this can happen twice now with multiple UI connections share the application state
        if (m_userInfo == null) {

            // Assigned before the calls so each of them, and resetDemCompany, fills or reads the
            // same object; if any call throws, the catch below puts it back to null.
            m_userInfo = new UserInfo();
            try {

            // get userinfo
            GetUserInfoCall userInfoCall = new GetUserInfoCall(createBaanDllCall());
            userInfoCall.doCall(m_userInfo);

            // Read right after GetUserInfoCall because every later form field and business logic
            // call passes !m_unicode.
            m_unicode = m_userInfo.isUnicode();
            
            // get more user info
            GetUserNameCall userNameCall = new GetUserNameCall(createBaanDllCall());
            // The user name comes from the backend connection, not from the profile; the same
            // value is stored as the name further down.
            userNameCall.doCall(m_userInfo, getBackendUserName());

            // get the language resources
            GetResourceCall resourceCall = new GetResourceCall(createBaanDllCall());
            resourceCall.doCall(m_userInfo);
            
            //initialize DEM
            if (m_userInfo.isProcessTree()) {
                // DEM user and display flags come from the profile, the version from the user info
                // just fetched; resetDemCompany then gives the new state its company.
                m_demState = new DemState(this, m_userProfile.getDemUser(), m_userProfile.getDemOnlyShowMainProcesses(),
                        m_userProfile.getDemShowExcluded(), m_userInfo.getTgintVersion() );
                // A non-null result is the failing call's exception message; the DEM state remains
                // with a default company instead of aborting the connect.
                String error = resetDemCompany();
                if (error != null) {
                    errors.add(error);
                    demError = true;
                }
            }

            // set client info
            SetClientInfoCall clientInfoCall = new SetClientInfoCall(createBaanDllCall());
            clientInfoCall.doCall(a_clientInfo, m_userInfo);

            // define our capabilities
            EnumSet<UserInfo.Capability> capabilities = EnumSet.of(UserInfo.Capability.RUNPROGRAM,
                            UserInfo.Capability.CHANGECOMPANY, UserInfo.Capability.SHOWLOG,
                            UserInfo.Capability.USERSETTINGS, UserInfo.Capability.ABOUT,
                            UserInfo.Capability.RESTART,
                            UserInfo.Capability.SELECTACTIVITY,
                            UserInfo.Capability.SYSTEMMESSAGE,
                            UserInfo.Capability.NONINTMESSMODE,  
                            UserInfo.Capability.DEBUGSHELL, 
                            UserInfo.Capability.WARNBEFORECLOSE,
                            UserInfo.Capability.HOMEWINDOW);
            if (m_userInfo.isDataLangChangeAllowed())
                capabilities.add(UserInfo.Capability.CHANGEDATALANG);
            if (m_userInfo.getCurrentRole() != null && m_userInfo.isMenuTree())
                capabilities.add(UserInfo.Capability.CHANGEROLE);
            if (m_userInfo.getHideMenu() > 0 && m_userInfo.isMenuTree())
                capabilities.add(UserInfo.Capability.CHANGEMENU);
            if (m_userInfo.getHasCompanyDescription() > 0)
                capabilities.add(UserInfo.Capability.COMPANYDESCRIPTION);
            
            m_userInfo.setCapabilities(capabilities);
            
            // set some stuff from the profile
            m_userInfo.setEnvironment(m_userProfile.getEnvironment());
            m_userInfo.setName(getBackendUserName());
            m_userInfo.setProfileName(m_userProfile.getName());
            
            // set some stuff from default environment if not provided by profile
            WebuiProperties webuiProperties = getConfigManager().getProperties();
            // Environment defaults are looked up by the environment name stored in the profile.
            Environment environment = webuiProperties.getNamedEnvironment(m_userProfile.getEnvironment());
            
            // Profile values win; a null profile value falls back to the environment. The client
            // mode has no fallback and may stay null.
            String bshell = m_userProfile.getBshell() != null ?
                    m_userProfile.getBshell() : environment.getBshell();
            String command = m_userProfile.getCommand() != null ? 
                    m_userProfile.getCommand() : environment.getCommand();
            String clientMode = m_userProfile.getClientMode();

            m_userInfo.setBshell(bshell);
            m_userInfo.setCommand(command);
            m_userInfo.setClientMode(clientMode);
            
            // now we get the real system message
            getConfigManager().getSystemMessageManager().updateEnvironmentSystemMessage(environment);
            EnvironmentSystemMessage esm = getConfigManager().getSystemMessageManager()
                    .getSystemMessage(m_userProfile.getEnvironment());
            m_userInfo.setSystemMessages(esm.hasSystemMessages());
            
            // check if we are allowed to change the DEM company
            if (m_demState != null && !demError) {
                CompanyChangeAllowedCall companyChangeAllowedCall = new CompanyChangeAllowedCall(createBaanDllCall());
                m_userInfo.setCompanyChangeAllowed(companyChangeAllowedCall.doCall(m_userInfo));
            }
            // check which in-context apps we support
            Set<UserInfo.InContextApp> inContextApps = new HashSet<>();
            if (environment.hasInContextNavigatorApp())
                inContextApps.add(UserInfo.InContextApp.NAVIGATOR);
            if (environment.hasInContextOdmApp())
                inContextApps.add(UserInfo.InContextApp.ODM);
            m_userInfo.setInContextApps(inContextApps);
            
            // forward aria and high contrast flag from UserProfile
            m_userInfo.setAria(m_userProfile.isAria());
            m_userInfo.setHighContrast(m_userProfile.getHighContrast());
            } catch (BaanDLLCallException | ResourceException | RuntimeException e) {
                // initialization incomplete, allow a later connect to retry
                m_userInfo = null;
                m_demState = null;
                throw e;
            }
        }
        return new ConnectResult(m_userInfo, errors);
    }

    /**
     * Remove leading zero's from company
     * @param company String
     * @return String
     */
    private String getCompany(String company) {
        // Compares company numbers regardless of zero padding: null gives "", "0042" gives "42",
        // and an all-zero value such as "000" gives "" because the loop strips every leading zero.
        if (company == null)
            return "";

        while (company.startsWith("0"))
            company = company.substring(1);

        return company;
    }

    /**
     * Reset the DEM session company to the last selected ERP company.
     */
    private synchronized String resetDemCompany() {
        // Returns null on success or when there is no DEM state; on failure it sets a default
        // DemCompanyId and returns the exception message so callers can report it. Synchronized on
        // this, which is reentrant, so calls from initUIConnection and broadcastApplicationUpdate,
        // already holding the lock, do not block.
        if (m_demState != null) {
            DemFollowERPCompanyCall followERPCall = new DemFollowERPCompanyCall(createBaanDllCall());
            try {
                // Tells the backend whether DEM follows the ERP company, as configured in the
                // profile; any exception falls back to the default company.
                followERPCall.setFollowERPCompany(m_userProfile.isDemUseErpCompany());

            } catch (Exception e) {
                // fall back to the default company
                m_demState.setCompany(new DemCompanyId());
                LOG.error(Logger.EVENT_FAILURE, "Cannot call ttgintwebtop.setFollowERPcompany", e);
                return e.getMessage();
            }

            // get the DEM company belonging to the current ERP company
            DemCompanyId demCompanyId = null;

            if (m_userProfile.isDemUseErpCompany()) {
                DemChangeCompanyCall call = new DemChangeCompanyCall(createBaanDllCall());

                try {
                    // The ERP company must be numeric: "100" is parsed to 100, while a non-numeric
                    // or null company throws and is caught below, giving the default DEM company.
                    demCompanyId = call.getCurrentCompany(Long.parseLong(m_userInfo.getCompany()));
                } catch (Exception e) {
                    // fall back to the default company
                    m_demState.setCompany(new DemCompanyId());
                    LOG.error(Logger.EVENT_FAILURE, "Unable to change DEM company", e);
                    return e.getMessage();
                }
            }

            // A profile that does not use the default model carries explicit DEM company settings.
            boolean isExplicit = !m_userProfile.isDemDefaultModel();
            String company = "";
            String model = "";
            String version = "";
            String optPhase = "";

            boolean copyFromUserProfile = false;
            
            // Following the ERP company: an explicit profile whose DEM company equals the user's
            // company after zero stripping (e.g. "0100" and "100") uses the profile values,
            // otherwise the backend's DEM company for the current ERP company is used. Not
            // following: explicit profiles use their values, others keep four empty strings.
            if (m_userProfile.isDemUseErpCompany()) {
                if (isExplicit && getCompany(m_userInfo.getCompany()).equals(getCompany(m_userProfile.getDemCompany()))) 
                    copyFromUserProfile = true;
                else {               
                    company = demCompanyId.getCompany();
                    model = demCompanyId.getModel();
                    version = demCompanyId.getVersion();
                    optPhase = demCompanyId.getOptPhase();
                }

            } else if (isExplicit)
                copyFromUserProfile = true;

            if (copyFromUserProfile) {
                // Null profile values become empty strings, so DemCompanyId always gets non-null
                // fields from this path.
                company = m_userProfile.getDemCompany() != null ? m_userProfile.getDemCompany() : "";
                model = m_userProfile.getDemModel() != null ? m_userProfile.getDemModel() : "";
                version = m_userProfile.getDemVersion() != null ? m_userProfile.getDemVersion() : "";
                optPhase = m_userProfile.getDemOptPhase() != null ? m_userProfile.getDemOptPhase() : "";
            }

            // A fresh DemCompanyId is set in every successful path, replacing whatever company the
            // DEM state had.
            m_demState.setCompany(new DemCompanyId(company, model, version, optPhase));
        }
        return null;
    }

    /**
     * Gets the personal code of the connected user.
     *
     * @return the backend user name
     * @throws ResourceException 
     */
    public String getBackendUserName() throws ResourceException {
        return m_connection.getBackendUserName();
    }
    
    /**
     * Looks up the window's webui id ("" when the window is unknown), resolves DEM information
     * under the lock, then runs the backend call outside it so a slow call does not block the
     * synchronized methods. A DEM session gets its companies, its defined action and its DEM
     * options from the nav node; a DEM@Host call only resolves the node. The result goes through
     * dispatchUpdateList.
     */
    @Override
    public UpdateList getFormFieldData(GetFormFieldDataCallInfo a_callInfo) throws BaanDLLCallException {

        // Here we need to perform a general call to the backend for this window. If we have
        // callback functions that need to be invoked now and here, those
        // must be done before and after this main call.

        // retrieve our window state
        WindowState requestWindow = getWindowState(a_callInfo.getWindowId());
        String webuiId = requestWindow != null ? requestWindow.getWebuiId() : "";

        // If this is a DEM session call, we also need some additional stuff in the request
        String demOptions = null;
        DemNavNode complexDemNode = null;
        
        // is this a DEM or DEM@Host call ?
        synchronized (this) {
            if (m_demState != null) {
                if (a_callInfo.isDemSession()) {
                    // add the session's company now (it could be different from current company)
                    if (m_demState.getFinCompany() != null)
                        a_callInfo.setDemFinComp(m_demState.getFinCompany());
                    if (m_demState.getLogCompany() != null)
                        a_callInfo.setDemLogComp(m_demState.getLogCompany());

                    complexDemNode = m_demState.getComplexNavNode(a_callInfo.getSessionCode(), false);
                    // An unknown session code fails before any backend call or connection reset
                    // happens.
                    if (complexDemNode == null)
                        throw new BaanDLLCallException("Unknown DEM session code passed by client");
                    // The client's session code serves only as a lookup key; the backend receives
                    // the action defined on the nav node.
                    a_callInfo.setSessionCode(complexDemNode.getAction()); // override by defined action
                    demOptions = complexDemNode.getArgument();
                    
                    // A DEM session node without an argument is rejected, so demOptions is never
                    // empty when passed on.
                    if (StringUtils.isEmpty(demOptions))
                        throw new BaanDLLCallException("Missing DEM options for DEM session");
                    
                    if (m_userProfile.isDemUseErpCompany()) {
                        // replace the <DEM_OPTIONS element by <DEM_OPTIONS followerp="true"
                        demOptions = demOptions.replace("<DEM_OPTIONS ", "<DEM_OPTIONS followerp=\"true\" ");
                    }
                }
                else if (a_callInfo.getDemParameters()!=null) {
                	// DEM@Host call, but this is also still possible for Client@Host (logistics companion)
                	complexDemNode = m_demState.getComplexNavNode(a_callInfo.getDemParameters().getDemSessionCode(),
                			false);
                	if (complexDemNode == null)
                        throw new BaanDLLCallException("Unknown DEM session code passed by client");
                }
            }
        }

        // if our connection needs to be reset for each call, do it before we initiate the call
        m_connection.onBeforeFormFieldDataCall();
        
        GetFormFieldDataCall formFieldDataCall = new GetFormFieldDataCall(createBaanDllCall(),
                !m_unicode, this,
                demOptions, complexDemNode);

        UpdateList updateList = formFieldDataCall.doCall(a_callInfo, webuiId);

        return dispatchUpdateList(a_callInfo.getWindowId(), updateList);
    }
    
    /**
     * Sends a business logic call for a window; unlike getFormFieldData there is no DEM handling,
     * and the window must be registered because its webui id is read without a null check.
     */
    @Override
    public UpdateList sendCall(CallInfoBase a_callInfo) throws BaanDLLCallException {
        // retrieve our window state
        WindowState requestWindow = getWindowState(a_callInfo.getWindowId());
        String webuiId = requestWindow.getWebuiId();

        CallBusinessLogicCall callBusinessLogicCall = new CallBusinessLogicCall(createBaanDllCall(), 
                !m_unicode, this);
        
        UpdateList updateList = callBusinessLogicCall.sendCall(a_callInfo, webuiId);
        
        return dispatchUpdateList(a_callInfo.getWindowId(), updateList);
    }

    /**
     * Checks for a system message.
     *
     * @param a_getIt true to retrieve the message even if it has not been modified
     * @return the system message or null if there is none
     * @throws BaanDLLCallException the baan dll call exception
     */
    private String checkSystemMessage(boolean a_getIt) throws BaanDLLCallException {
        // Without a config manager there is never a message. In cloud mode the multi-tenant
        // message is fetched on every call; otherwise the environment's message is refreshed and
        // fetched only when forced or when it exists and is reported modified. In both modes an
        // empty string counts as no message.
        if (getConfigManager() == null)
            return null;
        
        if (getConfigManager().isCloudEnabled()) {
            String systemMessage = MultiTenantSystemMessage.getSystemMessage(m_connection );
            if (systemMessage != null && !systemMessage.equals(""))
                return systemMessage;
        }
        else {
            if (m_userProfile != null) {
                if (m_systemMessage == null)
                    m_systemMessage = new SystemMessage();
                EnvironmentSystemMessage esm = getConfigManager().getSystemMessageManager()
                        .getSystemMessage(m_userProfile.getEnvironment());
                
                WebuiProperties webuiProperties = getConfigManager().getProperties();
                Environment environment = webuiProperties.getNamedEnvironment(m_userProfile.getEnvironment());
                esm.update(environment);
                
                // With a_getIt true the || short-circuits, so isModified is not consulted and the
                // message is fetched even when unchanged.
                if (a_getIt || (esm.hasSystemMessages() && m_systemMessage.isModified(m_connection, esm))) {
                    String systemMessage = m_systemMessage.getSystemMessage(m_connection, esm,
                            a_getIt);
                    if (systemMessage != null && !systemMessage.equals(""))
                        return systemMessage;
                }
            }
        }
        return null;
    }

    @Override
    public String getSystemMessage() throws BaanDLLCallException {
        // Forces retrieval, so the current message is returned even if it was already delivered;
        // null still means there is none.
        return  checkSystemMessage(true);
        
    }
    
    /**
     * A company change updates the user info and re-runs resetDemCompany, whose error is appended
     * to the update list instead of thrown; a role change is mirrored into the user info. Both
     * happen before the superclass forwards the update.
     */
    @Override
    protected synchronized void broadcastApplicationUpdate(
            UpdateList a_updateList, WindowState a_requestWindow, 
            ApplicationUpdate a_update) {
        // need to take some actions
        if (a_update.getChangeCompanyId() != null) {
            m_userInfo.setCompany(new Company(a_update.getChangeCompanyId(),
                    a_update.getChangeCompanyDesc()));
            String error = resetDemCompany();
            if (error != null)
                a_updateList.addError(error);
        }
        if (a_update.getChangeRole() != null) {
            // update the userinfo, too
            m_userInfo.setCurrentRole(a_update.getChangeRole());
        }
        super.broadcastApplicationUpdate(a_updateList, a_requestWindow, a_update);
    }

 

    @Override
    protected UpdateList dispatchUpdateList(String a_windowId, UpdateList a_updateList) {

        
        // Cloud mode skips this check, so there system messages reach the client only through
        // getSystemMessage.
        if (getConfigManager() != null && !getConfigManager().isCloudEnabled()) {
            try {
                // Not forced: a message is broadcast only when checkSystemMessage reports one; a
                // backend failure here is logged and the update list is still dispatched.
                String message = checkSystemMessage(false);
                if (message != null) {
                    ApplicationUpdate update = new ApplicationUpdate();
                    update.setSystemMessage(message);
                    WindowState requestWindow = getWindowState(a_windowId);
                    assert requestWindow != null;
                    broadcastApplicationUpdate(a_updateList, requestWindow, update);
                }
            } catch (BaanDLLCallException e) {
                LOG.error(Logger.EVENT_FAILURE, "Cannot retrieve the system message", e);
            }
        }
        // need to trap for session update to keep track of session codes 
        // for session messages 
        if (a_updateList != null && a_updateList.getUpdates() != null) {
            for (Update update : a_updateList.getUpdates()) {
                if (update instanceof SessionUpdate) {
                    SessionUpdate sessionUpdate = (SessionUpdate) update;
                    String sessionId = sessionUpdate.getId();
                    // set or reset the session code for messages
                    if (sessionUpdate.getMessages() != null) {
                        // Messages are stamped before this update's own code is stored below, so
                        // they carry the code recorded by an earlier update for the same session,
                        // or null if none was recorded.
                        for (Message msg : sessionUpdate.getMessages()) {
                            msg.setSessionCode((String) getSessionValue(sessionId, "SessionCode"));
                        }
                    }
                    if (sessionUpdate.getNonIntMessages() != null) {
                        for (Message msg : sessionUpdate.getNonIntMessages()) {
                            msg.setSessionCode((String) getSessionValue(sessionId, "SessionCode"));
                        }
                    }
                    // now members in session update itself 
                    if (sessionUpdate.getCode() != null) {
                        setSessionValue(sessionId, "SessionCode", sessionUpdate.getCode());
                    } 
                    // The new UI's DEM settings are persisted as a hidden copy of the current
                    // profile.
                    if (sessionUpdate.getNewUiInfo() != null) {
                        // create a hidden dummy profile for the new UI
                        createHiddenUserProfile(sessionUpdate.getNewUiInfo());
                    }
                    // Runs after the code may have been stored, so a closing update leaves no
                    // values behind for its session.
                    if (sessionUpdate.isClosed()) {
                        removeValues(sessionId);
                    } 
                    // we may have to update the icon in the UI
                    if (sessionUpdate.isSysMessAvailable()) {
                        ApplicationUpdate upd = new ApplicationUpdate();
                        upd.setSystemMessageAvailable(true);
                        WindowState requestWindow = getWindowState(a_windowId);
                        assert requestWindow != null;
                        broadcastApplicationUpdate(a_updateList, requestWindow, upd);
                    }
                }
            }
        }

     // now invoke the parent's handler for further processing
        return super.dispatchUpdateList(a_windowId, a_updateList);


    }
    
    
    /**
     * Picks a DEM or ERP menu call by a_dem; the DEM variant uses m_demState and the ERP variant
     * m_userInfo. Returns null when the backend has no root, otherwise the root with children
     * loaded to the depth a_levels.
     */
    @Override
    public synchronized FolderNode getRootNodes(boolean a_dem, int a_levels) throws BaanDLLCallException {
        IMenuCall menuCall = a_dem ? new DemMenuCall(createBaanDllCall(), m_demState) : new ErpMenuCall(createBaanDllCall(), m_userInfo);
        FolderNode rootNode = menuCall.getRootNode();
        if (rootNode != null) 
            return menuCall.getChildNodes(rootNode, a_levels);
        
        return null;
    }
    
    @Override
    public synchronized FolderNode getChildNodes(FolderNode a_parent) throws BaanDLLCallException {
        // The parent node's own DEM flag picks the menu call, and exactly one level of children is
        // requested.
        IMenuCall menuCall = a_parent.isDem() ?
                new DemMenuCall(createBaanDllCall(), m_demState) : 
                    new ErpMenuCall(createBaanDllCall(), m_userInfo);
        return menuCall.getChildNodes(a_parent, 1);
    }

    
    
    /**
     * Every call object gets a new DLL call from the primary connection; the ODM state works on
     * its own shared connection instead.
     */
    private BaanDLLCall createBaanDllCall() {
        return m_connection.createBaanDllCall();
    }
//----- File Transfer methods -----------------------------------------------------------------

    /**
     * Open the file residing on the remote server for reading.
     *
     * @param fileName the file name
     * @param binaryTransfer type of transfer
     * @return the input stream
     * @throws ResourceException
     * @throws IOException 
     */
    public InputStream openForRead(String fileName, boolean binaryTransfer) throws ResourceException, IOException {
        return m_connection.openForRead(fileName, binaryTransfer);
    }

    /**
     * Open the file residing on the remote server for writing.
     *
     * @param fileName the file name
     * @param binaryTransfer type of transfer
     * @return the output stream
     * @throws IOException 
     * @throws ResourceException 
     */
    public OutputStream openForWrite(String fileName, boolean binaryTransfer)
            throws IOException, ResourceException {
        return m_connection.openForWrite(fileName, binaryTransfer);
    }
    
    /**
     * Delete remote file.
     *
     * @param filename the filename
     */
    public void deleteResource(String filename) {
        // A failed removal is only logged; the caller gets no indication of it.
        RemoveLocalFileCall call = new RemoveLocalFileCall(createBaanDllCall());
        try {
            call.doCall(filename);
        } catch (BaanDLLCallException e) {
            // swallow
            LOG.error(Logger.EVENT_FAILURE, "Remove server file failed", e);
        }

    }
    
    /**
     * Creates a temporary server file.
     *
     * @param baseName                  the base name
     * @return the string
     * @throws BaanDLLCallException     the baan dll call exception
     */
    public String createServerTmpFile(String baseName) throws BaanDLLCallException {
        // Returns whatever name the backend reports for the new temporary file.
        CreateTmpFileCall call = new CreateTmpFileCall(createBaanDllCall());
        return call.doCall(baseName);
    }
    
    /**
     * Creates the outer and per-session maps on demand; storing an existing key overwrites its
     * previous value.
     */
    public void setSessionValue(String a_sessionId, String a_key, Object a_value) {
        if (m_sessionValues == null)
            m_sessionValues = new HashMap<String, HashMap<String, Object>>();
        
        HashMap<String, Object> values = m_sessionValues.get(a_sessionId);
        if (values == null) {
            values = new HashMap<String, Object>();
            m_sessionValues.put(a_sessionId, values);
        }
        values.put(a_key, a_value);
    }
    
    /**
     * Returns null when nothing was stored yet, the session is unknown or the key is absent, which
     * cannot be told apart from a stored null.
     */
    public Object getSessionValue(String a_sessionId, String a_key) {
        if (m_sessionValues == null)
            return null;
        HashMap<String, Object> values = m_sessionValues.get(a_sessionId);
        if (values == null)
            return null;
        
        return values.get(a_key);
    }
    
    /**
     * Drops every key of the session at once; a no-op when nothing was ever stored.
     */
    public void removeValues(String a_sessionId) {
        if (m_sessionValues == null)
            return;
        
        m_sessionValues.remove(a_sessionId);
    } 
    
    public UserProfile getUserProfile() {
        return m_userProfile;
    }

    /**
     * Get the version for the given package.
     *
     * @param a_package the package
     * @param a_commercialName get release name (i.e. 10.4)
     * @return the package version (the release in a_commercialName == true case)
     * @throws BaanDLLCallException the baan dll call exception
     */
    @Override
    public String getPackageVersion(String a_package, boolean a_commercialName) throws BaanDLLCallException {
        // Cache misses go to the backend. For the commercial name a failing call or empty result
        // becomes "10.3", and that fallback is cached, so the backend is not asked again for that
        // package. For the VRC form version, release and customer are concatenated with dots
        // removed, e.g. "1.2" + "3" + "4" gives "1234"; here exceptions propagate and nothing is
        // cached.
        if (m_packageVersions == null)
            m_packageVersions = new HashMap<String, String>();

        String key = a_package+a_commercialName;
        String packageVersion = m_packageVersions.get(key);

        if (packageVersion == null) {
            
            if (a_commercialName) {
                GetPackageCommercialVersionCall packageVersionCall = 
                        new GetPackageCommercialVersionCall(createBaanDllCall());
                try {
                    packageVersion = packageVersionCall.doCall(a_package);
                } catch (BaanDLLCallException e) {
                    packageVersion = null;
                }
                
                if (StringUtils.isEmpty(packageVersion))
                    packageVersion = "10.3";
                
                LOG.debug(Logger.EVENT_SUCCESS,
                        String.format("Package %s: release=%s (caching)", a_package, packageVersion));
                
            
            } else {
                GetPackageVersionCall packageVersionCall = 
                        new GetPackageVersionCall(createBaanDllCall());
                VRCInfo info = packageVersionCall.doCall(a_package);
                packageVersion = info.getVersion() + info.getRelease() + info.getCustomer();

                // strip the dots
                packageVersion = packageVersion.replaceAll("\\.", "");
                
                LOG.debug(Logger.EVENT_SUCCESS,
                        String.format("Package %s: VRC=%s (caching)", a_package, packageVersion));
            
            }
            m_packageVersions.put(key, packageVersion);
        
        } else {
            // The guard avoids building the String.format text when debug logging is off.
            if (LOG.isDebugEnabled()) {
                if (a_commercialName)
                    LOG.debug(Logger.EVENT_SUCCESS,
                            String.format("Package %s: release=%s (cached)", a_package, packageVersion));
                else
                    LOG.debug(Logger.EVENT_SUCCESS,
                            String.format("Package %s: VRC=%s (cached)", a_package, packageVersion));
            
            }
        }
        
        return packageVersion;
    }

    @Override
    public void killSessions(String a_windowId, Set<String> a_sessions)
            throws Exception {
        
        // Aborts the sessions through the handle store; the resulting updates are dispatched, but
        // the list dispatchUpdateList returns is not handed back to the caller.
        AbortSessionsCall call = new AbortSessionsCall(createBaanDllCall(), getHandleStore() );
        UpdateList updateList = call.doCall(a_sessions);
        
        dispatchUpdateList(a_windowId, updateList);
        
    }

    @Override
    public ProcessDiagram getProcessDiagram(String a_process)
            throws BaanDLLCallException {
        
        // Like the other DEM calls below, it works with m_demState, which is null for users
        // without a process tree.
        DemGetProcessDiagramCall call = new DemGetProcessDiagramCall(createBaanDllCall(), m_demState);
        ProcessDiagram result = call.getProcessDiagram(a_process);
        return result;
    }
    
    @Override
    public Element getDemHelp(String a_helpId) throws Exception {
        // Returns the help content as a DOM element built by the DEM call.
        DemGetHelpCall call = new DemGetHelpCall(createBaanDllCall(), m_demState);
        return call.getDemHelp(a_helpId);
    }

    @Override
    public void saveCustomizations(SaveCustomizationsInfo a_customizationInfo)
            throws BaanDLLCallException, ResourceException {
        // The backend user name from the connection identifies whose customizations are saved.
        String username = getBackendUserName();
        SaveCustomizationsCall call = new SaveCustomizationsCall(createBaanDllCall());
        call.sendCall(username, a_customizationInfo);
    }

    @Override
    public List<Role> getRoles(String a_process) throws Exception {
        // Roles for the given process are fetched through the DEM state.
        DemGetRolesCall call = new DemGetRolesCall(createBaanDllCall(), m_demState);
        List<Role> result = call.getRoles(a_process);
        return result;
    }

    @Override
    public DemProperties getDemProperties(String a_process) throws Exception {
        // Properties for the given process are fetched through the DEM state.
        DemGetPropertiesCall call = new DemGetPropertiesCall(createBaanDllCall(), m_demState);
        DemProperties result = call.getDemProperties(a_process);
        return result;
    }
    
    @Override
    public String setActivityContext(SelectActivityInfo a_info)
            throws BaanDLLCallException {
        // Only the activity GUID from the info object is sent; the backend's result string is
        // returned unchanged.
        SetActivityInfoCall call = new SetActivityInfoCall(createBaanDllCall());
        String result = call.doCall(a_info.getActivityGuid());
        return result;
    }

    @Override
    public String setNonInteruptingMessageMode(boolean a_set) throws Exception {
        // Switches the backend's non-interrupting message mode on or off and returns the call's
        // result.
        SetMessageModeCall call = new SetMessageModeCall(createBaanDllCall());
        return call.setNonInterrupting(a_set);
    }

    @Override
    public FileUploader getFileUploader() {
        // A new uploader bound to this state is created on each call; nothing is cached here.
        return new BackendFileUploader(this);
    }

    @Override
    public FileDownloader getFileDownloader(ServletContext servletContext) {
        return new BackendFileDownloader(this, servletContext);
    }

    @Override
    public UpdateList getStartupSessions(String a_windowId) throws Exception {
        
        // Unlike killSessions, the dispatched update list is returned so the caller receives the
        // startup sessions.
        StartupSessionsCall call = new StartupSessionsCall(createBaanDllCall(), getHandleStore() );
        UpdateList updateList = call.doCall();
        updateList = dispatchUpdateList(a_windowId, updateList);
        return updateList;
    }
    
    /**
     * Open a second, shared back-end connection to be used for ODM.
     * @throws ResourceException 
     */
    public void openOdmConnection() throws ResourceException {
        // Holds the ODM lock so open, close and getOdmState cannot interleave; the assert expects
        // no open ODM state and is only checked when assertions are enabled.
        synchronized (m_odmSyncObj) {
            assert(m_odmState == null);
            BackendConnection connection = m_connection.openSharedConnection(-1);
            m_odmState = new OdmState(this, connection);
        }
    }
    
    /**
     * Close the shared second back-end connection.
     */
    public void closeOdmConnection() {
        // Safe to call repeatedly; after the first close the state is null and later calls do
        // nothing, which is how destroy can always call it.
        synchronized (m_odmSyncObj) {
            if (m_odmState != null) {
                m_odmState.close();
                m_odmState = null;
            }
        }
    }
    
    
    /**
     * The shared back-end connection cannot be used concurrently.
     * @return the odmState
     */
    public OdmState getOdmState() {
        // The lock covers only reading the reference; the returned state may be null if ODM was
        // never opened or was closed.
        synchronized (m_odmSyncObj) {
            return m_odmState;
        }
    }

    /**
     * Any existing profile with the new UI's name is deleted first, so it is recreated from the
     * current profile rather than reused. The copy is marked hidden, takes the current profile's
     * settings, then has its DEM fields replaced by the new UI's values before being saved.
     */
    private void createHiddenUserProfile(NewUiInfo newUiInfo) {
        // hidden copy of the current profile, with the DEM settings of the new UI
        String profileName = newUiInfo.getUserProfileName();
        getConfigManager().deleteUserProfile(m_userProfile.getUser(), m_userProfile.getEnvironment(), 
                profileName); 
        UserProfile newProfile = getConfigManager().createUserProfile(m_userProfile.getUser(), 
                m_userProfile.getEnvironment(), 
                profileName); 
        newProfile.setHidden(true);
        newProfile.copyFrom(m_userProfile);
        newProfile.setDemCompany(newUiInfo.getDemCompany());
        newProfile.setDemCMCompany(newUiInfo.getDemCMCompany());
        newProfile.setDemModel(newUiInfo.getDemModel());
        newProfile.setDemOptPhase(newUiInfo.getDemOptPhase());
        newProfile.setDemVersion(newUiInfo.getDemVersion());
        newProfile.setDemUser(newUiInfo.getDemUser());
        getConfigManager().saveUserProfile( newProfile);
    }

    @Override
    public boolean hideMenu(String parentCode, int nodeOrder)
            throws Exception {
        // The order check runs only with assertions enabled; the call also passes m_userInfo to
        // the backend.
        assert (nodeOrder > -1);

        HideMenuCall call = new HideMenuCall(createBaanDllCall());
        return call.doCall(parentCode, nodeOrder, m_userInfo);
    }

    @Override
    public String getCompanyDescription(String a_company)
            throws BaanDLLCallException {
        // The description is fetched from the backend on every call; nothing is cached.
        GetCompanyDescriptionCall companyDescriptionCall = new GetCompanyDescriptionCall(createBaanDllCall());
        return  companyDescriptionCall.doCall(a_company);
    }
    
    @Override
    public UiSkin getUiSkin() {
        // The skin comes straight from the profile this state was created with.
        return m_userProfile.getUiSkin();
    }
}
