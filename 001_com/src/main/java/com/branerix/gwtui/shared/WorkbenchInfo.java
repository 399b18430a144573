/*
 * Serializable holder for five strings: web URL, connection id, query, ticket and backend URL. It
 * has a public no-argument constructor and plain getters and setters.
 */
package com.branerix.gwtui.shared;

import java.io.Serializable;

/**
 * Every field starts null and nothing checks or links them. A getter returns exactly what its
 * setter last stored.
 */
public class WorkbenchInfo implements Serializable
{
	private String m_webUrl;
	private String m_conId;
	private String m_query;
	private String m_ticket;
	private String m_backendUrl;
	
	public WorkbenchInfo() {}
	
	public String getWebUrl()
	{
		return m_webUrl;
	}
	public void setWebUrl( String a_webUrl )
	{
		m_webUrl = a_webUrl;
	}
	
	public String getConId()
	{
		return m_conId;
	}
	public void setConId( String a_conId )
	{
		m_conId = a_conId;
	}
	
	public String getQuery()
	{
		return m_query;
	}
	public void setQuery( String a_query )
	{
		m_query = a_query;
	}

	public String getTicket()
	{
		return m_ticket;
	}
	public void setTicket( String a_ticket )
	{
		m_ticket = a_ticket;
	}
	
	public String getBackendUrl()
	{
		return m_backendUrl;
	}
	public void setBackendUrl( String a_backendUrl )
	{
		m_backendUrl = a_backendUrl;
	}
	
	
}
