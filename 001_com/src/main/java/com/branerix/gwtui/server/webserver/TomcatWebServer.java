/*
 * Reads and edits the HTTP and HTTPS connectors of Tomcat's server.xml, kept as one DOM document
 * parsed in the constructor. The HTTPS connector is the first Connector with SSLEnabled true, and
 * the HTTP connector is the first other Connector with an HTTP protocol. Key store settings are
 * read from the connector's first Certificate element when it has one, otherwise from its keystore
 * attributes. Setters get or create the HTTPS connector through getOrCreateHttpsConnector, change
 * the tree, then call save, which rewrites the whole file in UTF-8. getHttpsConnectorType reports
 * which of the two key store forms applies and whether the connector exists yet.
 */
package com.branerix.gwtui.server.webserver;

import com.branerix.gwtui.server.ConfigurationException;
import com.branerix.gwtui.server.security.KeyStoreType;
import com.branerix.gwtui.server.util.HostUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Tomcat: the HTTP and HTTPS connectors of conf/server.xml under catalina.base. A new HTTPS connector gets its key
 * store in an SSLHostConfig; an existing connector keeps the form it has (SSLHostConfig or the older key store
 * attributes of the Connector element).
 */
public class TomcatWebServer extends WebServer {
    private static final Logger LOG = ESAPI.getLogger(TomcatWebServer.class);

    private static final String CONNECTOR = "Connector";
    private static final String SSL_HOST_CONFIG = "SSLHostConfig";
    private static final String CERTIFICATE = "Certificate";
    private static final String PORT = "port";
    /**
     * Port given to a new HTTPS connector when setKeyStore has to create one; setHttpsPort passes
     * its own port instead.
     */
    private static final int DEFAULT_HTTPS_PORT = 8443;
    /**
     * Password getKeyStore reports when the connector names a key store but gives no password.
     */
    private static final String DEFAULT_KEYSTORE_PASSWORD = "changeit";

    /**
     * The form in which the HTTPS connector keeps its key store settings, each shown by a label
     * id.
     */
    private enum ConnectorVersion implements LabelId {
        SSL_HOST_CONFIG("label.webserver.connector.sslhostconfig"),
        ATTRIBUTES("label.webserver.connector.attributes");

        private final String m_labelId;

        private ConnectorVersion(String a_labelId) {
            m_labelId = a_labelId;
        }

        @Override
        public String getLabelId() {
            return m_labelId;
        }
    }

    /**
     * Whether the HTTPS connector is already in server.xml or would be created by a setter.
     */
    private enum Source implements LabelId {
        SERVER_XML("label.webserver.connector.source.serverxml"),
        NEW("label.webserver.connector.source.new");

        private final String m_labelId;

        private Source(String a_labelId) {
            m_labelId = a_labelId;
        }

        @Override
        public String getLabelId() {
            return m_labelId;
        }
    }

    /**
     * Base against which key store paths that server.xml gives as relative are resolved.
     */
    private final File m_baseDir;
    private final File m_configFile;
    private final Document m_document;

    /**
     * Reads conf/server.xml of catalina.base (catalina.home when no base is set).
     *
     * @throws IllegalStateException if server.xml is not there
     * @throws ConfigurationException if server.xml can't be read
     */
    public TomcatWebServer() throws ConfigurationException {
        // catalina.base wins over catalina.home; when neither property is set, new File(null)
        // throws NullPointerException before the existence check.
        m_baseDir = new File(System.getProperty("catalina.base", System.getProperty("catalina.home")));
        m_configFile = new File(m_baseDir, "conf" + File.separator + "server.xml");
        if (!m_configFile.isFile()) {
            throw new IllegalStateException("Not found: " + m_configFile);
        }
        try {
            m_document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(m_configFile);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new ConfigurationException(e);
        }
    }

    @Override
    public int getHttpsPort() {
        Element connector = getHttpsConnector();
        // The port attribute is parsed as written, and a missing one ("") makes Integer.parseInt
        // throw NumberFormatException; -1 means there is no SSL-enabled connector.
        return connector != null ? Integer.parseInt(connector.getAttribute(PORT)) : -1;
    }

    @Override
    public int getHttpPort() {
        Element connector = getHttpConnector();
        return connector != null ? Integer.parseInt(connector.getAttribute(PORT)) : -1;
    }

    /** The key store of the HTTPS connector, or {@code null} if there is none. */
    @Override
    public HttpsKeyStore getKeyStore() {
        String path = getKeyStoreFilePath();
        if (path.isEmpty()) {
            return null;
        }
        // A relative path such as conf/keystore.jks becomes conf/keystore.jks under catalina.base;
        // an absolute path stays as it is.
        File file = new File(path);
        if (!file.isAbsolute()) {
            file = new File(m_baseDir, path);
        }
        // connector is not null here, because getKeyStoreFilePath returns "" without one and that
        // case returned above.
        Element connector = getHttpsConnector();
        Element certificate = getCertificate(connector);
        // The password is read from the same form as the path: the Certificate when there is one,
        // otherwise the Connector.
        String password = certificate != null ? certificate.getAttribute("certificateKeystorePassword")
                : connector.getAttribute("keystorePass");
        return new HttpsKeyStore(HostUtil.getFullyQualifiedHostName(HostUtil.getLocalHostName()), file,
                password.isEmpty() ? DEFAULT_KEYSTORE_PASSWORD : password);
    }

    /** The key store file named by the HTTPS connector, "" if none. */
    @Override
    public String getKeyStoreFilePath() {
        Element connector = getHttpsConnector();
        if (connector == null) {
            return "";
        }
        Element certificate = getCertificate(connector);
        // Only the first Certificate under the connector is used, and its path wins even when the
        // Connector also has keystoreFile; absent attributes read as "".
        return certificate != null ? certificate.getAttribute("certificateKeystoreFile")
                : connector.getAttribute("keystoreFile");
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isHttpsSupported() {
        return true;
    }

    @Override
    public WebserverType getType() {
        return WebserverType.TOMCAT;
    }

    /**
     * Sets the port of the HTTPS connector, creating the connector if there is none, and makes the HTTP connector
     * redirect to it.
     */
    @Override
    public void setHttpsPort(int a_port) throws ConfigurationException {
        // getOrCreateHttpsConnector uses a_port only when it creates the connector, so setting the
        // attribute here is what moves an existing connector to the new port.
        getOrCreateHttpsConnector(a_port).setAttribute(PORT, String.valueOf(a_port));
        Element httpConnector = getHttpConnector();
        if (httpConnector != null) {
            // redirectPort sends requests that need a secure channel from the HTTP connector to
            // this port; it is skipped when server.xml has only the HTTPS connector.
            httpConnector.setAttribute("redirectPort", String.valueOf(a_port));
        }
        save();
    }

    /**
     * Sets the key store of the HTTPS connector, creating the connector on the default port if there is none.
     */
    @Override
    public void setKeyStore(String a_path, String a_password) throws ConfigurationException {
        // An existing HTTPS connector keeps its port. A created one comes with an empty
        // Certificate, so the first branch below fills it.
        Element connector = getOrCreateHttpsConnector(DEFAULT_HTTPS_PORT);
        // The type attribute is the name of the KeyStoreType constant that KeyStoreType.valueOf
        // picks for the file.
        String type = KeyStoreType.valueOf(new File(a_path)).name();
        Element certificate = getCertificate(connector);
        if (certificate != null) {
            // a key store replaces PEM files
            certificate.removeAttribute("certificateFile");
            certificate.removeAttribute("certificateKeyFile");
            certificate.removeAttribute("certificateChainFile");
            certificate.setAttribute("certificateKeystoreFile", a_path);
            certificate.setAttribute("certificateKeystorePassword", a_password);
            certificate.setAttribute("certificateKeystoreType", type);
        } else {
            // Older form: without a Certificate element the three attributes go on the Connector
            // itself.
            connector.setAttribute("keystoreFile", a_path);
            connector.setAttribute("keystorePass", a_password);
            connector.setAttribute("keystoreType", type);
        }
        save();
    }

    @Override
    public String getConfigFilePath() {
        return m_configFile.getPath();
    }

    @Override
    public HttpsConnectorType getHttpsConnectorType() {
        // The connector is looked up once, so the returned object keeps describing that lookup
        // even after setters change the document.
        final Element connector = getHttpsConnector();
        return new HttpsConnectorType() {
            @Override
            public LabelId getConnectorVersion() {
                // A missing connector counts as SSLHostConfig because getOrCreateHttpsConnector
                // builds new connectors in that form.
                return connector == null || getCertificate(connector) != null ? ConnectorVersion.SSL_HOST_CONFIG
                        : ConnectorVersion.ATTRIBUTES;
            }

            @Override
            public LabelId getSource() {
                return connector != null ? Source.SERVER_XML : Source.NEW;
            }
        };
    }

    private Element getHttpsConnector() {
        for (Element connector : getConnectors()) {
            // Boolean.parseBoolean accepts "true" in any letter case and treats a missing
            // attribute as false; the first match in document order wins.
            if (Boolean.parseBoolean(connector.getAttribute("SSLEnabled"))) {
                return connector;
            }
        }
        return null;
    }

    private Element getHttpConnector() {
        for (Element connector : getConnectors()) {
            String protocol = connector.getAttribute("protocol");
            // A non-SSL connector counts if it has no protocol, an HTTP/ protocol such as
            // HTTP/1.1, or a class in an http11 package such as
            // org.apache.coyote.http11.Http11NioProtocol; AJP/1.3 does not.
            if (!Boolean.parseBoolean(connector.getAttribute("SSLEnabled"))
                    && (protocol.isEmpty() || protocol.startsWith("HTTP/") || protocol.contains(".http11."))) {
                return connector;
            }
        }
        return null;
    }

    private List<Element> getConnectors() {
        // Copies the live NodeList into a list, so callers can use for-each and see a fixed set of
        // connectors.
        List<Element> result = new ArrayList<Element>();
        NodeList connectors = m_document.getElementsByTagName(CONNECTOR);
        for (int i = 0; i < connectors.getLength(); i++) {
            result.add((Element) connectors.item(i));
        }
        return result;
    }

    private static Element getCertificate(Element a_connector) {
        // getElementsByTagName searches all descendants, so a Certificate inside SSLHostConfig is
        // found without naming that element; only the first one counts.
        NodeList certificates = a_connector.getElementsByTagName(CERTIFICATE);
        return certificates.getLength() > 0 ? (Element) certificates.item(0) : null;
    }

    /** Adds an NIO HTTPS connector with an empty SSLHostConfig next to the HTTP connector. */
    private Element getOrCreateHttpsConnector(int a_port) throws ConfigurationException {
        // An existing SSL-enabled connector is returned untouched, whatever its port or form.
        Element connector = getHttpsConnector();
        if (connector == null) {
            Element httpConnector = getHttpConnector();
            if (httpConnector == null) {
                // The new connector is placed next to the HTTP connector; with no HTTP connector
                // nothing is added.
                throw new ConfigurationException("No HTTP connector in " + m_configFile);
            }
            connector = m_document.createElement(CONNECTOR);
            connector.setAttribute(PORT, String.valueOf(a_port));
            connector.setAttribute("protocol", "org.apache.coyote.http11.Http11NioProtocol");
            connector.setAttribute("maxThreads", "150");
            connector.setAttribute("SSLEnabled", "true");
            connector.setAttribute("scheme", "https");
            connector.setAttribute("secure", "true");
            Element hostConfig = m_document.createElement(SSL_HOST_CONFIG);
            hostConfig.appendChild(m_document.createElement(CERTIFICATE));
            connector.appendChild(hostConfig);
            // Inserted right after the HTTP connector, or appended to the parent when that
            // connector is its last child and the sibling is null.
            httpConnector.getParentNode().insertBefore(connector, httpConnector.getNextSibling());
            LOG.info(Logger.EVENT_SUCCESS, "HTTPS connector added on port " + a_port + " in " + m_configFile);
        }
        // Nothing is written here: setHttpsPort and setKeyStore call save after filling in the
        // connector.
        return connector;
    }

    private void save() throws ConfigurationException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Written as UTF-8 over the whole of server.xml, replacing the file's content with the
            // in-memory tree.
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(m_document), new StreamResult(m_configFile));
            LOG.info(Logger.EVENT_SUCCESS, "Saved " + m_configFile);
        } catch (TransformerException e) {
            throw new ConfigurationException(e);
        }
    }
}
