package com.branerix.gwtui.shared;

import java.io.Serializable;

/**
 * A message the backend publishes to the client's page: its type and its data as JSON.
 */
public class OutgoingMessageInfo implements Serializable {

    private String m_type;
    private String m_jsonData;

    public OutgoingMessageInfo() {
    }

    public OutgoingMessageInfo(String a_type, String a_jsonData) {
        m_type = a_type;
        m_jsonData = a_jsonData;
    }

    public String getType() {
        return m_type;
    }
}
