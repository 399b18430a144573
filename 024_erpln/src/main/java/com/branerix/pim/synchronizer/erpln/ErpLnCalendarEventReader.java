package com.branerix.pim.synchronizer.erpln;

import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.model.CalendarEvent;
import com.branerix.pim.synchronizer.utils.AbstractObjectPrinter;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Element;

/**
 * Implementation of {@link IReader} that reads {@code CalendarEvent}s from the
 * ERPLN database.
 */
public class ErpLnCalendarEventReader extends ErpLnReader<CalendarEvent> {

	private static final Logger LOGGER = ESAPI.getLogger(ErpLnCalendarEventReader.class);

	/** Iterator to read <code>Activity</code> elements from the ERPLN */
	private ElementIterator<CalendarEvent> iterator = null;

	private final String username;

	private final CalendarConverter calenderConverter;

	/**
	 * Creates a new instance of {@code ErpLnCalendarEventReader}.
	 * 
	 * @param erpLnService
	 *            the erp ln service
	 */
	ErpLnCalendarEventReader(IErpLnService erpLnService, String username, CalendarConverter calenderConverter) {
		super(erpLnService);
		this.username = username;
		this.calenderConverter = calenderConverter;
	}

	@Override
	public CalendarEvent read() throws DataIntegritySynchronizationException {

		// The service is queried once, on the first read. Later reads continue the same iterator.
		if (this.iterator == null) {
			Element companyElements = getErpLnService().getCalendarEventElements(username);
			iterator = new ElementIterator<CalendarEvent>(companyElements, calenderConverter);
		}
		// This returns null once all elements are consumed, and on every call after that. If the
		// service returns no container element, the first read already returns null.
		CalendarEvent event = iterator.next();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(Logger.EVENT_UNSPECIFIED, "ErpLnCalendarEvent just read = " + AbstractObjectPrinter.toString(event));
		}
		return event;
	}
}
