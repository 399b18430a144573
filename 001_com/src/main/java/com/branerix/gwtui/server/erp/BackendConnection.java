package com.branerix.gwtui.server.erp;

import com.branerix.erpln.jca.BDERequestRecord;
import com.branerix.erpln.jca.BDEResponseRecord;
import com.branerix.erpln.jca.ConnectionFactoryImpl;
import com.branerix.erpln.jca.ConnectionImpl;
import com.branerix.erpln.jca.ConnectionSpecImpl;
import com.branerix.erpln.jca.InteractionSpecBde;
import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.protocol.BaanConnectionException;
import com.branerix.gwtui.server.LoginException;
import com.branerix.gwtui.server.ln.KeystoreResource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.resource.ResourceException;
import javax.resource.cci.Interaction;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * A class which keeps a connection to an Infor ERP LN Server
 * 
 */
public class BackendConnection {
    /**
     * A {@link BaanDLLCall} with a delay for every call, 
     * good for simulating slow network connections.
     */
    private static class DelayedBaanDLLCall extends BaanDLLCall {
        private final int m_connectionDelay;
        @Override
        public void execute() throws BaanDLLCallException {
            try {
                Thread.sleep(m_connectionDelay);
            } catch (InterruptedException e) {
                /* eat exceptions */
            }
            super.execute();
        }
        
        public DelayedBaanDLLCall(int connectionDelay) {
            m_connectionDelay = connectionDelay;
        }
    }
    
    private static final Logger LOG = ESAPI.getLogger(BackendConnection.class);
    
	/**
	 * Wraps the JCA-connection object that controls the state of the
	 * connection
	 */
	private ConnectionImpl m_jcaConnection = null;
	/**
	 * The connection spec used.
	 */
	private ConnectionSpecImpl m_spec;
	
	/**
	 * Object used for synchronization in asynchronous connecting.
	 */
	private final Object m_syncObject = new Object();
	
	/**
	 * True when we started connecting.
	 */
	private boolean m_connecting = false;

	/**
     * Delay in milliseconds before every DLL call, used to simulate
     * a slow connection to the ERP LN backend. 0 means no delay.
     */
    private final int m_connectionDelay;
	
	/**
	 * Jca connection factory instance.
	 */
	private final ConnectionFactoryImpl m_factory;	
	
	/**
	 * The global keystore to use for all instances of {@link BackendConnection}.
     * Accessing to this MUST always be synced to 
     * keep up the memory visibility constraints.
	 */
	private static KeystoreResource s_keystore;
	
	/**
	 * Set if exception occurs during
	 * async connection.
	 */
	private ResourceException m_exception;
	
    /**
     * Create a BackendConnection.
     * @param a_connectionDelay Milliseconds the
     * DLL-calls wait
     */
	public BackendConnection(int a_connectionDelay) {
		// A reply timeout of -1 is never passed on, so the factory keeps its own default.
		this(a_connectionDelay, -1);
	}
	
	/**
	 * Create a BackendConnection.
	 * @param a_connectionDelay Milliseconds the
	 * DLL-calls wait
     * @param a_replyTimeout replyTimeout in milliseconds
	 */
    public BackendConnection(int a_connectionDelay, int a_replyTimeout) {
        m_connectionDelay = a_connectionDelay;
        m_factory = new ConnectionFactoryImpl();
        // Zero or negative values leave the factory's reply timeout untouched.
        if(a_replyTimeout > 0) {
            m_factory.setReplyTimeout(a_replyTimeout);
        }

        // The shared keystore is read once, here, and used as both key store and trust store. A
        // later setTrust does not affect factories that already exist.
        KeystoreResource keystore = getTrust();
        if (keystore != null) {
            m_factory.setKeyStore(keystore.getPath(),
                    keystore.getPassword());
            m_factory.setTrustStore(keystore.getPath(),
                    keystore.getPassword());
        }
    }
    
    /**
     * Create a shared BackendConnection
     * @param other
     */
    private BackendConnection(BackendConnection other,
            ConnectionImpl newConnection, ConnectionSpecImpl connectionSpec) {
        // A shared instance reuses the same factory, so it has the same keystore, reply timeout
        // and delay as the instance it came from.
        m_connectionDelay = other.m_connectionDelay; // is final
        m_factory = other.m_factory; // is final
        
        m_spec = connectionSpec;
        m_jcaConnection = newConnection;
    }
    

    /**
     * Open a connection that shares the erp/ln socket with this BackendConnection.
     * @param bdeManagerCompany 
     * @throws ResourceException 
     */
    public BackendConnection openSharedConnection(int bdeManagerCompany) throws ResourceException {
        if(!isConnected())
            throw new ResourceException("Not connected");
        
        ConnectionSpecImpl connectionSpec;
        // The spec is cloned only when the company differs, so the original connection's spec is
        // never changed. Otherwise both connections hold the same spec object.
        if(bdeManagerCompany != m_spec.getBdeManagerCompany()) {
            connectionSpec = (ConnectionSpecImpl) m_spec.clone();
            connectionSpec.setBdeManagerCompany(bdeManagerCompany);
        } else {
            connectionSpec = m_spec;
        }
        
        // The connection comes from the same factory as this one, which is what lets it share the
        // erp/ln socket.
        ConnectionImpl newConnection = 
                (ConnectionImpl) m_factory.getConnection(connectionSpec);
        return new BackendConnection(this, newConnection, connectionSpec);
    }
    
    /**
     * Can verify existing credentials by actually 
     * authenticating against the the backend.
     * @param a_spec
     * @throws LoginException
     */
    public boolean backendAuthenticate(ConnectionSpecImpl a_spec)
            throws LoginException {

        boolean authenticated = false;
        try {
            LOG.info(Logger.EVENT_UNSPECIFIED, "backendAuthenticate()");
            // For socketout, no backend check happens and the answer is always true.
            if ("socketout".equals(a_spec.getActivationType())) {
                /*
                 * When connecting through backend we cannot authenticate
                 * directly. We'll just have to wait for the connection to the
                 * backend to get established.
                 */
                return true;
            }
            m_factory.authenticate(a_spec);
            authenticated = true;
        } catch (ResourceException e) {
            // A ResourceException without a BaanConnectionException cause is not rethrown, and the
            // method returns false.
            Throwable cause = e.getCause();
            if (cause != null && (cause instanceof BaanConnectionException)) {
                BaanConnectionException conException = (BaanConnectionException) cause;
                // Reason 2, and reason 3 with rexec, return false. Reason 1 gets its own message.
                // Every other reason is reported as a login failure.
                switch (conException.getReason()) {
                case 1:
                    throw new LoginException(e, "mess.login.host.error");
                case 2:
                    return authenticated;
                case 3:
                    if ("rexec".equals(a_spec.getActivationType())) {
                        return authenticated;
                    }
                    break;
                default:
                    break;
                }
                throw new LoginException(e, "mess.login.failure");
            }
        }

        return authenticated;
    }

    /**
	 * @return true if this connection represents a connection to backend.
	 */
	public boolean isConnected() {
		return (m_jcaConnection != null);
	}

    /**
     * Connect to backend.
     * @param a_spec
     * @throws ResourceException 
     */
    public void connect(ConnectionSpecImpl a_spec) throws ResourceException {
        LOG.info(Logger.EVENT_SUCCESS, "connect()");

        // The caller's spec object is modified and kept, even when a connection already exists and
        // no new one is made.
        m_spec = a_spec;
        // Only one connection per user, with an unlimited number of references (-1)
        m_spec.setMaxConnections(1);
        m_spec.setMaxReferences(-1);
        // Calling this again while connected keeps the existing connection but replaces m_spec.
        if (m_jcaConnection == null) {
            m_jcaConnection = (ConnectionImpl) m_factory
                    .getConnection(m_spec);
        }
            
    }
    
    /**
     * Connect asynchronously to backend.
     * @param a_spec
     */
    public void connectAsync(final ConnectionSpecImpl a_spec) {
        LOG.info(Logger.EVENT_SUCCESS, "connectAsync()");
        
        // The check and the setting of m_connecting happen under one lock, so concurrent callers
        // start at most one connect thread.
        synchronized (m_syncObject) {
            // don't connect if we are connecting or connected
            if(m_jcaConnection != null || m_connecting)
                return;
            
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // The worker holds the monitor for the whole connect. A second connectAsync
                    // blocks here until it finishes, and notifyAll then wakes every
                    // waitForConnected caller.
                    synchronized (m_syncObject) {
                        try {
                            connect(a_spec);
                        } catch (ResourceException e) {
                            m_exception = e;
                        }
                        m_connecting = false;
                        m_syncObject.notifyAll();
                    }
                    
                }
            };
            // This is set before the thread starts, so a waiter that arrives before the thread
            // runs still waits.
            m_connecting = true;
            // A failure from an earlier attempt is cleared only here. Until the next connectAsync,
            // every waitForConnected call rethrows it.
            m_exception = null;
            Thread t = new Thread(r, "connect");
            t.start();
        }
    }
    
    /**
     * Waits until the previous call to 
     * {@link #connectAsync(ConnectionSpecImpl)} finishes.
     * @throws ResourceException
     */
    public void waitForConnected() throws ResourceException {
        LOG.info(Logger.EVENT_SUCCESS, "waitForConnected(): enter");
        synchronized (m_syncObject) {
            // The loop protects against spurious wakeups. An interrupt is logged and the wait
            // resumes.
            while(m_connecting) {
                try {
                    m_syncObject.wait();
                } catch (InterruptedException e) {
                    LOG.error(Logger.EVENT_FAILURE, "waitForConnected interrupted: "
                            + e.getMessage(), e);
                }
            }
        }
        if(m_exception != null)
            throw m_exception;

        if (!isConnected()) {
            LOG.error(Logger.EVENT_FAILURE, "Not connected");
            throw new ResourceException("Not connected");
        }
        LOG.info(Logger.EVENT_SUCCESS, "waitForConnected(): leave");

    }

	/**
	 * Closes the connection to backend, and leaves
	 * the object in a state ready to connect again.
	 */
	public void close() {        
	    LOG.info(Logger.EVENT_SUCCESS, "close()");
		// The reference is cleared even if close fails, so isConnected turns false and connect can
		// open a new connection. The spec is kept.
		if (m_jcaConnection != null) {
			try {
				m_jcaConnection.close();
			} catch (ResourceException e) {
			    LOG.error(Logger.EVENT_FAILURE, "close() failed:" + e.getMessage(), e);
			}
			m_jcaConnection = null;
		}
	}

	/**
	 * @return The user name associated with this connection.
	 * @throws ResourceException
	 */
	public String getBackendUserName() throws ResourceException {
		if (isConnected())
			return m_jcaConnection.getMetaData().getUserName();
		else
			throw new ResourceException("Not connected");
	}

	/**
	 * @return The BaanDLLCall with which back-end function calls can be made.
	 */
	public BaanDLLCall createBaanDllCall() {
	    // A delay of zero or less gives a plain BaanDLLCall. Each call gets a fresh instance.
	    BaanDLLCall call = (m_connectionDelay > 0) ? 
                new DelayedBaanDLLCall(m_connectionDelay) : new BaanDLLCall();

		call.attachConnection(m_jcaConnection);

		return call;
	}

	/**
     * Hook before a form field data call; does nothing.
     */
    public void onBeforeFormFieldDataCall() {
    }
	
	/**
	 * @param path
	 * @param mode
	 * @return
	 * @throws ResourceException
	 * @throws IOException
	 * @see com.branerix.erpln.jca.ConnectionImpl#openForRead(java.lang.String,
	 *      boolean)
	 */
	public InputStream openForRead(String path, boolean mode)
			throws ResourceException, IOException {
		return m_jcaConnection.openForRead(path, mode);
	}

	/**
	 * @param path
	 * @param mode
	 * @return
	 * @throws IOException
	 * @throws ResourceException
	 * @see com.branerix.erpln.jca.ConnectionImpl#openForWrite(java.lang.String,
	 *      boolean)
	 */
	public OutputStream openForWrite(String path, boolean mode)
			throws IOException, ResourceException {
		return m_jcaConnection.openForWrite(path, mode);
	}

	/**
	 * Handles a BDE call by using the {@link InteractionSpecBde}.
	 * 
	 * @param bdeName
	 *            Name of the BDE to call in the backend.
	 * @param bdeMethod
	 *            Name of the BDE method to execute
	 * @param xmlRequest
	 *            The XML request to BDE.
	 * @return The data returned from the BDE.
	 * @throws ResourceException
	 */
	public byte[] executeBDE(String bdeName, String bdeMethod,
			byte[] xmlRequest) throws ResourceException {

		// Each BDE call uses its own interaction.
		Interaction inter = m_jcaConnection.createInteraction();
		BDERequestRecord bdeRequest = new BDERequestRecord();
		bdeRequest.setData(xmlRequest);

		InteractionSpecBde ispec = new InteractionSpecBde();
		ispec.setBdeName(bdeName);
		ispec.setBdeMethod(bdeMethod);

		BDEResponseRecord bdeResponse = (BDEResponseRecord) inter.execute(
				ispec, bdeRequest);
		return bdeResponse.getResponse();
	}	

	/**
	 * For DLL calls that needs to be pure, i.e. to do session handling.
	 * 
	 * @param xmlRequest
	 * @param errors
	 * @return
	 * @throws ResourceException
	 */
	public byte[] executeRawDLL(byte[] xmlRequest, Vector<String> errors) throws ResourceException {
		return m_jcaConnection.executeBaanDll(xmlRequest, errors);
	}

    /**
     * Sets the keystore to be trusted. You have to do this before
     * attempting to get any {@link BackendConnection}s.
     * 
     * @param keystore
     */
    public static synchronized void setTrust(KeystoreResource keystore) {
        // Only BackendConnections constructed after this call use the new keystore.
        LOG.info(Logger.EVENT_SUCCESS, "setTrust(), path:" + keystore.getPath());
        s_keystore = keystore;
    }
    
    /**
     * @return the keystore environment definitions used for all 
     * new backendconnections
     */
    public static synchronized KeystoreResource getTrust() {
        // Synchronized like setTrust, so a keystore set on one thread is visible on others.
        return s_keystore;
    }
    
}
