/*
 * Base for calls sent from a client window, carrying the window id, the session id and a float
 * flag. accept lets a Visitor handle each concrete subtype.
 */
package com.branerix.gwtui.shared;

import java.io.Serializable;

public abstract class CallInfoBase implements Serializable {

    /** The window id in which the call originates. */
    private String m_windowId;

    /** The session id */
    private String m_sessionId;

    private boolean m_float;

    protected CallInfoBase () {

    }

    /**
     * The session id can be set only here; the protected no-arg constructor leaves it null.
     */
    public CallInfoBase (String sessionId) {
        m_sessionId = sessionId;
    }

    public String getWindowId () {
        return m_windowId;
    }

    public void setWindowId (String a_windowId) {
        m_windowId = a_windowId;
    }

    public String getSessionId () {
        return m_sessionId;
    }

    public boolean isFloat () {
        return m_float;
    }

    public void setFloat (boolean a_float) {
        m_float = a_float;
    }

    public abstract void accept (Visitor visitor);


}
