package com.branerix.gwtui.shared;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Update list.
 */
public final class UpdateList implements Serializable {

    private ArrayList<Update> m_updates;
    private ArrayList<String> m_errors;
    private ArrayList<String> m_nonIntErrors;

    /**
     * Get updates.
     *
     * @return updates
     */
    public List<Update> getUpdates() {
        // Returns null until an update is set or added. Otherwise it returns the live list.
        return m_updates;
    }

    /**
     * Set update.
     *
     * @param a_sessions
     *            sessions
     */
    public void setUpdate(final ArrayList<Update> a_sessions) {
        m_updates = a_sessions;
    }

    /**
     * Add update.
     *
     * @param a_session
     *            session
     */
    public void addUpdate(final Update a_session) {
        if (m_updates == null) {
            m_updates = new ArrayList<Update>();
        }
        m_updates.add(a_session);
    }

    /**
     * @return errors
     */
    public ArrayList<String> getErrors() {
        return m_errors;
    }

    /**
     * Set errors.
     */
    public void setErrors(final ArrayList<String> a_errors) {
        m_errors = a_errors;
    }

    /**
     * Add errors.
     *
     * @param a_errors errors
     */
    public void addErrors(final ArrayList<String> a_errors) {
        // With no list yet, the passed list itself is adopted, not copied. Later addError or
        // addErrors calls then append into the caller's list. A null argument leaves the errors
        // null.
        if (m_errors == null) {
            this.setErrors(a_errors);
        }
        else if (a_errors != null) {
            // The entries are appended in order, and duplicates are kept.
            m_errors.addAll(a_errors);
        }
    }

    /**
     * Add error.
     *
     * @param a_error error
     */
    public void addError(final String a_error) {
        if (m_errors == null) {
            m_errors = new ArrayList<String>();
        }
        m_errors.add(a_error);
    }

    /**
     * Set non interactive errors.
     *
     * @param a_errors
     *            errors
     */
    public void setNonIntErrors(final ArrayList<String> a_errors) {
        // Non-interactive errors are kept apart from the other errors. addError and addErrors
        // never touch them.
        m_nonIntErrors = a_errors;
    }

    /**
     * Get non interactive errors.
     *
     * @return m_nonIntErrors
     */
    public ArrayList<String> getNonIntErrors() {
        return m_nonIntErrors;
    }
}
