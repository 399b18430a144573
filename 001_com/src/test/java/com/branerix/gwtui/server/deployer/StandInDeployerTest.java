/*
 * Drives the deployment code through WebSphereApplicationServer, WebsphereAdmin and WeblogicAdmin
 * against in-memory servers. The settings are written through a TestWebApp whose config folder
 * lies in a temporary folder. Each test starts its own TestWebApp, and the After method stops it.
 */
package com.branerix.gwtui.server.deployer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branerix.gwtui.server.webserver.WeblogicAdmin;
import com.branerix.gwtui.server.webserver.WebsphereAdmin;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The WebSphere and WebLogic paths of the workbench deployer, against their in-memory stand-ins (stubs/). */
public class StandInDeployerTest
{
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    private TestWebApp m_webApp;

    @After
    public void stop()
    {
        if (m_webApp != null)
        {
            m_webApp.stop();
        }
    }

    /**
     * The settings come as alternating names and values.
     */
    private void startWebApp(String... settings) throws Exception
    {
        m_webApp = new TestWebApp(m_folder.newFolder("config"));
        m_webApp.setDeployerSettings(settings);
    }

    @Test
    public void webSphereInstallsStartsAndRedeploysTheWorkbench() throws Exception
    {
        startWebApp("host", "https://was.example.com", "port", "8879", "login", "wasadmin",
            "applicationservermanagerpassword", "secret",
            "websphere/cell", "cell01", "websphere/node", "node01", "websphere/servername", "server1");

        // The second pass deploys again over the installed application and must give the same
        // answer, leaving one application listed.
        for (int deployment = 0; deployment < 2; deployment++)
        {
            WebSphereApplicationServer server = new WebSphereApplicationServer();
            server.init(m_webApp.servletConfig());
            server.prepareArchive("wb", TestWebApp.upload(TestWebApp.war("hello")));
            ResponseMessage deployed = server.executeCommand("wb", Command.DEPLOY, null, null);
            assertEquals(deployed.getResponseMessage(), 200, deployed.getResponseCode());
            assertEquals("Started application=wb", deployed.getResponseMessage());
            // cleanup must return true after each deployment.
            assertTrue(server.cleanup());
        }
        WebsphereAdmin admin = WebsphereAdmin.getInstance(m_webApp.configManager());
        admin.connect();
        assertEquals("[wb]", admin.getApplications().toString());

        WebSphereApplicationServer server = new WebSphereApplicationServer();
        server.init(m_webApp.servletConfig());
        // START for an application that was never installed answers code 500 with a not-found
        // message instead of throwing.
        ResponseMessage unknown = server.executeCommand("other", Command.START, null, null);
        assertEquals(500, unknown.getResponseCode());
        assertEquals("Not found: application=other", unknown.getResponseMessage());
    }

    @Test
    public void webLogicDistributesAndStartsTheWorkbench() throws Exception
    {
        startWebApp("host", "t3://wls.example.com", "login", "weblogic", "applicationservermanagerpassword", "secret",
            "weblogic/servername", "AdminServer");
        WeblogicAdmin admin = WeblogicAdmin.getInstance(m_webApp.configManager());
        // The settings give no port, so the port read back is a default.
        assertEquals("7001", m_webApp.configManager().getProperties().getGenericDeploymentSettings().getPort());
        // An empty list means the connection works and no application is deployed yet.
        assertTrue(admin.testConnection().isEmpty());

        File war = m_folder.newFile("wb.war");
        FileUtils.writeByteArrayToFile(war, TestWebApp.war("hello"));
        // deploy reports through this message object, which starts at code 0.
        ResponseMessage message = new ResponseMessage("", 0);
        admin.deploy(message, war, "wb");
        assertEquals(200, message.getResponseCode());
        assertEquals("[wb]", admin.testConnection().toString());

        // With an empty login, a fresh getInstance must fail on testConnection with a
        // DeployerException.
        m_webApp.setDeployerSettings("login", "");
        try
        {
            WeblogicAdmin.getInstance(m_webApp.configManager()).testConnection();
            fail("connected without user");
        }
        catch (DeployerException e)
        {
            assertEquals("No Weblogic username or password provided by the admin", e.getMessage());
        }
    }
}
