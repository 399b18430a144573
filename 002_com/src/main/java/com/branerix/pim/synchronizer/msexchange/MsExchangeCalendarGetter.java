/*
 * Looks up a single calendar item in Exchange by its key through the service and converts it to a
 * generic CalendarEvent with the supplied converter. If the service finds no item, null is
 * returned instead of an error. An IOException from the service is rethrown as
 * DataIntegritySynchronizationException, which names the key and keeps the original cause.
 */
package com.branerix.pim.synchronizer.msexchange;

import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.IGetter;
import com.branerix.pim.synchronizer.model.CalendarEvent;
import com.branerix.pim.synchronizer.msexchange.converter.AbstractConverter;
import com.branerix.pim.synchronizer.utils.AbstractObjectPrinter;
import com.microsoft.schemas.exchange.services._2006.types.CalendarItemType;

import java.io.IOException;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Returns a calendar item based on event id
 */
public class MsExchangeCalendarGetter implements IGetter<CalendarEvent> {

	private final IMsExchangeService exchangeService;
	private final AbstractConverter<CalendarItemType, CalendarEvent> converter;
	private static final Logger LOGGER = ESAPI.getLogger(MsExchangeCalendarGetter.class);

	public MsExchangeCalendarGetter(final IMsExchangeService exchangeService,
			final AbstractConverter<CalendarItemType, CalendarEvent> converter) {
		this.exchangeService = exchangeService;
		this.converter = converter;
	}

	@Override
	public CalendarEvent get(final String key) throws DataIntegritySynchronizationException {
		try {
			final CalendarItemType calendarEventItem = exchangeService.getCalendarEventItem(key);
			// The converter is called only when an item exists, so it never receives null and a
			// missing key simply yields null.
			final CalendarEvent foundCalendarEvent = calendarEventItem == null ? null
					: converter.convert(calendarEventItem);
			// The result is logged only when debug is enabled, so the string is not built in
			// normal runs.
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Getting event, key=" + key +
						", item=" + AbstractObjectPrinter.toString(foundCalendarEvent));

			}
			return foundCalendarEvent;
		} catch (final IOException e) {
			// Only IOException is wrapped; any other exception from the service or the converter
			// propagates as is.
			throw new DataIntegritySynchronizationException(
					"Exception getting event with key=" + key, e);
		}
	}

	@Override
	public void close() throws IOException {
		// Do nothing.
	}

	@Override
	public String toString() {
		// Only the service appears in the text; the converter is left out.
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("service", this.exchangeService).toString();
	}
}
