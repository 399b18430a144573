/*
 * Command whose CommandId is rewritten before it reaches SimpleCommand. It gathers separate lists
 * of selected activity ids and resource ids, each kept free of duplicates and in insertion order.
 */
package com.branerix.gwtui.shared.commands;

import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.Visitor;

import java.util.ArrayList;
import java.util.Iterator;

public class GanttCommand extends SimpleCommand
{
	private ArrayList<String> m_selectActivities = new ArrayList<String>();
	private ArrayList<String> m_selectResources = new ArrayList<String>();

	protected GanttCommand() { }

	// Form commands get a "form:" prefix on their name.
	private static CommandId translateCommand(CommandId id) {
		// A new CommandId is always built, even when the type is not FORM. Example: FORM "save"
		// becomes FORM "form:save", while STANDARD "save" stays "save".
		String name = id.getName();
		CommandId.Type type = id.getType();
		if (type == CommandId.Type.FORM) {
			name = "form:" + name;
		}
		return new CommandId(type, name);
	}

	public GanttCommand(
		final String    sessionId,
		final CommandId commandId )
	{
		// translateCommand must be static because an argument to super cannot call instance
		// methods.
		super(sessionId, translateCommand(commandId));
	}

	public void addSelectedActivity(String id)
	{
		// contains scans the list, so adding n ids costs quadratic time. A repeated id keeps its
		// first position, and a null id is stored once.
		if (!m_selectActivities.contains(id))
			m_selectActivities.add(id);
	}

	public void addSelectedResource(String id)
	{
		if (!m_selectResources.contains(id))
			m_selectResources.add(id);
	}

	/**
	 * The iterator comes straight from the ArrayList, so its remove deletes from this command, and
	 * adding ids mid-iteration makes the next call to next throw ConcurrentModificationException.
	 */
	public Iterator<String> getSelectedActivities()
	{
		return m_selectActivities.iterator();
	}

	public Iterator<String> getSelectedResources()
	{
		return m_selectResources.iterator();
	}


	@Override
	public void accept( Visitor a_visitor )
	{
		a_visitor.visit( this );
	}
}
