/*
 * Plugs the contact module into the generic Exchange module factory. The username-to-user mapping
 * it receives is dropped, because contact conversion needs only the synchronization category.
 */
package com.branerix.pim.synchronizer.msexchange;

import com.branerix.pim.synchronizer.IModule;
import com.branerix.pim.synchronizer.config.ModuleState;
import com.branerix.pim.synchronizer.config.User;
import com.branerix.pim.synchronizer.config.UserDetails;
import com.branerix.pim.synchronizer.model.Contact;

import java.util.Map;

/**
 * Creates the {@link MsExchangeContactModule} of a user.
 */
public class MsExchangeContactModuleFactory extends MsExchangeModuleFactory<Contact> {

	@Override
	protected IModule<Contact> createModule(final IMsExchangeService service, final ModuleState state,
			final String synchronizationCategory, final String pushSubscriptionUrl, final UserDetails userDetails,
			final Map<String, User> usernameToUsersMapping) {
		// userDetails reaches only the base module, not the converter.
		return new MsExchangeContactModule(service, state, synchronizationCategory, pushSubscriptionUrl, userDetails);
	}
}
