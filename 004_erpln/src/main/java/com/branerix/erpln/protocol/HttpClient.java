/*
 * Talks to an LN UI host over HTTP(S) for connection handlers. Each operation builds a
 * query-string request whose method parameter names the server action, sends it through openUrl
 * and sendRequest, and turns the answer into a handler, a byte array, a stream or an exception.
 * connect or share must run first to obtain a conid; later calls pass that conid back,
 * m_openHandlers records it, and close removes it again. Cookies from the connect response are
 * replayed on each later request until the last conid closes. While any conid stays open, a timer
 * started by connect pings the server at half the session timeout.
 */
package com.branerix.erpln.protocol;

import com.branerix.erpln.util.StringUtils;
import com.branerix.erpln.util.XmlUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Instances are stateful: one client holds the configuration, the open conids, the session cookies
 * and the ping timer, and its methods read and change that state directly.
 */
public class HttpClient {

    /**
     * JAXB binding for the XML body that sendRequest decodes on HTTP 500. With no field
     * annotations, the public getter/setter pairs are bound, so element names follow the property
     * names, such as message, info, stacktrace, disconnected and reason.
     */
    @XmlRootElement(name = "error")
    public static class ErrorResponse {
        private String m_message;

        private String m_info;

        private String m_stackTrace;

        private boolean m_disconnected;

        /**
         * Read by handleServerError: 0 becomes exception code 5, a positive value is used as the
         * code, and a negative value produces an IOException instead.
         */
        private int m_reason;

        /**
         * @return the message
         */
        public String getMessage() {
            return m_message;
        }

        /**
         * @param message the message to set
         */
        public void setMessage(String message) {
            m_message = message;
        }

        /**
         * @return the info
         */
        public String getInfo() {
            return m_info;
        }

        /**
         * @param info the info to set
         */
        public void setInfo(String info) {
            m_info = info;
        }

        /**
         * @return the stacktrace
         */
        public String getStacktrace() {
            return m_stackTrace;
        }

        /**
         * @param stacktrace the stacktrace to set
         */
        public void setStacktrace(String stacktrace) {
            m_stackTrace = stacktrace;
        }

        /**
         * @return the disconnected
         */
        public boolean isDisconnected() {
            return m_disconnected;
        }

        /**
         * @param disconnected the disconnected to set
         */
        public void setDisconnected(boolean disconnected) {
            m_disconnected = disconnected;
        }

        /**
         * @return the reason
         */
        public int getReason() {
            return m_reason;
        }

        /**
         * @param reason the reason to set
         */
        public void setReason(int reason) {
            m_reason = reason;
        }

    }

    /**
     * Binding for the answers to both connect and share; share reads only the conid from it.
     * Element names follow the property names, e.g. companyDesc, lnuser or conid.
     */
    @XmlRootElement(name = "ConnectResponse")
    public static class ConnectResponse {
        private int m_company;

        private String m_companyDesc;

        private String m_currentPack;

        private int m_firstdayofweek;

        private String m_lnuser;

        /**
         * Treated as seconds by handleConnectResponse, which multiplies it by 1000 for the timer
         * and pings at half this value.
         */
        private int m_timeout;

        private String m_conid;

        /**
         * Protocol version; handleConnectResponse refuses anything below 1.
         */
        private int m_version;

        /**
         * @return the company
         */
        public int getCompany() {
            return m_company;
        }

        /**
         * @param company the company to set
         */
        public void setCompany(int company) {
            m_company = company;
        }

        /**
         * @return the companyDesc
         */
        public String getCompanyDesc() {
            return m_companyDesc;
        }

        /**
         * @param companyDesc the companyDesc to set
         */
        public void setCompanyDesc(String companyDesc) {
            m_companyDesc = companyDesc;
        }

        /**
         * @return the currentPack
         */
        public String getCurrentPack() {
            return m_currentPack;
        }

        /**
         * @param currentPack the currentPack to set
         */
        public void setCurrentPack(String currentPack) {
            m_currentPack = currentPack;
        }

        /**
         * @return the firstdayofweek
         */
        public int getFirstdayofweek() {
            return m_firstdayofweek;
        }

        /**
         * @param firstdayofweek the firstdayofweek to set
         */
        public void setFirstdayofweek(int firstdayofweek) {
            m_firstdayofweek = firstdayofweek;
        }

        /**
         * @return the lnuser
         */
        public String getLnuser() {
            return m_lnuser;
        }

        /**
         * @param lnuser the lnuser to set
         */
        public void setLnuser(String lnuser) {
            m_lnuser = lnuser;
        }

        /**
         * @return the timeout
         */
        public int getTimeout() {
            return m_timeout;
        }

        /**
         * @param timeout the timeout to set
         */
        public void setTimeout(int timeout) {
            m_timeout = timeout;
        }

        /**
         * @return the conid
         */
        public String getConid() {
            return m_conid;
        }

        /**
         * @param conid the conid to set
         */
        public void setConid(String conid) {
            m_conid = conid;
        }

        /**
         * @return the version
         */
        public int getVersion() {
            return m_version;
        }

        /**
         * @param version the version to set
         */
        public void setVersion(int version) {
            m_version = version;
        }

    }

    /**
     * Callback that ServerOutputStream runs after the wrapped stream has been closed.
     */
    private interface CloseHandler {
        void onClosed() throws IOException;
    }

    /**
     * Wraps the request body stream returned by openForWrite so that closing it also completes the
     * HTTP exchange; all writes and flushes pass straight through.
     */
    private static class ServerOutputStream extends OutputStream {

        private final OutputStream m_stream;

        private final CloseHandler m_closeHandler;

        public ServerOutputStream(OutputStream stream, CloseHandler closeHandler) {
            m_stream = stream;
            m_closeHandler = closeHandler;
        }

        @Override
        public void write(int b) throws IOException {
            m_stream.write(b);
        }

        @Override
        public void write(byte[] b) throws IOException {
            m_stream.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            m_stream.write(b, off, len);
        }

        @Override
        public void flush() throws IOException {
            m_stream.flush();
        }

        /**
         * The order matters: the body must be finished before the handler asks for the response
         * code, because reading the status ends the upload.
         */
        @Override
        public void close() throws IOException {
            m_stream.close();
            m_closeHandler.onClosed();
        }
    }

    private static final Logger LOG = ESAPI.getLogger(HttpClient.class);

    /**
     * Backend URL, credentials, application name and connection method, used for every request.
     */
    private final ConnectionConfig m_connectData;

    private final SSLStoreParameters m_storeParameters;

    /**
     * Conids handed out by connect and share and not yet closed; close, sendPing and the cookie
     * reset all depend on whether this set is empty.
     */
    private final Set<String> m_openHandlers = new HashSet<String>();

    /**
     * Set by handleConnectResponse; null until the first successful connect.
     */
    private EISMetaData m_EISMetaData;

    /**
     * Session cookies captured from the connect response and sent by setRequestHeaders on every
     * later request; reset to null once no conid remains open.
     */
    private Map<String, String> m_cookies;

    /**
     * Ping timer started by handleConnectResponse; null when no timer is running.
     */
    private Timer m_idleTimer;

    /**
     * Shared by all instances; doUnmarshall asks it for a new parser on each parse.
     */
    private static final SAXParserFactory s_saxParserFactory = XmlUtil.createSAXParserFactory();

    public HttpClient(ConnectionConfig connectData, SSLStoreParameters storeParameters) {
        m_connectData = connectData;
        m_storeParameters = storeParameters;
    }

    /**
     * Opens a new server session and returns a handler for its conid. The application name is
     * mandatory and its absence fails with code 2. Environment, command and client location are
     * sent only when non-empty, and company only when it is not -1, e.g. company 100 adds
     * company=100. The response supplies the session cookies and, through handleConnectResponse,
     * starts the ping timer. I/O failures after the request are wrapped as code 1.
     */
    public JcaHandler connect() throws BaanConnectionException {
        if (LOG.isInfoEnabled()) {
            final StringBuffer logmess = new StringBuffer();
            logmess.append("Setup connection: URL='").append(m_connectData.getBackend()).append("', TYPE='")
                    .append(m_connectData.getConnectionMethodString()).append("',ENVIRONMENT='")
                    .append(m_connectData.getBSE()).append("'");
            StringUtils.addToBuf(logmess, "APPLICATION", m_connectData.getApplication());
            StringUtils.addToBuf(logmess, "CLIENTHOST", m_connectData.getClientLocationHost());
            StringUtils.addToBuf(logmess, "CLIENTIP", m_connectData.getClientLocationIP());
            LOG.info(Logger.EVENT_UNSPECIFIED, logmess.toString());
        }
        HttpHandlerImpl jcaHandler = null;
        if (StringUtils.isEmpty(m_connectData.getApplication())) {
            throw new BaanConnectionException("Missing Application name", 2);
        }
        final Map<String, String> params = new HashMap<String, String>();
        params.put("method", "connect");
        if (StringUtils.isNotEmpty(m_connectData.getBSE())) {
            params.put("environment", m_connectData.getBSE());
        }
        if (m_connectData.getCompany() != -1) {
            params.put("company", String.valueOf(m_connectData.getCompany()));
        }
        if (StringUtils.isNotEmpty(m_connectData.getCommand())) {
            params.put("command", m_connectData.getCommand());
        }
        if (StringUtils.isNotEmpty(m_connectData.getClientLocationHost())) {
            params.put("clientHost", m_connectData.getClientLocationHost());
        }
        if (StringUtils.isNotEmpty(m_connectData.getClientLocationIP())) {
            params.put("clientIp", m_connectData.getClientLocationIP());
        }
        // Cookies are read only after the body has been parsed, so a failure in
        // handleConnectResponse leaves m_cookies and m_openHandlers unchanged.
        final HttpURLConnection urlConnection = openUrl(params, null);
        try {
            sendRequest(urlConnection);
            jcaHandler = handleConnectResponse(urlConnection.getInputStream());
            m_cookies = getCookies(urlConnection);
            m_openHandlers.add(jcaHandler.getConid());
            return jcaHandler;
        } catch (final IOException e) {
            throw new BaanConnectionException("Error opening input stream", 1, e);
        }
    }

    /**
     * Ends one session, or all of them when conid is empty. Nothing is sent if no conid is open or
     * the given conid is unknown. An IOException from the request is ignored and the bookkeeping
     * still runs, while a BaanConnectionException from sendRequest propagates before the set
     * changes. Once the set is empty, the ping timer stops and the cookies are dropped, so the
     * next connect sends none.
     */
    public void close(String conid) throws BaanConnectionException {
        LOG.debug(Logger.EVENT_UNSPECIFIED, "Enter: close() : " + conid);
        final boolean hasConid = StringUtils.isNotEmpty(conid);
        if (m_openHandlers.isEmpty() || (hasConid && !m_openHandlers.contains(conid))) {
            LOG.debug(Logger.EVENT_UNSPECIFIED, "Nothing to be closed");
        } else {
            final Map<String, String> params = new HashMap<String, String>();
            params.put("method", "disconnect");
            if (hasConid) {
                params.put("conid", conid);
            }
            HttpURLConnection urlConnection = openUrl(params, null);
            try {
                sendRequest(urlConnection);
            } catch (final IOException e) {
                // Ignore any error as the handlers are disconnected in any case.
            }
            if (hasConid) {
                m_openHandlers.remove(conid);
            } else {
                m_openHandlers.clear();
            }
            if (m_openHandlers.isEmpty()) {
                stopIdleTimer();
                m_cookies = null;
            }
        }
    }

    /**
     * Asks the server for another conid, optionally for a different company; a negative company
     * omits the parameter. Unlike connect, it neither refreshes the cookies nor starts a ping
     * timer, and it sends the cookies captured by an earlier connect.
     */
    public JcaHandler share(int company) throws BaanConnectionException {
        LOG.debug(Logger.EVENT_UNSPECIFIED, "Enter: share() : " + company);
        HttpHandlerImpl jcaHandler = null;
        final Map<String, String> params = new HashMap<String, String>();
        params.put("method", "share");
        if (company >= 0) {
            params.put("company", String.valueOf(company));
        }
        final HttpURLConnection urlConnection = openUrl(params, null);
        try {
            sendRequest(urlConnection);
            jcaHandler = handleShareResponse(urlConnection.getInputStream());
            m_openHandlers.add(jcaHandler.getConid());
            return jcaHandler;
        } catch (IOException e) {
            throw new BaanConnectionException("Error opening input stream", 1, e);
        }
    }

    /**
     * Posts the XML request to a named BDE method on the given conid. The response body is read
     * completely, and the X-Infor-BDEException header supplies the return value, which defaults to
     * 0 when the header is absent or not an integer. Both values go into the result object.
     */
    public DispatchBdeResult dispatchBDE(String conid, String bdename, String bdemethod, byte[] request)
            throws BaanConnectionException {
        if (LOG.isInfoEnabled()) {
            LOG.info(Logger.EVENT_UNSPECIFIED, "dispatchBDE BdeName='" + bdename + "' Method='" + bdemethod + "'\n"
                    + XmlUtil.getPrettyXml(request));
        }
        final Map<String, String> params = new HashMap<String, String>();
        params.put("method", "bdecall");
        params.put("bdename", bdename);
        params.put("bdemethod", bdemethod);
        params.put("conid", conid);
        final HttpURLConnection urlConnection = openUrl(params, request);
        try {
            sendRequest(urlConnection);
            // -1 when the server sends no Content-Length; getResponseBuffer then starts with its
            // default capacity.
            final int length = urlConnection.getContentLength();
            final byte[] responseBuffer = getResponseBuffer(urlConnection.getInputStream(), length);
            final int returnValue = urlConnection.getHeaderFieldInt("X-Infor-BDEException", 0);
            if (LOG.isInfoEnabled()) {
                LOG.info(Logger.EVENT_SUCCESS, "BDE return value:'" + Integer.toString(returnValue) + "'\n"
                        + XmlUtil.getPrettyXml(responseBuffer));
            }
            return new DispatchBdeResultImpl(returnValue, responseBuffer);
        } catch (IOException e) {
            throw new BaanConnectionException("Error reading input stream", 1, e);
        }
    }

    /**
     * Posts a DLL-call request for the conid and returns the complete raw response body after
     * logging both sides at info level.
     */
    public byte[] executeBaanDll(String conid, byte[] request, Vector<String> errors) throws BaanConnectionException {
        if (LOG.isInfoEnabled()) {
            LOG.info(Logger.EVENT_UNSPECIFIED, "executeBaanDll() request: \n\n" + XmlUtil.getPrettyXml(request));
        }
        final Map<String, String> params = new HashMap<String, String>();
        params.put("method", "dllcall");
        params.put("conid", conid);
        final HttpURLConnection urlConnection = openUrl(params, request);
        try {
            sendRequest(urlConnection);
            final int length = urlConnection.getContentLength();
            final byte[] responseBuffer = getResponseBuffer(urlConnection.getInputStream(), length);
            if (LOG.isInfoEnabled()) {
                LOG.info(Logger.EVENT_SUCCESS, "executeBaanDll() response: \n\n" + XmlUtil.getPrettyXml(responseBuffer));
            }
            return responseBuffer;
        } catch (IOException e) {
            throw new BaanConnectionException("Error reading input stream", 1, e);
        }
    }

    /**
     * Starts a download of a server-side file, optionally in text mode, and returns the live
     * response stream, which the caller must close. HTTP errors surface before any byte is read,
     * because sendRequest checks the status first.
     */
    public InputStream openForRead(String a_serverFile, boolean a_textMode) throws BaanConnectionException, IOException {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("method", "file_download");
        params.put("filename", a_serverFile);
        if (a_textMode) {
            params.put("mode", "text");
        }
        final HttpURLConnection urlConnection = openUrl(params, null);
        sendRequest(urlConnection);
        return urlConnection.getInputStream();
    }

    /**
     * Prepares an upload to a server-side file. Unlike openUrl, the body is streamed in chunks, so
     * its length need not be known in advance. The request does not complete until the returned
     * stream is closed; close then reads the status through sendRequest and reports a server error
     * as an IOException wrapping the BaanConnectionException.
     */
    public OutputStream openForWrite(String a_serverFile, boolean a_textMode) throws BaanConnectionException,
            IOException {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("method", "file_upload");
        params.put("filename", a_serverFile);
        if (a_textMode) {
            params.put("mode", "text");
        }
        final URL url = getUrl(params);
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) url.openConnection();
            if (connection instanceof HttpsURLConnection) {
                HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
                httpsConnection.setSSLSocketFactory(getSSLSocketFactory());
            }
            setRequestHeaders(connection);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // A chunk length of zero selects the platform's default chunk size.
            connection.setChunkedStreamingMode(0);
        } catch (final IOException e) {
            throw new BaanConnectionException("URL open failed", 1, e);
        }
        // Output must be enabled before getOutputStream is called, otherwise HttpURLConnection
        // refuses to supply a body stream.
        connection.setDoInput(true);
        connection.setDoOutput(true);
        // The anonymous handler captures this particular connection, so closing the stream
        // finishes exactly this upload.
        OutputStream outputStream = new ServerOutputStream(connection.getOutputStream(), new CloseHandler() {

            @Override
            public void onClosed() throws IOException {
                try {
                    sendRequest(connection);
                } catch (final BaanConnectionException e) {
                    throw new IOException(e.getMessage(), e);
                }
            }
        });
        return outputStream;
    }

    /**
     * Unmarshals the stream into clazz through a SAX source built from the shared factory, so the
     * parser settings from XmlUtil.createSAXParserFactory govern the parse. A new JAXBContext is
     * created on each call. Parser setup failures are rethrown as JAXBException, so callers handle
     * a single exception type. The stream is left open here.
     */
    private <T> T doUnmarshall(Class<T> clazz, InputStream inputStream) throws JAXBException {
        try {
            final JAXBContext context = JAXBContext.newInstance(clazz);
            final Unmarshaller jaxbUnmarshaller = context.createUnmarshaller();
            final Source xmlSource = new SAXSource(s_saxParserFactory.newSAXParser().getXMLReader(), new InputSource(
                    inputStream));
            return clazz.cast(jaxbUnmarshaller.unmarshal(xmlSource));
        } catch (SAXException | ParserConfigurationException e) {
            throw new JAXBException(e);
        }
    }

    /**
     * Performs the request and maps the HTTP status: 200 returns normally, 404 gives code 1 with
     * the backend URL, 401 gives code 2, 500 is decoded from the error body, and any other status
     * gives code 6. A failure to connect or to read the status becomes code 1. For POSTs from
     * openUrl the body is already written, so connect is then ignored as already done.
     */
    private void sendRequest(HttpURLConnection urlConnection) throws BaanConnectionException, IOException {
        final int httpStatus;
        try {
            urlConnection.connect();
            httpStatus = urlConnection.getResponseCode();
        } catch (final IOException e) {
            throw new BaanConnectionException("LN UI Host cannot be reached", 1, e);
        }
        switch (httpStatus) {
        case HttpURLConnection.HTTP_OK:
            break;
        case HttpURLConnection.HTTP_NOT_FOUND:
            throw new BaanConnectionException("URL not found:" + m_connectData.getBackend(), 1);
        case HttpURLConnection.HTTP_UNAUTHORIZED:
            throw new BaanConnectionException("Authentication failure", 2);
        case HttpURLConnection.HTTP_INTERNAL_ERROR:
            // Each path in handleServerError ends by throwing, so a 500 never returns here as
            // success.
            handleServerError(urlConnection.getErrorStream());
            break;
        default:
            throw new BaanConnectionException("HTTP error code:" + httpStatus, 6);
        }
    }

    /**
     * Timer callback, run on the timer's own thread. While any conid is open, it sends a ping
     * request to keep the server session alive. When no conid remains or the ping fails for any
     * reason, the timer is cancelled, and pinging only resumes after the next connect.
     */
    private void sendPing() {
        boolean keepRunning = false;
        if (!m_openHandlers.isEmpty()) {
            final Map<String, String> params = new HashMap<String, String>();
            params.put("method", "ping");
            try {
                final HttpURLConnection urlConnection = openUrl(params, null);
                sendRequest(urlConnection);
                keepRunning = true;
            } catch (BaanConnectionException | IOException e) {
                // Nothing to do here
            }
        }
        if (!keepRunning) {
            stopIdleTimer();
        }
    }

    /**
     * Runs sendPing first after idleTime milliseconds and then every idleTime milliseconds; e.g. a
     * 600 s session timeout gives 300000 ms.
     */
    private void startIdleTimer(long idleTime) {
        m_idleTimer = new Timer();
        m_idleTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                sendPing();
            }
        }, idleTime, idleTime);
    }

    /**
     * May be called from inside the running ping; Timer lets the current run finish, and no
     * further runs follow.
     */
    private void stopIdleTimer() {
        if (m_idleTimer != null) {
            m_idleTimer.cancel();
            m_idleTimer = null;
        }
    }

    /**
     * Builds the request for the given parameters. HTTPS connections get the cached socket factory
     * for m_storeParameters, and every request gets auth, agent and cookie headers. If postData is
     * present, it is written here as a fixed-length POST body declared as UTF-8 XML, before the
     * caller asks for the status; a null postData makes a GET. Open and write failures become code
     * 1.
     */
    private HttpURLConnection openUrl(Map<String, String> params, byte[] postData) throws BaanConnectionException {
        final URL url = getUrl(params);
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) url.openConnection();
            if (connection instanceof HttpsURLConnection) {
                HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
                httpsConnection.setSSLSocketFactory(getSSLSocketFactory());
            }
            setRequestHeaders(connection);
            if (postData == null) {
                connection.setRequestMethod("GET");
            } else {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/xml;charset=utf-8");
                connection.setRequestProperty("Content-Length", String.valueOf(postData.length));
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // Fixed-length streaming sends the body without buffering it and requires exactly
                // postData.length bytes to be written.
                connection.setFixedLengthStreamingMode(postData.length);

                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(postData);
                outputStream.flush();
                outputStream.close();
            }
        } catch (final IOException e) {
            throw new BaanConnectionException("URL open failed", 1, e);
        }
        return connection;
    }

    /**
     * Connection method 10 selects basic and 11 selects OAuth2 bearer authentication; any other
     * value fails with code 2 before any header is set. Caching is disabled, and the user-agent
     * carries the application name, e.g. JCAWebClient (MyApp).
     */
    private void setRequestHeaders(HttpURLConnection connection) throws BaanConnectionException {
        switch (m_connectData.getConnectionMethod()) {
        case 10:
            handleBasicAuthentication(connection);
            break;
        case 11:
            handleOAuth2Authentication(connection);
            break;
        default:
            throw new BaanConnectionException("Wrong connection method", 2);
        }
        connection.setUseCaches(false);
        connection.setRequestProperty("user-agent", "JCAWebClient (" + m_connectData.getApplication() + ")");
        connection.setRequestProperty("Accept", "application/xml");
        // Cookies exist only after a successful connect, so a connect request carries none unless
        // an earlier session is still open.
        if (m_cookies != null && !m_cookies.isEmpty()) {
            setCookies(connection, m_cookies);
        }
    }

    /**
     * The bearer token is fetched from the callback for every request, so a refreshed token is
     * used without reconnecting. A missing callback or an empty token fails with code 2.
     */
    private void handleOAuth2Authentication(HttpURLConnection connection) throws BaanConnectionException {
        if (m_connectData.getOAuth2Callback() == null) {
            throw new BaanConnectionException("Missing OAuth2Callback", 2);
        }
        final String token = m_connectData.getOAuth2Callback().getBearerToken();
        if (StringUtils.isEmpty(token)) {
            throw new BaanConnectionException("Missing OAuth2 token", 2);
        }
        connection.setRequestProperty("Authorization", "Bearer " + token);
    }

    /**
     * User and password must both be non-empty, or the call fails with code 2. They are joined as
     * user:password and Base64-encoded into the Authorization header.
     */
    private void handleBasicAuthentication(HttpURLConnection connection) throws BaanConnectionException {
        if (StringUtils.isEmpty(m_connectData.getUser())) {
            throw new BaanConnectionException("Missing user name", 2);
        }
        if (StringUtils.isEmpty(m_connectData.getPassword())) {
            throw new BaanConnectionException("Missing password", 2);
        }
        final String userpassword = m_connectData.getUser() + ":" + m_connectData.getPassword();
        final String base64 = DatatypeConverter.printBase64Binary(userpassword.getBytes());
        connection.setRequestProperty("Authorization", "Basic " + base64);
    }

    private URL getUrl(final Map<String, String> a_params) throws BaanConnectionException {
        final StringBuilder builder = new StringBuilder();
        builder.append(m_connectData.getBackend());
        boolean first = true;
        try {
            for (final Entry<String, String> entry : a_params.entrySet()) {
                if (first) {
                    builder.append("?");
                    first = false;
                } else {
                    builder.append("&");
                }
                final String value = URLEncoder.encode(entry.getValue(), "UTF-8");
                builder.append(entry.getKey()).append("=").append(value);
            }
            return new URL(builder.toString());
        } catch (MalformedURLException | UnsupportedEncodingException e) {
            throw new BaanConnectionException("Error in URL", 1, e);
        }
    }

    /**
     * Parses the connect answer, records the metadata returned by getEISMetaData and starts the
     * ping timer. A version below 1 is refused with code 1, and XML errors map to code 7. The
     * stream is closed in finally in every case.
     */
    private HttpHandlerImpl handleConnectResponse(InputStream inputStream) throws BaanConnectionException {
        try {
            LOG.debug(Logger.EVENT_UNSPECIFIED, "handleConnectResponse");

            final ConnectResponse response = doUnmarshall(ConnectResponse.class, inputStream);

            final String conId = response.getConid();
            if (LOG.isDebugEnabled()) {
                LOG.debug(Logger.EVENT_UNSPECIFIED, "Protocol Version: " + response.getVersion());
                if (response.getLnuser() != null) {
                    LOG.debug(Logger.EVENT_UNSPECIFIED, "LN User: " + response.getLnuser());
                }
                LOG.debug(Logger.EVENT_UNSPECIFIED, "Timeout: " + response.getTimeout());
                if (conId != null) {
                    LOG.debug(Logger.EVENT_UNSPECIFIED, "Conid: " + conId);
                }
            }
            if (response.getVersion() < 1) {
                throw new BaanConnectionException("LN UI version too old", 1);
            }
            // Built again on every connect, replacing the previous metadata.
            m_EISMetaData = new EISMetaDataImpl(response.getLnuser(), "ERP LN", "8", 6);

            // Start a timer to send ping commands half of the session timeout connection is open.
            final long idleTime = response.getTimeout() * 1000 / 2;
            // The product is computed in int and then halved, e.g. a timeout of 60 gives 30000 ms.
            // A timeout of 4 seconds or less yields 2000 ms or less, so no timer starts and only
            // an error is logged.
            if (idleTime > 2 * 1000) {
                startIdleTimer(idleTime);
            } else {
                LOG.error(Logger.EVENT_FAILURE, "Session timeout too small: " + response.getTimeout());
            }
            return new HttpHandlerImpl(this, conId);
        } catch (final JAXBException e) {
            throw new BaanConnectionException("XML parsing error", 7, e);
        } finally {
            closeQuietly(inputStream);
        }
    }

    /**
     * Parses the share answer for its conid only; the other fields are ignored, and neither the
     * timer nor the metadata changes. The stream is closed in every case.
     */
    private HttpHandlerImpl handleShareResponse(InputStream inputStream) throws BaanConnectionException {
        try {
            LOG.debug(Logger.EVENT_UNSPECIFIED, "handleShareResponse");

            final ConnectResponse response = doUnmarshall(ConnectResponse.class, inputStream);
            final String conId = response.getConid();
            LOG.debug(Logger.EVENT_UNSPECIFIED, "Conid: " + conId);

            return new HttpHandlerImpl(this, conId);
        } catch (final JAXBException e) {
            throw new BaanConnectionException("XML parsing error", 7, e);
        } finally {
            closeQuietly(inputStream);
        }
    }

    /**
     * Reads the stream byte by byte until end-of-stream, whatever length says; length only sizes
     * the initial buffer, and 0 or -1 selects 4096. The stream is closed after the last byte.
     */
    private byte[] getResponseBuffer(InputStream inputStream, int length) throws IOException {
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream(length > 0 ? length : 4096);
        while (true) {
            int c = inputStream.read();
            if (c < 0) {
                break;
            }
            outputStream.write(c);
        }
        inputStream.close();
        return outputStream.toByteArray();
    }

    /**
     * Turns the XML error body of an HTTP 500 into an exception. A reason of 0 becomes code 5, a
     * positive reason is used as the code (e.g. reason 3 gives code 3), and a negative reason
     * produces a plain IOException with the server message. Message, info and stack trace are
     * logged at info level first. Unparsable XML gives code 7, and the stream is always closed.
     */
    private void handleServerError(InputStream errorStream) throws BaanConnectionException, IOException {
        try {
            LOG.debug(Logger.EVENT_UNSPECIFIED, "handleServerError");

            final ErrorResponse error = doUnmarshall(ErrorResponse.class, errorStream);
            if (LOG.isInfoEnabled()) {
                LOG.info(Logger.EVENT_UNSPECIFIED, "Error message: " + error.getMessage());
                if (error.getInfo() != null) {
                    LOG.info(Logger.EVENT_UNSPECIFIED, "Error Info: " + error.getInfo());
                }
                if (error.getStacktrace() != null) {
                    LOG.info(Logger.EVENT_UNSPECIFIED, error.getStacktrace());
                }
            }
            if (error.getReason() >= 0) {
                int reason = error.getReason();
                if (reason == 0) {
                    reason = 5;
                }
                throw new BaanConnectionException(error.getMessage(), reason);
            }
            throw new IOException(error.getMessage());
        } catch (final JAXBException e) {
            throw new BaanConnectionException("XML parsing error", 7, e);
        } finally {
            closeQuietly(errorStream);
        }
    }

    /**
     * Collects name=value pairs from every Set-Cookie header, matched case-insensitively, keeping
     * only the part before the first semicolon; e.g. 'SID=abc; Path=/' yields SID -> abc.
     * Attributes such as Path are dropped, pairs with an empty value are skipped, and a later
     * header with the same name overwrites an earlier one. The status line, stored under a null
     * key, never matches.
     */
    private Map<String, String> getCookies(HttpURLConnection urlConnection) {
        Map<String, String> cookies = new HashMap<String, String>();

        Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
        List<String> cookieList = new ArrayList<String>();
        for (Entry<String, List<String>> header : headerFields.entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                cookieList.addAll(header.getValue());
            }
        }

        for (String cookieHeader : cookieList) {
            String[] fields = cookieHeader.split(";\\s*");
            if (fields != null && fields.length > 0) {
                String[] parts = fields[0].split("=");
                if (parts != null && parts.length > 1) {
                    cookies.put(parts[0], parts[1]);
                }
            }
        }
        return cookies;
    }

    /**
     * Joins all stored cookies into one Cookie header, separated by '; ' in map order, e.g.
     * SID=abc and LB=2 become 'SID=abc; LB=2'.
     */
    private void setCookies(HttpURLConnection urlConnection, Map<String, String> cookies) {
        final StringBuilder value = new StringBuilder();
        for (Entry<String, String> entry : cookies.entrySet()) {
            if (value.length() > 0) {
                value.append("; ");
            }
            value.append(entry.getKey()).append("=").append(entry.getValue());
        }
        urlConnection.setRequestProperty("Cookie", value.toString());
    }

    /**
     * Null until connect has succeeded at least once.
     */
    public EISMetaData getEISMetaData() {
        return m_EISMetaData;
    }

    /**
     * Delegates to the shared SSLFactoryCache instance, passing this client's store parameters.
     */
    private SSLSocketFactory getSSLSocketFactory() throws BaanConnectionException {
        SSLFactoryCache factoryCache = SSLFactoryCache.getInstance();
        return factoryCache.getSSLSocketFactory(m_storeParameters);
    }

    /**
     * Closes the stream if it is non-null and swallows any IOException, so cleanup in finally
     * blocks never replaces the exception already being thrown.
     */
    private void closeQuietly(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (final IOException e) {
            // Ignore any exception
        }
    }
}
