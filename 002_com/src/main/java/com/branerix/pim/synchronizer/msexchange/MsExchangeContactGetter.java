/*
 * Fetches one contact from Exchange by key and converts it with the supplied converter into a
 * generic Contact. An absent contact is reported as null rather than as an exception, and an
 * IOException from the service is turned into DataIntegritySynchronizationException whose message
 * includes the key.
 */
package com.branerix.pim.synchronizer.msexchange;

import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.IGetter;
import com.branerix.pim.synchronizer.model.Contact;
import com.branerix.pim.synchronizer.msexchange.converter.AbstractConverter;
import com.branerix.pim.synchronizer.utils.AbstractObjectPrinter;
import com.microsoft.schemas.exchange.services._2006.types.ContactItemType;

import java.io.IOException;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Returns a contact item based on contact id
 */
public class MsExchangeContactGetter implements IGetter<Contact> {

	private final IMsExchangeService exchangeService;
	private final AbstractConverter<ContactItemType, Contact> converter;
	private static final Logger LOGGER = ESAPI.getLogger(MsExchangeContactGetter.class);

	public MsExchangeContactGetter(final IMsExchangeService exchangeService,
			final AbstractConverter<ContactItemType, Contact> converter) {
		this.exchangeService = exchangeService;
		this.converter = converter;
	}

	@Override
	public Contact get(final String key) throws DataIntegritySynchronizationException {
		try {
			final ContactItemType contactItem = exchangeService.getContactItem(key);
			// When getContactItem returns null, the converter is skipped and null is returned, so
			// callers must treat null as "not found".
			final Contact foundContact = contactItem == null ? null :
				converter.convert(contactItem);
		
			// The debug message is built only when debug logging is on; a missing contact is
			// printed through AbstractObjectPrinter with a null argument.
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(Logger.EVENT_UNSPECIFIED, "Got contact with key: " + key + 
						". Found item: " + AbstractObjectPrinter.toString(foundContact));
			}
			return foundContact;
		} catch (final IOException e) {
			// The IOException is kept as the cause, so the underlying service failure stays
			// visible in the stack trace.
			throw new DataIntegritySynchronizationException(
					"Exception thrown attempting to obtain contact with key: " + key, e);
		}
	}

	@Override
	public void close() throws IOException {
		// Do nothing.
	}

	@Override
	public String toString() {
		// The text shows only the service; the converter is omitted.
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("service", this.exchangeService).toString();
	}
}
