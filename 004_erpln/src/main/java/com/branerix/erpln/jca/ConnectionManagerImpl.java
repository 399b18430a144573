package com.branerix.erpln.jca;

import com.branerix.erpln.protocol.BaanConnectionException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * A standard ConnectionManager. It makes sure that the connections created are
 * shared/reused as much as possible while keeping the pool within the
 * boundaries given by the ConnectionSpec. A matching connection from the idle
 * pool is re-activated first; otherwise an active connection is shared if
 * allowed, the thread is queued when the maximum is reached, or a new physical
 * connection is created.
 */
public class ConnectionManagerImpl implements ConnectionManager, Serializable, ConnectionEventListener {

	/**
	 * Holds the result for a thread waiting on a connection for a
	 * ConnectionSpec. The allocateConnection method will loop while there is
	 * no connection or exception and a retry is requested.
	 */
	private static class ConnectionBucket {
		private ConnectionImpl mConnection;
		private final ConnectionRequestInfo mConfigSpec;
		private ResourceException mException;
		private boolean mRetry;

		public ConnectionBucket(ConnectionRequestInfo configSpec) {
			this.mConfigSpec = configSpec;
		}

		synchronized public ConnectionImpl getConnection() throws ResourceException {
			// Retry counts as a wake-up reason, so a woken thread returns null instead of waiting
			// forever. Interrupts are swallowed, so an interrupted thread keeps waiting.
			while ((mConnection == null) && (mException == null) && (!mRetry)) {
				try {
					this.wait();
				} catch (InterruptedException ie) {
					// Ignore
				}
			}
			if (mException != null)
				throw mException;
			return mConnection;
		}

		synchronized public void setConnection(ConnectionImpl connection) {
			mConnection = connection;
			notifyAll();
		}

		synchronized public void setException(ResourceException exception) {
			mException = exception;
			notifyAll();
		}

		public ConnectionRequestInfo getConnectionSpec() {
			return mConfigSpec;
		}

		synchronized public boolean getRetry() {
			return mRetry;
		}

		synchronized public void setRetry(boolean set) {
			mRetry = set;
			notifyAll();
		}
	}

	private static final Logger LOG = ESAPI.getLogger(ConnectionManagerImpl.class);

	private final ArrayList<ManagedConnectionImpl> mIdleConnections = new ArrayList<ManagedConnectionImpl>();
	private final ArrayList<ManagedConnectionImpl> mActiveConnections = new ArrayList<ManagedConnectionImpl>();
	private Timer mTimer;

	private final ArrayList<ConnectionBucket> mWaitQueue = new ArrayList<ConnectionBucket>();

	ConnectionManagerImpl() {
		/* empty */
	}

	/* ConnectionManager interface implementation */

	/**
	 * Allocates a connection handle, reusing or sharing a managed connection
	 * where possible.
	 */
	@Override
	public Object allocateConnection(ManagedConnectionFactory iManagedConnectionFactory, ConnectionRequestInfo iConnectionRequestInfo)
			throws ResourceException {
		LOG.info(Logger.EVENT_UNSPECIFIED, "allocateConnection()");

		ConnectionBucket bucket;
		ConnectionImpl connection;
		do {
			bucket = doAllocateConnection(iManagedConnectionFactory, iConnectionRequestInfo);
			// Waits outside the manager lock, because doAllocateConnection is synchronized and
			// connectionClosed needs that lock to hand a connection to this bucket. A retry
			// wake-up returns null here, and the loop then runs the whole allocation again.
			connection = bucket.getConnection();
			if (connection != null)
				break;
		} while (bucket.getRetry());

		if (connection == null) {
			throw new ResourceException("Unexpected error in allocateConnection()");
		}
		return connection;
	}

	synchronized private ConnectionBucket doAllocateConnection(ManagedConnectionFactory iManagedConnectionFactory,
			ConnectionRequestInfo iConnectionRequestInfo) throws ResourceException {
		ManagedConnectionImpl managedConnection = null;
		ManagedConnectionFactoryImpl factory = (ManagedConnectionFactoryImpl) iManagedConnectionFactory;

		if (iConnectionRequestInfo instanceof ConnectionSpecImpl) {
			// 1. Check if we have any matching ManagedConnection in
			// the idle pool.
			//
			// 2. If MaxConnections (in ConnectionSpec) is set and sharing
			// is allowed, check if we can find a suitable ManagedConnection
			// in the active pool.
			//
			// 3. If MaxConnections is reached and sharing is not allowed,
			// queue the thread or fail.
			//

			ConnectionSpecImpl connectionSpec = (ConnectionSpecImpl) iConnectionRequestInfo;

			// try idle pool first
			if (!mIdleConnections.isEmpty() && connectionSpec != null) {
				Iterator<?> it = mIdleConnections.iterator();
				managedConnection = (ManagedConnectionImpl) factory.matchManagedConnections(it, null, connectionSpec);
				if (managedConnection != null) {
					LOG.info(Logger.EVENT_UNSPECIFIED, "Re-use connection from idle pool");
					TimerCloseTask task = managedConnection.getCloseTask();
					// Cancelling the close task keeps the idle timer from destroying a connection
					// that is in use again.
					task.cancel();
					mIdleConnections.remove(managedConnection);
					mActiveConnections.add(managedConnection);
				}
			}

			// no match in idle pool
			if (managedConnection == null) {
				// With no active connections, or with maxConnections 0, no limit is checked and a
				// new connection is created.
				if (connectionSpec.getMaxConnections() > 0 && !mActiveConnections.isEmpty()) {
					int count = 0;
					if (connectionSpec.getMaxReferences() > 0) {
						// sharing allowed: reuse an active connection
						managedConnection = getSharedConnection(connectionSpec);
						if (managedConnection != null) {
							LOG.info(Logger.EVENT_UNSPECIFIED, "Share with active connection");
						}
					} else {
						// sharing not allowed: queue or fail when the maximum is reached
						count = getMatchingActiveConnections(connectionSpec);
						if (count >= connectionSpec.getMaxConnections()) {
							if (connectionSpec.getMaxThreads() > 0) {
								// add to queue
								ConnectionBucket bucket = queueBucket(connectionSpec);
								LOG.info(Logger.EVENT_UNSPECIFIED, "Queue thread, wait for closed connection");
								// The bucket has no connection yet, so the caller blocks in
								// getConnection until a close, an error or destroy() wakes it.
								return bucket;
							} else {
								throw new ResourceException("Maximum number of connections reached while sharing not allowed");
							}
						}
					}
				}
			}
		}

		// A request info that is not a ConnectionSpecImpl always gets a new physical connection.
		if (managedConnection == null) {
			LOG.info(Logger.EVENT_UNSPECIFIED, "Allocate a new connection");
			managedConnection = (ManagedConnectionImpl) iManagedConnectionFactory.createManagedConnection(null, iConnectionRequestInfo);
			// Registering as listener is what routes close and error events back to this pool.
			managedConnection.addConnectionEventListener(this);
			mActiveConnections.add(managedConnection);
		}

		ConnectionBucket bucket = new ConnectionBucket(iConnectionRequestInfo);
		ConnectionImpl connection = managedConnection.getConnection(null, iConnectionRequestInfo);
		bucket.setConnection(connection);

		return bucket;
	}

	private ManagedConnectionImpl getSharedConnection(ConnectionSpecImpl iConnectionSpec) {
		ManagedConnectionImpl foundConnection = null;
		ManagedConnectionImpl candidateConnection = null;
		int count = 0;
		int minReferenceCount = Integer.MAX_VALUE;
		int maxReferences = iConnectionSpec.getMaxReferences();

		assert maxReferences > 0;

		for (ManagedConnectionImpl managedConnection : mActiveConnections) {
			ConnectionSpecImpl currentSpec = managedConnection.getConnectionSpec();
			if (currentSpec.equals(iConnectionSpec) && managedConnection.isValid()) {
				count++;
				// Set a managed connection with least connections to the candidate.
				// If any applications request more connections we will match the candidate
				if (managedConnection.getNumOpenConnections() < minReferenceCount) {
					candidateConnection = managedConnection;
					minReferenceCount = managedConnection.getNumOpenConnections();
				}
			}
		}

		// The least-loaded valid connection with an equal spec is the candidate. Once the spec
		// already has maxConnections connections, the candidate is shared whatever its load. Below
		// that limit, it is shared only while it has fewer than maxReferences handles. Example:
		// maxConnections 2, maxReferences 3, one connection holding 3 handles: 3 < 3 fails, so
		// null is returned and a new connection is created.
		if (count > 0) {
			// Check if we should use the candidate
			if (count >= iConnectionSpec.getMaxConnections()) {
				foundConnection = candidateConnection;
			}
			else if (maxReferences != Integer.MAX_VALUE) {
				if ((minReferenceCount < maxReferences)) {
					foundConnection = candidateConnection;
				}
			}
		}
		return foundConnection;
	}

	private int getMatchingActiveConnections(ConnectionSpecImpl iConnectionSpec) {
		int count = 0;

		for (ManagedConnectionImpl managedConnection : mActiveConnections) {
			ConnectionSpecImpl currentSpec = managedConnection.getConnectionSpec();
			if (currentSpec.equals(iConnectionSpec) && managedConnection.isValid()) {
				count++;
			}
		}
		return count;
	}

	private ConnectionBucket queueBucket(ConnectionSpecImpl connectionSpec) throws ResourceException {
		int count = 0;
		for (ConnectionBucket bucket : mWaitQueue) {
			if (bucket.getConnectionSpec().equals(connectionSpec)) {
				count++;
			}
		}
		// The limit counts waiters per spec. Example: with maxThreads 2 and two buckets already
		// queued for an equal spec, a third request fails here.
		if (count >= connectionSpec.getMaxThreads()) {
			throw new ResourceException("Maximum number of connections reached, sharing not allowed and maximum number of threads queued.");
		}
		// Wait for a connection to become available
		ConnectionBucket bucket = new ConnectionBucket(connectionSpec);
		mWaitQueue.add(bucket);

		return bucket;
	}

	/*
	 * ConnectionManager implementation helpers
	 */

	/**
	 * Notifies the connection manager that it may free all ManagedConnections
	 * <p>
	 * Called typically when the ManagedConnectionFactory is to be decommissioned.
	 * All active and idle ManagedConnections are destroyed.
	 */
	synchronized public void destroy() {
		LOG.info(Logger.EVENT_UNSPECIFIED, "destroy()");
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		destroyPool(mIdleConnections);
		destroyPool(mActiveConnections);

		// Waiters get an exception so they do not block forever on a manager that no longer serves
		// them.
		for (ConnectionBucket bucket : mWaitQueue) {
			bucket.setException(new ResourceException("Cleanup"));
		}
		mWaitQueue.clear();
	}

	private void destroyPool(ArrayList<ManagedConnectionImpl> iPool) {
		// A failure is logged and the loop goes on, so the other connections are still destroyed.
		// The pool is cleared either way.
		for (ManagedConnectionImpl managedConnection : iPool) {
			try {
				managedConnection.destroy();
				LOG.debug(Logger.EVENT_SUCCESS, "Managed Connection destroyed:" + managedConnection.toString());
			} catch (ResourceException e) {
				LOG.error(Logger.EVENT_FAILURE, "Failed destroying connection. " + e.getMessage(), e);
			}
		}
		iPool.clear();
	}

	/*
	 * Connection Event Listener Interface Implementation
	 */

	/**
	 * Put ManagedConnection on idle pool.
	 */
	@Override
	public synchronized void connectionClosed(ConnectionEvent iEvent) {
		LOG.info(Logger.EVENT_UNSPECIFIED, "connectionClosed()");
		ManagedConnectionImpl managedConnection = (ManagedConnectionImpl) iEvent.getSource();
		ConnectionSpecImpl connectionSpec = managedConnection.getConnectionSpec();
		ConnectionImpl connection = (ConnectionImpl) iEvent.getConnectionHandle();
		managedConnection.cleanup(connection);

		// no more open connections on this ManagedConnection. Move the
		// ManagedConnection to
		// the idle connection pool
		if (managedConnection.getNumOpenConnections() <= 0) {
			boolean assignedToWaitingThread = false;
			// Hand-off happens only in the non-sharing, queueing mode, the only mode that puts
			// buckets in the wait queue. The connection then stays in the active pool.
			if (connectionSpec.getMaxConnections() > 0 && connectionSpec.getMaxReferences() == 0 && connectionSpec.getMaxThreads() > 0) {
				assignedToWaitingThread = assignToWaitingThread(managedConnection);
			}

			if (!assignedToWaitingThread) {
				mActiveConnections.remove(managedConnection);

				if (connectionSpec.getTimerDelay() > 0) {
					LOG.debug(Logger.EVENT_UNSPECIFIED, "Store in idle pool");
					// Inserted at the front, so the most recently closed connection is the first
					// one the iterator sees.
					mIdleConnections.add(0, managedConnection);
					managedConnection.createCloseTask(this);

					// create java.util.Timer on demand
					if (mTimer == null) {
						// A daemon timer does not keep the JVM alive.
						mTimer = new Timer("IdlePoolTimer", true);
					}
					// kick off the TimerCloseTask
					mTimer.schedule(managedConnection.getCloseTask(), 1000 * connectionSpec.getTimerDelay());
				} else {
					// A TimerDelay of 0 or less skips pooling and closes the connection at once.
					try {
						managedConnection.destroy();
					} catch (ResourceException e) {
						LOG.error(Logger.EVENT_FAILURE, "Failed to destroy the ManagedConnection: " + e.getMessage(), e);
					}
				}
			}
		}
	}

	private boolean assignToWaitingThread(ManagedConnectionImpl managedConnection) {
		ConnectionSpecImpl spec = managedConnection.getConnectionSpec();
		ConnectionBucket foundBucket = null;
		boolean retval = false;

		// The first matching bucket is served, so waiters of one spec are handled in arrival
		// order.
		for (ConnectionBucket bucket : mWaitQueue) {
			if (spec.equals(bucket.getConnectionSpec())) {
				foundBucket = bucket;
				break;
			}
		}
		if (foundBucket != null) {
			boolean retry = false;
			// Removed before the validity check so that a bucket is never served twice. When the
			// check fails or throws, the thread is woken to retry, and false makes the caller park
			// or destroy this connection.
			mWaitQueue.remove(foundBucket);
			// Be sure that the connection is valid
			try {
				if (managedConnection.isValid()) {
					LOG.info(Logger.EVENT_UNSPECIFIED, "Assign closed connection to waiting thread");
					foundBucket.setConnection(managedConnection.getConnection(null, spec));
					retval = true;
				} else {
					retry = true;
				}
			} catch (ResourceException re) {
				retry = true;
			}
			if (retry) {
				LOG.info(Logger.EVENT_UNSPECIFIED, "Awake waiting thread to retry in allocateConnection");
				foundBucket.setRetry(true);
			}
		}
		return retval;
	}

	/**
	 * Callback from the TimerCloseTask scheduled in connectionClosed.
	 * Removes a ManagedConnection from the idle connection pool.
	 * 
	 * @param iManagedConnection
	 *            ManagedConnection to be removed from the idle connection pool
	 */
	synchronized public void deleteManagedConnectionAfterTimer(ManagedConnectionImpl iManagedConnection) {
		LOG.debug(Logger.EVENT_UNSPECIFIED, "Timer expired: destroy managed connection");
		// The task may fire after the connection has been reused or removed, so only a connection
		// still idle is destroyed.
		if (mIdleConnections.contains(iManagedConnection)) {
			// call destroy on ManagedConnection to reset/cleanup real
			// resources and also send a ConnectionEvent.DESTROYED
			try {
				iManagedConnection.destroy();
			} catch (ResourceException e) {
				LOG.error(Logger.EVENT_FAILURE, e.getMessage(), e);
			}
			// Remove from idle connection pool
			mIdleConnections.remove(iManagedConnection);
			LOG.debug(Logger.EVENT_SUCCESS, "removed managedConnection from the Idle connection pool because timer expired");
		}
	}

	@Override
	public synchronized void connectionErrorOccurred(ConnectionEvent iEvent) {
		/*
		 * Reason 6: communication error caused by the BdeHandler
		 */

		LOG.info(Logger.EVENT_UNSPECIFIED, "connectionErrorOccurred()");

		ManagedConnectionImpl managedConnection = (ManagedConnectionImpl) iEvent.getSource();
		// The cast requires every error event to carry a BaanConnectionException. Any other
		// exception type fails with a ClassCastException.
		BaanConnectionException connectException = (BaanConnectionException) iEvent.getException();
		int reason = connectException.getReason();
		// Reason 6 on a still-valid connection drops only this handle. Every other case discards
		// the whole managed connection.
		if ((6 == reason) && managedConnection.isValid()) {
			// error caused by BdeHandler: only drop this connection handle
			LOG.info(Logger.EVENT_UNSPECIFIED, "connectionError reason = '" + reason + "', Communication Error caused by BdeHandler");
			ConnectionImpl connection = (ConnectionImpl) iEvent.getConnectionHandle();
			managedConnection.removeConnection(connection);
			connection.invalidate();

		} else {
			// error caused by Bshell: drop the whole managed connection
			LOG.info(Logger.EVENT_UNSPECIFIED, "connectionError reason = '" + reason + "', Communication Error caused by Bshell");

			try {
				managedConnection.destroy();
			} catch (ResourceException e) {
				// no handling necessary
			}

			// The connection is taken out of both pools and its close task is cancelled, so
			// neither a later match nor the timer touches a destroyed connection.
			mActiveConnections.remove(managedConnection);
			TimerCloseTask task = managedConnection.getCloseTask();
			if (task != null)
				task.cancel();

			// Remove from idle connection pool
			mIdleConnections.remove(managedConnection);
			LOG.debug(Logger.EVENT_SUCCESS, "removed managedConnection from the connection pool because error occurred");

			// Awake a waiting thread for this spec so it can retry in allocateConnection
			ConnectionSpecImpl spec = managedConnection.getConnectionSpec();
			// One waiting thread for the spec is woken to retry, because the freed slot may let it
			// create a new connection.
			Iterator<ConnectionBucket> waitIt = mWaitQueue.iterator();
			while (waitIt.hasNext()) {
				ConnectionBucket waitBucket = waitIt.next();
				if (spec.equals(waitBucket.getConnectionSpec())) {
					waitIt.remove();
					waitBucket.setRetry(true);
					break;
				}
			}
		}
	}

	@Override
	public void localTransactionCommitted(final ConnectionEvent iEvent) {
	}

	@Override
	public void localTransactionRolledback(final ConnectionEvent iEvent) {
	}

	@Override
	public void localTransactionStarted(final ConnectionEvent iEvent) {
	}
}
