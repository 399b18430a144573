/*
 * Keeps one web-service client's backend connections for as long as its application state lives. A
 * client first calls authenticateAndConnect or connect. These build a connection spec from the
 * environment and user, register a primary connection and open it, and initConnection then reports
 * that connection's id, user, timeout and backend id. Connections opened later by shareConnection
 * go into the same id-keyed map, where executeBDE, executeRawDLL, disconnect and the file transfer
 * methods look them up. Every connection id comes from one shared counter, and destroy closes
 * every stored connection.
 */
package com.branerix.gwtui.server.lnwebservice;

import com.branerix.component.shared.Pair;
import com.branerix.erpln.jca.ConnectionSpecImpl;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.HasUser;
import com.branerix.gwtui.server.LoginException;
import com.branerix.gwtui.server.SessionState;
import com.branerix.gwtui.server.User;
import com.branerix.gwtui.server.admin.session.Activation;
import com.branerix.gwtui.server.config.Environment;
import com.branerix.gwtui.server.erp.BackendConnection;
import com.branerix.gwtui.server.erp.CreateTmpFileCall;
import com.branerix.gwtui.server.io.FileDownloader;
import com.branerix.gwtui.server.io.FileUploader;
import com.branerix.gwtui.shared.CallInfoBase;
import com.branerix.gwtui.shared.ClientInfo;
import com.branerix.gwtui.shared.ConnectResult;
import com.branerix.gwtui.shared.GetFormFieldDataCallInfo;
import com.branerix.gwtui.shared.SaveCustomizationsInfo;
import com.branerix.gwtui.shared.SelectActivityInfo;
import com.branerix.gwtui.shared.UpdateList;
import com.branerix.gwtui.shared.dem.DemProperties;
import com.branerix.gwtui.shared.dem.ProcessDiagram;
import com.branerix.gwtui.shared.dem.Role;
import com.branerix.gwtui.shared.navigation.FolderNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.resource.ResourceException;
import javax.servlet.ServletContext;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Element;

public class LNWebServiceState extends ApplicationState {

	/** class logger */
	private static final Logger LOG = ESAPI.getLogger(LNWebServiceState.class);
	/**
	 * Maps connection ids (decimal strings from m_nextConId) to their backend connections; all
	 * access except closeAll goes through the synchronized helpers below.
	 */
	private final Map<String, BackendConnection> m_backendConnections = new HashMap<>();
	private String m_environment;
	/**
	 * Empty until doConnect stores the hash computed by getBackendId; initConnection returns
	 * whatever value is current.
	 */
	private String m_backendId = "";
	/**
	 * Next id to hand out; the first one drawn is 0, which is why the first primary connection
	 * lands under PRIMARY_CON_ID.
	 */
	private int m_nextConId = 0;

	/**
	 * The placeholder is kept literally here and passed to the backend inside file paths;
	 * getServerDirectory appends the backend user name to it.
	 */
	private static final String SERVER_DIR = "${BSE_TMP}/filetransfer/";
	/** Primary connection id. */
	private static final String PRIMARY_CON_ID = "0";
	/**
	 * Reported to the client as the version in initConnection.
	 */
	private static final int PROTOCOL_VERSION = 1;

	/**
	 * trivial constructor
	 */
	public LNWebServiceState(SessionState a_sessionState) {
		super(ApplicationState.getNextApplicationId(), a_sessionState);
	}
	
	@Override
	public void destroy() {
		LOG.info(Logger.EVENT_SUCCESS, "destroy()");
		// Connections are closed before the superclass tears down the rest of the state.
		closeAll();
		super.destroy();
	}

	public boolean authenticateAndConnect(
		User a_user, Environment a_environment, String a_command, String a_company,
		String a_clientHost, String a_clientIp) throws IOException, LoginException, ResourceException {

		boolean connected = false;
		// The primary connection is stored in the map before any credential check, so it stays
		// registered even when this method returns false.
		BackendConnection connection = createPrimaryConnection();

		final Activation activation = Activation.valueOf(a_environment.getActivation());
		boolean secure = activation.isSecure();
		// In secure activation the credentials are checked here by CredentialValidator, and the
		// user it returns (not the caller's object) builds the spec. Otherwise the backend itself
		// checks the password through backendAuthenticate.
		if (secure) {
			User authUser = isAuthenticated(a_user);
			if (authUser != null) {
				ConnectionSpecImpl connectionSpec =
						createConnectionSpec(a_environment, authUser, a_command, a_company, a_clientHost, a_clientIp);
				doConnect(connection, authUser, a_environment.getName(), connectionSpec,
						getBackendId(authUser, a_environment));
				connected = true;
			}
		} else {
			ConnectionSpecImpl connectionSpec =
					createConnectionSpec(a_environment, a_user, a_command, a_company, a_clientHost, a_clientIp);
			if (connection.backendAuthenticate(connectionSpec)) {
				doConnect(connection, a_user, a_environment.getName(), connectionSpec,
						getBackendId(a_user, a_environment));
				connected = true;
			}
		}
		return connected;
	}

	/**
	 * Unlike authenticateAndConnect, this does no credential check and opens a new primary
	 * connection at once.
	 */
	public void connect(
		User a_user, Environment a_environment, String a_command, String a_company,
		String a_clientHost, String a_clientIp) throws IOException, ResourceException {

		ConnectionSpecImpl connectionSpec =
				createConnectionSpec(a_environment, a_user, a_command, a_company, a_clientHost, a_clientIp);
		doConnect(createPrimaryConnection(), a_user, a_environment.getName(), connectionSpec,
				getBackendId(a_user, a_environment));
	}

	private static ConnectionSpecImpl createConnectionSpec(
		Environment a_envObject, User a_user, String a_command, String a_company,
		String a_clientHost, String a_clientIp) throws IOException {
		// Secure mode only decides whether the password goes into the spec below.
		boolean secure = Activation.valueOf(a_envObject.getActivation()).isSecure();
		ConnectionSpecImpl spec = new ConnectionSpecImpl();
		// Basic information
		spec.setBackend(a_envObject.getHost());
		spec.setActivationType(a_envObject.getActivation());
		spec.setPort(a_envObject.getPort());
		spec.setBSE(a_envObject.getBse());

		// The environment chooses whether the backend login uses the user's UPN or the plain name.
		spec.setUser(a_envObject.isUseUpn() ? a_user.getUpn() : a_user.getName());

		// No password is passed to the BSHELL in secure activation mode
		if (!secure) {
			spec.setPassword(a_user.getPassword());
		}

		String tenant = a_user.getTenant();
		// The tenant must be non-null; an empty tenant leaves the spec's tenant unset.
		if (!tenant.isEmpty()) {
			spec.setTenant(tenant);
		}
		spec.setBshellName(a_envObject.getBshell());

		// A blank command falls back to the environment's default command.
		spec.setCommand(StringUtils.isNotBlank(a_command) ? a_command : a_envObject.getCommand());

		// A blank company leaves the spec's company unset. A digits-only value beyond int range
		// (for example "9999999999") passes isNumeric but makes Integer.parseInt throw
		// NumberFormatException.
		if (StringUtils.isNotBlank(a_company)) {
			if (!StringUtils.isNumeric(a_company)) {
				throw new IOException("Company number must be numeric");
			}
			spec.setCompany(Integer.parseInt(a_company));
		}
		// Host and IP must be non-null; an empty string leaves the matching spec field unset.
		if (!a_clientHost.isEmpty()) {
			spec.setClientLocationHost(a_clientHost);
		}
		if (!a_clientIp.isEmpty()) {
			spec.setClientLocationIP(a_clientIp);
		}
		return spec;
	}

	private void doConnect(
		BackendConnection connection, User a_user, String a_environment, ConnectionSpecImpl a_connectionSpec,
		String a_backendId) throws ResourceException {

		LOG.info(Logger.EVENT_UNSPECIFIED, "Connecting user " + a_user + " with environment '"+a_environment+"'");
		// Environment, backend id and authenticated user are recorded before connection.connect
		// runs, so they remain set if connect throws.
		m_environment = a_environment;
		m_backendId = a_backendId;
		setAuthenticated(a_user);
		connection.connect(a_connectionSpec);
	}

	public String getEnvironment() {
		return m_environment;
	}

	public byte[] executeBDE(final String conId, final String bdeName, final String bdeMethod, final byte[] xmlRequest)
			throws ResourceException {

		LOG.info(Logger.EVENT_UNSPECIFIED,
			String.format("executeBDE(bdeName=%s, bdeMethod=%s, conId=%s)", bdeName, bdeMethod, conId));
		// An empty or null conId selects the primary connection; see getConnection.
		final BackendConnection connection = getConnection(conId);
		byte[] response = connection.executeBDE(bdeName, bdeMethod, xmlRequest);
		return response;
	}

	public byte[] executeRawDLL(final String conId, final byte[] xmlRequest) throws ResourceException {
		LOG.info(Logger.EVENT_UNSPECIFIED, String.format("executeRawDLL(conId=%s)", conId));
		final BackendConnection connection = getConnection(conId);
		byte[] response = connection.executeRawDLL(xmlRequest, null);
		return response;
	}

	public boolean isConnected() {
		// True when at least one stored connection, primary or shared, reports itself connected.
		return null != getAnyOpenConnection();
	}

	/**
	 * Always works on the primary connection and adds server-side values (backend user, session
	 * timeout, id, protocol version, backend id) to the backend's reply.
	 */
	public ConnectResponse initConnection() throws BaanDLLCallException, ResourceException {
		final BackendConnection connection = getConnection(PRIMARY_CON_ID);
		final InitMobileCall call = new InitMobileCall(connection.createBaanDllCall());
		ConnectResponse response = call.doCall();
		response.setLnuser(connection.getBackendUserName());
		response.setTimeout(getMaxInactiveInterval());
		response.setConid(PRIMARY_CON_ID);
		response.setVersion(PROTOCOL_VERSION);
		response.setBackendid(m_backendId);
		return response;
	}

	public ConnectResponse shareConnection(String company) throws ResourceException {
		// -1 is passed on when no company is given.
		int bdeManagerCompany = -1;
		if (StringUtils.isNotBlank(company)) {
			if (!StringUtils.isNumeric(company)) {
				throw new ResourceException("Company number must be numeric");
			}
			bdeManagerCompany = Integer.parseInt(company);
		}

		// A shared connection is opened from whichever stored connection is open first, and it
		// gets a fresh id from the same counter as primary connections.
		final BackendConnection baseConnection = getAnyOpenConnection();
		final BackendConnection newConnection = baseConnection.openSharedConnection(bdeManagerCompany);
		final String conId = getNextConId();
		setConnection(conId, newConnection);
		final ConnectResponse response = new ConnectResponse();
		response.setConid(conId);
		return response;
	}

	public void disconnect(final String conId) {
		// An empty id closes and forgets every connection; otherwise only the named connection is
		// closed and removed.
		if (conId.isEmpty()) {
			closeAll();
		} else {
			final BackendConnection connection = getConnection(conId);
			connection.close();
			removeConnection(conId);
		}
	}

	private void closeAll() {
		for (BackendConnection connection : m_backendConnections.values()) {
			connection.close();
		}
		m_backendConnections.clear();
	}

	/**
	 * Checks if a combination of user name and password is valid.
	 * 
	 * @param a_user
	 *            User object from HTTP call.
	 * @return the authenticated user or {@code null} if the user
	 *         was not authenticated.
	 */
	private User isAuthenticated(User a_user) {
		// The validator is obtained from the current config manager on each call.
		HasUser authenticator = CredentialValidator.getInstance(getConfigManager());

		User authUser = authenticator.isAuthenticated(a_user);
		if (authUser != null) {
			LOG.info(Logger.EVENT_SUCCESS, "User " + authUser + " authenticated with " + authenticator);
		}
		return authUser;
	}

	/**
	 * The interactive-UI operations below have empty bodies or return fixed values (null, false or
	 * an empty string) in this state.
	 */
	@Override
	public void waitForConnected() throws Exception {
	}

	@Override
	public ConnectResult initUIConnection(ClientInfo a_clientInfo) throws Exception {
		return null;
	}

	@Override
	public UpdateList getFormFieldData(GetFormFieldDataCallInfo a_callInfo) throws Exception {
		return null;
	}

	@Override
	public UpdateList sendCall(CallInfoBase a_callInfo) throws Exception {
		return null;
	}

	@Override
	public FolderNode getRootNodes(boolean a_dem, int a_levels) throws Exception {
		return null;
	}

	@Override
	public FolderNode getChildNodes(FolderNode a_parent) throws Exception {
		return null;
	}

	@Override
	public String getPackageVersion(String a_package, boolean a_commercialName) throws Exception {
		return null;
	}

	@Override
	public void killSessions(String a_windowId, Set<String> a_sessions) throws Exception {
	}

	@Override
	public ProcessDiagram getProcessDiagram(String a_process) throws Exception {
		return null;
	}

	@Override
	public Element getDemHelp(String a_helpId) throws Exception {
		return null;
	}

	@Override
	public List<Role> getRoles(String a_process) throws Exception {
		return null;
	}

	@Override
	public void saveCustomizations(SaveCustomizationsInfo a_customizationInfo) throws Exception {
	}

	@Override
	public String getSystemMessage() throws Exception {
		return null;
	}

	@Override
	public String setNonInteruptingMessageMode(boolean a_set) throws Exception {
		return null;
	}

	@Override
	public DemProperties getDemProperties(String a_process) throws Exception {
		return null;
	}

	@Override
	public String setActivityContext(SelectActivityInfo a_info) throws Exception {
		return null;
	}

	@Override
	public FileUploader getFileUploader() {
		return null;
	}

	@Override
	public FileDownloader getFileDownloader(final ServletContext a_servletContext) {
		return null;
	}

	@Override
	public UpdateList getStartupSessions(String a_windowId) throws Exception {
		return null;
	}

	private StringBuffer getUploadDirectory(final BackendConnection connection) throws ResourceException {
		return getServerDirectory(connection).append("/upload");
	}

	private StringBuffer getDownloadDirectory(final BackendConnection connection) throws ResourceException {
		return getServerDirectory(connection).append("/download");
	}

	/**
	 * With backend user name "abc" the server directory is "${BSE_TMP}/filetransfer/abc", so a
	 * download of "r.txt" reads "${BSE_TMP}/filetransfer/abc/download/r.txt".
	 */
	private StringBuffer getServerDirectory(final BackendConnection connection) throws ResourceException {
		final StringBuffer buf = new StringBuffer();
		buf.append(SERVER_DIR).append(connection.getBackendUserName());
		return buf;
	}

	public InputStream openDownloadFile(String fileName, boolean mode) throws ResourceException, IOException {
		// Any open connection serves file transfer, so the directory is based on that connection's
		// backend user.
		BackendConnection connection = getAnyOpenConnection();
		if (null != connection) {
			checkFileName(fileName);
			String path = getDownloadDirectory(connection).append('/').append(fileName).toString();
			return connection.openForRead(path, mode);
		} else {
			throw new IOException("No more open connections");
		}
	}

	public Pair<OutputStream, String> openUploadFile(String fileName, boolean mode)
		throws ResourceException, BaanDLLCallException, IOException {
		BackendConnection connection = getAnyOpenConnection();
		if (null != connection) {
			String filePath;

			// When no name is given, the backend creates the file name, and the name is extracted
			// after the stream is opened.
			if (StringUtils.isEmpty(fileName)) {
				// let the server create a new temporary file in the upload directory
				filePath = createServerTmpFile(
						connection, getUploadDirectory(connection).toString());
			} else {
				// use client-specified filename and place file in the upload directory
				checkFileName(fileName);
				filePath = getUploadDirectory(connection).append("/").append(fileName).toString();
			}
			OutputStream stream = connection.openForWrite(filePath, mode);

			// extract the generated file name; the returned path may use slashes or backslashes
			if (StringUtils.isEmpty(fileName)) {
				final int index = Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\'));
				if (index <=0 || index + 1 >= filePath.length()) {
					final String message = "Unexpected filePath returned:" + filePath;
					LOG.error(Logger.EVENT_FAILURE, message);
					throw new IOException(message);
				}
				fileName = filePath.substring(index + 1);
			}
			Pair<OutputStream, String> result = new Pair<OutputStream, String>(stream, fileName);
			return result;
		} else {
			throw new IOException("No more open connections");
		}
	}
	
    /**
     * Null is accepted and returns quietly. The checks reject names starting with / or \, any name
     * with a colon, and any name with a ".." segment split on either separator. So "a/../b" fails
     * while "..x" and "a/b.txt" pass.
     */
    private static void checkFileName(String fileName) throws IOException {
        if (fileName == null) {
            return;
        }
        if (fileName.startsWith("/") || fileName.startsWith("\\") || fileName.indexOf(':') >= 0) {
            throw new IOException("Invalid file name: " + fileName);
        }
        for (String segment : fileName.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                throw new IOException("Invalid file name: " + fileName);
            }
        }
    }

    private String createServerTmpFile(BackendConnection connection, String path) throws BaanDLLCallException {
        final CreateTmpFileCall call = new CreateTmpFileCall(connection.createBaanDllCall());
        // Returns the path the backend created inside the given directory.
        return call.doCall(path);
    }

	@Override
	public boolean hideMenu(String parentCode, int nodeOrder) throws Exception {
		return false;
	}

	/**
	 * Gets a new connection id.
	 * 
	 * @return a new (next) connection id.
	 */
	private synchronized String getNextConId() {
		String conId = String.valueOf(m_nextConId);
		m_nextConId++;
		return conId;
	}

	private synchronized void setConnection(final String conId, final BackendConnection connection) {
		m_backendConnections.put(conId, connection);
	}

	/**
	 * Returns null for an unknown id; an empty or null id maps to PRIMARY_CON_ID.
	 */
	private synchronized BackendConnection getConnection(String conId) {
		if (StringUtils.isEmpty(conId)) {
			return m_backendConnections.get(PRIMARY_CON_ID);
		} else {
			return m_backendConnections.get(conId);
		}
	}

	/**
	 * Returns the first connected entry in HashMap iteration order, which is not the order of
	 * insertion, or null if none is connected.
	 */
	private synchronized BackendConnection getAnyOpenConnection() {
		for (BackendConnection connection : m_backendConnections.values()) {
			if (connection.isConnected()) {
				return connection;
			}
		}
		return null;
	}

	private synchronized BackendConnection createPrimaryConnection() {
		// Drawing the id from the shared counter means only a primary connection created before
		// any other id is issued is stored under "0".
		final String conId = getNextConId();
		final BackendConnection connection = new BackendConnection(0);
		m_backendConnections.put(conId, connection);
		return connection;
	}

	private synchronized void removeConnection(final String conId) {
		m_backendConnections.remove(conId);
	}

	@Override
	public String getCompanyDescription(String a_company) throws Exception {
		return "";
	}

	/**
	 * Without a tenant the id is the SHA-256 hex of bse + '@' + host (64 hex characters). With a
	 * tenant only the tenant is hashed, so every environment of that tenant yields the same id.
	 */
	private String getBackendId(User a_user, Environment a_environment) {
		String backendId;
		String tenant = a_user.getTenant();
		if (tenant.isEmpty()) {
			backendId = DigestUtils.sha256Hex(a_environment.getBse() + '@' + a_environment.getHost());
		} else {
			backendId = DigestUtils.sha256Hex(tenant);
		}
		return backendId;
	}
}
