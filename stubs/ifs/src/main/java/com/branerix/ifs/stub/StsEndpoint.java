// Stands in for the IFS (AD FS) WS-Trust 1.3 security token service, endpoint usernamemixed: issues the user's claims
// for a user name and password; a wrong password gets HTTP 500 with a SOAP fault, as AD FS answers.
package com.branerix.ifs.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

import org.w3c.dom.Element;

/** The STS endpoint ({@code <base>/adfs/services/trust/13/usernamemixed}). */
public class StsEndpoint implements HttpHandler {

    private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
    private static final String TRUST = "http://docs.oasis-open.org/ws-sx/ws-trust/200512";

    private final IfsServer m_server;

    StsEndpoint(IfsServer a_server) {
        m_server = a_server;
    }

    @Override
    public void handle(HttpExchange a_exchange) throws IOException {
        String contentType = "application/soap+xml; charset=utf-8";
        try {
            Element envelope = Soap.parse(a_exchange.getRequestBody().readAllBytes()).getDocumentElement();
            Element header = Soap.child(envelope, "Header");
            Element token = Soap.child(Soap.child(header, "Security"), "UsernameToken");
            Element rst = Soap.child(Soap.child(envelope, "Body"), "RequestSecurityToken");
            // AppliesTo is used as the audience as it comes; AD FS refuses one that names no
            // configured relying party trust.
            String audience = Soap.text(Soap.child(Soap.child(Soap.child(rst, "AppliesTo"), "EndpointReference"), "Address"));
            Directory.Person user = m_server.getDirectory().authenticate(Soap.text(Soap.child(token, "Username")), Soap.text(Soap.child(token, "Password")));
            String messageId = Soap.text(Soap.child(header, "MessageID"));
            if (user == null) {
                Soap.send(a_exchange, 500, contentType, Soap.envelope(SOAP12, "http://www.w3.org/2005/08/addressing/soap/fault", messageId,
                        "<s:Fault><s:Code><s:Value>s:Sender</s:Value><s:Subcode><s:Value xmlns:a=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
                        + "a:FailedAuthentication</s:Value></s:Subcode></s:Code><s:Reason><s:Text xml:lang=\"en-US\">ID3242: The security token could not be authenticated or authorized."
                        + "</s:Text></s:Reason></s:Fault>"));
                return;
            }
            String assertion = Claims.assertion(m_server.getIdpEntityId(), user, m_server.isCloud(), audience, null, null);
            // Only the token type and token are returned, whereas AD FS also returns the lifetime,
            // AppliesTo and token references.
            Soap.send(a_exchange, 200, contentType, Soap.envelope(SOAP12, TRUST + "/RSTRC/IssueFinal", messageId,
                    "<trust:RequestSecurityTokenResponseCollection xmlns:trust=\"" + TRUST + "\"><trust:RequestSecurityTokenResponse>"
                    + "<trust:TokenType>urn:oasis:names:tc:SAML:2.0:assertion</trust:TokenType><trust:RequestedSecurityToken>" + assertion
                    + "</trust:RequestedSecurityToken></trust:RequestSecurityTokenResponse></trust:RequestSecurityTokenResponseCollection>"));
        } catch (Exception e) {
            Soap.send(a_exchange, 400, "text/plain", String.valueOf(e));
        }
    }
}
