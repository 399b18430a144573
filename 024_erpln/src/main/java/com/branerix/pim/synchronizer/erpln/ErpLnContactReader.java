package com.branerix.pim.synchronizer.erpln;

import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.model.Contact;
import com.branerix.pim.synchronizer.utils.AbstractObjectPrinter;

import org.joda.time.DateTime;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Element;

/**
 * Implementation of {@link IReader} that reads {@code Contact}s from the
 * ERPLN database.
 */
public class ErpLnContactReader extends ErpLnReader<Contact> {

	private static final Logger LOGGER = ESAPI.getLogger(ErpLnContactReader.class);

	/** Iterator to read {@code Contact} elements from the ERPLN */
	private ElementIterator<Contact> iterator = null;

	/** Date from which contacts are to be read */
	private final DateTime startDate;

	/**
	 * Creates a new instance of {@code ErpLnContactReader}.
	 * 
	 * @param erpLnService
	 *            the ERPLN service
	 * @param startDate
	 *            the read offset for this reader
	 */
	ErpLnContactReader(IErpLnService erpLnService, DateTime startDate) {
		super(erpLnService);
		// the start date is moved one second forward; a null start date stays null
		this.startDate = startDate == null ? startDate : startDate.plusSeconds(1);
	}

	/**
	 * Returns one {@code Contact} at a time till the iterator is exhausted.
	 * 
	 * @return the next contact, null if the iterator is exhausted
	 */
	@Override
	public Contact read() throws DataIntegritySynchronizationException {

		if (this.iterator == null) {
			// The service is queried once, on the first read, with the shifted start date. A null
			// start date is passed on as null.
			Element companyElements = getErpLnService().getContactElements(startDate);
			// Each reader gets its own ContactConverter, whereas calendar readers share the
			// module's converter.
			iterator = new ElementIterator<Contact>(companyElements, new ContactConverter());
		}
		// This is null once the contacts are exhausted, and on every call after that.
		Contact contact = iterator.next();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Contact just read = " + AbstractObjectPrinter.toString(contact));
		}
		return contact;
	}
}
