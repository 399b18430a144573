package com.branerix.pim.synchronizer.msexchange.converter;

import com.branerix.pim.synchronizer.model.AbstractObject;
import com.microsoft.schemas.exchange.services._2006.types.ArrayOfStringsType;
import com.microsoft.schemas.exchange.services._2006.types.ItemType;

import org.joda.time.DateTime;

/**
 * Template for the conversions between an Exchange item and the generic object: the subclasses fill in the
 * fields, this class handles the source object, the key, the last modification time and the synchronization category.
 *
 * @param <M> the Exchange item type
 * @param <T> the generic object type
 */
public abstract class AbstractConverter<M extends ItemType, T extends AbstractObject> {

	private final String synchronizationCategory;

	/**
	 * @param synchronizationCategory
	 *            the category that marks the synchronized items in Exchange
	 */
	public AbstractConverter(String synchronizationCategory) {
		this.synchronizationCategory = synchronizationCategory;
	}

	/**
	 * Converts an Exchange item into a generic object that keeps the item as its source object.
	 */
	public T convert(M item) {
		T object = create();
		setSourceObject(item, object);
		convertKey(object, item);
		convert(item, object);
		if (item.getLastModifiedTime() != null) {
			object.setLastModified(new DateTime(item.getLastModifiedTime().toGregorianCalendar()));
		}
		return object;
	}

	/**
	 * Converts a generic object into a new Exchange item carrying the key and the synchronization category.
	 */
	public M convertGenericToExchangeForNew(T object) {
		M item = createForNew();
		convertKeyForNew(object, item);
		convertNew(object, item);
		ArrayOfStringsType categories = new ArrayOfStringsType();
		categories.getString().add(synchronizationCategory);
		item.setCategories(categories);
		return item;
	}

	/**
	 * Converts the updated generic object onto the Exchange item the original was read from. When the item carries
	 * no key yet (one was just generated for it), the key is added to it.
	 */
	public M convertGenericToExchangeForUpdate(T updated, T original) {
		M item = getSourceObject(original);
		T current = create();
		convertKey(current, item);
		if (current.getKey() == null && updated.getKey() != null) {
			convertKeyForNew(updated, item);
		}
		convertUpdate(updated, item);
		return item;
	}

	/** Fills the generic object from the Exchange item. */
	protected abstract void convert(M item, T object);

	/** @return a new, empty generic object */
	protected abstract T create();

	/** @return a new, empty Exchange item */
	protected abstract M createForNew();

	/** Fills a new Exchange item from the generic object. */
	protected abstract void convertNew(T object, M item);

	/** Carries the generic object's changes onto the existing Exchange item. */
	protected abstract void convertUpdate(T object, M item);

	/** Keeps the Exchange item on the generic object. */
	public abstract void setSourceObject(M item, T object);

	/** @return the Exchange item the generic object was read from */
	protected abstract M getSourceObject(T object);

	/** Writes the generic object's key onto the Exchange item. */
	protected abstract void convertKeyForNew(T object, M item);

	/** Reads the key from the Exchange item into the generic object. */
	protected abstract void convertKey(T object, M item);
}
