/*
 * Creates a contact module from the service provider built from the properties and from the given
 * state. When a callback register is supplied, it registers the default deletion listener on it.
 * No creation listener is registered here, unlike the calendar factory.
 */
package com.branerix.pim.synchronizer.erpln;

import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.ICallbackRegister;
import com.branerix.pim.synchronizer.config.ModuleProperties;
import com.branerix.pim.synchronizer.config.ModuleState;
import com.branerix.pim.synchronizer.config.User;
import com.branerix.pim.synchronizer.config.UserDetails;
import com.branerix.pim.synchronizer.model.Contact;

import java.util.Map;

/**
 * Implementation of {@link IModuleFactory} that creates a
 * {@link ErpLnContactModule}.
 */
public class ErpLnContactModuleFactory extends ErpLnModuleFactory<Contact> {

	// //////////////////////////////////////////////////////////////////////////
	// PUBLIC METHODS

	/**
	 * Creates an instance of {@code ErpLnContactModule}.
	 */
	@Override
	public ErpLnContactModule createModule(ModuleProperties properties, UserDetails userDetails,
			ModuleState state,
			Map<String, User> usernameToUsersMapping,
			ICallbackRegister<Contact> callbackRegister)
			throws DataIntegritySynchronizationException {

		ErpLnContactModule module = new ErpLnContactModule(getServiceProvider(properties), state);

		// With a null register, the module is still created and returned, only without the
		// deletion callback.
		if (callbackRegister != null) {
			callbackRegister.registerDeletionListener(getDeletionListener());
		}
		return module;

	}
}
