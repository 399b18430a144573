/*
 * Command whose string id is wrapped as a FORM-type CommandId, with a string-to-string parameter
 * map that can be edited.
 */
package com.branerix.gwtui.shared.commands;

import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.Visitor;

import java.util.HashMap;

public class WorkbenchCommand extends SimpleCommand
{
	/**
	 * Starts empty, so getParameters is non-null unless setParameters is given null. The getter
	 * returns the map itself, so callers can add entries in place.
	 */
	private HashMap<String, String> m_parameters = new HashMap<String, String>();
	
	protected WorkbenchCommand() { }
	public WorkbenchCommand(
		final String    a_sessionId,
		final String    a_commandId )
	{
		super( a_sessionId, new CommandId( CommandId.Type.FORM, a_commandId ) );
	}
	
	public HashMap<String, String> getParameters()
	{
		return m_parameters;
	}
	public void setParameters( HashMap<String, String> a_parameters )
	{
		m_parameters = a_parameters;
	}

	@Override
	public void accept( Visitor a_visitor )
	{
		a_visitor.visit( this );
	}
}
