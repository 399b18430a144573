/*
 * Opens a TCP connection to the backend, logs in with one of three handshakes chosen by the
 * connection method, then uses the raw streams to start ipc_boot and the bshell before handing the
 * socket and streams to a DsMessageServer, which serves BDE, file and metadata requests. m_state
 * moves from IDLE to VALIDATED once connectSetup finishes a login, and to ESTABLISHED once the
 * message server's protocol is initialised; close returns it to IDLE. validate may only start from
 * IDLE, while connect reuses a VALIDATED socket when the method and credentials are unchanged.
 * Every string on the wire is zero-terminated.
 */
package com.branerix.erpln.protocol;

import com.branerix.erpln.jca.BDEConsumer;
import com.branerix.erpln.util.StringUtils;
import com.branerix.erpln.util.encryption.PasswordEncryption;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class DsSessionLayer implements SessionLayer {

	private static final Logger LOG = ESAPI.getLogger(DsSessionLayer.class);

	/**
	 * The single TCP socket for this session; connectSetup replaces it and close sets it to null.
	 * During an SSL login it stays the plain socket underneath the SSL layer.
	 */
	private Socket m_socket;
	/**
	 * Both streams wrap m_socket. baanLoginSSL swaps them for SSL streams for a while and then
	 * restores them, so WriteNullString and ReadNullString always use whichever pair is current.
	 */
	private DataInputStream  m_is;
	private DataOutputStream m_os;
	/**
	 * Rebuilt by initIPCargs on every handleIpcBoot call and then sent by sendIPCargs.
	 */
	private Vector<String> m_ipcboot_args;
	private DsMessageServer m_mesServer;
	private int    m_state;
	private String m_backend;
	private int    m_portNumber;
	private int    m_method;
	/**
	 * Together with m_method, the user and password are remembered so connect can tell whether the
	 * current VALIDATED socket was logged in with the same settings and can be reused.
	 */
	private String m_user;
	private String m_password;
	/**
	 * Stays null until a connect collects at least one message; close does not clear it, and a
	 * later connect with no messages leaves the old text in place.
	 */
	private String m_startupMessages;
	private final SSLStoreParameters m_storeParameters;

	/**
	 * Upper bound, in bytes, for one string read by ReadNullString.
	 */
	private final static int    MAXSTRLEN        = 1024;
	private final static String IPC_BOOT         = "/bin/ipc_boot";
	private final static String IPC_BOOT_VERSION = "6.2";

	// Protocol bytes
	private final static String BL_REQUEST_TAG           = "BaaNLogin";
	private final static String BL_SAML_TAG              = "SamlBaaNLogin";
	private final static int    BL_PROTOCOL_VERSION_1    = 1;
	private final static int    BL_PROTOCOL_VERSION_2    = 2;
	private final static int    BL_ENCRYPT_CYPHER        = 3;
	private final static int    BL_LOGIN_USER            = 1;
	private final static int    BL_LOGIN_TENANT          = 5;
	private final static int    BL_VALIDATE_ONLY         = 0;

	/*
	 * State handling
	 */
	private final static int IDLE          = 0;
	private final static int VALIDATED     = 1;
	private final static int ESTABLISHED   = 2;

	/**
	 * The store parameters are only used when connection method 8 needs an SSL socket factory.
	 */
	public DsSessionLayer(SSLStoreParameters storeParameters) {
	    m_storeParameters = storeParameters;
		m_state = IDLE;

		LOG.info(Logger.EVENT_UNSPECIFIED, "Construct DsSessionLayer, initial state=" + getState());
    }

	/* (non-Javadoc)
	 * @see com.branerix.erpln.protocol.SessionLayer#isValid()
	 */
	@Override
	public boolean isValid() {
		// Being ESTABLISHED is not enough: the message server must also exist, be running and
		// report more than one process.
		return (m_state == ESTABLISHED) &&
		        (m_mesServer != null && m_mesServer.isRunning()
		        && m_mesServer.getNumberProcesses() > 1);
    }

	/* (non-Javadoc)
	 * @see com.branerix.erpln.protocol.SessionLayer#connect(com.branerix.erpln.protocol.ConnectionConfig)
	 */
	@Override
	public void connect(ConnectionConfig a_connectData) throws BaanConnectionException {

		// The summary is built only when info logging is enabled, which saves the string work
		// otherwise.
		if (LOG.isInfoEnabled()) {
			   StringBuffer logmess = new StringBuffer();
			   logmess.append("Setup connection: ")
			    .append("HOST='").append(a_connectData.getBackend()).append("', ")
				.append("TYPE='").append(a_connectData.getConnectionMethodString())
				.append("(").append(a_connectData.getPort()).append(")', ")
				.append("BSE='").append(a_connectData.getBSE()).append("'");
			   StringUtils.addToBuf(logmess,"TENANT",         a_connectData.getTenant());
			   StringUtils.addToBuf(logmess,"CLIENTHOST",     a_connectData.getClientLocationHost());
			   StringUtils.addToBuf(logmess,"CLIENTIP",       a_connectData.getClientLocationIP());
			   StringUtils.addToBuf(logmess,"CLIENTLANGUAGE", a_connectData.getClientLanguage());
			   StringUtils.addToBuf(logmess,"CLIENTLOCALE",   a_connectData.getClientLocale());
			   LOG.info(Logger.EVENT_UNSPECIFIED,logmess.toString());
		}
		/*
		 * Re-setup a connection if the current is not
		 * available or if the connection method or the
		 * credentials have changed.
		 */
		if ( m_state != VALIDATED
			   || m_socket == null
		       || m_method != a_connectData.getConnectionMethod()
		       || ! m_user.equals(a_connectData.getUser())
		       || ! m_password.equals(a_connectData.getPassword()) ) {
			 // A VALIDATED socket left by validate (methods 2 and 8) is reused here. After a
			 // method 1 validate the state is IDLE, and any change of method, user or password
			 // forces a fresh socket and login.
			 connectSetup( a_connectData );
		}

		// The ipc_boot arguments must be sent and acknowledged before the bshell handshake can
		// read its "server oke". Both steps use this class's streams directly, before the message
		// server takes them over.
		handleIpcBoot(a_connectData);
		handleBshellSetup(a_connectData);

		// The message server gets the same socket and wraps the same streams; after this point
		// this class no longer reads from or writes to them itself.
		m_mesServer = new DsMessageServer(m_socket,
				                          new DsNetReader(m_is),
				                          new DsNetWriter(m_os),a_connectData); // DS specific


		m_mesServer.start();
		// These messages are held back and only turned into startup messages after initProtocol
		// succeeds.
		Vector<String> errors = m_mesServer.waitForConnectorCreation();

		try {
			// If initialisation fails, close stops the message server, closes the socket and
			// resets the state to IDLE before the exception is rethrown.
			m_mesServer.initProtocol(4,a_connectData);
		} catch (BaanConnectionException e) {
		    LOG.error(Logger.EVENT_FAILURE, "initProtocol failed", e);
		    close();
		    throw e;
		}

		m_state = ESTABLISHED;
		LOG.info(Logger.EVENT_SUCCESS, "connect: state changed to " + getState());

		// Collect the startup messages so they can be given
		// back to the user interface.

		if ( ! errors.isEmpty() ) {
		  // Messages are joined with a newline after each one, so ["a","b"] gives "a\nb\n".
		  StringBuffer buffer = new StringBuffer();
		  Enumeration<String> e = errors.elements();
		  while ( e.hasMoreElements() ) {
			String message = e.nextElement();
			buffer.append(message).append("\n");
			LOG.info(Logger.EVENT_UNSPECIFIED,message);			
		  }
		  m_startupMessages = buffer.toString();
		}
    }

	/* (non-Javadoc)
	 * @see com.branerix.erpln.protocol.SessionLayer#validate(com.branerix.erpln.protocol.ConnectionConfig)
	 */
	@Override
	public void validate(ConnectionConfig a_connectData)
		throws BaanConnectionException {
		
		// A successful validate or connect leaves the state VALIDATED or ESTABLISHED, so a second
		// validate fails with code 6 until close is called.
		if (m_state != IDLE)
			throw new BaanConnectionException(
				"Illegal state for validate method, state=" + getState(),6);
		
		connectSetup(a_connectData);

		/*
		 * Only for connection method 1 the ipc_boot part is
		 * validated as well; no bshell is needed for that.
		 */
		if (a_connectData.getConnectionMethod() == 1) {

			// For rexec the ipc_boot reply is checked and the socket is then closed, which leaves
			// the state IDLE. For methods 2 and 8 the logged-in socket stays open and VALIDATED
			// for connect to reuse.
			handleIpcBoot(a_connectData);

			close();
		}
	}

	/* (non-Javadoc)
	 * @see com.branerix.erpln.protocol.SessionLayer#close()
	 */
	@Override
	public void close() {

		// The message server is stopped before the socket it reads from is closed.
		if (m_mesServer != null ) {

			if ( m_mesServer.isRunning() ) {
				LOG.info(Logger.EVENT_UNSPECIFIED, "close: stop message server");
				m_mesServer.stopServer();				
			}

			 m_mesServer = null;
	    }

		if (m_socket != null)
		try {
			// An IOException on close is ignored, so the state is still reset to IDLE.
			m_socket.close();
		} catch (IOException e) {
			/* Error cannot be handled */
		}

		// m_is and m_os are not cleared; the next connectSetup replaces them.
		m_socket   = null;
		m_state    = IDLE;
		LOG.info(Logger.EVENT_SUCCESS, "close: state changed to " + getState());
	}

	/* (non-Javadoc)
	 * @see com.branerix.erpln.protocol.SessionLayer#activateListener(com.branerix.erpln.jca.BDEConsumer, byte[])
	 */
	@Override
	public void activateListener(BDEConsumer iConsumer,
			                     byte[] iConsumerMetaData)
		throws BaanConnectionException {

		throw new BaanConnectionException("Not yet implemented",6);

	}

	/* (non-Javadoc)
	 * @see com.branerix.erpln.protocol.SessionLayer#getBdeManager(int)
	 */
	@Override
	public JcaHandler getBdeManager(int iCompany)
	  throws BaanConnectionException{


		// BDE managers come from the message server and are only handed out once connect has
		// reached ESTABLISHED; any other state gives code 6.
		if (m_state == ESTABLISHED) {
			JcaHandler manager =  m_mesServer.getBdeManager(iCompany);
			return manager;
		} else {
			throw  new BaanConnectionException("Not (yet) ready to accept " +
					                      "requests, state=" + getState(),6);
		}
	}
	
	@Override
	public InputStream openForRead(String a_serverFile, boolean a_textMode, boolean a_polling)
			throws IOException, BaanConnectionException {
		if (m_state == ESTABLISHED) {
			// The same ESTABLISHED guard as getBdeManager applies before the call is delegated to
			// the message server.
			InputStream is = m_mesServer.openForRead(a_serverFile, a_textMode, a_polling);
			return is;
		} else {
			throw new BaanConnectionException("Not (yet) ready to accept "
					+ "requests, state=" + getState(),6);
		}
	}

	@Override
	public OutputStream openForWrite(String a_serverFile, boolean a_textMode)
			throws IOException, BaanConnectionException {
		if (m_state == ESTABLISHED) {
			OutputStream os = m_mesServer.openForWrite(a_serverFile, a_textMode);
			return os;
		} else {
			throw new BaanConnectionException("Not (yet) ready to accept "
					+ "requests, state=" + getState(),6);
		}
	}

	@Override
	public EISMetaData getMetaData() {
		// Delegates to the message server built by connect.
		return m_mesServer.getMetaData();
	}


	/* (non-Javadoc)
	 * @see com.branerix.erpln.protocol.SessionLayer#getStartupMessages()
	 */
	@Override
	public String getStartupMessages() {
		return m_startupMessages;
	}

	/*
	 * Private methods
	 */


    private String getState() {
        // Used only to build log and error text; a value outside the three states prints as
        // "UNKNOWN".
        switch (m_state) {
           case IDLE :
             return "IDLE";
           case VALIDATED :
             return "VALIDATED";
           case ESTABLISHED:
             return "ESTABLISHED";
           default :
             return "UNKNOWN";
        }
    }

    /*
     * Setup the connection with the server according to the protocol
     * rexec, BaanLogin or SSL BaanLogin.
     */
	private void connectSetup(ConnectionConfig a_connectData)
		  throws BaanConnectionException{

		// Calling close first drops any old socket and message server and resets the state to
		// IDLE, so a failure below leaves the layer IDLE.
		close(); // Drop any existing connection first

		m_backend    = a_connectData.getBackend();
		m_method     = a_connectData.getConnectionMethod();
		m_user       = a_connectData.getUser();
		m_password   = a_connectData.getPassword();

		// Method 1 always uses the fixed port 512 and ignores the configured port.
		if (m_method == 1)
			m_portNumber = 512 ;
		else
			m_portNumber = a_connectData.getPort();


		try {

			LOG.info(Logger.EVENT_UNSPECIFIED, "Creating socket connection; timeout = " + DsConfig.CONNECTION_TIMEOUT + " ms");
			// The constructor connects without a timeout. setSoTimeout then bounds each read
			// during login, ipc_boot and bshell setup, until handleBshellSetup sets it to 0.
			m_socket   = new Socket(m_backend,m_portNumber);
			m_socket.setTcpNoDelay(true);
			m_socket.setSoTimeout(DsConfig.CONNECTION_TIMEOUT);
			m_is = new DataInputStream(m_socket.getInputStream());
			// Output is buffered, so writeShort calls wait in the buffer until the next
			// WriteNullString or explicit flush sends them.
			m_os = new DataOutputStream(new BufferedOutputStream(m_socket.getOutputStream()));

		} catch (IOException e){
			String message = "Connect with " + m_backend + " (port=" + m_portNumber+ ") failed";
			LOG.error(Logger.EVENT_FAILURE, message, e);
			throw new BaanConnectionException(message,1,e);
		}

		// Method 1 uses rexec and method 8 uses SAML over SSL. Method 2 uses baanLogin1 when the
		// tenant is null or empty and baanLogin2 otherwise.
		switch (a_connectData.getConnectionMethod()){
		case 1 :
			rexec(a_connectData);
			break;
		case 2 :
			if ( a_connectData.getTenant() == null || a_connectData.getTenant().length() <= 0 )
				baanLogin1(a_connectData);
			else
				baanLogin2(a_connectData);
			break;
		case 8 :
			baanLoginSSL(a_connectData);
			break;
		// An unknown method throws code 1, and the state stays IDLE because close already reset
		// it.
		default :
			throw new BaanConnectionException(
			     "Unsupported connection method: " +
			     a_connectData.getConnectionMethod(),1);
		}

		// VALIDATED is reached only when the login method returned without throwing.
		m_state = VALIDATED;
		LOG.info(Logger.EVENT_SUCCESS, "connectSetup: state changed to " + getState());
	}

	/*
	 * Setup the connection with the rexec protocol.
	 * Tenants are not supported with this protocol.
	 */
	private void rexec(ConnectionConfig a_connectData)
	throws BaanConnectionException {

		if ( a_connectData.getTenant() != null && a_connectData.getTenant().length() > 0 )
			throw new BaanConnectionException("Tenant not supported with rexec protocol",6);
		
		// The ipc_boot version is appended to the path, so a BSE of "/b" gives
		// "/b/bin/ipc_boot6.2".
		String cmd = a_connectData.getBSE() + IPC_BOOT + IPC_BOOT_VERSION;
		String response ;

		try {
			// The rexec request is an empty string followed by user, password and command, each
			// zero-terminated and flushed. An empty reply string counts as success.
			WriteNullString("");
			WriteNullString(a_connectData.getUser());
			WriteNullString(a_connectData.getPassword());
			WriteNullString(cmd);
			response = ReadNullString();  /* Should be "" */
		} catch (IOException e) {
			throw new BaanConnectionException("Connection broken during login",
					5,e);
		}

		// Any non-empty reply is returned to the caller as the failure text with code 2.
		if (! response.equals("") )
			throw new BaanConnectionException("Failed to login on Application Server\n" +
					                          "Response: " + response,
					                          2);
	}


	/*
	 * Setup the connection with the BaanLogin Protocol.
	 * In case of error a BaanConnectionException will be thrown.
	 */
	private void baanLogin1(ConnectionConfig a_connectData)
	throws BaanConnectionException {

		String crptUsername       = null;
		String crptPassword       = null;

		// Both the user name and the password go through PasswordEncryption before they are sent;
		// the same is done for tenant logins.
		crptUsername = PasswordEncryption.getEncryptionPassword(a_connectData.getUser());
		crptPassword = PasswordEncryption.getEncryptionPassword(a_connectData.getPassword());
		
		String cmd = a_connectData.getBSE() + IPC_BOOT ;
		
		// Counts the body bytes that follow the size field: the cipher short, each string with its
		// zero byte, the login-type short, the command and the version. With an 8-char user, a
		// 12-char password and BSE "/b": 2+9+13+2+16+4 = 46. String length equals byte count only
		// for single-byte characters.
		int sizeBlockBody = 
				+ 2 // protocol
				+ crptUsername.length()  + 1  // encrypted user
		        + crptPassword.length()  + 1  // encrypted password
				+ 2 // command
			    + cmd.length() + 1 // cmd
				+ IPC_BOOT_VERSION.length() + 1; // ipc_boot version

		String response ;

		try {

			// ***** 1) write data *****
			WriteNullString(BL_REQUEST_TAG);
			m_os.writeShort(BL_PROTOCOL_VERSION_1);
			m_os.writeShort(sizeBlockBody);
			m_os.writeShort(BL_ENCRYPT_CYPHER);
			WriteNullString(crptUsername);
			WriteNullString(crptPassword);
			m_os.writeShort(BL_LOGIN_USER);
			WriteNullString(cmd);
			WriteNullString(IPC_BOOT_VERSION);

			// ***** 2) read reply *****

			short protocolVersion = m_is.readShort();
			// The reply holds a version short, a size short (ignored), a return-code short (also
			// ignored here) and a zero-terminated text. For this login, success depends only on
			// the text being empty.
			m_is.readShort();      // Size of blockbody
			if (protocolVersion != BL_PROTOCOL_VERSION_1)
				throw new BaanConnectionException("illegal BaanLogin protocol version:" + protocolVersion,6);

			m_is.readShort();      // Return code
			response = ReadNullString();

		} catch (IOException e) {
			throw new BaanConnectionException("Connection broken during login",
					                          5,e);
		}

		
		if (! response.equals("") )
			throw new BaanConnectionException("Failed to login on Application Server\n" +
					                          "Response: " + response,
					                          2);
	}


	/*
	 * Setup the connection with the BaanLogin Protocol including a tenant.
	 * In case of error a BaanConnectionException will be thrown.
	 */
	private void baanLogin2(ConnectionConfig a_connectData)
	throws BaanConnectionException {

		String crptUsername       = null;
		String crptAuthentication = null;
		String response ;
		int    iReturnCode        = 0;

		// Unlike baanLogin1, the request carries host, BSE and tenant in place of the ipc_boot
		// command, and no ipc_boot version is sent.
		crptUsername         = PasswordEncryption.getEncryptionPassword(a_connectData.getUser());
		crptAuthentication   = PasswordEncryption.getEncryptionPassword(a_connectData.getPassword());

		String hostname = a_connectData.getBackend();
		String bse      = a_connectData.getBSE();
		String tenant   = a_connectData.getTenant();

		// With an 8-char user, a 12-char password, host "erp01", BSE "/b" and tenant "t1":
		// 2+9+13+2+6+3+3 = 38.
		int sizeBlockBody =
			 2 // protocol
			+ crptUsername.length()  + 1  // encrypted user
		    + crptAuthentication.length()  + 1  // encrypted password
			+ 2 // command
		    + hostname.length() + 1 // hostname
		    + bse.length() + 1 // bse
		    + tenant.length() + 1; // tenant
		

		try {

			// ***** 1) write data *****
			WriteNullString(BL_REQUEST_TAG);
			// The request is sent as version 2, but the reply check below still accepts only
			// version 1.
			m_os.writeShort(BL_PROTOCOL_VERSION_2);
			m_os.writeShort(sizeBlockBody);
			m_os.writeShort(BL_ENCRYPT_CYPHER);
			WriteNullString(crptUsername);
			WriteNullString(crptAuthentication);
			m_os.writeShort(BL_LOGIN_TENANT);
			WriteNullString(hostname);
			WriteNullString(bse);
			WriteNullString(tenant);

			// ***** 2) read reply *****

			short protocolVersion = m_is.readShort();
			m_is.readShort(); // Size of blockbody - Not Used
			if (protocolVersion != BL_PROTOCOL_VERSION_1)
				throw new BaanConnectionException("illegal BaanLogin protocol version:" + protocolVersion,6);

			iReturnCode = m_is.readShort();
			response = ReadNullString();

		} catch (IOException e) {
			throw new BaanConnectionException("Connection broken during login",
					                          5,e);
		}

		
		// Success here depends on the return code; the reply text is only used in the error
		// message.
		if (iReturnCode != 0)
			throw new BaanConnectionException("Failed to login on Application Server\n" +
					                          "ReturnCode: " + iReturnCode + "\n" +
					                          "Response: " + response,
					                          2);
	}

	/*
	 * Setup the connection with the SAML BaanLogin protocol over SSL.
	 * In case of error a BaanConnectionException will be thrown.
	 */
	private void baanLoginSSL(ConnectionConfig a_connectData)
	throws BaanConnectionException {

		String username = a_connectData.getUser();
		// The password field carries a SAML token, which is sent as is without PasswordEncryption.
		String saml     = a_connectData.getPassword();
		String bse      = a_connectData.getBSE();
		String tenant   = a_connectData.getTenant();
		int    iReturnCode;
		String response ;

		boolean hasTenant = (tenant != null && tenant.length() > 0);

		try {

			// ***** 1) send BaanLogin request

			WriteNullString(BL_SAML_TAG);
			// The tag and version go over the plain socket. The flush is needed because writeShort
			// only buffers, and the server must receive them before the handshake starts.
			m_os.writeShort(hasTenant ? BL_PROTOCOL_VERSION_2 : BL_PROTOCOL_VERSION_1);
			m_os.flush(); // Start SSL Handshake

			// ***** 2) Overlay existing OutputStream and InputStream with SSL
			// Socket's Streams, keep the old Streams for later

			SSLSocketFactory sslSocketFactory = getSSLSocketFactory();
			// The SSL socket is layered over the existing connection with autoClose false, so
			// closing it later leaves m_socket open.
			SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(m_socket, m_socket.getInetAddress().getHostAddress(),
			                                                                 m_socket.getPort(), false);
			sslSocket.setUseClientMode(true);
			LOG.debug(Logger.EVENT_UNSPECIFIED, "Start SSL Handshake");
			sslSocket.startHandshake();
			LOG.debug(Logger.EVENT_SUCCESS, "SSL Handshake Completed");

			// The plain streams are saved so they can be put back after the SSL part of the login.
			DataInputStream _is = m_is;
			DataOutputStream _os = m_os;

			m_is = new DataInputStream(sslSocket.getInputStream());
			m_os = new DataOutputStream(new BufferedOutputStream(sslSocket.getOutputStream()));

			// ***** 3) send BaanLogin data

			m_os.writeShort(BL_LOGIN_USER);
			WriteNullString(username);
			WriteNullString(saml);
			WriteNullString(bse);
			if ( hasTenant ) {
				WriteNullString(tenant);						
			}

			// ***** 4) receive BaanLogin reply

			short protocolVersion = m_is.readShort();
			if (protocolVersion != BL_PROTOCOL_VERSION_1)
				throw new BaanConnectionException("illegal BaanLogin protocol version:" + protocolVersion,6);

			iReturnCode = m_is.readShort();
			response = ReadNullString();

			if(LOG.isDebugEnabled()){
				LOG.debug(Logger.EVENT_UNSPECIFIED, "Received BaanLogin reply, code: '" + iReturnCode + "' Response: " + response);
			}

			// ***** 5) close SSL Socket and restore the old Streams

			sslSocket.close();
			m_is = _is;
			m_os = _os;

		} catch (IOException e) {
			throw new BaanConnectionException("Connection broken during login",
					                          5,e);
		}

		if (iReturnCode != 0) {
			throw new BaanConnectionException("Failed to login on Application Server\n" +
					                          "Response: " + response,
					                          2);
		}
	}

	/*
	 * Write a string (as utf-8) with the termination zero to the
	 * socket output buffer. Flush the buffer, so the data is
	 * physically sent to the peer.
	 */
	private void WriteNullString(String str)
		throws IOException {

		// Every call adds one zero byte and flushes, which also sends any shorts still waiting in
		// the buffer.
		String outputStr = str + "\0";
		byte[] byteBuffer = outputStr.getBytes("UTF-8") ;

		m_os.write(byteBuffer);
		m_os.flush();

	}

	/*
	 * Read a zero terminated string (at most MAXSTRLEN bytes) from the
	 * socket input buffer.
	 */
	private String ReadNullString()
		throws IOException {

	    int c;
	    byte buffer[] = new byte[MAXSTRLEN];
	    int i = 0;

	    // The string is read one byte at a time. Reading stops at a zero byte (which is consumed),
	    // at end of stream (-1) or after MAXSTRLEN bytes.
	    c = m_is.read();

	    while (i < MAXSTRLEN && c > 0) {
	        buffer[i++] = (byte)c;
	        c = m_is.read();
	      }

	    String retstr;

	    if (i > 0)
	      retstr = new String (buffer,0,i);
	    else
	      retstr = new String("");

	    return retstr;

	}

	/*
	 * Send the arguments to ipc_boot and check its answer.
	 */
	private void handleIpcBoot(ConnectionConfig a_connectData)
		throws BaanConnectionException {

		String response ;

		// ***** Determine the ipc_boot arguments *****

		try{

			// The arguments are built, then sent, and the reply must be exactly "ipc_boot oke";
			// anything else gives code 3.
			initIPCargs(a_connectData);
			sendIPCargs();
			response = ReadNullString();

		} catch (IOException e) {
			throw new BaanConnectionException("Connection broken during ipc_boot",
					                          3,e);
		}

		if (! response.equals("ipc_boot oke") ){
			throw new BaanConnectionException(
					  "Failed to connect to ipc_boot\n" +
                       "ipc_boot returned: " + response ,3);
		}

	}

	private void initIPCargs(ConnectionConfig a_connectData){

		// 14 is only the starting capacity; command and daemon-option tokens can grow the vector
		// past it.
		m_ipcboot_args = new Vector<>(14);

			// ***** Determine the ipc_boot arguments *****

			m_ipcboot_args.addElement(a_connectData.getBshellName());
			m_ipcboot_args.addElement("0");
			m_ipcboot_args.addElement("549");
			m_ipcboot_args.addElement(a_connectData.getBSE());
			m_ipcboot_args.addElement(a_connectData.getUser());
			m_ipcboot_args.addElement(a_connectData.getUser());
			m_ipcboot_args.addElement("0");
			m_ipcboot_args.addElement("0");
			// Built from the user, the client host and the local port of the socket; user "u1",
			// host "pc1" and port 50123 give "u1@pc1:50123/SOCKET<u1@pc1:50123>".
			String id = a_connectData.getUser()+"@"
				               + a_connectData.getClientLocationHost()
				               + ":" + m_socket.getLocalPort();
			String s = id
			               + "/SOCKET<" + id + ">";
			m_ipcboot_args.addElement(s);
			m_ipcboot_args.addElement("-dsunicode");
			m_ipcboot_args.addElement("-nodebug");


		    // Add the command to the arguments
			if ( a_connectData.getCommand() != null ) {
		      // Tokens that are exactly "--" are dropped; every other token is added in order.
		      QuotedStringTokenizer st = new QuotedStringTokenizer(a_connectData.getCommand());
		      while (st.hasMoreTokens()) {
		        String token = new String(st.nextToken());
		        if ( ! token.equals("--") )
		          m_ipcboot_args.addElement(token);
			  }
		    }

		    // Add the BSHELL_TAG to the arguments
		    m_ipcboot_args.addElement("-set");
		    // The bshell name goes in twice: first as the leading argument and again here as a
		    // -set BSHELL_TAG value.
		    m_ipcboot_args.addElement("BSHELL_TAG=" + a_connectData.getBshellName());

		    m_ipcboot_args.addElement("ottstpjcadaemon");

		    if ( a_connectData.getDaemonOptions() != null ) {
			  // The daemon options are split on whitespace by StringTokenizer's default delimiters
			  // and added after the daemon name.
			  StringTokenizer st = new StringTokenizer( a_connectData.getDaemonOptions());
			  while (st.hasMoreTokens()) {
			    String token = new String(st.nextToken());
			    m_ipcboot_args.addElement(token);
			  }
			}

	}

	/*
	 * Send the argument count followed by the arguments in reverse order.
	 */
	private void sendIPCargs() throws IOException{

		// The count is sent first, then the arguments from last to first, so [a,b,c] is sent as
		// "3","c","b","a", each flushed on its own.
		int i = m_ipcboot_args.size();
		WriteNullString(Integer.toString(i));
		while ( i > 0 ) {
		  --i;
		  WriteNullString(m_ipcboot_args.elementAt(i));
		}

	}

	/*
	 * The bshell server defined in a_connectData will be set up.
	 */
	private void handleBshellSetup( ConnectionConfig a_connectData)
		throws BaanConnectionException{

		String response ;
		try{

			// The handshake reads "server oke", sends "backend!bshell", reads "O.K." and answers
			// "O.K."; any other reply gives code 4, and an I/O error gives code 5.
			response = ReadNullString();
			if (! response.equals("server oke")) {
				throw new BaanConnectionException(
						"Failed to connect to bshell: " + a_connectData.getBshellName() +
						"\n" +
						"bshell returned: " + response,4);
			}

			WriteNullString(a_connectData.getBackend() + "!" + a_connectData.getBshellName());

			response = ReadNullString();

			if (! response.equals("O.K.")) {
				throw new BaanConnectionException(
						"Failed to connect to bshell: " + a_connectData.getBshellName() +
						"\n" +
						"bshell returned: " + response,4);
			}

			WriteNullString("O.K.");
			// From here on, reads on this socket (now done by the message server) can block
			// without a time limit.
			m_socket.setSoTimeout(0); // No timeout anymore (bshell startup is done).

		 } catch (IOException e){
			throw new BaanConnectionException(
					"Failed to connect to bshell: " + a_connectData.getBshellName(),
					5,e);
		 }
	}

	private SSLSocketFactory getSSLSocketFactory() throws BaanConnectionException {
		// The factory comes from the SSLFactoryCache singleton, using the store parameters given
		// to the constructor.
		SSLFactoryCache factoryCache = SSLFactoryCache.getInstance();
		return factoryCache.getSSLSocketFactory(m_storeParameters);
	}

}
