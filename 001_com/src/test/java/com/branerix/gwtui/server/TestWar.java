package com.branerix.gwtui.server;

import com.branerix.erpln.util.encryption.PasswordEncryption;
import com.branerix.gwtui.server.webserver.TestTomcat;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

/**
 * The web application (the war exploded by the build into $build.dir/webui) on the Tomcat 9 the build unpacks,
 * started by a test on a free loopback port, context path /webui; its configuration folder is given with
 * -Dln.configuration.
 */
public final class TestWar
{
    private final Process m_tomcat;
    private final int m_port;

    private TestWar(Process a_tomcat, int a_port)
    {
        m_tomcat = a_tomcat;
        m_port = a_port;
    }

    /**
     * @return webuiProperties.xml with the admin password and the environment "ln" (logical ID lid://infor.ln.ln)
     *         at the ERP LN stand-in on 127.0.0.1 (BaanLogin)
     */
    public static String webuiProperties(String a_adminPassword, int a_erpLnPort)
    {
        return "<webui><general><adminpassword>" + PasswordEncryption.getEncryptionPassword(a_adminPassword)
            + "</adminpassword></general><login><authenticationtype>BACKEND</authenticationtype></login>"
            + "<environments><environment name=\"ln\"><host>127.0.0.1</host><port>" + a_erpLnPort + "</port>"
            + "<bse>/bse</bse><bshell>bshell6.2</bshell><activation>baanlogin</activation></environment></environments>"
            + "<logicalids><logicalid name=\"lid://infor.ln.ln\" environment=\"ln\"/></logicalids></webui>";
    }

    /** Starts Tomcat with the web application on the configuration folder (webuiProperties.xml and log configuration). */
    public static TestWar start(File a_folder, String a_webuiProperties) throws Exception
    {
        File config = new File(a_folder, "config");
        FileUtils.copyFile(new File("src/main/webapp/config/webuiLogConfig.xml"), new File(config, "webuiLogConfig.xml"));
        FileUtils.writeStringToFile(new File(config, "webuiProperties.xml"), a_webuiProperties, StandardCharsets.UTF_8);

        File home = TestTomcat.home();
        File base = new File(a_folder, "tomcat");
        FileUtils.copyDirectory(new File(home, "conf"), new File(base, "conf"));
        new File(base, "logs").mkdirs();
        new File(base, "temp").mkdirs();
        new File(base, "webapps").mkdirs();
        int port = freePort();
        File serverXml = new File(base, "conf/server.xml");
        FileUtils.writeStringToFile(serverXml, FileUtils.readFileToString(serverXml, StandardCharsets.UTF_8)
            .replace("port=\"8005\"", "port=\"-1\"")
            .replace("port=\"8080\"", "port=\"" + port + "\" address=\"127.0.0.1\""), StandardCharsets.UTF_8);
        File webapp = new File(home.getParentFile().getParentFile(), "webui");
        FileUtils.writeStringToFile(new File(base, "conf/Catalina/localhost/webui.xml"),
            "<Context docBase=\"" + webapp.getAbsolutePath() + "\"><JarScanner scanClassPath=\"false\">"
                + "<JarScanFilter defaultTldScan=\"false\" defaultPluggabilityScan=\"false\"/></JarScanner></Context>",
            StandardCharsets.UTF_8);

        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        Process tomcat = new ProcessBuilder(java, "-cp",
            new File(home, "bin/bootstrap.jar") + File.pathSeparator + new File(home, "bin/tomcat-juli.jar"),
            "--add-exports", "java.base/sun.net.www.protocol.http.ntlm=ALL-UNNAMED",
            "-Dcatalina.home=" + home, "-Dcatalina.base=" + base, "-Djava.io.tmpdir=" + new File(base, "temp"),
            "-Dln.configuration=" + config.getAbsolutePath(),
            "org.apache.catalina.startup.Bootstrap", "start")
            .redirectErrorStream(true).redirectOutput(new File(base, "logs/console.txt")).start();
        TestWar war = new TestWar(tomcat, port);
        long deadline = System.currentTimeMillis() + 120000;
        // the node check answers (OK when an environment and a logical ID are configured) once the application runs
        while (war.status("/servlet/NodeCheckServlet") < 0)
        {
            if (System.currentTimeMillis() > deadline || !tomcat.isAlive())
            {
                war.stop();
                StringBuilder logs = new StringBuilder();
                for (File log : new File(base, "logs").listFiles())
                {
                    logs.append(log.getName()).append(":\n").append(FileUtils.readFileToString(log, StandardCharsets.UTF_8));
                }
                throw new IllegalStateException("The web application did not start (node check "
                    + war.status("/servlet/NodeCheckServlet") + "): " + logs);
            }
            Thread.sleep(250);
        }
        return war;
    }

    /** @return the URL of a path of the web application */
    public String url(String a_path)
    {
        return "http://127.0.0.1:" + m_port + "/webui" + a_path;
    }

    private int status(String a_path)
    {
        try
        {
            return ((HttpURLConnection) new URL(url(a_path)).openConnection()).getResponseCode();
        }
        catch (IOException e)
        {
            return -1;
        }
    }

    public void stop() throws InterruptedException
    {
        m_tomcat.destroy();
        m_tomcat.waitFor(30, TimeUnit.SECONDS);
    }

    private static int freePort() throws IOException
    {
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }
}
