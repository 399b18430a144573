/*
 * Mutable holder of one email address and whether it is the primary one.
 */
package com.branerix.pim.synchronizer.model;

public class Email {
    private String emailAddress;
    /**
     * A Boolean that stays null until set, and the no-argument constructor leaves both fields
     * null.
     */
    private Boolean primary;

    public Email() {
    }

    public Email(String emailAddress) {
	this.emailAddress = emailAddress;
    }

    public String getEmailAddress() {
	return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
	this.emailAddress = emailAddress;
    }

    public Boolean isPrimary() {
	return primary;
    }

    public void setPrimary(Boolean primary) {
	this.primary = primary;
    }
}
