package com.branerix.gwtui.server.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Percent encoding as OAuth 1.0 (RFC 5849, section 3.6) defines it: every byte of the UTF-8
 * form except the unreserved characters ALPHA, DIGIT, '-', '.', '_' and '~' is written as %XX
 * with upper case hex digits.
 */
public final class OAuthUtil {

  private static final char[] HEX = "0123456789ABCDEF".toCharArray();

  private OAuthUtil() {
  }

  /**
   * @param value the text to encode, null gives ""
   * @return the percent encoded text
   */
  public static String percentEncode(String value) {
    if (value == null) {
      return "";
    }
    final StringBuilder encoded = new StringBuilder();
    for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
      final char c = (char) (b & 0xFF);
      if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
          || c == '-' || c == '.' || c == '_' || c == '~') {
        encoded.append(c);
      } else {
        encoded.append('%').append(HEX[c >> 4]).append(HEX[c & 0x0F]);
      }
    }
    return encoded.toString();
  }

  /**
   * Decodes %XX sequences (UTF-8); a '+' stays a '+'.
   *
   * @param value the percent encoded text, null gives ""
   * @return the decoded text
   */
  public static String decodePercent(String value) {
    if (value == null) {
      return "";
    }
    try {
      return URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }
}
