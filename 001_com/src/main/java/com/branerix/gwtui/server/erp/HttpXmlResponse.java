/*
 * Mutable result of an XML-dispatched HTTP call, filled field by field through setters by
 * HttpXmlDispatchCall. Two static factories build JSON error replies with a status code, a
 * Content-Type header and a small JSON body.
 */
package com.branerix.gwtui.server.erp;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class HttpXmlResponse {

    private String m_version;
    /**
     * Stays 0 until a setter or an error factory assigns it.
     */
    private int m_statusCode;
    private String m_httpVersion;
    private Map<String, String> m_headers;
    private String m_body;

    public void setVersion(String version) {
        m_version = version;
    }

    public String getVersion() {
        return m_version;
    }

    public void setStatusCode(int statusCode) {
        m_statusCode = statusCode;
    }

    public int getStatusCode() {
        return m_statusCode;
    }

    public void setHttpVersion(String httpVersion) {
        m_httpVersion = httpVersion;
    }

    public String getHttpVersion() {
        return m_httpVersion;
    }

    public void setHeaders(Map<String, String> headers) {
        m_headers = headers;
    }

    public Map<String, String> getHeaders() {
        return m_headers;
    }

    public void setBody(String body) {
        m_body = body;
    }

    public String getBody() {
        return m_body;
    }

    public boolean hasBody() {
        return m_body != null && !m_body.isEmpty();
    }

    public static HttpXmlResponse createInternalServerError(String message) {
        return createResponseWithError(500, message);
    }

    public static HttpXmlResponse createBadRequest(String message) {
        return createResponseWithError(400, message);
    }
    private static HttpXmlResponse createResponseWithError(int code, String message) {
        HttpXmlResponse errorResponse = new HttpXmlResponse();
        errorResponse.addHeader("Content-Type", "application/json");
        errorResponse.setStatusCode(code);
        // escape the message so it stays a valid JSON string
        String safeMessage = message == null ? null : message.replace("\\", "\\\\").replace("\"", "\\\"");
        errorResponse.setBody(String.format("{ \"code\": %d, \"message\": \"%s\" }", code, safeMessage));

        return errorResponse;
    }
    /**
     * The header map is created on first use, because a new response starts with no map.
     */
    private void addHeader(String key, String value) {
        if (m_headers == null) {
            m_headers = new HashMap<String, String>();
        }
        m_headers.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        text.append("HttpXmlResponse[").append(getStatusCode()).append("]");
        if (hasBody()) {
            // abbreviate limits the body to 40 characters, counting the trailing "..." when the
            // body is cut.
            text.append(" \"").append(StringUtils.abbreviate(m_body, 40)).append("\"");
        }
        return text.toString();
    }
}
