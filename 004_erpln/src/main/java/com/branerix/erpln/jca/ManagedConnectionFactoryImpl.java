/*
 * Builds and pools connections to an ERP backend as a JCA managed connection factory.
 * createConnectionFactory first loads the optional principal map, then wraps this factory in a
 * ConnectionFactoryImpl. createManagedConnection turns the request into one of three things: an
 * inbound socket connection for activation specs, an externally started backend for connection
 * method 5, or an outbound session. An outbound session gets a resolved credential, a
 * principal-mapped user and a session layer picked by connection method. matchManagedConnections
 * rebuilds that same mapped config and returns a pooled connection whose spec equals it. The
 * principal map, SSL store parameters and log writer are shared by every connection this factory
 * creates.
 */
package com.branerix.erpln.jca;

import com.branerix.erpln.protocol.BaanConnectionException;
import com.branerix.erpln.protocol.DsSessionLayer;
import com.branerix.erpln.protocol.HttpSessionLayer;
import com.branerix.erpln.protocol.SSLStoreParameters;
import com.branerix.erpln.protocol.SessionLayer;
import com.branerix.erpln.protocol.SocketSessionLayer;

import java.io.PrintWriter;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Iterator;
import java.util.Set;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class ManagedConnectionFactoryImpl implements ManagedConnectionFactory {

    /**
     * Set by the container; when non-null, failures in connection creation and authentication are
     * also printed here as well as logged.
     */
    private PrintWriter mLogWriter;
    /**
     * Used to build a ConnectionSpecImpl whenever the caller passes no request info; while it is
     * null or empty, those calls throw instead.
     */
    private String mOutboundConnectionPoint;
    /**
     * Resource name looked up through the thread's context class loader in processMapFile.
     */
    private String mMapFile;
    /**
     * Stays null until processMapFile loads and initialises a map; while null,
     * createConnectionConfig passes the credential's user and password through unchanged.
     */
    private PrincipalMap mPrincipalMap = null;
    /**
     * Only set through the package-private constructor; connection method 5 throws while it is
     * null.
     */
    private IExternalActivation m_externalActivation;
    /**
     * This single instance is filled by setKeyStore and setTrustStore and handed to every
     * HttpSessionLayer and DsSessionLayer that getSessionLayer builds.
     */
    private final SSLStoreParameters m_storeParameters = new SSLStoreParameters();
    /**
     * Default reply timeout, exposed only to the package; nothing else in this class reads it.
     */
    private int m_replyTimeout = 43200;
    private final static Logger LOG =ESAPI.getLogger(ManagedConnectionFactoryImpl.class);

    ManagedConnectionFactoryImpl() {

    }

    ManagedConnectionFactoryImpl(IExternalActivation activationImpl) {
        this();
        m_externalActivation = activationImpl;
    }

    /**
     * The map file is processed on each call, so the mapFile property must be set before the
     * factory is created for user mapping to take effect.
     */
    public Object createConnectionFactory() throws ResourceException {
        LOG.debug(Logger.EVENT_UNSPECIFIED,"createConnectionFactory()");
        processMapFile();
        return new ConnectionFactoryImpl(this, null);
    }

    public Object createConnectionFactory(ConnectionManager iConnectionManager) throws ResourceException {
    
        LOG.debug(Logger.EVENT_UNSPECIFIED,
                "createConnectionFactory((ConnectionManager)" + iConnectionManager.toString() + ")");
        processMapFile();
        return new ConnectionFactoryImpl(this, iConnectionManager);
    }

    /**
     * Request info is resolved in this order: null becomes the default connection point,
     * activation specs go inbound, anything other than ConnectionSpecImpl is rejected, then method
     * 5 or the normal outbound path.
     */
    public ManagedConnection createManagedConnection(Subject iSubject, ConnectionRequestInfo iConnectionRequestInfo) throws ResourceException {

        if (LOG.isDebugEnabled()) {
            
            LOG.debug(Logger.EVENT_UNSPECIFIED,
                    "createManagedConnection((Subject),(ConnectionRequestInfo))");
        }

        if (iConnectionRequestInfo == null) {
        
            if ((mOutboundConnectionPoint == null) || (mOutboundConnectionPoint.length() <= 0)) {
                throw new ResourceException("No default connectionPoint available");
            }

            iConnectionRequestInfo = new ConnectionSpecImpl(mOutboundConnectionPoint);
        }

        // Checked before the ConnectionSpecImpl test so that activation specs take the inbound
        // path and are not rejected.
        if (iConnectionRequestInfo instanceof ActivationSpecImpl) {
           
            return createInboundConnection((ActivationSpecImpl) iConnectionRequestInfo);
        }

        if (!(iConnectionRequestInfo instanceof ConnectionSpecImpl)) {
            throw new ResourceException("ConnectionRequestInfo not of type ConnectionSpecImpl");
        }

        ConnectionSpecImpl connectionRequestInfo = (ConnectionSpecImpl) iConnectionRequestInfo;
        int connectionMethod = connectionRequestInfo.getConnectionMethod();

        // connection method 5: backend is started through external activation
        if (connectionMethod == 5) {
            String activationType = connectionRequestInfo.getActivationType();
            LOG.info(Logger.EVENT_UNSPECIFIED,"External Activation detected, activation string = '" + activationType + "'");
            if (m_externalActivation != null) {
                String backendReference = m_externalActivation.startBackend(activationType);
                LOG.info(Logger.EVENT_UNSPECIFIED,"Returned reference from External Activation = '" + backendReference + "'");
                ConnectionSpecImpl returnedConnectionConfig = createConnectionConfig(backendReference);
                SessionLayer session = new SocketSessionLayer();
                try {
                    session.connect(returnedConnectionConfig);
                    ManagedConnectionImpl connection = new ManagedConnectionImpl(this, connectionRequestInfo, session);
                    return connection;
                } catch (BaanConnectionException ex) {
                    LOG.error(Logger.EVENT_FAILURE,"createManagedConnection --> BaanConnectionException", ex);
                    throw new ResourceException("createManagedConnection (External Activation) failed", ex);
                }
            } else {
                String error = "Connection configured for external activation but no implementation provided";
                LOG.error(Logger.EVENT_FAILURE,"Connection configured for external activation but no implementation provided");
                throw new ResourceException("Connection configured for external activation but no implementation provided");
            }
        }

        // Credentials are resolved before any session exists, so a missing credential throws a
        // SecurityException without opening a connection.
        PasswordCredential pc = getPasswordCredential(iSubject, connectionRequestInfo);
        SessionLayer session = null;

        try {
            // The mapped config, not the caller's spec, is stored on the connection;
            // matchManagedConnections compares against this stored config.
            ConnectionSpecImpl config = createConnectionConfig(connectionRequestInfo, pc);
            session = getSessionLayer(connectionMethod);
            session.connect(config);
            ManagedConnectionImpl connection = new ManagedConnectionImpl(this, config, session);
            return connection;
        } catch (BaanConnectionException ex) {
            LOG.error(Logger.EVENT_FAILURE,"createManagedConnection --> BaanConnectionException", ex);
            if (mLogWriter != null) {
                mLogWriter.println(ex);
            }

            // session is non-null here when connect itself failed, and closing it releases
            // whatever the layer opened.
            if (session != null) {
                session.close();
            }

            throw new ResourceException("createManagedConnection failed", ex);
        }
    }

    /**
     * Connects straight from the activation spec with no credentials. The spec stored on the
     * connection carries only the port and the activation type "socketin", and the activation spec
     * is attached afterwards.
     */
    private ManagedConnection createInboundConnection(ActivationSpecImpl iActivationSpec) throws ResourceException {
      
        SessionLayer session = new SocketSessionLayer();
        ManagedConnectionImpl connection = null;

        try {
            session.connect(iActivationSpec);
        } catch (BaanConnectionException ex) {

            LOG.error(Logger.EVENT_FAILURE,"createInboundConnection --> BaanConnectionException", ex);
            if (mLogWriter != null) {
                mLogWriter.println(ex);
            }

            throw new ResourceException("createInboundConnection failed", ex);
        }

        ConnectionSpecImpl spec = new ConnectionSpecImpl();
        spec.setPort(iActivationSpec.getPort());
        spec.setActivationType("socketin");
        connection = new ManagedConnectionImpl(this, spec, session);
        connection.setActivationSpec(iActivationSpec);

        return connection;
    }

    /**
     * A null request falls back to the default connection point, just as in
     * createManagedConnection, so that both methods build the same spec for the same request.
     */
    public ManagedConnection matchManagedConnections(Set iConnections, Subject iSubject, ConnectionRequestInfo iConnectionRequestInfo) throws ResourceException {
     
        ConnectionSpecImpl connectionSpec;

        if (iConnectionRequestInfo == null) {
            if ((mOutboundConnectionPoint == null) || (mOutboundConnectionPoint.length() <= 0)) {
                throw new ResourceException("No default connectionpoint available");
            }
            connectionSpec = new ConnectionSpecImpl(mOutboundConnectionPoint);
        } else if (!(iConnectionRequestInfo instanceof ConnectionSpecImpl)) {
            throw new ResourceException("ConnectionRequestInfo not of type ConnectionSpecImpl");
        } else {
            connectionSpec = (ConnectionSpecImpl) iConnectionRequestInfo;
        }

        Iterator it = iConnections.iterator();
      
        return matchManagedConnections(it, iSubject, connectionSpec);
    }

    /**
     * Returns the first idle connection that matches, or null so the container creates a new one.
     * Entries that are not ManagedConnectionImpl are skipped.
     */
    public ManagedConnection matchManagedConnections(Iterator iConnections, Subject iSubject, ConnectionSpecImpl iConnectionSpec) throws ResourceException {
         
        if (LOG.isDebugEnabled()) {
            String message ="matchManagedConnections((Set)" + iConnections.toString()
            + ", (Subject)" + ((iSubject == null) ? "null" : iSubject.toString())
            + ", (ConnectionRequestInfo)" + iConnectionSpec.toString() + ")";

            LOG.debug(Logger.EVENT_UNSPECIFIED,message);
        }

        // The credential and principal mapping are applied first so that the comparison sees the
        // same user and password that createManagedConnection stored. A missing credential throws
        // here rather than returning null.
        PasswordCredential pc = getPasswordCredential(iSubject, iConnectionSpec);
        ConnectionSpecImpl config = createConnectionConfig(iConnectionSpec, pc);

        while (iConnections.hasNext()) {
            Object obj = iConnections.next();

            if (obj instanceof ManagedConnectionImpl) {
         
                ManagedConnectionImpl managedConnection = (ManagedConnectionImpl) obj;
                ManagedConnectionFactory managedConnectionFactory = managedConnection.getManagedConnectionFactory();

                // All three conditions must hold: an equal mapped spec, creation by this same
                // factory instance, and a connection that still reports itself valid.
                if (config.equals(managedConnection.getConnectionSpec())
                        && managedConnectionFactory.equals(this) && managedConnection.isValid()) {
                    
                    LOG.debug(Logger.EVENT_UNSPECIFIED,"Re-using idle connection of ERP user: " + config.getUser());
                    return managedConnection;
                }
            }
        }

        return null;
    }

    public PrintWriter getLogWriter() throws ResourceException {
        
        LOG.debug(Logger.EVENT_UNSPECIFIED,"getLogWriter()");
        return mLogWriter;
    }

    public void setLogWriter(PrintWriter iLogWriter) throws ResourceException {
        
        // The log writer is replaced even though the container may set it again later; failures
        // print to whichever writer is current.
        LOG.debug(Logger.EVENT_UNSPECIFIED,"setLogWriter((PrintWriter)" + iLogWriter.toString() + ")");
        mLogWriter = iLogWriter;
    }

    /**
     * A non-null subject always takes precedence, and the request's user and password are used
     * only when there is no subject. With neither a subject nor request info, only an error is
     * logged and the final null check throws a SecurityException.
     */
    private PasswordCredential getPasswordCredential(final Subject subject, ConnectionSpecImpl info) throws ResourceException {

        PasswordCredential pc = null;

        if (subject == null) {
            if (info == null) {
                LOG.error(Logger.EVENT_UNSPECIFIED,"No Subject and no ConnectionRequestInfo supplied");
            } else {
                if (LOG.isDebugEnabled()) {
       
                    LOG.debug(Logger.EVENT_UNSPECIFIED,"Using ConnectionRequestInfo to create PasswordCredential instance");
                }
                pc = new PasswordCredential(info.getUser(), info.getPassword().toCharArray());
                pc.setManagedConnectionFactory(this);
            }
        } else {
            if (LOG.isDebugEnabled()) {

                LOG.debug(Logger.EVENT_UNSPECIFIED,"Using Subject to create PasswordCredential instance");
            }

            // Reading a Subject's private credentials can require a permission under a security
            // manager, so the lookup runs privileged.
            Object rc = AccessController.doPrivileged(new PrivilegedAction<Object>() {

                        public Object run() {
                            Set creds = subject.getPrivateCredentials(PasswordCredential.class);
                            Iterator iter = creds.iterator();
                            while(iter.hasNext()){
                            	  PasswordCredential temp = (PasswordCredential) iter.next();
                                  // Only a credential bound to this exact factory instance counts;
                                  // credentials for other factories in the same subject are
                                  // ignored and the first match wins.
                                  if (temp.getManagedConnectionFactory().equals(ManagedConnectionFactoryImpl.this)) {
                          
                                      if (LOG.isDebugEnabled()) {
                                          String debugMessage="Found matching PasswordCredential for user:" + temp.getUserName();
                         
                                          LOG.debug(Logger.EVENT_UNSPECIFIED,debugMessage);
                                      }

                                      return temp;
                                  }

                            }
                            LOG.info(Logger.EVENT_UNSPECIFIED,"No matching PasswordCreditial found");
                            return null;
                        }
                    });

            // A null result, meaning no match, leaves pc null and leads to the SecurityException
            // below.
            if (rc instanceof PasswordCredential) {
                pc = (PasswordCredential) rc;
            }
        }

        if (pc == null) {
            throw new javax.resource.spi.SecurityException("No PasswordCredential found");
        }

        return pc;
    }

    private ConnectionSpecImpl createConnectionConfig(String backendReference) throws ResourceException {
        ConnectionSpecImpl config = new ConnectionSpecImpl();
        // expected format: tcp://<host>:<port>
        if ((backendReference != null) && backendReference.startsWith("tcp://")) {
            int lastColon = backendReference.lastIndexOf(":");
            String portNumber = backendReference.substring(lastColon + 1);
            String hostName = backendReference.substring(6, lastColon);
            int port = 0;
            try {
                port = Integer.parseInt(portNumber);
            } catch (NumberFormatException e) {
                throw new ResourceException("Invalid port number in backend reference: " + backendReference);
            }
            config.setBackend(hostName);
            config.setPort(port);
        } else {
            throw new ResourceException("Invalid backend reference: " + backendReference);
        }
        return config;
    }

    /**
     * The request is cloned so the caller's spec keeps its own user and password. Map lookups are
     * keyed by backend and the credential's user, and a hit replaces both user and password: a
     * credential user alice with an entry for this backend becomes that entry's ERP user.
     */
    public ConnectionSpecImpl createConnectionConfig(ConnectionSpecImpl iConnectionRequestInfo, PasswordCredential iCredential) {

        ConnectionSpecImpl config = (ConnectionSpecImpl) iConnectionRequestInfo.clone();
        String erpUser = iCredential.getUserName();
        String erpPassword = new String(iCredential.getPassword());

        if (mPrincipalMap != null) {

            PrincipalMapEntry entry = mPrincipalMap.getEntry(config.getBackend(), iCredential.getUserName());

            if (entry != null) {
                erpUser = entry.getUser();
                erpPassword = entry.getPassword();

                if (LOG.isDebugEnabled()) {
                    LOG.debug(Logger.EVENT_UNSPECIFIED,"Map user: " + iCredential.getUserName() + " on ERP user: " + erpUser);
                }
            }
        }

        config.setUser(erpUser);
        config.setPassword(erpPassword);

        return config;
    }

    public String getOutboundConnectionPoint() {
        
        return mOutboundConnectionPoint;
    }

    public void setOutboundConnectionPoint(String iOutboundConnectionPoint) {
        
        LOG.debug(Logger.EVENT_UNSPECIFIED,"setOutboundConnectionPoint(String " + iOutboundConnectionPoint + ")");
        mOutboundConnectionPoint = iOutboundConnectionPoint;
    }

    public void setMapFile(String iMapFile) {
        
        LOG.debug(Logger.EVENT_UNSPECIFIED,"setMapFile(" + iMapFile + ")");
        mMapFile = iMapFile;
    }

    public String getMapFile() {

        LOG.debug(Logger.EVENT_UNSPECIFIED,"getMapFile()");
        return mMapFile;
    }

    /**
     * A null or empty name, or a resource that is not found, returns early and leaves any earlier
     * map in place. Only a failed init clears the map to null.
     */
    private void processMapFile() {
       
        if (LOG.isDebugEnabled()) {
            LOG.debug(Logger.EVENT_UNSPECIFIED,"processMapFile(), mapFile: " + ((mMapFile == null) ? "null" : mMapFile));
        }

        if ((mMapFile != null) && (mMapFile.length() > 0)) {

            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            // Resolved as a classpath resource, so the name is relative to the context class
            // loader rather than a file system path.
            URL url = loader.getResource(mMapFile);

            if (url == null) {
                LOG.info(Logger.EVENT_UNSPECIFIED,"mapFile not found: " + mMapFile);
                return;
            }

            mPrincipalMap = new PrincipalMap(url);

            if (!mPrincipalMap.init()) {

                LOG.error(Logger.EVENT_FAILURE,"Failed to generate principal map from file: " + mMapFile);
                mPrincipalMap = null;
            }
        }
    }

    /**
     * Affects only session layers built after the call, because getSessionLayer passes the shared
     * parameters when it creates them.
     */
    public void setKeyStore(String iPath, String iPassword) {
     
        m_storeParameters.setKeyStore(iPath);
        m_storeParameters.setKeyStorePassword(iPassword);
    }

    public void setTrustStore(String iPath, String iPassword) {

        m_storeParameters.setTrustStore(iPath);
        m_storeParameters.setTrustStorePassword(iPassword);
    }

    /**
     * Package-private, so only code in this package can change the default timeout.
     */
    void setReplyTimeout(int timeout) {
      
        m_replyTimeout = timeout;
    }

    int getReplyTimeout() {
      
        return m_replyTimeout;
    }

    /**
     * {@inheritDoc}
     */
    public void authenticate(ConnectionRequestInfo iConnectionSpec) throws ResourceException {

        // Validates the request's own user and password against the backend with no subject, and
        // keeps no connection. The session is closed in the finally block whether validation
        // succeeds or fails.
        if (!(iConnectionSpec instanceof ConnectionSpecImpl)) {
            throw new ResourceException("iConnectionSpec not of type ConnectionSpecImpl");
        }

        ConnectionSpecImpl connectionRequestInfo = (ConnectionSpecImpl) iConnectionSpec;
        int connectionMethod = connectionRequestInfo.getConnectionMethod();

        PasswordCredential pc = getPasswordCredential(null, connectionRequestInfo);
        SessionLayer session = null;

        try {
            ConnectionSpecImpl config = createConnectionConfig(connectionRequestInfo, pc);
            session = getSessionLayer(connectionMethod);
            // validate checks the mapped config, so a mapped user is authenticated under its ERP
            // identity rather than the name the caller supplied.
            session.validate(config);
            // No need to do anything else
        } catch (BaanConnectionException ex) {
            LOG.error(Logger.EVENT_FAILURE,"authenticate --> BaanConnectionException", ex);
            if (mLogWriter != null) {
                mLogWriter.println(ex);
            }
            throw new ResourceException("authenticate failed", ex);
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * Create a session layer, based on connection method
     * 
     * @param connectionMethod connection method, from ConnectionSpecImpl
     * @return resulting SessionLayer
     */
    private SessionLayer getSessionLayer(int connectionMethod) {
        SessionLayer session;
        // Methods 3, 7 and 9 get a plain socket session, and 10 and 11 get an HTTP session with
        // the SSL store parameters. Every other value, including 5 when reached from authenticate,
        // falls to DsSessionLayer.
        switch (connectionMethod) {
            case 3:
            case 7:
            case 9:
                session = new SocketSessionLayer();
                break;
            case 10:
            case 11:
                session = new HttpSessionLayer(m_storeParameters);
                break;
            default:
                session = new DsSessionLayer(m_storeParameters);
        }
        return session;
    }
}
