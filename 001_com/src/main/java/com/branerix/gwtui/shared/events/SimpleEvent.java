package com.branerix.gwtui.shared.events;

import com.branerix.gwtui.shared.CallInfoBase;
import com.branerix.gwtui.shared.Visitor;

/**
 * Used as base for all simple value less events.
 * 
 * @see ActivateEvent
 */
public class SimpleEvent extends CallInfoBase {

    private String m_id;	
	
    /**
     * Empty constructor for Serialization.
     */
    protected SimpleEvent() {}

    /**
     * id names the event kind; subclasses pass a fixed string, and only this constructor sets it.
     */
    public SimpleEvent(String sessionId, String id) {
		super(sessionId);
		m_id = id;		
    }

	public final String getId() {
		return m_id;
	}

	/**
	 * Each subclass overrides this so the visitor gets its most specific type.
	 */
	@Override
	public void accept(Visitor a_visitor) {
		a_visitor.visit(this);
	}
}
