/*
 * Command whose CommandId is always STANDARD "QFLOW", so the CommandId is the same for every
 * instance. The command it refers to travels as a separate id string together with a
 * QuickFlowState.
 */
package com.branerix.gwtui.shared.commands;

import com.branerix.component.shared.QuickFlowState;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.Visitor;

public final class ToggleQuickFlowCommand extends SimpleCommand
{
    /**
     * Kept apart from getCommandId: that one returns the fixed QFLOW id, while this field returns
     * the id passed to the constructor.
     */
    private String          m_qflowCommandId;
    private QuickFlowState  m_qflowState;

    /**
     * Leaves the CommandId, the inner id and the state null.
     */
    protected ToggleQuickFlowCommand() { }
    public ToggleQuickFlowCommand (
        final String m_sessionId,
        final String a_qflowCommandId,
        final QuickFlowState a_qflowState)
    {
        super(m_sessionId, new CommandId( CommandId.Type.STANDARD, "QFLOW" ));
        m_qflowCommandId = a_qflowCommandId;
        m_qflowState = a_qflowState;
    }

    public QuickFlowState getQFlowState()
    {
        return m_qflowState;
    }

    public String getQFlowCommandId() {
        return m_qflowCommandId;
    }

    @Override
    public void accept( Visitor a_visitor )
    {
        a_visitor.visit( this );
    }
}
