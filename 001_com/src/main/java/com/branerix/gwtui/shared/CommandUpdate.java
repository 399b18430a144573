/*
 * Carries one command's new state to the client: its id, checked and hidden flags, label,
 * quick-flow state and whether it is a radio item.
 */
package com.branerix.gwtui.shared;

import com.branerix.component.shared.QuickFlowState;

public final class CommandUpdate extends StateUpdate {

    /**
     * Null until setId runs; nothing here requires it to be set before the update is used.
     */
    private  CommandId m_id;
    private boolean m_checked = false;
    private boolean m_hidden = false;
    private String m_label;
    /**
     * Starts as HIDDEN, so an update that never sets it still reports a state rather than null.
     */
    private QuickFlowState m_quickflowState = QuickFlowState.HIDDEN;
    private boolean m_isRadioItem = false;

    public CommandId getId () {
        return m_id;
    }

    public void setId (CommandId a_id) {
        m_id = a_id;
    }

    public boolean isChecked () {
        return m_checked;
    }

    public void setChecked (boolean a_checked) {
        m_checked = a_checked;
    }

    public boolean isHidden () {
        return m_hidden;
    }

    public void setHidden (boolean a_Hidden) {
        m_hidden = a_Hidden;
    }

    public String getLabel () {
        return m_label;
    }

    public void setLabel (String a_label) {
        m_label = a_label;
    }

    public void setQuickFlowState (QuickFlowState a_qflowState) {
        m_quickflowState = a_qflowState;
    }

    public QuickFlowState getQuickFlowState () {
        return m_quickflowState;
    }

    public void setRadioItem (boolean a_radio) {
        m_isRadioItem = a_radio;
    }

    public boolean isRadioItem () {
        return m_isRadioItem;
    }

}
