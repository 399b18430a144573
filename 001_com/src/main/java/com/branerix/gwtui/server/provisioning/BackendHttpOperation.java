package com.branerix.gwtui.server.provisioning;

import com.branerix.gwtui.server.erp.HttpXmlRequest;
import com.branerix.gwtui.server.erp.HttpXmlResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * One provisioning API request (/provision/v1/tenant/{tenant}...) passed on to LN's HTTP request
 * handler, and LN's response passed back to the client.
 */
public class BackendHttpOperation
{
	private static final Logger LOG = ESAPI.getLogger(BackendHttpOperation.class);

	private static final String XML_VERSION = "1.0";
	private static final String SERVICE = "provisioning";
	// Example: /provision/v1/tenant/sbq11 or /provision/v1/tenant/sbq11/delete
	private static final Pattern URI_TENANT = Pattern.compile("/provision/v\\d/tenant/(\\w+)(/.*)?");
	private static final int GROUP_TENANT_ID = 1;

	private final HttpXmlRequest m_request;
	private HttpXmlResponse m_response;

	public BackendHttpOperation(HttpServletRequest request) throws IOException
	{
		String uri = request.getRequestURI().substring(request.getContextPath().length());
		Map<String, String> headers = new LinkedHashMap<String, String>();
		for (Enumeration<String> names = request.getHeaderNames(); names.hasMoreElements();)
		{
			String name = names.nextElement();
			// the credentials stay with the web server
			if (!"authorization".equalsIgnoreCase(name) && !"cookie".equalsIgnoreCase(name))
			{
				headers.put(name, request.getHeader(name));
			}
		}
		String body = IOUtils.toString(request.getInputStream(), StandardCharsets.UTF_8);
		m_request = new HttpXmlRequest(XML_VERSION, request.getMethod(), uri, request.getProtocol(), SERVICE, headers, body);
	}

	/**
	 * @return true when the request provisions the given (farm) tenant
	 */
	public boolean isProvisionFarmTenant(String farmTenant)
	{
		Matcher matcher = URI_TENANT.matcher(m_request.getUri());
		return matcher.matches() && matcher.group(GROUP_TENANT_ID).equalsIgnoreCase(farmTenant);
	}

	/**
	 * Sends the request to LN; after a successful (2xx) response the callback is told.
	 */
	public void doCall(BackendHttpService service, OperationCallback callback)
	{
		try
		{
			m_response = service.dispatch(m_request);
		}
		catch (Exception e)
		{
			LOG.error(Logger.EVENT_FAILURE, "Cannot pass " + m_request + " to LN", e);
			m_response = HttpXmlResponse.createInternalServerError(e.getMessage());
		}
		if (m_response.getStatusCode() / 100 == 2)
		{
			callback.afterSuccess(m_request.getUri());
		}
	}

	/**
	 * Writes LN's response to the client.
	 * @return the HTTP status of the response
	 */
	public int processResponse(HttpServletResponse response) throws IOException
	{
		response.setStatus(m_response.getStatusCode());
		if (m_response.getHeaders() != null)
		{
			for (Map.Entry<String, String> header : m_response.getHeaders().entrySet())
			{
				response.setHeader(header.getKey(), header.getValue());
			}
		}
		if (m_response.hasBody())
		{
			response.setCharacterEncoding("UTF-8");
			response.getWriter().write(m_response.getBody());
			response.getWriter().flush();
		}
		return m_response.getStatusCode();
	}
}
