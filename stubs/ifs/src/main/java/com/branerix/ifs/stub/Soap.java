// Stands in for the SOAP layer of the IFS web services (their WCF endpoints): reads requests, writes answers and faults.
package com.branerix.ifs.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A SOAP endpoint: the operation is the local name of the body's element; the answer is the operation's response
 * element, in the request's SOAP version, with the WS-Addressing Action and RelatesTo headers when the request had them.
 */
public abstract class Soap implements HttpHandler {

    static final String WSA = "http://www.w3.org/2005/08/addressing";
    static final String SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String FAULT_NS = "http://schemas.datacontract.org/2004/07/System.Web.Services.Protocols";

    private static final ThreadLocal<String> TENANT = ThreadLocal.withInitial(() -> "");

    /** The tenant of the request being answered (HTTP header X-Infor-TenantId; "" on premises). */
    static String tenant() {
        return TENANT.get();
    }

    /** A SOAP fault: the service's SoapException. */
    public static class Fault extends Exception {
        public Fault(String a_message) {
            super(a_message);
        }
    }

    /**
     * Answers an operation.
     * @param a_operation the operation (the body element's local name)
     * @param a_request the body element
     * @return the content of the response element (XML, in the service's namespace as default namespace)
     */
    protected abstract String invoke(String a_operation, Element a_request) throws Fault;

    /** The namespace of the service's request and response elements. */
    protected abstract String namespace();

    @Override
    public void handle(HttpExchange a_exchange) throws IOException {
        try {
            if (!"POST".equals(a_exchange.getRequestMethod())) {
                send(a_exchange, 405, "text/plain", "POST only");
                return;
            }
            String tenant = a_exchange.getRequestHeaders().getFirst("X-Infor-TenantId");
            TENANT.set(tenant == null ? "" : tenant);
            Document request = parse(a_exchange.getRequestBody().readAllBytes());
            Element envelope = request.getDocumentElement();
            String soapNs = envelope.getNamespaceURI();
            Element body = child(envelope, "Body");
            Element operation = firstElement(body);
            String action = text(child(child(envelope, "Header"), "Action"));
            if (action.isEmpty()) {
                action = String.valueOf(a_exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
            }
            String messageId = text(child(child(envelope, "Header"), "MessageID"));
            String name = operation.getLocalName();
            String contentType = SOAP11.equals(soapNs) ? "text/xml; charset=utf-8" : "application/soap+xml; charset=utf-8";
            try {
                String content = invoke(name, operation);
                String payload = "<" + name + "Response xmlns=\"" + namespace() + "\">" + content + "</" + name + "Response>";
                send(a_exchange, 200, contentType, envelope(soapNs, action + "Response", messageId, payload));
            } catch (Fault f) {
                send(a_exchange, 500, contentType, envelope(soapNs, action + "SoapExceptionFault", messageId, fault(soapNs, f.getMessage())));
            }
        } catch (Exception e) {
            send(a_exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    static String envelope(String a_soapNs, String a_action, String a_relatesTo, String a_body) {
        StringBuilder sb = new StringBuilder("<s:Envelope xmlns:s=\"").append(a_soapNs).append("\" xmlns:a=\"").append(WSA).append("\"><s:Header>");
        if (!a_relatesTo.isEmpty()) {
            sb.append("<a:Action s:mustUnderstand=\"1\">").append(esc(a_action)).append("</a:Action>");
            sb.append("<a:RelatesTo>").append(esc(a_relatesTo)).append("</a:RelatesTo>");
        }
        return sb.append("</s:Header><s:Body>").append(a_body).append("</s:Body></s:Envelope>").toString();
    }

    static String fault(String a_soapNs, String a_message) {
        String detail = "<SoapException xmlns=\"" + FAULT_NS + "\"><Message xmlns=\"\">" + esc(a_message) + "</Message></SoapException>";
        if (SOAP11.equals(a_soapNs)) {
            return "<s:Fault><faultcode>s:Client</faultcode><faultstring>" + esc(a_message) + "</faultstring><detail>" + detail + "</detail></s:Fault>";
        }
        return "<s:Fault><s:Code><s:Value>s:Sender</s:Value></s:Code><s:Reason><s:Text xml:lang=\"en-US\">" + esc(a_message)
                + "</s:Text></s:Reason><s:Detail>" + detail + "</s:Detail></s:Fault>";
    }

    static void send(HttpExchange a_exchange, int a_status, String a_contentType, String a_text) throws IOException {
        byte[] bytes = a_text.getBytes(StandardCharsets.UTF_8);
        a_exchange.getResponseHeaders().set("Content-Type", a_contentType);
        a_exchange.sendResponseHeaders(a_status, bytes.length);
        try (OutputStream out = a_exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Document parse(byte[] a_xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(a_xml));
    }

    /** The first child element of the given local name (any namespace), or null. */
    static Element child(Element a_parent, String a_localName) {
        if (a_parent != null) {
            for (Node n = a_parent.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && a_localName.equals(n.getLocalName())) {
                    return (Element) n;
                }
            }
        }
        return null;
    }

    static Element firstElement(Element a_parent) {
        for (Node n = a_parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    /** The text of an element; "" for a missing or nil element. */
    static String text(Element a_element) {
        return a_element == null ? "" : a_element.getTextContent().trim();
    }

    static String esc(String a_text) {
        return a_text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String toXml(Node a_node) throws Exception {
        StringWriter out = new StringWriter();
        javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        t.transform(new DOMSource(a_node), new StreamResult(out));
        return out.toString();
    }
}
