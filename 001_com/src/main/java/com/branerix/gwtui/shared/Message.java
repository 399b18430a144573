package com.branerix.gwtui.shared;

import java.io.Serializable;

/**
 * A message for the user: from the backend (MESSAGES, INPUT) or from a web session.
 */
public class Message implements Serializable {

    public enum Severity {
        ERROR, WARNING, INFO
    }

    private String m_code;
    private String m_text;
    private String m_sessionCode;
    private Severity m_severity = Severity.INFO;
    private boolean m_hasHelp;
    private String m_remember;

    public Message() {
    }

    public String getCode() {
        return m_code;
    }

    public void setCode(String a_code) {
        m_code = a_code;
    }

    public String getText() {
        return m_text;
    }

    public void setText(String a_text) {
        m_text = a_text;
    }

    public String getSessionCode() {
        return m_sessionCode;
    }

    public void setSessionCode(String a_sessionCode) {
        m_sessionCode = a_sessionCode;
    }

    public Severity getSeverity() {
        return m_severity;
    }

    public void setSeverity(Severity a_severity) {
        m_severity = a_severity;
    }

    /**
     * Sets the severity from the backend's SEVERITY attribute: ERROR and WARNING (in any case) are
     * taken as such, anything else is an informational message.
     */
    public void setSeverity(String a_severity) {
        String severity = (a_severity == null) ? "" : a_severity.trim().toUpperCase();
        if (Severity.ERROR.name().equals(severity)) {
            m_severity = Severity.ERROR;
        } else if (Severity.WARNING.name().equals(severity)) {
            m_severity = Severity.WARNING;
        } else {
            m_severity = Severity.INFO;
        }
    }

    public void setHasHelp(boolean a_hasHelp) {
        m_hasHelp = a_hasHelp;
    }

    public void setRemember(String a_remember) {
        m_remember = a_remember;
    }
}
