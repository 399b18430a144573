/*
 * Holds editable synchronizer settings between a SynchronizerConfig load and save, and tracks
 * whether any setter ran since then. load copies the config in through the setters and then clears
 * the dirty flag, and save writes all five values back only when something changed.
 */
package com.branerix.gwtui.server.synchronizer;

import com.branerix.gwtui.server.config.SynchronizerConfig;

/**
 * Temporary object used to keep track of synchronizer settings, used for the user settings.
 */
public class SynchronizerContext {

    private boolean m_enabled;

    private String m_environmentName;

    private int m_company;

    private String m_user;

    private String m_password;

    /**
     * Set by every setter, even when the value is unchanged; cleared by load and save.
     */
    private boolean m_dirty;

    public void setEnabled(boolean a_enabled) {
        m_dirty = true;
        m_enabled = a_enabled;
    }

    public boolean isEnabled() {
        return m_enabled;
    }

    /**
     * Return environment name
     *
     * @return name
     */
    public String getEnvironment() {
        return m_environmentName;
    }

    /**
     * Set environment name
     *
     * @param a_name
     *            environment name
     */
    public void setEnvironment(String a_name) {
        m_dirty = true;
        m_environmentName = a_name;
    }

    /**
     * Get company
     *
     * @return number
     */
    public int getCompany() {
        return m_company;
    }

    /**
     * Set company number
     *
     * @param a_company
     *            is the company number
     */
    public void setCompany(int a_company) {
        m_dirty = true;
        m_company = a_company;
    }

    public String getUser() {
        return m_user;
    }

    public void setUser(String a_user) {
        m_dirty = true;
        m_user = a_user;
    }

    public String getPassword() {
        return m_password;
    }

    public void setPassword(String a_password) {
        m_dirty = true;
        m_password = a_password;
    }

    public boolean isDirty() {
        return m_dirty;
    }

    public boolean save(SynchronizerConfig a_synchronizerConfig) {
        // A clean context writes nothing, so the config keeps any values changed elsewhere since
        // load.
        if (m_dirty) {
            a_synchronizerConfig.setEnabled(isEnabled());
            a_synchronizerConfig.setEnvironmentName(getEnvironment());
            a_synchronizerConfig.setCompany(getCompany());
            a_synchronizerConfig.setUser(getUser());
            a_synchronizerConfig.setPassword(getPassword());
        }

        // Cleared whether or not anything was written, and the method returns true in both cases.
        m_dirty = false;

        return true;
    }

    public void load(SynchronizerConfig a_synchronizerConfig) {
        setEnabled(a_synchronizerConfig.isEnabled());
        setEnvironment(a_synchronizerConfig.getEnvironmentName());
        setCompany(a_synchronizerConfig.getCompany());
        setUser(a_synchronizerConfig.getUser());
        setPassword(a_synchronizerConfig.getPassword());
        // Reset after the setters, each of which marked the context dirty, so a freshly loaded
        // context reports no changes.
        m_dirty = false;
    }
}
