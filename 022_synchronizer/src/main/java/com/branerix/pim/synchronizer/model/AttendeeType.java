package com.branerix.pim.synchronizer.model;

/**
 * The part an attendee plays in an event. {@link #toString()} gives the text ERP LN uses, {@link #fromString(String)}
 * reads it back.
 */
public enum AttendeeType {
    REQUIRED("REQUIRED"), OPTIONAL("OPTIONAL"), RESOURCE("RESOURCE"), MEETING_ORGANIZER("ORGANIZER");

    private final String text;

    private AttendeeType(String text) {
	this.text = text;
    }

    /**
     * @param text the ERP LN text of an attendee type
     * @return the attendee type
     * @throws IllegalArgumentException if the text names no attendee type
     */
    public static AttendeeType fromString(String text) {
	for (AttendeeType type : values()) {
	    if (type.text.equalsIgnoreCase(text)) {
		return type;
	    }
	}
	throw new IllegalArgumentException("No attendee type for '" + text + "'");
    }

    @Override
    public String toString() {
	return text;
    }
}
