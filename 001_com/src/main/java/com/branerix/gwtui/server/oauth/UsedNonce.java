/*
 * Wraps a timestamp and nonce as one string key ordered by timestamp, then nonce, so a sorted set
 * keeps its oldest entries first.
 */
package com.branerix.gwtui.server.oauth;

/**
 * Sortable used nonce key.
 */
public class UsedNonce implements Comparable<UsedNonce> {

  private final String m_sortKey;

  public UsedNonce(long timestamp, String nonce) {
    // %20d pads the timestamp with spaces to width 20, so string order matches numeric order for
    // non-negative values; e.g. 5 sorts before 12. A null nonce is stored as "(null)".
    m_sortKey = String.format("%20d&%s", timestamp, nonce == null ? "(null)" : nonce);
  }

  @Override
  public int compareTo(UsedNonce other) {
    return other == null ? 1 : m_sortKey.compareTo(other.m_sortKey);
  }

  @Override
  public int hashCode() {
    return m_sortKey.hashCode();
  }

  @Override
  public boolean equals(Object other) {
    if (other == null) {
      return false;
    }
    if (other == this) {
      return true;
    }
    if (other.getClass() != getClass()) {
      return false;
    }

    return m_sortKey.equals(((UsedNonce)other).m_sortKey);
  }

  @Override
  public String toString() {
    return m_sortKey;
  }

  public long getTimestamp() {
    // Recovers the timestamp by trimming the padding before the first '&'.
    return Long.parseLong(m_sortKey.substring(0, m_sortKey.indexOf('&')).trim());
  }
}
