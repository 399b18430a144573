/*
 * Starts a real Tomcat in a child JVM from a copy of the installation's conf folder and manager
 * application. The copy moves the HTTP connector to a free loopback port, turns off the shutdown
 * port and adds one manager-script user. It also adds an HTTPS connector that WebServer writes
 * into server.xml with a freshly built key store. A TestWebApp hands the deployer settings to
 * TomcatApplicationServer, which uploads a war and then deploys, lists and stops it through the
 * manager; each step is checked by fetching the page over HTTP. The HTTPS connector is then
 * checked to present the key store's certificate.
 */
package com.branerix.gwtui.server.deployer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branerix.gwtui.server.webserver.HttpsKeyStore;
import com.branerix.gwtui.server.webserver.TestTomcat;
import com.branerix.gwtui.server.webserver.TomcatAdmin;
import com.branerix.gwtui.server.webserver.WebServer;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A Tomcat 9 started by the test on loopback, with its manager application and the HTTPS connector that
 * TomcatWebServer writes; the workbench deployer deploys, lists and stops a workbench through the manager.
 */
public class TomcatDeployerTest
{
    /**
     * Each test gets a fresh folder holding both the Tomcat base and the configuration folder,
     * removed after the test.
     */
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    private Process m_tomcat;
    private TestWebApp m_webApp;

    /**
     * Runs even when the test fails partway through, so each field is checked for null in case
     * setup never reached it. The catalina properties are cleared so later tests in the same JVM
     * don't see this base.
     */
    @After
    public void stop() throws InterruptedException
    {
        System.clearProperty("catalina.home");
        System.clearProperty("catalina.base");
        if (m_webApp != null)
        {
            m_webApp.stop();
        }
        if (m_tomcat != null)
        {
            m_tomcat.destroy();
            // Waits at most 30 seconds for the process to end after destroy, so a Tomcat that
            // hangs on shutdown cannot block the run indefinitely.
            m_tomcat.waitFor(30, TimeUnit.SECONDS);
        }
    }

    @Test
    public void workbenchIsDeployedListedAndStoppedThroughTheManager() throws Exception
    {
        File home = TestTomcat.home();
        File base = m_folder.newFolder("tomcat");
        FileUtils.copyDirectory(new File(home, "conf"), new File(base, "conf"));
        FileUtils.copyDirectory(new File(home, "webapps/manager"), new File(base, "webapps/manager"));
        // The operating system picks both ports, and they are released again before Tomcat binds
        // them.
        int httpPort = freePort();
        int httpsPort = freePort();
        File serverXml = new File(base, "conf/server.xml");
        // Port -1 turns off Tomcat's shutdown port, and the HTTP connector gets the free port and
        // listens only on 127.0.0.1. The plain text replace finds its targets only if server.xml
        // contains port="8005" and port="8080" exactly as written.
        FileUtils.writeStringToFile(serverXml, FileUtils.readFileToString(serverXml, StandardCharsets.UTF_8)
            .replace("port=\"8005\"", "port=\"-1\"")
            .replace("port=\"8080\"", "port=\"" + httpPort + "\" address=\"127.0.0.1\""), StandardCharsets.UTF_8);
        // manager-script is the role that opens the manager's /manager/text interface, which both
        // the deployer and the startup probe in startTomcat call.
        FileUtils.writeStringToFile(new File(base, "conf/tomcat-users.xml"),
            "<tomcat-users><user username=\"deployer\" password=\"secret\" roles=\"manager-script\"/></tomcat-users>",
            StandardCharsets.UTF_8);

        // the HTTPS connector with a self-signed key, as the admin console's HTTPS connector page writes it
        System.setProperty("catalina.home", home.getPath());
        // Both properties are set in this JVM, not only in the child process, before the key store
        // and WebServer are used; the @After method clears them again.
        System.setProperty("catalina.base", base.getPath());
        HttpsKeyStore keyStore = new HttpsKeyStore("localhost", new File(base, "conf/https.jks"), "secret");
        keyStore.build();
        keyStore.commit();
        WebServer webServer = WebServer.getInstance();
        webServer.setHttpsPort(httpsPort);
        webServer.setKeyStore(keyStore.getPath(), keyStore.getPassword());
        // The connector that WebServer wrote is found afterwards by its SSLEnabled="true"
        // attribute, and this edit binds it to loopback like the HTTP connector.
        FileUtils.writeStringToFile(serverXml, FileUtils.readFileToString(serverXml, StandardCharsets.UTF_8)
            .replace("SSLEnabled=\"true\"", "SSLEnabled=\"true\" address=\"127.0.0.1\""), StandardCharsets.UTF_8);

        // Tomcat is started only after both server.xml edits, since it reads that file when it
        // starts.
        startTomcat(home, base, httpPort);

        m_webApp = new TestWebApp(m_folder.newFolder("config"));
        // Host and port point at the HTTP connector where the manager runs. The manager password's
        // name ends in "password", so TestWebApp stores it through setPassword.
        m_webApp.setDeployerSettings("host", "http://127.0.0.1", "port", String.valueOf(httpPort), "login", "deployer",
            "applicationservermanagerpassword", "secret");
        TomcatApplicationServer server = new TomcatApplicationServer();
        server.init(m_webApp.servletConfig());

        // prepareArchive reads the war from the request's input stream; 200 means the upload was
        // accepted, before anything is deployed.
        assertEquals(200, server.prepareArchive("wb", TestWebApp.upload(TestWebApp.war("hello workbench")))
            .getResponseCode());
        // DEPLOY gets null for both the third argument and the response, so its result is checked
        // only through the returned ResponseMessage.
        ResponseMessage deployed = server.executeCommand("wb", Command.DEPLOY, null, null);
        assertEquals("Successfully deployed the application. - Response code: 200", deployed.getResponseMessage());
        // The war's single index.html is served under /wb, the name passed to prepareArchive and
        // executeCommand.
        assertEquals("hello workbench", get(httpPort, "/wb/index.html"));

        StringWriter list = new StringWriter();
        // LIST writes its answer to the response's writer, collected here in list; the check only
        // needs "wb" to occur somewhere in that text.
        server.executeCommand("wb", Command.LIST, null, TestWebApp.response(list));
        assertTrue(list.toString(), list.toString().contains("wb"));
        assertTrue(TomcatAdmin.getInstance(m_webApp.configManager()).testConnection().contains("wb"));

        server.executeCommand("wb", Command.STOP, null, null);
        // After STOP the page answers 404, which get returns as the text "404".
        assertEquals("404", get(httpPort, "/wb/index.html"));
        assertTrue(server.cleanup());

        // the HTTPS connector answers with the key store's certificate
        KeyStore trusted = KeyStore.getInstance("JKS");
        // Loading with null creates an empty key store, so the TLS handshake trusts only the
        // certificate taken from the HTTPS key store.
        trusted.load(null, null);
        trusted.setCertificateEntry("https", keyStore.getKey().getCertificate());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection https =
            (HttpsURLConnection) new URL("https://127.0.0.1:" + httpsPort + "/none").openConnection();
        https.setSSLSocketFactory(ssl.getSocketFactory());
        // The host name check is switched off because the key was built for "localhost" while the
        // request goes to 127.0.0.1.
        https.setHostnameVerifier((host, session) -> true);
        // No application serves /none, so a 404 shows that Tomcat itself answered over the HTTPS
        // connector.
        assertEquals(404, https.getResponseCode());
        assertEquals(keyStore.getKey().getCertificate(), https.getServerCertificates()[0]);
    }

    private void startTomcat(File home, File base, int httpPort) throws Exception
    {
        // logs and temp are not copied from the installation, but Tomcat writes its logs and
        // temporary files there, so both are created first.
        new File(base, "logs").mkdirs();
        new File(base, "temp").mkdirs();
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        // Tomcat is launched through Bootstrap with this JVM's java and the two bootstrap jars
        // rather than the shell scripts. All output goes to logs/console.txt, which the startup
        // error quotes.
        m_tomcat = new ProcessBuilder(java, "-cp",
            new File(home, "bin/bootstrap.jar") + File.pathSeparator + new File(home, "bin/tomcat-juli.jar"),
            "-Dcatalina.home=" + home, "-Dcatalina.base=" + base, "-Djava.io.tmpdir=" + new File(base, "temp"),
            "org.apache.catalina.startup.Bootstrap", "start")
            .redirectErrorStream(true).redirectOutput(new File(base, "logs/console.txt")).start();
        long deadline = System.currentTimeMillis() + 60000;
        // the manager answers 401 without log-on once Tomcat runs
        while (!"401".equals(get(httpPort, "/manager/text/serverinfo")))
        {
            // Gives up after 60 seconds, or as soon as the process has exited, and puts the
            // console log into the exception so the cause is visible.
            if (System.currentTimeMillis() > deadline || !m_tomcat.isAlive())
            {
                throw new IllegalStateException("Tomcat did not start: "
                    + FileUtils.readFileToString(new File(base, "logs/console.txt"), StandardCharsets.UTF_8));
            }
            // Polls every 250 ms; while nothing listens yet, get returns "", and the loop goes on
            // until the manager answers 401.
            Thread.sleep(250);
        }
    }

    /** The page text, or its status code when it is not 200, or "" when nothing answers. */
    private static String get(int port, String path)
    {
        try
        {
            HttpURLConnection connection =
                (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
            // getResponseCode returns error statuses such as 401 or 404 as numbers instead of
            // throwing, so only connection failures reach the catch.
            int code = connection.getResponseCode();
            return code == 200 ? IOUtils.toString(connection.getInputStream(), StandardCharsets.UTF_8)
                : String.valueOf(code);
        }
        catch (IOException e)
        {
            return "";
        }
    }

    /**
     * Binding to port 0 lets the operating system choose an unused port, and the socket is closed
     * before returning so Tomcat can take the port.
     */
    private static int freePort() throws IOException
    {
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }
}
