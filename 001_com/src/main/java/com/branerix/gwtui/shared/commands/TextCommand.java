/*
 * Command built directly on CallInfoBase. It names its command with a plain string instead of a
 * CommandId and carries a text and a text code; all three are fixed at construction.
 */
package com.branerix.gwtui.shared.commands;

import com.branerix.gwtui.shared.CallInfoBase;
import com.branerix.gwtui.shared.Visitor;

public class TextCommand extends CallInfoBase
{
	/**
	 * Because this is a String and not a CommandId, no CommandId.Type comes with it.
	 */
	private String m_commandId;
	private String m_text;
	private String m_textCode;
	
	protected TextCommand() { }
	public TextCommand(
		final String sessionId,
		final String a_commandId,
		final String text,
		final String textCode)
	{
		super( sessionId );
		m_commandId = a_commandId;
		m_text      = text;
		m_textCode  = textCode;
	}
	
	public String getCommandId()
	{
		return m_commandId;
	}
	
	public String getText()
	{
		return m_text;
	}
	
	public String getTextCode()
	{
		return m_textCode;
	}

	@Override
	public void accept( Visitor a_visitor )
	{
		a_visitor.visit( this );
	}
}
