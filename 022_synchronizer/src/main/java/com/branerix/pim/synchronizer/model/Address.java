/*
 * Mutable holder of one postal address of a contact.
 */
package com.branerix.pim.synchronizer.model;

public class Address {
    private String city;
    private String country;
    private String poBox;
    private String province;
    private String street;
    private String zip;
    /**
     * A Boolean rather than a boolean, so it stays null until set, unlike the primary flag of
     * PhoneNumber.
     */
    private Boolean primary;

    public String getCity() {
	return city;
    }

    public void setCity(String city) {
	this.city = city;
    }

    public String getCountry() {
	return country;
    }

    public void setCountry(String country) {
	this.country = country;
    }

    public String getPoBox() {
	return poBox;
    }

    public void setPoBox(String poBox) {
	this.poBox = poBox;
    }

    public String getProvince() {
	return province;
    }

    public void setProvince(String province) {
	this.province = province;
    }

    public String getStreet() {
	return street;
    }

    public void setStreet(String street) {
	this.street = street;
    }

    public String getZip() {
	return zip;
    }

    public void setZip(String zip) {
	this.zip = zip;
    }

    /**
     * Returns the Boolean as it is, which may be null; unboxing a null value into a boolean throws
     * NullPointerException.
     */
    public Boolean isPrimary() {
	return primary;
    }

    public void setPrimary(Boolean primary) {
	this.primary = primary;
    }
}
