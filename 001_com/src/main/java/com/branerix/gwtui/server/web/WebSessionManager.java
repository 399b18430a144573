/*
 * Keeps one client's running sessions by integer id, routes each incoming command, event or answer
 * to its session, and collects the resulting updates into one UpdateList per request. Each request
 * method appends updates, then getAndClearUpdateList scans them to drop closed sessions and track
 * the running one, and returns the list while starting a new one. Ids come from one static,
 * synchronized counter shared by every manager.
 */
package com.branerix.gwtui.server.web;

import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.Update;
import com.branerix.gwtui.shared.UpdateList;
import com.branerix.gwtui.shared.answers.SimpleAnswer;
import com.branerix.gwtui.shared.commands.SimpleCommand;
import com.branerix.gwtui.shared.events.SimpleEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WebSessionManager
{
	private static int s_sessionId = 0;
	
	private Map<Integer, WebSession> m_runningSessions = new HashMap<Integer, WebSession>();
	private UpdateList m_updateList = new UpdateList();
	private String m_inProgressId;
	/**
	 * The float flag of the current request; startSession copies it onto each new session's start
	 * update.
	 */
	private boolean m_float = false;

	public UpdateList startPrimarySession(WebSession a_session, boolean a_float)
	{
		m_float = a_float;
		startSession(a_session);
		return getAndClearUpdateList();
	}
	
	public UpdateList sendCommand(SimpleCommand a_commandInfo) throws Exception
	{
		WebSession session = null;
		// Set before dispatch so that sessions started while this command is handled take its
		// float flag.
		m_float = a_commandInfo.isFloat();
		// progress checks go to the session that last reported itself as running
		if (a_commandInfo.getCommandId().equals(new CommandId(CommandId.Type.STANDARD, "progress.check")))
		{
			// When no running session is recorded, the check reaches no session and returns only
			// the updates already queued.
			if (m_inProgressId != null)
			{
				session = getRunningSession(m_inProgressId);
			}
		}
		else
		{
			session = getRunningSession(a_commandInfo.getSessionId());
		}
		
		if (session != null) m_updateList.addUpdate(session.onCommand(a_commandInfo));
		
		return getAndClearUpdateList();
	}
	
	public UpdateList sendEvent(SimpleEvent a_eventInfo) throws Exception
	{
		WebSession session = getRunningSession(a_eventInfo.getSessionId());
		m_float = a_eventInfo.isFloat();
		m_updateList.addUpdate(session.onEvent(a_eventInfo));
		return getAndClearUpdateList();
	}
	
	public UpdateList sendAnswer(SimpleAnswer a_answerInfo) throws Exception
	{
		WebSession session = getRunningSession(a_answerInfo.getSessionId());
		m_updateList.addUpdate(session.onAnswer(a_answerInfo));
		return getAndClearUpdateList();
	}
	
	public void startSubSession(WebSession a_session, WebSession a_parentSession)
	{
		a_session.setParentSession(a_parentSession);
		startSession(a_session);
	}
	
	public void onChildSessionClosed(FourGLWebSession a_parentSession)
	{
		SessionUpdate update = a_parentSession.onChildClosed();
		m_updateList.addUpdate(update);
	}

	private void startSession(WebSession a_session)
	{
		int sessionId = getNextId();
		// The session is registered, linked and numbered before onSessionStarted, so it can start
		// sub-sessions and use its id during that call.
		m_runningSessions.put(sessionId, a_session);
		a_session.setSessionManager(this);
		a_session.setId(sessionId);
		SessionUpdate update = a_session.onSessionStarted();
		if (update != null)
		{
			update.setFloat(m_float);
			m_updateList.addUpdate(update);
		}
	}
	
	public void sendCommand(WebSession a_session, SimpleCommand a_commandInfo)
	{
		SessionUpdate update = a_session.onCommand(a_commandInfo);
		m_updateList.addUpdate(update);
	}
	
	public void destroy()
	{
		for (WebSession session : m_runningSessions.values())
		{
			session.destroy();
		}
	}

	public void killSessions(Set<String> a_sessions) throws Exception
	{
		for (String id : a_sessions)
		{
			// Ids arrive as strings and are parsed by Integer.valueOf. An unknown id throws here,
			// and ids earlier in the set stay killed.
			WebSession session = getRunningSession(id);
			session.destroy();
			m_runningSessions.remove(Integer.valueOf(id));
			if (id.equals(m_inProgressId))
			{
				m_inProgressId = null;
			}
		}
	}
	
	private UpdateList getAndClearUpdateList()
	{
		if (m_updateList.getUpdates() != null)
		{
			for (Update update : m_updateList.getUpdates())
			{
				if (update instanceof SessionUpdate)
				{
					SessionUpdate sessionUpdate = (SessionUpdate)update;
					if (sessionUpdate.isClosed())
					{
						m_runningSessions.remove(Integer.valueOf(sessionUpdate.getId()));
					}
					// Every SessionUpdate overwrites the in-progress id, so the last one in the
					// list decides. If that update is not running, the id is cleared even when an
					// earlier update was running.
					m_inProgressId = sessionUpdate.isRunning() ? sessionUpdate.getId() : null;
				}
			}
		}
		
		UpdateList list = m_updateList;
		// Swapping in a new list gives the caller sole use of the returned one, and the next
		// request starts empty.
		m_updateList = new UpdateList();
		return list;
	}
	
	private WebSession getRunningSession(String a_id) throws Exception
	{
		Integer id = Integer.valueOf(a_id);
		WebSession session = m_runningSessions.get(id);
		// Throws for any id not in the map, including sessions already closed or killed.
		if (session == null) throw new Exception("Session not running, id: " + a_id);
		else return session;
	}
	
	private static synchronized int getNextId()
	{
		// Synchronized on the class because the counter is static and shared by all managers; the
		// first id handed out is 1.
		s_sessionId++;
		return s_sessionId;
	}
}
