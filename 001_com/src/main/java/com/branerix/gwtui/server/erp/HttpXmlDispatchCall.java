/*
 * Sends an HTTP-style request to the backend as XML and turns the XML reply into an
 * HttpXmlResponse. getRequestElement builds an HttpRequest element from the request's fields,
 * headers and optional body. doCall passes it as an "in" xmlstring parameter, executes, and uses
 * the integer return value as the first status code. handleResult then fills the response from the
 * "out" parameter, and a StatusCode element there replaces that first status.
 */
package com.branerix.gwtui.server.erp;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;
import com.branerix.erpln.util.XmlUtil;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/*
 * Dispatches an XML HTTP request to HttpRequestHandler.HandleRequest in ottstphttphand.
 */
public class HttpXmlDispatchCall extends BackendFunctionCall {

    /**
     * Each constant carries the element name used on the wire, for example HTTPVERSION and
     * "HttpVersion". Requests are written with these names, and replies are matched back to them;
     * reply children with no case below, such as Method, are ignored.
     */
    private enum Tags {
        METHOD("Method"), URI("Uri"), SERVICE("Service"), HTTPRESPONSE("HttpResponse"), VERSION("Version"), STATUSCODE("StatusCode"), HTTPVERSION("HttpVersion"), HEADERS("Headers"), BODY("Body"), UNKNOWN("");

        private final String m_externalName;

        Tags(final String externalName) {
            m_externalName = externalName;
        }

        /**
         * Upper-casing maps a reply tag like "StatusCode" to STATUSCODE; a null or unmatched tag
         * becomes UNKNOWN.
         */
        public static Tags toEnum(final String a_str) {
            try {
                return valueOf(a_str.toUpperCase());
            } catch (Exception ex) {
                return UNKNOWN;
            }
        }

        /**
         * Returns the wire name rather than the constant name: HEADERS gives "Headers", and
         * UNKNOWN gives an empty string.
         */
        @Override
        public String toString() {
            return m_externalName;
        }
    }

    /**
     * @param a_dllcall the call object
     */
    public HttpXmlDispatchCall(final BaanDLLCall a_dllcall) {
        super(a_dllcall);
    }

    /**
     * Does the call
     * @param request XML HTTP request
     * @return the response returned by the backend
     * @throws BaanDLLCallException Exceptions on client or backend side
     */
    public HttpXmlResponse doCall(final HttpXmlRequest request) throws BaanDLLCallException {

        Element requestXml = getRequestElement(request);
        Parameter requestParameter = new Parameter("HttpRequest", "in");
        requestParameter.setType("xmlstring");
        requestParameter.setValue(requestXml);
        Parameter responseParameter = new Parameter("HttpResponse", "out");
        responseParameter.setType("xmlstring");
        initDllCall("ottstphttphand", "HttpRequestHandler.HandleRequest", "int", new Parameter[] { requestParameter,
            responseParameter });

        execute();
        // The return value is read only after execute; handleResult may overwrite it if the reply
        // contains a StatusCode element.
        int statusCode = getCall().getReturnIntValue();

        HttpXmlResponse response = new HttpXmlResponse();
        response.setStatusCode(statusCode);

        handleResult((Element) responseParameter.getXMLValue(), response);

        return response;
    }

    private Element getRequestElement(final HttpXmlRequest request) {
        Element requestXml = createElement("HttpRequest");

        requestXml.setAttribute("version", request.getVersion());

        XmlUtil.createChildElementWithText(requestXml, Tags.METHOD.toString(), request.getMethod());
        XmlUtil.createChildElementWithText(requestXml, Tags.URI.toString(), request.getUri());
        XmlUtil.createChildElementWithText(requestXml, Tags.HTTPVERSION.toString(), request.getHttpVersion());
        XmlUtil.createChildElementWithText(requestXml, Tags.SERVICE.toString(), request.getService());

        // The Headers element is always added, even when it is empty; each header key becomes an
        // element name, so keys have to be valid XML names.
        Element headerElement = createElement(Tags.HEADERS.toString());
        for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
            XmlUtil.createChildElementWithText(headerElement, entry.getKey(), entry.getValue());
        }
        requestXml.appendChild(headerElement);

        // A null or empty body is left out entirely, so the backend sees no Body element.
        if (request.hasBody()) {
            XmlUtil.createChildElementWithText(requestXml, Tags.BODY.toString(), request.getBody());
        }

        return requestXml;
    }

    private void handleResult(final Element httpResponseElement, final HttpXmlResponse response) {

        // If the backend gives no reply element, the response carries only the status code from
        // the return value, and its other fields stay null.
        if (httpResponseElement != null) {
            response.setVersion(httpResponseElement.getAttribute("version"));

            for (Element element = XmlUtil.getFirstChildElement(httpResponseElement); element != null; element = XmlUtil
                .getNextSiblingElement(element)) {
                String tag = element.getTagName();
                switch (Tags.toEnum(tag)) {
                case STATUSCODE:
                    response.setStatusCode(Integer.parseInt(element.getTextContent()));
                    break;

                case HTTPVERSION:
                    response.setHttpVersion(element.getTextContent());
                    break;

                case HEADERS:
                    response.setHeaders(handleHeaders(element));
                    break;

                case BODY:
                    response.setBody(element.getTextContent());
                    break;

                default:
                    // ignore
                }
            }
        }

    }

    /**
     * Each child element's name is the header name and its text is the value; if a name repeats,
     * the later element wins, and the order is not kept.
     */
    private Map<String, String> handleHeaders(final Element headersElement) {
        Map<String, String> headers = new HashMap<String, String>();

        for (Element headerElement = XmlUtil.getFirstChildElement(headersElement); headerElement != null; headerElement = XmlUtil
            .getNextSiblingElement(headerElement)) {
            String name = headerElement.getNodeName();
            String value = headerElement.getTextContent();

            headers.put(name, value);
        }

        return headers;
    }

}
