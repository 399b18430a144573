/*
 * Mutable holder of one participant of an event: name, email address, module username, role,
 * response, and a link to a synchronization user.
 */
package com.branerix.pim.synchronizer.model;

import com.branerix.pim.synchronizer.config.User;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class Attendee {
    private String name;
    private String emailAddress;
    /** name of the attendee as a user of the module */
    private String username;
    private AttendeeStatus attendeeStatus;
    private AttendeeType attendeeType;
    /** the synchronization user the attendee is, if any */
    private User user;
    /** whether the attendee is the user whose calendar holds the event */
    private boolean isUser;

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public String getEmailAddress() {
	return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
	this.emailAddress = emailAddress;
    }

    public String getUsername() {
	return username;
    }

    public void setUsername(String username) {
	this.username = username;
    }

    public AttendeeStatus getAttendeeStatus() {
	return attendeeStatus;
    }

    public void setAttendeeStatus(AttendeeStatus attendeeStatus) {
	this.attendeeStatus = attendeeStatus;
    }

    public AttendeeType getAttendeeType() {
	return attendeeType;
    }

    public void setAttendeeType(AttendeeType attendeeType) {
	this.attendeeType = attendeeType;
    }

    public User getUser() {
	return user;
    }

    public void setUser(User user) {
	this.user = user;
    }

    /**
     * Set only through setIsUser. Nothing here derives it from the user field, so the two are kept
     * independently.
     */
    public boolean isUser() {
	return isUser;
    }

    /**
     * Named setIsUser because setUser already takes the User object.
     */
    public void setIsUser(boolean isUser) {
	this.isUser = isUser;
    }

    /**
     * Prints only email, type and status; name, username and user are left out.
     */
    @Override
    public String toString() {
	return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
		.append("email", emailAddress).append("type", attendeeType)
		.append("status", attendeeStatus).toString();
    }
}
