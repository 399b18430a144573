/*
 * Clamps subList bounds instead of failing: with size 5, subList(-2, 10) gives elements 0 to 4,
 * and subList(7, 9) gives an empty list.
 */
package com.branerix.gwtui.server.web;

import java.util.Collections;
import java.util.List;

public class NotifyingGridList<E> extends NotifyingList<E>
{
	public NotifyingGridList(List<E> a_list, ListListener a_listListener)
	{
		super(a_list, a_listListener);
	}
	
	@Override
	public List<E> subList(int a_fromIndex, int a_toIndex)
	{
		int fromIndex = a_fromIndex;
		if (a_fromIndex < 0)
		{
			fromIndex = 0;
		}
		
		int toIndex = Math.min(a_toIndex, size());
		
		if (toIndex <= fromIndex) return Collections.emptyList();
		else return super.subList(fromIndex, toIndex);
	}
}
