/*
 * Checks how a managed connection hands out and reuses connection handles, using a fake session
 * layer that only records what it is asked. The first test works on one managed connection
 * directly: a closed handle comes back for the same company, a new one for another company, and
 * destroy closes the session. The second test goes through the connection manager and counts how
 * many fake sessions the factory creates, to show that an idle connection is reused and later
 * destroyed by its close task.
 */
package com.branerix.erpln.jca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.branerix.erpln.jca.BODResponse;
import com.branerix.erpln.protocol.ConnectionConfig;
import com.branerix.erpln.protocol.DispatchBdeResult;
import com.branerix.erpln.protocol.EISMetaData;
import com.branerix.erpln.protocol.JcaHandler;
import com.branerix.erpln.protocol.SessionLayer;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.security.auth.Subject;

import org.junit.Test;

public class ManagedConnectionImplTest {

	/** A session whose BDE managers only remember what they were asked. */
	static class FakeSession implements SessionLayer {
		/**
		 * Each getBdeManager call adds its company here, so the test can check which companies got
		 * a handler and in what order.
		 */
		final List<Integer> companies = new ArrayList<Integer>();
		/**
		 * Each setReplyTimeout call on any handler of this session adds its value here.
		 */
		final List<Integer> timeouts = new ArrayList<Integer>();
		/**
		 * Volatile because the second test reads it after the close task may have closed the
		 * session on another thread.
		 */
		volatile boolean closed;

		public boolean isValid() { return !closed; }
		public void connect(ConnectionConfig c) { }
		public void validate(ConnectionConfig c) { }
		public void close() { closed = true; }
		public void activateListener(BDEConsumer c, byte[] m) { }
		public InputStream openForRead(String f, boolean t, boolean p) { return null; }
		public OutputStream openForWrite(String f, boolean t) { return null; }
		public EISMetaData getMetaData() { return null; }
		public String getStartupMessages() { return null; }

		public JcaHandler getBdeManager(int company) {
			companies.add(company);
			return new JcaHandler() {
				boolean running = true;
				public DispatchBdeResult dispatchBDE(String n, String m, byte[] r) { return null; }
				public BODResponse dispatchBOD(byte[] h, byte[] r) { return null; }
				public byte[] executeBaanDll(byte[] r, Vector<String> e, OutputStream o) { return null; }
				public byte[] executeSQLQuery(byte[] r, Vector<String> e) { return null; }
				public int startLocalTransaction() { return 0; }
				public int abortLocalTransaction() { return 0; }
				public int commitLocalTransaction() { return 0; }
				public int close() { running = false; return 0; }
				// A handler counts as running only while neither it nor its session is closed, so
				// closing the session stops every handler it gave out.
				public boolean isRunning() { return running && !closed; }
				public void setReplyTimeout(int t) { timeouts.add(t); }
			};
		}
	}

	/**
	 * Builds the spec both tests use; the timer delay is the only value that differs between them.
	 */
	private static ConnectionSpecImpl spec(int timerDelay) {
		ConnectionSpecImpl spec = new ConnectionSpecImpl("127.0.0.1", "baanlogin", 1, "bse", "bshell", null, null, -1);
		spec.setUser("u");
		spec.setPassword("p");
		spec.setTimerDelay(timerDelay);
		return spec;
	}

	@Test
	public void closedHandleIsReusedForSameCompanyOnly() throws Exception {
		FakeSession session = new FakeSession();
		ConnectionSpecImpl spec = spec(0);
		ManagedConnectionImpl mc = new ManagedConnectionImpl(new ManagedConnectionFactoryImpl(), spec, session);

		ConnectionImpl first = mc.getConnection(null, spec);
		first.close();
		assertEquals(0, mc.getNumOpenConnections());
		// The closed handle is expected back as the same object and reopened, not replaced by a
		// new one.
		assertSame(first, mc.getConnection(null, spec));
		assertFalse(first.isClosed());

		// A clone with a different company must not get the closed-and-reused handle; it needs a
		// handler of its own.
		ConnectionSpecImpl other = (ConnectionSpecImpl) spec.clone();
		other.setBdeManagerCompany(570);
		ConnectionImpl second = mc.getConnection(null, other);
		assertNotSame(first, second);
		assertEquals(570, second.getBdeManagerCompany());
		assertEquals(2, mc.getNumOpenConnections());
		// The first handler is opened for company -1 and the second for 570, so the session is
		// asked twice.
		assertEquals("[-1, 570]", session.companies.toString());
		// Every new handler is expected to get the reply timeout 43200.
		assertEquals("[43200, 43200]", session.timeouts.toString());

		mc.destroy();
		assertTrue(session.closed);
		assertFalse(first.isRunning());
	}

	@Test
	public void idleConnectionIsReusedAndDestroyedWhenItsCloseTaskRuns() throws Exception {
		final List<FakeSession> sessions = new ArrayList<FakeSession>();
		// Each managed connection the manager creates gets a fresh fake session and its own clone
		// of the spec, so the size of sessions counts how many were created.
		ManagedConnectionFactoryImpl factory = new ManagedConnectionFactoryImpl() {
			@Override
			public ManagedConnection createManagedConnection(Subject s, ConnectionRequestInfo info) {
				FakeSession session = new FakeSession();
				sessions.add(session);
				ConnectionSpecImpl config = (ConnectionSpecImpl) ((ConnectionSpecImpl) info).clone();
				return new ManagedConnectionImpl(this, config, session);
			}
		};
		ConnectionManagerImpl manager = new ConnectionManagerImpl();
		ConnectionSpecImpl spec = spec(1);

		ConnectionImpl connection = (ConnectionImpl) manager.allocateConnection(factory, spec);
		connection.close();
		ConnectionImpl again = (ConnectionImpl) manager.allocateConnection(factory, spec);
		assertSame(connection, again);
		assertEquals(1, sessions.size());

		again.close();
		// The assertion after this sleep expects the close task for a timer delay of 1 to have run
		// by then.
		Thread.sleep(1500);
		assertTrue("idle session destroyed after the timer delay", sessions.get(0).closed);
		// With the first session destroyed, a new allocation must create a second one.
		manager.allocateConnection(factory, spec);
		assertEquals(2, sessions.size());
		manager.destroy();
	}
}
