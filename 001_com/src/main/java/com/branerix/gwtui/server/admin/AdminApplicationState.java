/*
 * Serves the administrator application without a back-end connection. It builds a fixed admin
 * menu, starts admin web sessions from menu codes through a WebSessionManager, and routes client
 * commands, events and answers to that manager. Each session result passes through
 * dispatchUpdateList with the window id. The cloud flag decides which menu entries appear, and
 * most other hooks return empty objects, null or false.
 */
package com.branerix.gwtui.server.admin;

import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.SessionState;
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

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Element;

public class AdminApplicationState extends ApplicationState {

  private static final Logger LOG = ESAPI.getLogger(AdminApplicationState.class);

  /**
   * Owns every admin session started here; killSessions and destroy act on it.
   */
  private final WebSessionManager m_manager = new WebSessionManager();
  /**
   * Fixed at construction; it switches the log-on, clickjacking, synchronizer and provisioning
   * entries in the menus.
   */
  private final boolean m_cloud;

  public AdminApplicationState(String a_applicationId, SessionState a_sessionState, boolean a_cloud) {

    super(a_applicationId, a_sessionState);

    m_cloud = a_cloud;

    LOG.info(Logger.EVENT_SUCCESS, "Created AdminApplicationState, applicationId:" + a_applicationId);
  }

  @Override
  public void destroy() {
    LOG.always(Logger.SECURITY_SUCCESS, "Terminating session for Administrator");

    // The manager's sessions are destroyed before the base class state.
    m_manager.destroy();

    super.destroy();
  }

  /**
   * Returns at once without waiting for anything.
   */
  @Override
  public void waitForConnected() throws Exception {
    // do nothing
  }

  @Override
  public ConnectResult initUIConnection(ClientInfo a_clientInfo) throws Exception {

    // The admin client gets a menu tree and only the show-log and about capabilities; the second
    // ConnectResult argument is left null.
    UserInfo userInfo = new UserInfo();
    userInfo.setMenuTree(true);
    userInfo.setCapabilities(EnumSet.of(UserInfo.Capability.SHOWLOG, UserInfo.Capability.ABOUT));

    return new ConnectResult(userInfo, null);
  }

  @Override
  public UpdateList getFormFieldData(GetFormFieldDataCallInfo a_callInfo) throws Exception {

    final String sessionCode = a_callInfo.getSessionCode();

    LOG.info(Logger.EVENT_SUCCESS, "getFormFieldData() start session: " + sessionCode);

    UpdateList list = null;

    // An unknown code gives null from toEnum instead of throwing, and a null session is also
    // checked. In either case list stays null and the error branch below runs.
    AdminSessionTemplate sessionTemplate = AdminSessionTemplate.toEnum(sessionCode);
    if (sessionTemplate != null) {
      WebSession session = sessionTemplate.createSession(this);
      if (session != null) {
        // The float flag of the call is passed through for the new primary session.
        list = m_manager.startPrimarySession(session, a_callInfo.isFloat());
      }
    }

    // For example, code "xyz" yields an update list that holds only the error "Failed to start
    // session: xyz".
    if (list == null) {
      // could not start new session
      list = new UpdateList();
      String message = "Failed to start session: " + sessionCode;
      LOG.error(Logger.EVENT_FAILURE, message);
      list.addError(message);
    }

    return dispatchUpdateList(a_callInfo.getWindowId(), list);
  }

  @Override
  public UpdateList sendCall(CallInfoBase a_callInfo) throws Exception {

    // Call types other than the three below leave the list null, and that null is what goes to
    // dispatchUpdateList.
    UpdateList updateList = null;

    if (a_callInfo instanceof SimpleCommand) {
      updateList = m_manager.sendCommand((SimpleCommand) a_callInfo);

    } else if (a_callInfo instanceof SimpleEvent) {
      updateList = m_manager.sendEvent((SimpleEvent) a_callInfo);

    } else if (a_callInfo instanceof SimpleAnswer) {
      updateList = m_manager.sendAnswer((SimpleAnswer) a_callInfo);
    }

    return dispatchUpdateList(a_callInfo.getWindowId(), updateList);
  }

  @Override
  public FolderNode getRootNodes(boolean a_dem, int a_levels) throws Exception {
    // The root is built fresh on each call, with the three admin menus as children, and is marked
    // as having its children loaded.
    FolderNode rootNode = new FolderNode();
    rootNode.setCode("adminroot");
    rootNode.setDescription("Admin Menu");

    addMenuNode(AdminMenuTemplate.muigwt001, rootNode);
    addMenuNode(AdminMenuTemplate.muigwt002, rootNode);
    addMenuNode(AdminMenuTemplate.muigwt003, rootNode);

    rootNode.setChildrenLoaded(true);

    return rootNode;
  }

  @Override
  public FolderNode getChildNodes(FolderNode a_parent) throws Exception {

    FolderNode folder = new FolderNode();

    // For an unknown code toEnum throws IllegalArgumentException, so only the three menu codes
    // reach the switch.
    AdminMenuTemplate menu = AdminMenuTemplate.toEnum(a_parent.getCode());
    switch (menu) {

    case muigwt001:
      // Change Admin Password
      addSessionNode(AdminSessionTemplate.uigwt0001m000, folder);

      // Exactly one of the two log-on entries is listed, chosen by the cloud flag.
      if (m_cloud) {
        // IFS CE Log-on Configuration
        addSessionNode(AdminSessionTemplate.uigwt0022m000, folder);
      } else {
        // Log-on Configuration
        addSessionNode(AdminSessionTemplate.uigwt0002m000, folder);
      }

      // IFS Attribute Service
      addSessionNode(AdminSessionTemplate.uigwt0020m000, folder);

      // Key Store Configuration
      addSessionNode(AdminSessionTemplate.uigwt0009m000, folder);

      // HTTPS-connector
      addSessionNode(AdminSessionTemplate.uigwt0003m000, folder);

      // User Profile Permissions
      addSessionNode(AdminSessionTemplate.uigwt0004m000, folder);

      // Delete User Profiles
      addSessionNode(AdminSessionTemplate.uigwt0019m000, folder);

      // Logging Configuration
      addSessionNode(AdminSessionTemplate.uigwt0005m000, folder);

      // General Diagnostics
      addSessionNode(AdminSessionTemplate.uigwt0006m000, folder);

      // Active Users
      addSessionNode(AdminSessionTemplate.uigwt0007m000, folder);

      // Webtop Import
      addSessionNode(AdminSessionTemplate.uigwt0008m000, folder);

      // Clickjacking prevention is listed only outside cloud mode.
      if (!m_cloud) {
        // Clickjacking prevention
        addSessionNode(AdminSessionTemplate.uigwt0025m000, folder);
      }
      break;

    case muigwt002:
      // Environment Overview
      addSessionNode(AdminSessionTemplate.uigwt0010m000, folder);

      // Logical ID Mapping
      addSessionNode(AdminSessionTemplate.uigwt0011m000, folder);

      // Environments Diagnostics
      addSessionNode(AdminSessionTemplate.uigwt0012m000, folder);

      // SSL Truststore Configuration
      addSessionNode(AdminSessionTemplate.uigwt0023m000, folder);

      // Workbench Deployer
      addSessionNode(AdminSessionTemplate.uigwt0016m000, folder);

      if (!m_cloud) {
        // Synchronizer Manager
        addSessionNode(AdminSessionTemplate.uigwt0017m000, folder);
      }

      // Client Service
      addSessionNode(AdminSessionTemplate.uigwt0018m000, folder);

      // Cloud mode lists the provisioning entry and drops the synchronizer entry, so the two never
      // appear together.
      if (m_cloud) {
        // Provisioning API
        addSessionNode(AdminSessionTemplate.uigwt0024m000, folder);
      }
      break;

    case muigwt003:
      // Help Configuration
      addSessionNode(AdminSessionTemplate.uigwt0026m000, folder);

      // Help Content
      addSessionNode(AdminSessionTemplate.uigwt0015m000, folder);

      // Language Fallbacks
      addSessionNode(AdminSessionTemplate.uigwt0013m000, folder);

      // Version Fallbacks
      addSessionNode(AdminSessionTemplate.uigwt0014m000, folder);
      break;

    // With all three constants handled, no value reaches this branch.
    default:
      break;
    }

    return folder;
  }

  /**
   * The menu code also serves as the label key, so the description is getLabel of the enum name.
   */
  private void addMenuNode(AdminMenuTemplate a_template, FolderNode a_folder) {
    FolderNode childNode = new FolderNode();
    String code = a_template.toString();
    childNode.setCode(code);
    childNode.setDescription(getLabel(code));

    a_folder.addChild(childNode);
  }

  private void addSessionNode(AdminSessionTemplate a_template, FolderNode a_folder) {
    // Adds a leaf with the session code and its label-based title.
    a_folder.addSession(a_template.toString(), a_template.getTitle(this));
  }

  @Override
  public String getPackageVersion(String a_package, boolean a_commercialName) throws Exception {
    return null;
  }

  @Override
  public void killSessions(String a_windowId, Set<String> a_sessions) throws Exception {
    // The window id is ignored; the manager kills sessions by their ids alone.
    m_manager.killSessions(a_sessions);
  }

  @Override
  public ProcessDiagram getProcessDiagram(String a_process) throws BaanDLLCallException {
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
    // A new uploader or downloader is made on every call, and the servlet context is not used.
    return new WebServerFileUploader(this);
  }

  @Override
  public FileDownloader getFileDownloader(ServletContext servletContext) {
    return new WebServerFileDownloader(this);
  }

  @Override
  public UpdateList getStartupSessions(String a_windowId) throws Exception {
    return null;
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
