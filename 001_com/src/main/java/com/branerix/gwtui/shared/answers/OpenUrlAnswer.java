/*
 * Answer with an int result fixed at construction and an optional string-to-string parameter map,
 * dispatched to visit(OpenUrlAnswer).
 */
package com.branerix.gwtui.shared.answers;

import com.branerix.gwtui.shared.Visitor;

import java.util.Map;

public class OpenUrlAnswer extends SimpleAnswer
{
	private int m_result;
	/**
	 * The constructor does not set this map, so it stays null until setParameters is called.
	 */
	private Map<String,String> m_parameters;
	
	protected OpenUrlAnswer() { }
	public OpenUrlAnswer(
		final String sessionId,
		final int    result )
	{
		super( sessionId );
		m_result = result;
	}
	
	public final int getResult()
	{
		return m_result;
	}
	
	public Map<String,String> getParameters()
	{
		return m_parameters;
	}
	
	public void setParameters(Map<String,String> a_parameters)
	{
		m_parameters=a_parameters;
	}

	@Override
	public void accept(Visitor a_visitor)
	{
		a_visitor.visit(this);
	}
}
