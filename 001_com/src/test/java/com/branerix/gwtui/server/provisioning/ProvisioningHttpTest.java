/*
 * Runs the provisioning API against the deployed war. Setup edits the war properties to turn on
 * cloud mode, give the environment a stored user and password, and add a provisioning section with
 * a consumer key and secret that names environment ln. call() sends one request, signed with that
 * key and secret when asked, and returns the status and body as strings. The single test checks
 * that unsigned requests are rejected and that a tenant posted with a signed request can be read
 * back.
 */
package com.branerix.gwtui.server.provisioning;

import static org.junit.Assert.assertEquals;

import com.branerix.erpln.stub.ErpLnServer;
import com.branerix.erpln.util.encryption.PasswordEncryption;
import com.branerix.gwtui.server.TestErpLn;
import com.branerix.gwtui.server.TestWar;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The provisioning API of the war on Tomcat 9 (a cloud installation), passed on to the ERP LN stand-in.
 */
public class ProvisioningHttpTest
{
    @ClassRule
    public static TemporaryFolder s_folder = new TemporaryFolder();

    private static ErpLnServer s_erpLn;
    private static TestWar s_war;

    @BeforeClass
    public static void start() throws Exception
    {
        s_erpLn = TestErpLn.start(s_folder.newFolder("files"));
        // Each replace depends on the exact markup that webuiProperties produces. If a target text
        // is absent, that replace changes nothing and the setting is not added. The password is
        // written as getEncryptionPassword returns it, not as plain text.
        s_war = TestWar.start(s_folder.getRoot(), TestWar.webuiProperties("admin-secret", s_erpLn.getPort())
            .replace("<general>", "<general><cloud.enabled>true</cloud.enabled>")
            .replace("<activation>baanlogin</activation>", "<activation>baanlogin</activation><username>jdoe</username><password>"
                + PasswordEncryption.getEncryptionPassword("secret") + "</password>")
            .replace("</webui>", "<provisioningapi><consumerkey>cloud-key</consumerkey><consumersecret>cloud-secret</consumersecret>"
                + "<environment>ln</environment></provisioningapi></webui>"));
    }

    @AfterClass
    public static void stop() throws Exception
    {
        if (s_war != null)
        {
            s_war.stop();
        }
        s_erpLn.stop();
    }

    private static String[] call(String a_method, String a_uri, String a_body, boolean a_signed) throws Exception
    {
        String url = s_war.url(a_uri);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(a_method);
        if (a_signed)
        {
            // The signer is given the same url string that is opened, together with the method and
            // the key and secret from setup.
            connection.setRequestProperty("Authorization", ProvisioningServiceTest.sign(a_method, url, "cloud-key", "cloud-secret"));
        }
        if (a_body != null)
        {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(a_body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // For 400 and above the error stream is read; a null stream becomes an empty body.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The status is returned as text, so tests compare it with strings like "201".
        return new String[] { Integer.toString(status), in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8) };
    }

    @Test
    public void tenantCreatedAndReadWithSignedRequestsOnly() throws Exception
    {
        // Unsigned, the POST gets 400. Signed, the GET before creation gets 404, so the tenant
        // does not yet exist.
        assertEquals("400", call("POST", "/provision/v1/tenant/acme", "{ \"name\": \"ACME\" }", false)[0]);
        assertEquals("404", call("GET", "/provision/v1/tenant/acme", null, true)[0]);

        assertEquals("201", call("POST", "/provision/v1/tenant/acme", "{ \"name\": \"ACME\" }", true)[0]);
        String[] read = call("GET", "/provision/v1/tenant/acme", null, true);
        assertEquals("200", read[0]);
        // The body read back must equal the posted JSON character for character, spacing included.
        assertEquals("{ \"name\": \"ACME\" }", read[1]);
    }
}
