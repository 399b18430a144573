/*
 * The three-argument constructor sets the sid and both flags, and after that there are only
 * getters. The no-argument constructor leaves the sid null and both flags false.
 */
package com.branerix.gwtui.shared;

import java.io.Serializable;

/**
 * The state of one satellite of a session: enabled and active.
 */
public class SatelliteUpdate implements Serializable {

    private String m_sid;
    private boolean m_enabled;
    private boolean m_active;

    public SatelliteUpdate() {
    }

    public SatelliteUpdate(String a_sid, boolean a_enabled, boolean a_active) {
        m_sid = a_sid;
        m_enabled = a_enabled;
        m_active = a_active;
    }

    public String getSid() {
        return m_sid;
    }

    public boolean isEnabled() {
        return m_enabled;
    }

    public boolean isActive() {
        return m_active;
    }
}
