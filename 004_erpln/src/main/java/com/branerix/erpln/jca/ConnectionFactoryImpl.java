/*
 * Hands out CCI connections by asking a ConnectionManager to allocate them from a
 * ManagedConnectionFactory. Without a supplied manager it builds its own ConnectionManagerImpl,
 * and the no-argument and IExternalActivation constructors also create a
 * ManagedConnectionFactoryImpl. It owns one ConnectionPointsManager: setLocation tells it where to
 * read from, getConnection(ConnectionSpec) loads it and shares it with ConnectionSpecImpl
 * requests, update clears it, and so does destroy when the manager is a ConnectionManagerImpl. Key
 * store, trust store and reply timeout settings reach the managed factory only when it is a
 * ManagedConnectionFactoryImpl and are otherwise dropped.
 */
package com.branerix.erpln.jca;

import com.branerix.erpln.util.ConnectionPointsManager;

import java.io.Serializable;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.resource.Referenceable;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class ConnectionFactoryImpl implements ConnectionFactory,
		Serializable,
		Referenceable {

	/**
	 * The connection factory
	 * 
	 * @serial
	 */
	private ManagedConnectionFactory mManagedConnectionFactory;

	/**
	 * The ConnectionManager
	 * 
	 * @serial
	 */
	private ConnectionManager mConnectionManager;

	/**
	 * Reference
	 * 
	 * @serial
	 */
	private Reference mReference;

	/**
	 * Logger
	 */
	private static final Logger LOG = ESAPI.getLogger(ConnectionFactoryImpl.class);

	/**
	 * Connection points registry
	 */
	private ConnectionPointsManager mConnPointsManager = new ConnectionPointsManager();

	/**
	 * Construct
	 * 
	 * Initializes with an internal ManagedConnectionFactory and
	 * ConnectionManager.
	 * 
	 */
	public ConnectionFactoryImpl() {
		this(new ManagedConnectionFactoryImpl(), null);
	}

	/**
	 * Constructor
	 * 
	 * @param iManagedConnectionFactory
	 *            ManagedConnectionFactory
	 * @param iConnectionManager
	 *            ConnectionManager
	 */
	public ConnectionFactoryImpl(
			ManagedConnectionFactory iManagedConnectionFactory,
			ConnectionManager iConnectionManager) {
		LOG.debug(Logger.EVENT_UNSPECIFIED, "ConnectionFactoryImpl(ManagedConnectionFactory, ConnectionManager)");

		mManagedConnectionFactory = iManagedConnectionFactory;
		// A null manager selects the internal ConnectionManagerImpl, the only kind destroy acts
		// on.
		if (iConnectionManager == null)
			mConnectionManager = new ConnectionManagerImpl();
		else
			mConnectionManager = iConnectionManager;
	}

	/**
	 * Constructor
	 * 
	 * @param activationImpl
	 *            IExternalActivation implementation
	 */
	public ConnectionFactoryImpl(IExternalActivation activationImpl) {
		this(new ManagedConnectionFactoryImpl(activationImpl), null);
	}

	/**
	 * Force a destroy on the connection manager
	 */
	public void destroy() {
		LOG.debug(Logger.EVENT_UNSPECIFIED, "destroy");

		// For any other manager type destroy does nothing, not even clearing the connection
		// points.
		if (mConnectionManager instanceof ConnectionManagerImpl) {
			((ConnectionManagerImpl) mConnectionManager).destroy();
			mConnPointsManager.cleanup();
		}
	}

	/**
	 * The conections points are updated. Cleanup the local connection points
	 * manager
	 * 
	 * @param name
	 *            Name of the Connection Points resource
	 */
	public void update(String name) {
		LOG.debug(Logger.EVENT_UNSPECIFIED, "update connection point " + name);
		// Only empties the cache; the next getConnection(ConnectionSpec) calls load again.
		mConnPointsManager.cleanup();
	}

	/**
	 * Get new connection from ConnectionManager
	 * 
	 * @param iConnectionSpec
	 * @return Connection
	 */
	public Connection getConnection(ConnectionSpec iConnectionSpec)
			throws ResourceException {
		LOG.debug(Logger.EVENT_UNSPECIFIED, "getConnection(ConnectionSpec)");

		// The spec is handed to allocateConnection as request info, so it must implement both
		// interfaces; ActivationSpecImpl does.
		if (!(iConnectionSpec instanceof ConnectionRequestInfo))
			throw new ResourceException("Wrong type of iConnectionSpec");

		/* In case of a connection spec the connection points must be known */
		if (iConnectionSpec instanceof ConnectionSpecImpl) {
			// load runs on every ConnectionSpecImpl request, then the same shared manager instance
			// is attached to the spec.
			mConnPointsManager.load();
			((ConnectionSpecImpl) iConnectionSpec)
					.setConnectionPointsManager(mConnPointsManager);
		}

		// The cast assumes the manager returns a CCI Connection handle; anything else raises
		// ClassCastException.
		return (Connection) (mConnectionManager.allocateConnection(
				mManagedConnectionFactory,
				(ConnectionRequestInfo) iConnectionSpec));
	}

	@Override()
	public Connection getConnection() throws ResourceException {
		LOG.debug(Logger.EVENT_UNSPECIFIED, "getConnection()");

		// Null request info: no spec settings reach the managed factory and the connection points
		// are not loaded.
		return (Connection) (mConnectionManager.allocateConnection(
				mManagedConnectionFactory, null));
	}

	@Override()
	public ResourceAdapterMetaData getMetaData() throws ResourceException {
		LOG.debug(Logger.EVENT_UNSPECIFIED, "getMetaData()");
		return new ResourceAdapterMetaDataImpl();
	}

	@Override()
	public RecordFactory getRecordFactory() throws ResourceException {
		LOG.debug(Logger.EVENT_UNSPECIFIED, "getRecordFactory()");

		throw new ResourceException(
				"ConnectionFactoryImpl.getRecordFactory() not implemented");
	}

	@Override()
	public void setReference(Reference iReference) {
		// A null reference throws NullPointerException here, before anything is stored.
		LOG.debug(Logger.EVENT_UNSPECIFIED, "setReference((Reference) "
				+ iReference.toString() + ")");

		mReference = iReference;
	}

	@Override()
	public Reference getReference() throws NamingException {
		LOG.debug(Logger.EVENT_UNSPECIFIED, "getReference()");
		// Null until setReference has been called.
		return mReference;
	}

	public void authenticate(ConnectionSpec iConnectionSpec)
			throws ResourceException {
		LOG.debug(Logger.EVENT_UNSPECIFIED, "authenticate(ConnectionSpec)");

		// Unlike the setters below, the cast that follows has no type check, so another managed
		// factory type raises ClassCastException.
		if (!(iConnectionSpec instanceof ConnectionRequestInfo))
			throw new ResourceException("Wrong type of iConnectionSpec");
		((ManagedConnectionFactoryImpl) mManagedConnectionFactory)
				.authenticate((ConnectionRequestInfo) iConnectionSpec);
	}

	/**
	 * Set connection points file
	 * 
	 * @param iFilename
	 */
	public void setLocation(String iFilename) {
		// Only records the location; it takes effect when getConnection(ConnectionSpec) next calls
		// load.
		mConnPointsManager.setConnectionPointsLocation(iFilename);
	}

	public ConnectionPointsManager getConnectionPointsManager() {
		// Returns the shared instance that connection specs also receive.
		return mConnPointsManager;
	}
	
	public void setKeyStore(String iPath, String iPassword) {
		// Ignored when the managed factory is of another type; the same holds for the trust store
		// and reply timeout setters.
		if (mManagedConnectionFactory instanceof ManagedConnectionFactoryImpl) {
			((ManagedConnectionFactoryImpl) mManagedConnectionFactory).setKeyStore(iPath, iPassword);
		}
	}

	public void setTrustStore(String iPath, String iPassword) {
		if (mManagedConnectionFactory instanceof ManagedConnectionFactoryImpl) {
			((ManagedConnectionFactoryImpl) mManagedConnectionFactory).setTrustStore(iPath, iPassword);
		}
	}

    public void setReplyTimeout(int timeout) {
        if (mManagedConnectionFactory instanceof ManagedConnectionFactoryImpl) {
            ((ManagedConnectionFactoryImpl) mManagedConnectionFactory).setReplyTimeout(timeout);
        }
    }
}
