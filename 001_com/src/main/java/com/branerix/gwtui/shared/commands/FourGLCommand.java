/*
 * Command that adds two optional extras to the session and CommandId from SimpleCommand: an int
 * array of tuples and a FilterInfo. FilterInfo holds a filter name, a public flag, a
 * case-sensitivity flag and a list of field infos. Both extras are set after construction and stay
 * null until then. A visitor reads them through the getters.
 */
package com.branerix.gwtui.shared.commands;

import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.FilterFieldInfo;
import com.branerix.gwtui.shared.Visitor;

import java.io.Serializable;
import java.util.ArrayList;

public class FourGLCommand extends SimpleCommand
{
	private int[]      m_tuples;
	private FilterInfo m_filterInfo;
	
	/**
	 * Has no setters, but getFields returns the very ArrayList that was passed in, so its contents
	 * can still change.
	 */
	public static final class FilterInfo implements Serializable {
		private String                      m_filterName;
		private boolean                     m_public;
		private boolean                     m_caseSensitive;
		private ArrayList<FilterFieldInfo>  m_fields;
		
		public String getFilterName() {
			return m_filterName;
		}
		
		public boolean isPublic() {
			return m_public;
		}
		
		public boolean isCaseSensitive() {
			return m_caseSensitive;
		}
		
		public ArrayList<FilterFieldInfo> getFields() {
			return m_fields;
		}
		
		/**
		 * Leaves the name and list null and both flags false. Being private, only code inside
		 * FourGLCommand can call it.
		 */
		private FilterInfo() {
			
		}
		
		public FilterInfo(String filterName, boolean isPublic, boolean isCaseSensitive, ArrayList<FilterFieldInfo> fields) {
			m_filterName = filterName;
			m_public = isPublic;
			m_caseSensitive = isCaseSensitive;
			m_fields = fields;
		}
		
	}
	
	protected FourGLCommand() { }
	public FourGLCommand(
		final String    sessionId,
		final CommandId commandId )
	{
		super( sessionId, commandId );
	}
	
	public int[] getTuples()
	{
		return m_tuples;
	}
	/**
	 * Stores the caller's array reference, so later writes to that array are visible here.
	 */
	public void setTuples( int[] a_tuples )
	{
		m_tuples = a_tuples;
	}
	
	public FilterInfo getFilterInfo() {
		return m_filterInfo;
	}
	
	public void setFilterInfo(FilterInfo a_filterInfo) {
		m_filterInfo = a_filterInfo;
	}
	
	@Override
	public void accept( Visitor a_visitor )
	{
		a_visitor.visit( this );
	}
}
