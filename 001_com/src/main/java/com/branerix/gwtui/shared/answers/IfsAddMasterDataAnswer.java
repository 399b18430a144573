/*
 * Answer carrying a list of IfsMasterDataError results beside the session id, dispatched to
 * visit(IfsAddMasterDataAnswer).
 */
package com.branerix.gwtui.shared.answers;

import com.branerix.gwtui.shared.IfsMasterDataError;
import com.branerix.gwtui.shared.Visitor;

import java.util.List;

public class IfsAddMasterDataAnswer extends SimpleAnswer
{
	private List<IfsMasterDataError> m_result;
	
	protected IfsAddMasterDataAnswer() { }
	public IfsAddMasterDataAnswer(
		final String                       a_sessionId,
		final List<IfsMasterDataError>     a_result )
	{
		super( a_sessionId );
		m_result = a_result;
	}

	/**
	 * Returns the m_result list given to the constructor. It is the same object, and it is null if
	 * null was passed.
	 */
	public final List<IfsMasterDataError> getErrors()
	{
		return m_result;
	}
	
	@Override
	public void accept( Visitor a_visitor )
	{
		a_visitor.visit( this );
	}
}
