package com.branerix.pim.synchronizer.msexchange;

import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.ICallbackRegister;
import com.branerix.pim.synchronizer.IModule;
import com.branerix.pim.synchronizer.IModuleFactory;
import com.branerix.pim.synchronizer.config.ModuleProperties;
import com.branerix.pim.synchronizer.config.ModuleState;
import com.branerix.pim.synchronizer.config.User;
import com.branerix.pim.synchronizer.config.UserDetails;

import java.util.Map;
import java.util.Properties;

public abstract class MsExchangeModuleFactory<T>
		implements IModuleFactory<T> {

	@Override
	public IModule<T> createModule(final ModuleProperties properties,
			final UserDetails userDetails, final ModuleState state,
			final Map<String, User> usernameToUsersMapping,
			final ICallbackRegister<T> callbackRegister)
			throws DataIntegritySynchronizationException {
		final IModule<T> module = createModule(
				getService(properties, userDetails), state,
				getSynchronizationCategory(properties),
				getPushSubscriptionUrl(properties), userDetails, usernameToUsersMapping);

		return module;
	}

	/**
	 * Creates the module.
	 * 
	 * @param service
	 * @param state
	 * @param synchronizationCategory
	 * @param pushSubscriptionUrl
	 * @param userDetails
	 * @param usernameToUsersMapping
	 * @return The created module.
	 */
	protected abstract IModule<T> createModule(IMsExchangeService service,
			ModuleState state,
			final String synchronizationCategory,
			String pushSubscriptionUrl, UserDetails userDetails,
			final Map<String, User> usernameToUsersMapping);

	/**
	 * Returns the service to use to communicate with the MS Exchange Server.
	 * 
	 * @param properties
	 * @param userDetails
	 * @return The MS Exchange service for the user.
	 */
	protected IMsExchangeService getService(final ModuleProperties properties, 
			final UserDetails userDetails) {
		// Missing properties reach MsExchangeService as null. The service uses the admin
		// credentials for the user named in userDetails, so userDetails must not be null.
		final String exchangeUrl = properties.getProperty("msexchange_url");
		final String domain = properties.getProperty("msexchange_domain");
		final String adminUsername = properties.getProperty("admin_user");
		final String adminPassword = properties.getProperty("admin_password");

		return new MsExchangeService(exchangeUrl, domain, adminUsername, adminPassword, 
				userDetails.getUsername());
	}

	/**
	 * @param properties
	 * @return The name of the domain within whom the users operate.
	 */
	public String getDomain(final Properties properties) {
		// Reads the same key as getService, but from a java.util.Properties rather than
		// ModuleProperties.
		return properties.getProperty("msexchange_domain");
	}

	/**
	 * @param properties
	 * @return The name of the synchronization category for the logs.
	 */
	public String getSynchronizationCategory(final ModuleProperties properties) {
		return properties.getProperty("synchronization_category");
	}

	/**
	 * @param properties
	 * @return The URL to use to receive the push notifications.
	 */
	public String getPushSubscriptionUrl(final ModuleProperties properties) {
		// Example: deployment_url "base" and webservice_location "ws" give "base/ws"; "base/" also
		// gives "base/ws". With no deployment_url the result is null. A missing
		// webservice_location appends the text "null".
		String url = properties.getProperty("deployment_url");
		if (url != null) {
			if (!url.endsWith("/")) {
				url = url + "/";
			}
			url = url + properties.getProperty("webservice_location");
		}
		return url;
	}
}
