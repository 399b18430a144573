package com.branerix.pim.synchronizer.msexchange.update;

import com.microsoft.schemas.exchange.services._2006.types.ContactItemType;
import com.microsoft.schemas.exchange.services._2006.types.ExtendedPropertyType;
import com.microsoft.schemas.exchange.services._2006.types.ItemChangeDescriptionType;

import java.util.List;

/**
 * Sets the MAPI-tagged extended properties of a contact (gender, language, title), deleting those left without a
 * value. The named "inforkey" property is left to {@link UpdateInforKey}.
 */
public class UpdateExtendedProperties implements Update<ContactItemType> {

	@Override
	public void update(ContactItemType item, List<ItemChangeDescriptionType> updateList) {
		for (ExtendedPropertyType property : item.getExtendedProperty()) {
			if (property.getExtendedFieldURI().getPropertyTag() == null) {
				continue;
			}
			if (property.getValue() == null) {
				UpdateUtils.deleteItemField(updateList, UpdateUtils.extendedField(property.getExtendedFieldURI()));
			} else {
				ContactItemType updateItem = new ContactItemType();
				updateItem.getExtendedProperty().add(property);
				UpdateUtils.setItemField(updateList, UpdateUtils.extendedField(property.getExtendedFieldURI()), updateItem);
			}
		}
	}
}
