package com.branerix.gwtui.shared;

/**
 * ServerRPCException thrown by server rpc method when something goes wrong. check the info attribute for further
 * information.
 */
public class ServerRPCException extends Exception {

    @SuppressWarnings("JavaDoc")
    public enum Reason {
        OTHER, SESSION_TIMEOUT, LOST_CONNECTION, HTTP_ERROR
    }

    private String m_message;
    private String m_info;
    private String m_stacktrace;
    /**
     * The reason defaults to OTHER. An exception whose reason is never set therefore never counts
     * as a lost connection.
     */
    private Reason m_reason = Reason.OTHER;

    /**
     * Get message.
     */
    @Override
    public String getMessage() {
        // Returns only the value given to setMessage, which is null until that call, rather than a
        // message held by the superclass.
        return m_message;
    }

    /**
     * Set message. This is a general description of what went wrong.
     */
    public void setMessage(final String a_message) {
        m_message = a_message;
    }

    /**
     * Get additional info.
     */
    public String getInfo() {
        return m_info;
    }

    public void setInfo(final String a_info) {
        m_info = a_info;
    }

    public String getStacktrace() {
        return m_stacktrace;
    }

    public void setStacktrace(final String a_stacktrace) {
        m_stacktrace = a_stacktrace;
    }

    public boolean isConnectionLost() {
        // Only SESSION_TIMEOUT and LOST_CONNECTION count. HTTP_ERROR, OTHER and a null reason all
        // give false.
        return m_reason == Reason.SESSION_TIMEOUT || m_reason == Reason.LOST_CONNECTION;
    }

    public Reason getReason() {
        return m_reason;
    }

    public void setReason(final Reason reason) {
        m_reason = reason;
    }
}
