/*
 * Contact person synchronized between modules: name, organization and personal fields, plus
 * addresses, email addresses and phone numbers grouped by type. Each grouping is an EnumMap from
 * type to a Relations list created on first access, so the getters never return null. Adds go
 * through Relations, which drops entries beyond its maximum without error. Every contact reports
 * that it needs synchronization.
 */
package com.branerix.pim.synchronizer.model;

import java.util.EnumMap;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.joda.time.LocalDate;

public class Contact extends AbstractObject {
    private String firstname;
    private String surname;
    private String middlename;
    private String nickname;
    private String initials;
    private String title;
    private String managersName;
    private String assistantsName;
    private String organization;
    private String organizationDepartment;
    private String organizationJobTitle;
    private String website;
    private String language;
    private LocalDate birthday;
    private Gender gender;
    /**
     * An EnumMap iterates in enum declaration order and holds entries only for the types that have
     * been accessed.
     */
    private final Map<AddressType, Relations<Address>> addresses = new EnumMap<AddressType, Relations<Address>>(AddressType.class);
    private final Map<EmailType, Relations<Email>> emails = new EnumMap<EmailType, Relations<Email>>(EmailType.class);
    private final Map<PhoneNumberType, Relations<PhoneNumber>> phoneNumbers =
            new EnumMap<PhoneNumberType, Relations<PhoneNumber>>(PhoneNumberType.class);

    public String getFirstname() {
	return firstname;
    }

    public void setFirstname(String firstname) {
	this.firstname = firstname;
    }

    public String getSurname() {
	return surname;
    }

    public void setSurname(String surname) {
	this.surname = surname;
    }

    public String getMiddlename() {
	return middlename;
    }

    public void setMiddlename(String middlename) {
	this.middlename = middlename;
    }

    public String getNickname() {
	return nickname;
    }

    public void setNickname(String nickname) {
	this.nickname = nickname;
    }

    public String getInitials() {
	return initials;
    }

    public void setInitials(String initials) {
	this.initials = initials;
    }

    public String getTitle() {
	return title;
    }

    public void setTitle(String title) {
	this.title = title;
    }

    public String getManagersName() {
	return managersName;
    }

    public void setManagersName(String managersName) {
	this.managersName = managersName;
    }

    public String getAssistantsName() {
	return assistantsName;
    }

    public void setAssistantsName(String assistantsName) {
	this.assistantsName = assistantsName;
    }

    public String getOrganization() {
	return organization;
    }

    public void setOrganization(String organization) {
	this.organization = organization;
    }

    public String getOrganizationDepartment() {
	return organizationDepartment;
    }

    public void setOrganizationDepartment(String organizationDepartment) {
	this.organizationDepartment = organizationDepartment;
    }

    public String getOrganizationJobTitle() {
	return organizationJobTitle;
    }

    public void setOrganizationJobTitle(String organizationJobTitle) {
	this.organizationJobTitle = organizationJobTitle;
    }

    public String getWebsite() {
	return website;
    }

    public void setWebsite(String website) {
	this.website = website;
    }

    public String getLanguage() {
	return language;
    }

    public void setLanguage(String language) {
	this.language = language;
    }

    public LocalDate getBirthday() {
	return birthday;
    }

    public void setBirthday(LocalDate birthday) {
	this.birthday = birthday;
    }

    public Gender getGender() {
	return gender;
    }

    public void setGender(Gender gender) {
	this.gender = gender;
    }

    /**
     * @return the addresses of the type, never null
     */
    public Relations<Address> getAddresses(AddressType type) {
	// Calling a getter changes the map: the first call for a type stores an empty Relations under
	// it.
	Relations<Address> relations = addresses.get(type);
	if (relations == null) {
	    // A new Relations allows one entry until a module raises the limit, for example through
	    // getAddresses(type).setMaximumAllowed(3).
	    relations = new Relations<Address>();
	    addresses.put(type, relations);
	}
	return relations;
    }

    /**
     * @return the email addresses of the type, never null
     */
    public Relations<Email> getEmails(EmailType type) {
	Relations<Email> relations = emails.get(type);
	if (relations == null) {
	    relations = new Relations<Email>();
	    emails.put(type, relations);
	}
	return relations;
    }

    /**
     * @return the phone numbers of the type, never null
     */
    public Relations<PhoneNumber> getPhoneNumbers(PhoneNumberType type) {
	Relations<PhoneNumber> relations = phoneNumbers.get(type);
	if (relations == null) {
	    relations = new Relations<PhoneNumber>();
	    phoneNumbers.put(type, relations);
	}
	return relations;
    }

    /**
     * The boolean from Relations.add is dropped. With the default maximum of 1, addAddress(WORK,
     * a) followed by addAddress(WORK, b) keeps only a, and nothing signals that b was rejected.
     */
    public void addAddress(AddressType type, Address address) {
	getAddresses(type).add(address);
    }

    public void addEmail(EmailType type, Email email) {
	getEmails(type).add(email);
    }

    public void addPhoneNumber(PhoneNumberType type, PhoneNumber phoneNumber) {
	getPhoneNumbers(type).add(phoneNumber);
    }

    /**
     * Always true, whatever the fields hold.
     */
    @Override
    public boolean requireSynchronization() {
	return true;
    }

    @Override
    public String toString() {
	// Prints only the names and the synchronization key; the grouped data is left out.
	return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
		.append("firstname", firstname).append("surname", surname)
		.append("key", getKey()).toString();
    }
}
