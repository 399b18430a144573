/*
 * Tracks one window's server-side state: the ids of its open sessions, a batch of updates waiting
 * to be fetched, a web UI id, a minimal-UI flag and a counter that threads can block on. addUpdate
 * fills the batch and records sessions opening and closing, while getAndClearUpdates hands the
 * whole batch over and leaves none pending. destroy can ask the application to kill the tracked
 * sessions.
 */
package com.branerix.gwtui.server;

import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.Update;
import com.branerix.gwtui.shared.UpdateList;

import java.util.HashSet;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class WindowState {

  /**
   * A monitor-based counter: waitFor blocks until the count reaches the requested number, and
   * increment wakes all waiters so they recheck it.
   */
  private static class SyncCounter {

    private int m_seqNr = 0;

    public synchronized void increment() {
      m_seqNr++;
      notifyAll();
    }

    public synchronized void waitFor(int a_seqNr) {

      while (m_seqNr < a_seqNr) {
        try {
          // Interrupts are swallowed and the loop waits again, so a waiter leaves only once the
          // count is high enough.
          wait();
        } catch (InterruptedException e) {
          // ignore
        }
      }
    }
  }

  private static final Logger LOG = ESAPI.getLogger(WindowState.class);
  private final String m_windowId;
  private final ApplicationState m_application;
  private HashSet<String> m_sessions = new HashSet<String>();
  private UpdateList m_pendingUpdates;
  private String m_webuiId = "";
  private boolean m_minimalUI = false;
  private SyncCounter m_syncCounter = new SyncCounter();

  public WindowState(String a_windowId, ApplicationState a_application) {
    m_windowId = a_windowId;
    m_application = a_application;

    LOG.info(Logger.EVENT_SUCCESS, "Create WindowState: windowId: " + a_windowId);
  }

  public String getWindowId() {
    return m_windowId;
  }

  public void destroy(boolean a_killSessions) {

    LOG.info(Logger.EVENT_SUCCESS, "Destroy WindowState: windowId: " + m_windowId);

    // Sessions are killed only when some are tracked, the caller asks for it and the minimal-UI
    // flag was set directly. A non-empty web UI id alone does not count here, unlike in
    // isMinimalUI.
    if (!m_sessions.isEmpty() && (a_killSessions) && m_minimalUI) {
      try {
        m_application.killSessions(m_windowId, m_sessions);
      } catch (Exception e) {
        LOG.error(Logger.EVENT_FAILURE, "Failed to kill sessions", e);
      }
    }
  }

  public synchronized boolean addUpdate(Update a_update) {

    if (a_update instanceof SessionUpdate) {

      SessionUpdate sessionUpdate = (SessionUpdate) a_update;
      String sessionId = sessionUpdate.getId();

      LOG
          .info(Logger.EVENT_SUCCESS, String.format("addUpdate: " + "windowId:%s sessionId:%s", m_windowId, sessionId));

      // A closed update removes the session id; any other session update adds it once.
      if (sessionUpdate.isClosed()) {
        LOG.info(Logger.EVENT_SUCCESS, String.format("endSession: " + "windowId:%s sessionId:%s", m_windowId,
            sessionId));
        m_sessions.remove(sessionId);
      } else if (!m_sessions.contains(sessionId)) {
        m_sessions.add(sessionId);
      }
    }

    // Returns true only for the update that starts a new batch, so the caller can tell when
    // pending work has just appeared.
    boolean firstUpdate = false;
    if (m_pendingUpdates == null) {
      m_pendingUpdates = new UpdateList();
      firstUpdate = true;
    }

    m_pendingUpdates.addUpdate(a_update);

    return firstUpdate;
  }

  public synchronized UpdateList getAndClearUpdates() {

    LOG.info(Logger.EVENT_SUCCESS, "getAndClearSessionUpdates: windowId:" + m_windowId);

    UpdateList list;
    if (m_pendingUpdates != null) {
      list = m_pendingUpdates;
      m_pendingUpdates = null;
    } else {
      // Returns an empty list rather than null when nothing is pending.
      list = new UpdateList();
    }

    return list;
  }

  public boolean hasSession(String a_sessionId) {
    return m_sessions.contains(a_sessionId);
  }

  public String getWebuiId() {
    return m_webuiId;
  }

  public void setWebuiId(String a_webuiId) {
    m_webuiId = a_webuiId;
  }

  public void setMinimalUI(boolean a_minimalUI) {
    m_minimalUI = a_minimalUI;
  }

  public boolean isMinimalUI() {
    // True if the flag is set or a non-empty web UI id has been given.
    return m_minimalUI || (m_webuiId != null && !m_webuiId.equals(""));
  }

  public void incrementPersistCounter() {
    m_syncCounter.increment();
  }

  public void waitForPersistCounter(int a_seqNr) {
    m_syncCounter.waitFor(a_seqNr);
  }

}
