/*
 * Looks through an Exchange item's extended properties for the first one in the public-strings set
 * named "inforkey". If it finds one, it copies that one property into a new ItemType and adds a
 * single change for it through UpdateUtils.updateExtendedField.
 */
package com.branerix.pim.synchronizer.msexchange.update;

import com.microsoft.schemas.exchange.services._2006.types.DistinguishedPropertySetType;
import com.microsoft.schemas.exchange.services._2006.types.ExtendedPropertyType;
import com.microsoft.schemas.exchange.services._2006.types.ItemChangeDescriptionType;
import com.microsoft.schemas.exchange.services._2006.types.ItemType;
import com.microsoft.schemas.exchange.services._2006.types.MapiPropertyTypeType;

import java.util.List;

public class UpdateInforKey implements Update<ItemType> {

	@Override
	public void update(ItemType item, List<ItemChangeDescriptionType> updateList) {
		// A null or empty property list leaves the update list unchanged.
		if(item.getExtendedProperty() == null || item.getExtendedProperty().size() <= 0)
			return;
		for(final ExtendedPropertyType p: item.getExtendedProperty())
			if(DistinguishedPropertySetType.PUBLIC_STRINGS.equals(p.getExtendedFieldURI().getDistinguishedPropertySetId()) &&
					p.getExtendedFieldURI().getPropertyName().equals("inforkey")) {
				final ItemType updateItem = new ItemType();
				updateItem.getExtendedProperty().add(p);
				UpdateUtils.updateExtendedField(updateList, updateItem, "inforkey", MapiPropertyTypeType.STRING);
				// Returning after the first match means at most one change is added, even if
				// several properties match.
				return;
			}
	}
}
