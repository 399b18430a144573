/*
 * Gathers request parameters into a map sorted by name and renders them as the RFC 5849 normalized
 * parameter string. Query pairs are URL-decoded, header fields are added as given, and
 * getNormalized re-encodes each entry as name=value joined by '&'. Names are unique keys, so a
 * repeated name keeps only its last value.
 */
package com.branerix.gwtui.server.oauth;

import com.branerix.gwtui.server.util.OAuthUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

class Rfc5849Parameters {

  private final SortedMap<String, String> m_parameters = new TreeMap<>();

  public void addFromQueryString(String queryString) throws UnsupportedEncodingException {
    if (StringUtils.isNotBlank(queryString)) {
      final String[] elements = StringUtils.split(queryString, '&');

      for (String element : elements) {
        final int separator = element.indexOf('=');

        // a parameter without '=' has an empty value
        if (separator < 0) {
          m_parameters.put(URLDecoder.decode(element, "UTF-8"), "");
          continue;
        }
        // A trailing '=' stores an empty value, so "a=" and "a" both put "" under a.
        m_parameters.put(URLDecoder.decode(element.substring(0, separator), "UTF-8"),
                         separator < (element.length() - 1) ? URLDecoder.decode(element.substring(separator + 1), "UTF-8") : "");
      }
    }
  }

  public void addFromOAuthHeader(Map<String, String> fields) {
    m_parameters.putAll(fields);
  }

  public void addFromRequestBody(String body) {
    throw new UnsupportedOperationException();
  }

  /**
   * Entries come out in key order; e.g. {b=1, a=""} renders "a=&b=1". Blank values, including
   * whitespace-only ones, emit nothing after '='.
   */
  public String getNormalized() {
    final StringBuilder normalized = new StringBuilder();

    for (Map.Entry<String, String> entry : m_parameters.entrySet()) {
      if (normalized.length() > 0) {
        normalized.append('&');
      }
      normalized.append(OAuthUtil.percentEncode(entry.getKey())).append('=');
      if (StringUtils.isNotBlank(entry.getValue())) {
        normalized.append(OAuthUtil.percentEncode(entry.getValue()));
      }
    }

    return normalized.toString();
  }
}
