/*
 * Turns the phone number dictionary of a contact into separate changes for an Exchange UpdateItem
 * request, appending them to the caller's list through UpdateUtils. Each change targets the
 * contact phone number field indexed by the entry's key string, so keys not listed on the item are
 * not touched.
 */
package com.branerix.pim.synchronizer.msexchange.update;

import com.microsoft.schemas.exchange.services._2006.types.ContactItemType;
import com.microsoft.schemas.exchange.services._2006.types.DictionaryURIType;
import com.microsoft.schemas.exchange.services._2006.types.ItemChangeDescriptionType;
import com.microsoft.schemas.exchange.services._2006.types.PhoneNumberDictionaryEntryType;
import com.microsoft.schemas.exchange.services._2006.types.PhoneNumberDictionaryType;

import java.util.List;

/**
 * Sets each phone number entry of a contact by its key (indexed field), deleting the entries left without a value.
 */
public class UpdateContactPhoneNumber implements Update<ContactItemType> {

	@Override
	public void update(ContactItemType item, List<ItemChangeDescriptionType> updateList) {
		// No dictionary means nothing is added, while an entry with no value deletes its key.
		if (item.getPhoneNumbers() == null) {
			return;
		}
		for (PhoneNumberDictionaryEntryType entry : item.getPhoneNumbers().getEntry()) {
			String index = entry.getKey().value();
			// An empty string deletes just like null does.
			if (entry.getValue() == null || entry.getValue().isEmpty()) {
				UpdateUtils.deleteItemField(updateList, UpdateUtils.indexedField(DictionaryURIType.CONTACTS_PHONE_NUMBER, index));
			} else {
				// A fresh item with a one-entry dictionary carries the value for this single
				// indexed path.
				PhoneNumberDictionaryEntryType updateEntry = new PhoneNumberDictionaryEntryType();
				updateEntry.setKey(entry.getKey());
				updateEntry.setValue(entry.getValue());
				PhoneNumberDictionaryType numbers = new PhoneNumberDictionaryType();
				numbers.getEntry().add(updateEntry);
				ContactItemType updateItem = new ContactItemType();
				updateItem.setPhoneNumbers(numbers);
				UpdateUtils.setItemField(updateList, UpdateUtils.indexedField(DictionaryURIType.CONTACTS_PHONE_NUMBER, index), updateItem);
			}
		}
	}
}
