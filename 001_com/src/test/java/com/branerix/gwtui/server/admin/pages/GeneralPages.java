/*
 * Drives each page of the admin console's General folder through a Page opened by its session
 * code. Each test changes fields and issues commands such as file.save. It then checks the message
 * codes the page answers with, the values it shows, and what lands in the stored properties, the
 * configuration files or live RPC log-ons to the war. All tests share one running console and its
 * configuration folder, so what one test saves (admin password, trusted host, HTTPS port) stays
 * for the tests that run after it. Inside a test, a bad value is tried and its message checked
 * before the good value is saved.
 */
package com.branerix.gwtui.server.admin.pages;

import static com.branerix.gwtui.server.admin.pages.AdminConsole.config;
import static com.branerix.gwtui.server.admin.pages.AdminConsole.properties;
import static com.branerix.gwtui.server.admin.pages.AdminConsole.read;
import static com.branerix.gwtui.server.admin.pages.AdminConsole.s_war;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branerix.gwtui.rpcclient.RpcClient;
import com.branerix.gwtui.server.admin.pages.AdminConsole.Page;
import com.branerix.gwtui.server.log.LogLevel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/** The admin console's General folder. */
public class GeneralPages
{
    @Test
    public void changeAdminPassword0001() throws Exception
    {
        // Fields that a step does not change keep their earlier values on the same page, so later
        // steps set only what differs.
        Page page = new Page("uigwt0001m000");
        page.change("currentpassword", "guess").change("newpassword", "new-secret").change("confirmpassword", "new-secret");
        page.command("file.save");
        // A wrong current password is reported as mess.pw.wrong even though new and confirm match,
        // so this check comes before the mismatch check.
        assertEquals(Arrays.asList("mess.pw.wrong"), page.messages());
        // The current password is now right, but the confirmation has two letters swapped, so only
        // the mismatch message mess.pw.error is expected.
        page.change("currentpassword", "admin-secret").change("confirmpassword", "new-secrte");
        page.command("file.save");
        assertEquals(Arrays.asList("mess.pw.error"), page.messages());
        page.change("confirmpassword", "new-secret").command("file.save_and_close");
        // file.save_and_close with matching values is what writes the new password into the stored
        // properties.
        assertEquals("new-secret", properties().getAdminPassword());

        // Fresh clients prove the change is live on log-on: the old password now gets 401 and the
        // new one 200, with no restart in between.
        assertEquals(401, new RpcClient(s_war.url(""), RpcClient.strongName()).logOnAdmin("302", "admin-secret").status);
        assertEquals(200, new RpcClient(s_war.url(""), RpcClient.strongName()).logOnAdmin("302", "new-secret").status);
    }

    @Test
    public void logging0005() throws Exception
    {
        Page page = new Page("uigwt0005m000");
        // The level shows as the numeric enum value in text form, not as the name INFO.
        assertEquals(String.valueOf(LogLevel.INFO.enumValue()), page.value("LOG_LEVEL"));
        // The log folder is put beneath webuiProperties.xml, which is a file and so cannot hold a
        // directory; the page flags mess.invalid.directory, yet the trace flag set in the same
        // step is still saved by file.save.
        page.change("LOG_ACTIVATE_TRACE_MODE", "true").change("LOG_FILE", config("webuiProperties.xml").getPath() + "/logs");
        assertEquals(Arrays.asList("mess.invalid.directory"), page.messages());
        page.command("file.save");
        assertTrue(properties().isTrace());

        File logs = new File(config(""), "serverlogs");
        page.change("LOG_LEVEL", "DEBUG").change("LOG_FILE", logs.getPath()).command("file.save_and_close");
        String log = read(config("webuiLogConfig.xml"));
        // The log configuration file must carry both the DEBUG priority element and the new
        // folder's path; the file's text is the failure message.
        assertTrue(log, log.contains("<priority value=\"DEBUG\"/>") && log.contains(logs.getPath()));
    }

    @Test
    public void activeUsers0007() throws Exception
    {
        // A logged-on ERP user must exist before the page opens, so that the list shows an ERP
        // session next to the admin console's own ADM session.
        RpcClient user = new RpcClient(s_war.url(""), RpcClient.strongName());
        assertEquals(200, user.logOn("ln", "102", "jdoe", "secret").status);
        Page page = new Page("uigwt0007m000");
        assertTrue(page.column("type").toString(), page.column("type").containsAll(Arrays.asList("ADM", "ERP")));
        assertTrue(page.column("user").contains("jdoe"));
        assertTrue(page.column("environment").contains("ln"));
        // At least two sessions are expected: the admin console's and the ERP user's; other tests
        // may leave more open.
        assertTrue(Integer.parseInt(page.value("numusers")) >= 2);
    }

    @Test
    public void clickjackingPrevention0025() throws Exception
    {
        Page page = new Page("uigwt0025m000");
        page.change("enabled", "true").change("trustedhost", "portal.example").command("file.save");
        // A trusted host without a scheme is refused with mess.cjp.invalid.url; only the https URL
        // form is saved to the properties file.
        assertEquals(Arrays.asList("mess.cjp.invalid.url"), page.messages());
        page.change("trustedhost", "https://portal.example").command("file.save_and_close");
        assertTrue(read(config("webuiProperties.xml")).contains("https://portal.example"));

        // the host pages follow it
        RpcClient user = new RpcClient(s_war.url(""), RpcClient.strongName());
        // The log-on reply of an ordinary user must carry a Content-Security-Policy header whose
        // frame-ancestors list holds 'self' and then the saved host.
        String policy = user.logOn("ln", "103", "jdoe", "secret").headers.get("Content-Security-Policy").get(0);
        assertTrue(policy, policy.contains("frame-ancestors 'self' https://portal.example"));
    }

    @Test
    public void profilePermissions0004() throws Exception
    {
        Page page = new Page("uigwt0004m000");
        page.change("userprofileeditingprohibited", "true");
        // file.new adds a row to the grid of user names; rows are numbered from 1.
        page.command("file.new");
        page.change("username", 1, "jdoe");
        // The new.occurrence event adds row 2, which is then given the same name as row 1 to draw
        // the duplicate message.
        page.send(new com.branerix.gwtui.shared.events.SimpleEvent(page.m_id, "new.occurrence"));
        page.change("username", 2, "jdoe");
        assertEquals(Arrays.asList("mess.userprofiles.duplicate.username"), page.messages());
        page.change("username", 2, "asmith").command("file.save_and_close");
        String login = read(config("webuiProperties.xml"));
        // The prohibition flag and both user names must be saved together by the one
        // file.save_and_close.
        assertTrue(login, properties().getLoginSettings().isUserProfileEditingProhibited());
        assertTrue(login, login.contains("jdoe") && login.contains("asmith"));
    }

    @Test
    public void keyStoreAndHttpsConnector0009And0003() throws Exception
    {
        Page keystore = new Page("uigwt0009m000");
        // EDIT_DETAILS must come first to open the certificate subject fields that the next line
        // fills in.
        keystore.form("EDIT_DETAILS");
        keystore.change("CERT_CN", "lnui.example").change("CERT_O", "Branerix").change("CERT_C", "NL");
        // CREATE_HTTPS first asks for confirmation through an input message; the OK option on the
        // next line answers it and starts the generation.
        assertTrue(keystore.form("CREATE_HTTPS").getInputMessage() != null);
        keystore.option("OK");
        assertEquals(Arrays.asList("mess.status.generation.success"), keystore.messages());
        // KEYSTORE_PATH names the generated key store, which must then exist as a regular file.
        File file = new File(keystore.value("KEYSTORE_PATH"));
        assertTrue(file.getPath(), file.isFile());
        assertEquals("lnui.example", keystore.value("CERT_CN"));

        Page connector = new Page("uigwt0003m000");
        connector.form("create_connector");
        assertEquals(Arrays.asList("mess.connector.config.success"), connector.messages());
        String serverXml = read(new File(AdminConsole.FOLDER.getRoot(), "tomcat/conf/server.xml"));
        // The port is read from the properties rather than fixed, because logonConfiguration0002
        // may already have changed it on the shared console.
        int httpsPort = properties().getLoginSettings().getHttpsPort();
        // server.xml under the test root must hold a connector on that port that points at the
        // generated key store by its file name.
        assertTrue(serverXml, serverXml.contains("port=\"" + httpsPort + "\"") && serverXml.contains(file.getName()));
    }

    @Test
    public void deleteUserProfilesOfUsersNotActive0019() throws Exception
    {
        // jdoe is active (logged on), guest is not
        assertEquals(200, new RpcClient(s_war.url(""), RpcClient.strongName()).logOn("ln", "104", "jdoe", "secret").status);
        // Both profile files are written before the page opens, so it lists them; the user with
        // the open session from the line above is the one whose delete must fail.
        File jdoe = config("users/jdoe/ln/Old.xml");
        File guest = config("users/guest/ln/Old.xml");
        FileUtils.writeStringToFile(jdoe, "<profile revision=\"1\"/>", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(guest, "<profile revision=\"1\"/>", StandardCharsets.UTF_8);

        Page page = new Page("uigwt0019m000");
        page.change("user", "jdoe");
        // indexOf is zero-based and grid rows start at 1, hence the +1; a missing Old profile
        // gives row 0.
        int row = page.column("profile").indexOf("Old") + 1;
        page.command("edit.delete", row);
        page.option("YES");
        // Deleting a profile of a user with an open session is refused with mess.user.is.active,
        // even after YES, and the file stays.
        assertEquals(Arrays.asList("mess.user.is.active"), page.messages());
        assertTrue(jdoe.exists());

        page.change("user", "guest");
        // Row 1 is taken to be the Old profile written above for the user with no open session.
        page.command("edit.delete", 1);
        page.option("YES");
        assertEquals(Arrays.asList("mess.profile.deleted"), page.messages());
        assertTrue(!guest.exists());
    }

    @Test
    public void generalDiagnostics0006() throws Exception
    {
        Page page = new Page("uigwt0006m000");
        // The page reports the servlet container's exact version string, so this check must follow
        // any change of the embedded container.
        assertEquals("Apache Tomcat/9.0.98", page.value("label.servlet.info"));
        // Both sides pass through File so the comparison ignores trailing separators and similar
        // path spelling.
        assertEquals(config("").getPath(), new File(page.value("ln.configuration")).getPath());
    }

    @Test
    public void logonConfiguration0002() throws Exception
    {
        Page page = new Page("uigwt0002m000");
        page.change("backend_auth_env", "nosuch");
        // An unknown environment name is refused at once with mess.env.exist.
        assertEquals(Arrays.asList("mess.env.exist"), page.messages());
        // the default environment chosen in the environments' zoom
        page.send(new com.branerix.gwtui.shared.events.ZoomEvent(page.m_id,
            new com.branerix.gwtui.shared.events.ChangeInfo("backend_auth_env", 1, "", false)));
        // The zoom event opens the environments page as a child of the log-on page; choosing its
        // row 1 with file.save_and_close sends the chosen name back.
        Page environments = page.child("uigwt0010m000");
        environments.command("file.save_and_close", 1);
        // updateOf yields the update the child returned to the parent, and the field in it must be
        // set to the environment in row 1.
        assertEquals("ln", Page.value(environments.updateOf(page), "backend_auth_env"));
        page.change("https_port", "9443").command("file.save_and_close");
        // Changing the HTTPS port is saved but reported as needing a restart with
        // mess.restart.needed.
        assertEquals(Arrays.asList("mess.restart.needed"), page.messages());
        assertEquals(9443, properties().getLoginSettings().getHttpsPort());
        assertEquals("ln", properties().getLoginSettings().getDefaultEnvironment());
    }

    @Test
    public void webtopImport0008() throws Exception
    {
        Page page = new Page("uigwt0008m000");
        page.form("import");
        // With no import source file in place, the import answers msg.import.error.
        assertEquals(Arrays.asList("msg.import.error"), page.messages());

        // The source file defines one connection named lnold on the ERP port of the running
        // console, a logical id mapped to it, and log-on settings.
        FileUtils.writeStringToFile(new File(AdminConsole.FOLDER.getRoot(), "webtop/WebtopProperties.xml"), "<PROPERTIES>"
            + "<CATEGORY NAME=\"BaanERP\"><PROPERTY NAME=\"ds.connection.lnold\">127.0.0.1,/bse,BaanLogin,"
            + AdminConsole.s_erpLnPort + ",bshell6.1,,BaanERP,enabled,60</PROPERTY></CATEGORY>"
            + "<CATEGORY NAME=\"LogicalIdMapping\"><PROPERTY NAME=\"lid://infor.ln.old\">lnold</PROPERTY></CATEGORY>"
            + "<CATEGORY NAME=\"Login\"><PROPERTY NAME=\"https.port\">0</PROPERTY><PROPERTY NAME=\"sso.type\">none</PROPERTY>"
            + "</CATEGORY></PROPERTIES>", StandardCharsets.UTF_8);
        page.form("import");
        assertEquals(Arrays.asList("msg.import.ok"), page.messages());
        assertTrue(page.value("report"), page.value("report").contains("Import action completed successfully"));
        // The connection's fields land in the named environment: the fifth field as bshell and the
        // last one, 60, as the sysmess poll value.
        assertEquals("bshell6.1", properties().getNamedEnvironment("lnold").getBshell());
        assertEquals(60, properties().getNamedEnvironment("lnold").getSysmessPoll());
        assertEquals("lnold", properties().getLogicalIdAccessor().getByName("lid://infor.ln.old").getEnvironment());
        // After a good import the stored path is empty.
        assertEquals("", properties().getWebtopPath());

        // imported once
        page.form("import");
        // A third import finds the data already taken and answers msg.import.done instead of
        // importing again.
        assertEquals(Arrays.asList("msg.import.done"), page.messages());
    }

    @Test
    public void ifsAttributeService0020() throws Exception
    {
        Page page = new Page("uigwt0020m000");
        page.form("prov_get_endpoint");
        // await is needed because the endpoint lookup finishes after the form call returns; with
        // no web service set it ends in label.provsvc.config.error.
        page.await();
        assertEquals(Arrays.asList("label.provsvc.config.error"), page.messages());

        // the IFS configuration web service (log-on configuration), then the page asks it for the provisioning endpoint
        String ifs = AdminConsole.s_ifs.getBaseUrl();
        // The configuration web service is set on the log-on configuration page, after which the
        // page is reopened so that it reads the new setting.
        new Page("uigwt0002m000").change("ifs_ws", ifs + "/ConfigurationService").command("file.save_and_close");
        page = new Page("uigwt0020m000");
        page.form("attr_import");
        // The uploaded properties file supplies the attribute service URL, which the endpoint then
        // read from properties must equal.
        page.upload("attrsvc.properties", ("ifs.attributeservice.url=" + ifs + "/AttributeService\n").getBytes(StandardCharsets.UTF_8));
        assertEquals(Arrays.asList("mess.upload.done"), page.messages());
        page.form("prov_get_endpoint");
        page.await();
        assertEquals(Arrays.asList("label.provsvc.config.ok"), page.messages());
        page.change("prov_user", "jsmith").change("password", "secret").command("file.save");
        assertEquals(ifs + "/AttributeService", properties().getAttrServiceSettings().getEndpoint());
        assertTrue(properties().getAttrServiceSettings().getEditableEndpoint().startsWith(ifs));

        page.change("prov_type", "Company").change("prov_item", "100").change("prov_description", "Main company")
            .form("prov_add_master_data");
        assertEquals("Success", page.value("prov_result"));
        // The added master data must reach the s_ifs server as exactly one entry of item to
        // description under the type Company.
        assertEquals(java.util.Collections.singletonMap("100", "Main company"), AdminConsole.s_ifs.getMasterData("", "Company"));
    }

    @Test
    public void ifsCeLogon0022() throws Exception
    {
        String ifs = AdminConsole.s_ifs.getBaseUrl();
        Page page = new Page("uigwt0022m000");
        // IFS's keystore for signing SAML XML, as downloaded from IFS
        com.branerix.gwtui.server.security.CertPrincipal subject = new com.branerix.gwtui.server.security.CertPrincipal();
        subject.setCommonName("LN UI SAML");
        // A new JKS key store with one self-signed entry under alias saml and password changeit
        // takes the place of the one the page expects to receive as an upload.
        java.security.KeyStore signing = com.branerix.gwtui.server.security.KeyStoreFactory.createNew("saml", "changeit",
            com.branerix.gwtui.server.security.KeyStoreType.JKS, subject);
        java.io.ByteArrayOutputStream jks = new java.io.ByteArrayOutputStream();
        signing.store(jks, "changeit".toCharArray());
        page.form("do_keystore_upload");
        page.upload("saml.jks", jks.toByteArray());
        page.change("cfg_appl_url", "https://lnui.example/webui");
        // Setting the application URL fills in a default entity id that starts with urn: and the
        // URL's host followed by an underscore.
        assertTrue(page.value("cfg_sp_entid"), page.value("cfg_sp_entid").startsWith("urn:lnui.example_"));
        // do_cfg_default needs the key store password to open the uploaded store; the name and
        // entity id are then overridden by hand before saving.
        page.change("cfg_keystore_passwd", "changeit").form("do_cfg_default");
        page.change("cfg_sp_name", "LN UI").change("cfg_sp_entid", "lnui-test").command("file.save");
        assertEquals("lnui-test", properties().getLoginSettings().getIfsRelyingPartyId());

        // the service provider's file, registered at IFS
        int handle = page.form("do_sp_generate").getDownloadFiles().get(0).getFileHandle();
        String sp = AdminConsole.s_admin.get("/servlet/DownloadService?applicationId=301&file=" + handle).text();
        String certificate = java.util.Base64.getEncoder().encodeToString(signing.getCertificate("saml").getEncoded());
        // The generated file must carry the certificate of the uploaded key store in Base64 DER
        // form under sp.signing.certificate.base64.
        assertTrue(sp, sp.contains("sp.signing.certificate.base64 = " + certificate));
        java.net.HttpURLConnection register = (java.net.HttpURLConnection) new java.net.URL(ifs + "/sp.properties").openConnection();
        register.setDoOutput(true);
        register.getOutputStream().write(sp.getBytes(StandardCharsets.UTF_8));
        // Posting the file to the s_ifs server registers the service provider; any status other
        // than 200 fails with the file as message.
        assertEquals(sp, 200, register.getResponseCode());

        // the identity provider's file from IFS
        page.form("do_idp_upload");
        page.upload("idp.properties", org.apache.commons.io.IOUtils.toByteArray(new java.net.URL(ifs + "/idp.properties")));
        // The upload of the identity provider file asks for confirmation, and only after OK does
        // the page report mess.ifs.configuration.done.
        page.option("OK");
        assertEquals(Arrays.asList("mess.ifs.configuration.done"), page.messages());
        assertTrue(page.value("idp_entid"), page.value("idp_entid").length() > 0);
    }
}
