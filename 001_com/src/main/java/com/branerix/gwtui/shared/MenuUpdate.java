/*
 * Pairs a menu id with its new state string, both null until the setters assign them.
 */
package com.branerix.gwtui.shared;

import java.io.Serializable;

/**
 * The new state of a menu of a session.
 */
public class MenuUpdate implements Serializable {

    private String m_id;
    private String m_state;

    public MenuUpdate() {
    }

    public String getId() {
        return m_id;
    }

    public void setId(String a_id) {
        m_id = a_id;
    }

    public String getState() {
        return m_state;
    }

    public void setState(String a_state) {
        m_state = a_state;
    }
}
