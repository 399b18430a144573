/*
 * Converts contacts in both directions between Exchange ContactItemType objects and the
 * synchronizer's Contact model. convert copies an Exchange item into a Contact. convertNew and
 * convertUpdate write a Contact back into an item: both run commonConvert for plain fields,
 * birthday, phones and addresses, then convertNewDependant for language, gender, title and emails.
 * The static tables map phone, email and address slots, plus gender codes, between the two models.
 * Gender, language, title and the synchronization key are kept as Exchange extended properties,
 * matched by property tag or property name.
 */
package com.branerix.pim.synchronizer.msexchange.converter;

import com.branerix.pim.synchronizer.model.Address;
import com.branerix.pim.synchronizer.model.AddressType;
import com.branerix.pim.synchronizer.model.Contact;
import com.branerix.pim.synchronizer.model.Email;
import com.branerix.pim.synchronizer.model.EmailType;
import com.branerix.pim.synchronizer.model.Gender;
import com.branerix.pim.synchronizer.model.PhoneNumber;
import com.branerix.pim.synchronizer.model.PhoneNumberType;
import com.branerix.pim.synchronizer.model.Relations;
import com.branerix.pim.synchronizer.utils.MapUtils;
import com.microsoft.schemas.exchange.services._2006.types.ContactItemType;
import com.microsoft.schemas.exchange.services._2006.types.DistinguishedPropertySetType;
import com.microsoft.schemas.exchange.services._2006.types.EmailAddressDictionaryEntryType;
import com.microsoft.schemas.exchange.services._2006.types.EmailAddressDictionaryType;
import com.microsoft.schemas.exchange.services._2006.types.EmailAddressKeyType;
import com.microsoft.schemas.exchange.services._2006.types.ExtendedPropertyType;
import com.microsoft.schemas.exchange.services._2006.types.MapiPropertyTypeType;
import com.microsoft.schemas.exchange.services._2006.types.PathToExtendedFieldType;
import com.microsoft.schemas.exchange.services._2006.types.PhoneNumberDictionaryEntryType;
import com.microsoft.schemas.exchange.services._2006.types.PhoneNumberDictionaryType;
import com.microsoft.schemas.exchange.services._2006.types.PhoneNumberKeyType;
import com.microsoft.schemas.exchange.services._2006.types.PhysicalAddressDictionaryEntryType;
import com.microsoft.schemas.exchange.services._2006.types.PhysicalAddressDictionaryType;
import com.microsoft.schemas.exchange.services._2006.types.PhysicalAddressKeyType;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import javax.xml.datatype.DatatypeFactory;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

/**
 * Handles conversion between Exchange Contact Item and Contact Entity.
 */
public class ContactConverter extends AbstractConverter<ContactItemType, Contact> {

	/** For Gender of Contact. **/
	private static final String GENDER_EXTENDED_FIELD = "0x3a4d";

	/** For Language Preference of Specific Contact. **/
	private static final String LANGUAGE_EXTENDED_FIELD = "0x3A0C";

	/** For Title of Contact. **/
	private static final String TITLE_EXTENDED_FIELD = "0x3A45";

	/** Implementation of DatatypeFactory. **/
	private static final DatatypeFactory DATATYPE_FACTORY = new DatatypeFactoryImpl();

	/**
	 * Phone Number Mapping.
	 */
	private static final Map<PhoneNumberKeyType, PhoneNumberType> PHONE_NUMBER_MAPPING;
	/** Use this to reverse the mapping table to perform conversions FROM IPM. */
	private static final Map<PhoneNumberType, PhoneNumberKeyType> REVERSE_PHONE_NUMBER_MAPPING;
	/** Email KEY Mapping. */
	private static final Map<EmailType, EmailAddressKeyType> EMAIL_KEY_MAPPING;
	/** Address KEY Mapping. */
	private static final Map<AddressType, PhysicalAddressKeyType> ADDRESS_KEY_MAPPING;
	/** Use this to reverse the mapping table to perform conversions FROM Exchange. */
	private static final Map<PhysicalAddressKeyType, AddressType> REVERSE_ADDRESS_KEY_MAPPING;
	/** Gender KEY Mapping. **/
	private static final Map<String, Gender> GENDER_KEY_MAPPING;
	static {
		// Two Exchange keys map to WORK and two to HOME, so reading folds both slots into one
		// type. Writing cannot use a plain reverse lookup to pick the slot;
		// getMSPhoneNumberTypeByGenericType chooses it by position instead.
		PHONE_NUMBER_MAPPING = new HashMap<PhoneNumberKeyType, PhoneNumberType>();
		PHONE_NUMBER_MAPPING.put(PhoneNumberKeyType.ASSISTANT_PHONE, PhoneNumberType.ASSISTANT);
		PHONE_NUMBER_MAPPING.put(PhoneNumberKeyType.BUSINESS_FAX, PhoneNumberType.FAX);
		PHONE_NUMBER_MAPPING.put(PhoneNumberKeyType.BUSINESS_PHONE, PhoneNumberType.WORK);
		PHONE_NUMBER_MAPPING.put(PhoneNumberKeyType.BUSINESS_PHONE_2, PhoneNumberType.WORK);
		PHONE_NUMBER_MAPPING.put(PhoneNumberKeyType.CALLBACK, PhoneNumberType.CALLBACK);
		PHONE_NUMBER_MAPPING.put(PhoneNumberKeyType.CAR_PHONE, PhoneNumberType.CAR);
		PHONE_NUMBER_MAPPING.put(PhoneNumberKeyType.COMPANY_MAIN_PHONE, PhoneNumberType.COMPANY_MAIN);
		PHONE_NUMBER_MAPPING.put(PhoneNumberKeyType.HOME_FAX, PhoneNumberType.HOME_FAX);
		PHONE_NUMBER_MAPPING.put(PhoneNumberKeyType.HOME_PHONE, PhoneNumberType.HOME);
		PHONE_NUMBER_MAPPING.put(PhoneNumberKeyType.HOME_PHONE_2, PhoneNumberType.HOME);
		PHONE_NUMBER_MAPPING.put(PhoneNumberKeyType.ISDN, PhoneNumberType.ISDN);
		PHONE_NUMBER_MAPPING.put(PhoneNumberKeyType.MOBILE_PHONE, PhoneNumberType.MOBILE);
		PHONE_NUMBER_MAPPING.put(PhoneNumberKeyType.OTHER_FAX, PhoneNumberType.OTHER_FAX);
		PHONE_NUMBER_MAPPING.put(PhoneNumberKeyType.OTHER_TELEPHONE, PhoneNumberType.OTHER);
		PHONE_NUMBER_MAPPING.put(PhoneNumberKeyType.PAGER, PhoneNumberType.PAGER);
		PHONE_NUMBER_MAPPING.put(PhoneNumberKeyType.RADIO_PHONE, PhoneNumberType.RADIO);
		PHONE_NUMBER_MAPPING.put(PhoneNumberKeyType.TELEX, PhoneNumberType.TELEX);
		PHONE_NUMBER_MAPPING.put(PhoneNumberKeyType.TTY_TDD_PHONE, PhoneNumberType.TTY_TDD);
		// convertPhoneNumbers uses this reversed table only as a null check, to skip generic types
		// that have no Exchange key.
		REVERSE_PHONE_NUMBER_MAPPING = MapUtils.reverseEnumMap(PHONE_NUMBER_MAPPING, PhoneNumberType.class);
		//
		EMAIL_KEY_MAPPING = new HashMap<EmailType, EmailAddressKeyType>();
		// Exchange has three fixed email slots, one per EmailType listed here; reads and writes
		// both go through this table.
		EMAIL_KEY_MAPPING.put(EmailType.WORK, EmailAddressKeyType.EMAIL_ADDRESS_1);
		EMAIL_KEY_MAPPING.put(EmailType.HOME, EmailAddressKeyType.EMAIL_ADDRESS_2);
		EMAIL_KEY_MAPPING.put(EmailType.OTHER, EmailAddressKeyType.EMAIL_ADDRESS_3);
		//
		ADDRESS_KEY_MAPPING = new HashMap<AddressType, PhysicalAddressKeyType>();
		ADDRESS_KEY_MAPPING.put(AddressType.WORK, PhysicalAddressKeyType.BUSINESS);
		ADDRESS_KEY_MAPPING.put(AddressType.HOME, PhysicalAddressKeyType.HOME);
		ADDRESS_KEY_MAPPING.put(AddressType.OTHER, PhysicalAddressKeyType.OTHER);
		// Used by convert to turn an Exchange address key back into an AddressType.
		REVERSE_ADDRESS_KEY_MAPPING = MapUtils.reverseEnumMap(ADDRESS_KEY_MAPPING, PhysicalAddressKeyType.class);
		//
		GENDER_KEY_MAPPING = new HashMap<String, Gender>();
		// Any gender value other than these two strings gives null from get, so the contact's
		// gender is cleared on read.
		GENDER_KEY_MAPPING.put("1", Gender.FEMALE);
		GENDER_KEY_MAPPING.put("2", Gender.MALE);
		//
	}

	/**
	 * Creates an ContactConverter.
	 *
	 * @param synchronizationCategory
	 *            The category used for synchronization.
	 */
	public ContactConverter(String synchronizationCategory) {
		// The category is handed to AbstractConverter unchanged.
		super(synchronizationCategory);
	}

	/**
	 * Fills a Contact from an Exchange item. Plain fields are copied as is, including nulls. Each
	 * collection is only touched when its Exchange dictionary is present, so a missing dictionary
	 * leaves the Contact's existing phones, addresses or emails alone.
	 */
	@Override
	protected void convert(ContactItemType msObject, Contact ipmObject) {
		ipmObject.setFirstname(msObject.getGivenName());
		ipmObject.setSurname(msObject.getSurname());
		ipmObject.setMiddlename(msObject.getMiddleName());
		ipmObject.setOrganization(msObject.getCompanyName());
		ipmObject.setOrganizationDepartment(msObject.getDepartment());
		ipmObject.setOrganizationJobTitle(msObject.getJobTitle());
		ipmObject.setWebsite(msObject.getBusinessHomePage());
		ipmObject.setManagersName(msObject.getManager());
		ipmObject.setAssistantsName(msObject.getAssistantName());
		ipmObject.setInitials(msObject.getInitials());
		ipmObject.setNickname(msObject.getNickname());
		// Gender, Language and Title
		if (msObject.getExtendedProperty() != null) {
			List<ExtendedPropertyType> extendedProperties = msObject.getExtendedProperty();
			for (ExtendedPropertyType extendedProperty : extendedProperties) {
				// Properties are matched by tag only. If the same tag appears twice, the later
				// property's value wins.
				if (GENDER_EXTENDED_FIELD.equals(extendedProperty.getExtendedFieldURI().getPropertyTag())) {
					// Only the gender codes in GENDER_KEY_MAPPING give a value; for example "0"
					// sets gender to null.
					ipmObject.setGender(GENDER_KEY_MAPPING.get(extendedProperty.getValue()));
				}
				if (LANGUAGE_EXTENDED_FIELD.equals(extendedProperty.getExtendedFieldURI().getPropertyTag())) {
					ipmObject.setLanguage(extendedProperty.getValue());
				}
				if (TITLE_EXTENDED_FIELD.equals(extendedProperty.getExtendedFieldURI().getPropertyTag())) {
					ipmObject.setTitle(extendedProperty.getValue());
				}
			}
		}
		// Birthday
		if (msObject.getBirthday() != null) {
			// Converting through a calendar and DateTime and then keeping only the date drops any
			// time of day.
			ipmObject.setBirthday(new DateTime(msObject.getBirthday().toGregorianCalendar()).toLocalDate());
		}
		// All Phone Numbers.
		if (msObject.getPhoneNumbers() != null) {
			List<PhoneNumberDictionaryEntryType> phoneNumbers = msObject.getPhoneNumbers().getEntry();
			for (PhoneNumberDictionaryEntryType msPhoneNumber : phoneNumbers) {
				PhoneNumber newPhoneNumber = new PhoneNumber();
				newPhoneNumber.setPhoneNumber(msPhoneNumber.getValue());
				// Setting Max Allowed to 1 for all, 2 for Work and Home.
				for (PhoneNumberType phoneNumberTypeMapping : PhoneNumberType.values()) {
					// The limits are set while each entry is processed, so they are only set when
					// the dictionary holds at least one entry: 1 for every type, raised to 2 for
					// WORK and HOME, matching the two Exchange slots those types have.
					ipmObject.getPhoneNumbers(phoneNumberTypeMapping).setMaximumAllowed(1);
					if (phoneNumberTypeMapping.equals(PhoneNumberType.WORK)
							|| phoneNumberTypeMapping.equals(PhoneNumberType.HOME)) {
						ipmObject.getPhoneNumbers(phoneNumberTypeMapping).setMaximumAllowed(2);
					}
				}
				// Keys missing from the table are skipped. BUSINESS_PHONE and BUSINESS_PHONE_2
				// both land in WORK, in the order Exchange lists them.
				PhoneNumberType phoneNumberType = PHONE_NUMBER_MAPPING.get(msPhoneNumber.getKey());
				if (phoneNumberType != null) {
					ipmObject.addPhoneNumber(phoneNumberType, newPhoneNumber);
				}

			}
		}
		// All Addresses
		if (msObject.getPhysicalAddresses() != null) {
			List<PhysicalAddressDictionaryEntryType> addressEntries = msObject.getPhysicalAddresses().getEntry();
			// Each address type allows one entry, since Exchange has one slot per type.
			for (AddressType addressType : AddressType.values()) {
				ipmObject.getAddresses(addressType).setMaximumAllowed(1);
			}
			for (PhysicalAddressDictionaryEntryType addressEntry : addressEntries) {
				AddressType addressType = REVERSE_ADDRESS_KEY_MAPPING.get(addressEntry.getKey());
				Address address = new Address();
				address.setCity(addressEntry.getCity());
				address.setCountry(addressEntry.getCountryOrRegion());
				address.setProvince(addressEntry.getState());
				address.setStreet(addressEntry.getStreet());
				address.setZip(addressEntry.getPostalCode());
				// Primary is left unset; it is not taken from Exchange.
				address.setPrimary(null);
				ipmObject.addAddress(addressType, address);
			}

		}
		// All Email Addresses
		if (msObject.getEmailAddresses() != null) {

			List<EmailAddressDictionaryEntryType> entryTypes = msObject.getEmailAddresses().getEntry();
			// Slots are visited in a fixed order, and each one's limit is set to 1 even when the
			// entry list is empty.
			for (EmailType emailType : new EmailType[] { EmailType.WORK, EmailType.HOME, EmailType.OTHER }) {
				ipmObject.getEmails(emailType).setMaximumAllowed(1);
				if (!entryTypes.isEmpty()) {
					// A slot that is missing, null or empty adds no Email, so cleared Exchange
					// slots produce no entry.
					EmailAddressDictionaryEntryType emailAddressDictionaryEntryType = getEmailEntryByType(entryTypes, EMAIL_KEY_MAPPING.get(emailType));
					if (emailAddressDictionaryEntryType != null && emailAddressDictionaryEntryType.getValue() != null
							&& !emailAddressDictionaryEntryType.getValue().isEmpty()) {
						Email email = new Email();
						email.setEmailAddress(emailAddressDictionaryEntryType.getValue());
						email.setPrimary(null);
						ipmObject.addEmail(emailType, email);
					}
				}
			}

		}
	}

	@Override
	protected Contact create() {
		// Blank target for convert.
		return new Contact();
	}

	@Override
	protected ContactItemType createForNew() {
		// Blank target for convertNew.
		return new ContactItemType();
	}

	/**
	 * Writes a new Exchange item with isNew set to true, so empty language, title and email values
	 * are not written at all.
	 */
	@Override
	protected void convertNew(Contact ipmObject, ContactItemType msObject) {
		commonConvert(ipmObject, msObject);
		// Convert elements specific to new.
		convertNewDependant(ipmObject, msObject, true);
	}

	/**
	 * isNew decides how empty values are handled. For a new item they are skipped. For an update
	 * they are written anyway (null or empty), which clears the Exchange value.
	 */
	private void convertNewDependant(Contact ipmObject, ContactItemType msObject, boolean isNew) {
		convertLanguage(ipmObject, msObject, isNew);
		convertGender(ipmObject, msObject, isNew);
		convertTitle(ipmObject, msObject, isNew);
		convertEmails(ipmObject, msObject, isNew);
	}

	/**
	 * Copies plain fields without any checks, so null Contact fields overwrite Exchange values.
	 * The order of the three helper calls does not matter, because each works on its own
	 * dictionary.
	 */
	private void commonConvert(Contact ipmObject, ContactItemType msObject) {
		msObject.setGivenName(ipmObject.getFirstname());
		msObject.setSurname(ipmObject.getSurname());
		msObject.setMiddleName(ipmObject.getMiddlename());
		msObject.setCompanyName(ipmObject.getOrganization());
		msObject.setDepartment(ipmObject.getOrganizationDepartment());
		msObject.setJobTitle(ipmObject.getOrganizationJobTitle());
		msObject.setBusinessHomePage(ipmObject.getWebsite());
		msObject.setManager(ipmObject.getManagersName());
		msObject.setAssistantName(ipmObject.getAssistantsName());
		msObject.setInitials(ipmObject.getInitials());
		msObject.setNickname(ipmObject.getNickname());
		// Birthday
		convertBirthday(ipmObject, msObject);
		// All Phone Numbers
		convertPhoneNumbers(ipmObject, msObject);
		// All Addresses
		convertAddress(ipmObject, msObject);
	}

	private void convertLanguage(Contact ipmObject, ContactItemType msObject, boolean isNew) {
		String language = ipmObject.getLanguage();
		// Example: a language of "" on a new item writes nothing; on an update it sets the
		// extended property to "".
		if (!isNew || (language != null && !language.isEmpty())) {
			setExtendedProperty(msObject, LANGUAGE_EXTENDED_FIELD, MapiPropertyTypeType.STRING, language);
		}
	}

	private void convertGender(Contact ipmObject, ContactItemType msObject, boolean isNew) {
		String value = null;
		// A null gender leaves value null.
		if (ipmObject.getGender() != null) {
			switch (ipmObject.getGender()) {
			case FEMALE:
				value = "1";
				break;
			case MALE:
				value = "2";
				break;
			default:
				// Gender values other than FEMALE and MALE are written as "0".
				value = "0";
			}
		}

		// On update a null gender still writes the property, with a null value.
		if (!isNew || value != null) {
			setExtendedProperty(msObject, GENDER_EXTENDED_FIELD, MapiPropertyTypeType.SHORT, value);
		}
	}

	private void convertTitle(Contact ipmObject, ContactItemType msObject, boolean isNew) {
		String title = ipmObject.getTitle();
		if (!isNew || (title != null && !title.isEmpty())) {
			setExtendedProperty(msObject, TITLE_EXTENDED_FIELD, MapiPropertyTypeType.STRING, title);
		}
	}

	/**
	 * Finds an extended property whose tag or name equals propertyFlag and sets its value. If none
	 * exists, it creates one carrying the tag and the given MAPI type. The type is only used when
	 * a new property is created. If several properties match, the last one in the list is updated.
	 */
	private void setExtendedProperty(ContactItemType msObject, String propertyFlag, MapiPropertyTypeType mapiPropertyTypeType, String value) {
		// Check if already exists
		List<ExtendedPropertyType> properties = msObject.getExtendedProperty();
		ExtendedPropertyType updateProperty = null;
		for (ExtendedPropertyType property : properties) {
			if (((property.getExtendedFieldURI().getPropertyTag() != null) && property.getExtendedFieldURI().getPropertyTag().equals(propertyFlag))
					|| ((property.getExtendedFieldURI().getPropertyName() != null) && property.getExtendedFieldURI().getPropertyName().equals(propertyFlag))) {
				updateProperty = property;
			}
		}
		// This branch runs only when no existing property matched.
		if (updateProperty == null) {
			updateProperty = new ExtendedPropertyType();
			PathToExtendedFieldType pathToExtendedFieldType = new PathToExtendedFieldType();
			pathToExtendedFieldType.setPropertyTag(propertyFlag);
			pathToExtendedFieldType.setPropertyType(mapiPropertyTypeType);
			updateProperty.setExtendedFieldURI(pathToExtendedFieldType);
			msObject.getExtendedProperty().add(updateProperty);
		}
		updateProperty.setValue(value);
	}

	private void convertBirthday(Contact ipmObject, ContactItemType msObject) {
		if (ipmObject.getBirthday() != null) {
			// The date is placed at midnight, LocalTime(0), in the default zone before it becomes
			// an XML calendar.
			DateTime dateTime = ipmObject.getBirthday().toDateTime(new LocalTime(0));
			msObject.setBirthday(DATATYPE_FACTORY.newXMLGregorianCalendar(dateTime.toGregorianCalendar()));
		} else {
			// A missing birthday clears the Exchange birthday.
			msObject.setBirthday(null);
		}
	}

	/**
	 * For each generic phone type that has Exchange keys, sets up to two slots (WORK and HOME) or
	 * one slot (every other type) from the contact's first numbers. Existing Exchange entries are
	 * updated in place and missing ones are appended. When the contact has no number of a type,
	 * the Exchange entries of that type keep their key and get a null value.
	 */
	private void convertPhoneNumbers(Contact ipmObject, ContactItemType msObject) {
		// All Phone Numbers
		for (PhoneNumberType phoneNumberType : PhoneNumberType.values()) {
			// Run through all the available IPM phone numbers.
			if (REVERSE_PHONE_NUMBER_MAPPING.get(phoneNumberType) != null) {
				Relations<PhoneNumber> phoneNumbers = ipmObject.getPhoneNumbers(phoneNumberType);
				// A null Relations is treated as an empty list with a limit of 0.
				int maximumAllowed = (phoneNumbers == null ? 0 : phoneNumbers.getMaximumAllowed());
				int phoneNumbersSize = (phoneNumbers == null ? 0 : phoneNumbers.getData().size());
				// Only the first number is tested. If it is null or "", the type is treated as
				// empty and its Exchange entries are nulled, even when a second number exists.
				if ((phoneNumbersSize > 0) && (phoneNumbers.getData().get(0).getPhoneNumber() != null)
						&& !phoneNumbers.getData().get(0).getPhoneNumber().equals("")) {
					// 1 or more phone numbers in IPM
					PhoneNumberDictionaryType phoneNumberEntries = (msObject.getPhoneNumbers() == null ? new PhoneNumberDictionaryType() : msObject.getPhoneNumbers());
					List<PhoneNumberDictionaryEntryType> msExistingPhoneNumberEntries = phoneNumberEntries.getEntry();
					// Try to match up the MS Phone numbers. Up to 2 in theory.
					PhoneNumberDictionaryEntryType msPhoneNumber1 = getMSPhoneNumberByType(phoneNumberType, msExistingPhoneNumberEntries, 0);
					PhoneNumberDictionaryEntryType msPhoneNumber2 = getMSPhoneNumberByType(phoneNumberType, msExistingPhoneNumberEntries, 1);
					// For WORK and HOME this counts entries in both slots. Example: BUSINESS_PHONE
					// and BUSINESS_PHONE_2 both present gives 2.
					int msCount = getNumMSPhoneNumbers(phoneNumberType, msExistingPhoneNumberEntries);
					if (phoneNumberType.equals(PhoneNumberType.WORK) || phoneNumberType.equals(PhoneNumberType.HOME)) {
						// Home and Work can have a second phone number
						if (phoneNumbersSize == 1) {
							if (msCount == 0) {
								// None Exist - We just add it...
								addMSPhoneNumber(msObject, phoneNumberType, phoneNumberEntries, phoneNumbers, 0);
							} else if (msCount == 1) {
								// Only 1 already exists - the MS phone number
								updateMSPhoneNumber(phoneNumbers, msPhoneNumber1, 0);
							} else if (msCount == 2) {
								// 2 already exist. Clear the second one when
								// more than one is allowed.
								if (maximumAllowed > 1) {
									// Position 1 is the second slot, for example HOME_PHONE_2. Its
									// value is nulled, not removed, and only when the contact
									// allows more than one number.
									removeMSPhoneNumber(msObject, phoneNumberType, 1);
								}
								updateMSPhoneNumber(phoneNumbers, msPhoneNumber1, 0);
							}
						} else {
							// 2 in the IPM
							if (msCount == 0) {
								// None exist
								addMSPhoneNumber(msObject, phoneNumberType, phoneNumberEntries, phoneNumbers, 0);
								// The size is not 1 and at least 1 here, so index 1 exists in the
								// contact's list.
								addMSPhoneNumber(msObject, phoneNumberType, phoneNumberEntries, phoneNumbers, 1);
							} else if (msCount == 1) {
								// 1 exists
								if (msPhoneNumber1 != null) {
									// Update MS
									updateMSPhoneNumber(phoneNumbers, msPhoneNumber1, 0);
									// The first slot exists, so the second number is appended as
									// the second slot.
									addMSPhoneNumber(msObject, phoneNumberType, phoneNumberEntries, phoneNumbers, 1);
								} else {
									// With a count of 1 and no first-slot entry, the one existing
									// entry must be the second slot. The first slot is added and
									// the second is overwritten.
									addMSPhoneNumber(msObject, phoneNumberType, phoneNumberEntries, phoneNumbers, 0);
									// Update MS
									updateMSPhoneNumber(phoneNumbers, msPhoneNumber2, 1);
								}
							} else if (msCount > 1) {
								// Only the first two contact numbers are written; any further ones
								// are ignored.
								updateMSPhoneNumber(phoneNumbers, msPhoneNumber1, 0);
								updateMSPhoneNumber(phoneNumbers, msPhoneNumber2, 1);
							}
						}
					} else {
						// Other types have a single Exchange slot.
						if (msPhoneNumber1 != null) {
							updateMSPhoneNumber(phoneNumbers, msPhoneNumber1, 0);
						} else {
							addMSPhoneNumber(msObject, phoneNumberType, phoneNumberEntries, phoneNumbers, 0);
						}
					}
				} else {
					// No IPM phone number of this type: clear the existing MS ones
					if (msObject.getPhoneNumbers() != null) {
						// Both positions are tried. For single-slot types they resolve to the same
						// entry, which is simply nulled twice.
						int numToRemove = 2;
						for (int i = 0; i < numToRemove; i++) {
							removeMSPhoneNumber(msObject, phoneNumberType, i);
						}
					}
				}
			}
		}
		// Clean up after
		if ((msObject.getPhoneNumbers() != null) && (msObject.getPhoneNumbers().getEntry().isEmpty())) {
			// Entries cleared earlier keep their keys, so this only applies when the dictionary
			// has no entries at all.
			msObject.setPhoneNumbers(null);
		}
	}

	/**
	 * Counts Exchange entries whose key matches the type's slot keys, whatever their value,
	 * including null values. HOME and WORK add up both slots; every other type checks only slot 0.
	 */
	private int getNumMSPhoneNumbers(PhoneNumberType genericPhoneType, List<PhoneNumberDictionaryEntryType> msPhoneNumbers) {
		int count = 0;
		// Home and Work can have 2 entries
		if (genericPhoneType.equals(PhoneNumberType.HOME) || genericPhoneType.equals(PhoneNumberType.WORK)) {
			for (int i = 0; i < 2; i++) {
				count = getNumMSPhoneNumbersByType(genericPhoneType, msPhoneNumbers, count, i);
			}
		} else {
			count = getNumMSPhoneNumbersByType(genericPhoneType, msPhoneNumbers, count, 0);
		}
		return count;
	}

	private int getNumMSPhoneNumbersByType(PhoneNumberType genericPhoneType, List<PhoneNumberDictionaryEntryType> msPhoneNumbers, int count, int position) {
		// Adds to the running count passed in, so consecutive calls build up a total across slots.
		int c = count;
		PhoneNumberKeyType msPhoneType = getMSPhoneNumberTypeByGenericType(genericPhoneType, position);
		for (PhoneNumberDictionaryEntryType msPhone : msPhoneNumbers) {
			if (msPhone != null && msPhone.getKey() != null && msPhone.getKey().equals(msPhoneType)) {
				c++;
			}
		}
		return c;
	}

	/**
	 * Clears the value in place. The keyed entry stays in the dictionary, and a missing entry is
	 * ignored. The phone dictionary must already be set on msObject.
	 */
	private void removeMSPhoneNumber(ContactItemType msObject, PhoneNumberType phoneNumberType, int position) {
		PhoneNumberDictionaryEntryType msPhoneNumber = getMSPhoneNumberByType(phoneNumberType, msObject.getPhoneNumbers().getEntry(), position);
		if (msPhoneNumber != null) {
			msPhoneNumber.setValue(null);
		}
	}

	private PhoneNumberDictionaryEntryType getMSPhoneNumberByType(PhoneNumberType genericPhoneNumberType, List<PhoneNumberDictionaryEntryType> msPhoneNumbers,
			int position) {
		// Returns the first entry whose key matches. Null entries and null keys are skipped, and
		// null comes back when nothing matches.
		PhoneNumberKeyType msPhoneType = getMSPhoneNumberTypeByGenericType(genericPhoneNumberType, position);
		PhoneNumberDictionaryEntryType msPhoneNumberResult = null;
		for (PhoneNumberDictionaryEntryType msPhone : msPhoneNumbers) {
			if (msPhone != null && msPhone.getKey() != null && msPhone.getKey().equals(msPhoneType)) {
				msPhoneNumberResult = msPhone;
				break;
			}
		}
		return msPhoneNumberResult;
	}

	private void addMSPhoneNumber(ContactItemType msObject, PhoneNumberType phoneNumberType, PhoneNumberDictionaryType phoneNumberEntries,
			Relations<PhoneNumber> phoneNumbers, int position) {
		// The contact must have a number at index position; the new entry takes that number and
		// the slot key for that position.
		PhoneNumberDictionaryEntryType phoneNumberEntry = new PhoneNumberDictionaryEntryType();
		PhoneNumberKeyType msPhoneNumberTypeByGenericType = getMSPhoneNumberTypeByGenericType(phoneNumberType, position);
		phoneNumberEntry.setKey(msPhoneNumberTypeByGenericType);
		phoneNumberEntry.setValue(phoneNumbers.getData().get(position).getPhoneNumber());
		phoneNumberEntries.getEntry().add(phoneNumberEntry);
		// The dictionary is attached on every add, so a freshly created one becomes part of the
		// item.
		msObject.setPhoneNumbers(phoneNumberEntries);
	}

	private void updateMSPhoneNumber(Relations<PhoneNumber> phoneNumbers, PhoneNumberDictionaryEntryType originalPhoneNumber, int position) {
		// Overwrites the value only; the entry's key and place in the list stay the same.
		originalPhoneNumber.setValue(phoneNumbers.getData().get(position).getPhoneNumber());
	}

	/**
	 * Returns null when the type has no key in PHONE_NUMBER_MAPPING. WORK and HOME pick their
	 * first slot for position 0 and the second for any other position. Every other type has
	 * exactly one key, so the HashMap's iteration order cannot change the result and position is
	 * ignored.
	 */
	private PhoneNumberKeyType getMSPhoneNumberTypeByGenericType(PhoneNumberType phoneNumberType, int position) {
		Set<Map.Entry<PhoneNumberKeyType, PhoneNumberType>> entrySet = PHONE_NUMBER_MAPPING.entrySet();
		for (Map.Entry<PhoneNumberKeyType, PhoneNumberType> entry : entrySet) {
			if (entry.getValue().equals(phoneNumberType)) {
				PhoneNumberKeyType keyType = null;
				switch (phoneNumberType) {
				case WORK:
					if (position == 0) {
						keyType = PhoneNumberKeyType.BUSINESS_PHONE;
					} else {
						keyType = PhoneNumberKeyType.BUSINESS_PHONE_2;
					}
					break;
				case HOME:
					if (position == 0) {
						keyType = PhoneNumberKeyType.HOME_PHONE;
					} else {
						keyType = PhoneNumberKeyType.HOME_PHONE_2;
					}
					break;
				default:
					keyType = entry.getKey();
					break;
				}
				return keyType;
			}
		}
		return null;
	}

	/**
	 * For each address type, drops the first Exchange entry with that type's key and appends a
	 * replacement. The replacement is filled from the contact's first address of that type, or
	 * carries only the key when there is none. Other keys' entries stay, and rewritten entries
	 * move to the end of the list in AddressType order.
	 */
	private void convertAddress(Contact ipmObject, ContactItemType msObject) {
		PhysicalAddressDictionaryType msAddresses = (msObject.getPhysicalAddresses() == null ? new PhysicalAddressDictionaryType() : msObject.getPhysicalAddresses());
		for (AddressType addressType : AddressType.values()) {
			PhysicalAddressKeyType msKey = ADDRESS_KEY_MAPPING.get(addressType);
			PhysicalAddressDictionaryEntryType newMSAddress = new PhysicalAddressDictionaryEntryType();
			newMSAddress.setKey(msKey);
			// Drop the existing MS address of this type; it is replaced below.
			for (PhysicalAddressDictionaryEntryType msAddress : msAddresses.getEntry()) {
				if (msAddress.getKey().equals(msKey)) {
					msAddresses.getEntry().remove(msAddress);
					// Stopping right after the removal keeps the for-each from stepping over a
					// list it has just changed. Only the first entry with that key is removed.
					break;
				}
			}
			// Fill the new one if there is an IPM address.
			if (ipmObject.getAddresses(addressType) != null && ipmObject.getAddresses(addressType).getData() != null
					&& ipmObject.getAddresses(addressType).getData().size() > 0) {
				Address address = ipmObject.getAddresses(addressType).getData().get(0);
				if (address != null) {
					newMSAddress.setCity(address.getCity());
					newMSAddress.setCountryOrRegion(address.getCountry());
					newMSAddress.setPostalCode(address.getZip());
					newMSAddress.setState(address.getProvince());
					newMSAddress.setStreet(address.getStreet());
				}
			}
			// This is appended even without a contact address, so the Exchange slot ends up with
			// empty fields rather than keeping its old ones.
			msAddresses.getEntry().add(newMSAddress);
		}
		msObject.setPhysicalAddresses((msAddresses.getEntry().isEmpty() ? null : msAddresses));
	}

	/**
	 * Copies the first address of the given type into a new entry inserted at the iterator's
	 * position. The contact must hold at least one address of that type.
	 */
	private void addAddress(Contact ipmObject, ContactItemType msObject, ListIterator<PhysicalAddressDictionaryEntryType> msListIterator, AddressType addressType) {
		int index = 0;
		PhysicalAddressDictionaryEntryType addressEntry = new PhysicalAddressDictionaryEntryType();
		addressEntry.setCity(ipmObject.getAddresses(addressType).getData().get(index).getCity());
		addressEntry.setCountryOrRegion(ipmObject.getAddresses(addressType).getData().get(index).getCountry());
		addressEntry.setKey(ADDRESS_KEY_MAPPING.get(addressType));
		addressEntry.setPostalCode(ipmObject.getAddresses(addressType).getData().get(index).getZip());
		addressEntry.setState(ipmObject.getAddresses(addressType).getData().get(index).getProvince());
		addressEntry.setStreet(ipmObject.getAddresses(addressType).getData().get(index).getStreet());
		msListIterator.add(addressEntry);
	}

	/**
	 * For each email slot: if the contact has an email of that type, its first address is written
	 * into the matching Exchange entry, or appended as a new entry. If the contact has none, an
	 * existing Exchange entry is nulled, but only when the type's limit is not 0. getEmails must
	 * return non-null for every EmailType.
	 */
	private void convertEmails(Contact ipmObject, ContactItemType msObject, boolean isNew) {
		// All EmailAddresses
		for (EmailType emailType : EmailType.values()) {
			// 3 in theory
			if (EMAIL_KEY_MAPPING.get(emailType) != null) {
				if (ipmObject.getEmails(emailType).getData().size() > 0) {
					EmailAddressDictionaryType emailAddresses = (msObject.getEmailAddresses() == null ? new EmailAddressDictionaryType()
							: msObject.getEmailAddresses());
					String emailAddress = ipmObject.getEmails(emailType).getData().get(0).getEmailAddress();
					// Example: an address of "" on a new item writes nothing; on an update it
					// overwrites the Exchange value with "".
					if (!isNew || (emailAddress != null && !emailAddress.isEmpty())) {
						EmailAddressDictionaryEntryType originalExchangeEmail;
						if (msObject.getEmailAddresses() != null) {
							// The lookup runs on the item's own dictionary, so an existing slot is
							// changed in place.
							originalExchangeEmail = getEmailEntryByType(msObject.getEmailAddresses().getEntry(), EMAIL_KEY_MAPPING.get(emailType));
							if (originalExchangeEmail != null) {
								updateEmailAddress(emailAddress, emailType, originalExchangeEmail);
							} else {
								addEmailAddress(emailAddress, msObject, emailAddresses, emailType);
							}
						} else {
							addEmailAddress(emailAddress, msObject, emailAddresses, emailType);

						}
					}
				} else if (msObject.getEmailAddresses() != null) {
					EmailAddressDictionaryEntryType exchangeEmail = getEmailEntryByType(msObject.getEmailAddresses().getEntry(), EMAIL_KEY_MAPPING.get(emailType));
					// A limit of 0 keeps the Exchange value untouched.
					if (ipmObject.getEmails(emailType).getMaximumAllowed() != 0 && (exchangeEmail != null)) {
						exchangeEmail.setValue(null);
					}
				}
			}
		}
		// Clean
		if ((msObject.getEmailAddresses() != null) && (msObject.getEmailAddresses().getEntry().isEmpty())) {
			// Set to null rather than left as an empty dictionary.
			msObject.setEmailAddresses(null);
		}
	}

	private void addEmailAddress(String emailAddress, ContactItemType msObject, EmailAddressDictionaryType emailAddresses, EmailType emailType) {
		EmailAddressDictionaryEntryType emailAddressType = new EmailAddressDictionaryEntryType();
		emailAddressType.setKey(EMAIL_KEY_MAPPING.get(emailType));
		emailAddressType.setValue(emailAddress);
		emailAddresses.getEntry().add(emailAddressType);
		// The dictionary is attached each time, so one created by convertEmails reaches the item.
		msObject.setEmailAddresses(emailAddresses);
	}

	private void updateEmailAddress(String emailAddress, EmailType emailType, EmailAddressDictionaryEntryType originalExchangeEmail) {
		// Only the value changes; the slot key stays.
		originalExchangeEmail.setValue(emailAddress);
	}

	/**
	 * Returns the first entry with the given key, or null when none matches. Every entry must
	 * carry a non-null key.
	 */
	private EmailAddressDictionaryEntryType getEmailEntryByType(List<EmailAddressDictionaryEntryType> emailEntries, EmailAddressKeyType emailType) {
		EmailAddressDictionaryEntryType emailEntry = null;
		for (EmailAddressDictionaryEntryType currentEmail : emailEntries) {
			if (currentEmail.getKey().equals(emailType)) {
				emailEntry = currentEmail;
				break;
			}
		}
		return emailEntry;
	}

	@Override
	public void setSourceObject(final ContactItemType source, final Contact converted) {
		// Keeps the Exchange item on the contact so getSourceObject can hand it back later.
		converted.setSourceObject(source);

	}

	@Override
	protected ContactItemType getSourceObject(final Contact converted) {
		// The stored object must be a ContactItemType, or this cast throws ClassCastException.
		return (ContactItemType) converted.getSourceObject();
	}

	@Override
	protected void convertKeyForNew(final Contact object, final ContactItemType converted) {
		// Appends a PUBLIC_STRINGS named property "inforkey" holding the contact's key. Nothing
		// checks whether one already exists.
		ExtendedPropertyType keyProperty = new ExtendedPropertyType();
		PathToExtendedFieldType path = new PathToExtendedFieldType();
		path.setDistinguishedPropertySetId(DistinguishedPropertySetType.PUBLIC_STRINGS);
		path.setPropertyName("inforkey");
		path.setPropertyType(MapiPropertyTypeType.STRING);
		keyProperty.setExtendedFieldURI(path);
		keyProperty.setValue(object.getKey());
		converted.getExtendedProperty().add(keyProperty);
	}

	@Override
	protected void convertKey(final Contact object, final ContactItemType converted) {
		// Reads the key back from the first PUBLIC_STRINGS property named "inforkey". If there is
		// none, the contact's key is left unchanged.
		if (converted.getExtendedProperty() != null && converted.getExtendedProperty().size() > 0) {
			for (ExtendedPropertyType property : converted.getExtendedProperty()) {
				if (DistinguishedPropertySetType.PUBLIC_STRINGS.equals(property.getExtendedFieldURI().getDistinguishedPropertySetId())
						&& property.getExtendedFieldURI().getPropertyName().equals("inforkey")) {
					object.setKey(property.getValue());
					break;
				}
			}
		}
	}

	@Override
	protected void convertUpdate(Contact ipmObject, ContactItemType msObject) {
		// Same as convertNew except that isNew is false, so empty language, gender, title and
		// email values are written through and clear Exchange.
		commonConvert(ipmObject, msObject);
		convertNewDependant(ipmObject, msObject, false);
	}

}
