package com.branerix.gwtui.server.ifs;

import com.branerix.gwtui.server.ConfigurationException;
import com.branerix.gwtui.server.HasUser;
import com.branerix.gwtui.server.User;
import com.branerix.gwtui.server.config.XmlDoc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Encoder;
import org.owasp.esapi.Logger;
import org.owasp.esapi.reference.DefaultEncoder;
import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupFile;
import org.stringtemplate.v4.StringRenderer;

/**
 * Authenticate the user against ADFS STS using the UsernameMixed WSTrust 1.3 service.
 * <p>This class must be threadsafe.</p>
 */
public class BasicStsClient implements HasUser {
    private static final Logger LOG = ESAPI.getLogger(BasicStsClient.class);
    /** STG file name. */
    private static final String TEMPLATE = "com/branerix/gwtui/server/ifs/sts_soapxml.stg";
    /** Character 37 (hex 25) identifying the start or end of an attribute. */
    private static final char DELIMITER = 0x25;
    /** The XPath expression to find the claim attribute value. Replace %s with the claim type. */
    private static final String CLAIM_ATTRIBUTE_VALUE
            = "/Envelope/Body/RequestSecurityTokenResponseCollection"
            + "/RequestSecurityTokenResponse/RequestedSecurityToken/Assertion"
            + "/AttributeStatement/Attribute[@Name='%s']/AttributeValue";
    /** The username claim. */
    private static final String USERNAME = String.format(CLAIM_ATTRIBUTE_VALUE, "http://schemas.branerix.com/claims/Identity");
    /** The user-principal-name claim. */
    private static final String UPN = String.format(CLAIM_ATTRIBUTE_VALUE, "http://schemas.branerix.com/claims/Identity2");

    /** The String template group. */
    private final STGroup m_template;
    /** The relying party identifier. */
    private final String m_rpid;
    /** The URI of the STS service. */
    private final String m_service;
    private final Encoder m_encoder = DefaultEncoder.getInstance();

    /**
     * Constructor.
     * @param ifsConfigDir The IFS config folder
     */
    public BasicStsClient(File ifsConfigDir) {
        // getBaseUrl must end with a path separator, because the suffix is appended directly.
        this(new IfsIdpFile(ifsConfigDir).getBaseUrl() + "13/usernamemixed", new IfsSpFile(ifsConfigDir).getEntityId());
    }

    /**
     * Constructor (package private to allow custom URL/RPID for testing).
     * @param a_service The webservice endpoint
     * @param a_rpid The relying party identifier
     */
    BasicStsClient(String a_service, String a_rpid) {
        // The same delimiter opens and closes template attributes. This replaces StringTemplate's
        // default angle brackets, which would clash with the XML in the template.
        m_template = new STGroupFile(TEMPLATE, DELIMITER, DELIMITER);
        // Registered so that string attributes can take format options inside the template.
        m_template.registerRenderer(String.class, new StringRenderer());
        m_rpid = a_rpid;
        m_service = a_service;
    }

    /**
     * Check the user is authenticated.
     * <p>Return {@code null} if not authenticated.</p>
     * @param a_user The username and password
     * @return The user or {@code null}
     */
    @Override
    public User isAuthenticated(User a_user) {
        // Both values are XML-encoded before going into the template. Markup characters in a name
        // or password then cannot change the envelope structure.
        String request = buildMessage(m_encoder.encodeForXML(a_user.getName()), m_encoder.encodeForXML(a_user.getPassword()));
        User user = null;
        try {
            // Stays null when ADFS rejects the credentials.
            user = createUserFromClaims(sendMessage(request));
        } catch (IOException ioex) {
            // The ADFS service returns the expected response as a 500 error, thus an internal only check for it.
            if (ioex.getMessage().contains(String.valueOf(HttpURLConnection.HTTP_INTERNAL_ERROR))) {
                LOG.info(Logger.EVENT_UNSPECIFIED, "User <" + a_user + "> not authenticated", ioex);
            } else {
                LOG.error(Logger.EVENT_FAILURE, "Exception authenticating <" + a_user + ">", ioex);
                throw new IllegalStateException(ioex);
            }
        } catch (ConfigurationException coex) {
            // Not expected - include the exception.
            LOG.error(Logger.EVENT_FAILURE, "Exception authenticating <" + a_user + ">", coex);
            throw new IllegalStateException(coex);
        }
        return user;                
    }

    /**
     * Create a user from the claims in the response.
     * @param a_response The webservice response received from ADFS
     * @return The user with the claims
     * @throws ConfigurationException on failure to parse the response
     */
    User createUserFromClaims(InputStream a_response) throws ConfigurationException {
        XmlDoc doc = XmlDoc.parseFrom(a_response);
        String username = doc.getElement(USERNAME);
        String upn = doc.getElement(UPN);
        User result = new User(username, upn);
        // The whole response document is kept on the user, not just the two claims.
        result.setResponse(doc.toString());
        return result;
    }

    /**
     * Send the request message.
     * @param a_request The message to send
     * @return The ADFS webservice response
     * @throws IOException on failure to send the message
     */
    private InputStream sendMessage(String a_request) throws IOException {
        URL url = new URL(m_service);
        // A new connection per message, so concurrent callers share no connection state.
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
        connection.setDoOutput(true);
        connection.connect();
        // Write the message and close the stream.
        OutputStream out = connection.getOutputStream();
        try {
            IOUtils.copy(new StringReader(a_request), out, "UTF-8");
        } finally {
            IOUtils.closeQuietly(out);
        }
        return connection.getInputStream();
    }

    /**
     * Builds a WS-Trust message.
     * @param a_username The username
     * @param a_password The password
     * @return The message
     */
    String buildMessage(String a_username, String a_password) {
        ST msg = m_template.getInstanceOf("rst_issue");
        msg.add("address", m_service);
        msg.add("endpoint", m_rpid);
        msg.add("username", a_username);
        msg.add("password", a_password);
        // A new id for every message. The "uuid-" prefix means the value never starts with a
        // digit, which XML ID values do not allow.
        msg.add("uuid", "uuid-" + UUID.randomUUID().toString());
        return msg.render();
    }

    @Override
    public String toString() {
        return "AD FS 2.0 STS (" + m_rpid + ")";
    }
    
}
