// Stands in for the IFS (AD FS) SAML 2.0 identity provider: takes the service provider's AuthnRequest (HTTP-Redirect or
// HTTP-POST binding), authenticates the user (HTTP Basic authentication here, instead of the log-on page), and answers
// with the page that posts a signed Response with the user's claims to the service provider's assertion consumer.
package com.branerix.ifs.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.Inflater;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The identity provider's single sign-on endpoint ({@code <base>/adfs/ls/}). */
public class IdentityProviderEndpoint implements HttpHandler {

    private static final String PROTOCOL = "urn:oasis:names:tc:SAML:2.0:protocol";

    private final IfsServer m_server;

    IdentityProviderEndpoint(IfsServer a_server) {
        m_server = a_server;
    }

    @Override
    public void handle(HttpExchange a_exchange) throws IOException {
        try {
            Map<String, String> params = parameters(a_exchange);
            String samlRequest = params.get("SAMLRequest");
            if (samlRequest == null) {
                Soap.send(a_exchange, 400, "text/plain", "SAMLRequest missing");
                return;
            }
            Directory.Person user = authenticate(a_exchange.getRequestHeaders().getFirst("Authorization"));
            if (user == null) {
                a_exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"IFS\"");
                Soap.send(a_exchange, 401, "text/plain", "Log on required");
                return;
            }
            byte[] xml = Base64.getMimeDecoder().decode(samlRequest);
            if ("GET".equals(a_exchange.getRequestMethod())) {
                xml = inflate(xml);
            }
            Element authnRequest = Soap.parse(xml).getDocumentElement();
            String spEntityId = Soap.text(Soap.child(authnRequest, "Issuer"));
            // An AssertionConsumerServiceURL in the request is used as given, without the check AD
            // FS makes against the relying party's configured endpoints.
            String acs = authnRequest.getAttribute("AssertionConsumerServiceURL");
            if (acs.isEmpty()) {
                acs = m_server.getConsumerUrl(spEntityId);
            }
            String response = response(user, spEntityId, acs, authnRequest.getAttribute("ID"));
            String relayState = params.getOrDefault("RelayState", "");
            String page = "<html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\"" + Soap.esc(acs) + "\">"
                    + "<input type=\"hidden\" name=\"SAMLResponse\" value=\"" + Base64.getEncoder().encodeToString(response.getBytes(StandardCharsets.UTF_8)) + "\"/>"
                    + "<input type=\"hidden\" name=\"RelayState\" value=\"" + Soap.esc(relayState) + "\"/>"
                    + "<noscript><input type=\"submit\" value=\"Continue\"/></noscript></form></body></html>";
            Soap.send(a_exchange, 200, "text/html; charset=utf-8", page);
        } catch (Exception e) {
            // Any failure, such as an unknown relying party or an unreadable request, gets a
            // plain-text 400 with the exception's text, not the error page AD FS shows.
            Soap.send(a_exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    /** The signed Response (and signed assertion) for the user. */
    String response(Directory.Person a_user, String a_spEntityId, String a_acs, String a_inResponseTo) throws Exception {
        String issuer = m_server.getIdpEntityId();
        String assertion = Claims.assertion(issuer, a_user, m_server.isCloud(), a_spEntityId, a_acs, a_inResponseTo);
        String xml = "<samlp:Response xmlns:samlp=\"" + PROTOCOL + "\" ID=\"_" + UUID.randomUUID() + "\" Version=\"2.0\" IssueInstant=\""
                + Instant.now().truncatedTo(ChronoUnit.SECONDS) + "\" Destination=\"" + Soap.esc(a_acs) + "\""
                + (a_inResponseTo.isEmpty() ? "" : " InResponseTo=\"" + Soap.esc(a_inResponseTo) + "\"") + ">"
                + "<saml:Issuer xmlns:saml=\"" + Claims.SAML + "\">" + Soap.esc(issuer) + "</saml:Issuer>"
                + "<samlp:Status><samlp:StatusCode Value=\"urn:oasis:names:tc:SAML:2.0:status:Success\"/></samlp:Status>"
                + assertion + "</samlp:Response>";
        Document doc = Soap.parse(xml.getBytes(StandardCharsets.UTF_8));
        Element response = doc.getDocumentElement();
        Element signedAssertion = Soap.child(response, "Assertion");
        m_server.getSigningKey().sign(signedAssertion, Soap.child(signedAssertion, "Issuer").getNextSibling());
        // Both the assertion and the whole Response are signed, whereas AD FS by default signs
        // only the assertion.
        m_server.getSigningKey().sign(response, Soap.child(response, "Issuer").getNextSibling());
        return Soap.toXml(doc);
    }

    private Directory.Person authenticate(String a_authorization) {
        if (a_authorization == null || !a_authorization.startsWith("Basic ")) {
            return null;
        }
        String[] credentials = new String(Base64.getDecoder().decode(a_authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        return credentials.length == 2 ? m_server.getDirectory().authenticate(credentials[0], credentials[1]) : null;
    }

    private static Map<String, String> parameters(HttpExchange a_exchange) throws IOException {
        String query = a_exchange.getRequestURI().getRawQuery();
        if ("POST".equals(a_exchange.getRequestMethod())) {
            query = new String(a_exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> result = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                result.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    private static byte[] inflate(byte[] a_deflated) throws Exception {
        Inflater inflater = new Inflater(true);
        inflater.setInput(a_deflated);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!inflater.finished()) {
            int n = inflater.inflate(buffer);
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                break;
            }
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
