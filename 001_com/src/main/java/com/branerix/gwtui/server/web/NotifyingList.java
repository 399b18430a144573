/*
 * Wraps a List and reports each change in size to registered ListListeners, giving each one a new
 * ListEvent with the current size and the signed delta. Reads, iteration, subList and set delegate
 * straight to the wrapped list without notifying. Size-changing methods call the wrapped list
 * first and notify afterward, so listeners see the new size.
 */
package com.branerix.gwtui.server.web;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class NotifyingList<E> implements List<E>
{
	private List<E> m_list;
	private List<ListListener> m_listListeners = new ArrayList<ListListener>();
	
	public NotifyingList(List<E> a_list, ListListener a_listListener)
	{
		m_list = a_list;
		m_listListeners.add(a_listListener);
		// Fires once with delta 0 so the listener given here learns the starting size.
		notifyListeners(0);
	}
	
	public void addListener(ListListener a_listListener)
	{
		if (a_listListener != null) m_listListeners.add(a_listListener);
	}
	
	public void removeListener(ListListener a_listListener)
	{
		if (a_listListener != null) m_listListeners.remove(a_listListener);
	}
	
	private void notifyListeners(int a_sizeDelta)
	{
		for (ListListener listListener : m_listListeners)
		{
			// size() is read at call time, so every listener receives the size after the change.
			listListener.listSizeChanged(new ListEvent(size(), a_sizeDelta));
		}
	}

	public int size()
	{
		return m_list.size();
	}

	public boolean isEmpty()
	{
		return m_list.isEmpty();
	}

	public boolean contains(Object a_o)
	{
		return m_list.contains(a_o);
	}

	public Iterator<E> iterator()
	{
		return m_list.iterator();
	}

	public Object[] toArray()
	{
		return m_list.toArray();
	}

	public <T> T[] toArray(T[] a_a)
	{
		return m_list.toArray(a_a);
	}

	public boolean add(E a_e)
	{
		boolean addOK = m_list.add(a_e);
		if (addOK)
		{
			notifyListeners(1);
		}
		return addOK;
	}

	public boolean remove(Object a_o)
	{
		boolean removeOK = m_list.remove(a_o);
		if (removeOK)
		{
			notifyListeners(-1);
		}
		return removeOK;
	}

	public boolean containsAll(Collection<?> a_c)
	{
		return m_list.containsAll(a_c);
	}

	public boolean addAll(Collection<? extends E> a_c)
	{
		boolean addAllOk = m_list.addAll(a_c);
		if (addAllOk)
		{
			// Reports the argument collection's size as the delta: adding three elements to an
			// ArrayList of 4 reports size 7 and delta 3.
			notifyListeners(a_c.size());
		}
		return addAllOk;
	}

	public boolean addAll(int a_index, Collection<? extends E> a_c)
	{
		boolean addAllOk = m_list.addAll(a_index, a_c);
		if (addAllOk)
		{
			notifyListeners(a_c.size());
		}
		return addAllOk;
	}

	public boolean removeAll(Collection<?> a_c)
	{
		int sizeBefore = size();
		boolean removeOK = m_list.removeAll(a_c);
		if (removeOK)
		{
			// The delta comes from measured sizes, so removing two matches from 6 elements reports
			// 4 - 6 = -2.
			notifyListeners(size() - sizeBefore);
		}
		return removeOK;
	}

	public boolean retainAll(Collection<?> a_c)
	{
		int sizeBefore = size();
		boolean retainOk = m_list.retainAll(a_c);
		if (retainOk)
		{
			notifyListeners(size() - sizeBefore);
		}
		return retainOk;
	}

	public void clear()
	{
		// The delta has to be taken before clearing, because size() is 0 afterward.
		int sizeDelta = -size();
		m_list.clear();
		notifyListeners(sizeDelta);
	}

	public boolean equals(Object a_o)
	{
		return m_list.equals(a_o);
	}

	public int hashCode()
	{
		return m_list.hashCode();
	}

	public E get(int a_index)
	{
		return m_list.get(a_index);
	}

	public E set(int a_index, E a_element)
	{
		// Replacing an element leaves the size unchanged, so no listener is called.
		return m_list.set(a_index, a_element);
	}

	public void add(int a_index, E a_element)
	{
		int sizeBefore = size();
		m_list.add(a_index, a_element);
		// This add returns nothing, so success is judged by the size growing by exactly one.
		if (size() - sizeBefore == 1)
		{
			notifyListeners(1);
		}
	}

	public E remove(int a_index)
	{
		int sizeBefore = size();
		E removedElement = m_list.remove(a_index);
		if (size() - sizeBefore == -1)
		{
			notifyListeners(-1);
		}
		return removedElement;
	}

	public int indexOf(Object a_o)
	{
		return m_list.indexOf(a_o);
	}

	public int lastIndexOf(Object a_o)
	{
		return m_list.lastIndexOf(a_o);
	}

	public ListIterator<E> listIterator()
	{
		return m_list.listIterator();
	}

	public ListIterator<E> listIterator(int a_index)
	{
		return m_list.listIterator(a_index);
	}

	public List<E> subList(int a_fromIndex, int a_toIndex)
	{
		return m_list.subList(a_fromIndex, a_toIndex);
	}
}
