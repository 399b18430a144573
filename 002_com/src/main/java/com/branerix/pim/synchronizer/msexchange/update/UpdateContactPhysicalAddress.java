/*
 * Splits each physical address of a contact into five indexed changes for an Exchange UpdateItem
 * request, one per address part, all appended to the caller's list through UpdateUtils. The
 * address key string is the index of every part, and each part is set or deleted on its own, so an
 * address with a street but no city sets the street and deletes the city.
 */
package com.branerix.pim.synchronizer.msexchange.update;

import com.microsoft.schemas.exchange.services._2006.types.ContactItemType;
import com.microsoft.schemas.exchange.services._2006.types.DictionaryURIType;
import com.microsoft.schemas.exchange.services._2006.types.ItemChangeDescriptionType;
import com.microsoft.schemas.exchange.services._2006.types.PhysicalAddressDictionaryEntryType;
import com.microsoft.schemas.exchange.services._2006.types.PhysicalAddressDictionaryType;

import java.util.List;
import java.util.function.BiConsumer;

/**
 * Sets each part (street, city, state, country, postal code) of each physical address of a contact by the address
 * key (indexed fields), deleting the parts left without a value.
 */
public class UpdateContactPhysicalAddress implements Update<ContactItemType> {

	@Override
	public void update(ContactItemType item, List<ItemChangeDescriptionType> updateList) {
		// No address dictionary adds no change; no existing address part is deleted in that case.
		if (item.getPhysicalAddresses() == null) {
			return;
		}
		// Per entry the changes are appended in a fixed order: street, city, state, country or
		// region, postal code.
		for (PhysicalAddressDictionaryEntryType entry : item.getPhysicalAddresses().getEntry()) {
			updatePart(updateList, entry, DictionaryURIType.CONTACTS_PHYSICAL_ADDRESS_STREET, entry.getStreet(),
					PhysicalAddressDictionaryEntryType::setStreet);
			updatePart(updateList, entry, DictionaryURIType.CONTACTS_PHYSICAL_ADDRESS_CITY, entry.getCity(),
					PhysicalAddressDictionaryEntryType::setCity);
			updatePart(updateList, entry, DictionaryURIType.CONTACTS_PHYSICAL_ADDRESS_STATE, entry.getState(),
					PhysicalAddressDictionaryEntryType::setState);
			updatePart(updateList, entry, DictionaryURIType.CONTACTS_PHYSICAL_ADDRESS_COUNTRY_OR_REGION,
					entry.getCountryOrRegion(), PhysicalAddressDictionaryEntryType::setCountryOrRegion);
			updatePart(updateList, entry, DictionaryURIType.CONTACTS_PHYSICAL_ADDRESS_POSTAL_CODE, entry.getPostalCode(),
					PhysicalAddressDictionaryEntryType::setPostalCode);
		}
	}

	/**
	 * Adds one change for one part of one address, taking the part's value already read by the
	 * caller and the setter that writes that part into a new entry.
	 */
	private void updatePart(List<ItemChangeDescriptionType> updateList, PhysicalAddressDictionaryEntryType entry,
			DictionaryURIType fieldURI, String value, BiConsumer<PhysicalAddressDictionaryEntryType, String> setter) {
		String index = entry.getKey().value();
		// Only null deletes here; unlike the e-mail and phone updates, an empty string is sent as
		// a value.
		if (value == null) {
			UpdateUtils.deleteItemField(updateList, UpdateUtils.indexedField(fieldURI, index));
		} else {
			// The new entry gets the key and only this part, so the update item holds just what
			// the indexed path names.
			PhysicalAddressDictionaryEntryType updateEntry = new PhysicalAddressDictionaryEntryType();
			updateEntry.setKey(entry.getKey());
			// For the city part the setter is setCity, so the entry carries the key and the city
			// value alone.
			setter.accept(updateEntry, value);
			PhysicalAddressDictionaryType addresses = new PhysicalAddressDictionaryType();
			addresses.getEntry().add(updateEntry);
			ContactItemType updateItem = new ContactItemType();
			updateItem.setPhysicalAddresses(addresses);
			UpdateUtils.setItemField(updateList, UpdateUtils.indexedField(fieldURI, index), updateItem);
		}
	}
}
