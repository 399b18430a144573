/*
 * Mutable holder of one phone number and its primary flag.
 */
package com.branerix.pim.synchronizer.model;

public class PhoneNumber {
    private String phoneNumber;
    /**
     * A primitive boolean that defaults to false, unlike the nullable Boolean flags of Email and
     * Address.
     */
    private boolean primary;

    public PhoneNumber() {
    }

    public PhoneNumber(String phoneNumber, boolean primary) {
	this.phoneNumber = phoneNumber;
	this.primary = primary;
    }

    public String getPhoneNumber() {
	return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
	this.phoneNumber = phoneNumber;
    }

    public boolean isPrimary() {
	return primary;
    }

    public void setPrimary(boolean primary) {
	this.primary = primary;
    }
}
