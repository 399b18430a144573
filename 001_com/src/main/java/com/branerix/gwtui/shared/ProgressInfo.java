package com.branerix.gwtui.shared;

import java.io.Serializable;
import java.util.List;

/**
 * Progress of a long running action: title, value (percentage), whether a bar is shown,
 * the cancel button the backend offers (BUTTON attribute; null for none) and the progress messages.
 */
public class ProgressInfo implements Serializable {

    public enum CancelMode {
        CANCEL, STOP
    }

    private String m_title;
    private int m_value;
    private Boolean m_bar;
    private CancelMode m_cancelMode;
    private List<String> m_messages;

    public ProgressInfo() {
    }

    public ProgressInfo(String a_title, int a_value, Boolean a_bar, CancelMode a_cancelMode, List<String> a_messages) {
        m_title = a_title;
        m_value = a_value;
        m_bar = a_bar;
        m_cancelMode = a_cancelMode;
        m_messages = a_messages;
    }

    public String getTitle() {
        return m_title;
    }

    public int getValue() {
        return m_value;
    }

    public List<String> getMessages() {
        return m_messages;
    }
}
