// Stand-in for the ERP LN server: one client connection, from login to the end of the DS conversation.
package com.branerix.erpln.stub;

import com.branerix.erpln.protocol.DsAttribute;
import com.branerix.erpln.protocol.DsMessage;
import com.branerix.erpln.protocol.DsNetWriter;
import com.branerix.erpln.protocol.ThreeGLException;
import com.branerix.erpln.util.encryption.PasswordEncryption;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.net.ssl.SSLSocket;

/**
 * Protocol of a session:
 * <ol>
 * <li>login: BaanLogin v1/v2 (user and password encrypted with PasswordEncryption), rexec or SSL BaanLogin
 * (SamlBaaNLogin and version, then in TLS: login type, user, SAML token, BSE, tenant with version 2; the reply in TLS)</li>
 * <li>ipc_boot: the argument count, then the arguments in reverse order; answer "ipc_boot oke"</li>
 * <li>bshell handshake: "server oke", client "backend!bshell", "O.K.", client "O.K."</li>
 * <li>DS conversation: SERVER_INIT, CREATE_PROCESS, the connector object (class 61); then each
 * OLE event (attribute 353 = action) is answered by a CHANGE_OBJECT with 353 = action + 1</li>
 * </ol>
 * A socketout session has no login, ipc_boot and bshell handshake: it runs as its user, and the requests and answers
 * are the socket frames (an i32 indicator, the action, and its fixed fields) that SockConnector writes and
 * SockNetReader reads; they are served as the DS conversation's events.
 */
class ServerSession implements Runnable {

	private static final int INIT_PID = 1;
	private static final int PID = 2;
	private static final int CONNECTOR_OID = 1;
	private static final int PROTOCOL_VERSION = 7;
	/** socket frames from the client: indicator -> the attributes of its fields (0: the BDE manager id) */
	private static final Map<Integer, int[]> CLIENT_FRAMES = Map.ofEntries(Map.entry(14, new int[] { 223, 343 }),
			Map.entry(16, new int[] { 343 }), Map.entry(3, new int[] { 246, 38 }), Map.entry(12, new int[] { 246, 38 }),
			Map.entry(5, new int[] { 349 }), Map.entry(7, new int[] { 349, 52, 215 }), Map.entry(9, new int[] { 349 }),
			Map.entry(11, new int[0]), Map.entry(1, new int[] { 0, 215 }), Map.entry(30, new int[] { 0, 215 }),
			Map.entry(18, new int[] { 0, 14, 22, 215 }), Map.entry(28, new int[] { 0, 33, 215 }), Map.entry(20, new int[] { 0 }),
			Map.entry(22, new int[] { 0 }), Map.entry(24, new int[] { 0 }), Map.entry(26, new int[] { 0 }));
	/** socket frames to the client: indicator -> the attributes of its fields (8 absent: the BDE manager id) */
	private static final Map<Integer, int[]> SERVER_FRAMES = Map.ofEntries(Map.entry(15, new int[] { 223, 200, 62, 15, 52, 274 }),
			Map.entry(17, new int[] { 8 }), Map.entry(19, new int[] { 8, 52, 215 }), Map.entry(29, new int[] { 8, 52, 215 }),
			Map.entry(2, new int[] { 8, 215 }), Map.entry(31, new int[] { 8, 215 }), Map.entry(21, new int[] { 8, 52 }),
			Map.entry(23, new int[] { 8, 52 }), Map.entry(25, new int[] { 8, 52 }), Map.entry(27, new int[] { 8, 52 }),
			Map.entry(4, new int[] { 349 }), Map.entry(6, new int[] { 349, 52, 215 }), Map.entry(8, new int[] { 349, 52 }),
			Map.entry(10, new int[] { 349, 52 }));

	private final ErpLnServer m_server;
	private final Socket m_socket;
	private final String m_socketoutUser;
	private DataInputStream m_in;
	private DataOutputStream m_out;
	private DsNetWriter m_writer;
	private String m_user;
	private FileSandbox m_files;
	private int m_nextOid = CONNECTOR_OID + 1;
	/** BDE manager oid -> its local transaction, null outside a transaction */
	private final Map<Integer, BdeService.Transaction> m_bdeManagers = new HashMap<>();

	/**
	 * @param a_socketoutUser the user of a socketout session, null for a DS session
	 */
	ServerSession(ErpLnServer a_server, Socket a_socket, String a_socketoutUser) {
		m_server = a_server;
		m_socket = a_socket;
		m_socketoutUser = a_socketoutUser;
	}

	@Override
	public void run() {
		try (Socket socket = m_socket) {
			m_in = new DataInputStream(socket.getInputStream());
			m_out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			m_user = m_socketoutUser;
			if (m_user == null && (!login() || !ipcBoot())) {
				return;
			}
			m_files = new FileSandbox(m_server.getFilesRoot());
			m_writer = new DsNetWriter(m_out);
			if (m_socketoutUser == null) {
				converse();
			} else {
				while (handleEvent(readFrame())) {
					// socketout: frame by frame until the connector stops
				}
			}
		} catch (EOFException e) {
			// client closed the connection (e.g. after validating the login only)
		} catch (IOException | ThreeGLException e) {
			// connection broken or protocol violated: the session ends
		} finally {
			if (m_files != null) {
				m_files.closeAll();
			}
		}
	}

	// ---- login, ipc_boot, bshell ----

	private boolean login() throws IOException {
		String tag = readNullString();
		String user;
		String password;
		if (tag.equals("BaaNLogin")) {
			int version = m_in.readShort();
			m_in.readShort(); // size of the block body
			m_in.readShort(); // cypher
			user = decrypt(readNullString());
			password = decrypt(readNullString());
			m_in.readShort(); // login type
			if (version == 2) {
				readNullString(); // host
				readNullString(); // bse
				readNullString(); // tenant
			} else {
				readNullString(); // ipc_boot command
				readNullString(); // ipc_boot version
			}
			String refusal = m_server.checkLogin(user, password);
			String message = (refusal == null) ? "" : refusal;
			byte[] messageBytes = message.getBytes(StandardCharsets.UTF_8);
			m_out.writeShort(1);
			m_out.writeShort(2 + messageBytes.length + 1);
			m_out.writeShort(refusal == null ? 0 : 1);
			writeNullString(message);
			m_user = user;
			return refusal == null;
		} else if (tag.isEmpty()) {
			// rexec: user, password, command; "" is success
			user = readNullString();
			password = readNullString();
			readNullString();
			String refusal = m_server.checkLogin(user, password);
			writeNullString(refusal == null ? "" : "\u0001" + refusal);
			m_user = user;
			return refusal == null;
		} else if (tag.equals("SamlBaaNLogin")) {
			return samlLogin(m_in.readShort());
		}
		writeNullString("\u0001Unknown login protocol");
		return false;
	}

	/**
	 * SSL BaanLogin: the log-on in TLS; after the reply the client ends TLS (close_notify, answered) and goes on in plain.
	 */
	private boolean samlLogin(int a_version) throws IOException {
		DataInputStream plainIn = m_in;
		DataOutputStream plainOut = m_out;
		SSLSocket ssl = m_server.getSslLogin().accept(m_socket);
		m_in = new DataInputStream(ssl.getInputStream());
		m_out = new DataOutputStream(new BufferedOutputStream(ssl.getOutputStream()));
		m_in.readShort(); // login type
		m_user = readNullString();
		String token = readNullString();
		readNullString(); // bse
		if (a_version == 2) {
			readNullString(); // tenant
		}
		String refusal = m_server.checkSamlLogin(m_user, token);
		m_out.writeShort(1);
		m_out.writeShort(refusal == null ? 0 : 1);
		writeNullString(refusal == null ? "" : refusal);
		while (m_in.read() >= 0) {
			// up to the client's close_notify
		}
		m_in = plainIn;
		m_out = plainOut;
		return refusal == null;
	}

	private static String decrypt(String a_encrypted) {
		try {
			return PasswordEncryption.getDecryptedPasswords(a_encrypted);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	private boolean ipcBoot() throws IOException {
		int count = Integer.parseInt(readNullString());
		String[] arguments = new String[count];
		for (int i = count - 1; i >= 0; i--) {
			arguments[i] = readNullString();
		}
		writeNullString("ipc_boot oke");
		writeNullString("server oke");
		readNullString(); // backend!bshell
		writeNullString("O.K.");
		return "O.K.".equals(readNullString());
	}

	private String readNullString() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int c;
		while ((c = m_in.read()) > 0) {
			bytes.write(c);
		}
		if (c < 0) {
			throw new EOFException();
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private void writeNullString(String a_text) throws IOException {
		m_out.write((a_text + "\0").getBytes(StandardCharsets.UTF_8));
		m_out.flush();
	}

	// ---- DS conversation ----

	private void converse() throws IOException, ThreeGLException {
		send(new DsMessage(DsMessage.FAMILY_REQUEST, DsMessage.SERVER_INIT, INIT_PID, 0, new Hashtable<Integer, DsAttribute>()));
		DsMessage initReply = readClientMessage();
		if (initReply.getFamily() != DsMessage.FAMILY_REPLY) {
			throw new ThreeGLException("No reply to SERVER_INIT");
		}
		DsMessage process = new DsMessage(DsMessage.FAMILY_REQUEST, DsMessage.CREATE_PROCESS, PID, 0, new Hashtable<Integer, DsAttribute>());
		process.addAttribute(attr(14, "ottstpjcadaemon"));
		send(process);
		createObject(CONNECTOR_OID, 61, "connector");

		while (true) {
			DsMessage message = readClientMessage();
			if (message.getFamily() == DsMessage.FAMILY_PING) {
				send(message);
			} else if (message.getFamily() == DsMessage.FAMILY_OLE_EVENT) {
				if (!handleEvent(message)) {
					return;
				}
			}
			// replies and signals need no answer
		}
	}

	/**
	 * @return false when the connector was stopped
	 */
	private boolean handleEvent(DsMessage a_event) throws IOException {
		int oid = a_event.getOid();
		int action = intValue(a_event, 353);
		if (oid == CONNECTOR_OID) {
			return handleConnectorEvent(action, a_event);
		}
		if (m_bdeManagers.containsKey(oid)) {
			handleBdeManagerEvent(oid, action, a_event);
		}
		return true;
	}

	private boolean handleConnectorEvent(int a_action, DsMessage a_event) throws IOException {
		switch (a_action) {
		case 14: // init protocol
			send(change(CONNECTOR_OID, 15, attr(223, PROTOCOL_VERSION),
					attr(200, "ERP LN"), attr(62, "10.7 (stand-in)"), attr(15, m_user), attr(52, 1), attr(274, "")));
			break;

		case 16: // open BDE manager
			DsAttribute companyAttr = a_event.getAttribute(343);
			int company = (companyAttr == null) ? -1 : companyAttr.getValueInt();
			int check = m_server.checkCompany(m_user, company);
			if (check == 0) {
				int oid = m_nextOid++;
				m_bdeManagers.put(oid, null);
				createObject(oid, 62, "bdemanager");
			} else {
				send(change(CONNECTOR_OID, 17, attr(8, check)));
			}
			break;

		case 3:
		case 12: // open file
			send(change(CONNECTOR_OID, 4, attr(349, m_files.open(stringValue(a_event, 246), intValue(a_event, 38)))));
			break;

		case 5: // read block
			int readId = intValue(a_event, 349);
			boolean[] eof = new boolean[1];
			byte[] block = m_files.read(readId, eof);
			send(change(CONNECTOR_OID, 6, attr(349, readId), attr(52, block == null ? -1 : (eof[0] ? 1 : 0)),
					attr(215, block == null ? new byte[0] : block)));
			break;

		case 7: // write block
			int writeId = intValue(a_event, 349);
			DsAttribute data = a_event.getAttribute(215);
			boolean written = m_files.write(writeId, data == null ? new byte[0] : data.getValueVoid());
			send(change(CONNECTOR_OID, 8, attr(349, writeId), attr(52, written ? 0 : -1)));
			break;

		case 9: // close file
			int closeId = intValue(a_event, 349);
			send(change(CONNECTOR_OID, 10, attr(349, closeId), attr(52, m_files.close(closeId) ? 0 : -1)));
			break;

		case 11: // stop
			send(new DsMessage(DsMessage.FAMILY_REQUEST, DsMessage.SERVER_CLOSE, INIT_PID, 0, new Hashtable<Integer, DsAttribute>()));
			return false;

		default:
			send(message(3, "Unknown connector action " + a_action));
		}
		return true;
	}

	private void handleBdeManagerEvent(int a_oid, int a_action, DsMessage a_event) throws IOException {
		BdeService bde = m_server.getBdeService();
		byte[] request = a_event.getAttribute(215) == null ? new byte[0] : a_event.getAttribute(215).getValueVoid();
		switch (a_action) {
		case 1: // DLL
			send(change(a_oid, 2, attr(215, m_server.getDllService().handle(request, m_user))));
			break;

		case 18: // BDE
			BdeService.Result result = bde.dispatch(stringValue(a_event, 14), stringValue(a_event, 22), request, m_bdeManagers.get(a_oid));
			send(change(a_oid, 19, attr(52, result.returnValue), attr(215, result.response)));
			break;

		case 28: // BOD: acknowledged with the noun of the document
			String noun;
			try {
				noun = Xml.parse(request).getNodeName();
			} catch (FunctionException e) {
				send(change(a_oid, 29, attr(52, 400), attr(215, Xml.error(e.getMessage()))));
				break;
			}
			String header = new String(a_event.getAttribute(33).getValueVoid(), StandardCharsets.UTF_8);
			String ack = "<Acknowledge><Noun>" + noun + "</Noun><Header>" + escape(header) + "</Header></Acknowledge>";
			send(change(a_oid, 29, attr(52, 200), attr(215, ack.getBytes(StandardCharsets.UTF_8))));
			break;

		case 30: // SQL
			send(change(a_oid, 31, attr(215, m_server.getSqlService().handle(request))));
			break;

		case 20: // start transaction
			boolean started = m_bdeManagers.get(a_oid) == null;
			if (started) {
				m_bdeManagers.put(a_oid, new BdeService.Transaction());
			}
			send(change(a_oid, 21, attr(52, started ? 0 : -1)));
			break;

		case 22: // abort
		case 24: // commit
			BdeService.Transaction transaction = m_bdeManagers.put(a_oid, null);
			if (transaction != null && a_action == 24) {
				bde.commit(transaction);
			}
			send(change(a_oid, a_action + 1, attr(52, transaction != null ? 0 : -1)));
			break;

		case 26: // close
			m_bdeManagers.remove(a_oid);
			send(change(a_oid, 27, attr(52, 0)));
			break;

		default:
			send(message(3, "Unknown BDE manager action " + a_action));
		}
	}

	private void createObject(int a_oid, int a_class, String a_name) throws IOException {
		DsMessage create = new DsMessage(DsMessage.FAMILY_REQUEST, DsMessage.CREATE_OBJECT, PID, a_oid, new Hashtable<Integer, DsAttribute>());
		create.addAttribute(attr(67, a_class));
		create.addAttribute(attr(15, a_name));
		send(create);
	}

	private static DsMessage change(int a_oid, int a_action, DsAttribute... a_attributes) {
		DsMessage change = new DsMessage(DsMessage.FAMILY_REQUEST, DsMessage.CHANGE_OBJECT, PID, a_oid, new Hashtable<Integer, DsAttribute>());
		change.addAttribute(attr(353, a_action));
		for (DsAttribute attribute : a_attributes) {
			change.addAttribute(attribute);
		}
		return change;
	}

	/** A MESSAGE request (type 20): the client adds it to its errors. */
	private static DsMessage message(int a_level, String a_text) {
		DsMessage message = new DsMessage(DsMessage.FAMILY_REQUEST, DsMessage.MESSAGE, PID, 0, new Hashtable<Integer, DsAttribute>());
		message.addAttribute(attr(36, a_level));
		message.addAttribute(attr(11, a_text));
		return message;
	}

	private static String escape(String a_text) {
		return a_text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private void send(DsMessage a_message) throws IOException {
		if (m_socketoutUser == null) {
			m_writer.writeMessage(a_message);
			return;
		}
		// socketout: a BDE manager's creation is frame 17 with its id; SERVER_CLOSE has no frame
		int indicator = a_message.getType() == DsMessage.CREATE_OBJECT ? 17 : intValue(a_message, 353);
		int[] fields = SERVER_FRAMES.get(indicator);
		if (fields == null) {
			return;
		}
		m_out.writeInt(indicator);
		for (int id : fields) {
			DsAttribute attribute = a_message.getAttribute(id);
			if (attribute == null) {
				m_out.writeInt(a_message.getOid());
			} else if (attribute.getDataType() == 3) {
				m_out.writeUTF(stringValue(a_message, id));
			} else if (attribute.getDataType() == 4) {
				m_out.writeInt(attribute.getValueVoid().length);
				m_out.write(attribute.getValueVoid());
			} else {
				m_out.writeInt(attribute.getValueInt());
			}
		}
		m_out.flush();
	}

	/**
	 * Reads a socket frame of the client as the OLE event of the DS conversation (oid: the BDE manager or the connector).
	 */
	private DsMessage readFrame() throws IOException {
		int indicator = m_in.readInt();
		int[] fields = CLIENT_FRAMES.get(indicator);
		if (fields == null) {
			throw new IOException("Unexpected frame from client: " + indicator);
		}
		int oid = CONNECTOR_OID;
		Hashtable<Integer, DsAttribute> attributes = new Hashtable<>();
		attributes.put(353, attr(353, indicator));
		for (int id : fields) {
			if (id == 0) {
				oid = m_in.readInt();
			} else {
				attributes.put(id, readAttribute(id));
			}
		}
		return new DsMessage(DsMessage.FAMILY_OLE_EVENT, DsMessage.OLE_EVENT, PID, oid, attributes);
	}

	private static DsAttribute attr(int a_id, int a_value) {
		DsAttribute attribute = new DsAttribute(a_id);
		attribute.setValue(a_value);
		return attribute;
	}

	private static DsAttribute attr(int a_id, String a_value) {
		DsAttribute attribute = new DsAttribute(a_id);
		attribute.setValue(a_value);
		return attribute;
	}

	private static DsAttribute attr(int a_id, byte[] a_value) {
		DsAttribute attribute = new DsAttribute(a_id);
		attribute.setValue(a_value);
		return attribute;
	}

	private static int intValue(DsMessage a_message, int a_id) {
		DsAttribute attribute = a_message.getAttribute(a_id);
		return attribute == null ? 0 : attribute.getValueInt();
	}

	private static String stringValue(DsMessage a_message, int a_id) {
		try {
			DsAttribute attribute = a_message.getAttribute(a_id);
			return attribute == null ? "" : attribute.getValueString();
		} catch (ThreeGLException e) {
			return "";
		}
	}

	/**
	 * Reads a message the client sends: families 1/3/5/10 in the common format,
	 * 6 signal (type, pid, oid), 7 ping.
	 */
	private DsMessage readClientMessage() throws IOException {
		int previous = m_in.readUnsignedByte();
		int current = m_in.readUnsignedByte();
		while (previous != 154 || current != 234) {
			previous = current;
			current = m_in.readUnsignedByte();
		}
		int family = m_in.readUnsignedShort();
		switch (family) {
		case 1:
		case 3:
		case 5:
		case 10:
			int type = m_in.readUnsignedShort();
			int pid = m_in.readInt();
			int oid = m_in.readInt();
			int count = m_in.readInt();
			Hashtable<Integer, DsAttribute> attributes = new Hashtable<>();
			for (int i = 0; i < count; i++) {
				DsAttribute attribute = readAttribute(m_in.readUnsignedShort());
				attributes.put(attribute.getType(), attribute);
			}
			return new DsMessage(family, type, pid, oid, attributes);
		case 6:
			return new DsMessage(family, m_in.readUnsignedShort(), m_in.readInt(), m_in.readInt(), null);
		case 7:
			return new DsMessage(family, 0, 0, 0, null);
		default:
			throw new IOException("Unexpected message family from client: " + family);
		}
	}

	private DsAttribute readAttribute(int a_id) throws IOException {
		DsAttribute attribute;
		try {
			attribute = new DsAttribute(a_id);
		} catch (IllegalArgumentException e) {
			throw new IOException("Unknown attribute " + a_id);
		}
		switch (attribute.getDataType()) {
		case 3:
			attribute.setValue(m_in.readUTF());
			break;
		case 4:
			byte[] data = new byte[m_in.readInt()];
			m_in.readFully(data);
			attribute.setValue(data);
			break;
		case 5:
			short[] shorts = new short[m_in.readInt()];
			for (int i = 0; i < shorts.length; i++) {
				shorts[i] = m_in.readShort();
			}
			attribute.setValue(shorts);
			break;
		case 6:
		case 8:
			int[] ints = new int[m_in.readInt()];
			for (int i = 0; i < ints.length; i++) {
				ints[i] = m_in.readInt();
			}
			attribute.setValue(ints);
			break;
		default:
			attribute.setValue(m_in.readInt());
		}
		return attribute;
	}
}
