package com.branerix.gwtui.server.ifs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branerix.erpln.jca.ConnectionFactoryImpl;
import com.branerix.erpln.jca.ConnectionSpecImpl;
import com.branerix.erpln.stub.ErpLnServer;
import com.branerix.erpln.util.encryption.PasswordEncryption;
import com.branerix.gwtui.rpcclient.RpcClient;
import com.branerix.gwtui.server.TestErpLn;
import com.branerix.gwtui.server.TestWar;
import com.branerix.gwtui.server.config.Environment;
import com.branerix.gwtui.server.ln.KeystoreBuilder;
import com.branerix.gwtui.server.ln.KeystoreManager;
import com.branerix.gwtui.server.ln.KeystoreResource;
import com.branerix.gwtui.shared.ClientInfo;
import com.branerix.gwtui.shared.ConnectResult;
import com.branerix.gwtui.shared.rpc.IBackendService;
import com.branerix.ifs.stub.IfsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.resource.ResourceException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * IFS CE log-on (IfsCELoginConfiguration's steps: signing keystore upload, sp.properties download, IdP properties
 * upload) and the SAML log-on that follows, on the war against the IFS and ERP LN stand-ins: IfsFilter's
 * AuthnRequest, the identity provider's signed Response posted to ConsumeSAMLTokenServlet, then the LN connection of
 * an environment on BaanLogin SSL (its key stores built with LN as the admin console does), the token as password.
 */
public class IfsCloudLogonTest {

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    @Test
    public void cloudConfigurationAndSamlLogonToTheLnConnection() throws Exception {
        File idpCertificate = new File(m_folder.getRoot(), "idp.pem");
        Properties ifsSettings = new Properties();
        // The relative path only resolves when the test runs from its module folder, next to the
        // stubs folder.
        try (InputStream in = new FileInputStream("../stubs/ifs/sample-data/ifs-server.properties")) {
            ifsSettings.load(in);
        }
        ifsSettings.setProperty("port", "0");
        ifsSettings.setProperty("signing.certificate", idpCertificate.getPath());
        IfsServer ifs = IfsServer.start(ifsSettings);
        ErpLnServer ln = TestErpLn.start(m_folder.newFolder("files"), ErpLnServer.IDP_CERTIFICATE, idpCertificate.getPath());
        TestWar war = null;
        try {
            int lnPort = ln.getPort();
            // Starts from the default war properties, sets the backend to SSO_ADFS and switches
            // the baanlogin activation to baanlogin_ssl. It also adds a daemon folder and a user
            // whose password goes through PasswordEncryption, the same values the environment
            // below uses.
            war = TestWar.start(m_folder.getRoot(), TestWar.webuiProperties("admin", lnPort)
                .replace("BACKEND", "SSO_ADFS").replace("<activation>baanlogin</activation>", "<activation>baanlogin_ssl</activation>"
                    + "<daemondir>/daemon</daemondir><username>jdoe</username><password>" + PasswordEncryption.getEncryptionPassword("secret") + "</password>"));
            String webapp = war.url("");
            File config = new File(m_folder.getRoot(), "config");

            // the environment's key stores, built with LN
            Environment environment = new Environment("ln");
            environment.setHost("127.0.0.1");
            environment.setPort(lnPort);
            environment.setBse("/bse");
            environment.setBshell("bshell6.2");
            environment.setUserName("jdoe");
            environment.setPassword("secret");
            environment.setDaemonDir("/daemon");
            StringWriter log = new StringWriter();
            // Progress goes to log, which serves as the assertion message if the build does not
            // succeed.
            KeystoreBuilder keystores = new KeystoreBuilder(new PrintWriter(log), environment, config);
            keystores.execute();
            assertTrue(log.toString(), keystores.isSuccessful());

            File dir = new File(config, "fedlet/conf");
            // A signing key store is first created in a separate upload folder and then taken into
            // fedlet/conf through reload, the way an uploaded file is taken in.
            SamlXmlSigningKeystore uploaded = new SamlXmlSigningKeystore(m_folder.newFolder("upload"));
            assertTrue(uploaded.createNew());
            SamlXmlSigningKeystore keystore = new SamlXmlSigningKeystore(dir);
            keystore.reload(new File(uploaded.getPath()));
            assertTrue(keystore.load());

            IfsContext context = new IfsContext();
            context.setRelyingPartyID("urn:127.0.0.1:ln");
            context.setApplicationUrl(webapp);
            context.setName("LN_UI_127.0.0.1");
            context.setKeystorePath(keystore.getPath());
            // The alias and base64 certificate come from the key store just loaded, so the service
            // provider metadata names the same key found in fedlet/conf.
            context.setKeystoreAlias(keystore.getKey().getAlias());
            context.setSpCertificate(keystore.getKey().getBase64Certificate());
            IfsConfigurationBuilder builder = IfsConfigurationBuilder.getInstanceForCE(dir, new PrintWriter(new StringWriter()));

            IfsSpProperties sp = new IfsSpProperties();
            // The login URL is the war's fslogin servlet, where the SAML log-on below starts.
            sp.setLoginUrl(webapp + "/servlet/fslogin");
            sp.setEntityId(context.getRelyingPartyID());
            sp.setName(context.getName());
            sp.setMetadata(builder.getSpMetaData(context).getFile());
            sp.setCertificate(context.getSpCertificate());
            File spProperties = new File(dir, "sp.properties");
            sp.persist(spProperties);
            assertEquals(200, post(ifs.getBaseUrl() + "/sp.properties", FileUtils.readFileToByteArray(spProperties), new StringWriter()));

            File idpProperties = new File(dir, "idp.properties");
            // The identity provider's properties are downloaded into the same fedlet folder and
            // then read back.
            try (InputStream in = new URL(ifs.getBaseUrl() + "/idp.properties").openStream()) {
                FileUtils.copyInputStreamToFile(in, idpProperties);
            }
            IfsIdpProperties idp = new IfsIdpProperties();
            idp.load(idpProperties);
            assertEquals("IFSActivity", idp.getLastActivityCookieName());
            context.setIdpContent(idp.getMetadataXml());
            builder.build(context);
            assertEquals(ifs.getIdpEntityId(), new IfsIdpFile(dir).getEntityId());

            // SAML log-on: IfsFilter's AuthnRequest (HTTP-Redirect), the identity provider authenticating the user
            // and posting its signed Response to the consumer, which goes on to the log-on
            RpcClient client = new RpcClient(webapp, RpcClient.strongName());
            String logOn = "/servlet/fslogin?startupArgument=ln&applicationId=101";
            RpcClient.Response authn = client.get(logOn);
            String redirect = authn.headers.get("Location").get(0);
            assertTrue(redirect, redirect.startsWith(ifs.getBaseUrl() + "/adfs/ls/?SAMLRequest="));
            StringWriter page = new StringWriter();
            // Basic authentication against the redirect URL: the wrong password gets 401 and
            // writes nothing to page, because answer writes only on 200, so page ends up holding
            // just the successful answer.
            assertEquals(401, get(redirect, "jsmith:wrong", page));
            assertEquals(200, get(redirect, "jsmith:secret", page));
            // The groups are the form's action, the SAMLResponse value and the RelayState value,
            // in that order; DOTALL lets .* cross the line breaks between the fields.
            Matcher action = Pattern.compile("action=\"([^\"]+)\".*name=\"SAMLResponse\" value=\"([^\"]+)\".*name=\"RelayState\" value=\"([^\"]+)\"", Pattern.DOTALL).matcher(page.toString());
            assertTrue(page.toString(), action.find());
            assertEquals(webapp + "/servlet/consumeSAMLToken", action.group(1));
            // The response is decoded to XML text so the user name inside can be swapped and the
            // result encoded again; the changed text no longer matches what the identity provider
            // signed.
            String token = new String(Base64.getDecoder().decode(action.group(2)), StandardCharsets.UTF_8);
            String tampered = Base64.getEncoder().encodeToString(token.replace(">jsmith<", ">mjones<").getBytes(StandardCharsets.UTF_8));
            RpcClient.Response refused = client.post("/servlet/consumeSAMLToken", "application/x-www-form-urlencoded",
                ("SAMLResponse=" + URLEncoder.encode(tampered, "UTF-8") + "&RelayState=" + URLEncoder.encode(action.group(3), "UTF-8"))
                    .getBytes(StandardCharsets.UTF_8));
            // The war rejects the changed response with status 500 and a page containing the
            // error-message block.
            assertEquals(500, refused.status);
            assertTrue(refused.text(), refused.text().contains("<div class='error-message'>"));
            RpcClient.Response consumed = client.post("/servlet/consumeSAMLToken", "application/x-www-form-urlencoded",
                ("SAMLResponse=" + URLEncoder.encode(action.group(2), "UTF-8") + "&RelayState=" + URLEncoder.encode(action.group(3), "UTF-8"))
                    .getBytes(StandardCharsets.UTF_8));
            // The genuine response gets a redirect back to the original fslogin URL, carried
            // through RelayState. The client's session is then logged on, so repeating the GET
            // gives 200.
            assertEquals(consumed.text(), webapp + logOn, consumed.headers.get("Location").get(0));
            assertEquals(200, client.get(logOn).status);

            // the LN connection by SSL BaanLogin, the SAML token as password
            ConnectResult connected = client.service(IBackendService.class).connect("101", new ClientInfo());
            assertEquals("John Smith", connected.getUserInfo().getFullName());

            // LN refuses a token that is not the identity provider's for the user
            ConnectionFactoryImpl factory = new ConnectionFactoryImpl();
            // The local key store resource supplies the trust store for this direct SSL
            // connection, made here without the war.
            KeystoreResource trust = KeystoreManager.getInstance().getLocalKeystoreResource();
            factory.setTrustStore(trust.getPath(), trust.getPassword());
            ConnectionSpecImpl spec = new ConnectionSpecImpl("127.0.0.1", "baanlogin_ssl", lnPort, "/bse", "bshell6.2", null, null, -1);
            spec.setUser("mjones");
            spec.setPassword(token.replace(">jsmith<", ">mjones<"));
            try {
                factory.getConnection(spec);
                fail("tampered token accepted");
            } catch (ResourceException e) {
                assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("SAML token refused"));
            }
        } finally {
            if (war != null) {
                war.stop();
            }
            ln.stop();
            ifs.stop();
        }
    }

    /**
     * Sends the body raw with no Content-Type, and the answer text is read only on 200.
     */
    private static int post(String a_url, byte[] a_body, StringWriter a_answer) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(a_url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(a_body);
        }
        return answer(connection, a_answer);
    }

    /**
     * a_basic is user:password, sent base64-encoded as HTTP Basic authentication.
     */
    private static int get(String a_url, String a_basic, StringWriter a_answer) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(a_url).openConnection();
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(a_basic.getBytes(StandardCharsets.UTF_8)));
        return answer(connection, a_answer);
    }

    /**
     * The body is read only on 200; for any other status nothing is written to a_answer and only
     * the code is returned.
     */
    private static int answer(HttpURLConnection connection, StringWriter a_answer) throws Exception {
        int status = connection.getResponseCode();
        if (status == 200) {
            a_answer.write(IOUtils.toString(connection.getInputStream(), StandardCharsets.UTF_8));
        }
        return status;
    }
}
