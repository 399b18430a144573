/*
 * Calls the provisioning web service through a JAX-WS proxy and authenticates with the configured
 * user and password through a java.net.Authenticator, with no tenant headers.
 * Authenticator.setDefault is JVM-wide, so each call takes a class-wide lock, installs this
 * instance's authenticator, makes the SOAP call, and clears the default again in finally. This way
 * two clients with different credentials cannot overlap. A static initializer turns off the JDK's
 * transparent NTLM login so that the authenticator is consulted. Declared failures are logged and
 * rethrown as WebserviceException.
 */
package com.branerix.gwtui.server.ifs;

import com.branerix.ifs.provisioningservice.IProvisioningServiceV2;
import com.branerix.ifs.provisioningservice.IProvisioningServiceV2AddMasterdataToMasterDatatypeSoapExceptionFaultFaultMessage;
import com.branerix.ifs.provisioningservice.IProvisioningServiceV2GetVersionSoapExceptionFaultFaultMessage;
import com.branerix.ifs.provisioningservice.ProvisioningServiceV2;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.WebServiceException;

import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

import sun.net.www.protocol.http.ntlm.NTLMAuthenticationCallback;

/**
 * On-premise web client for provisioning service.
 */
public class ProvisioningServiceOnPrem implements ProvSvcClient {

	private static final Logger LOG = ESAPI.getLogger(ProvisioningServiceOnPrem.class);

	private static final String WSDL = "onprem/ProvisioningServiceV2.wsdl";

	/** Guards the JVM-wide default authenticator for the duration of a call. */
	private static final Object AUTH_LOCK = new Object();

	/**
	 * Created once per instance; it is installed as the JVM default only while AUTH_LOCK is held.
	 */
	private final Authenticator m_authenticator;
	private final IProvisioningServiceV2 m_proxy;

	/**
	 * Constructor.
	 *
	 * @param a_configuration
	 *            the service configuration to use
	 */
	public ProvisioningServiceOnPrem(HasAttrServiceConfig a_configuration) {
		ProvisioningServiceV2 service = new ProvisioningServiceV2(ProvisioningServiceOnPrem.class.getResource(WSDL),
				new QName("http://ifs.branerix.com", "ProvisioningServiceV2"));
		m_proxy = service.getWSHttpBindingIProvisioningServiceV2();

		Map<String, Object> context = ((BindingProvider) m_proxy).getRequestContext();
		context.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, a_configuration.getEditableEndpoint());

		// The JDK calls getPasswordAuthentication when the server asks for credentials, and the
		// user and password are read from the configuration on each request, not copied at
		// construction.
		m_authenticator = new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				// The password is logged only as an equal number of asterisks, so a six-character
				// password appears as ******.
				LOG.debug(Logger.EVENT_UNSPECIFIED,
						"Authenticating: user=" + a_configuration.getUser() + ", password="
								+ StringUtils.repeat("*", a_configuration.getPassword().length()) + ", request="
								+ getRequestingURL());
				return new PasswordAuthentication(a_configuration.getUser(), a_configuration.getPassword().toCharArray());
			}
		};

		LOG.info(Logger.EVENT_SUCCESS, "Created for endpoint URL " + a_configuration.getEditableEndpoint());
	}

	@Override
	public void addMasterData(String a_tenant, String a_typeName, String a_itemName, String a_itemDescription)
			throws WebserviceException {
		// The lock is static, so calls from every instance of this class are serialized, since
		// each one swaps the same JVM-wide default.
		synchronized (AUTH_LOCK) {
			try {
				Authenticator.setDefault(m_authenticator);

				m_proxy.addMasterdataToMasterDatatype(a_typeName, a_itemName, a_itemDescription);
				LOG.info(Logger.EVENT_SUCCESS,
						String.format("Completed addMasterdataToMasterDatatype: type=%s, item=%s, description=%s",
								a_typeName, a_itemName, a_itemDescription));
			}
			catch (IProvisioningServiceV2AddMasterdataToMasterDatatypeSoapExceptionFaultFaultMessage
					| WebServiceException e) {
				LOG.error(Logger.EVENT_FAILURE, String.format(
						"Error calling addMasterdataToMasterDatatype: type=%s, item=%s, description=%s:", a_typeName,
						a_itemName, a_itemDescription), e);
				throw new WebserviceException(e.getMessage());
			}
			finally {
				// Clearing in finally, even when the call throws, keeps these credentials from
				// being offered to connections made later elsewhere in the JVM.
				Authenticator.setDefault(null);
			}
		}
	}

	@Override
	public String getVersion(String a_tenant) throws WebserviceException {
		String version = "unknown";
		synchronized (AUTH_LOCK) {
			try {
				Authenticator.setDefault(m_authenticator);
				// As in the cloud client, only the SOAP fault is converted and a
				// WebServiceException passes through unchecked, while the finally block still
				// resets the authenticator.
				version = m_proxy.getVersion();
			}
			catch (IProvisioningServiceV2GetVersionSoapExceptionFaultFaultMessage e) {
				LOG.error(Logger.EVENT_FAILURE, "Error getting version", e);
				throw new WebserviceException(e.getMessage());
			}
			finally {
				Authenticator.setDefault(null);
			}
		}
		return version;
	}

	static {
		// Disable transparent NTLM authentication so the configured credentials are used
		NTLMAuthenticationCallback.setNTLMAuthenticationCallback(new NTLMAuthenticationCallback() {
			@Override
			public boolean isTrustedSite(URL url) {
				// Returning false for every URL means the JDK treats no site as trusted for
				// automatic NTLM with the current logon, so it falls back to the Authenticator set
				// above.
				return false;
			}
		});
	}
}
