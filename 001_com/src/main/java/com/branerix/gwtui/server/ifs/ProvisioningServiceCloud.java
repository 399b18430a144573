/*
 * Calls the provisioning web service through a JAX-WS proxy built from a bundled WSDL, with the
 * endpoint address taken from the configuration. One header map is registered in the proxy's
 * request context at construction. Each call first rewrites that map for the given tenant through
 * ClientUtils.updateHttpHeaderForTenant and then invokes the proxy. Declared SOAP faults are
 * logged and rethrown as the checked WebserviceException.
 */
package com.branerix.gwtui.server.ifs;

import com.branerix.ifs.provisioningservice.IProvisioningServiceV2;
import com.branerix.ifs.provisioningservice.IProvisioningServiceV2AddMasterdataToMasterDatatypeSoapExceptionFaultFaultMessage;
import com.branerix.ifs.provisioningservice.IProvisioningServiceV2GetVersionSoapExceptionFaultFaultMessage;
import com.branerix.ifs.provisioningservice.ProvisioningServiceV2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.MessageContext;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Cloud-based web client for provisioning service.
 */
public class ProvisioningServiceCloud implements ProvSvcClient {

	private static final Logger LOG = ESAPI.getLogger(ProvisioningServiceCloud.class);

	private static final String WSDL = "ce/ProvisioningServiceV2.wsdl";

	private final IProvisioningServiceV2 m_proxy;
	/**
	 * The same map instance is placed in the request context, so tenant headers written here later
	 * go out with each later call on m_proxy from this instance.
	 */
	private final Map<String, List<String>> m_httpHeaders = new HashMap<>();

	/**
	 * Constructor.
	 *
	 * @param a_configuration
	 *            the service configuration to use
	 */
	public ProvisioningServiceCloud(HasAttrServiceConfig a_configuration) {

		// The WSDL path is resolved relative to this class's package on the classpath, and the
		// QName must match the service name declared in that WSDL.
		ProvisioningServiceV2 service = new ProvisioningServiceV2(ProvisioningServiceCloud.class.getResource(WSDL),
				new QName("http://ifs.branerix.com", "ProvisioningServiceV2"));

		m_proxy = service.getWSHttpBindingIProvisioningServiceV2();
		Map<String, Object> context = ((BindingProvider) m_proxy).getRequestContext();
		context.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, a_configuration.getEditableEndpoint());
		context.put(MessageContext.HTTP_REQUEST_HEADERS, m_httpHeaders);

		ClientUtils.handleTwoWaySSL(a_configuration, LOG);

		LOG.info(Logger.EVENT_SUCCESS, "Created for endpoint URL " + a_configuration.getEditableEndpoint());
	}

	@Override
	public void addMasterData(String a_tenant, String a_typeName, String a_itemName, String a_itemDescription)
			throws WebserviceException {
		try {
			// This must run before the proxy call so the request carries this tenant's header
			// rather than one left from an earlier call.
			ClientUtils.updateHttpHeaderForTenant(m_httpHeaders, a_tenant);

			m_proxy.addMasterdataToMasterDatatype(a_typeName, a_itemName, a_itemDescription);

			LOG.info(Logger.EVENT_SUCCESS,
					String.format("Completed addMasterdataToMasterDatatype: type=%s, item=%s, description=%s",
							a_typeName, a_itemName, a_itemDescription));
		} catch (IProvisioningServiceV2AddMasterdataToMasterDatatypeSoapExceptionFaultFaultMessage
				| WebServiceException e) {
			LOG.error(Logger.EVENT_FAILURE, String.format(
					"Error calling addMasterdataToMasterDatatype: type=%s, item=%s, description=%s:", a_typeName,
					a_itemName, a_itemDescription), e);
			throw new WebserviceException(e.getMessage());
		}
	}

	@Override
	public String getVersion(String a_tenant) throws WebserviceException {
		String version = "unknown";
		try {
			ClientUtils.updateHttpHeaderForTenant(m_httpHeaders, a_tenant);
			// Only the declared SOAP fault is converted here, so a WebServiceException passes
			// through unchecked, unlike in addMasterData; on success the initial "unknown" is
			// replaced.
			version = m_proxy.getVersion();
		} catch (IProvisioningServiceV2GetVersionSoapExceptionFaultFaultMessage e) {
			LOG.error(Logger.EVENT_FAILURE, "Error getting version", e);
			throw new WebserviceException(e.getMessage());
		}
		return version;
	}
}
