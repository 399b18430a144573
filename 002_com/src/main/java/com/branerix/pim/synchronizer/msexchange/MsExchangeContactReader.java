/*
 * Supplies the raw Exchange items that the base reader converts: the contacts carrying the
 * synchronization category, optionally limited to those modified after a start date. Query
 * failures surface as DataIntegritySynchronizationException.
 */
package com.branerix.pim.synchronizer.msexchange;

import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.model.Contact;
import com.branerix.pim.synchronizer.msexchange.converter.AbstractConverter;
import com.microsoft.schemas.exchange.services._2006.types.ContactItemType;
import com.microsoft.schemas.exchange.services._2006.types.ItemType;

import java.io.IOException;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Reads the user's synchronized contacts from MS Exchange: all of them, or those modified after the start date.
 */
public class MsExchangeContactReader extends AbstractMsExchangeReader<Contact, ContactItemType> {

	private final String synchronizationCategory;
	/**
	 * When null, the reader does a full read; otherwise only contacts modified after this time are
	 * fetched.
	 */
	private final DateTime startDate;

	public MsExchangeContactReader(final IMsExchangeService exchangeService,
			final AbstractConverter<ContactItemType, Contact> converter, final String synchronizationCategory,
			final DateTime startDate) {
		super(exchangeService, converter);
		this.synchronizationCategory = synchronizationCategory;
		this.startDate = startDate;
	}

	@Override
	protected List<ItemType> getItems() throws DataIntegritySynchronizationException {
		try {
			// With a null start date, the service returns every categorised contact; with a start
			// date T, it returns only the contacts with that category that were modified after T.
			return startDate == null ? getExchangeService().getContactItems(synchronizationCategory)
					: getExchangeService().getContactItems(synchronizationCategory, startDate);
		} catch (final IOException e) {
			throw new DataIntegritySynchronizationException("Exception reading contacts from " + getExchangeService(), e);
		}
	}
}
