package com.branerix.pim.synchronizer.msexchange.update;

import com.microsoft.schemas.exchange.services._2006.types.ItemChangeDescriptionType;
import com.microsoft.schemas.exchange.services._2006.types.ItemType;
import com.microsoft.schemas.exchange.services._2006.types.UnindexedFieldURIType;

import java.util.List;

/**
 * Sets or deletes one plain (unindexed) field of an item, copying the bean property into a new item of the given
 * class.
 *
 * @param <T>
 *            the item type being updated
 */
public class UnindexedFieldReflectionUpdate<T extends ItemType> extends AbstractReflectionUpdate<T> {

	private final UnindexedFieldURIType fieldURI;

	/**
	 * @param clazz
	 *            the class declaring the property; the update item is of this class
	 * @param propertyName
	 *            the bean property of the field
	 * @param fieldURI
	 *            the Exchange field
	 */
	@SuppressWarnings("unchecked")
	public UnindexedFieldReflectionUpdate(Class<? super T> clazz, String propertyName, UnindexedFieldURIType fieldURI) {
		super((Class<T>) clazz, propertyName);
		this.fieldURI = fieldURI;
	}

	@Override
	protected void updateField(T item, List<ItemChangeDescriptionType> updateList) {
		UpdateUtils.setItemField(updateList, UpdateUtils.unindexedField(fieldURI), item);
	}

	@Override
	protected void deleteField(T item, List<ItemChangeDescriptionType> updateList) {
		UpdateUtils.deleteItemField(updateList, UpdateUtils.unindexedField(fieldURI));
	}
}
