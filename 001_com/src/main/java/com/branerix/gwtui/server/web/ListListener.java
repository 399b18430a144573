/*
 * NotifyingList calls this with a ListEvent on construction and after size changes.
 */
package com.branerix.gwtui.server.web;

public interface ListListener
{
	public void listSizeChanged(ListEvent a_event);
}
