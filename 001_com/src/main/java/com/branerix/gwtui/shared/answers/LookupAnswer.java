/*
 * Answer carrying a list of LookupUser entries beside the session id, dispatched to
 * visit(LookupAnswer).
 */
package com.branerix.gwtui.shared.answers;

import com.branerix.gwtui.shared.LookupUser;
import com.branerix.gwtui.shared.Visitor;

import java.util.List;

public class LookupAnswer extends SimpleAnswer
{
	private List<LookupUser> m_users;
	
	protected LookupAnswer() { }
	public LookupAnswer(
		final String sessionId,
		final List<LookupUser> a_users )
	{
		super( sessionId );
		m_users = a_users;
	}
	
	/**
	 * Hands out the list object given to the constructor, so edits through it change this answer.
	 */
	public final List<LookupUser> getUsers()
	{
		return m_users;
	}

	@Override
	public void accept(Visitor a_visitor)
	{
		a_visitor.visit(this);
	}
}
