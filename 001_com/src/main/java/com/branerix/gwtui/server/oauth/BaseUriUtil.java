/*
 * Rebuilds the request's base URI for signing. It prefers X-Forwarded-Proto and X-Forwarded-Host
 * over the servlet scheme and Host header, lowercases both, drops port 80 for http and 443 for
 * https, and appends the request URI without its query string.
 */
package com.branerix.gwtui.server.oauth;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class BaseUriUtil {

  private static final String X_FORWARDED_HOST = "X-Forwarded-Host";
  private static final String X_FORWARDED_PROTO = "X-Forwarded-Proto";

  private BaseUriUtil() {
  }

  public static String getBaseUri(HttpServletRequest request) {
    final String scheme = resolveHeaderValue(request.getHeader(X_FORWARDED_PROTO), request.getScheme());
    final String rawHostAndPort = resolveHeaderValue(request.getHeader(X_FORWARDED_HOST), request.getHeader("Host"));
    String[] hostAndPort = rawHostAndPort.split(":");
    String port = hostAndPort.length == 1 ? "" : hostAndPort[1];
    StringBuilder baseUri = new StringBuilder();

    baseUri.append(scheme).append("://").append(hostAndPort[0]);
    if (!port.isEmpty() && !(scheme.equals("http") && port.equals("80")) && !(scheme.equals("https") && port.equals("443"))) {
      baseUri.append(':').append(port);
    }

    baseUri.append(request.getRequestURI());

    return baseUri.toString();
  }

  private static String resolveHeaderValue(String headerValue, String currentValue) {
    String value = StringUtils.isEmpty(headerValue) ? currentValue : headerValue;

    return value.toLowerCase(Locale.getDefault());
  }
}
