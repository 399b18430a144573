/*
 * Answer carrying an int array of handles beside the session id, dispatched to
 * visit(FileDownloadAnswer).
 */
package com.branerix.gwtui.shared.answers;

import com.branerix.gwtui.shared.Visitor;

public class FileDownloadAnswer extends SimpleAnswer
{
	private int[] m_handles;
	
	protected FileDownloadAnswer() { }
	public FileDownloadAnswer( 
		final String a_sessionId,
		final int[]  a_handles )
	{
		super( a_sessionId );
		m_handles = a_handles;
	}
	
	/**
	 * Returns the stored array reference itself, so element changes made by a caller show up in
	 * this answer.
	 */
	public final int[] getHandles()
	{
		return m_handles;
	}

	@Override
	public void accept(Visitor a_visitor)
	{
		a_visitor.visit(this);
	}
}
