/*
 * Supplies IErpLnService instances by delegating each request to one ErpLnConnectionFactory, built
 * once from the module properties when the provider is constructed.
 */
package com.branerix.pim.synchronizer.erpln;

import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.config.ModuleProperties;

import javax.resource.ResourceException;

/**
 * An IErpLnServiceProvider that obtains its services from an ErpLnConnectionFactory
 *
 */
public class ConnectionPointErpLnServiceProvider implements IErpLnServiceProvider {

	private final ErpLnConnectionFactory factory;
	
	/**
	 * A ResourceException from building the factory propagates out of the constructor, so no
	 * provider exists without a factory.
	 */
	public ConnectionPointErpLnServiceProvider(ModuleProperties properties) throws ResourceException {
		factory = new ErpLnConnectionFactory(properties);
	}
	
	@Override
	public IErpLnService getService() throws DataIntegritySynchronizationException{
		return factory.getService();
	}

}
