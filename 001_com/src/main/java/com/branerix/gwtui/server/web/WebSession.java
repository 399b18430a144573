/*
 * Base for server-side UI sessions. Subclasses answer the start call, commands, events and answers
 * with a SessionUpdate. This class keeps the id, manager and parent link that WebSessionManager
 * fills in, and passes label and config lookups to the shared ApplicationState.
 */
package com.branerix.gwtui.server.web;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.answers.SimpleAnswer;
import com.branerix.gwtui.shared.commands.SimpleCommand;
import com.branerix.gwtui.shared.events.SimpleEvent;

public abstract class WebSession
{
	private int m_id;
	private WebSessionManager m_sessionManager;
	private WebSession m_parentSession;
	private final ApplicationState m_applicationState;
	
	public WebSession(ApplicationState a_application)
	{
		m_applicationState = a_application;
	}
	
	/**
	 * An empty hook that the manager calls when it kills the session and when the manager itself
	 * is destroyed.
	 */
	public void destroy()
	{
	}

	public abstract SessionUpdate onSessionStarted();
	public abstract SessionUpdate onCommand(SimpleCommand a_commandInfo);
	public abstract SessionUpdate onEvent(SimpleEvent a_eventInfo);
	public abstract SessionUpdate onAnswer(SimpleAnswer a_answerInfo);
	
	public int getId()
	{
		return m_id;
	}
	
	public void setId(int id)
	{
		this.m_id = id;
	}
	
	protected ApplicationState getApplicationState()
	{
		return m_applicationState;
	}
	
	protected ConfigManager getConfigManager()
	{
		return m_applicationState.getConfigManager();
	}
	
	protected String getLabel(String a_code, Object... a_parameters)
	{
		return m_applicationState.getLabel(a_code, a_parameters);
	}
	
	public WebSessionManager getSessionManager()
	{
		return m_sessionManager;
	}
	
	public void setSessionManager(WebSessionManager sessionManager)
	{
		this.m_sessionManager = sessionManager;
	}
	
	public WebSession getParentSession()
	{
		return m_parentSession;
	}
	
	public void setParentSession(WebSession parentSession)
	{
		this.m_parentSession = parentSession;
	}

	public void startSubSession(WebSession a_subSession)
	{
		// Without a manager this call does nothing. The manager is set before onSessionStarted
		// runs, so sub-sessions can be started from inside it.
		if (m_sessionManager != null) m_sessionManager.startSubSession(a_subSession, this);
	}
}
