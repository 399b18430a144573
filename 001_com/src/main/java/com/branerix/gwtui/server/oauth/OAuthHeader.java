/*
 * Parses an Authorization header of the form OAuth oauth_x="v", ... into percent-decoded fields.
 * It keeps oauth_signature apart from the rest, so the signature never enters the signed
 * parameters. Construction also derives the nonce key and the HMAC type. A missing or non-numeric
 * timestamp, an unknown signature method, or an oauth_version other than 1.0 marks the instance
 * invalid, so callers check isValid before using the getters.
 */
package com.branerix.gwtui.server.oauth;

import com.branerix.gwtui.server.util.OAuthUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

class OAuthHeader {

  private static final String OAUTH_VERSION = "1.0";
  private static final String OAUTH_HEADER = "OAuth";
  private final boolean m_valid;
  private final Map<String, String> m_fields = new HashMap<>();
  private UsedNonce m_usedNonce;
  private String m_signature;
  private Authenticator.HmacType m_hmacType;

  private OAuthHeader(final String headerString) {
    boolean valid = false;

    if (headerString != null && headerString.startsWith(OAUTH_HEADER)) {
      try {
        // Names must be oauth_ followed by lowercase letters or underscores, and values must be
        // quoted with no whitespace; pieces that do not match, such as realm="x", are skipped.
        final Pattern pattern = Pattern.compile("(oauth_[a-z_]+)=\"(\\S+)\"");
        // Values are expected to be percent-encoded, since a raw comma inside quotes would split
        // the pair.
        final String[] keyValues = StringUtils.split(headerString.substring(OAUTH_HEADER.length()), ',');

        for (String keyValue : keyValues) {
          final Matcher matcher = pattern.matcher(keyValue.trim());

          if (matcher.matches()) {
            final String name = matcher.group(1);
            final String value = OAuthUtil.decodePercent(matcher.group(2));

            switch (name) {
              case "oauth_signature":
                m_signature = value;
                break;
              default:
                m_fields.put(name, value);
                break;
            }
          }
        }

        // Long.parseLong throws NumberFormatException, a subclass of IllegalArgumentException, for
        // a missing or non-numeric timestamp, so the catch below covers it too.
        m_usedNonce = new UsedNonce(Long.parseLong(m_fields.get("oauth_timestamp")), m_fields.get("oauth_nonce"));
        m_hmacType = Authenticator.HmacType.parse(m_fields.get("oauth_signature_method"));
        valid = m_fields.get("oauth_version") == null || OAUTH_VERSION.equals(m_fields.get("oauth_version"));
      } catch (IllegalArgumentException e) {
        valid = false;
      }
    }
    m_valid = valid;
  }

  public static OAuthHeader getInstance(String headerContents) {
    return new OAuthHeader(headerContents);

  }

  public boolean isValid() {
    return m_valid;
  }

  public String getSignature() {
    return m_signature;
  }

  public Authenticator.HmacType getHmacType() {
    return m_hmacType;
  }

  public String getKey() {
    return m_fields.get("oauth_consumer_key");
  }

  public long getTimestamp() {
    // Reparses on every call; for a valid instance the value is known to parse.
    return Long.parseLong(m_fields.get("oauth_timestamp"));
  }

  public UsedNonce getUsedNonce() {
    return m_usedNonce;
  }

  public Map<String, String> getFields() {
    return Collections.unmodifiableMap(m_fields);
  }
}
