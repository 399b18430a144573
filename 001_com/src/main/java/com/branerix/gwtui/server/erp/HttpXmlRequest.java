/*
 * Holds the parts of one HTTP request for HttpXmlDispatchCall, which reads them through the
 * getters to build the request XML. All fields are set once in the constructor and have no
 * setters.
 */
package com.branerix.gwtui.server.erp;

import java.util.Map;

public class HttpXmlRequest {
    private String m_version;
    private String m_method;
    private String m_uri;
    private String m_httpVersion;
    private String m_service;
    private Map<String, String> m_headers;
    private String m_body;

    public HttpXmlRequest(String version, String method, String uri, String httpVersion, String service, Map<String, String> headers, String body) {
        m_version = version;
        m_method = method;
        m_uri = uri;
        m_httpVersion = httpVersion;
        m_service = service;
        // The map is kept as the caller passed it, not copied, so later changes by the caller show
        // up here.
        m_headers = headers;
        m_body = body;
    }

    public String getVersion() {
        return m_version;
    }

    public String getMethod() {
        return m_method;
    }

    public String getUri() {
        return m_uri;
    }

    public String getHttpVersion() {
        return m_httpVersion;
    }

    public String getService() {
        return m_service;
    }

    public Map<String, String> getHeaders() {
        return m_headers;
    }

    public String getBody() {
        return m_body;
    }

    /**
     * Null and empty both count as no body, and HttpXmlDispatchCall then leaves out the Body
     * element.
     */
    public boolean hasBody() {
        return m_body != null && !m_body.isEmpty();
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // Shows only the method and URI, for example "HttpXmlRequest[POST /x]"; headers and body
        // stay out of logs.
        result.append("HttpXmlRequest[").append(m_method).append(' ').append(m_uri).append(']');
        return result.toString();
    }

}
