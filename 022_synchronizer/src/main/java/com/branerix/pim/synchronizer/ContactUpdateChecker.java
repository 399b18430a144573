/*
 * Decides whether an updated contact differs from the stored one, returning true from shouldUpdate
 * when any compared field differs. Scalar fields are compared directly in one EqualsBuilder chain.
 * Addresses, emails and phone numbers are checked per type by helper methods that walk both
 * relation lists position by position, up to the smaller maximum allowed count. When debug logging
 * is on, logEqualsChecker first logs a per-field equality report that reruns those helpers. The
 * checker holds no per-call state.
 */
package com.branerix.pim.synchronizer;

import com.branerix.pim.synchronizer.model.Address;
import com.branerix.pim.synchronizer.model.AddressType;
import com.branerix.pim.synchronizer.model.Contact;
import com.branerix.pim.synchronizer.model.Email;
import com.branerix.pim.synchronizer.model.EmailType;
import com.branerix.pim.synchronizer.model.PhoneNumber;
import com.branerix.pim.synchronizer.model.PhoneNumberType;
import com.branerix.pim.synchronizer.model.Relations;

import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * The Class ContactUpdateChecker.
 */
public class ContactUpdateChecker implements IUpdateChecker<Contact>
{
	/** The Constant LOGGER. */
	private static final Logger LOGGER = ESAPI.getLogger(ContactUpdateChecker.class);

	/**
	 * Compares the updated contact with the original one.
	 * @param updated - the updated contact
	 * @param original - the original contact
	 * @return boolean True if updated differs from original<br>False if they are equal.
	 * @see com.branerix.pim.synchronizer.IUpdateChecker#shouldUpdate(com.branerix.pim.synchronizer.ISynchronizable,
	 * com.branerix.pim.synchronizer.ISynchronizable)
	 */
	@Override
	public boolean shouldUpdate(final Contact updated, final Contact original)
	{
		// The report reruns the address, email and phone helpers, so this extra work only happens
		// when debug logging is enabled.
		if (LOGGER.isDebugEnabled() && updated != null && original != null)
		{
			logEqualsChecker(updated, original);
		}
		boolean isEqual = true;
		// Both contacts must be non-null, since each getter is called on both. Every helper is
		// evaluated as an argument even after an earlier difference. The helpers' "changed"
		// results must equal false for the contacts to match. Two null scalar values count as
		// equal.
		isEqual = new EqualsBuilder().append(isAddressChanged(updated, original), false)
				.append(updated.getAssistantsName(), original.getAssistantsName())
				.append(updated.getBirthday(), original.getBirthday())
				.append(isEmailChanged(updated, original), false)
				.append(updated.getFirstname(), original.getFirstname())
				.append(updated.getGender(), original.getGender())
				.append(updated.getNickname(), original.getNickname())
				.append(updated.getInitials(), original.getInitials())
				.append(updated.getKey(), original.getKey())
				.append(updated.getLanguage(), original.getLanguage())
				.append(updated.getManagersName(), original.getManagersName())
				.append(updated.getMiddlename(), original.getMiddlename())
				.append(updated.getOrganization(), original.getOrganization())
				.append(updated.getOrganizationDepartment(), original.getOrganizationDepartment())
				.append(updated.getOrganizationJobTitle(), original.getOrganizationJobTitle())
				.append(isPhoneNumberChanged(updated, original), false)
				.append(updated.getSurname(), original.getSurname())
				.append(updated.getTitle(), original.getTitle())
				.append(updated.getWebsite(), original.getWebsite())
				.isEquals();
		// The result is inverted: true means the contact changed.
		return !isEqual;
	}

	/**
	 * Is Address Changed.
	 * @param updated - the updated contact
	 * @param original - the original contact
	 * @return boolean True if the addresses differ<br>False if they are the same.
	 */
	private boolean isAddressChanged(final Contact updated, final Contact original)
	{
		// isEqual is shared by all address types. After one type differs, the loop condition stops
		// comparing the remaining types, and the result stays "changed".
		boolean isEqual = true;
		for (final AddressType type : AddressType.values())
		{
			// Relations and their data lists must be non-null for every type, since size() is
			// called on both without a check.
			final Relations<Address> updatedAddressesRelation = updated.getAddresses(type);
			final Relations<Address> originalAddressesRelation = original.getAddresses(type);
			final List<Address> updatedAddresses = updatedAddressesRelation.getData();
			final int updatedAddressesSize = updatedAddresses.size();
			final List<Address> originalAddresses = originalAddressesRelation.getData();
			final int originalAddressesSize = originalAddresses.size();
			// Positions are walked only up to the smaller of the two maximum allowed counts.
			// Example: with maximum 1, updated holding 2 addresses and original holding 1, only
			// position 0 is compared, so the extra address is not seen.
			for (int i = 0; i < updatedAddressesRelation.getMaximumAllowed()
					&& i < originalAddressesRelation.getMaximumAllowed() && isEqual; i++)
			{
				// Both lists have an entry here, so the pair is compared by position and order
				// matters.
				if (i < updatedAddressesSize && i < originalAddressesSize)
				{
					isEqual = isEqualAddress(updatedAddresses.get(i), originalAddresses.get(i));
				} else if (updatedAddressesSize == originalAddressesSize)
				{
					// One list ran out and the sizes are equal, so both are exhausted and every
					// pair has already matched.
					break;
				} else
				{
					// Example: maximum 3, updated has 2 addresses, original has 1. At position 1
					// only the updated list has an entry and the sizes differ, so the result is
					// changed.
					isEqual = false;
				}
			}
		}
		return !isEqual;
	}

	/**
	 * Is Email Changed.
	 * @param updated - the updated contact
	 * @param original - the original contact
	 * @return boolean True if the emails differ<br>False if they are the same.
	 */
	private boolean isEmailChanged(final Contact updated, final Contact original)
	{
		// Same walk as isAddressChanged, applied to each email type, with isEqual shared across
		// types.
		boolean isEqual = true;
		for (final EmailType type : EmailType.values())
		{
			final Relations<Email> updatedEmailsRelation = updated.getEmails(type);
			final Relations<Email> originalEmailsRelation = original.getEmails(type);
			final List<Email> updatedEmails = updatedEmailsRelation.getData();
			final int updatedEmailsSize = updatedEmails.size();
			final List<Email> originalEmails = originalEmailsRelation.getData();
			final int originalEmailsSize = originalEmails.size();
			// Bounded by the smaller maximum allowed count, so emails beyond it are never
			// compared.
			for (int i = 0; i < updatedEmailsRelation.getMaximumAllowed()
					&& i < originalEmailsRelation.getMaximumAllowed() && isEqual; i++) {
				if (i < updatedEmailsSize && i < originalEmailsSize) {
					isEqual = isEqualEmail(
							updatedEmails.get(i), originalEmails.get(i));
				} else if (updatedEmailsSize == originalEmailsSize) {
					break;
				} else {
					isEqual = false;
				}
			}
		}
		return !isEqual;
	}

	/**
	 * Is PhoneNumber Changed.
	 * @param updated - the updated contact
	 * @param original - the original contact
	 * @return boolean True if the phone numbers differ<br>False if they are the same.
	 */
	private boolean isPhoneNumberChanged(final Contact updated, final Contact original)
	{
		// Same walk as isAddressChanged, applied to each phone number type.
		boolean isEqual = true;
		for (final PhoneNumberType type : PhoneNumberType.values())
		{
			final Relations<PhoneNumber> updatedPhoneNumbersRelation = updated.getPhoneNumbers(type);
			final Relations<PhoneNumber> originalPhoneNumbersRelation = original.getPhoneNumbers(type);
			final List<PhoneNumber> updatedPhoneNumbers = updatedPhoneNumbersRelation.getData();
			final int updatedPhoneNumbersSize = updatedPhoneNumbers.size();
			final List<PhoneNumber> originalPhoneNumbers = originalPhoneNumbersRelation.getData();
			final int originalPhoneNumbersSize = originalPhoneNumbers.size();
			// Bounded by the smaller maximum allowed count, so phone numbers beyond it are never
			// compared.
			for (int i = 0; i < updatedPhoneNumbersRelation.getMaximumAllowed()
					&& i < originalPhoneNumbersRelation.getMaximumAllowed() && isEqual; i++) {
				if (i < updatedPhoneNumbersSize && i < originalPhoneNumbersSize) {
					isEqual = isEqualPhoneNumber(updatedPhoneNumbers.get(i), originalPhoneNumbers.get(i));
				} else if (updatedPhoneNumbersSize == originalPhoneNumbersSize)	{
					break;
				} else {
					isEqual = false;
				}
			}
		}
		return !isEqual;
	}

	/**
	 * Checks if is equal address.
	 * @param updatedAddress the updated address
	 * @param originalAddress the original address
	 * @return true, if is equal address
	 */
	private boolean isEqualAddress(final Address updatedAddress, final Address originalAddress)
	{
		// Two nulls are equal. Otherwise city, country, PO box, primary flag, province, street and
		// zip must all match.
		return ((updatedAddress == null) && (originalAddress == null)) || ((updatedAddress != null) && (originalAddress != null)
				&&	new EqualsBuilder().append(updatedAddress.getCity(), originalAddress.getCity())
				.append(updatedAddress.getCountry(), originalAddress.getCountry())
				.append(updatedAddress.getPoBox(), originalAddress.getPoBox())
				.append(updatedAddress.isPrimary(), originalAddress.isPrimary())
				.append(updatedAddress.getProvince(), originalAddress.getProvince())
				.append(updatedAddress.getStreet(), originalAddress.getStreet())
				.append(updatedAddress.getZip(), originalAddress.getZip()).isEquals());
	}

	/**
	 * Checks if is equal email.
	 * @param updatedEmail the updated email
	 * @param originalEmail the original email
	 * @return true, if is equal email
	 */
	private boolean isEqualEmail(final Email updatedEmail, final Email originalEmail)
	{
		// Two nulls are equal. Otherwise only the address text and the primary flag are compared.
		return ((updatedEmail == null) && (originalEmail == null)) || ((updatedEmail != null) && (originalEmail != null)
				&& new EqualsBuilder()
				.append(updatedEmail.getEmailAddress(), originalEmail.getEmailAddress())
				.append(updatedEmail.isPrimary(), originalEmail.isPrimary()).isEquals());
	}

	/**
	 * Checks if is equal phone number.
	 * @param updatedPhoneNumber the updated phone number
	 * @param originalPhoneNumber the original phone number
	 * @return true, if equal phone number
	 */
	private boolean isEqualPhoneNumber(final PhoneNumber updatedPhoneNumber, final PhoneNumber originalPhoneNumber)
	{
		// Two nulls are equal. Otherwise only the number text and the primary flag are compared.
		return ((updatedPhoneNumber == null) && (originalPhoneNumber == null)) || ((updatedPhoneNumber != null) && (originalPhoneNumber != null)
				&& new EqualsBuilder().append(updatedPhoneNumber.getPhoneNumber(), originalPhoneNumber.getPhoneNumber())
				.append(updatedPhoneNumber.isPrimary(), originalPhoneNumber.isPrimary()).isEquals());
	}

	/**
	 * Log equals checker.
	 * @param updated the updated
	 * @param original the original
	 */
	private void logEqualsChecker(final Contact updated, final Contact original)
	{
		// Birthday and gender are logged as equal only when both sides are non-null, unlike
		// shouldUpdate, where two nulls match.
		boolean birthday = false;
		boolean gender = false;
		if (updated.getBirthday() != null && original.getBirthday() != null)
		{
			if (updated.getBirthday().equals(original.getBirthday()))
			{
				birthday = true;
			}
		}
		if (updated.getGender() != null && original.getGender() != null)
		{
			// Gender is compared by reference here, while shouldUpdate compares it through
			// EqualsBuilder's equals-based comparison.
			if (updated.getGender() == original.getGender())
			{
				gender = true;
			}
		}
		// Each flag is true only when both values are non-null and equal, so two missing values
		// are logged as false.
		final boolean assistantsName = updated.getAssistantsName() != null && original.getAssistantsName() != null && updated.getAssistantsName().equals(original.getAssistantsName());
		final boolean firstname = updated.getFirstname() != null && original.getFirstname() != null && updated.getFirstname().equals(original.getFirstname());
		final boolean nickname = updated.getNickname() != null && original.getNickname() != null && updated.getNickname().equals(original.getNickname());
		final boolean initials = updated.getInitials() != null && original.getInitials() != null && updated.getInitials().equals(original.getInitials());
		final boolean key = updated.getKey() != null && original.getKey() != null && updated.getKey().equals(original.getKey());
		final boolean language = updated.getLanguage() != null && original.getLanguage() != null && updated.getLanguage().equals(original.getLanguage());
		final boolean managersName = updated.getManagersName() != null && original.getManagersName() != null && updated.getManagersName().equals(original.getManagersName());
		final boolean middlename = updated.getMiddlename() != null && original.getMiddlename() != null && updated.getMiddlename().equals(original.getMiddlename());
		final boolean organization = updated.getOrganization() != null && original.getOrganization() != null && updated.getOrganization().equals(original.getOrganization());
		final boolean organizationDepartment = updated.getOrganizationDepartment() != null && original.getOrganizationDepartment() != null
				&& updated.getOrganizationDepartment().equals(original.getOrganizationDepartment());
		final boolean organizationJobTitle = updated.getOrganizationJobTitle() != null && original.getOrganizationJobTitle() != null
				&& updated.getOrganizationJobTitle().equals(original.getOrganizationJobTitle());
		final boolean title = updated.getTitle() != null && original.getTitle() != null && updated.getTitle().equals(original.getTitle());
		final boolean website = updated.getWebsite() != null && original.getWebsite() != null && updated.getWebsite().equals(original.getWebsite());

		// The helpers run again here with the same inputs, so these lines match the values used by
		// shouldUpdate.
		LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Equals Address: " + !isAddressChanged(updated, original));
		LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Equals AssistantsName: " + assistantsName);
		LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Equals Birthday: " + birthday);
		LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Equals Email: " + !isEmailChanged(updated, original));
		LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Equals Firstname: " + firstname);
		LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Equals Gender: " + gender);
		LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Equals Nickname: " + nickname);
		LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Equals Initials: " + initials);
		LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Equals Key: " + key);
		LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Equals Language: " + language);
		LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Equals ManagersName: " + managersName);
		LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Equals Middlename: " + middlename);
		LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Equals Organization: " + organization);
		LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Equals OrganizationDepartment: " + organizationDepartment);
		LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Equals OrganizationJobTitle: " + organizationJobTitle);
		LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Equals Phonenumber: " + !isPhoneNumberChanged(updated, original));
		LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Equals Title: " + title);
		LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Equals Website: " + website);
	}

}
