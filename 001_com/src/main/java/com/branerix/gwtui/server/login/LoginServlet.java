/*
 * Serves the application start URL and decides how each first request proceeds. init maps the
 * configured authentication type to a named servlet and stores that dispatcher in the
 * ConfigManager. doGet reads the servlet path and parameters, injects missing parameters through a
 * request wrapper, and then takes one of two paths. If an applicationId is present or was added,
 * it forwards to the backend login servlet or to the stored dispatcher. Otherwise it throttles the
 * request, may create a session, and writes a small HTML page that carries a new application id
 * and key. doPost disconnects a window when it receives a close request.
 */
package com.branerix.gwtui.server.login;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.AuthenticationType;
import com.branerix.gwtui.server.LabelResolver;
import com.branerix.gwtui.server.SessionState;
import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.ContextListener;
import com.branerix.gwtui.server.rpc.BackendService;
import com.branerix.gwtui.server.util.HttpUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Encoder;
import org.owasp.esapi.Logger;
import org.owasp.esapi.reference.DefaultEncoder;

public class LoginServlet extends HttpServlet {
	private static final Logger LOG = ESAPI.getLogger(LoginServlet.class);

	/**
	 * These constants are servlet names passed to getNamedDispatcher, so each must match a servlet
	 * name registered in the web application.
	 */
	private static final String BACKEND_LOGIN_SERVLET = "BackendLoginServlet";
	private static final String WAFFLE_SERVLET = "WaffleLoginServlet";
	private static final String IFS_SERVLET = "IfsLoginServlet";

	/**
	 * Holds the last first-visit time in epoch milliseconds for each remote address. The map is
	 * shared by all requests, and it is read and written only inside the synchronized addAndCheck,
	 * which serializes access to the HashMap.
	 */
	private static final Map<String, Long> m_clientList = new HashMap<String, Long>();

	/**
	 * Overlays the added parameters on the real request: a name in the map wins, and any other
	 * name falls through to the original request. Only getParameter is overridden.
	 */
	private static class LoginServletRequestWrapper extends HttpServletRequestWrapper {
		private final HashMap<String, String> m_parameters;

		public LoginServletRequestWrapper(HttpServletRequest a_request, HashMap<String, String> a_parameters) {
			super(a_request);
			m_parameters = a_parameters;
		}

		@Override
		public String getParameter(String a_name) {
			if (m_parameters.containsKey(a_name)) {
				return m_parameters.get(a_name);
			}

			return super.getParameter(a_name);
		}
	}

	@Override
	public void init(ServletConfig a_configuration) throws ServletException {
		super.init(a_configuration);

		ConfigManager configManager = ContextListener.getConfigManager(getServletContext());
		// For any type other than the three that are handled, getDispatcherName throws
		// IllegalArgumentException, and initialization then fails.
		String dispatcherName = getDispatcherName(configManager.getProperties().getAuthenticationType());
		RequestDispatcher dispatcher = getServletContext().getNamedDispatcher(dispatcherName);
		// doGet reuses this dispatcher for every forward whose path does not end in "/login".
		configManager.setAuthDispatcher(dispatcher);

		LOG.info(Logger.EVENT_SUCCESS, "Initialization completed");
	}

	public void doGet(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException {
		HttpServletRequest request = a_request;
		// An unsupported browser gets only a localized error page, with no forwarding and no
		// session handling.
		if (!BrowserDetectAndValidate.isInforSupportedBrowser(request)) {
			ErrorPage errorPage = ErrorPage.getInstance(LabelResolver.getInstance(Utils.getLocaleLanguage(request)).getText("mess.browser.compliance"));
			errorPage.render(a_response);
			return;
		}

		LOG.info(Logger.EVENT_UNSPECIFIED, "doGet(): forwarding now");

		if (LOG.isDebugEnabled()) {
			logRequest(request);
		}

		try {
			String path = request.getServletPath();
			boolean logicalIdParameter = StringUtils.isNotEmpty(request.getParameter("LogicalId"));
			boolean appIdParameter = StringUtils.isNotEmpty(request.getParameter("applicationId"));
			boolean settingsParameter = Boolean.parseBoolean(request.getParameter("settings"));
			boolean settingsUrl = path.endsWith("/settings");
			boolean standalone = path.endsWith("/standalone");
			boolean environments = path.endsWith("/environments");
			boolean profiles = path.endsWith("/profiles");

			HashMap<String, String> addedParameters = new HashMap<String, String>();
			// The local flag is set as well, so the applicationId decision below sees settings
			// mode even when no settings parameter was sent.
			if (settingsUrl) {
				addedParameters.put("settings", "true");
				settingsParameter = true;
			}
			if (standalone) {
				addedParameters.put("shell", "true");
			}
			if (environments) {
				addedParameters.put("environments", "true");
			}
			if (profiles) {
				addedParameters.put("profiles", "true");
			}
			// Worked cases: with no parameters, LogicalId is absent, so a new id is added and the
			// request is forwarded. For "/standalone?LogicalId=X", standalone is true, so a new id
			// is added. For a plain path with "?LogicalId=X", no id is added, and the bootstrap
			// page is written instead.
			if ((appIdParameter == false) && (logicalIdParameter == false || standalone || settingsParameter)) {
				addedParameters.put("applicationId", ApplicationState.getNextApplicationId());
				appIdParameter = true;
			}

			// The request is wrapped only when something was added, so unchanged requests are
			// forwarded as they arrived.
			if (!addedParameters.isEmpty()) {
				request = new LoginServletRequestWrapper(request, addedParameters);
			}

			if (appIdParameter) {
				RequestDispatcher dispatcher;
				// A "/login" path always goes to the backend login servlet, whatever
				// authentication type is configured.
				if (path.endsWith("/login")) {
					dispatcher = getServletContext().getNamedDispatcher(BACKEND_LOGIN_SERVLET);
				} else {
					dispatcher = ContextListener.getConfigManager(getServletContext()).getAuthDispatcher();
				}
				dispatcher.forward(request, a_response);
			} else {
				preventDuplicateSession(request);
				determineApplicationId(request, a_response);
			}
		} catch (Exception e) {
			// Any failure while forwarding or writing becomes a rendered error page with status
			// 500.
			ErrorPage errorPage = ErrorPage.getInstance(request, e);
			errorPage.render(a_response);
			a_response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

			LOG.error(Logger.EVENT_FAILURE, "doGet() failed", e);
		}
	}

	/**
	 * Writes some debugging info.
	 * 
	 * @param request
	 */
	private void logRequest(HttpServletRequest request) {
		// getRequestURL does not include the query string, so it is appended here for the log
		// line.
		StringBuffer url = request.getRequestURL();
		if (StringUtils.isNotBlank(request.getQueryString())) {
			url.append("?").append(request.getQueryString());
		}
		LOG.debug(Logger.EVENT_SUCCESS, "GET: " + url);

		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			StringBuffer cookiesBuf = new StringBuffer();
			for (Cookie cookie : cookies) {
				// cookie values may hold session ids, so only the names are logged
				cookiesBuf.append(cookie.getName()).append("; ");
			}
			LOG.debug(Logger.EVENT_SUCCESS, "Cookies:" + cookiesBuf);
		}

		// Only the presence of the header is logged, never its credentials.
		String authHeader = request.getHeader("Authorization"); //$NON-NLS-1$
		if (authHeader != null) {
			LOG.debug(Logger.EVENT_SUCCESS, "Authorization: <present>");
		}
	}

	/**
	 * With no session, a second first-request from the same address within 1000 ms is delayed by
	 * 500 ms and gets no session. Any other request without a session gets a new one. An existing
	 * session, as on reload or a new tab, is put back into its startup phase.
	 */
	private void preventDuplicateSession(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		if (session == null) {
			if (addAndCheck(request.getRemoteAddr())) {
				// only throttle here duplicate session
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					// ignore
				}
			} else {
				// Creating the session here means the next request from this client takes the
				// existing-session branch.
				request.getSession(true);
			}
		} else {
			// page reload or duplicate window/tab
			// we treat this like an initial session request
			SessionState sessionState = SessionState.getSessionState(session);
			sessionState.setStartupPhase(true);
		}
	}

	/**
	 * Only a request with an existing session and method=close has an effect. Every other POST
	 * receives just the cache headers and an empty body.
	 */
	public void doPost(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException {
		HttpUtil.setCacheHeaders(a_response);
		HttpSession session = a_request.getSession(false);
		if (session != null) {
			String method = a_request.getParameter("method");
			if ("close".equals(method)) {
				String applicationId = a_request.getParameter("applicationId");
				String windowId = a_request.getParameter("windowId");

				LOG.info(Logger.EVENT_SUCCESS, String.format("doPost: method=close, applicationId=%s, windowId=%s",
						applicationId, windowId));
				BackendService.doDisconnect(applicationId, windowId, session);
			}
		}
	}

	private String getDispatcherName(AuthenticationType a_authenticationType) {
		String dispatcherName = "";
		switch (a_authenticationType) {
		case SSO_IWA:
			dispatcherName = WAFFLE_SERVLET;
			break;
		case SSO_ADFS:
			dispatcherName = IFS_SERVLET;
			break;
		case BACKEND:
			dispatcherName = BACKEND_LOGIN_SERVLET;
			break;
		default:
			throw new IllegalArgumentException("Authentication type " + a_authenticationType.toString());
		}
		return dispatcherName;
	}

	/**
	 * Generate the first login response to client.
	 * 
	 * @param a_request
	 * @param a_response
	 * @throws Exception
	 */
	private void determineApplicationId(HttpServletRequest a_request, HttpServletResponse a_response) throws Exception {
		// Each bootstrap page gets a fresh id. The key depends only on LogicalId: with
		// LogicalId=abc it is "applicationId:abc", and without it, it is "applicationId".
		String applicationId = ApplicationState.getNextApplicationId();
		String applicationKey = Utils.getApplicationKey(a_request);

		a_response.setContentType("text/html; charset=utf-8");
		HttpUtil.setCacheHeaders(a_response);
		// The writer is closed in the finally block, so the response is ended even when writing
		// fails.
		Writer out = a_response.getWriter();
		try {
			doWriteDocument(out, applicationId, applicationKey);
		} finally {
			out.close();
		}
	}

	/**
	 * Writes the bootstrap page: a client script, an inline startupParams object, a notice shown
	 * when JavaScript is off, and a body that calls doReLoad on load. The inline script does not
	 * define doReLoad.
	 */
	private static void doWriteDocument(Writer a_out, String a_applicationId, String a_applicationKey) throws IOException {
		Encoder enc = DefaultEncoder.getInstance();
		a_out.write("<!doctype html>"); //$NON-NLS-1$
		a_out.write("<html>"); //$NON-NLS-1$
		a_out.write("<head>"); //$NON-NLS-1$
		a_out.write("<meta http-equiv='content-type' content='text/html; charset=UTF-8'>"); //$NON-NLS-1$
		a_out.write("<meta name='ROBOTS' content='NOINDEX, NOFOLLOW'>\n");
		a_out.write("<script type='text/javascript' src='../scripts/infor-init-client.js'></script>");
		a_out.write("<script type='text/javascript' >"); //$NON-NLS-1$
		StringBuffer script = new StringBuffer();
		// Both values are escaped for a JavaScript string context so they stay inside their
		// quotes. For example, id 7 with key applicationId gives var startupParams =
		// {"applicationId" : "7","applicationKey" : "applicationId"};
		script.append("var startupParams = {\"applicationId\" : \"").append(enc.encodeForJavaScript(a_applicationId)).append("\",")
				.append("\"applicationKey\" : \"").append(enc.encodeForJavaScript(a_applicationKey)).append("\"").append("};");
		a_out.write(script.toString());
		a_out.write("</script>"); //$NON-NLS-1$
		a_out.write("<noscript aria-hidden='true'>\n"); //$NON-NLS-1$
		a_out.write(
				"<div style='width: 22em; position: absolute; left: 50%; margin-left: -11em; color: red; background-color: white; border: 1px solid red; padding: 4px; font-family: sans-serif'>\n"); //$NON-NLS-1$
		a_out.write("Your web browser must have JavaScript enabled in order for this application to display correctly.\n"); //$NON-NLS-1$
		a_out.write("</div>\n"); //$NON-NLS-1$
		a_out.write("</noscript>\n"); //$NON-NLS-1$
		a_out.write("</head>\n"); //$NON-NLS-1$
		a_out.write("<body onload='doReLoad()'>\n");
		a_out.write("</body>\n"); //$NON-NLS-1$
		a_out.write("</html>\n"); //$NON-NLS-1$
	}

	/**
	 * Add the IP address to a list of last logins and check if the last login
	 * of the same IP is less than 1000 ms ago.
	 * 
	 * @param a_ipAdress
	 * 
	 * @return if the last login of the same IP is less than 1000 ms ago
	 */
	private static synchronized boolean addAndCheck(String a_ipAdress) {
		// put returns the previous time and always stores now. So the first call returns false, a
		// call 400 ms later returns true, and a call 1500 ms after that returns false. Each
		// throttled call also restarts the 1000 ms window.
		long now = new Date().getTime();
		Long lastLoginTime = m_clientList.put(a_ipAdress, now);
		return lastLoginTime != null && (now - lastLoginTime) < 1000;
	}
}
