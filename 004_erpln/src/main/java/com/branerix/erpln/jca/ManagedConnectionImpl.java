package com.branerix.erpln.jca;

import com.branerix.erpln.protocol.BaanConnectionException;
import com.branerix.erpln.protocol.EISMetaData;
import com.branerix.erpln.protocol.JcaHandler;
import com.branerix.erpln.protocol.SessionLayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * A physical connection (session) to the backend. Each connection handle
 * (ConnectionImpl) has its own BDE manager on the session; a closed handle
 * is reused for a later request of the same BDE manager company.
 */
public class ManagedConnectionImpl implements ManagedConnection {

	private static final Logger LOG = ESAPI.getLogger(ManagedConnectionImpl.class);

	private final ManagedConnectionFactoryImpl mFactory;
	private final ConnectionSpecImpl mConnectionSpec;
	private final SessionLayer mSession;
	private final List<ConnectionImpl> mConnections = new ArrayList<ConnectionImpl>();
	private final List<ConnectionEventListener> mListeners = new ArrayList<ConnectionEventListener>();
	private TimerCloseTask mCloseTask;
	private ActivationSpecImpl mActivationSpec;
	private PrintWriter mLogWriter;
	private volatile boolean mCleaningUp;

	public ManagedConnectionImpl(ManagedConnectionFactoryImpl iFactory, ConnectionSpecImpl iConnectionSpec, SessionLayer iSession) {
		mFactory = iFactory;
		mConnectionSpec = iConnectionSpec;
		mSession = iSession;
	}

	/**
	 * Returns a connection handle for the BDE manager company of the request
	 * (the company of this managed connection's spec when no request is given).
	 */
	@Override
	public synchronized ConnectionImpl getConnection(Subject iSubject, ConnectionRequestInfo iConnectionRequestInfo)
			throws ResourceException {
		ConnectionSpecImpl spec = (iConnectionRequestInfo instanceof ConnectionSpecImpl)
				? (ConnectionSpecImpl) iConnectionRequestInfo : mConnectionSpec;
		int company = spec.getBdeManagerCompany();

		for (ConnectionImpl connection : mConnections) {
			if (connection.isClosed() && connection.getBdeManagerCompany() == company && connection.isRunning()) {
				LOG.debug(Logger.EVENT_UNSPECIFIED, "getConnection(): reuse closed handle of company " + company);
				connection.setOpened();
				return connection;
			}
		}

		try {
			JcaHandler handler = mSession.getBdeManager(company);
			handler.setReplyTimeout(mFactory.getReplyTimeout());
			ConnectionImpl connection = new ConnectionImpl(this, handler, company);
			mConnections.add(connection);
			return connection;
		} catch (BaanConnectionException e) {
			LOG.error(Logger.EVENT_FAILURE, "getConnection(): no BDE manager", e);
			throw new ResourceException("Starting a BDE manager failed", e);
		}
	}

	/**
	 * A handle was closed by the application: it stays for reuse unless its
	 * BDE manager is gone.
	 */
	public synchronized void cleanup(ConnectionImpl iConnection) {
		if (iConnection != null && !iConnection.isRunning()) {
			mConnections.remove(iConnection);
		}
	}

	/**
	 * Forgets a handle (after a connection error of its BDE manager).
	 */
	public synchronized void removeConnection(ConnectionImpl iConnection) {
		mConnections.remove(iConnection);
	}

	/**
	 * @return the number of handles not closed by the application
	 */
	public synchronized int getNumOpenConnections() {
		int count = 0;
		for (ConnectionImpl connection : mConnections) {
			if (!connection.isClosed()) {
				count++;
			}
		}
		return count;
	}

	public boolean isValid() {
		return mSession.isValid();
	}

	/**
	 * Invalidates all handles (their BDE managers are closed); the listeners
	 * get no close events for these handles.
	 */
	@Override
	public void cleanup() throws ResourceException {
		List<ConnectionImpl> connections;
		synchronized (this) {
			connections = new ArrayList<ConnectionImpl>(mConnections);
			mConnections.clear();
		}
		mCleaningUp = true;
		try {
			for (ConnectionImpl connection : connections) {
				connection.invalidate();
			}
		} finally {
			mCleaningUp = false;
		}
	}

	/**
	 * Invalidates all handles and closes the session.
	 */
	@Override
	public void destroy() throws ResourceException {
		LOG.debug(Logger.EVENT_UNSPECIFIED, "destroy()");
		cleanup();
		mSession.close();
	}

	/**
	 * Tells the connection event listeners about an event of a handle.
	 */
	public void sendEvent(int iEventType, Exception iException, Object iConnectionHandle) {
		if (mCleaningUp) {
			return;
		}
		ConnectionEvent event = (iException == null) ? new ConnectionEvent(this, iEventType)
				: new ConnectionEvent(this, iEventType, iException);
		event.setConnectionHandle(iConnectionHandle);

		List<ConnectionEventListener> listeners;
		synchronized (mListeners) {
			listeners = new ArrayList<ConnectionEventListener>(mListeners);
		}
		for (ConnectionEventListener listener : listeners) {
			switch (iEventType) {
			case ConnectionEvent.CONNECTION_CLOSED:
				listener.connectionClosed(event);
				break;
			case ConnectionEvent.CONNECTION_ERROR_OCCURRED:
				listener.connectionErrorOccurred(event);
				break;
			case ConnectionEvent.LOCAL_TRANSACTION_STARTED:
				listener.localTransactionStarted(event);
				break;
			case ConnectionEvent.LOCAL_TRANSACTION_COMMITTED:
				listener.localTransactionCommitted(event);
				break;
			case ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK:
				listener.localTransactionRolledback(event);
				break;
			default:
				LOG.error(Logger.EVENT_FAILURE, "Unknown connection event type: " + iEventType);
			}
		}
	}

	@Override
	public void addConnectionEventListener(ConnectionEventListener iListener) {
		synchronized (mListeners) {
			mListeners.add(iListener);
		}
	}

	@Override
	public void removeConnectionEventListener(ConnectionEventListener iListener) {
		synchronized (mListeners) {
			mListeners.remove(iListener);
		}
	}

	@Override
	public void associateConnection(Object iConnection) throws ResourceException {
		throw new NotSupportedException("associateConnection not supported");
	}

	@Override
	public LocalTransaction getLocalTransaction() throws ResourceException {
		throw new NotSupportedException("Use the local transaction of the connection handle");
	}

	@Override
	public XAResource getXAResource() throws ResourceException {
		throw new NotSupportedException("XA transactions not supported");
	}

	@Override
	public MetaData getMetaData() throws ResourceException {
		return new MetaData(mSession.getMetaData());
	}

	@Override
	public PrintWriter getLogWriter() throws ResourceException {
		return mLogWriter;
	}

	@Override
	public void setLogWriter(PrintWriter iLogWriter) throws ResourceException {
		mLogWriter = iLogWriter;
	}

	public InputStream openForRead(String iServerFile, boolean iTextMode, boolean iPolling)
			throws IOException, BaanConnectionException {
		return mSession.openForRead(iServerFile, iTextMode, iPolling);
	}

	public OutputStream openForWrite(String iServerFile, boolean iTextMode) throws IOException, BaanConnectionException {
		return mSession.openForWrite(iServerFile, iTextMode);
	}

	public String getStartupMessages() {
		return mSession.getStartupMessages();
	}

	/**
	 * Lets the backend publish BDE messages to the consumer.
	 */
	public void activateListener(BDEConsumer iConsumer) throws ResourceException {
		try {
			mSession.activateListener(iConsumer, new byte[0]);
		} catch (BaanConnectionException e) {
			throw new ResourceException("Activating the listener failed", e);
		}
	}

	/**
	 * Creates a new close task for this connection (the idle pool schedules it).
	 */
	public void createCloseTask(ConnectionManagerImpl iConnectionManager) {
		mCloseTask = new TimerCloseTask(iConnectionManager, this);
	}

	/**
	 * @return the last close task created, null when none
	 */
	public TimerCloseTask getCloseTask() {
		return mCloseTask;
	}

	public ConnectionSpecImpl getConnectionSpec() {
		return mConnectionSpec;
	}

	public ManagedConnectionFactory getManagedConnectionFactory() {
		return mFactory;
	}

	public void setActivationSpec(ActivationSpecImpl iActivationSpec) {
		mActivationSpec = iActivationSpec;
	}

	/**
	 * Meta data of the connection, for the container and for the application.
	 */
	public static class MetaData implements ManagedConnectionMetaData, ConnectionMetaData {

		private final EISMetaData mEisMetaData;

		MetaData(EISMetaData iEisMetaData) {
			mEisMetaData = iEisMetaData;
		}

		@Override
		public String getEISProductName() {
			return mEisMetaData == null ? "" : mEisMetaData.getProductName();
		}

		@Override
		public String getEISProductVersion() {
			return mEisMetaData == null ? "" : mEisMetaData.getProductVersion();
		}

		@Override
		public int getMaxConnections() {
			return 0; // no limit known
		}

		/**
		 * @return the EIS user of the session
		 */
		@Override
		public String getUserName() {
			return mEisMetaData == null ? "" : mEisMetaData.getEISUserName();
		}
	}
}
