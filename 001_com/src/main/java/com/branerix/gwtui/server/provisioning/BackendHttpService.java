package com.branerix.gwtui.server.provisioning;

import com.branerix.erpln.jca.ConnectionFactoryImpl;
import com.branerix.erpln.jca.ConnectionImpl;
import com.branerix.erpln.jca.ConnectionSpecImpl;
import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.gwtui.server.config.Environment;
import com.branerix.gwtui.server.erp.HttpXmlDispatchCall;
import com.branerix.gwtui.server.erp.HttpXmlRequest;
import com.branerix.gwtui.server.erp.HttpXmlResponse;

import javax.resource.ResourceException;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Passes HTTP requests to LN's HTTP request handler (ottstphttphand) over a connection to the
 * environment, logged on as the environment's configured LN user. A connection is opened per request.
 */
public class BackendHttpService
{
	private static final Logger LOG = ESAPI.getLogger(BackendHttpService.class);

	private final Environment m_environment;

	public BackendHttpService(Environment environment)
	{
		m_environment = environment;
	}

	/**
	 * @param request the request in LN's XML form
	 * @return the response of LN's request handler
	 * @throws ResourceException when LN cannot be reached
	 * @throws BaanDLLCallException when the handler call fails
	 */
	public HttpXmlResponse dispatch(HttpXmlRequest request) throws ResourceException, BaanDLLCallException
	{
		ConnectionSpecImpl spec = new ConnectionSpecImpl();
		spec.setBackend(m_environment.getHost());
		spec.setActivationType(m_environment.getActivation());
		spec.setPort(m_environment.getPort());
		spec.setBSE(m_environment.getBse());
		spec.setBshellName(m_environment.getBshell());
		spec.setUser(m_environment.getUserName());
		spec.setPassword(m_environment.getPassword());

		ConnectionFactoryImpl factory = new ConnectionFactoryImpl();
		ConnectionImpl connection = (ConnectionImpl) factory.getConnection(spec);
		try
		{
			BaanDLLCall call = new BaanDLLCall();
			call.attachConnection(connection);
			HttpXmlResponse response = new HttpXmlDispatchCall(call).doCall(request);
			LOG.info(Logger.EVENT_SUCCESS, request + " answered " + response);
			return response;
		}
		finally
		{
			connection.close();
			factory.destroy();
		}
	}
}
