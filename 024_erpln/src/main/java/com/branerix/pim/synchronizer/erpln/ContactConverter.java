/*
 * Translates contact records between ERP XML and the synchronizer's Contact model, in both
 * directions. convert walks the top-level children of a contact element and sends each one, by its
 * element name, to simple FIELD values, ADDRESSES, PHONE_NUMBERS or IS_DELETED. It also keeps the
 * parsed element as the contact's source object. convertToElement builds a CONTACT element from a
 * contact. Where the contact lacks an email, phone or address, it checks the source element,
 * reparsed through convert, to decide whether to write an empty value that clears the entry or to
 * write the stored value back. The per-type maximum counts decide between these two outcomes.
 */
package com.branerix.pim.synchronizer.erpln;

import com.branerix.erpln.util.XmlUtil;
import com.branerix.pim.synchronizer.model.Address;
import com.branerix.pim.synchronizer.model.AddressType;
import com.branerix.pim.synchronizer.model.Contact;
import com.branerix.pim.synchronizer.model.Email;
import com.branerix.pim.synchronizer.model.EmailType;
import com.branerix.pim.synchronizer.model.Gender;
import com.branerix.pim.synchronizer.model.PhoneNumber;
import com.branerix.pim.synchronizer.model.PhoneNumberType;
import com.branerix.pim.synchronizer.utils.LoggingUtils;

import java.util.List;

import org.apache.commons.lang.BooleanUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ContactConverter extends ObjectConverter<Contact>
{
	private static final Logger LOGGER = ESAPI.getLogger(ContactConverter.class);

	/**
	 * Constant names must equal the top-level element names, because convert resolves them with
	 * valueOf on the node name. An unmatched name throws IllegalArgumentException out of convert,
	 * because that lookup sits before the try block. The field name is used when writing elements
	 * back.
	 */
	public enum ParentContactFields
	{
		FIELD("FIELD"), ADDRESSES("ADDRESSES"), PHONE_NUMBERS("PHONE_NUMBERS"), IS_DELETED("IS_DELETED");
		private final String fieldName;

		public String getFieldName()
		{
			return this.fieldName;
		}

		private ParentContactFields(String name)
		{
			this.fieldName = name;
		}
	}

	/**
	 * Constant names are matched exactly against a FIELD element's NAME attribute through valueOf.
	 * A new constant is read only if processSimpleField has a case for it, and written only if
	 * convertToElement adds it.
	 */
	public enum ContactField
	{
		ID("ID"),
		SYNCHRONIZATION_ID("SYNCHRONIZATION_ID"),
		FIRST_NAME("FIRST_NAME"),
		MIDDLE_NAME("MIDDLE_NAME"),
		LAST_NAME("LAST_NAME"),
		GIVEN_NAME("GIVEN_NAME"),
		TITLE("TITLE"),
		EMAIL("EMAIL"),
		ORGANIZATION("ORGANIZATION"),
		ORG_JOBTITLE("ORG_JOBTITLE"),
		ORG_DEPARTMENT("ORG_DEPARTMENT"),
		LAST_MODIFIED("LAST_MODIFIED"),
		WEBSITE("WEBSITE"),
		LANGUAGE("LANGUAGE"),
		GENDER("GENDER"),
		BIRTHDAY("BIRTHDAY"),
		INITIALS("INITIALS"),
		MANAGERS_NAME("MANAGERS_NAME"),
		ASSISTANTS_NAME("ASSISTANTS_NAME");

		private final String fieldName;

		public String getFieldName()
		{
			return this.fieldName;
		}

		private ContactField(String name)
		{
			this.fieldName = name;
		}
	}

	private static final String DATE_PATTERN = "yyyy-MM-dd";
	/**
	 * Both formatters work in UTC, so parsing and printing do not shift with the host's time zone.
	 */
	private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormat.forPattern(DATE_PATTERN).withZone(DateTimeZone.UTC);
	private static final String DATE_TIME_PATTERN = "yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z";
	private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormat.forPattern(DATE_TIME_PATTERN).withZone(DateTimeZone.UTC);
	private static final String ADDRESS_ELEMENT_NAME = "ADDRESS";
	private static final String PHONE_NUM_ELEMENT_NAME = "PHONE_NUMBER";
	private static final String TYPE_ATTRIBUTE_NAME = "TYPE";
	private static final String STREET_ELEMENT_NAME = "STREET";
	private static final String ZIPCODE_ELEMENT_NAME = "ZIPCODE";
	private static final String POBOX_ELEMENT_NAME = "POBOX";
	private static final String CITY_ELEMENT_NAME = "CITY";
	private static final String STATE_ELEMENT_NAME = "STATE";
	private static final String COUNTRY_ELEMENT_NAME = "COUNTRY";
	private static final String UNKNOWN_GENDER = "NOT_KNOWN";

	protected ContactConverter()
	{

	}

	@Override
	public Contact convert(Element element)
	{
		Element fieldElement = XmlUtil.getFirstChildElement(element);
		Contact contact = new Contact();
		contact.setSourceObject(element);
		// Limits per type: one work email and no home or other email, one of each phone type, and
		// one work and one home address with no other address. convertToElement reads these
		// maximum counts back. There, a zero count makes a missing value fall back to the source
		// element instead of being cleared.
		contact.getEmails(EmailType.WORK).setMaximumAllowed(1);
		contact.getEmails(EmailType.HOME).setMaximumAllowed(0);
		contact.getEmails(EmailType.OTHER).setMaximumAllowed(0);
		contact.getPhoneNumbers(PhoneNumberType.WORK).setMaximumAllowed(1);
		contact.getPhoneNumbers(PhoneNumberType.HOME).setMaximumAllowed(1);
		contact.getPhoneNumbers(PhoneNumberType.OTHER).setMaximumAllowed(1);
		contact.getPhoneNumbers(PhoneNumberType.FAX).setMaximumAllowed(1);
		contact.getPhoneNumbers(PhoneNumberType.MOBILE).setMaximumAllowed(1);
		contact.getAddresses(AddressType.WORK).setMaximumAllowed(1);
		contact.getAddresses(AddressType.HOME).setMaximumAllowed(1);
		contact.getAddresses(AddressType.OTHER).setMaximumAllowed(0);
		while (fieldElement != null)
		{
			String nodeName = fieldElement.getNodeName();
			// This sits outside the try, so an unknown child element name ends the whole
			// conversion with an IllegalArgumentException.
			ParentContactFields field = ParentContactFields.valueOf(nodeName);
			String value = fieldElement.getTextContent();
			// A failure while processing one child is logged and only that child is skipped.
			// Examples are an unknown NAME, an unknown enum value or an unparseable timestamp. The
			// loop then moves on to the next sibling.
			try
			{
				switch (field)
				{
					case FIELD:
						processSimpleField(fieldElement, contact);
						break;
					case ADDRESSES:
						processAddressField(fieldElement, contact);
						break;
					case PHONE_NUMBERS:
						processPhoneField(fieldElement, contact);
						break;
					case IS_DELETED:
						// BooleanUtils.toBoolean treats "true", "on" and "yes" in any case as
						// true. Everything else, including empty text, is false.
						contact.setDeleted(BooleanUtils.toBoolean(value));
						break;
				}
			}
			catch (Exception e)
			{
				LOGGER.error(Logger.EVENT_FAILURE, "Exception parsing an xml element", e);
			}
			fieldElement = XmlUtil.getNextSiblingElement(fieldElement);
		}
		return contact;
	}

	private void processSimpleField(Element fieldElement, Contact contact)
	{
		// The NAME attribute selects the field. valueOf throws for an unknown name, and convert
		// logs that.
		String fieldName = fieldElement.getAttribute("NAME");
		ContactField field = ContactField.valueOf(fieldName);
		String value = fieldElement.getTextContent();
		if (value != null)
		{
			switch (field)
			{
				case ID:
					contact.setId(value);
					break;
				case SYNCHRONIZATION_ID:
					contact.setKey(value);
					break;
				case FIRST_NAME:
					contact.setFirstname(value);
					break;
				case MIDDLE_NAME:
					contact.setMiddlename(value);
					break;
				case LAST_NAME:
					contact.setSurname(value);
					break;
				case GIVEN_NAME:
					contact.setNickname(value);
					break;
				case TITLE:
					contact.setTitle(value);
					break;
				case INITIALS:
					contact.setInitials(value);
					break;
				case MANAGERS_NAME:
					contact.setManagersName(value);
					break;
				case ASSISTANTS_NAME:
					contact.setAssistantsName(value);
					break;
				case EMAIL:
					// An empty EMAIL clears any work emails already collected. A non-empty one is
					// added to the work list, whose limit of one is set in convert.
					if (value.isEmpty())
					{
						contact.getEmails(EmailType.WORK).getData().clear();
					}
					else
					{
						contact.getEmails(EmailType.WORK).add(new Email(value));
					}
					break;
				case WEBSITE:
					contact.setWebsite(value);
					break;
				case LANGUAGE:
					contact.setLanguage(value);
					break;
				case GENDER:
					// Empty text or NOT_KNOWN leaves gender unset, matching convertToElement,
					// which writes NOT_KNOWN for a null gender. Any other value must match a
					// Gender constant, or valueOf throws.
					if (!(value.isEmpty() || "NOT_KNOWN".equals(value)))
					{
						contact.setGender(Gender.valueOf(value));
					}
					break;
				case BIRTHDAY:
					// An empty string sets the birthday to null, while "1980-05-17" becomes the
					// LocalDate 1980-05-17. A malformed date is only logged here: the birthday set
					// so far stays unchanged and conversion continues.
					try
					{
						LocalDate jodaBirthday = null;
						if (!value.isEmpty())
						{
							jodaBirthday = DATE_FORMATTER.parseDateTime(value).toLocalDate();
						}
						contact.setBirthday(jodaBirthday);
					}
					catch (IllegalArgumentException iae)
					{
						LOGGER.error(
								Logger.EVENT_FAILURE,
								"Exception parsing date string " + LoggingUtils.logSanitize(value) + " to format " + DATE_PATTERN,
								iae);
					}
					break;
				case ORGANIZATION:
					contact.setOrganization(value);
					break;
				case ORG_JOBTITLE:
					contact.setOrganizationJobTitle(value);
					break;
				case ORG_DEPARTMENT:
					contact.setOrganizationDepartment(value);
					break;
				case LAST_MODIFIED:
					// Unlike the birthday, a parse failure here is not handled locally, and that
					// includes empty text. It reaches the catch in convert, so the last-modified
					// time stays unset.
					DateTime lastModified = DATE_TIME_FORMATTER.parseDateTime(value);
					contact.setLastModified(lastModified);
					break;
			}
		}
	}

	private void processAddressField(Element fieldElement, Contact contact)
	{
		// Each child of ADDRESSES is one address, and its TYPE attribute must name an AddressType.
		Element nextAddressNode = XmlUtil.getFirstChildElement(fieldElement);
		while (nextAddressNode != null)
		{
			String addressTypeStr = nextAddressNode.getAttribute(TYPE_ATTRIBUTE_NAME);
			// An unknown TYPE throws, and nothing here catches it. The remaining addresses in this
			// ADDRESSES element are then skipped, while those already added stay on the contact.
			AddressType addressType = AddressType.valueOf(addressTypeStr);
			String street = getElementValueByElementName(XmlUtil.getFirstChildElement(nextAddressNode), STREET_ELEMENT_NAME);
			String zipCode = getElementValueByElementName(XmlUtil.getFirstChildElement(nextAddressNode), ZIPCODE_ELEMENT_NAME);
			String poBox = getElementValueByElementName(XmlUtil.getFirstChildElement(nextAddressNode), POBOX_ELEMENT_NAME);
			String city = getElementValueByElementName(XmlUtil.getFirstChildElement(nextAddressNode), CITY_ELEMENT_NAME);
			String state = getElementValueByElementName(XmlUtil.getFirstChildElement(nextAddressNode), STATE_ELEMENT_NAME);
			String country = getElementValueByElementName(XmlUtil.getFirstChildElement(nextAddressNode), COUNTRY_ELEMENT_NAME);
			Address address = new Address();
			address.setCity(city);
			address.setCountry(country);
			address.setPoBox(poBox);
			address.setProvince(state);
			address.setStreet(street);
			address.setZip(zipCode);
			contact.addAddress(addressType, address);
			nextAddressNode = XmlUtil.getNextSiblingElement(nextAddressNode);
		}
	}

	private void processPhoneField(Element phoneNumbersElement, Contact contact)
	{
		Element nextPhoneNode = XmlUtil.getFirstChildElement(phoneNumbersElement);
		while (nextPhoneNode != null)
		{
			// A missing IS_PRIMARY attribute gives an empty string and therefore false.
			String isPrimaryStr = nextPhoneNode.getAttribute("IS_PRIMARY");
			boolean isPrimary = BooleanUtils.toBoolean(isPrimaryStr);
			String phoneTypeStr = nextPhoneNode.getAttribute(TYPE_ATTRIBUTE_NAME);
			// The type is resolved before the emptiness check. So an unknown TYPE throws even for
			// an empty number, and the remaining phones of this element are skipped.
			PhoneNumberType phoneType = PhoneNumberType.valueOf(phoneTypeStr);
			String phoneNumberValue = nextPhoneNode.getTextContent();
			// Empty numbers are dropped rather than stored as blank entries.
			if (phoneNumberValue != null && !phoneNumberValue.isEmpty())
			{
				PhoneNumber phoneNumber = new PhoneNumber();
				phoneNumber.setPhoneNumber(phoneNumberValue);
				phoneNumber.setPrimary(isPrimary);
				contact.addPhoneNumber(phoneType, phoneNumber);
			}
			nextPhoneNode = XmlUtil.getNextSiblingElement(nextPhoneNode);
		}
	}

	@Override
	public Element convertGenericToElementForUpdate(Node rootNode, Contact updated, Contact sourceObject)
	{
		// The cast expects sourceObject to come from convert, which stores the parsed Element as
		// the source object.
		Element contactElement = convertToElement(rootNode, updated, (Element) sourceObject.getSourceObject());
		// Appends the updated contact's key as a SYNCHRONIZATION_ID field at the end of the
		// CONTACT element, after IS_DELETED.
		addFieldElement(contactElement, ContactField.SYNCHRONIZATION_ID.getFieldName(), updated.getKey());
		return contactElement;
	}

	@Override
	protected Element convertToElement(Node rootNode, Contact contact, Element sourceContact)
	{
		// Each call adds one CONTACT child under rootNode.
		Element contactElement = XmlUtil.createChildElement(rootNode, "CONTACT");
		if (contact.getId() != null)
		{
			addFieldElement(contactElement, ContactField.ID.getFieldName(), contact.getId());
		}
		addFieldElement(contactElement, ContactField.SYNCHRONIZATION_ID.getFieldName(), contact.getKey());
		addFieldElement(contactElement, ContactField.FIRST_NAME.getFieldName(), contact.getFirstname());
		addFieldElement(contactElement, ContactField.MIDDLE_NAME.getFieldName(), contact.getMiddlename());
		addFieldElement(contactElement, ContactField.LAST_NAME.getFieldName(), contact.getSurname());
		addFieldElement(contactElement, ContactField.GIVEN_NAME.getFieldName(), contact.getNickname());
		addFieldElement(contactElement, ContactField.TITLE.getFieldName(), contact.getTitle());
		addFieldElement(contactElement, ContactField.INITIALS.getFieldName(), contact.getInitials());
		// This uses the same yyyy-MM-dd pattern that processSimpleField parses, so a birthday of
		// 1980-05-17 round-trips as "1980-05-17".
		addFieldElement(contactElement, ContactField.BIRTHDAY.getFieldName(), contact.getBirthday() != null ? contact.getBirthday()
				.toString(DATE_PATTERN) : null);
		addFieldElement(contactElement, ContactField.MANAGERS_NAME.getFieldName(), contact.getManagersName());
		addFieldElement(contactElement, ContactField.ASSISTANTS_NAME.getFieldName(), contact.getAssistantsName());
		addFieldElement(contactElement, ContactField.ORGANIZATION.getFieldName(), contact.getOrganization());
		addFieldElement(contactElement, ContactField.ORG_JOBTITLE.getFieldName(), contact.getOrganizationJobTitle());
		addFieldElement(contactElement, ContactField.ORG_DEPARTMENT.getFieldName(), contact.getOrganizationDepartment());
		addFieldElement(contactElement, ContactField.LAST_MODIFIED.getFieldName(), DATE_TIME_FORMATTER.print(contact.getLastModified()));
		addFieldElement(contactElement, ContactField.GENDER.getFieldName(), contact.getGender() == null ? "NOT_KNOWN" : contact
				.getGender().toString());
		addFieldElement(contactElement, ContactField.WEBSITE.getFieldName(), contact.getWebsite());
		addFieldElement(contactElement, ContactField.LANGUAGE.getFieldName(), contact.getLanguage());

		// Only the first work email is written. With no work email, the EMAIL field from the
		// source element is written back when the work maximum is zero or less. Otherwise an empty
		// value is written, which convert reads as clearing the email. For example, under
		// convert's limit of one, a removed email is written as EMAIL "".
		if (contact.getEmails(EmailType.WORK).getData().size() > 0)
		{
			addFieldElement(contactElement, ContactField.EMAIL.getFieldName(), contact.getEmails(EmailType.WORK).getData().get(0)
					.getEmailAddress());
		}
		else
		{
			// When there is no source element, the value is null and the empty EMAIL is written.
			String value = sourceContact == null ? null : getFieldValueByFieldName(
					XmlUtil.getFirstChildElement(sourceContact),
					ContactField.EMAIL.getFieldName());
			if (value != null && contact.getEmails(EmailType.WORK).getMaximumAllowed() <= 0)
			{
				addFieldElement(contactElement, ContactField.EMAIL.getFieldName(), value);
			}
			else
			{
				addFieldElement(contactElement, ContactField.EMAIL.getFieldName(), "");
			}
		}

		// The source element is reparsed so its phones and addresses can be checked per type. Any
		// parse failures inside convert are logged there, not thrown.
		Contact sourceContactConverted = sourceContact == null ? null : convert(sourceContact);
		addPhoneXMLElements(contact, contactElement, sourceContactConverted);
		addAddressXMLElements(contact, contactElement, sourceContactConverted);
		addSimpleElement(contactElement, ParentContactFields.IS_DELETED.getFieldName(), Boolean.toString(contact.isDeleted()));
		return contactElement;
	}

	private void addPhoneXMLElements(Contact contact, Element contactElement, Contact sourceContactConverted)
	{
		// Phone types are written in the order work, mobile, home, fax, other, with at most one
		// element per type.
		Element phoneNumbersElement = XmlUtil.createChildElement(contactElement, ParentContactFields.PHONE_NUMBERS.getFieldName());
		addPhoneNumberXML(contact, phoneNumbersElement, sourceContactConverted, PhoneNumberType.WORK);
		addPhoneNumberXML(contact, phoneNumbersElement, sourceContactConverted, PhoneNumberType.MOBILE);
		addPhoneNumberXML(contact, phoneNumbersElement, sourceContactConverted, PhoneNumberType.HOME);
		addPhoneNumberXML(contact, phoneNumbersElement, sourceContactConverted, PhoneNumberType.FAX);
		addPhoneNumberXML(contact, phoneNumbersElement, sourceContactConverted, PhoneNumberType.OTHER);
	}

	private void addPhoneXMLElement(Element phoneNumbersElement, PhoneNumber phoneNumber, PhoneNumberType phoneNumberType)
	{
		Element phoneElement = XmlUtil.createChildElementWithText(phoneNumbersElement, PHONE_NUM_ELEMENT_NAME,
				phoneNumber.getPhoneNumber());
		phoneElement.setAttribute("IS_PRIMARY", Boolean.toString(phoneNumber.isPrimary()));
		phoneElement.setAttribute(TYPE_ATTRIBUTE_NAME, phoneNumberType.toString());
	}

	/**
	 * Returns the first number of the type from the reparsed source. It returns null when there is
	 * no source or the source has no number of that type.
	 */
	private PhoneNumber getFirstPhoneNumberByType(Contact sourceContactConverted, PhoneNumberType phoneType)
	{
		PhoneNumber phoneNumber = null;
		if (sourceContactConverted != null)
		{
			List<PhoneNumber> phoneList = sourceContactConverted.getPhoneNumbers(phoneType).getData();
			phoneNumber = phoneList.size() > 0 ? phoneList.get(0) : null;
		}
		return phoneNumber;
	}

	private void addPhoneNumberXML(Contact contact, Element phoneNumbersElement, Contact sourceContactConverted,
			PhoneNumberType phoneType)
	{
		// For each type, the contact's first number wins. If the contact has none but the source
		// had one, a non-zero maximum writes an empty non-primary number to clear it, and a zero
		// maximum writes the source number back. With neither, nothing is written for that type.
		if (contact.getPhoneNumbers(phoneType).getData().size() > 0)
		{
			PhoneNumber phoneNumber = contact.getPhoneNumbers(phoneType).getData().get(0);
			addPhoneXMLElement(phoneNumbersElement, phoneNumber, phoneType);
		}
		else
		{
			PhoneNumber sourcePhoneNumber = getFirstPhoneNumberByType(sourceContactConverted, phoneType);
			if (sourcePhoneNumber != null)
			{
				if (contact.getPhoneNumbers(phoneType).getMaximumAllowed() != 0)
				{
					PhoneNumber phoneNumber = new PhoneNumber("", false);
					addPhoneXMLElement(phoneNumbersElement, phoneNumber, phoneType);
				}
				else
				{
					addPhoneXMLElement(phoneNumbersElement, sourcePhoneNumber, phoneType);
				}
			}
		}
	}

	private void addAddressXML(Contact contact, Element addressesElement, Contact sourceContactConverted, AddressType addressType)
	{
		// Only the first address of the type is written. If the contact has none, the source
		// address is written back only under a zero maximum. Otherwise no element is written at
		// all, unlike phones, which get an explicit empty entry.
		if (contact.getAddresses(addressType).getData().size() > 0)
		{
			Address address = contact.getAddresses(addressType).getData().get(0);
			addAddressXMLElement(addressesElement, address, addressType);
		}
		else
		{
			Address sourceAddress = getFirstAddressByType(sourceContactConverted, addressType);
			if (sourceAddress != null && contact.getAddresses(addressType).getMaximumAllowed() == 0)
			{
				addAddressXMLElement(addressesElement, sourceAddress, addressType);
			}
		}
	}

	/**
	 * Returns the first address of the type from the reparsed source. It returns null when there
	 * is no source or the source has no address of that type.
	 */
	private Address getFirstAddressByType(Contact sourceContactConverted, AddressType addressType)
	{
		Address address = null;
		if (sourceContactConverted != null)
		{
			List<Address> addressList = sourceContactConverted.getAddresses(addressType).getData();
			address = addressList.size() > 0 ? addressList.get(0) : null;
		}
		return address;
	}

	private void addAddressXMLElement(Element addressesElement, Address address, AddressType addressType)
	{
		// Children are written in the order STREET, ZIPCODE, POBOX, CITY, STATE, COUNTRY, with the
		// province stored under STATE. These match the names processAddressField reads.
		Element addressElement = XmlUtil.createChildElement(addressesElement, ADDRESS_ELEMENT_NAME);
		addressElement.setAttribute(TYPE_ATTRIBUTE_NAME, addressType.toString());
		XmlUtil.createChildElementWithText(addressElement, STREET_ELEMENT_NAME, address.getStreet());
		XmlUtil.createChildElementWithText(addressElement, ZIPCODE_ELEMENT_NAME, address.getZip());
		XmlUtil.createChildElementWithText(addressElement, POBOX_ELEMENT_NAME, address.getPoBox());
		XmlUtil.createChildElementWithText(addressElement, CITY_ELEMENT_NAME, address.getCity());
		XmlUtil.createChildElementWithText(addressElement, STATE_ELEMENT_NAME, address.getProvince());
		XmlUtil.createChildElementWithText(addressElement, COUNTRY_ELEMENT_NAME, address.getCountry());
	}

	private void addAddressXMLElements(Contact contact, Element contactElement, Contact sourceContactConverted)
	{
		// Only work and home addresses are written, and other addresses on the contact are not.
		Element addressesElement = XmlUtil.createChildElement(contactElement, ParentContactFields.ADDRESSES.getFieldName());
		addAddressXML(contact, addressesElement, sourceContactConverted, AddressType.WORK);
		addAddressXML(contact, addressesElement, sourceContactConverted, AddressType.HOME);
	}

	@Override
	public Node createRootNode()
	{
		// Returns a new, empty CONTACTS element parsed from a literal string.
		return XmlUtil.convertStringToNode("<CONTACTS/>");
	}

	@Override
	void setValuesCreatingNewObject(Contact object)
	{
		// This implementation requires nothing here.
	}

}
