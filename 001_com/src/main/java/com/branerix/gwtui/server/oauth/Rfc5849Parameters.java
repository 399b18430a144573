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
      final String decoded = URLDecoder.decode(queryString, "UTF-8");
      final String[] elements = StringUtils.split(decoded, '&');

      for (String element : elements) {
        final int separator = element.indexOf('=');

        // a parameter without '=' has an empty value
        if (separator < 0) {
          m_parameters.put(element, "");
          continue;
        }
        m_parameters.put(element.substring(0, separator),
                         separator < (element.length() - 1) ? element.substring(separator + 1) : "");
      }
    }
  }

  public void addFromOAuthHeader(Map<String, String> fields) {
    m_parameters.putAll(fields);
  }

  public void addFromRequestBody(String body) {
    throw new UnsupportedOperationException();
  }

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
