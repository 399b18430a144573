/*
 * Answer carrying a chosen date as a plain string beside the session id. Its accept reaches
 * visit(ChooseDateAnswer).
 */
package com.branerix.gwtui.shared.answers;

import com.branerix.gwtui.shared.Visitor;

public class ChooseDateAnswer extends SimpleAnswer
{
	private String m_date;

	protected ChooseDateAnswer() { }
	public ChooseDateAnswer( 
		final String a_sessionId,
		final String a_date )
	{
		super( a_sessionId );
		m_date = a_date;
	}
	
	public String getDate()
	{
		return m_date;
	}
	
	@Override
	public void accept(Visitor a_visitor)
	{
		a_visitor.visit(this);
	}
}
