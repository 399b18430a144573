/*
 * Plugs the calendar module into the generic Exchange module factory. The base factory supplies
 * the service, state and configuration, and this hook turns them into a
 * MsExchangeCalendarEventModule, forwarding the username-to-user mapping that the calendar
 * converter needs.
 */
package com.branerix.pim.synchronizer.msexchange;

import com.branerix.pim.synchronizer.IModule;
import com.branerix.pim.synchronizer.config.ModuleState;
import com.branerix.pim.synchronizer.config.User;
import com.branerix.pim.synchronizer.config.UserDetails;
import com.branerix.pim.synchronizer.model.CalendarEvent;

import java.util.Map;

/**
 * Creates the {@link MsExchangeCalendarEventModule} of a user.
 */
public class MsExchangeCalendarEventModuleFactory extends MsExchangeModuleFactory<CalendarEvent> {

	@Override
	protected IModule<CalendarEvent> createModule(final IMsExchangeService service, final ModuleState state,
			final String synchronizationCategory, final String pushSubscriptionUrl, final UserDetails userDetails,
			final Map<String, User> usernameToUsersMapping) {
		return new MsExchangeCalendarEventModule(service, state, synchronizationCategory, pushSubscriptionUrl,
				userDetails, usernameToUsersMapping);
	}
}
