package com.branerix.gwtui.server.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branerix.erpln.stub.ErpLnServer;
import com.branerix.gwtui.server.TestErpLn;
import com.branerix.gwtui.server.TestWar;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The war on Tomcat 9 with an environment at the ERP LN stand-in: the log-ons that start the LN UI, the settings
 * portal and the admin console.
 */
public class LoginTest
{
    @ClassRule
    public static TemporaryFolder s_folder = new TemporaryFolder();

    private static ErpLnServer s_erpLn;
    private static TestWar s_war;

    @BeforeClass
    public static void start() throws Exception
    {
        s_erpLn = TestErpLn.start(s_folder.newFolder("files"));
        s_war = TestWar.start(s_folder.getRoot(), TestWar.webuiProperties("admin-secret", s_erpLn.getPort()));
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

    /** A browser: keeps the session cookie. */
    private static class Browser
    {
        /**
         * m_cookie is kept from call to call, while m_status, m_page and m_challenge are
         * overwritten by each get.
         */
        private String m_cookie;
        int m_status;
        String m_page;
        String m_challenge;

        Browser get(String a_path, String a_authorization) throws IOException
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(s_war.url(a_path)).openConnection();
            // Redirects are not followed, so the test sees the status the servlet actually sent.
            connection.setInstanceFollowRedirects(false);
            if (m_cookie != null)
            {
                connection.setRequestProperty("Cookie", m_cookie);
            }
            if (a_authorization != null)
            {
                connection.setRequestProperty("Authorization", a_authorization);
            }
            m_status = connection.getResponseCode();
            String cookie = connection.getHeaderField("Set-Cookie");
            if (cookie != null)
            {
                // Only the name=value pair before the first semicolon is kept, because the Cookie
                // request header takes just that pair. A later Set-Cookie replaces it, and a
                // response without one leaves the old cookie in place.
                m_cookie = cookie.split(";")[0];
            }
            m_challenge = connection.getHeaderField("WWW-Authenticate");
            // From 400 up, getInputStream throws, so the error stream is read instead. It can be
            // null when there is no body, which gives an empty page.
            try (InputStream in = m_status < 400 ? connection.getInputStream() : connection.getErrorStream())
            {
                m_page = in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8);
            }
            return this;
        }
    }

    private static String basic(String a_user, String a_password)
    {
        // For example, user u with password p gives Basic dTpw, the base64 of u:p.
        return "Basic " + Base64.encodeBase64String((a_user + ":" + a_password).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Answers a Digest challenge for user admin with qop auth. HA1 is MD5 of admin:realm:password,
     * HA2 is MD5 of GET:uri, and the response is MD5 of HA1:nonce:nc:cnonce:auth:HA2, with fixed
     * nc and cnonce. The nonce and opaque are taken from the challenge and sent back. The realm is
     * fixed rather than read, so it has to equal the one the server sends.
     */
    private static String digest(String a_challenge, String a_uri, String a_password)
    {
        Matcher nonce = Pattern.compile("nonce=\"([^\"]*)\"").matcher(a_challenge);
        Matcher opaque = Pattern.compile("opaque=\"([^\"]*)\"").matcher(a_challenge);
        // Both find calls must succeed before group(1) can be read. If either parameter is
        // missing, the challenge text becomes the failure message.
        assertTrue(a_challenge, nonce.find() && opaque.find());
        String realm = "LN UI Administration";
        String ha1 = DigestUtils.md5Hex("admin:" + realm + ":" + a_password);
        String ha2 = DigestUtils.md5Hex("GET:" + a_uri);
        String response = DigestUtils.md5Hex(ha1 + ":" + nonce.group(1) + ":00000001:c0ffee:auth:" + ha2);
        return "Digest username=\"admin\", realm=\"" + realm + "\", nonce=\"" + nonce.group(1) + "\", uri=\"" + a_uri
            + "\", qop=auth, nc=00000001, cnonce=\"c0ffee\", response=\"" + response + "\", opaque=\"" + opaque.group(1) + "\"";
    }

    private static void assertHostPage(Browser a_browser, String a_applicationId)
    {
        // The page is used as the message, so a failure shows what came back.
        assertEquals(a_browser.m_page, 200, a_browser.m_status);
        assertTrue(a_browser.m_page, a_browser.m_page.contains("\"applicationId\" : \"" + a_applicationId + "\""));
        assertTrue(a_browser.m_page, a_browser.m_page.contains("gwtui/gwtui.nocache.js"));
    }

    @Test
    public void warRunsWithItsPagesAndPushEndpoints() throws Exception
    {
        Browser browser = new Browser();
        assertEquals("OK", browser.get("/servlet/NodeCheckServlet", null).m_page);
        String environments = browser.get("/servlet/EnvironmentsServlet", null).m_page;
        // The environments page has to list the loopback host and the startup argument ln that the
        // log-on tests use.
        assertTrue(environments, environments.contains("<td>127.0.0.1</td>") && environments.contains("startupArgument=ln"));
        assertTrue(browser.get("/ExchangeNotificationService?wsdl", null).m_page.contains("ExchangeNotificationService"));
        assertTrue(browser.get("/ErpNotificationService?wsdl", null).m_page.contains("sendCalendarEventNotification"));
        assertEquals(200, browser.get("/gwtui/58B425C3BDBBD90CCC207419F731C399.gwt.rpc", null).m_status);
    }

    @Test
    public void backendLogonStartsTheApplicationAndRefusesAWrongPassword() throws Exception
    {
        // One Browser is reused, so the cookie from each step is sent with the next.
        Browser browser = new Browser();
        assertEquals(401, browser.get("/servlet/login?startupArgument=ln", null).m_status);
        assertTrue(browser.m_challenge, browser.m_challenge.startsWith("Basic realm="));

        browser.get("/servlet/login?startupArgument=ln&applicationId=101", basic("jdoe", "wrong"));
        assertEquals(401, browser.m_status);
        assertTrue(browser.m_page, browser.m_page.contains("Backend authentication failure"));

        // On the same session, the correct password after a failed one still gives the host page.
        assertHostPage(browser.get("/servlet/login?startupArgument=ln&applicationId=101", basic("jdoe", "secret")), "101");
    }

    @Test
    public void settingsPortalStarts() throws Exception
    {
        assertHostPage(new Browser().get("/servlet/settings?applicationId=201", basic("jdoe", "secret")), "201");
    }

    @Test
    public void adminLogonByDigestRefusesAWrongPassword() throws Exception
    {
        Browser browser = new Browser();
        // The digest is computed over this path, which includes /webui, while get is given the
        // path without it.
        String uri = "/webui/servlet/admin?applicationId=301";
        assertEquals(401, browser.get("/servlet/admin?applicationId=301", null).m_status);

        // Each digest answers the challenge of the previous response, so the final attempt uses
        // the challenge that came with the wrong-password reply.
        browser.get("/servlet/admin?applicationId=301", digest(browser.m_challenge, uri, "wrong"));
        assertEquals(401, browser.m_status);
        assertTrue(browser.m_page, browser.m_page.contains("Log-on to the administration console failed"));

        assertHostPage(browser.get("/servlet/admin?applicationId=301", digest(browser.m_challenge, uri, "admin-secret")), "301");
    }
}
