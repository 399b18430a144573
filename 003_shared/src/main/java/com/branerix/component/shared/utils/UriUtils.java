package com.branerix.component.shared.utils;

import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;

import java.util.ArrayList;

/**
 * A utility class for finding URIs in strings.
 * 
 */
public class UriUtils
{
  private static final String GENERIC_URI_SCHEME = "[a-zA-Z][a-zA-Z0-9+.-]*";
  private static final String GENERIC_URI_SCHEME_SPECIFIC = "[^\\x00-\\x1f <>\"|\\\\\\^\\[\\]`]+";
  private static final String GENERIC_URI_PATTERN = "[a-zA-Z][a-zA-Z0-9+.-]*:[^\\x00-\\x1f <>\"|\\\\\\^\\[\\]`]+";

  private static final String UNC_PATTERN = "\\\\\\\\[^\\\\\\s][\\S]*";

  private static final String WWW_PATTERN = "www\\.[^\\x00-\\x1f <>\"|\\\\\\^\\[\\]`]+";

  private static final String EMAIL_ATOM = "[^\\x00-\\x1f ()<>@,;:\\\\\".\\[\\]]+";
  private static final String EMAIL_PART = EMAIL_ATOM + "(?:\\." + EMAIL_ATOM + ")*";
  private static final String EMAIL_PATTERN = EMAIL_PART + "@" + EMAIL_PART;

  /**
   * A match of a URI in a string.
   * 
   */
  public static final class UriMatch
  {

    /**
     * The start position of the URI.
     */
    private final int m_start;

    /**
     * The length of the URI.
     */
    private final int m_length;

    /**
     * The canonical URI string.
     */
    private final String m_canonicalUri;

    /**
     * Creates a new URI match.
     * 
     * @param start The start position of the URI.
     * @param length The length of the URI.
     * @param canonicalUri The canonical URI string.
     */
    public UriMatch(int start, int length, String canonicalUri)
    {
      assert start >= 0;
      assert length > 0;
      assert canonicalUri != null;
      m_start = start;
      m_length = length;
      m_canonicalUri = canonicalUri;
    }

    public int getStart()
    {
      return m_start;
    }

    public int getLength()
    {
      return m_length;
    }

    @Override
    public String toString()
    {
      return "UriMatch [m_canonicalUri=" + m_canonicalUri + "]";
    }

    public String getCanonicalUri()
    {
      return m_canonicalUri;
    }
  }

  /**
   * The URI regexp to find URIs in strings.
   */
  private static final RegExp URI_PATTERN = createRegExp(GENERIC_URI_PATTERN, WWW_PATTERN, UNC_PATTERN, EMAIL_PATTERN);

  /**
   * The schemes allowed in the URI string.
   */
  private static final String[] ALLOWED_SCHEMES = new String[] { "http", "https", "shttp", "ftp", "ftps", "file", "mailto",
      "imap", "news", "gopher", "telnet", "about" };

  /**
   * These URI schemes are only allowed with double slashes, e. g. 'http://'.
   */
  private static final String[] COMMON_URI_SCHEMES = new String[] { "http", "https", "shttp", "ftp", "ftps", "imap", "gopher",
      "telnet" };

  /**
   * Hidden.
   */
  private UriUtils()
  {
    // Does nothing.
  }

  /**
   * Helper method to create the complex URI regular expression. Each pattern must be surrounded by whitespace, which is included in
   * the match.
   * 
   * @param patterns The patterns to include in the URI pattern.
   * @return A compiled RegExp instance.
   */
  private static RegExp createRegExp(String... patterns)
  {
    StringBuilder str = new StringBuilder();
    for (String pattern : patterns) {
      str.append("(?:\\s(");
      str.append(pattern);
      str.append(")\\s)|");
    }
    // Drops the trailing '|' left by the last alternative.
    return RegExp.compile(str.substring(0, str.length() - 1), "g"); // Global RegExp to find all URIs in the string.
  }

  /**
   * Finds conservative matches for any valid URIs in a string. The matches are sorted in the order of their position.
   * 
   * @param text A string.
   * @return The matches in the order of their position. Never null.
   */
  public static UriMatch[] findUris(String text)
  {
    ArrayList<UriMatch> matches = new ArrayList<UriMatch>();
    // The loop ends when exec returns null, which also resets the global pattern's last index to 0
    // for the next call.
    while (true) {
      MatchResult result = URI_PATTERN.exec(" " + text + " "); // Pad with whitespace so URIs at the edges of the text match too.
      if (result == null) {
        break;
      }
      // Group 0 plus the four groups added by createRegExp; any capturing group inside a pattern
      // would shift this numbering, so the patterns use only (?:...).
      assert result.getGroupCount() == 5;
      int start = result.getIndex() + 1 - 1; // To get rid of the added whitespace in front.
      URI_PATTERN.setLastIndex(URI_PATTERN.getLastIndex() - 1); // Step back so the trailing whitespace can lead the next match.
      String generic = result.getGroup(1);
      String www = result.getGroup(2);
      String unc = result.getGroup(3);
      String email = result.getGroup(4);
      // Alternatives are tried in order, so text such as "x:y@z" matches as generic, is never
      // retried as an email, and is dropped if its scheme fails below.
      if (generic != null) {
        boolean valid = false;
        for (String scheme : ALLOWED_SCHEMES) {
          if (generic.startsWith(scheme + ":")) {
            valid = true;
            break;
          }
        }
        // Overrides the first loop: a common scheme without "//", such as "http:a", is rejected.
        for (String scheme : COMMON_URI_SCHEMES) {
          if (generic.startsWith(scheme + ":")) {
            valid = generic.startsWith(scheme + "://");
            break;
          }
        }
        if (valid) {
          matches.add(new UriMatch(start, generic.length(), generic));
        }
      } else if (www != null) {
        // The length is that of the text as written, not of the prefixed canonical form.
        matches.add(new UriMatch(start, www.length(), "http://" + www));
      } else if (unc != null) {
        matches.add(new UriMatch(start, unc.length(), "file://///" + unc.substring(2)));
      } else if (email != null) {
        matches.add(new UriMatch(start, email.length(), "mailto:" + email));
      }
    }
    return matches.toArray(new UriMatch[matches.size()]);
  }
}
