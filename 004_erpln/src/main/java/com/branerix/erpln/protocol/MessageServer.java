package com.branerix.erpln.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * MessageServer.
 * Sends requests to the backend, waits for the replies and dispatches the
 * reply and publish messages received from the backend.
 */
public class MessageServer extends Thread {

    /**
     * Serializes requests: only one request at a time waits for a reply, so the single set of
     * reply fields below always belongs to that request.
     */
    private final RequestToken m_token;
    /**
     * Handlers keyed by their BDE manager id; a second add with the same id replaces the first.
     */
    private final Hashtable<Integer, JcaHandler> m_waitingBdeMan;
    protected NetReader m_netReader;
    private Socket m_socket;
    protected boolean m_running;
    private boolean m_replyReceived;
    protected Connector m_connector;
    protected Exception m_exception;
    /**
     * Error lines from the latest reply; waitForReply clears them at the start of every request.
     */
    protected Vector<String> m_errors = new Vector<String>();
    protected JcaHandler m_bdeManager;
    private EISMetaData m_eisMetaData;
    private Listener m_listener;
    private int m_fileId;
    private byte[] m_readBuffer;
    private int m_returnValue;
    protected final ConnectionConfig m_connectData;
    /**
     * Milliseconds, so 40 s; only the BDE manager start is bounded, all other requests wait
     * without limit.
     */
    private static final int BDE_INIT_TIMEOUT = 40000;
    private static final Logger LOG = ESAPI.getLogger(MessageServer.class);

    /**
     * MessageServer constructor
     * 
     * @param a_socket  Socket
     * @param a_netReader NetReader
     * @param a_connectData ConnectionConfig 
     */
    public MessageServer(Socket a_socket, NetReader a_netReader, ConnectionConfig a_connectData) {
        super("MessageServer");
        m_socket = a_socket;
        m_netReader = a_netReader;
        m_connectData = a_connectData;
        m_exception = null;
        m_connector = null;
        m_token = new RequestToken();
        m_waitingBdeMan = new Hashtable<Integer, JcaHandler>();
    }

    public synchronized void setConnectorObject(Connector a_connector) {
        LOG.debug(Logger.EVENT_UNSPECIFIED, "setConnectorObject()");
        m_connector = a_connector;
        // Counts as a reply, so a thread blocked in waitForReply wakes up.
        m_replyReceived = true;
        notify();
    }

    /**
     * Marks the MessageServer as running, clears the errors and
     * starts the thread.
     */
    @Override
    public void start() {
        // Set before the thread starts, so a request made right after start is not rejected by
        // waitForReply.
        m_running = true;
        m_errors.clear();
        super.start();
    }

    /**
     * Stops the MessageServer and closes the socket.
     */
    public void stopServer() {
        // Any later waitForReply fails at once with code 4; a failure to close the socket is
        // ignored.
        m_running = false;
        try {
            m_socket.close();
        } catch (IOException e) {
            // ignore
        }
    }

    public boolean isRunning() {
        return m_running;
    }

    /**
     * Requests a BDE manager from the backend.
     * @param  a_company Id of the company, -1 for none.
     * @return JcaHandler
     * @exception BaanConnectionException
     */
    public JcaHandler getBdeManager(int a_company) throws BaanConnectionException {
        LOG.debug(Logger.EVENT_UNSPECIFIED, "Enter: getBdeManager()");

        // A company id requires backend protocol version 2
        if (a_company != -1) {
            assertProtocolVersion(2);
        }

        // Without a connector the manager received earlier is returned, or an exception is thrown
        // if there is none.
        JcaHandler bdeManager = this.m_bdeManager;
        if (m_connector != null) {
            try {
                // Token first, then the monitor: the token keeps other requests out, and the
                // monitor keeps the reply handlers out until wait releases it, so a fast reply
                // cannot be missed.
                m_token.getRequestToken();

                synchronized (this) {
                    // Cleared so a manager from an earlier request is not taken for this reply.
                    this.m_bdeManager = null;
                    this.m_exception = null;
                    this.m_connector.sendOpenBdeRequest(a_company);

                    waitForReply(BDE_INIT_TIMEOUT);

                    bdeManager = this.m_bdeManager;
                }
            } finally {
                m_token.releaseRequestToken();
            }
        }
        if (bdeManager == null) {
            throwBaanException();
        }

        LOG.debug(Logger.EVENT_SUCCESS, "Leave: getBdeManager()");
        return bdeManager;
    }

    /**
     * Opens a file on the backend in read mode
     * 
     * @param a_serverFile - name
     * @param a_textMode - text or binary mode
     * 
     * @return InputStream for the file opened.
     * @exception IOException
     * @exception BaanConnectionException 
     */
    public InputStream openForRead(String a_serverFile, boolean a_textMode) throws IOException, BaanConnectionException {
        return openForRead(a_serverFile, a_textMode, false);
    }


    /**
     * Opens a file on the backend in read mode
     * 
     * @param a_serverFile - name
     * @param a_textMode - text or binary mode
     * @param a_polling - whether the file is opened for polling
     * @return InputStream for the file opened.
     * @exception IOException
     * @exception BaanConnectionException 
     */
    public InputStream openForRead(String a_serverFile, boolean a_textMode, boolean a_polling)
            throws IOException, BaanConnectionException {
        LOG.debug(Logger.EVENT_UNSPECIFIED, "Enter: openForRead()");

        // Polling needs protocol version 5, plain reads version 3.
        int minProtocolVersion = a_polling ? 5 : 3;
        assertProtocolVersion(minProtocolVersion);

        if (m_connector == null) {
            throw new BaanConnectionException("Not connected", 6);
        }

        // Set open mode.
        int mode = 1;
        // Mode 1 reads, 2 writes, and 0x10 adds text mode; a text read sends 0x11 (17).
        if (a_textMode) {
            mode |= 0x10;
        }

        // Send request, to backend, to open a file for a read.
        int fileId = 0;
        try {
            m_token.getRequestToken();

            synchronized (this) {
                m_exception = null;
                // Reset so the value read after the wait comes from this reply; an open reply
                // without a file id passes -1.
                m_fileId = 0;
                m_connector.sendOpenFileRequest(a_serverFile, mode, a_polling);
                // No limit: only a reply, a signalled exception or a lost connection ends the
                // wait.
                waitForReply(-1);

                fileId = m_fileId;
            }
        } finally {
            m_token.releaseRequestToken();
        }

        // A negative id marks a failed open.
        if (fileId < 0) {
            throw new IOException("Open of server file failed");
        }

        InputStream is = new ServerFileInputStream(fileId, this);

        LOG.debug(Logger.EVENT_SUCCESS, "Leave: openForRead()");

        return is;
    }

    /**
     * Open a file on the backend in write mode.
     *
     * @param a_serverFile - name
     * @param a_textMode - text or binary mode
     *
     * @return OutputStream for the file opened.
     * @exception IOException
     * @exception BaanConnectionException 
     */
    public OutputStream openForWrite(String a_serverFile, boolean a_textMode) throws IOException, BaanConnectionException {
        LOG.debug(Logger.EVENT_UNSPECIFIED, "Enter: openForWrite()");
        this.assertProtocolVersion(3);
        if (this.m_connector == null) {
            throw new BaanConnectionException("Not connected", 6);
        }

        // Set open mode.
        int mode = 2;
        if (a_textMode) {
            // A text write sends 0x12 (18).
            mode |= 0x10;
        }

        // Send request, to backend, to open a file for a write.
        int fileId = 0;
        try {
            this.m_token.getRequestToken();

            synchronized (this) {
                this.m_exception = null;
                this.m_fileId = 0;
                this.m_connector.sendOpenFileRequest(a_serverFile, mode, false);
                this.waitForReply(-1);
                fileId = this.m_fileId;
            }
        } finally {
            this.m_token.releaseRequestToken();
        }
        if (fileId < 0) {
            throw new IOException("Open of server file failed");
        }

        OutputStream os = new ServerFileOutputStream(fileId, this);

        LOG.debug(Logger.EVENT_SUCCESS, "Leave: openForWrite()");

        return os;
    }

    /**
     * Read from a file from backend
     *
     * @param a_fileId  - id of file opened for read
     * @param a_eofReached - flag to indicate end of file
     *
     * @return buffer containing the data of file read from backend.
     * @exception IOException
     */
    public byte[] fileReadBlock(int a_fileId, boolean[] a_eofReached) throws IOException {
        LOG.debug(Logger.EVENT_UNSPECIFIED, "Enter: fileReadBlock()");
        int returnValue = 0;
        byte[] readBuffer = null;

        try {
            m_token.getRequestToken();

            synchronized (this) {
                // Resetting after the send is still in time: the reply handler needs this monitor,
                // which is released only inside wait.
                m_connector.sendReadRequest(a_fileId);
                this.m_readBuffer = null;
                m_returnValue = 0;

                try {
                    waitForReply(-1);
                    returnValue = m_returnValue;
                    readBuffer = m_readBuffer;

                } catch (BaanConnectionException e) {
                    // Connection errors surface as IOException, so stream callers deal with one
                    // exception type.
                    throw new IOException("Connection broken: " + e.toString());
                }
            }
        } finally {
            m_token.releaseRequestToken();
        }

        if (returnValue < 0) {
            throw new IOException("Read of server file failed");
        }

        // a_eofReached needs at least one element; return value 1 marks the last block, a negative
        // value a failure.
        a_eofReached[0] = (1 == returnValue);

        LOG.debug(Logger.EVENT_SUCCESS, "Leave: fileReadBlock()");

        return readBuffer;
    }

    /**
     * Writes to a file on backend
     * 
     * @param a_fileId - file id
     * @param     a_eof - end of file        
     * @param a_buffer - buffer containing the data to be written to file.
     * 
     */
    public void fileWriteBlock(int a_fileId, boolean a_eof, byte[] a_buffer) throws IOException {
        LOG.debug(Logger.EVENT_UNSPECIFIED, "Enter: fileWriteBlock()");
        int returnValue = 0;

        try {
            this.m_token.getRequestToken();

            synchronized (this) {
                this.m_connector.sendWriteRequest(a_fileId, a_eof, a_buffer);
                this.m_returnValue = 0;

                try {
                    this.waitForReply(-1);
                    returnValue = this.m_returnValue;
                } catch (BaanConnectionException e) {
                    throw new IOException("Connection broken: " + e.toString());
                }
            }
        } finally {
            this.m_token.releaseRequestToken();
        }

        if (returnValue < 0) {
            throw new IOException("Write of server file failed");
        }

        LOG.debug(Logger.EVENT_SUCCESS, "Leave: fileWriteBlock()");
    }

    /**
     * Close a file
     * 
     * @param a_fileId - file id
     */
    public void fileClose(int a_fileId) throws IOException {
        LOG.debug(Logger.EVENT_UNSPECIFIED, "Enter: fileClose()");
        int returnValue = 0;

        try {
            this.m_token.getRequestToken();

            synchronized (this) {
                this.m_connector.sendCloseRequest(a_fileId);
                this.m_returnValue = 0;

                try {
                    this.waitForReply(-1);
                    returnValue = this.m_returnValue;
                } catch (BaanConnectionException e) {
                    throw new IOException("Connection broken: " + e.toString());
                }
            }
        } finally {
            this.m_token.releaseRequestToken();
        }

        if (returnValue < 0) {
            throw new IOException("Close of server file failed");
        }

        LOG.debug(Logger.EVENT_SUCCESS, "Leave: fileClose()");
    }

    /**
     * Get the EIS (Enterprises Information System)'s meta-data.
     * 
     * 
     * @return EISMetaData - EIS meta data object.
     * @see EISMetaData
     */
    public EISMetaData getMetaData() {
        return m_eisMetaData;
    }

    /**
     * 
     * @param a_protocolVersion - supported protocol version
     * @param a_connectData - ConnectionConfig 
     * @return EISMetaData object
     * @exception BaanConnectionException
     * @see EISMetaData
     */
    public EISMetaData initProtocol(int a_protocolVersion, ConnectionConfig a_connectData) throws BaanConnectionException {
        LOG.debug(Logger.EVENT_UNSPECIFIED, "Enter: initProtocol()");

        if (m_connector != null) {
            try {
                m_token.getRequestToken();

                synchronized (this) {
                    m_exception = null;
                    m_eisMetaData = null;
                    m_connector.sendInitProtocol(a_protocolVersion, a_connectData);
                    waitForReply(-1);
                }
            } finally {
                m_token.releaseRequestToken();
            }
        }
        // Read after the monitor is left; still null means the connector was missing or the init
        // reply reported failure.
        if (m_eisMetaData == null) {
            throwBaanException();
        }

        // The connector uses the version the backend reports, which may be lower than
        // a_protocolVersion.
        m_connector.setProtocolVersion(m_eisMetaData.getEISprotocolVersion());

        LOG.debug(Logger.EVENT_SUCCESS, "Leave: initProtocol()");

        return m_eisMetaData;
    }

    /**
     * @param a_timeout - timeout in milliseconds, zero or less waits without limit
     * @exception BaanConnectionException
     */

    private void waitForReply(int a_timeout) throws BaanConnectionException {
        // A stopped or broken server throws at once instead of waiting for a reply that cannot
        // arrive.
        if (!m_running) {
            LOG.error(Logger.EVENT_FAILURE, "MessageServer not running anymore");
            throw new BaanConnectionException("Bshell connection is lost", 4);
        }

        // Clears the results of the previous request; errors left from it are lost unless fetched
        // before.
        m_exception = null;
        m_errors.clear();
        m_replyReceived = false;
        long start = System.currentTimeMillis();

        // The loop guards against spurious wakeups; interrupts are ignored and the wait goes on.
        while (!m_replyReceived && m_exception == null) {
            try {
                if (a_timeout > 0) {
                    wait(a_timeout);
                } else {
                    wait();
                }
            } catch (InterruptedException e) {
            } // nothing to do here

            // Check if timeout occurred.
            if (a_timeout > 0 && (System.currentTimeMillis() - start) >= a_timeout) {
                // Each wait uses the full timeout while the elapsed time counts from the first
                // one: with 40000 ms and a wakeup after 30000 ms, the next wait may run to 70000
                // ms before the timeout is set.
                m_exception = new IOException("Timeout on backend reply");
            }
        }

        if (m_exception != null) {

            // Always throws.
            throwBaanException();
        }
    }

    /**
     * Bshell has sent a reply message. Give message to applicable handler.
     * @param a_dsMess - received message
     */
    public void dispatchReplyMessage(DsMessage a_dsMess) throws ThreeGLException {
        String productName = "";
        String productVersion = "";
        String eisUsername = "";
        int eisProtocolVersion = 0;
        // Defaults are failure values, so a missing return value, error code or file id reads as
        // failure.
        int returnValue = -1;
        int errorCode = -1;
        int fileId = -1;
        byte[] buffer = null;
        // 0 matches no frame type, so a message without a frame indicator is rejected below.
        int frameIndicator = 0;
        String returnMessage = "";

        Hashtable attributes = a_dsMess.getAttributes();
        Enumeration e = attributes.elements();

        while (e.hasMoreElements()) {
            DsAttribute attribute = (DsAttribute) e.nextElement();
            int attributeType = attribute.getType();

            switch (attributeType) {
            // Consumed and removed without being read.
            case 7:
                break;

            case 8:
                errorCode = attribute.getValueInt();
                break;

            case 15:
                eisUsername = attribute.getValueString();
                break;

            case 52:
                returnValue = attribute.getValueInt();
                break;

            case 62:
                productVersion = attribute.getValueString();
                break;

            case 200:
                productName = attribute.getValueString();
                break;

            case 215:
                buffer = attribute.getValueVoid();
                break;

            case 223:
                eisProtocolVersion = attribute.getValueInt();
                break;

            case 274:
                returnMessage = attribute.getValueString();
                break;

            case 349:
                fileId = attribute.getValueInt();
                break;

            case 353:
                frameIndicator = attribute.getValueInt();
                break;

            default:
                // Unknown attributes stay in the message; only handled ones are removed.
                continue;
            }
            // Removal is keyed by attribute type; Hashtable enumerations are not fail-fast, so
            // removing during the loop does not throw.
            attributes.remove(Integer.valueOf(attributeType));
        }

        /*
         * Give the message to an appropriate handler.
         * If there is no handler for the received message
         * an exception is thrown.
         */ 
        switch (frameIndicator) {
        // Each handler is synchronized, stores its result and wakes the waiting request thread.
        case 4:
            receiveFileOpenAck(fileId);
            break;

        case 6:
            receiveFileReadAck(fileId, returnValue, buffer);
            break;

        case 8:
            receiveFileWriteAck(fileId, returnValue);
            break;

        case 10:
            receiveFileCloseAck(fileId, returnValue);
            break;

        case 15:
            receiveInitReply(eisUsername, productName, productVersion, eisProtocolVersion, returnValue, returnMessage);
            break;

        case 17:
            startBdeManagerFailed(errorCode);
            break;

        default:
            // Thrown to the caller of this method; the waiting request is not woken here.
            throw new ThreeGLException("Not supported value for DsNaction: " + frameIndicator);
        }
    }

    /**
     * Bshell has sent a publish message. Give message to applicable handler.
     * @param a_dsMess - received message
     */
    public void dispatchPubMessage(DsMessage a_dsMess) throws ThreeGLException {
        byte[] messageArea = null;
        byte[] headerArea = null;
        int producerVersion = 0;
        int frameIndicator = 0;

        Hashtable attributes = a_dsMess.getAttributes();
        Enumeration e = attributes.elements();

        while (e.hasMoreElements()) {
            DsAttribute attribute = (DsAttribute) e.nextElement();
            int attributeType = attribute.getType();

            switch (attributeType) {
            case 33:
                headerArea = attribute.getValueVoid();
                break;

            case 215:
                messageArea = attribute.getValueVoid();
                break;

            case 223:
                producerVersion = attribute.getValueInt();
                break;

            case 353:
                frameIndicator = attribute.getValueInt();
                break;

            default:
                continue;
            }
            attributes.remove(Integer.valueOf(attributeType));
        }

        // Publish messages arrive unrequested, so they are answered here and never wake a waiting
        // request.
        switch (frameIndicator) {
        case 32:
            handlePubInitRequest(producerVersion);
            break;

        case 34:
            handlePubBdeRequest(messageArea);
            break;

        default:
            throw new ThreeGLException("Not supported value for DsNaction: " + frameIndicator);
        }
    }

    /**
     * Receives a message which is a reply to an dsInitiliaze request.
     * @param a_eisUserName          EIS user name
     * @param a_productName          product name
     * @param a_productVersion       product version
     * @param a_eisProtcolVersion    EIS Protocol version
     * @param a_returnValue          return value
     * @param a_returnMessage        return message
     */

    private synchronized void receiveInitReply(String a_eisUserName, String a_productName, String a_productVersion,
            int a_eisProtcolVersion, int a_returnValue, String a_returnMessage) {

        // Only a positive return value counts as success; on failure the three error lines become
        // the exception text.
        if (a_returnValue > 0) {
            m_eisMetaData = new EISMetaDataImpl(a_eisUserName, a_productName, a_productVersion, a_eisProtcolVersion);
        } else {
            m_errors.add(new String("Failed to initialize protocol"));
            m_errors.add(errorCodeToString(a_returnValue));
            m_errors.add(a_returnMessage);
            // An IOException makes throwBaanException report code 5 with a communication failure
            // header.
            m_exception = new IOException();
        }

        LOG.debug(Logger.EVENT_UNSPECIFIED, "receiveInitReply()");
        m_replyReceived = true;
        notify();
    }

    /**
     * 
     * @param a_manager JcaHandler
     */
    public synchronized void setBdeManager(JcaHandler a_manager) {
        // Reply to an open-BDE request; a null manager makes getBdeManager throw.
        m_bdeManager = a_manager;
        LOG.debug(Logger.EVENT_UNSPECIFIED, "setBdeManager()");
        m_replyReceived = true;
        notify();
    }

    /**
     * This message is received if it was not possible to start the BDEManager.
     *
     * @param a_errorCode an errorcode indicating what caused the start of the BDEManager to fail.
     */
    public synchronized void startBdeManagerFailed(int a_errorCode) {
        m_errors.add(new String("Failed to start bdemanager"));
        m_errors.add(errorCodeToString(a_errorCode));
        // Makes the waiting getBdeManager throw code 5 with these error lines.
        m_exception = new IOException();

        LOG.debug(Logger.EVENT_UNSPECIFIED, "startBdeManagerFailed()");
        m_replyReceived = true;
        notify();
    }

    /*
     * get text associated to an errorCode at the servers side.
     * @param   a_errorCode
     * @return  returnString  String error message
     */
    private String errorCodeToString(int a_errorCode) {
        // Unknown codes keep the number, e.g. -9 gives "reason: Error code: -9".
        String reason = "reason: ";
        switch (a_errorCode) {
        case -7:
            reason = reason + "Authentication failure";
            break;

        case -6:
            reason = reason + "Activation failure";
            break;

        case -5:
            reason = reason + "Wrong internal state";
            break;

        case -4:
            reason = reason + "First day of the week does not correspond to first day of the week of original company.";
            break;

        case -3:
            reason = reason + "Package combination does not correspond with new company number.";
            break;

        case -1:
            reason = reason + "Company not available";
            break;

        case -2:
            reason = reason + "No permission to change to this company.";
            break;

        default:
            reason = reason + "Error code: " + a_errorCode;
        }

        return reason;
    }

    /**
     * Adds this jcaHandlerImpl to the Hash of waitingBdeMan.
     * @param a_bdeMan - JcaHandlerImpl
     */
    public void addWaitingBdeManager(JcaHandlerImpl a_bdeMan) {
        // A handler listed here is told when the connection breaks.
        m_waitingBdeMan.put(Integer.valueOf(a_bdeMan.getBdeManId()), a_bdeMan);
    }

    /**
     * Removes this jcaHandlerImpl from the Hash of waitingBdeMan.
     * @param a_bdeMan - JcaHandlerImpl
     */
    public void removeWaitingBdeManager(JcaHandlerImpl a_bdeMan) {
        m_waitingBdeMan.remove(Integer.valueOf(a_bdeMan.getBdeManId()));
    }

    /**
     * The MessageServer received a reply from server after file open.
     * 
     * @param a_fileId - id of opened file
     */
    public synchronized void receiveFileOpenAck(int a_fileId) {
        LOG.debug(Logger.EVENT_UNSPECIFIED, "receiveFileOpenAck()");
        m_fileId = a_fileId;
        m_replyReceived = true;
        notify();
    }

    /**
     * The MessageServer received a reply from server after file read.
     * @param a_fileId        id of file
     * @param a_returnValue   return value
     * @param a_readBuffer    read buffer
     */
    public synchronized void receiveFileReadAck(int a_fileId, int a_returnValue, byte[] a_readBuffer) {
        LOG.debug(Logger.EVENT_UNSPECIFIED, "receiveFileReadAck()");
        m_fileId = a_fileId;
        m_returnValue = a_returnValue;
        m_readBuffer = a_readBuffer;
        m_replyReceived = true;
        notify();
    }

    /**
     * The MessageServer received a reply from server after file write.
     * @param a_fileId        id of file
     * @param a_returnValue   return value
     */
    public synchronized void receiveFileWriteAck(int a_fileId, int a_returnValue) {
        LOG.debug(Logger.EVENT_UNSPECIFIED, "receiveFileWriteAck()");
        m_fileId = a_fileId;
        m_returnValue = a_returnValue;
        m_replyReceived = true;
        notify();
    }

    /**
     * The MessageServer received a reply from server after file close.
     * @param a_fileId        id of file
     * @param a_returnValue   return value
     */
    public synchronized void receiveFileCloseAck(int a_fileId, int a_returnValue) {
        LOG.debug(Logger.EVENT_UNSPECIFIED, "receiveFileCloseAck()");
        m_fileId = a_fileId;
        m_returnValue = a_returnValue;
        m_replyReceived = true;
        notify();
    }

    /**
     * 
     * @param a_listener Listener
     * @see Listener
     */
    public void setListener(Listener a_listener) {
        m_listener = a_listener;
    }

    /**
     * 
     * @return m_listener , a Listener object
     * @see Listener
     */
    public Listener getListener() {
        return m_listener;
    }

    /**
     * Get the errors from last operation and clear the errors.
     *
     * @param a_errors vector to be filled with all errors
     */

    public void getAndClearAllErrors(Vector<String> a_errors) {
        // The errors are copied and the list is emptied, so a second call returns nothing new.
        a_errors.addAll(this.m_errors);
        this.m_errors.clear();
    }

    /**
     * Asserts that the backend protocol version at least minimalVersion
     * @param a_minimalVersion
     * @exception BaanConnectionException
     */
    public void assertProtocolVersion(int a_minimalVersion) throws BaanConnectionException {
        // Requires initProtocol to have stored metadata; m_eisMetaData is dereferenced without a
        // null check.
        if (m_eisMetaData.getEISprotocolVersion() < a_minimalVersion) {
            throw new BaanConnectionException("Backend protocol version too old, currently: "
                    + m_eisMetaData.getEISprotocolVersion() + ", must be at least: " + a_minimalVersion,
                    6);
        }
    }

    /** 
    * Does nothing in this implementation.
    */
    public void setDsMessageCollecting() {
        return;
    }

    public void fillDsMessageOutputStream(OutputStream a_dsMessages) {
        return;
    }

    /**
     * Handles a publish init request from the backend.
     * @param a_producerVersion
     */

    private synchronized void handlePubInitRequest(int a_producerVersion) {
        LOG.debug(Logger.EVENT_UNSPECIFIED, "handlePubInitRequest(), producerVersion: " + Integer.toString(a_producerVersion));

        int returnValue = 1;
        byte[] metaData;
        if (m_listener == null) {
            // Without a listener the backend gets -1 and empty metadata.
            returnValue = -1;
            metaData = new byte[] {};
        } else {
            metaData = m_listener.getMetaData();
        }

        m_connector.sendPubInitAck(1, returnValue, metaData);
    }

    /**
     * Handles a publish BDE request from the backend.
     * @param a_bdeMessage
     */
    private void handlePubBdeRequest(byte[] a_bdeMessage) {
        LOG.debug(Logger.EVENT_UNSPECIFIED, "handlePubBdeRequest()");

        // The listener's return value is passed on as the acknowledgement, -1 without a listener.
        int returnValue = -1;
        if (m_listener != null) {
            returnValue = m_listener.onBDEMessage(a_bdeMessage);
        }

        m_connector.sendPubBdeAck(returnValue);
    }

    /**
     * Setting the exception to signal that the Connection to the backend has dropped,
     * and removing this MessageServer from the listener.
     * @param a_exception Exception
     */
    protected synchronized void signalException(Exception a_exception) {
        LOG.debug(Logger.EVENT_UNSPECIFIED, "signalException: " + a_exception);
        // Ends the wait loop of a pending request and marks the server stopped, so later requests
        // fail at once.
        m_exception = a_exception;
        m_running = false;
        // notify is enough: the token lets only one thread wait on this monitor.
        notify();

        // Notify any waiting JcaHandler that the connection is broken
        for (Enumeration<JcaHandler> e = m_waitingBdeMan.elements(); e.hasMoreElements();) {
            // The cast holds because addWaitingBdeManager accepts only JcaHandlerImpl.
            JcaHandlerImpl bdeMan = (JcaHandlerImpl) e.nextElement();
            bdeMan.signalException(a_exception);
        }

        if (m_listener != null) {
            m_listener.removeMessageServer(this);
        }
    }

    /*
     * Method to throw an jclient exception containing as much information
     * as possible.
     * @exception BaanConnectionException
     */
    protected void throwBaanException() throws BaanConnectionException {
        // Always throws: code 4 with only the collected errors when no exception is set, 5 for
        // IOException (timeouts included), 7 for ThreeGLException, 6 for anything else.
        StringBuffer sb = new StringBuffer();

        for (String errorString : m_errors) {
            sb.append(errorString + '\n');
        }

        if (m_exception == null) {
            LOG.debug(Logger.EVENT_UNSPECIFIED, "throwBaanException(): exception not set, Bshell message: " + sb.toString());
            throw new BaanConnectionException(sb.toString(), 4);
        } else {
            LOG.debug(Logger.EVENT_UNSPECIFIED, "throwBaanException(): throwing exception: " + m_exception.toString());
        }

        if (m_exception instanceof IOException) {
            sb.insert(0, "Communication failure\n");
            throw new BaanConnectionException(sb.toString(), 5, m_exception);
        } else if (m_exception instanceof ThreeGLException) {
            throw new BaanConnectionException(sb.toString(), 7, m_exception);
        } else {
            sb.insert(0, "Unknown exception in MessageServer\n");
            throw new BaanConnectionException(sb.toString(), 6, m_exception);
        }
    }

    protected void logConnectionData() {
        // Built only when debug logging is on; any failure while building the text is swallowed.
        if (m_connectData != null && LOG.isDebugEnabled()) {
            try {
                String message = "Backend='" + m_connectData.getBackend() + "'"
                        + ", User='" + m_connectData.getUser() + "'"
                        + ", BSE='" + m_connectData.getBSE() + "'"
                        + ", Bshell='" + m_connectData.getBshellName() + "'"
                        + ", Port=" + m_connectData.getPort()
                        + ", Company=" + m_connectData.getCompany();

                // The tenant is added only when present and non-empty.
                if (m_connectData.getTenant() != null && m_connectData.getTenant().length() > 0) {
                    message += ", Tenant=" + m_connectData.getTenant();
                }
                
                LOG.debug(Logger.EVENT_UNSPECIFIED, message);
            } catch (Exception e) {
                // do nothing
            }
        }
    }
}
