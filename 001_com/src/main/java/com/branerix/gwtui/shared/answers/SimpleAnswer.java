/*
 * Base answer that holds only the session id from CallInfoBase. Every answer subclass here
 * overrides its accept.
 */
package com.branerix.gwtui.shared.answers;

import com.branerix.gwtui.shared.CallInfoBase;
import com.branerix.gwtui.shared.Visitor;

public class SimpleAnswer extends CallInfoBase
{
	protected SimpleAnswer() {}	
	public  SimpleAnswer(final String sessionId) { super(sessionId); }

	@Override
	public void accept( Visitor a_visitor )
	{
		a_visitor.visit( this );
	}
}
