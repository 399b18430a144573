/*
 * Tests how WebServer.getInstance picks the server type from system properties and how it reads
 * and writes connector settings. One test works on a copy of the unpacked Tomcat's server.xml: it
 * writes an HTTPS port and key store, then reads them back through a new instance and with XPath.
 * The other test switches properties one at a time, including a standalone.xml written into the
 * temporary folder. getInstance reads the properties anew on each call, so every test clears them
 * afterwards.
 */
package com.branerix.gwtui.server.webserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class WebServerTest
{
    /**
     * Every system property the tests set; all of them are cleared after each test.
     */
    private static final String[] PROPERTIES = { "catalina.home", "catalina.base", "com.ibm.system.agent.path",
        "weblogic.home", "jboss.server.config.dir" };

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    /**
     * Without this, properties left by one test would change which server the next test sees.
     */
    @After
    public void clearProperties()
    {
        for (String property : PROPERTIES)
        {
            System.clearProperty(property);
        }
    }

    @Test
    public void tomcatHttpsConnectorIsWrittenIntoServerXml() throws Exception
    {
        File base = m_folder.newFolder("base");
        // server.xml is copied into a separate base directory, which catalina.base points to, so
        // the writes below leave the unpacked Tomcat untouched.
        FileUtils.copyFileToDirectory(new File(TestTomcat.home(), "conf/server.xml"), new File(base, "conf"));
        System.setProperty("catalina.home", TestTomcat.home().getPath());
        System.setProperty("catalina.base", base.getPath());

        WebServer tomcat = WebServer.getInstance();
        assertEquals(WebServer.WebserverType.TOMCAT, tomcat.getType());
        assertEquals(8080, tomcat.getHttpPort());
        // -1 means there is no HTTPS connector yet, and so no key store either.
        assertEquals(-1, tomcat.getHttpsPort());
        assertNull(tomcat.getKeyStore());
        assertEquals("label.webserver.connector.source.new", tomcat.getHttpsConnectorType().getSource().getLabelId());

        File keyStoreFile = new File(base, "conf/https.jks");
        HttpsKeyStore keyStore = new HttpsKeyStore("localhost", keyStoreFile, "secret");
        // The key store is built and committed so that its file exists and can be loaded later
        // through the server's settings.
        keyStore.build();
        keyStore.commit();
        // These calls write into the server.xml in the base directory.
        tomcat.setHttpsPort(18443);
        tomcat.setKeyStore(keyStoreFile.getPath(), "secret");

        // A fresh instance reads server.xml again, which shows the settings were saved.
        WebServer reread = WebServer.getInstance();
        assertEquals(18443, reread.getHttpsPort());
        assertEquals(keyStoreFile.getPath(), reread.getKeyStoreFilePath());
        assertTrue(reread.getKeyStore().load());
        assertEquals("label.webserver.connector.sslhostconfig",
            reread.getHttpsConnectorType().getConnectorVersion().getLabelId());
        assertEquals("label.webserver.connector.source.serverxml",
            reread.getHttpsConnectorType().getSource().getLabelId());

        Document serverXml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(base, "conf/server.xml"));
        XPath xpath = XPathFactory.newInstance().newXPath();
        // The plain HTTP connector on port 8080 now redirects to the new HTTPS port.
        assertEquals("18443", xpath.evaluate("//Connector[@port='8080']/@redirectPort", serverXml));
        // The new connector keeps its key store in the Certificate element of an SSLHostConfig,
        // with type JKS.
        assertEquals("JKS", xpath.evaluate("//Connector[@SSLEnabled='true']/SSLHostConfig/Certificate/@certificateKeystoreType", serverXml));
        assertEquals("secret", xpath.evaluate("//Connector[@SSLEnabled='true']/SSLHostConfig/Certificate/@certificateKeystorePassword", serverXml));
    }

    @Test
    public void serverIsToldApartBySystemProperties() throws Exception
    {
        // With none of the properties set, no supported server is found.
        assertFalse(WebServer.getInstance().isSupported());

        System.setProperty("com.ibm.system.agent.path", "/opt/IBM/WebSphere");
        // Each of these properties on its own selects its server type.
        assertEquals(WebServer.WebserverType.WEBSPHERE, WebServer.getInstance().getType());
        System.clearProperty("com.ibm.system.agent.path");

        System.setProperty("weblogic.home", "/opt/oracle/wlserver");
        assertEquals(WebServer.WebserverType.WEBLOGIC, WebServer.getInstance().getType());
        System.clearProperty("weblogic.home");

        // Tomcat without server.xml: no server
        System.setProperty("catalina.home", m_folder.getRoot().getPath());
        assertFalse(WebServer.getInstance().isSupported());

        // catalina.home inside JBoss: the web subsystem of standalone.xml
        File config = m_folder.newFolder("jboss", "standalone", "configuration");
        FileUtils.writeStringToFile(new File(config, "standalone.xml"),
            "<server xmlns=\"urn:jboss:domain:1.7\"><profile><subsystem xmlns=\"urn:jboss:domain:web:1.5\">"
                + "<connector name=\"http\" protocol=\"HTTP/1.1\" scheme=\"http\" socket-binding=\"http\"/>"
                + "</subsystem></profile><socket-binding-group name=\"standard-sockets\">"
                + "<socket-binding name=\"http\" port=\"${jboss.http.port:8080}\"/>"
                + "<socket-binding name=\"https\" port=\"${jboss.https.port:8443}\"/></socket-binding-group></server>",
            "UTF-8");
        // A catalina.home inside the standalone tree, together with jboss.server.config.dir,
        // selects that type instead of Tomcat, and the settings are read from the standalone.xml
        // in that directory.
        System.setProperty("catalina.home", new File(m_folder.getRoot(), "jboss/standalone/tmp").getPath());
        System.setProperty("jboss.server.config.dir", config.getPath());
        WebServer jboss = WebServer.getInstance();
        assertEquals(WebServer.WebserverType.JBOSS, jboss.getType());
        // The ports come from the default values in the socket-binding expressions, 8080 and 8443.
        assertEquals(8080, jboss.getHttpPort());
        assertEquals(8443, jboss.getHttpsPort());
        // The key store setting is saved, so new instances read back the same path and password.
        jboss.setKeyStore("/keys/https.jks", "secret");
        assertEquals("/keys/https.jks", WebServer.getInstance().getKeyStoreFilePath());
        assertEquals("secret", WebServer.getInstance().getKeyStore().getPassword());
    }
}
