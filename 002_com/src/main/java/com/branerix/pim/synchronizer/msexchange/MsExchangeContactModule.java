/*
 * Wires the contacts folder of one user's Exchange mailbox into the synchronizer and supplies the
 * contact reader, getter and session to the base module. Each of them gets its own
 * ContactConverter, built from the synchronization category alone. Unlike the calendar module, no
 * user details or user mapping reach the converter.
 */
package com.branerix.pim.synchronizer.msexchange;

import com.branerix.pim.synchronizer.IGetter;
import com.branerix.pim.synchronizer.IReader;
import com.branerix.pim.synchronizer.ISession;
import com.branerix.pim.synchronizer.config.ModuleState;
import com.branerix.pim.synchronizer.config.UserDetails;
import com.branerix.pim.synchronizer.model.Contact;
import com.branerix.pim.synchronizer.msexchange.converter.AbstractConverter;
import com.branerix.pim.synchronizer.msexchange.converter.ContactConverter;
import com.microsoft.schemas.exchange.services._2006.types.ContactItemType;
import com.microsoft.schemas.exchange.services._2006.types.DistinguishedFolderIdNameType;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.joda.time.DateTime;

/**
 * The MS Exchange module of a user's contacts (the contacts folder).
 */
public class MsExchangeContactModule extends MsExchangeModule<ContactItemType, Contact> {

	public MsExchangeContactModule(final IMsExchangeService service, final ModuleState state,
			final String synchronizationCategory, final String pushSubscriptionUrl, final UserDetails userDetails) {
		super(service, state, synchronizationCategory, DistinguishedFolderIdNameType.CONTACTS, pushSubscriptionUrl,
				userDetails);
	}

	/**
	 * The start date is passed to the reader, which fetches only contacts modified after it, or
	 * every categorised contact when it is null.
	 */
	@Override
	public IReader<Contact> getReader(final DateTime startDate) {
		return new MsExchangeContactReader(getService(), createConverter(), getSynchronizationCategory(), startDate);
	}

	@Override
	public IGetter<Contact> getGetter() {
		return new MsExchangeContactGetter(getService(), createConverter());
	}

	@Override
	public ISession<Contact> createSession() {
		return new MsExchangeContactSession(getService(), createConverter(), isReadOnly());
	}

	/**
	 * Called anew by each factory method, so the reader, getter and session never share a
	 * converter instance.
	 */
	@Override
	protected AbstractConverter<ContactItemType, Contact> createConverter() {
		return new ContactConverter(getSynchronizationCategory());
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append("service", getService())
				.append("state", getModuleState()).toString();
	}
}
