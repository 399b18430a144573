/*
 * Base command that adds a CommandId to the session id in CallInfoBase. Subclasses pass their
 * CommandId in through this constructor. getCommandId is final, so no subclass can change what it
 * returns.
 */
package com.branerix.gwtui.shared.commands;

import com.branerix.gwtui.shared.CallInfoBase;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.Visitor;

public class SimpleCommand extends CallInfoBase
{
	private CommandId m_commandId;

	/**
	 * Leaves the CommandId null.
	 */
	protected SimpleCommand( ) { }
	public SimpleCommand(
		final String sessionId,
		final CommandId commandId )
	{
		super( sessionId );
		m_commandId = commandId;
	}

	public final CommandId getCommandId()
	{
		return m_commandId;
	}

	@Override
	public void accept( Visitor a_visitor )
	{
		a_visitor.visit( this );
	}
}
