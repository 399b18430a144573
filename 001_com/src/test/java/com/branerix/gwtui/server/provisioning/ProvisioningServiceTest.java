/*
 * Tests the provisioning service's request handling end to end. One ERP LN server and one
 * ProvisioningService are set up once for the class. Each test sends FakeHttp requests through
 * handleRequest and reads back the status, headers and body. Requests are signed by sign, which
 * builds an OAuth 1.0a HMAC-SHA1 Authorization header as a client would, so the tests show which
 * signatures, tenants and methods the service accepts. Both tests share the temporary directory
 * and the server, and they stay independent by using different tenant names.
 */
package com.branerix.gwtui.server.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branerix.erpln.stub.ErpLnServer;
import com.branerix.gwtui.server.TestErpLn;
import com.branerix.gwtui.server.config.Environment;
import com.branerix.gwtui.server.config.ProvisioningApiSettings;
import com.branerix.gwtui.server.config.WebuiProperties;
import com.branerix.gwtui.server.user.UserProfiles;
import com.branerix.gwtui.server.util.OAuthUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of the provisioning API (/provision/v1/tenant/..): OAuth 1.0a signatures, the farm tenant, the
 * deletion of a tenant; requests passed on to LN's HTTP handler of the ERP LN stand-in.
 */
public class ProvisioningServiceTest {

    /**
     * The consumer key and secret handed to the service in start and used by signed; a request
     * signed with any other secret must fail.
     */
    private static final String KEY = "cloud-key";
    private static final String SECRET = "cloud secret/1";

    private static ErpLnServer s_server;
    private static Path s_dir;
    private static ProvisioningService s_service;

    @BeforeClass
    public static void start() throws Exception {
        // Everything the service and the server write goes under this directory: the server's
        // files, the properties file and the user profiles.
        s_dir = Files.createTempDirectory("provisioning-test");
        s_server = TestErpLn.start(s_dir.resolve("files").toFile());
        int port = s_server.getPort();

        Environment environment = new Environment("cloud");
        environment.setHost("127.0.0.1");
        environment.setPort(port);
        environment.setBse("/bse");
        environment.setBshell("bshell6.2");
        environment.setActivation("baanlogin");
        environment.setUserName("jdoe");
        environment.setPassword("secret");
        ProvisioningApiSettings api = new WebuiProperties(s_dir.resolve("webuiProperties.xml").toFile()).getProvisioningApiSettings();
        api.setConsumerKey(KEY);
        api.setConsumerSecret(SECRET);
        // The last argument names the farm tenant, which the service refuses to create. The
        // UserProfiles root is the same users directory the deletion test inspects.
        s_service = ProvisioningService.getInstance(true, api, environment,
            new UserProfiles(s_dir.resolve("users").toFile(), true), "farm");
    }

    @AfterClass
    public static void stop() throws Exception {
        s_server.stop();
    }

    /** The Authorization header of a request to the URI (without query) signed with HMAC-SHA1 as RFC 5849 defines it. */
    static String sign(String a_method, String a_baseUri, String a_key, String a_secret) throws Exception {
        // OAuth timestamps count whole seconds, hence the division of the millisecond clock.
        String timestamp = Long.toString(System.currentTimeMillis() / 1000L);
        String nonce = UUID.randomUUID().toString();
        // The parameters are listed in lexical order of their names, as the signature base string
        // needs. The nonce and timestamp appear here and again in the header, so both sides sign
        // the same values.
        String parameters = "oauth_consumer_key=" + OAuthUtil.percentEncode(a_key) + "&oauth_nonce=" + nonce
            + "&oauth_signature_method=HMAC-SHA1&oauth_timestamp=" + timestamp + "&oauth_version=1.0";
        // The base string is the method, the encoded URI and the encoded parameter string joined
        // by ampersands; the parameter string is encoded as a whole, so its own ampersands and
        // equals signs are escaped too.
        String base = a_method + "&" + OAuthUtil.percentEncode(a_baseUri) + "&"
            + OAuthUtil.percentEncode(parameters);
        Mac mac = Mac.getInstance("HmacSHA1");
        // The HMAC key is the encoded consumer secret followed by an ampersand and an empty token
        // secret, since no token is used.
        mac.init(new SecretKeySpec((OAuthUtil.percentEncode(a_secret) + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
        // The Base64 signature can hold plus, slash and equals signs, so it is percent-encoded
        // again inside the header.
        return "OAuth oauth_consumer_key=\"" + OAuthUtil.percentEncode(a_key) + "\", oauth_nonce=\"" + nonce
            + "\", oauth_signature=\"" + OAuthUtil.percentEncode(signature) + "\", oauth_signature_method=\"HMAC-SHA1\", "
            + "oauth_timestamp=\"" + timestamp + "\", oauth_version=\"1.0\"";
    }

    private static String signFor(String a_method, String a_uri, String a_key, String a_secret) throws Exception {
        // The signed base URI is this fixed prefix plus the path. Verification passes only when
        // the service derives the same URI for the request, so a signature over another path
        // fails.
        return sign(a_method, "http://127.0.0.1:8080/webui" + a_uri, a_key, a_secret);
    }

    private static FakeHttp call(String a_method, String a_uri, String a_body, String a_authorization) throws Exception {
        FakeHttp http = new FakeHttp(a_method, a_uri, a_body);
        // A null authorization sends the request with no Authorization header at all.
        if (a_authorization != null) {
            http.requestHeaders.put("Authorization", a_authorization);
        }
        // The service writes straight into the fake response, so the returned FakeHttp holds the
        // status, headers and body once this returns.
        s_service.handleRequest(http.request(), http.response());
        return http;
    }

    private static FakeHttp signed(String a_method, String a_uri, String a_body) throws Exception {
        return call(a_method, a_uri, a_body, signFor(a_method, a_uri, KEY, SECRET));
    }

    @Test
    public void wronglySignedAndFarmTenantRefused() throws Exception {
        // This uses the right key with the wrong secret, so the signature differs; the service
        // answers 401 with a JSON error body.
        FakeHttp wrongSecret = call("POST", "/provision/v1/tenant/intruder", "", signFor("POST", "/provision/v1/tenant/intruder", KEY, "guess"));
        assertEquals(401, wrongSecret.status);
        assertEquals("{ \"code\": 401, \"message\": \"Invalid signature\" }", wrongSecret.responseBody.toString());
        assertEquals("application/json; charset=UTF-8", wrongSecret.responseHeaders.get("Content-Type"));

        // a signature is good for its own method and URI only
        FakeHttp otherUri = call("POST", "/provision/v1/tenant/intruder", "", signFor("POST", "/provision/v1/tenant/acme", KEY, SECRET));
        assertEquals(401, otherUri.status);

        // A correctly signed request can still be refused: creating the farm tenant gives 403, and
        // reading an unknown tenant gives 404.
        assertEquals(403, signed("POST", "/provision/v1/tenant/farm", "").status);
        assertEquals(404, signed("GET", "/provision/v1/tenant/intruder", "").status);
    }

    @Test
    public void deletedTenantLosesItsUserProfiles() throws Exception {
        assertEquals(201, signed("POST", "/provision/v1/tenant/gone", "").status);
        File profiles = s_dir.resolve("users").resolve("gone").toFile();
        // A profile directory for one user is made by hand under the tenant's name, so the
        // deletion has something to remove.
        assertTrue(new File(profiles, "jdoe").mkdirs());

        assertEquals(200, signed("POST", "/provision/v1/tenant/gone/delete", "").status);
        // Deleting the tenant removes its whole profile directory, and afterwards the tenant is
        // unknown again.
        assertFalse(profiles.exists());
        assertEquals(404, signed("GET", "/provision/v1/tenant/gone", "").status);
    }
}
