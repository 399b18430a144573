/*
 * Answer carrying a single int handle beside the session id. Its accept reaches
 * visit(FileUploadAnswer).
 */
package com.branerix.gwtui.shared.answers;

import com.branerix.gwtui.shared.Visitor;

public class FileUploadAnswer extends SimpleAnswer
{
	private int m_handle;

	protected FileUploadAnswer() { }
	public FileUploadAnswer(
		final String a_sessionId,
		final int    a_handle )
	{
		super( a_sessionId );
		m_handle = a_handle;
	}
	
	public final int getHandle()
	{
		return m_handle;
	}
	
	@Override
	public void accept(Visitor a_visitor)
	{
		a_visitor.visit(this);
	}
}
