/*
 * Builds the field paths and change records of an Exchange UpdateItem request and appends each
 * change to a list the caller owns. The package-level helpers wrap a path in a JAXBElement;
 * setItemField then pairs that path with a small item holding only the new value, while
 * deleteItemField sends the path alone. Update classes call these helpers one field at a time, so
 * the list keeps the order of their calls.
 */
package com.branerix.pim.synchronizer.msexchange.update;

import com.microsoft.schemas.exchange.services._2006.types.BasePathToElementType;
import com.microsoft.schemas.exchange.services._2006.types.CalendarItemType;
import com.microsoft.schemas.exchange.services._2006.types.ContactItemType;
import com.microsoft.schemas.exchange.services._2006.types.DeleteItemFieldType;
import com.microsoft.schemas.exchange.services._2006.types.DictionaryURIType;
import com.microsoft.schemas.exchange.services._2006.types.DistinguishedPropertySetType;
import com.microsoft.schemas.exchange.services._2006.types.ExtendedPropertyType;
import com.microsoft.schemas.exchange.services._2006.types.ItemChangeDescriptionType;
import com.microsoft.schemas.exchange.services._2006.types.ItemType;
import com.microsoft.schemas.exchange.services._2006.types.MapiPropertyTypeType;
import com.microsoft.schemas.exchange.services._2006.types.ObjectFactory;
import com.microsoft.schemas.exchange.services._2006.types.PathToExtendedFieldType;
import com.microsoft.schemas.exchange.services._2006.types.PathToIndexedFieldType;
import com.microsoft.schemas.exchange.services._2006.types.PathToUnindexedFieldType;
import com.microsoft.schemas.exchange.services._2006.types.SetItemFieldType;
import com.microsoft.schemas.exchange.services._2006.types.UnindexedFieldURIType;

import java.util.List;

import javax.xml.bind.JAXBElement;

/**
 * Builds the SetItemField and DeleteItemField changes of an UpdateItem request.
 */
public final class UpdateUtils {

	/**
	 * One shared factory creates the JAXBElement wrappers; which factory method is called decides
	 * the XML element name of the path.
	 */
	private static final ObjectFactory FACTORY = new ObjectFactory();

	private UpdateUtils() {
	}

	/**
	 * Sets (or, without a value, deletes) the named extended property (public strings set) that the update item
	 * carries.
	 */
	public static void updateExtendedField(List<ItemChangeDescriptionType> updateList, ItemType updateItem,
			String propertyName, MapiPropertyTypeType propertyType) {
		// The path is built from the arguments alone and names the property by set, name and MAPI
		// type.
		PathToExtendedFieldType path = new PathToExtendedFieldType();
		path.setDistinguishedPropertySetId(DistinguishedPropertySetType.PUBLIC_STRINGS);
		path.setPropertyName(propertyName);
		path.setPropertyType(propertyType);
		// Only the first extended property of the update item decides between set and delete, so
		// the item must carry at least one or get(0) throws.
		ExtendedPropertyType property = updateItem.getExtendedProperty().get(0);
		if (property.getValue() == null) {
			deleteItemField(updateList, extendedField(path));
		} else {
			setItemField(updateList, extendedField(path), updateItem);
		}
	}

	static JAXBElement<PathToUnindexedFieldType> unindexedField(UnindexedFieldURIType fieldURI) {
		PathToUnindexedFieldType path = new PathToUnindexedFieldType();
		path.setFieldURI(fieldURI);
		return FACTORY.createFieldURI(path);
	}

	static JAXBElement<PathToIndexedFieldType> indexedField(DictionaryURIType fieldURI, String fieldIndex) {
		PathToIndexedFieldType path = new PathToIndexedFieldType();
		path.setFieldURI(fieldURI);
		path.setFieldIndex(fieldIndex);
		return FACTORY.createIndexedFieldURI(path);
	}

	static JAXBElement<PathToExtendedFieldType> extendedField(PathToExtendedFieldType path) {
		return FACTORY.createExtendedFieldURI(path);
	}

	/**
	 * Adds a SetItemField change giving the field at the path the value the update item holds.
	 */
	static void setItemField(List<ItemChangeDescriptionType> updateList,
			JAXBElement<? extends BasePathToElementType> path, ItemType updateItem) {
		SetItemFieldType setField = new SetItemFieldType();
		setField.setPath(path);
		// The value slot is picked by runtime type: a calendar item goes in the calendar item
		// slot, a contact in the contact slot, and any other item in the generic item slot.
		if (updateItem instanceof CalendarItemType) {
			setField.setCalendarItem((CalendarItemType) updateItem);
		} else if (updateItem instanceof ContactItemType) {
			setField.setContact((ContactItemType) updateItem);
		} else {
			setField.setItem(updateItem);
		}
		// Changes are appended and never merged, so two calls for the same path add two changes.
		updateList.add(setField);
	}

	/**
	 * Adds a DeleteItemField change clearing the field at the path.
	 */
	static void deleteItemField(List<ItemChangeDescriptionType> updateList,
			JAXBElement<? extends BasePathToElementType> path) {
		DeleteItemFieldType deleteField = new DeleteItemFieldType();
		deleteField.setPath(path);
		updateList.add(deleteField);
	}
}
