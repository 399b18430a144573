/*
 * Tests the admin console's LN folder pages against a test server, checking both the page's
 * messages and what gets saved in the server's properties. Each test opens a page by its session
 * code, changes fields by name (and by 1-based row in grids), then runs menu commands or form
 * actions. Form actions that reach out to another system answer later, so the tests wait with
 * await() before they read the answer. Details pages are opened as children of an overview page,
 * and deletions are confirmed with a YES option. Some tests depend on environments named ln and
 * lnssl that exist already.
 */
package com.branerix.gwtui.server.admin.pages;

import static com.branerix.gwtui.server.admin.pages.AdminConsole.properties;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.branerix.gwtui.rpcclient.RpcClient;
import com.branerix.gwtui.server.admin.pages.AdminConsole.Page;
import com.branerix.gwtui.server.config.Environment;

import com.branerix.gwtui.server.security.TestCertificates;
import com.branerix.gwtui.server.util.HostUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;

import org.junit.Test;

/** The admin console's LN folder. */
public class LnPages
{
    @Test
    public void environmentsCreateTestEditDelete0010() throws Exception
    {
        // Creating an entry from the overview opens its details page as a child, which is fetched
        // by its own session code.
        Page overview = new Page("uigwt0010m000");
        overview.command("file.new");
        Page details = overview.child("uigwt0010s000");
        details.change("name", "ln2").change("host", "127.0.0.1").change("activation", "BaanLogin")
            .change("port", String.valueOf(AdminConsole.s_erpLnPort)).change("bse", "/bse").change("bshell_name", "bshell6.2");
        // a port that is no number is not taken (the page keeps the last port)
        assertNull(details.change("port", "seven").value("port"));

        // A wrong password must fail the connection test, and the correct one must pass; both
        // answers are read from the input message once await() returns.
        details.change("test_user", "jdoe").change("test_password", "wrong").form("DO_CONNECTION");
        assertEquals("Authentication failed; check the user name and password.", details.await().getInputMessage().getMessage().getText());
        details.change("test_password", "secret").form("DO_CONNECTION");
        assertEquals("The connection has been made.", details.await().getInputMessage().getMessage().getText());

        details.command("file.save_and_close");
        // Saving writes the environment into the server's properties under its name, port and
        // bshell included.
        Environment saved = properties().getNamedEnvironment("ln2");
        assertEquals(AdminConsole.s_erpLnPort, saved.getPort());
        assertEquals("bshell6.2", saved.getBshell());

        // edit: the overview shows the new environment
        details.updateOf(overview);
        // The 1-based row of ln2 in the overview; it is 0 if the name is missing.
        int row = overview.column("name").indexOf("ln2") + 1;
        overview.command("open.detail", row);
        details = overview.child("uigwt0010s000");
        assertEquals("ln2", details.value("name"));
        details.change("bshell_name", "bshell6.3").command("file.save_and_close");
        assertEquals("bshell6.3", properties().getNamedEnvironment("ln2").getBshell());

        // Delete first asks for confirmation, so the command must return an input message, which
        // the YES option then answers.
        assertTrue(overview.command("edit.delete", row).getInputMessage() != null);
        overview.option("YES");
        assertNull(properties().getNamedEnvironment("ln2"));
    }

    @Test
    public void logicalIdMapping0011() throws Exception
    {
        Page page = new Page("uigwt0011m000");
        // The first new row's index: with three rows already there, row is 4, and the two file.new
        // commands add rows 4 and 5.
        int row = page.column("logical_id").size() + 1;
        page.command("file.new");
        page.command("file.new");
        page.change("logical_id", row + 1, "lid://infor.ln.third").change("environment_name", row + 1, "ln");
        // A logical ID that is already mapped is refused as not unique.
        page.change("logical_id", row, "lid://infor.ln.ln");
        assertEquals(Arrays.asList("mess.lid.unique"), page.messages());
        page.change("logical_id", row, "lid://infor.ln.test");
        // An environment name that does not exist is refused.
        page.change("environment_name", row, "nosuch");
        assertEquals(Arrays.asList("mess.env.exist"), page.messages());
        page.change("environment_name", row, "ln").command("file.save_and_close");
        assertEquals("ln", properties().getLogicalIdAccessor().getByName("lid://infor.ln.test").getEnvironment());
        assertEquals("ln", properties().getLogicalIdAccessor().getByName("lid://infor.ln.third").getEnvironment());
    }

    @Test
    public void sslTruststore0023() throws Exception
    {
        Page page = new Page("uigwt0023m000");
        // The row count before the import, used to find and count the imported certificate's row.
        int before = page.column("HOST").size();
        page.form("import");
        // A text file is no certificate, so the first message of the last answer must be an error.
        page.upload("notes.txt", "no certificate".getBytes(StandardCharsets.UTF_8));
        assertEquals("ERROR", page.m_last.getMessages().get(0).getSeverity().toString());

        // A test CA whose certificate is written as a PEM file into the temporary folder and then
        // uploaded.
        TestCertificates ca = new TestCertificates("LN Test CA");
        File pem = TestCertificates.pemFile(new File(AdminConsole.FOLDER.getRoot(), "ca.pem"), ca.caCertificate);
        page.form("import");
        page.upload("ca.pem", FileUtils.readFileToByteArray(pem));
        assertEquals(Arrays.asList("mess.status.upload.success"), page.messages());
        assertEquals(before + 1, page.column("HOST").size());

        // The imported certificate is the new last row, at before + 1.
        page.command("edit.delete", before + 1);
        page.option("YES");
        assertEquals(before, page.column("HOST").size());
    }

    @Test
    public void synchronizerManager0017() throws Exception
    {
        Page page = new Page("uigwt0017m000");
        // An unknown environment is refused as soon as it is entered.
        page.change("environment", "nosuch");
        assertEquals(Arrays.asList("mess.env.exist"), page.messages());
        page.change("enable", "true").change("environment", "ln").change("company", "100").change("user", "jdoe")
            .change("password", "secret").command("file.save");
        // The first message's text is the assertion's failure text, so a failed start shows why.
        assertEquals(page.m_last.getMessages().get(0).getText(), Arrays.asList("mess.synchr.started"), page.messages());
        // Enabling and saving starts the synchronizer, and the page shows its state.
        assertEquals("Running", page.value("view_state"));
        assertTrue(properties().getSynchronizerConfig().isEnabled());

        page.change("enable", "false").command("file.save_and_close");
        assertEquals("Stopped", page.value("view_state"));
        assertTrue(!properties().getSynchronizerConfig().isEnabled());
    }

    @Test
    public void clientService0018() throws Exception
    {
        // Before the service is turned on, its ping answers that it is disabled.
        assertTrue(new RpcClient(AdminConsole.s_war.url(""), RpcClient.strongName()).get("/servlet/LNWebServiceServlet?method=ping")
            .text().contains("LN Client Service disabled"));
        Page page = new Page("uigwt0018m000");
        page.change("service_state", "true").change("oauth_key", "lnclient").change("oauth_secret", "s3cret")
            .change("oauth_confirm_secret", "s3crte").command("file.save");
        assertEquals(Arrays.asList("mess.oauth.secret.mismatch"), page.messages());
        page.change("oauth_confirm_secret", "s3cret").command("file.save");
        // Only after the secrets match is the consumer key saved and the service's ping no longer
        // disabled.
        assertEquals("lnclient", properties().getClientServiceSettings().getConsumerKey());
        assertTrue(!new RpcClient(AdminConsole.s_war.url(""), RpcClient.strongName()).get("/servlet/LNWebServiceServlet?method=ping")
            .text().contains("LN Client Service disabled"));

        page.change("environment", "ln").change("username", "jdoe").change("password", "secret").form("test_connection");
        assertEquals("The connection has been made.", page.await().getInputMessage().getMessage().getText());
    }

    @Test
    public void provisioningApi0024() throws Exception
    {
        Page page = new Page("uigwt0024m000");
        // The environment ln is refused here, and lnssl is taken instead.
        page.change("ln_environment", "ln");
        assertEquals(Arrays.asList("mess.invalid.env"), page.messages());
        page.change("ln_environment", "lnssl").change("oauth_cons_key", "provisioner").change("oauth_cons_secret", "p-secret")
            .command("file.save_and_close");
        assertEquals("lnssl", properties().getProvisioningApiSettings().getEnvironment());
        assertEquals("provisioner", properties().getProvisioningApiSettings().getConsumerKey());
        // The first save of these settings gives revision 1.
        assertEquals(1, properties().getProvisioningApiSettings().getRevision());
    }

    @Test
    public void sslKeystoresBuiltWithLnAndEnvironmentDiagnostics0010And0012() throws Exception
    {
        Page overview = new Page("uigwt0010m000");
        // Opens the details of the existing lnssl environment, at its 1-based row.
        overview.command("open.detail", overview.column("name").indexOf("lnssl") + 1);
        Page details = overview.child("uigwt0010s000");
        details.change("username", "jdoe").change("password", "secret").change("daemondir", "/daemon").command("file.save");
        // Building the keystores runs on the server and answers later, hence await() before
        // reading the result.
        details.form("DO_KEYSTORES");
        assertEquals("The keystores have been built.", details.await().getInputMessage().getMessage().getText());
        assertTrue(details.value("KEYSTORES_LOG"), details.value("KEYSTORES_LOG").contains("Sending key store to LN system"));
        // LN got its key store and knows it as the daemon's current one
        File daemon = new File(AdminConsole.FOLDER.getRoot(), "files/daemon");
        assertTrue(new File(daemon, "keystore.p12").length() > 0);
        assertTrue(AdminConsole.read(new File(daemon, "keystore.properties")).contains("keystore.p12"));

        // the local key store: the web UI's key pair and LN's certificate
        Page diagnostics = new Page("uigwt0012m000");
        assertEquals(2, diagnostics.column("HOST").size());

        // a local key store that can't be read is left as it is, not built anew over its keys
        File local = AdminConsole.config("keystores/" + (properties().isCloudEnabled() ? "ln-ui.jks" : HostUtil.getLocalHostName() + ".jks"));
        // The keystore's bytes are kept so the file can be put back at the end for the tests that
        // follow.
        byte[] keys = FileUtils.readFileToByteArray(local);
        FileUtils.writeStringToFile(local, "no key store", StandardCharsets.UTF_8);
        details.form("DO_KEYSTORES");
        assertEquals("The keystores could not be built.", details.await().getInputMessage().getMessage().getText());
        // The failed build must leave the unreadable file as it was.
        assertEquals("no key store", FileUtils.readFileToString(local, StandardCharsets.UTF_8));
        FileUtils.writeByteArrayToFile(local, keys);
    }

    @Test
    public void workbenchDeployer0016() throws Exception
    {
        Page page = new Page("uigwt0016m000");
        page.form("test_connection");
        // Testing the connection before any data is entered must report missing data.
        assertEquals(Arrays.asList("mess.connection.missingdata"), page.messages());
        page.change("application_server_address", "127.0.0.1").command("file.save");
        // An address without a scheme is refused as a host.
        assertEquals(Arrays.asList("mess.string.host.error"), page.messages());

        // The deployer is pointed at the port of the test server the web UI runs on.
        java.net.URL war = new java.net.URL(AdminConsole.s_war.url(""));
        page.change("application_server_address", "http://127.0.0.1").change("port_number", String.valueOf(war.getPort()))
            .change("server_login_name", "deployer").change("new_application_server_password", "secret")
            .change("confirm_application_server_password", "secret").command("file.save");
        assertEquals("deployer", properties().getGenericDeploymentSettings().getLoginName());

        // the manager of the web server lists the web UI
        page.form("test_connection");
        assertEquals(Arrays.asList("mess.connection.success"), page.messages());
        // The log is the assertion's failure text, so a missing listing shows what the manager did
        // answer.
        assertTrue(page.value("log"), page.value("log").contains("webui"));
    }
}
