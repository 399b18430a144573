/*
 * Pairs a command id with a value as two strings, both null until their setters run, and nothing
 * ties one to the other.
 */
package com.branerix.gwtui.shared;

import java.io.Serializable;

public class CommandAckInfo implements Serializable {
    private String m_id;
    private String m_value;

    public String getId () {
        return m_id;
    }

    public void setId (String a_id) {
        m_id = a_id;
    }

    public String getValue () {
        return m_value;
    }

    public void setValue (String a_value) {
        m_value = a_value;
    }

}
