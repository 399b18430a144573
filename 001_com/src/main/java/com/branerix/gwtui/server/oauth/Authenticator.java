/*
 * Checks OAuth 1.0-style signed requests. verify parses the Authorization header into an
 * OAuthHeader and merges its fields with the query parameters in an Rfc5849Parameters. It then
 * builds the signature base string from the method, base URI and normalized parameters, and
 * computes an HMAC keyed by the percent-encoded secret. The result is checked in turn against the
 * header's signature, the configured key, the clock window and the nonce cache, and the first
 * failing check sets an unauthorized status. The nonce cache belongs to the instance and is shared
 * by all its verify calls.
 */
package com.branerix.gwtui.server.oauth;

import com.branerix.gwtui.server.provisioning.ApiStatus;
import com.branerix.gwtui.server.util.OAuthUtil;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.owasp.esapi.codecs.Base64;

public class Authenticator {

  private static final Logger LOG = ESAPI.getLogger(Authenticator.class);

  /**
   * Allowed distance in seconds (15 * 60 = 900) between a request timestamp and the clock; also
   * the age past which cached nonces are purged.
   */
  private static final int MAX_CLOCK_SKEW = 15 * 60;

  private final UsedNonceCache m_nonceCache = new UsedNonceCache(MAX_CLOCK_SKEW);

  private String m_key;
  private String m_secret;
  private Clock m_clock;

  /**
   * An empty key yields an instance whose three-argument verify returns a new ApiStatus without
   * inspecting the request; the four-argument overload is not overridden there. A null key throws
   * NullPointerException from isEmpty.
   */
  public static Authenticator getInstance(String key, String secret) {
    final Authenticator authenticator;

    if (key.isEmpty()) {
      authenticator = new Authenticator() {
        @Override
        public ApiStatus verify(String method, String baseUri, String headerValue) {
          return new ApiStatus();
        }
      };
    } else {
      authenticator = new Authenticator(key, secret);
    }

    return authenticator;
  }

  public ApiStatus verify(String method, String rawBaseUri, String headerValue) {
    // Passes no query string, so only the header fields enter the signature base.
    return verify(method, rawBaseUri, null, headerValue);
  }

  public ApiStatus verify(String method, String rawBaseUri, String queryString, String headerValue) {
    // Stays a bad request when the header does not parse; otherwise each branch below calls a
    // setter on this same object.
    ApiStatus apiStatus = new ApiStatus().badRequest("Missing or unsupported parameters");
    final OAuthHeader oauthHeader = OAuthHeader.getInstance(headerValue);

    if (oauthHeader.isValid()) {
      try {
        final Rfc5849Parameters parameters = new Rfc5849Parameters();

        // Query parameters go in first, so a header field with the same name replaces its value in
        // the shared sorted map.
        parameters.addFromQueryString(queryString);
        parameters.addFromOAuthHeader(oauthHeader.getFields());

        final StringBuilder signatureBase = new StringBuilder();

        // The base string is METHOD&enc(uri)&enc(params), with the method uppercased in the
        // default locale.
        signatureBase.append(method.toUpperCase(Locale.getDefault())).append('&');
        signatureBase.append(OAuthUtil.percentEncode(rawBaseUri)).append('&');
        signatureBase.append(OAuthUtil.percentEncode(parameters.getNormalized()));

        LOG.debug(Logger.EVENT_UNSPECIFIED, "Signature base string: " + signatureBase.toString());

        final String signature = Signature.calculateRFC2104HMAC(signatureBase.toString(), getSigningKey(),
                                                                oauthHeader.getHmacType());

        // The signature is checked before key, timestamp and nonce, so the nonce is recorded only
        // when every earlier check has passed.
        if (!signaturesMatch(signature, oauthHeader.getSignature())) {
          LOG.debug(Logger.EVENT_FAILURE, "Signature '" + oauthHeader.getSignature()
                                          + "' does not match calculated '" + signature + "'");
          apiStatus.unauthorized("Invalid signature");
        } else if (!oauthHeader.getKey().equals(m_key)) {
          LOG.debug(Logger.EVENT_FAILURE, "Client credential '" + oauthHeader.getKey()
                                          + "' does not match configured '" + m_key + "'");
          apiStatus.unauthorized("Invalid client credentials");
        } else if (!isValidTimestamp(oauthHeader.getTimestamp())) {
          LOG.debug(Logger.EVENT_FAILURE, "Timestamp is not valid: "
                                          + new Date(oauthHeader.getTimestamp() * 1000L));
          apiStatus.unauthorized("Invalid timestamp");
        } else if (!m_nonceCache.update(oauthHeader.getUsedNonce())) {
          LOG.debug(Logger.EVENT_FAILURE, "Nonce '" + oauthHeader.getUsedNonce() + "' is not valid");
          apiStatus.unauthorized("Invalid or used nonce");
        } else {
          LOG.debug(Logger.EVENT_SUCCESS, "OAuth signature OK");
          apiStatus.ok();
        }
      } catch (GeneralSecurityException | UnsupportedEncodingException e) {
        LOG.error(Logger.EVENT_FAILURE, "Exception when calculating OAuth signature:", e);
        apiStatus.badRequest(e.getMessage());
      }
    } else {
      LOG.info(Logger.EVENT_FAILURE, "Authorization header is not valid: " + headerValue);
    }

    return apiStatus;
  }

  /**
   * MessageDigest.isEqual compares the whole arrays rather than stopping at the first differing
   * byte; an absent header signature counts as a mismatch.
   */
  private static boolean signaturesMatch(String expected, String actual) throws UnsupportedEncodingException {
    return actual != null && MessageDigest.isEqual(expected.getBytes("UTF-8"), actual.getBytes("UTF-8"));
  }

  /**
   * Only differences strictly under 900 seconds pass, in either direction; e.g. clock 1000 and
   * timestamp 100 differ by 900 and are rejected.
   */
  private boolean isValidTimestamp(long timestamp) {
    return Math.abs(m_clock.getTime() - timestamp) < MAX_CLOCK_SKEW;
  }

  private String getSigningKey() {
    // The RFC 5849 key is consumer secret and token secret joined by '&'; with no token secret it
    // ends in a bare '&'.
    return OAuthUtil.percentEncode(m_secret) + '&';
  }

  private static class Signature {
    /**
     * The enum constant name (HmacSHA1 or HmacSHA256) doubles as the JCA Mac algorithm name; the
     * raw MAC is returned Base64-encoded.
     */
    public static String calculateRFC2104HMAC(String data, String key, HmacType hmacType)
      throws GeneralSecurityException, UnsupportedEncodingException {
      final SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF-8"), hmacType.name());
      final Mac mac = Mac.getInstance(hmacType.name());
      final byte[] rawHmac;

      mac.init(signingKey);
      rawHmac = mac.doFinal(data.getBytes("UTF-8"));

      return Base64.encodeBytes(rawHmac);
    }
  }

  private Authenticator(String key, String secret) {
    m_key = key;
    m_secret = secret;
    // The default clock gives Unix time in whole seconds, the unit of oauth_timestamp.
    m_clock = new Clock() {
      @Override
      public long getTime() {
        return System.currentTimeMillis() / 1000L;
      }
    };
  }

  private Authenticator() {
    this("", "");
  }

  /**
   * Replaces the time source read by isValidTimestamp.
   */
  void setClock(Clock clock) {
    m_clock = clock;
  }

  /**
   * Constant names are JCA algorithm names; m_method holds the spelling used in
   * oauth_signature_method.
   */
  static enum HmacType {
    HmacSHA1("HMAC-SHA1"),
    HmacSHA256("HMAC-SHA256");

    private final String m_method;

    private HmacType(String method) {
      m_method = method;
    }

    /**
     * Matching ignores case; any other value, including null, throws IllegalArgumentException,
     * which OAuthHeader treats as an invalid header.
     */
    public static HmacType parse(String method) {
      if (HmacSHA1.m_method.equalsIgnoreCase(method)) {
        return HmacSHA1;
      }
      if (HmacSHA256.m_method.equalsIgnoreCase(method)) {
        return HmacSHA256;
      }
      throw new IllegalArgumentException(method);
    }
  }
}
