package com.branerix.pim.synchronizer.erpln;

import com.branerix.erpln.jca.ConnectionFactoryImpl;
import com.branerix.erpln.jca.ConnectionImpl;
import com.branerix.erpln.jca.ConnectionSpecImpl;
import com.branerix.erpln.jca.OAuth2Callback;
import com.branerix.pim.synchronizer.DataIntegritySynchronizationException;
import com.branerix.pim.synchronizer.config.ModuleProperties;
import com.branerix.pim.synchronizer.erpln.config.PropertyConnectionSpecFactory;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

import javax.resource.ResourceException;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Factory class to create a connection to the ERPLN database using the JCA
 * API.
 *
 */
public class ErpLnConnectionFactory {
	
	private static final Logger LOGGER = ESAPI.getLogger(ErpLnConnectionFactory.class);

	/** Instance of the JCA API factory. */
	private final ConnectionFactoryImpl m_jcaFactory = new ConnectionFactoryImpl();

	private final ConnectionSpecImpl m_configConnectionSpec;
	private final ConnectionSpecImpl m_dataConnectionSpec;

	/**
	 * Creates an <code>ErpLnConnectionFactory</code> with the specified
	 * properties.<br>
	 * The spec factory created will depend on whether there is a
	 * connectionpoints.xml file in the classpath or not. If there is such a file
	 * it will be used to create the spec factory, otherwise a property based spec
	 * factory will be created.
	 *
	 * @param a_properties
	 *            the properties
	 * @throws ResourceException
	 *             if a connection spec cannot be created
	 */
	public ErpLnConnectionFactory(ModuleProperties a_properties) throws ResourceException {
		// With a null spec factory, the other constructor chooses one based on the classpath.
		this(a_properties, null);
	}

	/**
	 * Creates an <code>ErpLnConnectionFactory</code> with the specified properties
	 * and <code>SpecFactory</code>.
	 *
	 * @param a_properties
	 *            the properties
	 * @param a_specFactory
	 *            the spec factory
	 * @throws ResourceException
	 *             if a connection spec cannot be created
	 */
	public ErpLnConnectionFactory(ModuleProperties a_properties, IConnectionSpecFactory a_specFactory) throws ResourceException {
		IConnectionSpecFactory specFactory;
		if (a_specFactory == null) {
			// This is looked up through this class's loader, so the file must be at the root of a
			// location visible to that loader.
			URL url = getClass().getClassLoader().getResource("connectionpoints.xml");
			if (url != null) {
				try {
					// Going through the URI decodes escapes such as %20 in the path. If the URL is
					// not a valid URI or not a file URL, as inside a jar, the raw URL path is used
					// instead.
					m_jcaFactory.setLocation(new File(url.toURI()).getPath());
				} catch (URISyntaxException | IllegalArgumentException e) {
					m_jcaFactory.setLocation(url.getPath());
				}
				// The file location is set on the JCA factory only in this branch. With a given or
				// property-based spec factory it stays unset.
				specFactory = new FileConnectionSpecFactory();
			} else {
				specFactory = new PropertyConnectionSpecFactory();
			}
		} else {
			specFactory = a_specFactory;
		}

		// Both specs are built in the constructor, so a spec that cannot be created makes
		// construction fail rather than the first connection.
		m_configConnectionSpec = createConnectionSpec(specFactory, a_properties, "configconnection");
		m_dataConnectionSpec = createConnectionSpec(specFactory, a_properties, "dataconnection");
		LOGGER.info(Logger.EVENT_SUCCESS, 
				"Connection specs created, factory=" + specFactory.getClass().getSimpleName() + ", properties=" + a_properties);
	}

	private ConnectionSpecImpl createConnectionSpec(IConnectionSpecFactory a_specFactory, ModuleProperties a_properties, String a_connectionPoint) throws ResourceException {
			
		ModuleProperties properties = ModuleProperties.getInstance(a_properties);
		// The connection point name, configconnection or dataconnection, tells the spec factory
		// which connection to describe.
		properties.put("JCA_CONNECTIONPOINT", a_connectionPoint);
		ConnectionSpecImpl csi = a_specFactory.createConnectionSpec(properties.getProperties());

		//Add callback object
		OAuth2Callback callback = properties.getCallback();
		// An OAuth2 callback is attached to the spec only when the properties carry one.
		if (callback != null) {
			csi.setOAuth2Callback(callback);
		}

		return csi;
	}

	/**
	 * Returns an instance of <code>IErpLnService</code>. The ERPLN connection
	 * itself is a JCA connection.
	 *
	 * @return an instance of <code>IErpLnService</code>. Throws the exception: if
	 * a problem occurs during connect
	 * @throws DataIntegritySynchronizationException
	 *             If a problem occurs during connect.
	 */
	public IErpLnService getService() throws DataIntegritySynchronizationException {
		try {
			ConnectionImpl jcaConnection = createDataConnection();
			LOGGER.debug(Logger.EVENT_UNSPECIFIED, "LN connection created");
			// Each call opens a new data connection and wraps the service in a
			// ValidatingErpLnService.
			IErpLnService connection = new ValidatingErpLnService(new ErpLnService(jcaConnection));
			return connection;
		} catch (ResourceException e) {
			// The ResourceException is logged and rethrown as the synchronizer's exception type,
			// keeping it as the cause.
			DataIntegritySynchronizationException disa = new DataIntegritySynchronizationException("Exception creating LN connection", e);
			LOGGER.error(Logger.EVENT_FAILURE, disa.getMessage(), e);
			throw disa;
		}
	}

	/**
	 * Create database connection based on a JCA connection specification.
	 *
	 * @param a_connectionSpecImpl the connection spec with the connection properties
	 * @return the JCA connection
	 * @throws ResourceException see {@link ConnectionFactoryImpl#getConnection}.
	 */
	private ConnectionImpl createConnection(ConnectionSpecImpl a_connectionSpecImpl) throws ResourceException {
		return (ConnectionImpl) m_jcaFactory.getConnection(a_connectionSpecImpl);
	}

	/**
	 * Create data connection based on the configuration that was entered for this
	 * connection factory during construction.
	 *
	 * @return the JCA connection
	 * @throws ResourceException see {@link ConnectionFactoryImpl#getConnection}.
	 */
	public ConnectionImpl createDataConnection() throws ResourceException {
		return createConnection(m_dataConnectionSpec);
	}

	/**
	 * Create configuration connection based on the configuration that was entered for this
	 * connection factory during construction.
	 *
	 * @return the JCA connection
	 * @throws ResourceException see {@link ConnectionFactoryImpl#getConnection}.
	 */
	public ConnectionImpl createConfigConnection() throws ResourceException {
		// Config connections use the configconnection spec, while getService always uses the data
		// spec.
		return createConnection(m_configConnectionSpec);
	}
}
