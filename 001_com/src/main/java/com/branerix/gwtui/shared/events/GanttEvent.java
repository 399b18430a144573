/*
 * Reports a change to one item in a session, always under the simple-event id "plcm.event". The
 * Type constant says which change happened and two free-form strings carry its details.
 */
package com.branerix.gwtui.shared.events;

import com.branerix.gwtui.shared.Visitor;

/**
 * Gantt event declares that state of the given plcm item has changed. 
 * 
 * <ul>
 *   <li>activity_action_performed</li>
 *   <li>activity_moved</li>
 *   <li>reservation_changed</li>
 *   <li>reservation_deleted</li>
 *   <li>constraint_deleted</li>
 *   <li>activity_deleted</li>
 *   <li>resource_deleted</li>
 * </ul>
 */
public class GanttEvent extends SimpleEvent {
	
	/**
	 * Constant names are lower case with underscores and are used as they stand.
	 */
	public enum Type {
		activity_action_performed,
		activity_moved,
		reservation_changed,
		reservation_deleted,
		constraint_deleted,
		activity_deleted,
		resource_deleted,
	}
	
	/**
	 * Pattern with unpadded day, month, hour, minute and second and a four-digit year; H is a
	 * 24-hour field. Nothing in this class uses it.
	 */
	public static final String DATE_FORMAT = "d-M-yyyy H:m:s"; 
	
	private Type m_type;
	private String m_itemId;
	private String m_arg1;
	private String m_arg2;
	
	/**
	 * Empty constructor for Serialization.
	 */
	protected GanttEvent() {		
	}

	public GanttEvent(String a_sessionId, Type a_type, String a_itemId, String a_arg1, String a_arg2) {
		super(a_sessionId, "plcm.event");
		m_type = a_type;
		m_itemId = a_itemId;
		m_arg1 = a_arg1;
		m_arg2 = a_arg2;
	}
	
	public Type getType() {
		return m_type;
	}
	
	public String getItemId() {
		return m_itemId;
	}
	
	/**
	 * This class does not interpret arg1 or arg2; their meaning depends on the Type.
	 */
	public String getArg1() {
		return m_arg1;
	}
	
	public String getArg2() {
		return m_arg2;
	}

	@Override
	public void accept(Visitor a_visitor) {
		a_visitor.visit(this);
	}
	
}
