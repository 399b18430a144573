/*
 * Update that carries a window id and one of two window actions, set through the two-argument
 * constructor or the setters.
 */
package com.branerix.gwtui.shared;

public class WindowUpdate extends Update
{
	/**
	 * A switch on this enum is complete once it handles NEW_WINDOW and REFRESH_SESSIONS.
	 */
	public enum WindowAction { NEW_WINDOW, REFRESH_SESSIONS };
	
    private String       m_windowId;
    private WindowAction m_windowAction;

    /**
     * Leaves both fields null until the setters run.
     */
    protected WindowUpdate() {}
    public WindowUpdate( String a_windowId, WindowAction a_windowAction )
    {
    	m_windowId     = a_windowId;
        m_windowAction = a_windowAction;        
    }

    public String getWindowId()
    {
    	return m_windowId;
    }
    public void setWindowId( String a_windowId )
    {
    	m_windowId = a_windowId;
    }

    public WindowAction getWindowAction()
    {
    	return m_windowAction;
    }
    public void setWindowAction( WindowAction a_windowAction )
    {
    	m_windowAction = a_windowAction;
    }
}
