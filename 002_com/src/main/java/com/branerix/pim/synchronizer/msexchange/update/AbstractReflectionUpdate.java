package com.branerix.pim.synchronizer.msexchange.update;

import com.microsoft.schemas.exchange.services._2006.types.ItemChangeDescriptionType;

import java.util.List;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * A helper class that constructs an instance of T from another instance of T using reflection
 * and then passes that result to a subclass to generate the updates needed
 *
 * @param <T>
 *            the item type being updated
 */
public abstract class AbstractReflectionUpdate<T> implements Update<T> {
	private static final Logger LOGGER = ESAPI.getLogger(AbstractReflectionUpdate.class);

	private final Class<T> clazz;
	private final String propertyName;
	
	public AbstractReflectionUpdate(Class<T> clazz, String propertyName) {
		this.clazz = clazz;
		this.propertyName = propertyName;
	}
	
	@Override
	public void update(T item, List<ItemChangeDescriptionType> updateList) {
		try {
			Object property = BeanUtilsBean.getInstance().getPropertyUtils().getProperty(item, propertyName);
			// The new instance holds only the one copied property, so the subclass sees just this
			// field set and every other field at its default.
			T updateItem = clazz.newInstance();
			// A null value means the field should be removed rather than set, and deleteField then
			// receives an instance with nothing copied into it.
			if(property != null) {
				BeanUtilsBean.getInstance().getPropertyUtils().setProperty(updateItem, propertyName, property);
				updateField(updateItem, updateList);
			} else {
				deleteField(updateItem, updateList);
			}
		} catch (ReflectiveOperationException e) {
			LOGGER.error(Logger.EVENT_FAILURE, "ReflectiveOperationException occured in " + getClass(), e);
			// Reflection failures, such as a missing getter or setter or no public no-argument
			// constructor, are logged and then rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	protected abstract void updateField(T item, List<ItemChangeDescriptionType> updateList);
	
	protected abstract void deleteField(T item, List<ItemChangeDescriptionType> updateList);
}
