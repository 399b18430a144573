package com.branerix.gwtui.server.lnwebservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branerix.erpln.jca.ConnectionFactoryImpl;
import com.branerix.erpln.jca.ConnectionImpl;
import com.branerix.erpln.jca.ConnectionSpecImpl;
import com.branerix.erpln.jca.bdeclient.JcaBdeManager;
import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.Parameter;
import com.branerix.erpln.stub.ErpLnServer;
import com.branerix.erpln.util.XmlUtil;
import com.branerix.gwtui.server.TestConfiguration;
import com.branerix.gwtui.server.TestErpLn;
import com.branerix.gwtui.server.TestWar;
import com.branerix.gwtui.server.User;
import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.Environment;
import com.branerix.gwtui.server.config.UserProfile;
import com.branerix.gwtui.server.erp.ConnectionSpecFactory;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.resource.ResourceException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/**
 * The LN client service: 004's connector with activation http_basic reaches the ERP LN stand-in through
 * LNWebServiceServlet of the war on Tomcat 9. The connection spec is the web UI's own (ConnectionSpecFactory)
 * for an environment that is another web server's LN client service.
 */
public class LnClientServiceTest
{
    @ClassRule
    public static TemporaryFolder s_folder = new TemporaryFolder();

    private static ErpLnServer s_erpLn;
    private static TestWar s_war;
    private static TestConfiguration s_configuration;

    @BeforeClass
    public static void start() throws Exception
    {
        s_erpLn = TestErpLn.start(s_folder.newFolder("files"));
        s_war = TestWar.start(s_folder.newFolder("war"), TestWar.webuiProperties("admin-secret", s_erpLn.getPort())
            .replace("</webui>", "<clientservice><enabled>true</enabled></clientservice></webui>"));

        // this web UI's configuration, whose ConnectionSpecFactory makes the spec
        s_configuration = new TestConfiguration(s_folder.newFolder("client"), "<webui/>");
    }

    @AfterClass
    public static void stop() throws Exception
    {
        // These are null-checked because setup may fail before they are assigned.
        if (s_configuration != null)
        {
            s_configuration.stop();
        }
        if (s_war != null)
        {
            s_war.stop();
        }
        s_erpLn.stop();
    }

    /**
     * Builds the spec the web UI would use for an environment whose host is the war's servlet URL,
     * using the given password. Checked exceptions from the factory are wrapped in
     * IllegalStateException, so callers need not declare them.
     */
    private static ConnectionSpecImpl spec(String a_password)
    {
        ConfigManager configManager = s_configuration.getConfigManager();
        User user = new User("jdoe");
        user.setPassword(a_password);
        Environment remote = new Environment("remote");
        remote.setHost(s_war.url("/servlet/LNWebServiceServlet"));
        remote.setActivation("http_basic");
        remote.setBse("ln"); // the environment of the web server that runs the client service
        try
        {
            // The profile names the same environment, remote, that is passed as the first
            // argument.
            return new ConnectionSpecFactory(configManager, user).createConnectionSpec(remote, new UserProfile(null, user, "remote", "Default"));
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void dllAndBdeCallThroughTheClientService() throws Exception
    {
        ConnectionFactoryImpl factory = new ConnectionFactoryImpl();
        ConnectionImpl connection = (ConnectionImpl) factory.getConnection(spec("secret"));
        try
        {
            Parameter user = new Parameter("usercode", "in");
            user.setValue("jdoe");
            // The user code goes in as an input parameter, and the function's result is read back
            // as a string.
            BaanDLLCall call = new BaanDLLCall(connection, null);
            call.setDLL("ottdllreadmenu");
            call.setFunction("getusername");
            call.setReturnType(Parameter.TYPE_STRING);
            call.setParameters(new Parameter[] { user });
            call.execute();
            assertEquals("John Doe", call.getReturnStringValue());

            // The element becomes the root of a new document, so the create call gets a complete
            // document with id and description children.
            Element item = XmlUtil.newDocument().createElement("Item");
            item.getOwnerDocument().appendChild(item);
            XmlUtil.createChildElementWithText(item, "id", "WS1");
            XmlUtil.createChildElementWithText(item, "description", "over the client service");
            JcaBdeManager manager = new JcaBdeManager(connection);
            manager.executeMethod(item, "create");
            // The description is cleared before show, so the asserted text can only come back from
            // the backend and not from the element that was sent.
            XmlUtil.getFirstChildElementNamed(item, "description", false).setTextContent("");
            Element shown = manager.executeMethod(item, "show");
            assertEquals("over the client service", XmlUtil.getTextForNode(XmlUtil.getFirstChildElementNamed(shown, "description", false)));
        }
        finally
        {
            // Both are released in finally, connection before factory, so a failed assertion does
            // not leave them open.
            connection.close();
            factory.destroy();
        }
    }

    @Test
    public void wrongOrMissingCredentialsRefused() throws Exception
    {
        ConnectionFactoryImpl factory = new ConnectionFactoryImpl();
        try
        {
            // Only a ResourceException counts as a refusal; any other exception propagates and
            // fails the test.
            factory.getConnection(spec("wrong"));
            fail("wrong password accepted");
        }
        catch (ResourceException e)
        {
            // refused
        }
        finally
        {
            factory.destroy();
        }

        // A request without an Authorization header must get 401 and a Basic challenge for the
        // LNWebService realm. The challenge text is also the assertion message.
        HttpURLConnection anonymous = (HttpURLConnection) new URL(s_war.url("/servlet/LNWebServiceServlet?method=connect&environment=ln")).openConnection();
        assertEquals(401, anonymous.getResponseCode());
        assertTrue(anonymous.getHeaderField("WWW-Authenticate"), anonymous.getHeaderField("WWW-Authenticate").startsWith("Basic realm=\"LNWebService\""));
    }
}
