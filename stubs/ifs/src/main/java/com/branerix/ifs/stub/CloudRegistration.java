// Stands in for the registration of a web application at IFS in the cloud, done by files: IFS hands out the identity
// provider's properties (idp.properties) and takes the service provider's (sp.properties, with its SAML metadata).
package com.branerix.ifs.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** GET {@code <base>/idp.properties}: the identity provider's properties; POST {@code <base>/sp.properties}: registers a service provider. */
public class CloudRegistration implements HttpHandler {

    private final IfsServer m_server;

    CloudRegistration(IfsServer a_server) {
        m_server = a_server;
    }

    @Override
    public void handle(HttpExchange a_exchange) throws IOException {
        try {
            if ("GET".equals(a_exchange.getRequestMethod())) {
                Properties idp = new Properties();
                idp.setProperty("idp.saml.entityid", m_server.getIdpEntityId());
                idp.setProperty("idp.saml.sso.url", m_server.getBaseUrl() + "/adfs/ls/");
                idp.setProperty("idp.saml.slo.url", m_server.getBaseUrl() + "/adfs/ls/");
                idp.setProperty("idp.saml.metadata.xml.base64", Base64.getEncoder().encodeToString(m_server.getIdpMetadata().getBytes(StandardCharsets.UTF_8)));
                idp.setProperty("idp.last.activity.cookie.name", m_server.setting("cookie.name", "IFSActivity"));
                idp.setProperty("idp.last.activity.domain.name", m_server.setting("cookie.domain", "127.0.0.1"));
                idp.setProperty("idp.mingle.portal.url", m_server.getBaseUrl() + "/portal");
                StringWriter out = new StringWriter();
                idp.store(out, "IFS identity provider");
                Soap.send(a_exchange, 200, "text/plain; charset=ISO-8859-1", out.toString());
                return;
            }
            Properties sp = new Properties();
            sp.load(new StringReader(new String(a_exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String entityId = sp.getProperty("sp.entityid", "");
            Element metadata = Soap.parse(Base64.getMimeDecoder().decode(sp.getProperty("sp.saml.metadata.xml.base64", ""))).getDocumentElement();
            String consumer = "";
            for (Node n = Soap.child(metadata, "SPSSODescriptor").getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && "AssertionConsumerService".equals(n.getLocalName())
                        && ((Element) n).getAttribute("Binding").endsWith("HTTP-POST")) {
                    consumer = ((Element) n).getAttribute("Location");
                }
            }
            if (entityId.isEmpty() || consumer.isEmpty()) {
                Soap.send(a_exchange, 400, "text/plain", "sp.entityid and an HTTP-POST assertion consumer are required");
                return;
            }
            m_server.addConsumer(entityId, consumer);
            Soap.send(a_exchange, 200, "text/plain", "Registered " + entityId);
        } catch (Exception e) {
            Soap.send(a_exchange, 400, "text/plain", String.valueOf(e));
        }
    }
}
