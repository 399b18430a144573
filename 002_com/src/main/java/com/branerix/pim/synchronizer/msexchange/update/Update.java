package com.branerix.pim.synchronizer.msexchange.update;

import com.microsoft.schemas.exchange.services._2006.types.ItemChangeDescriptionType;

import java.util.List;

/**
 * Adds the item changes for one field (or group of fields) of an updated item to an UpdateItem request.
 *
 * @param <T>
 *            the item type being updated
 */
public interface Update<T> {

	void update(T item, List<ItemChangeDescriptionType> updateList);
}
