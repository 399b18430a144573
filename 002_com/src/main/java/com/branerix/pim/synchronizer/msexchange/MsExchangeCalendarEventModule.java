/*
 * Wires the calendar folder of one user's Exchange mailbox into the synchronizer. The base module
 * is given the calendar folder id, and this class supplies the calendar reader, getter and
 * session. Each of them receives a fresh CalendarConverter, built from the synchronization
 * category, the user details and the username-to-user mapping, so no converter is shared between
 * them.
 */
package com.branerix.pim.synchronizer.msexchange;

import com.branerix.pim.synchronizer.IGetter;
import com.branerix.pim.synchronizer.IReader;
import com.branerix.pim.synchronizer.ISession;
import com.branerix.pim.synchronizer.config.ModuleState;
import com.branerix.pim.synchronizer.config.User;
import com.branerix.pim.synchronizer.config.UserDetails;
import com.branerix.pim.synchronizer.model.CalendarEvent;
import com.branerix.pim.synchronizer.msexchange.converter.AbstractConverter;
import com.branerix.pim.synchronizer.msexchange.converter.CalendarConverter;
import com.microsoft.schemas.exchange.services._2006.types.CalendarItemType;
import com.microsoft.schemas.exchange.services._2006.types.DistinguishedFolderIdNameType;

import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.joda.time.DateTime;

/**
 * The MS Exchange module of a user's calendar events (the calendar folder).
 */
public class MsExchangeCalendarEventModule extends MsExchangeModule<CalendarItemType, CalendarEvent> {

	/**
	 * Only held here and passed unchanged to every CalendarConverter this module creates.
	 */
	private final Map<String, User> usernameToUsersMapping;

	public MsExchangeCalendarEventModule(final IMsExchangeService service, final ModuleState state,
			final String synchronizationCategory, final String pushSubscriptionUrl, final UserDetails userDetails,
			final Map<String, User> usernameToUsersMapping) {
		super(service, state, synchronizationCategory, DistinguishedFolderIdNameType.CALENDAR, pushSubscriptionUrl,
				userDetails);
		this.usernameToUsersMapping = usernameToUsersMapping;
	}

	@Override
	public IReader<CalendarEvent> getReader(final DateTime startDate) {
		// startDate is ignored: the calendar reader always queries every event with the
		// synchronization category, whereas the contact reader narrows its query by date.
		return new MsExchangeCalendarReader(getService(), createConverter(), getSynchronizationCategory());
	}

	@Override
	public IGetter<CalendarEvent> getGetter() {
		return new MsExchangeCalendarGetter(getService(), createConverter());
	}

	@Override
	public ISession<CalendarEvent> createSession() {
		return new MsExchangeCalendarSession(getService(), createConverter(), isReadOnly());
	}

	@Override
	protected AbstractConverter<CalendarItemType, CalendarEvent> createConverter() {
		return new CalendarConverter(getSynchronizationCategory(), getUserDetails(), usernameToUsersMapping);
	}

	@Override
	public String toString() {
		// Prints only the service and the module state; the category and the folder are left out.
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).append("service", getService())
				.append("state", getModuleState()).toString();
	}
}
