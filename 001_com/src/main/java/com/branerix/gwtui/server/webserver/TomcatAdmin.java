package com.branerix.gwtui.server.webserver;

import com.branerix.gwtui.server.ConfigurationException;
import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.GenericDeploymentSettings;
import com.branerix.gwtui.server.config.WebuiProperties;
import com.branerix.gwtui.server.deployer.DeployerException;
import com.branerix.gwtui.server.deployer.ResponseMessage;

import java.io.Closeable;
import java.io.IOException;
import java.io.Writer;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;
import org.apache.commons.lang.mutable.MutableInt;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.owasp.esapi.errors.EncodingException;

/**
 * Manages Tomcat through the commands of its manager application.
 */
public class TomcatAdmin {
    /** Logger reference. */
    private static final Logger LOG = ESAPI.getLogger(TomcatAdmin.class);

    private static final String PARAMETER_TAG_CONFIG = "config=file:";
    private static final String PARAMETER_TAG_PATH = "path=";
    private static final String PARAMETER_TAG_UPDATE = "update=";

    private final ConfigManager m_config;
    private final String m_address;

    public static TomcatAdmin getInstance(ConfigManager a_config) {
        return new TomcatAdmin(a_config);
    }

    /**
     * Private constructor.
     */
    private TomcatAdmin(ConfigManager a_config) {
        // setDefault must run first: getAddress reads the port, and the address is built only once
        // here, so later port changes are not picked up.
        m_config = a_config;
        setDefault();
        m_address = getAddress();
    }

    /**
     * Builds the Tomcat manager URL that deploys the given workbench.
     *
     * @param a_request
     *            Object containing the details of the client request.
     * @param a_target
     *            Name of the workbench to deploy
     * @param a_contextFile
     *            Context file used for the deployment
     * @param a_rMessage
     *            Returns a Response Message to the front-end
     * @return the deploy URL
     * @throws DeployerException
     *             Unable to create the deployment URL
     */
    public String deploy(HttpServletRequest a_request, final String a_target, String a_contextFile, ResponseMessage a_rMessage)
            throws DeployerException {

        try {
            StringBuilder sb = new StringBuilder();
            sb.append(tomcatManagerUrl("deploy"));
            sb.append('?').append(PARAMETER_TAG_CONFIG);
            // The context file path goes after the literal "config=file:" prefix, so it has to be
            // URL-encoded on its own.
            sb.append(ESAPI.encoder().encodeForURL(a_contextFile));
            sb.append('&').append(PARAMETER_TAG_PATH);
            // The leading slash is added before encoding, so it is encoded along with the
            // workbench name.
            sb.append(ESAPI.encoder().encodeForURL('/' + a_target));
            sb.append('&').append(PARAMETER_TAG_UPDATE).append("true");

            // Only the URL has been built at this point; this method sends no request, so the
            // success message is set without contacting Tomcat.
            a_rMessage.setResponseMessage("Successfully deployed the application.");
            a_rMessage.setResponseCode(HttpServletResponse.SC_OK);

            return sb.toString();
        } catch (EncodingException e) {
            a_rMessage.setResponseMessage("Failed while Deploying the Application.");
            a_rMessage.setResponseCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            throw new DeployerException("Error creating deployment URL.");
        }
    }

    /**
     * Builds the Tomcat manager URL that starts the given workbench.
     *
     * @param a_request
     *            Object containing the details of the client request.
     * @param a_target
     *            Name of the workbench to start
     * @param a_rMessage
     *            Returns a Response Message to the front-end
     * @return the start URL
     * @throws DeployerException
     *             Unable to create the start URL.
     */
    public String start(HttpServletRequest a_request, String a_target, ResponseMessage a_rMessage) throws DeployerException {
        // Same slash-then-encode rule as deploy, so the three commands build the path parameter
        // identically.
        String pathParameter = '/' + a_target;

        StringBuilder sb = new StringBuilder();

        try {
            sb.append(tomcatManagerUrl("start"));
            sb.append('?').append(PARAMETER_TAG_PATH);
            sb.append(ESAPI.encoder().encodeForURL(pathParameter));
        } catch (EncodingException ex) {
            a_rMessage.setResponseMessage("Failed while Starting the Application.");
            a_rMessage.setResponseCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            throw new DeployerException("Error creating deployment URL.");
        }

        a_rMessage.setResponseMessage("Successfully started the application.");
        a_rMessage.setResponseCode(HttpServletResponse.SC_OK);

        return sb.toString();
    }

    /**
     * Builds the Tomcat manager URL that stops the given workbench.
     *
     * @param a_request    Object containing the details of the client request.
     * @param a_target    Name of the workbench to stop
     * @param a_rMessage    Returns a Response Message to the front-end
     * @return the stop URL
     * @throws DeployerException   Unable to create the stop URL.
     */
    public String stop(HttpServletRequest a_request, String a_target, ResponseMessage a_rMessage) throws DeployerException {
        String pathParameter = '/' + a_target;
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(tomcatManagerUrl("stop"));
            sb.append('?').append(PARAMETER_TAG_PATH);
            sb.append(ESAPI.encoder().encodeForURL(pathParameter));
        } catch (EncodingException e) {
            a_rMessage.setResponseMessage("Failed while stopping the Application.");
            a_rMessage.setResponseCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            throw new DeployerException("Error creating deployment URL.");
        }

        a_rMessage.setResponseMessage("Successfully stopped the application.");
        a_rMessage.setResponseCode(HttpServletResponse.SC_OK);

        return sb.toString();
    }

    /**
     * This method Gets the list of active applications running in Tomcat
     *
     * @param a_request
     *            Object containing the details of the client request.
     * @param a_response
     *            Object containing the details of the client response.
     * @param a_rMessage
     *            Returns a Response Message to the front-end.
     * @throws DeployerException
     *             Failed to obtain the applications list.
     */
    public void list(HttpServletRequest a_request, HttpServletResponse a_response, ResponseMessage a_rMessage)
            throws DeployerException {
        HttpURLConnection listConnection = null;
        try {
            // digestAuthenticate opens the connection and getApplicationsList always disconnects
            // it, so no cleanup is needed here.
            listConnection = digestAuthenticate(tomcatManagerUrl("list"));
            writeListToResponse(getApplicationsList(listConnection), a_response);
        } catch (IOException e) {
            a_rMessage.setResponseMessage("Failed while obtaining Applications list");
            a_rMessage.setResponseCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            throw new DeployerException("Failed to parse Web Applications list");
        }
        a_rMessage.setResponseMessage("Application List obtained.");
        // Matches the 302 status that writeListToResponse sets on the servlet response.
        a_rMessage.setResponseCode(HttpServletResponse.SC_MOVED_TEMPORARILY);
    }

    // Checks that a socket can be opened to the configured host and port (similar to ping in unix)
    private void ping() throws DeployerException {
        String baseUrl = m_config.getProperties().getGenericDeploymentSettings().getHostAddress();
        String port = m_config.getProperties().getGenericDeploymentSettings().getPort();

        Closeable socket = null;
        try {
            socket = new Socket(baseUrl.substring(baseUrl.lastIndexOf('/') + 1), Integer.parseInt(port));
            LOG.info(Logger.EVENT_SUCCESS, "URL successfully validated: " + baseUrl + ":" + port);
        } catch (IOException e) {
            LOG.error(Logger.EVENT_FAILURE, "Failed to ping the URL", e);
            throw new DeployerException("Failed to ping the URL", e);
        } finally {
            // socket is still null if the constructor threw; closeQuietly ignores that case.
            IOUtils.closeQuietly(socket);
        }
    }

    private void setDefault() {
        final GenericDeploymentSettings initialSettings = m_config.getProperties().getGenericDeploymentSettings();
        String port = initialSettings.getPort();
        // A configured port is never overwritten; only an empty one is filled in from Tomcat.
        if (!port.isEmpty()) {
            return;
        }

        final WebuiProperties properties = m_config.getAndLockProperties();
        final GenericDeploymentSettings genSettings = properties.getGenericDeploymentSettings();
        try {
            // A Tomcat port of -1 means it is unknown, and the stored port then stays empty.
            port = Integer.toString(TomcatWebServer.getInstance().getHttpPort());
            if (!port.isEmpty() && !port.equals("-1")) {
                genSettings.setPort(port);
            }
        } catch (ConfigurationException e) {
            // Leave the port empty when the HTTP port can't be determined
        } finally {
            // Released in finally so the properties lock is never held after a
            // ConfigurationException or any other failure.
            m_config.releasePropertiesLock(properties, true);
        }
    }

    private String getAddress() {
        String suffix = null;
        final String supportedServletApi = m_config.getSupportedServletApi();
        final String[] servletApiVersionParts = supportedServletApi.split("\\.");
        // Only the major version counts, e.g. "3.0" gives 3 and selects "/manager/text/", while
        // "2.5" gives 2 and selects "/manager/".
        if (servletApiVersionParts.length >= 1) {
            // only select major version part
            if (Integer.parseInt(servletApiVersionParts[0]) >= 3) {
                suffix = "/manager/text/";
            } else {
                suffix = "/manager/";
            }
        }

        // A null address is kept, and every later tomcatManagerUrl call then throws
        // IllegalStateException.
        if (suffix == null) {
            // only in case servlet api couldn't be retrieved successfully
            return null;
        }

        final GenericDeploymentSettings genSettings = m_config.getProperties().getGenericDeploymentSettings();
        return genSettings.getHostAddress() + ':' + genSettings.getPort() + suffix;
    }

    /**
     * This method is used to check if a Tomcat server exists on the specified hostname and port number
     *
     * @return List of the names of applications currently installed.
     * @throws DeployerException
     *             Thrown when the connection could not be established
     */
    public List<String> testConnection() throws DeployerException {
        // The socket check runs first so an unreachable host fails before any HTTP or
        // authentication attempt.
        ping();
        return getApplicationsList(digestAuthenticate(tomcatManagerUrl("list")));
    }

    private List<String> getApplicationsList(HttpURLConnection a_listConnection) throws DeployerException {
        List<String> applications = new ArrayList<String>();
        String inputLine;
        int colonIndex;
        try {

            LineIterator entry = IOUtils.lineIterator(a_listConnection.getInputStream(), "UTF-8");

            while (entry.hasNext()) {
                inputLine = entry.nextLine();
                // Manager list lines look like "/name:state:...". The name is the text between the
                // leading slash and the first colon, e.g. "/myapp:running:0:myapp" gives "myapp".
                // The root context "/:..." has its colon at index 1 and is skipped.
                colonIndex = inputLine.indexOf(':');
                if (inputLine.startsWith("/") && colonIndex > 1) {
                    inputLine = inputLine.substring(1, colonIndex);
                    applications.add(inputLine);
                }
            }
        } catch (IOException e) {
            LOG.error(Logger.EVENT_FAILURE, "Error obtaining application list", e);
            throw new DeployerException("Error obtaining application list", e);
        } finally {
            // The connection is disconnected whether or not reading succeeded, so callers must not
            // reuse it.
            if (a_listConnection != null) {
                a_listConnection.disconnect();
            }
        }
        return applications;
    }

    /**
     * This method is used to authenticate a tomcat URL
     *
     * @param a_targetURL
     *            Target Url
     * @return a HttpURLConnection to the URL.
     * @throws DeployerException
     *             in case the connection to the specified URL failed Establishes a connection to the tomcat manager application. The
     *             connection will be used for issuing Deploy, Undeploy, Start, Stop Commands, and for receiving the list of currently
     *             deployed applications.
     */
    public HttpURLConnection digestAuthenticate(String a_targetURL) throws DeployerException {
        LOG.info(Logger.EVENT_UNSPECIFIED, "Authenticating URL: " + a_targetURL);
        // Counts how often credentials were requested. They are supplied only on the first
        // request; a second request returns null, which stops the retry loop after rejected
        // credentials.
        final MutableInt counter = new MutableInt();
        final String key = getKey();
        if (key == null) {
            LOG.error(Logger.EVENT_FAILURE, "No password present in properties of LN UI.");
            throw new DeployerException("No password present in properties of LN UI.");
        }
        final Authenticator authenticator = new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                PasswordAuthentication pa = null;
                if (counter.toInteger().intValue() == 0) {
                    final GenericDeploymentSettings genSettings = m_config.getProperties().getGenericDeploymentSettings();
                    // The login name is read when the challenge arrives, while the password was
                    // captured before connecting.
                    pa = new PasswordAuthentication(genSettings.getLoginName(), key.toCharArray());
                    counter.increment();
                }
                return pa;
            }
        };
        // This replaces the JVM-wide default Authenticator, so it applies to every URL connection
        // in the process until replaced again.
        Authenticator.setDefault(authenticator);
        HttpURLConnection connection = null;
        try {
            final URL url = new URL(a_targetURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("type", "submit");
            connection.setDoOutput(true);
            connection.connect();
            LOG.info(Logger.EVENT_UNSPECIFIED,
                    "Starting validation of the Username and password needed to access the tomcat server");
            // Reading the content forces the request and any authentication challenge, so the
            // counter is only meaningful after this call.
            connection.getContent();
            if (counter.toInteger().intValue() == 0) {
                LOG.error(Logger.EVENT_UNSPECIFIED,
                        "Warning: saved username and password were NOT used, due to caching");
            } else {
                LOG.info(Logger.EVENT_SUCCESS,
                        "Successfully validated the Username and password used to access the tomcat server");
            }

            // The caller owns the returned connection and is responsible for disconnecting it.
            return connection;
        } catch (IOException e) {
            LOG.error(Logger.EVENT_FAILURE, "Failed to open URL connection", e);
            throw new DeployerException("Failed to open URL connection", e);
        }
    }

    private String getKey() {
        final GenericDeploymentSettings genSettings = m_config.getProperties().getGenericDeploymentSettings();
        return genSettings.getManagerPassword();
    }

    private String tomcatManagerUrl(final String a_command) {
        if (m_address == null) {
            throw new IllegalStateException("Unsupported Tomcat Version: " + m_config.getServerInfo() + ", servlet API="
                    + m_config.getSupportedServletApi());
        }
        return m_address + a_command;
    }

    private void writeListToResponse(List<String> a_list, HttpServletResponse a_response) throws IOException {
        final Writer out = a_response.getWriter();
        try {
            // A null line ending makes IOUtils use the platform line separator, one application
            // name per line.
            IOUtils.writeLines(a_list, null, out);
        } finally {
            IOUtils.closeQuietly(out);
        }
        a_response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
    }
}
