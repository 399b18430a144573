package com.branerix.erpln.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branerix.erpln.jca.ConnectionSpecImpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The socket transport against a backend peer on loopback that answers the
 * client frames (i32 indicator + fixed fields) with the frames SockNetReader reads.
 */
public class SocketTransportTest {

	private ServerSocket m_server;
	private Thread m_peer;
	private final SocketSessionLayer m_session = new SocketSessionLayer();

	@Before
	public void startPeer() throws Exception {
		m_server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		m_peer = new Thread(this::serve, "backend-peer");
		m_peer.setDaemon(true);
		m_peer.start();
	}

	@After
	public void stop() throws Exception {
		m_session.close();
		m_server.close();
		m_peer.join(5000);
	}

	private static byte[] readVoid(DataInputStream in) throws Exception {
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		return data;
	}

	private static void writeVoid(DataOutputStream out, byte[] data) throws Exception {
		out.writeInt(data.length);
		out.write(data);
	}

	/** Backend peer: BDE manager ids count from 3, company 999 is refused, a DLL call answers the request upper-cased. */
	private void serve() {
		try (Socket socket = m_server.accept()) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			int nextId = 3;
			while (true) {
				int indicator = in.readInt();
				switch (indicator) {
				case 14: // init: protocol version, company
					in.readInt();
					in.readInt();
					out.writeInt(15);
					out.writeInt(7);
					out.writeUTF("ERP LN");
					out.writeUTF("10.7");
					out.writeUTF("erpuser");
					out.writeInt(1);
					out.writeUTF("");
					break;
				case 16: // open BDE manager: company
					int company = in.readInt();
					out.writeInt(17);
					out.writeInt(company == 999 ? -1 : nextId++);
					break;
				case 1: // execute DLL: id, request
					int id = in.readInt();
					byte[] request = readVoid(in);
					out.writeInt(2);
					out.writeInt(id);
					writeVoid(out, new String(request, StandardCharsets.UTF_8).toUpperCase().getBytes(StandardCharsets.UTF_8));
					break;
				case 11: // stop connector
					return;
				default:
					throw new IllegalStateException("unexpected frame " + indicator);
				}
				out.flush();
			}
		} catch (Exception e) {
			// connection closed by the client
		}
	}

	private ConnectionSpecImpl spec() {
		ConnectionSpecImpl spec = new ConnectionSpecImpl("127.0.0.1", "socketout", m_server.getLocalPort(), null, null, null, null, -1);
		spec.setUser("u");
		spec.setPassword("p");
		return spec;
	}

	@Test
	public void initOpenBdeManagerAndDllCallOverTheSocket() throws Exception {
		m_session.connect(spec());
		assertTrue(m_session.isValid());
		assertEquals("erpuser", m_session.getMetaData().getEISUserName());
		assertEquals(7, m_session.getMetaData().getEISprotocolVersion());

		JcaHandler handler = m_session.getBdeManager(100);
		Vector<String> errors = new Vector<String>();
		byte[] reply = handler.executeBaanDll("<dll/>".getBytes(StandardCharsets.UTF_8), errors, null);
		assertEquals("<DLL/>", new String(reply, StandardCharsets.UTF_8));
		assertTrue(errors.isEmpty());

		try {
			m_session.getBdeManager(999);
			fail("refused BDE manager");
		} catch (BaanConnectionException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Failed to start bdemanager"));
		}
		// the session survives a refused BDE manager
		assertTrue(handler.isRunning());
	}
}
