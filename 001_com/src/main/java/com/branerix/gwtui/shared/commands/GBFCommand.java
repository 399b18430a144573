/*
 * Command built directly on CallInfoBase rather than SimpleCommand, so it has no CommandId.
 * Instead it carries a Type naming one of six actions, an object id and a collection of selected
 * ids, all fixed at construction.
 */
package com.branerix.gwtui.shared.commands;

import com.branerix.gwtui.shared.CallInfoBase;
import com.branerix.gwtui.shared.Visitor;

import java.util.Collection;

public class GBFCommand extends CallInfoBase
{
	public static enum Type {
		FUNCTION, EXPAND, COLLAPSE, SELECT, ACTIVATE, DROP
	}
	
	/**
	 * These fields have package access, so other classes in this package can read or assign them
	 * without the getters.
	 */
	String            m_objectId;
	Type              m_commandType;
	Collection<String> m_selection;
	
	protected GBFCommand() { }
	public GBFCommand(
		final String       a_sessionId,
		final Type         a_commandType,
		final String       a_objectId,
		final Collection<String> a_selection )
	{
		super( a_sessionId );
		m_commandType = a_commandType;
		m_objectId    = a_objectId;
		m_selection   = a_selection;
	}
	
	public final Type getCommandType()
	{
		return m_commandType;
	}
	
	/**
	 * Returns the collection passed to the constructor; it is null if null was given.
	 */
	public final Collection<String> getSelection()
	{
		return m_selection;
	}
	
	public final String getObjectId()
	{
		return m_objectId;
	}

	@Override
	public void accept( Visitor a_visitor )
	{
		a_visitor.visit( this );
	}
}
