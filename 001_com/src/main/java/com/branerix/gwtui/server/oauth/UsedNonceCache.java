/*
 * Records nonce keys in a sorted set and rejects repeats. Each accepted nonce's own timestamp
 * serves as the current time for purging. A purge runs only once that time reaches m_timeToVisit,
 * the moment the oldest kept entry passes m_maxAge. Set access through update is synchronized on
 * the set.
 */
package com.branerix.gwtui.server.oauth;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Nonce cache that purges expired entries as new nonces are added.
 */
public class UsedNonceCache {

  private final int m_maxAge;
  private final Set<UsedNonce> m_usedNonce = new TreeSet<>();
  private long m_timeToVisit;

  public UsedNonceCache(int maxAge) {
    m_maxAge = maxAge;
    m_timeToVisit = 0;
  }

  public boolean update(UsedNonce nonce) {
    boolean valid = false;

    if (nonce != null) {
      synchronized (m_usedNonce) {
        if (m_usedNonce.add(nonce)) {
          checkExpiry(nonce.getTimestamp());
          valid = true;
        }
      }
    }

    return valid;
  }

  int size() {
    return m_usedNonce.size();
  }

  private void checkExpiry(long currentTime) {
    if (currentTime >= m_timeToVisit) {
      m_timeToVisit = removeExpired(currentTime);
    }
  }

  private long removeExpired(long currentTime) {
    UsedNonce next = null;
    // The probe with an empty nonce sorts before real entries of the same second, so those are
    // kept; e.g. time 2000 with max age 900 removes timestamps below 1100.
    UsedNonce oldest = new UsedNonce(currentTime - m_maxAge, "");
    Iterator<UsedNonce> iterator = m_usedNonce.iterator();

    while (iterator.hasNext()) {
      final UsedNonce current = iterator.next();

      if (oldest.compareTo(current) <= 0) {
        next = current;
        break;
      } else {
        iterator.remove();
      }
    }

    // The next purge is due when the oldest survivor expires; an empty set returns 0, so the next
    // accepted nonce purges again.
    return next != null ? next.getTimestamp() + m_maxAge : 0L;
  }
}
