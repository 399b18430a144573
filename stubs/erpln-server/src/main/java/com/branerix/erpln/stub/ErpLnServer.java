// Stand-in for the ERP LN server: the listener, its settings and the users it knows.
package com.branerix.erpln.stub;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A plain stand-in for the ERP LN backend: it speaks BaanLogin/rexec, SSL BaanLogin, ipc_boot, the
 * bshell handshake and the DS conversation the connector of 004_erpln expects (and its socket frames
 * on the socketout port), and answers DLL, SQL, BDE, file and transaction requests. It listens on loopback only.
 * <p>
 * Settings (properties file given as first argument, or system properties):
 * <ul>
 * <li>erpln.server.port - port, 0 for a free one (default 7150)</li>
 * <li>erpln.server.users - users file: lines {@code user password [company,...]}
 * (no companies: every company allowed), # starts a comment</li>
 * <li>erpln.server.tables - folder with the tables ({@code <table>.csv})</li>
 * <li>erpln.server.files - sandbox folder for server files</li>
 * <li>erpln.server.syncdata - the EXCHANGE_SYNC_DATA document the synchronizer's configuration call answers
 * (read at each call)</li>
 * <li>erpln.server.socketout.port - also listen there for the connector's socketout activation (the socket
 * frames of SockConnector/SockNetReader; no log-on: the session runs as erpln.server.socketout.user); unset: not</li>
 * <li>erpln.server.socketout.user - the user of the socketout sessions (a user of the users file)</li>
 * <li>erpln.server.rexec.port - also listen there for rexec (the connector dials 512 for it; binding a port below
 * 1024 needs the privilege to); unset: not</li>
 * <li>erpln.server.daemondir - the login daemon folder under the server files (default daemon): SSL BaanLogin's TLS
 * uses its current key store, as the admin console's key-store build leaves it there</li>
 * <li>erpln.server.idp.certificate - the identity provider's signing certificate (PEM or DER file, read at each
 * log-on): SSL BaanLogin accepts a SAML token only with an assertion it signed for the user</li>
 * <li>erpln.server.syncstore - the contacts and activities in LN at the start ({@link SyncStore#load}; none when not set)</li>
 * <li>erpln.server.odm - the objects and documents of the ODM document store ({@link OdmDocumentStore#load};
 * none when not set)</li>
 * <li>erpln.server.tenants - the tenants of the provisioning API at the start ({@link TenantService#load}; none
 * when not set)</li>
 * </ul>
 */
public class ErpLnServer {

	public static final String PORT = "erpln.server.port";
	public static final String USERS = "erpln.server.users";
	public static final String TABLES = "erpln.server.tables";
	public static final String FILES = "erpln.server.files";
	public static final String SYNC_DATA = "erpln.server.syncdata";
	public static final String SOCKETOUT_PORT = "erpln.server.socketout.port";
	public static final String SOCKETOUT_USER = "erpln.server.socketout.user";
	public static final String REXEC_PORT = "erpln.server.rexec.port";
	public static final String DAEMON_DIR = "erpln.server.daemondir";
	public static final String IDP_CERTIFICATE = "erpln.server.idp.certificate";
	public static final String SYNC_STORE = "erpln.server.syncstore";
	public static final String ODM = "erpln.server.odm";
	public static final String TENANTS = "erpln.server.tenants";

	/** A user of the users file. */
	static final class User {
		final String password;
		final List<String> companies;

		User(String a_password, List<String> a_companies) {
			password = a_password;
			companies = a_companies;
		}
	}

	private final Properties m_settings;
	private final Map<String, User> m_users = new HashMap<>();
	private final DllService m_dll = new DllService();
	private final SqlService m_sql;
	private final BdeService m_bde = new BdeService();
	private final TableStore m_tables;
	private final Path m_files;
	private final SyncStore m_syncStore;
	private ServerSocket m_serverSocket;
	private ServerSocket m_socketoutSocket;
	private ServerSocket m_rexecSocket;
	private SslLogin m_sslLogin;

	public ErpLnServer(Properties a_settings) throws IOException {
		m_settings = a_settings;
		m_tables = new TableStore(Paths.get(a_settings.getProperty(TABLES, "tables")));
		m_sql = new SqlService(m_tables);
		m_files = Paths.get(a_settings.getProperty(FILES, System.getProperty("java.io.tmpdir") + "/erpln-server-files"));
		loadUsers(Paths.get(a_settings.getProperty(USERS, "users.txt")));
		m_syncStore = new SyncStore(Paths.get(a_settings.getProperty(SYNC_DATA, "exchange-sync-data.xml")));
		OdmDocumentStore odm = new OdmDocumentStore();
		TenantService tenants = new TenantService();
		if (a_settings.getProperty(SYNC_STORE) != null) {
			m_syncStore.load(Paths.get(a_settings.getProperty(SYNC_STORE)));
		}
		if (a_settings.getProperty(ODM) != null) {
			odm.load(Paths.get(a_settings.getProperty(ODM)));
		}
		if (a_settings.getProperty(TENANTS) != null) {
			tenants.load(Paths.get(a_settings.getProperty(TENANTS)));
		}
		registerBuiltInFunctions();
		m_syncStore.registerOn(this);
		odm.registerOn(this);
		tenants.registerOn(this);
		new com.branerix.erpln.stub.webui.WebUiFunctions(a_settings).registerOn(this);
		new com.branerix.erpln.stub.webui.KeystoreFunctions(a_settings).registerOn(this);
	}

	private void loadUsers(Path a_file) throws IOException {
		for (String line : Files.readAllLines(a_file, StandardCharsets.UTF_8)) {
			String trimmed = line.trim();
			if (trimmed.isEmpty() || trimmed.startsWith("#")) {
				continue;
			}
			String[] fields = trimmed.split("\\s+");
			if (fields.length < 2) {
				throw new IOException("Users file line without password: " + line);
			}
			List<String> companies = (fields.length > 2) ? Arrays.asList(fields[2].split(",")) : null;
			m_users.put(fields[0], new User(fields[1], companies));
		}
	}

	/**
	 * Adds a function the stand-in serves to BaanDLL calls.
	 */
	public void register(String a_dll, String a_method, BackendFunction a_function) {
		m_dll.register(a_dll, a_method, a_function);
	}

	/**
	 * Adds a BDE method the stand-in serves with its own logic (instead of its generic BDE store).
	 */
	public void registerBde(String a_bdeName, String a_method, BdeFunction a_function) {
		m_bde.register(a_bdeName, a_method, a_function);
	}

	private void registerBuiltInFunctions() {
		// query-by-DLL over the tables: in parameter "query" as for BaanSQL
		register("ottstpqrydll", "executeQuery", call -> call.setRows(m_tables.select(call.getString("query"))));
	}

	/**
	 * Starts listening on 127.0.0.1 (and on the socketout and rexec ports when set).
	 *
	 * @return the port listened on
	 */
	public synchronized int start() throws IOException {
		m_sslLogin = new SslLogin(m_files, m_settings.getProperty(DAEMON_DIR, "daemon"), m_settings.getProperty(IDP_CERTIFICATE));
		m_serverSocket = listen(m_settings.getProperty(PORT, "7150"), null);
		if (m_settings.getProperty(SOCKETOUT_PORT) != null) {
			String user = m_settings.getProperty(SOCKETOUT_USER);
			if (!m_users.containsKey(user)) {
				throw new IOException(SOCKETOUT_USER + " names no user of the users file: " + user);
			}
			m_socketoutSocket = listen(m_settings.getProperty(SOCKETOUT_PORT), user);
		}
		if (m_settings.getProperty(REXEC_PORT) != null) {
			m_rexecSocket = listen(m_settings.getProperty(REXEC_PORT), null);
		}
		return m_serverSocket.getLocalPort();
	}

	private ServerSocket listen(String a_port, String a_socketoutUser) throws IOException {
		ServerSocket serverSocket = new ServerSocket(Integer.parseInt(a_port), 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(() -> acceptLoop(serverSocket, a_socketoutUser), "erpln-server-" + serverSocket.getLocalPort());
		acceptor.setDaemon(true);
		acceptor.start();
		return serverSocket;
	}

	public synchronized int getPort() {
		return m_serverSocket.getLocalPort();
	}

	/**
	 * @return the port of the socketout activation, -1 when not listened on
	 */
	public synchronized int getSocketoutPort() {
		return m_socketoutSocket == null ? -1 : m_socketoutSocket.getLocalPort();
	}

	public synchronized void stop() throws IOException {
		for (ServerSocket serverSocket : new ServerSocket[] { m_serverSocket, m_socketoutSocket, m_rexecSocket }) {
			if (serverSocket != null) {
				serverSocket.close();
			}
		}
	}

	private void acceptLoop(ServerSocket a_serverSocket, String a_socketoutUser) {
		while (!a_serverSocket.isClosed()) {
			try {
				Socket socket = a_serverSocket.accept();
				Thread session = new Thread(new ServerSession(this, socket, a_socketoutUser), "erpln-session-" + socket.getPort());
				session.setDaemon(true);
				session.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/**
	 * @return null when user and password are accepted, else the refusal message
	 */
	String checkLogin(String a_user, String a_password) {
		User user = m_users.get(a_user);
		if (user == null || !user.password.equals(a_password)) {
			return "Login incorrect for user " + a_user;
		}
		return null;
	}

	/**
	 * @return null when the SAML token holds an assertion the identity provider signed for the user, else the refusal message
	 */
	String checkSamlLogin(String a_user, String a_token) {
		if (!m_users.containsKey(a_user)) {
			return "Login incorrect for user " + a_user;
		}
		return m_sslLogin.checkToken(a_user, a_token);
	}

	SslLogin getSslLogin() {
		return m_sslLogin;
	}

	/**
	 * @return 0 when the user may open a BDE manager in the company, else error code -2
	 */
	int checkCompany(String a_user, int a_company) {
		User user = m_users.get(a_user);
		if (a_company == -1 || user.companies == null || user.companies.contains(Integer.toString(a_company))) {
			return 0;
		}
		return -2;
	}

	/**
	 * @return the contacts and activities the synchronizer's LN functions work on
	 */
	public SyncStore getSyncStore() {
		return m_syncStore;
	}

	DllService getDllService() {
		return m_dll;
	}

	SqlService getSqlService() {
		return m_sql;
	}

	BdeService getBdeService() {
		return m_bde;
	}

	Path getFilesRoot() {
		return m_files;
	}

	/**
	 * Starts the stand-in: {@code java -cp ... com.branerix.erpln.stub.ErpLnServer [settings.properties]}.
	 */
	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		settings.putAll(System.getProperties());
		if (args.length > 0) {
			try (InputStream in = new FileInputStream(args[0])) {
				settings.load(in);
			}
		}
		ErpLnServer server = new ErpLnServer(settings);
		int port = server.start();
		System.out.println("ERP LN server stand-in listening on 127.0.0.1:" + port
				+ (server.getSocketoutPort() < 0 ? "" : ", socketout on 127.0.0.1:" + server.getSocketoutPort())
				+ (settings.getProperty(REXEC_PORT) == null ? "" : ", rexec on 127.0.0.1:" + settings.getProperty(REXEC_PORT)));
		Thread.currentThread().join();
	}
}
