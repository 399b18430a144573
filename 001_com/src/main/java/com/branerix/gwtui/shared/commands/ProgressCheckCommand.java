/*
 * Fixed command with session id "-1" and STANDARD CommandId "progress.check". It takes no
 * arguments and holds no state.
 */
package com.branerix.gwtui.shared.commands;

import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.Visitor;

public final class ProgressCheckCommand extends SimpleCommand
{
    public ProgressCheckCommand() {
        super( "-1", new CommandId(CommandId.Type.STANDARD, "progress.check") );
    }

    @Override
    public void accept(Visitor a_visitor) {
        a_visitor.visit(this);
    }
}
