/*
 * Turns the e-mail address dictionary of a contact into separate changes for an Exchange
 * UpdateItem request, appending them to the caller's list through UpdateUtils. Each change targets
 * the contact e-mail field indexed by that entry's key string, so other keys on the server stay as
 * they are.
 */
package com.branerix.pim.synchronizer.msexchange.update;

import com.microsoft.schemas.exchange.services._2006.types.ContactItemType;
import com.microsoft.schemas.exchange.services._2006.types.DictionaryURIType;
import com.microsoft.schemas.exchange.services._2006.types.EmailAddressDictionaryEntryType;
import com.microsoft.schemas.exchange.services._2006.types.EmailAddressDictionaryType;
import com.microsoft.schemas.exchange.services._2006.types.ItemChangeDescriptionType;

import java.util.List;

/**
 * Sets each e-mail address entry of a contact by its key (indexed field), deleting the entries left without a value.
 */
public class UpdateContactEmailAddress implements Update<ContactItemType> {

	@Override
	public void update(ContactItemType item, List<ItemChangeDescriptionType> updateList) {
		// Without a dictionary no change is added at all; this differs from an entry with no
		// value, which deletes that key.
		if (item.getEmailAddresses() == null) {
			return;
		}
		for (EmailAddressDictionaryEntryType entry : item.getEmailAddresses().getEntry()) {
			String index = entry.getKey().value();
			// Null and "" both count as no value, so an entry whose value is "" yields a
			// DeleteItemField for its key.
			if (entry.getValue() == null || entry.getValue().isEmpty()) {
				UpdateUtils.deleteItemField(updateList, UpdateUtils.indexedField(DictionaryURIType.CONTACTS_EMAIL_ADDRESS, index));
			} else {
				// The update item holds just this one entry, copied key and value, matching the
				// single indexed path.
				EmailAddressDictionaryEntryType updateEntry = new EmailAddressDictionaryEntryType();
				updateEntry.setKey(entry.getKey());
				updateEntry.setValue(entry.getValue());
				EmailAddressDictionaryType addresses = new EmailAddressDictionaryType();
				addresses.getEntry().add(updateEntry);
				ContactItemType updateItem = new ContactItemType();
				updateItem.setEmailAddresses(addresses);
				UpdateUtils.setItemField(updateList, UpdateUtils.indexedField(DictionaryURIType.CONTACTS_EMAIL_ADDRESS, index), updateItem);
			}
		}
	}
}
