package com.branerix.pim.synchronizer.msexchange;

import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.IReader;
import com.branerix.pim.synchronizer.model.AbstractObject;
import com.branerix.pim.synchronizer.msexchange.converter.AbstractConverter;
import com.branerix.pim.synchronizer.utils.AbstractObjectPrinter;
import com.microsoft.schemas.exchange.services._2006.types.ItemType;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Template Method-Style abstract base class for the MS Exchange Readers.
 */
public abstract class AbstractMsExchangeReader<T extends AbstractObject, M extends ItemType> 
		implements IReader<T> {

	private final Logger logger = ESAPI.getLogger(this.getClass());
	private final IMsExchangeService exchangeService;
	private Iterator<ItemType> iterator;
	private final AbstractConverter<M, T> converter;

	/**
	 * Stores the service and the converter used to read and convert the items.
	 */
	public AbstractMsExchangeReader(final IMsExchangeService exchangeService,
			final AbstractConverter<M, T> converter) {
		this.exchangeService = exchangeService;
		this.converter = converter;
	}

	@Override
	public T read() throws DataIntegritySynchronizationException {
		// Items are fetched once, on the first read; later reads walk the same iterator, so items
		// that appear in the folder after that first call are not returned.
		if (iterator == null) {
			iterator = getItems().iterator();
		}

		// Returns null once the items run out, which ends the read. The raw cast skips the
		// compile-time check, so getItems must return items of type M.
		@SuppressWarnings({ "unchecked", "rawtypes" })
		T converted = (T) (iterator.hasNext() ? ((AbstractConverter) this.getConverter()).convert(iterator.next())
				: null);
		
		if (logger.isDebugEnabled()) {
			logger.debug(Logger.EVENT_UNSPECIFIED, "Object just read = " + AbstractObjectPrinter.toString(converted));
		}
		return converted;
	}

	/**
	 * Obtains the MsExchange Items from the underlying storage.
	 * 
	 * @return The Exchange items from the folder that the Reader targets.
	 * @throws DataIntegritySynchronizationException
	 */
	protected abstract List<ItemType> getItems() throws DataIntegritySynchronizationException;

	/**
	 * The reader holds no resource of its own, so there is nothing to release.
	 */
	public void close() throws IOException {
		// nothing to close.
	}

	protected IMsExchangeService getExchangeService() {
		return exchangeService;
	}

	public AbstractConverter<M, T> getConverter() {
		return converter;
	}
}
