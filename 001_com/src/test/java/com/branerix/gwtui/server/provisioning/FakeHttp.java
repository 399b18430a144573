/*
 * Builds a request and a response as dynamic proxies, so handlers can be called in-process. The
 * request proxy answers a fixed set of getters from the constructor's values and from the mutable
 * requestHeaders map. The response proxy records status, headers and body in fields the test reads
 * afterwards. Any method without a case returns null. For a primitive return type, that null makes
 * the proxy call throw NullPointerException.
 */
package com.branerix.gwtui.server.provisioning;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet request (method, URI under context path /webui on host 127.0.0.1:8080, headers, body) and a response
 * that records status, headers and body; for calling request handlers without a web server.
 */
final class FakeHttp {

    /**
     * The maps are case-insensitive, as HTTP header names are, so getHeader("host") finds Host.
     * The request proxy reads requestHeaders on every call, so changes made after request() still
     * show.
     */
    final Map<String, String> requestHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    final Map<String, String> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    final StringWriter responseBody = new StringWriter();
    /**
     * Only setStatus changes the status.
     */
    int status = HttpServletResponse.SC_OK;

    private final String m_method;
    private final String m_uri;
    private final byte[] m_body;

    FakeHttp(String a_method, String a_uriAfterContext, String a_body) {
        m_method = a_method;
        // For example, /provision/v1/tenant/acme becomes /webui/provision/v1/tenant/acme, which
        // matches the context path the proxy reports.
        m_uri = "/webui" + a_uriAfterContext;
        // a_body must not be null; an empty string gives an empty body.
        m_body = a_body.getBytes(StandardCharsets.UTF_8);
        requestHeaders.put("Host", "127.0.0.1:8080");
        requestHeaders.put("Content-Type", "application/json");
    }

    HttpServletRequest request() {
        // Each request() call makes a fresh stream that starts at the first byte. Within one
        // proxy, getInputStream returns the same stream every time.
        ByteArrayInputStream body = new ByteArrayInputStream(m_body);
        ServletInputStream in = new ServletInputStream() {
            @Override public int read() { return body.read(); }
            // True once every byte has been read, and true from the start when the body is empty.
            @Override public boolean isFinished() { return body.available() == 0; }
            @Override public boolean isReady() { return true; }
            @Override public void setReadListener(ReadListener a_listener) { }
        };
        return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletRequest.class },
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getMethod": return m_method;
                    case "getRequestURI": return m_uri;
                    case "getContextPath": return "/webui";
                    case "getScheme": return "http";
                    case "getProtocol": return "HTTP/1.1";
                    case "getHeader": return requestHeaders.get((String) args[0]);
                    case "getHeaderNames": return Collections.enumeration(requestHeaders.keySet());
                    case "getInputStream": return in;
                    // The length is in UTF-8 bytes, not characters; é counts as 2.
                    case "getContentLength": return m_body.length;
                    default: return null;
                }
            });
    }

    HttpServletResponse response() {
        // The PrintWriter writes straight into responseBody, so the text can be read there without
        // a flush.
        PrintWriter writer = new PrintWriter(responseBody);
        return (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletResponse.class },
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "setStatus": status = (Integer) args[0]; return null;
                    case "setHeader": case "setDateHeader": case "setIntHeader":
                        // Values are stored through String.valueOf, so a date header is kept as
                        // its millisecond number. Setting the same name again, in any case,
                        // replaces the earlier value.
                        responseHeaders.put((String) args[0], String.valueOf(args[1])); return null;
                    case "setContentType": responseHeaders.put("Content-Type", (String) args[0]); return null;
                    case "getWriter": return writer;
                    default: return null;
                }
            });
    }
}
