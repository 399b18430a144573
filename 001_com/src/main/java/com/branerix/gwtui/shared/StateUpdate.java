package com.branerix.gwtui.shared;

import com.branerix.component.shared.VisualState;

import java.io.Serializable;

/**
 * State update.
 */
public class StateUpdate implements Serializable {

    private VisualState m_state = VisualState.UNCHANGED;

    /**
     * Set state.
     *
     * @param a_state
     *            state
     */
    public void setState(final String a_state) {
        // Enum.valueOf needs the exact constant name. A null, misspelled or differently cased
        // string falls back to UNCHANGED instead of throwing.
        try {
            m_state = VisualState.valueOf(a_state);
        } catch (Exception ex) {
            m_state = VisualState.UNCHANGED;
        }
    }

    /**
     * Set state.
     *
     * @param a_state
     *            state
     */
    public void setState(final VisualState a_state) {
        // There is no null check here. A null state makes isEnabled false and isVisible true.
        m_state = a_state;
    }

    /**
     * Get state.
     *
     * @return the state
     */
    public VisualState getState() {
        return m_state;
    }

    /**
     * Is enabled.
     *
     * @return boolean
     */
    public final boolean isEnabled() {
        return m_state == VisualState.ENABLED;
    }

    /**
     * Is visible.
     *
     * @return boolean
     */
    public final boolean isVisible() {
        // Every state except HIDDEN counts as visible, including UNCHANGED.
        return m_state != VisualState.HIDDEN;
    }
}
