package com.branerix.erpln.stub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branerix.erpln.jca.ConnectionFactoryImpl;
import com.branerix.erpln.jca.ConnectionImpl;
import com.branerix.erpln.jca.ConnectionSpecImpl;
import com.branerix.erpln.jca.bdeclient.BdeSelection;
import com.branerix.erpln.jca.bdeclient.JcaBdeManager;
import com.branerix.erpln.jca.bdeclient.JcaBdeResultException;
import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;
import com.branerix.erpln.jca.sqlclient.BaanSQLQuery;
import com.branerix.erpln.jca.sqlclient.BaanSQLQueryException;
import com.branerix.erpln.protocol.BaanConnectionException;
import com.branerix.erpln.util.XmlUtil;
import com.branerix.erpln.util.encryption.PasswordEncryption;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.resource.ResourceException;
import javax.resource.cci.LocalTransaction;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The connector's jobs end to end against the ERP LN server stand-in on a free loopback port.
 */
public class ConnectorJobsTest {

	private static ErpLnServer s_server;
	private static int s_port;
	private static Path s_dir;

	private ConnectionFactoryImpl m_factory;
	private ConnectionImpl m_connection;

	@BeforeClass
	public static void startServer() throws Exception {
		s_dir = Files.createTempDirectory("erpln-server-test");
		Properties settings = new Properties();
		settings.setProperty(ErpLnServer.PORT, "0");
		settings.setProperty(ErpLnServer.USERS, "sample-data/users.txt");
		settings.setProperty(ErpLnServer.TABLES, "sample-data/tables");
		settings.setProperty(ErpLnServer.FILES, s_dir.resolve("files").toString());
		settings.setProperty(ErpLnServer.SOCKETOUT_PORT, "0");
		settings.setProperty(ErpLnServer.SOCKETOUT_USER, "guest");
		s_server = new ErpLnServer(settings);
		// in: text, times; out: the text repeated; returns the length
		s_server.register("tcstubdll", "repeat", call -> {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < Integer.parseInt(call.getString("times")); i++) {
				sb.append(call.getString("text"));
			}
			call.setOut("result", sb.toString());
			call.setReturnValue(Integer.toString(sb.length()));
		});
		s_port = s_server.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		s_server.stop();
	}

	@Before
	public void createFactory() {
		m_factory = new ConnectionFactoryImpl();
	}

	@After
	public void close() throws Exception {
		if (m_connection != null) {
			m_connection.close();
		}
		m_factory.destroy();
	}

	private static ConnectionSpecImpl spec(String user, String password) {
		ConnectionSpecImpl spec = new ConnectionSpecImpl("127.0.0.1", "baanlogin", s_port, "/bse", "bshell6.2", null, null, -1);
		spec.setUser(user);
		spec.setPassword(password);
		return spec;
	}

	private ConnectionImpl connect() throws ResourceException {
		m_connection = (ConnectionImpl) m_factory.getConnection(spec("jdoe", "secret"));
		return m_connection;
	}

	private static int reason(ResourceException e) {
		return ((BaanConnectionException) e.getCause()).getReason();
	}

	@Test
	public void pooledSessionAndCredentials() throws Exception {
		m_factory.authenticate(spec("jdoe", "secret"));
		try {
			m_factory.authenticate(spec("jdoe", "wrong"));
			fail("wrong password accepted");
		} catch (ResourceException e) {
			assertEquals(BaanConnectionException.LOGIN_ERROR, reason(e));
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("Login incorrect"));
		}

		ConnectionImpl connection = connect();
		assertTrue(connection.isRunning());
		assertEquals("jdoe", connection.getMetaData().getUserName());

		// guest may only use company 100
		ConnectionSpecImpl guest = spec("guest", "guest");
		guest.setBdeManagerCompany(570);
		try {
			m_factory.getConnection(guest);
			fail("company 570 opened for guest");
		} catch (ResourceException e) {
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("No permission to change to this company"));
		}
	}

	@Test
	public void dllCallWithInAndOutParameters() throws Exception {
		Parameter text = new Parameter("text", "in");
		text.setValue("ab");
		Parameter times = new Parameter("times", "in");
		times.setValue(3);
		Parameter result = new Parameter("result", "out");
		BaanDLLCall call = new BaanDLLCall(connect(), null);
		call.setDLL("tcstubdll");
		call.setFunction("repeat");
		call.setReturnType(Parameter.TYPE_LONG);
		call.setParameters(new Parameter[] { text, times, result });

		call.execute();

		assertEquals("ababab", result.getStringValue());
		assertEquals(6L, call.getReturnLongValue());

		call.setFunction("noSuchFunction");
		try {
			call.execute();
			fail("unknown function answered");
		} catch (BaanDLLCallException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Function noSuchFunction not found"));
		}
	}

	private static Element item(String id, String description) {
		Element item = XmlUtil.newDocument().createElement("Item");
		item.getOwnerDocument().appendChild(item);
		XmlUtil.createChildElementWithText(item, "id", id);
		XmlUtil.createChildElementWithText(item, "description", description);
		return item;
	}

	@Test
	public void bdeCallsWithPaging() throws Exception {
		JcaBdeManager manager = new JcaBdeManager(connect());
		for (int i = 1; i <= 5; i++) {
			manager.executeMethod(item("P" + i, i % 2 == 1 ? "odd" : "even"), "create");
		}
		try {
			manager.executeMethod(item("P1", "again"), "create");
			fail("duplicate created");
		} catch (JcaBdeResultException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("P1 already exists"));
		}
		Element shown = manager.executeMethod(item("P3", ""), "show");
		assertEquals("odd", XmlUtil.getTextForNode(XmlUtil.getFirstChildElementNamed(shown, "description", false)));

		// a selection, on every page
		manager.setIteratorFetchSize(2);
		BdeSelection odd = manager.createBdeSelection();
		XmlUtil.createChildElementWithText(odd.getRoot(), "description", "odd");
		List<String> ids = new ArrayList<String>();
		for (Iterator<?> it = manager.executeList("Item", "list", odd, null); it.hasNext();) {
			Element listed = (Element) it.next();
			String id = XmlUtil.getTextForNode(XmlUtil.getFirstChildElement(listed));
			if (id.startsWith("P")) {
				ids.add(id);
			}
		}
		assertEquals("[P1, P3, P5]", ids.toString());
	}

	@Test
	public void sqlQueryFetchedInBlocks() throws Exception {
		BaanSQLQuery query = new BaanSQLQuery(connect(), null);
		query.setQuery("q1", "select tccom001.emno, tccom001.nama from tccom001");
		query.setFetchSize(2);
		query.execute();

		Vector<Element> rows = query.getDataset();
		assertEquals(5, rows.size());
		assertEquals("tccom001", rows.get(4).getNodeName());
		assertEquals("E005", XmlUtil.getTextForNode(XmlUtil.getFirstChildElementNamed(rows.get(4), "emno", false)));
		assertEquals("Eva Visser", XmlUtil.getTextForNode(XmlUtil.getFirstChildElementNamed(rows.get(4), "nama", false)));

		query.setQuery("q2", "select tccom001.nope from tccom001");
		try {
			query.execute();
			fail("unknown column answered");
		} catch (BaanSQLQueryException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Column tccom001.nope not in table tccom001"));
		}
	}

	@Test
	public void serverFileWrittenThenRead() throws Exception {
		ConnectionImpl connection = connect();
		byte[] content = new byte[20000];
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) (i % 251);
		}
		try (OutputStream out = connection.openForWrite("tmp/job.bin", false)) {
			out.write(content);
		}
		byte[] read;
		try (InputStream in = connection.openForRead("tmp/job.bin", false)) {
			read = in.readAllBytes();
		}
		assertArrayEquals(content, read);

		try {
			connection.openForRead("tmp/missing.bin", false);
			fail("missing file opened");
		} catch (IOException e) {
			assertEquals("Open of server file failed", e.getMessage());
		}
	}

	private static ConnectionSpecImpl socketout(int company) {
		ConnectionSpecImpl spec = new ConnectionSpecImpl("127.0.0.1", "socketout", s_server.getSocketoutPort(), null, null, null, null, -1);
		spec.setBdeManagerCompany(company);
		return spec;
	}

	@Test
	public void socketoutServesDllCallsAndFilesAsItsUser() throws Exception {
		m_connection = (ConnectionImpl) m_factory.getConnection(socketout(100));
		assertEquals("guest", m_connection.getMetaData().getUserName());

		Parameter code = new Parameter("usercode", "in");
		code.setValue("guest");
		BaanDLLCall call = new BaanDLLCall(m_connection, null);
		call.setDLL("ottdllreadmenu");
		call.setFunction("getusername");
		call.setReturnType(Parameter.TYPE_STRING);
		call.setParameters(new Parameter[] { code });
		call.execute();
		assertEquals("Guest User", call.getReturnStringValue());

		try (OutputStream out = m_connection.openForWrite("tmp/socketout.txt", true)) {
			out.write("over the socket".getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = m_connection.openForRead("tmp/socketout.txt", true)) {
			assertEquals("over the socket", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}

		// guest may use company 100 only
		try {
			m_factory.getConnection(socketout(570));
			fail("company 570 opened for guest");
		} catch (ResourceException e) {
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("Failed to start bdemanager"));
		}
	}

	@Test
	public void localTransactionCommitsOrRollsBack() throws Exception {
		ConnectionImpl connection = connect();
		JcaBdeManager manager = new JcaBdeManager(connection);
		LocalTransaction transaction = connection.getLocalTransaction();

		transaction.begin();
		manager.executeMethod(item("T1", "rolled back"), "create");
		transaction.rollback();
		try {
			manager.executeMethod(item("T1", ""), "show");
			fail("rolled back item found");
		} catch (JcaBdeResultException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("T1 not found"));
		}

		transaction.begin();
		manager.executeMethod(item("T2", "committed"), "create");
		transaction.commit();
		assertEquals("T2", XmlUtil.getTextForNode(XmlUtil.getFirstChildElement(manager.executeMethod(item("T2", ""), "show"))));
	}

	@Test
	public void connectionPointFromConnectionPointsXml() throws Exception {
		Path file = s_dir.resolve("connectionpoints.xml");
		String xml = "<?xml version='1.0'?>\n<connectionpoints>\n"
				+ "<connectionpoint name='lntest' hostname='127.0.0.1' port='" + s_port + "'>\n"
				+ "<activation type='baanlogin' bse='/bse' bshell='bshell6.2' user='jdoe' password='"
				+ PasswordEncryption.getEncryptionPassword("secret") + "'/>\n"
				+ "</connectionpoint>\n</connectionpoints>\n";
		Files.write(file, xml.getBytes(StandardCharsets.UTF_8));
		m_factory.setLocation(file.toString());

		m_connection = (ConnectionImpl) m_factory.getConnection(new ConnectionSpecImpl("lntest"));

		assertEquals("jdoe", m_connection.getMetaData().getUserName());
	}
}
