package com.branerix.gwtui.server.ifs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branerix.gwtui.server.User;
import com.branerix.ifs.stub.IfsServer;
import com.sun.identity.saml2.profile.SPACSUtils;
import com.sun.identity.saml2.profile.SPSSOFederate;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * IFS CE log-on (IfsCELoginConfiguration's steps: signing keystore upload, sp.properties download, IdP properties
 * upload) and the SAML log-on that follows: the identity provider's signed Response consumed by the fedlet as
 * ConsumeSAMLTokenServlet does, the claims read by TokenHandler.
 */
public class IfsCloudLogonTest {

    private static final String WEBAPP = "https://127.0.0.1:8443/webui";

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    @Test
    public void cloudConfigurationAndSamlLogon() throws Exception {
        IfsServer ifs = IfsStandIn.start(true);
        try {
            File dir = m_folder.newFolder("ifs");
            SamlXmlSigningKeystore uploaded = new SamlXmlSigningKeystore(m_folder.newFolder("upload"));
            assertTrue(uploaded.createNew());
            SamlXmlSigningKeystore keystore = new SamlXmlSigningKeystore(dir);
            keystore.reload(new File(uploaded.getPath()));
            assertTrue(keystore.load());

            IfsContext context = new IfsContext();
            context.setRelyingPartyID("urn:127.0.0.1_8443:ln");
            context.setApplicationUrl(WEBAPP);
            context.setName("LN_UI_127.0.0.1_8443");
            context.setKeystorePath(keystore.getPath());
            context.setKeystoreAlias(keystore.getKey().getAlias());
            context.setSpCertificate(keystore.getKey().getBase64Certificate());
            IfsConfigurationBuilder builder = IfsConfigurationBuilder.getInstanceForCE(dir, new PrintWriter(new StringWriter()));

            IfsSpProperties sp = new IfsSpProperties();
            sp.setLoginUrl(WEBAPP + "/servlet/fslogin");
            sp.setEntityId(context.getRelyingPartyID());
            sp.setName(context.getName());
            sp.setMetadata(builder.getSpMetaData(context).getFile());
            sp.setCertificate(context.getSpCertificate());
            File spProperties = new File(dir, "sp.properties");
            sp.persist(spProperties);
            assertEquals(200, post(ifs.getBaseUrl() + "/sp.properties", FileUtils.readFileToByteArray(spProperties), new StringWriter()));

            File idpProperties = new File(dir, "idp.properties");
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
            // and posting its signed Response to the consumer
            System.setProperty("com.sun.identity.fedlet.home", dir.getAbsolutePath());
            Map<String, Object> attributes = new HashMap<>();
            Map<String, List<String>> params = new HashMap<>();
            params.put("NameIDFormat", List.of("urn:oasis:names:tc:SAML:2.0:nameid-format:transient"));
            params.put("binding", List.of("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST"));
            params.put("RelayState", List.of(WEBAPP + "/servlet/fslogin"));
            params.put("reqBinding", List.of("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect"));
            SPSSOFederate.initiateAuthnRequest(proxy(HttpServletRequest.class, attributes, Map.of()),
                    proxy(HttpServletResponse.class, attributes, null), "/sp", ifs.getIdpEntityId(), params, null);
            String redirect = (String) attributes.get("redirect");
            assertTrue(redirect, redirect.startsWith(ifs.getBaseUrl() + "/adfs/ls/?SAMLRequest="));
            StringWriter page = new StringWriter();
            assertEquals(401, get(redirect, "jsmith:wrong", page));
            assertEquals(200, get(redirect, "jsmith:secret", page));
            Matcher action = Pattern.compile("action=\"([^\"]+)\".*name=\"SAMLResponse\" value=\"([^\"]+)\".*name=\"RelayState\" value=\"([^\"]+)\"", Pattern.DOTALL).matcher(page.toString());
            assertTrue(page.toString(), action.find());
            assertEquals(WEBAPP + "/servlet/consumeSAMLToken", action.group(1));

            HttpSession session = proxy(HttpSession.class, attributes, null);
            HttpServletRequest request = proxy(HttpServletRequest.class, attributes, Map.of("SAMLResponse", action.group(2), "RelayState", action.group(3)));
            Map<?, ?> samlMap = SPACSUtils.processResponseForFedlet(request, proxy(HttpServletResponse.class, attributes, null), new PrintWriter(new StringWriter()));
            attributes.put("SamlMap", samlMap);
            User user = TokenHandler.getInstance(true).getUser(session);
            assertEquals("jsmith@example.com", user.getName());
            assertEquals("TENANT_A", user.getTenant());
            assertEquals(WEBAPP + "/servlet/fslogin", samlMap.get("RelayState"));
        } finally {
            ifs.stop();
        }
    }

    private static int post(String a_url, byte[] a_body, StringWriter a_answer) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(a_url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(a_body);
        }
        return answer(connection, a_answer);
    }

    private static int get(String a_url, String a_basic, StringWriter a_answer) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(a_url).openConnection();
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(a_basic.getBytes(StandardCharsets.UTF_8)));
        return answer(connection, a_answer);
    }

    private static int answer(HttpURLConnection connection, StringWriter a_answer) throws Exception {
        int status = connection.getResponseCode();
        if (status == 200) {
            a_answer.write(IOUtils.toString(connection.getInputStream(), StandardCharsets.UTF_8));
        }
        return status;
    }

    /** The servlet objects the fedlet reads: a POST to the consumer URL, its parameters and one session. */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> a_type, Map<String, Object> a_attributes, Map<String, String> a_parameters) {
        return (T) Proxy.newProxyInstance(a_type.getClassLoader(), new Class<?>[] {a_type}, (p, m, args) -> {
            switch (m.getName()) {
            case "getParameter": return a_parameters.get(args[0]);
            case "getMethod": return "POST";
            case "getRequestURL": return new StringBuffer(WEBAPP + "/servlet/consumeSAMLToken");
            case "getRequestURI": return "/webui/servlet/consumeSAMLToken";
            case "getQueryString": return null;
            case "getSession": return proxy(HttpSession.class, a_attributes, null);
            case "getAttribute": return a_attributes.get(args[0]);
            case "setAttribute": a_attributes.put((String) args[0], args[1]); return null;
            case "sendRedirect": a_attributes.put("redirect", args[0]); return null;
            case "getRemoteAddr": return "127.0.0.1";
            case "isSecure": return Boolean.TRUE;
            case "hashCode": return System.identityHashCode(p);
            case "equals": return p == args[0];
            default: return m.getReturnType() == boolean.class ? Boolean.FALSE : m.getReturnType() == int.class ? 0 : null;
            }
        });
    }
}
