package com.branerix.gwtui.shared;

import java.io.Serializable;

/**
 * Select Activity info.
 */
public class SelectActivityInfo implements Serializable {

    /**
     * Name.
     */
    private String m_name;

    /**
     * Guid.
     */
    private String m_guid;

    /**
     * Set activity name.
     */
    public void setActivityName(final String a_name) {
        m_name = a_name;
    }

    /**
     * Get activity name.
     */
    public String getActivityName() {
        // Name and guid both stay null until their setters are called. Neither setter checks its
        // value.
        return m_name;
    }

    /**
     * Set activity guid.
     */
    public void setActivityGuid(final String a_guid) {
        m_guid = a_guid;
    }

    /**
     * Get activity guid.
     */
    public String getActivityGuid() {
        return m_guid;
    }

}
