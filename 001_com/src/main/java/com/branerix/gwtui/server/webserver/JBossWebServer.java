/*
 * Reads and edits the HTTP and HTTPS settings of a JBoss standalone.xml, held as one DOM tree. The
 * constructor parses the file once, and every getter searches that in-memory tree. Each setter
 * changes the tree and then calls save, which writes the whole tree back over the file, so changes
 * others make to the file after construction are not seen and are overwritten. Ports come from
 * socket-binding elements looked up by name, and the key store comes from the ssl child of the
 * connector whose scheme is https. setKeyStore creates that connector and its ssl element when
 * they are missing.
 */
package com.branerix.gwtui.server.webserver;

import com.branerix.gwtui.server.ConfigurationException;
import com.branerix.gwtui.server.util.HostUtil;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * JBoss with its web subsystem (JBoss Web): the server configuration standalone.xml under jboss.server.config.dir. The
 * ports are the socket bindings "http" and "https"; the HTTPS connector's key store is its ssl element.
 */
public class JBossWebServer extends WebServer {
    private static final String SOCKET_BINDING = "socket-binding";
    private static final String HTTPS = "https";
    private static final String KEY_FILE = "certificate-key-file";

    /**
     * Every save overwrites this file with the in-memory tree.
     */
    private final File m_configFile;
    private final Document m_document;

    /**
     * @throws IllegalStateException if standalone.xml is not there
     * @throws ConfigurationException if it can't be read
     */
    public JBossWebServer() throws ConfigurationException {
        // With jboss.server.config.dir unset the parent is the empty string, which java.io.File
        // resolves against a system-dependent default directory.
        m_configFile = new File(System.getProperty("jboss.server.config.dir", ""), "standalone.xml");
        if (!m_configFile.isFile()) {
            throw new IllegalStateException("Not found: " + m_configFile);
        }
        try {
            // Parser, SAX and I/O failures all surface as ConfigurationException, while a missing
            // file is reported above as IllegalStateException.
            m_document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(m_configFile);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new ConfigurationException(e);
        }
    }

    @Override
    public int getHttpsPort() {
        return getPort(HTTPS);
    }

    @Override
    public int getHttpPort() {
        return getPort("http");
    }

    @Override
    public HttpsKeyStore getKeyStore() {
        Element ssl = getSsl();
        // Returns null both when no HTTPS connector has an ssl element and when that element has
        // no certificate-key-file, because getAttribute gives "" for a missing attribute.
        if (ssl == null || ssl.getAttribute(KEY_FILE).isEmpty()) {
            return null;
        }
        // The key store is labelled with the local host name as HostUtil resolves it; the path is
        // used as written, without resolving it against any directory, and the password may be "".
        return new HttpsKeyStore(HostUtil.getFullyQualifiedHostName(HostUtil.getLocalHostName()),
                new File(ssl.getAttribute(KEY_FILE)), ssl.getAttribute("password"));
    }

    @Override
    public String getKeyStoreFilePath() {
        Element ssl = getSsl();
        // "" stands for a missing ssl element as well as a missing attribute.
        return ssl != null ? ssl.getAttribute(KEY_FILE) : "";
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
        return WebserverType.JBOSS;
    }

    @Override
    public void setHttpsPort(int a_port) throws ConfigurationException {
        // Only an existing binding is changed; unlike setKeyStore nothing is created, so a missing
        // https binding fails before the file is touched.
        Element binding = getSocketBinding(HTTPS);
        if (binding == null) {
            throw new ConfigurationException("No socket binding '" + HTTPS + "' in " + m_configFile);
        }
        // The number replaces the whole attribute, so an expression like ${jboss.https.port:8443}
        // becomes plain 9443 and its system property no longer applies.
        binding.setAttribute("port", String.valueOf(a_port));
        save();
    }

    /** Sets the key store of the HTTPS connector, adding the connector to the web subsystem if there is none. */
    @Override
    public void setKeyStore(String a_path, String a_password) throws ConfigurationException {
        // Reuses the first ssl element under the https connector, so repeated calls update it in
        // place instead of adding another.
        Element ssl = getSsl();
        if (ssl == null) {
            ssl = createSsl();
        }
        ssl.setAttribute(KEY_FILE, a_path);
        ssl.setAttribute("password", a_password);
        save();
    }

    @Override
    public String getConfigFilePath() {
        return m_configFile.getPath();
    }

    /** The port of a socket binding; a value like ${jboss.https.port:8443} gives its default. */
    private int getPort(String a_name) {
        Element binding = getSocketBinding(a_name);
        if (binding == null) {
            // -1 marks a missing binding; TomcatWebServer uses the same value for a missing
            // connector.
            return -1;
        }
        String port = binding.getAttribute("port");
        // For ${jboss.https.port:8443} the text between the last ':' and the closing brace is
        // taken, giving 8443. A value with no ':' keeps all but its last character, and
        // Integer.parseInt then throws NumberFormatException, as it also does for a missing port
        // attribute ("").
        if (port.startsWith("${")) {
            port = port.substring(port.lastIndexOf(':') + 1, port.length() - 1);
        }
        return Integer.parseInt(port);
    }

    private Element getSocketBinding(String a_name) {
        // Matches the first socket-binding in document order, anywhere in the file, whose name
        // equals a_name.
        return find(m_document.getElementsByTagName(SOCKET_BINDING), "name", a_name);
    }

    private Element getSsl() {
        // The HTTPS connector is the first connector element with scheme="https"; only the first
        // ssl element beneath it counts.
        Element connector = find(m_document.getElementsByTagName("connector"), "scheme", HTTPS);
        NodeList ssl = connector != null ? connector.getElementsByTagName("ssl") : null;
        return ssl != null && ssl.getLength() > 0 ? (Element) ssl.item(0) : null;
    }

    private Element createSsl() throws ConfigurationException {
        Element connector = find(m_document.getElementsByTagName("connector"), "scheme", HTTPS);
        if (connector == null) {
            // A new HTTPS connector is placed next to the HTTP connector; without an HTTP
            // connector nothing is added and the document stays unchanged.
            Element http = find(m_document.getElementsByTagName("connector"), "scheme", "http");
            if (http == null) {
                throw new ConfigurationException("No HTTP connector in " + m_configFile);
            }
            connector = m_document.createElement("connector");
            connector.setAttribute("name", HTTPS);
            connector.setAttribute("protocol", "HTTP/1.1");
            connector.setAttribute("scheme", HTTPS);
            // The new connector refers to the socket binding named https, which this code does not
            // create; getHttpsPort and setHttpsPort read and change that binding.
            connector.setAttribute("socket-binding", HTTPS);
            connector.setAttribute("secure", "true");
            // Inserting before the next sibling places the connector right after the HTTP
            // connector; when that connector is the last child the sibling is null and DOM appends
            // at the end instead.
            http.getParentNode().insertBefore(connector, http.getNextSibling());
        }
        Element ssl = m_document.createElement("ssl");
        ssl.setAttribute("name", "ssl");
        // appendChild returns the node it added, so the new ssl element goes back to setKeyStore
        // to be filled and saved.
        return (Element) connector.appendChild(ssl);
    }

    private static Element find(NodeList a_elements, String a_attribute, String a_value) {
        // Linear scan in document order; getAttribute yields "" for an absent attribute, so an
        // element lacking it never matches the non-empty constants the callers pass.
        for (int i = 0; i < a_elements.getLength(); i++) {
            Element element = (Element) a_elements.item(i);
            if (a_value.equals(element.getAttribute(a_attribute))) {
                return element;
            }
        }
        return null;
    }

    private void save() throws ConfigurationException {
        try {
            // A default Transformer copies the whole tree into the file, replacing its former
            // content; a TransformerException becomes ConfigurationException.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(m_document),
                    new StreamResult(m_configFile));
        } catch (TransformerException e) {
            throw new ConfigurationException(e);
        }
    }
}
