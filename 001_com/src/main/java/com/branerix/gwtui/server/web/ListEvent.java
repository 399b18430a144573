/*
 * Holds what listeners receive: the list size after a change and the signed change in size.
 */
package com.branerix.gwtui.server.web;

public class ListEvent
{
	private int m_sizeDelta;
	private int m_currentSize;
	
	public int getCurrentSize()
	{
		return m_currentSize;
	}

	public ListEvent(int a_currentSize, int a_sizeDelta)
	{
		m_currentSize = a_currentSize;
		m_sizeDelta = a_sizeDelta;
	}

	public int getSizeDelta()
	{
		return m_sizeDelta;
	}
}
