/*
 * Answer carrying a chosen color as a plain string beside the session id. Its accept reaches
 * visit(ColorPickerAnswer).
 */
package com.branerix.gwtui.shared.answers;

import com.branerix.gwtui.shared.Visitor;

public class ColorPickerAnswer extends SimpleAnswer
{
	private String m_color;

	protected ColorPickerAnswer() { }
	public ColorPickerAnswer(
		final String a_sessionId,
		final String a_color )
	{
		super( a_sessionId );
		m_color = a_color;
	}
	
	public String getColor()
	{
		return m_color;
	}

	@Override
	public void accept(Visitor a_visitor)
	{
		a_visitor.visit(this);
	}
}
