package com.branerix.erpln.protocol;

import com.branerix.erpln.jca.BDEConsumer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * This class implements a socket based session layer.
 * Messages on the socket are handled by a message server
 * for this session.
 */
public class SocketSessionLayer implements SessionLayer
{

    /** 
     * Returns validity of session. 
     * @return Is this session usable or not 
     */
    @Override
    public boolean isValid()
    {
        return    (m_socket != null) 
               && (m_mesServer != null)
               && m_mesServer.isRunning();
    }

    /**
     * Connects to a Baan Service Engine socket.
     * In listen mode only a listener is created; otherwise a socket
     * to the configured backend and port is opened (or an existing
     * one for the same target reused) and the protocol is initialized.
     * @param a_connectData I: connection configuration
     * @exception BaanConnectionException thrown when an error concerning the
     *                            session layer occured.
     */
    @Override
    public synchronized void connect(ConnectionConfig a_connectData) throws BaanConnectionException
    {
        LOG.debug(Logger.EVENT_UNSPECIFIED, "Enter: connect()");	
        // Method 4 only sets up a listener for the port and opens no socket. activateListener
        // starts it later.
        if(a_connectData.getConnectionMethod() == 4)
        {
            m_listener = new SockListener();
            m_port = a_connectData.getPort();
        }
        else
        {
            // Reuse needs an open socket to the same backend and port. close() clears m_socket, so
            // a closed or failed session always reconnects.
            if(m_socket != null
            && m_backend != null
            && m_backend.equals(a_connectData.getBackend())
            && m_port == a_connectData.getPort())
            {
                return; // reuse
            }
            // doConnect closes the previous server and listener before opening the new socket.
            doConnect(a_connectData);
            // The reader and connector wrap the streams of the socket just opened.
            m_mesServer = new SockMessageServer(m_socket, new SockNetReader(m_is), a_connectData);
            m_mesServer.setConnectorObject(new SockConnector(m_os));
            m_mesServer.start();
            try
            {
                m_mesServer.initProtocol(4, a_connectData);
            }
            catch(BaanConnectionException e)
            {
                // Closing clears m_socket, so a later connect opens a fresh socket instead of
                // reusing one whose protocol init failed.
                close();
                throw e;
            }
        }
        LOG.debug(Logger.EVENT_SUCCESS, "Leave: connect()");
    }

    /**
     * Validate settings
     * For connection method 3 a connection is made to check the
     * settings; a failure is passed on to the caller.
     * @param a_connectData I: Connection data to check
     * @exception BaanConnectionException thrown when an error concerning the
     *                            session layer occured.
     */
    @Override
    public synchronized void validate(ConnectionConfig a_connectData) throws BaanConnectionException
    {
        LOG.debug(Logger.EVENT_UNSPECIFIED, "Enter: validate()");
        // Only method 3 opens a connection to check the settings. doConnect first closes any
        // current session, and no message server is started here, so isValid returns false
        // afterwards.
        if(a_connectData.getConnectionMethod() == 3)
        {
            doConnect(a_connectData);
        }
        LOG.debug(Logger.EVENT_SUCCESS, "Leave: validate()");
    }

    /**
     * Activate the listener, if one was created on connect.
     * @param iConsumer       I: Entrypoint into adapter from BSE.
     * @param iConsumerMetaData I: Metadata representing entrypoint 
     *                          into adapter from BSE.
     * @exception BaanConnectionException thrown when an error concerning the
     *                            session layer occured.
     */
    @Override
    public synchronized void activateListener(
                             BDEConsumer iConsumer, 
                             byte[]      iConsumerMetaData
                             )
                             throws BaanConnectionException
    {
        if ( m_listener != null )
        {
            // Does nothing unless connect ran in method 4.
            m_listener.activateListener(m_port, iConsumer, iConsumerMetaData);
        }
    }

    /**
     * Close connection.
     * Stops the message server and the listener.
     */
    @Override
    public synchronized void close()
    {
        LOG.debug(Logger.EVENT_UNSPECIFIED, "Enter: close()");
        if ( m_mesServer != null )
        {
            m_mesServer.stopServer();
            m_mesServer = null;
        }
        // A null socket makes the request methods refuse and makes connect open a new socket.
        // m_backend and m_port are kept.
        m_socket = null;
        if ( m_listener != null )
        {
            m_listener.endListener();
            m_listener = null;
        }
        LOG.debug(Logger.EVENT_SUCCESS, "Leave: close()");
    }

    /**
     * Get session bound outbound BDEManager.
     * @param iCompany The company for which a BDEManager is wanted
     * @return The manager handling outgoing BDE requests.
     * @exception BaanConnectionException thrown when an error concerning the
     *                            session layer occured.
     */
    @Override
    public JcaHandler getBdeManager(int iCompany) throws BaanConnectionException
    {
        // Requests are refused with code 6 while no socket is open, including in listen mode.
        if ( m_socket != null )
        {
            JcaHandler manager;
            manager = m_mesServer.getBdeManager(iCompany);
            return manager;
        }
        throw new BaanConnectionException("Not (yet) ready to accept requests",
                                          6);
    }

    /**
     * Open an endpoint on the BSE.
     * Use this endpoint to read something from the BSE.
     * @param  a_serverFile Named file on the server to read from
     * @param  a_textMode Open the file in text or binary mode
     * @param  a_polling Whether to poll for the file
     * @return Stream for reading from the BSE
     * @exception BaanConnectionException thrown when an error concerning the
     *                            session layer occured.
     * @exception IOException Some I/O error occured
     */
    @Override
    public InputStream openForRead(
            String  a_serverFile,
            boolean a_textMode,
            boolean a_polling 
    ) throws IOException, BaanConnectionException
    {
        if ( m_socket != null )
        {
            InputStream is = m_mesServer.openForRead(a_serverFile, a_textMode, a_polling);
            return is;
        }
        throw new BaanConnectionException("Not (yet) ready to accept requests",
                                          6);
    }


    /**
     * Open an endpoint on the BSE.
     * Use this endpoint to write something to the BSE.
     * @param  a_serverFile Named file on the server to write to
     * @param  a_textMode Open the file in text or binary mode
     * @return Stream for writing to the BSE
     * @exception BaanConnectionException thrown when an error concerning the
     *                            session layer occured.
     * @exception IOException Some I/O error occured
     */
    @Override
    public OutputStream openForWrite(
            String  a_serverFile,
            boolean a_textMode
    ) throws IOException, BaanConnectionException
    {
        if ( m_socket != null )
        {
            OutputStream os = m_mesServer.openForWrite(a_serverFile, a_textMode);
            return os;
        }
        throw new BaanConnectionException("Not (yet) ready to accept requests",
                                          6);
    }

    /**
     * Return the bse metadata from the message server
     * @return bse metadata
     */
    @Override
    public EISMetaData getMetaData()
    {
        return m_mesServer.getMetaData();
    }


    /**
     * Socket sessions keep no startup messages.
     * @return always null
     */
    @Override
    public String getStartupMessages()
    {
        return null;
    }

    /**
     * Do the real BSE connect
     * @param a_connectData I: Connection data with which to connect
     * @exception BaanConnectionException thrown when an error concerning the
     *                            session layer occured.
     */
    private void doConnect(ConnectionConfig a_connectData) throws BaanConnectionException
    {
        // Stops any old message server and listener before their fields are replaced.
        close();
        try
        {
            // Backend and port are stored before the socket is opened. If opening fails, m_socket
            // stays null, so the reuse check in connect cannot match.
            m_backend = a_connectData.getBackend();
            m_port = a_connectData.getPort();
            m_socket  = new Socket( m_backend, m_port);
            // Turns off Nagle's algorithm so small protocol frames are sent without delay.
            m_socket.setTcpNoDelay(true);			
            m_is = new DataInputStream(m_socket.getInputStream());
            m_os = new DataOutputStream(m_socket.getOutputStream());
        }
        catch(IOException e)
        {
            // A failed connect is reported with code 1 and names the target host and port.
            throw new BaanConnectionException("Connect failed with host: " + a_connectData.getBackend() +
                                              " and port: " + a_connectData.getPort(),
                                              1);
        }
    }

    /**
     * A non-null socket is what the request methods check before using the message server.
     */
    private Socket m_socket;

    private DataInputStream m_is;
    private DataOutputStream m_os;
    private String m_backend;
    private int m_port;
    private SockMessageServer m_mesServer;
    private SockListener m_listener;

    private static final Logger LOG = ESAPI.getLogger(SocketSessionLayer.class);
}
