/*
 * Holds a bookmark's description, where text, index and an ordered list of labelled fields. A
 * field becomes a DateField when it carries a date or a time. addField creates the list on first
 * use and picks the field kind, while setFields replaces the list outright.
 */
package com.branerix.gwtui.shared;

import java.io.Serializable;
import java.util.ArrayList;

public class Bookmark implements Serializable {

	public static class Field implements Serializable {
		private String m_label;
		private String m_value;

		public Field() {
		}

		public Field(String label, String value) {
			this.m_label = label;
			this.m_value = value;
		}

		public String getLabel() {
			return m_label;
		}

		public String getValue() {
			return m_value;
		}

	}

	public static class DateField extends Field implements Serializable {
		private String m_date;
		private String m_time;
		private boolean m_showSeconds = false;

		public DateField() {
		}

		public DateField(String label, String value, String date, String time, boolean showSeconds) {
			super(label, value);
			this.m_date = date;
			this.m_time = time;
			this.m_showSeconds = showSeconds;
		}

		public String getDate() {
			return m_date;
		}

		public String getTime() {
			return m_time;
		}

		public boolean getShowSeconds() {
			return m_showSeconds;
		}
	}

	private String m_description;
	private String m_where;
	private String m_index;
	private ArrayList<Field> m_fields;

	public Bookmark() {
	}

	public String getDescription() {
		return m_description;
	}

	public void setDescription(String description) {
		this.m_description = description;
	}

	public String getWhere() {
		return m_where;
	}

	public void setWhere(String where) {
		this.m_where = where;
	}

	public String getIndex() {
		return m_index;
	}

	public void setIndex(String index) {
		this.m_index = index;
	}

	/**
	 * Returns the list itself, which is null until addField or setFields runs, so changes made
	 * through it change the bookmark.
	 */
	public ArrayList<Field> getFields() {
		return m_fields;
	}

	public void setFields(ArrayList<Field> fields) {
		this.m_fields = fields;
	}

	private static boolean isNotEmpty(String s) {
		return s != null && !s.isEmpty();
	}

	public void addField(String label, String value, String date, String time, boolean showSeconds) {
		if (m_fields == null) {
			this.m_fields = new ArrayList<Field>();
		}

		// A non-empty date or time selects DateField: date "" with time "10:00" gives a DateField.
		// When both are null or empty the result is a plain Field, and the showSeconds argument is
		// dropped.
		if (isNotEmpty(date) || isNotEmpty(time)) {
			this.m_fields.add(new DateField(label, value, date, time, showSeconds));
		} else {
			this.m_fields.add(new Field(label, value));
		}
	}
}
