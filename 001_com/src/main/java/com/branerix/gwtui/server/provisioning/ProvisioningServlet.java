package com.branerix.gwtui.server.provisioning;

import com.branerix.gwtui.server.config.ContextListener;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The provisioning API, /provision/v1/tenant/...: OAuth 1.0a signed GET and POST requests handled by the
 * configuration's {@link ProvisioningService}.
 */
@SuppressWarnings("serial")
public class ProvisioningServlet extends HttpServlet
{
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		ContextListener.getConfigManager(getServletContext()).getProvisioningService().handleRequest(request, response);
	}
}
