// Stand-in for the ERP LN server: LN's HTTP request handler (ottstphttphand) serving the web UI's provisioning API.
package com.branerix.erpln.stub;

import com.branerix.erpln.util.XmlUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
 * Tenants kept in memory, served by HttpRequestHandler.HandleRequest of ottstphttphand:
 * POST /provision/v1/tenant/{id} creates the tenant with the request body (201, 409 if it exists),
 * GET /provision/v1/tenant/{id} answers its body (404 if unknown), POST /provision/v1/tenant/{id}/delete removes it.
 * Answers are JSON.
 */
public class TenantService {

	private static final Pattern URI_TENANT = Pattern.compile("/provision/v\\d/tenant/(\\w+)(/delete)?");

	private final Map<String, String> m_tenants = new LinkedHashMap<>();

	/**
	 * Adds the tenants of a tenants file: lines {@code tenant json-document}, # starts a comment.
	 */
	public synchronized void load(Path a_file) throws IOException {
		for (String line : Files.readAllLines(a_file, StandardCharsets.UTF_8)) {
			String[] fields = line.trim().split("\\s+", 2);
			if (fields.length == 2 && !fields[0].startsWith("#")) {
				m_tenants.put(fields[0], fields[1]);
			}
		}
	}

	/**
	 * Serves ottstphttphand on the server.
	 */
	public void registerOn(ErpLnServer a_server) {
		a_server.register("ottstphttphand", "HttpRequestHandler.HandleRequest", this::handle);
	}

	private synchronized void handle(FunctionCall a_call) throws FunctionException {
		Element request = a_call.getElement("HttpRequest");
		if (request == null) {
			throw new FunctionException("Parameter HttpRequest missing");
		}
		String method = Xml.childText(request, "Method");
		String body = Xml.childText(request, "Body");
		Matcher uri = URI_TENANT.matcher(String.valueOf(Xml.childText(request, "Uri")));
		int status;
		String answer;
		if (!uri.matches()) {
			status = 404;
			answer = "{ \"message\": \"No such resource\" }";
		} else {
			String tenant = uri.group(1);
			boolean delete = uri.group(2) != null;
			if ("GET".equals(method) && !delete) {
				status = m_tenants.containsKey(tenant) ? 200 : 404;
				answer = m_tenants.containsKey(tenant) ? m_tenants.get(tenant) : "{ \"message\": \"Tenant " + tenant + " not found\" }";
			} else if ("POST".equals(method) && delete) {
				status = m_tenants.remove(tenant) != null ? 200 : 404;
				answer = "{ \"tenant\": \"" + tenant + "\" }";
			} else if ("POST".equals(method) && !m_tenants.containsKey(tenant)) {
				m_tenants.put(tenant, body == null || body.isEmpty() ? "{ \"tenant\": \"" + tenant + "\" }" : body);
				status = 201;
				answer = m_tenants.get(tenant);
			} else {
				status = "POST".equals(method) ? 409 : 405;
				answer = "{ \"message\": \"" + method + " not possible for tenant " + tenant + "\" }";
			}
		}
		Element response = Xml.newRoot("HttpResponse");
		response.setAttribute("version", request.getAttribute("version"));
		XmlUtil.createChildElementWithText(response, "StatusCode", Integer.toString(status));
		XmlUtil.createChildElementWithText(response, "HttpVersion", "HTTP/1.1");
		XmlUtil.createChildElementWithText(XmlUtil.createChildElement(response, "Headers"), "Content-Type", "application/json");
		XmlUtil.createChildElementWithText(response, "Body", answer);
		a_call.setReturnValue(Integer.toString(status));
		a_call.setOut("HttpResponse", response);
	}
}
