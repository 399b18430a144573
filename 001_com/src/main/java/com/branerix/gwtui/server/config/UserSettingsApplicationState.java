/*
 * Serves a settings portal that has its own sessions. It answers the client connection with user
 * info that offers only the log and about capabilities, and it builds a one-folder menu. It turns
 * three session codes into UserEnvironments, UserProfiles or DebugSettings sessions. A
 * WebSessionManager owned by this state runs those sessions. Client commands, events and answers
 * go to that manager, and each resulting update list passes through dispatchUpdateList for the
 * caller's window. Most DEM, customization and package hooks return empty objects or null, or do
 * nothing.
 */
package com.branerix.gwtui.server.config;

import com.branerix.component.shared.HighContrast;
import com.branerix.component.shared.UiSkin;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.SessionState;
import com.branerix.gwtui.server.config.session.DebugSettings;
import com.branerix.gwtui.server.config.session.UserEnvironments;
import com.branerix.gwtui.server.config.session.UserProfiles;
import com.branerix.gwtui.server.io.FileDownloader;
import com.branerix.gwtui.server.io.FileUploader;
import com.branerix.gwtui.server.io.WebServerFileDownloader;
import com.branerix.gwtui.server.io.WebServerFileUploader;
import com.branerix.gwtui.server.web.WebSession;
import com.branerix.gwtui.server.web.WebSessionManager;
import com.branerix.gwtui.shared.CallInfoBase;
import com.branerix.gwtui.shared.ClientInfo;
import com.branerix.gwtui.shared.ConnectResult;
import com.branerix.gwtui.shared.GetFormFieldDataCallInfo;
import com.branerix.gwtui.shared.SaveCustomizationsInfo;
import com.branerix.gwtui.shared.SelectActivityInfo;
import com.branerix.gwtui.shared.UpdateList;
import com.branerix.gwtui.shared.UserInfo;
import com.branerix.gwtui.shared.answers.SimpleAnswer;
import com.branerix.gwtui.shared.commands.SimpleCommand;
import com.branerix.gwtui.shared.dem.DemProperties;
import com.branerix.gwtui.shared.dem.ProcessDiagram;
import com.branerix.gwtui.shared.dem.Role;
import com.branerix.gwtui.shared.events.SimpleEvent;
import com.branerix.gwtui.shared.navigation.FolderNode;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;

import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Element;

/**
 * The user settings portal: the user's environments (uigwt0101m000), the user's profiles of an environment
 * (uigwt0102m000, with the profile details, the DEM companies and models and the import of shortcuts) and the
 * debug settings (uigwt0105m000), in menu folder muigwt100. Built like the admin console's AdminApplicationState.
 */
public class UserSettingsApplicationState extends ApplicationState {

  private static final Logger LOG = ESAPI.getLogger(UserSettingsApplicationState.class);

  public static final String SESSION_ENVIRONMENTS = "uigwt0101m000";
  public static final String SESSION_PROFILES = "uigwt0102m000";
  public static final String SESSION_DEBUG = "uigwt0105m000";
  private static final String MENU = "muigwt100";

  /**
   * Holds every session this state starts, from getFormFieldData and getStartupSessions, and gets
   * each client call from sendCall; destroy tears it down.
   */
  private final WebSessionManager m_manager = new WebSessionManager();
  private final String m_startupSession;
  private final boolean m_fromMingle;
  private final HighContrast m_highContrast;
  private final UiSkin m_skin;

  public UserSettingsApplicationState(String a_applicationId, SessionState a_sessionState, String a_startupSession,
      boolean a_fromMingle, HighContrast a_highContrast, UiSkin a_skin) {

    super(a_applicationId, a_sessionState);

    // A null, empty or whitespace-only code falls back to the environments session, so "  " starts
    // uigwt0101m000; getStartupSessions passes this value to createSession.
    m_startupSession = StringUtils.isBlank(a_startupSession) ? SESSION_ENVIRONMENTS : a_startupSession;
    m_fromMingle = a_fromMingle;
    m_highContrast = a_highContrast;
    m_skin = a_skin;

    LOG.info(Logger.EVENT_SUCCESS, "Created UserSettingsApplicationState, applicationId:" + a_applicationId);
  }

  /** @return whether the portal was started from Infor Mingle (no start of the LN UI, no favorites import/export) */
  public boolean isFromMingle() {
    return m_fromMingle;
  }

  @Override
  public UiSkin getUiSkin() {
    return m_skin;
  }

  @Override
  public void destroy() {
    // The manager is destroyed first, so its sessions end before the base state's own destroy
    // runs.
    m_manager.destroy();
    super.destroy();
  }

  @Override
  public void waitForConnected() throws Exception {
    // do nothing
  }

  @Override
  public ConnectResult initUIConnection(ClientInfo a_clientInfo) throws Exception {
    UserInfo userInfo = new UserInfo();
    // Turns the menu tree on; getRootNodes and getChildNodes supply its content.
    userInfo.setMenuTree(true);
    userInfo.setName(getUser().getName());
    userInfo.setHighContrast(m_highContrast);
    // Only SHOWLOG and ABOUT are granted, so other client features stay off for this portal.
    userInfo.setCapabilities(EnumSet.of(UserInfo.Capability.SHOWLOG, UserInfo.Capability.ABOUT));
    return new ConnectResult(userInfo, null);
  }

  /**
   * Creates the session of a code; the profiles take the environment as first argument, by default the user's
   * default environment.
   */
  private WebSession createSession(String a_sessionCode, List<String> a_arguments) {
    // The session code doubles as the label key for the window title.
    String title = getLabel(a_sessionCode);
    if (SESSION_ENVIRONMENTS.equals(a_sessionCode)) {
      // The secure flag of the log-on type lets the session work with the secure or plain default
      // environment, which UserSettings keeps apart.
      return new UserEnvironments(this, a_sessionCode, title, getAuthType().isSecure());
    } else if (SESSION_PROFILES.equals(a_sessionCode)) {
      // An explicit first argument wins: ["env1"] opens env1's profiles. With null or empty
      // arguments, the user's stored default for the current log-on type is used, which is "" when
      // none is set.
      String environment = (a_arguments != null && !a_arguments.isEmpty()) ? a_arguments.get(0)
          : getConfigManager().getUserSettings(getUser()).getDefaultEnvironment(getAuthType().isSecure());
      return new UserProfiles(this, a_sessionCode, title, environment);
    } else if (SESSION_DEBUG.equals(a_sessionCode)) {
      return new DebugSettings(this, a_sessionCode, title);
    }
    // An unknown code gives null; getFormFieldData turns that into an error update list instead of
    // starting a session.
    return null;
  }

  @Override
  public UpdateList getFormFieldData(GetFormFieldDataCallInfo a_callInfo) throws Exception {
    final String sessionCode = a_callInfo.getSessionCode();
    LOG.info(Logger.EVENT_SUCCESS, "getFormFieldData() start session: " + sessionCode);

    UpdateList list = null;
    WebSession session = createSession(sessionCode, a_callInfo.getArguments());
    if (session != null) {
      // The float flag from the call decides how the manager starts the primary session.
      list = m_manager.startPrimarySession(session, a_callInfo.isFloat());
    } else {
      list = new UpdateList();
      String message = "Failed to start session: " + sessionCode;
      LOG.error(Logger.EVENT_FAILURE, message);
      // The error goes to the client in the update list, and to the log.
      list.addError(message);
    }
    return dispatchUpdateList(a_callInfo.getWindowId(), list);
  }

  @Override
  public UpdateList sendCall(CallInfoBase a_callInfo) throws Exception {
    UpdateList updateList = null;
    // The call is routed by its runtime type. A call that is none of the three leaves the list
    // null, and that null is still handed to dispatchUpdateList.
    if (a_callInfo instanceof SimpleCommand) {
      updateList = m_manager.sendCommand((SimpleCommand) a_callInfo);
    } else if (a_callInfo instanceof SimpleEvent) {
      updateList = m_manager.sendEvent((SimpleEvent) a_callInfo);
    } else if (a_callInfo instanceof SimpleAnswer) {
      updateList = m_manager.sendAnswer((SimpleAnswer) a_callInfo);
    }
    return dispatchUpdateList(a_callInfo.getWindowId(), updateList);
  }

  /** Starts the session the portal was started for. */
  @Override
  public UpdateList getStartupSessions(String a_windowId) throws Exception {
    // The startup session is always started as non-floating, with no arguments, so a profiles
    // startup uses the user's default environment.
    return dispatchUpdateList(a_windowId, m_manager.startPrimarySession(createSession(m_startupSession, null), false));
  }

  @Override
  public FolderNode getRootNodes(boolean a_dem, int a_levels) throws Exception {
    FolderNode rootNode = new FolderNode();
    // The root has a fixed code and no session of its own; its only child is the MENU folder, and
    // both show MENU's label.
    rootNode.setCode("settingsroot");
    rootNode.setDescription(getLabel(MENU));

    FolderNode childNode = new FolderNode();
    childNode.setCode(MENU);
    childNode.setDescription(getLabel(MENU));
    rootNode.addChild(childNode);
    // The root's children are marked as loaded here; only the MENU folder's sessions come from
    // getChildNodes.
    rootNode.setChildrenLoaded(true);
    return rootNode;
  }

  @Override
  public FolderNode getChildNodes(FolderNode a_parent) throws Exception {
    FolderNode folder = new FolderNode();
    // Only MENU gets entries, and any other parent code returns an empty folder. The profiles
    // session is not listed there; it opens only by its code through getFormFieldData or as the
    // startup session.
    if (MENU.equals(a_parent.getCode())) {
      folder.addSession(SESSION_ENVIRONMENTS, getLabel(SESSION_ENVIRONMENTS));
      folder.addSession(SESSION_DEBUG, getLabel(SESSION_DEBUG));
    }
    return folder;
  }

  @Override
  public String getPackageVersion(String a_package, boolean a_commercialName) throws Exception {
    return null;
  }

  @Override
  public void killSessions(String a_windowId, Set<String> a_sessions) throws Exception {
    // Sessions are killed by their identifiers through the manager alone; the window id plays no
    // part.
    m_manager.killSessions(a_sessions);
  }

  @Override
  public ProcessDiagram getProcessDiagram(String a_process) throws Exception {
    // An empty diagram is returned, as this portal has no DEM processes.
    return new ProcessDiagram();
  }

  @Override
  public void saveCustomizations(SaveCustomizationsInfo a_customizationInfo) throws Exception {
    // Do nothing
  }

  @Override
  public Element getDemHelp(String a_helpId) throws Exception {
    return null;
  }

  @Override
  public String getSystemMessage() throws Exception {
    return null;
  }

  @Override
  public List<Role> getRoles(String a_process) throws Exception {
    return new ArrayList<Role>();
  }

  @Override
  public DemProperties getDemProperties(String a_process) throws Exception {
    return new DemProperties();
  }

  @Override
  public String setActivityContext(SelectActivityInfo a_info) throws Exception {
    return null;
  }

  @Override
  public String setNonInteruptingMessageMode(boolean a_set) throws Exception {
    return null;
  }

  @Override
  public FileUploader getFileUploader() {
    // Each call builds a new uploader bound to this state.
    return new WebServerFileUploader(this);
  }

  @Override
  public FileDownloader getFileDownloader(ServletContext servletContext) {
    // Like the uploader, a new downloader bound to this state is built each call, whatever the
    // servlet context.
    return new WebServerFileDownloader(this);
  }

  @Override
  public boolean hideMenu(String parentCode, int nodeOrder) throws Exception {
    return false;
  }

  @Override
  public String getCompanyDescription(String a_company) throws Exception {
    return "";
  }
}
