/*
 * Supplies the raw Exchange items that the base reader converts: the result of the service's
 * calendar query for the configured synchronization category. An IOException from that query
 * becomes a DataIntegritySynchronizationException that names the service, so callers see a single
 * failure type.
 */
package com.branerix.pim.synchronizer.msexchange;

import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.model.CalendarEvent;
import com.branerix.pim.synchronizer.msexchange.converter.AbstractConverter;
import com.microsoft.schemas.exchange.services._2006.types.CalendarItemType;
import com.microsoft.schemas.exchange.services._2006.types.ItemType;

import java.io.IOException;
import java.util.List;

/**
 * Reads the user's synchronized (single, not yet passed) calendar events from MS Exchange.
 */
public class MsExchangeCalendarReader extends AbstractMsExchangeReader<CalendarEvent, CalendarItemType> {

	private final String synchronizationCategory;

	public MsExchangeCalendarReader(final IMsExchangeService exchangeService,
			final AbstractConverter<CalendarItemType, CalendarEvent> converter, final String synchronizationCategory) {
		super(exchangeService, converter);
		this.synchronizationCategory = synchronizationCategory;
	}

	/**
	 * There is no start date here, so each read fetches the whole category set again.
	 */
	@Override
	protected List<ItemType> getItems() throws DataIntegritySynchronizationException {
		try {
			return getExchangeService().getCalendarEventItems(synchronizationCategory);
		} catch (final IOException e) {
			throw new DataIntegritySynchronizationException("Exception reading events from " + getExchangeService(), e);
		}
	}
}
