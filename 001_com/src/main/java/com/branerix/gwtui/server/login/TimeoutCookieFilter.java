/*
 * Adds a cookie to every HTTP response that passes this filter, holding the current time in Unix
 * seconds. The cookie is added only when both a domain and a name are configured. init reads both
 * values from the ConfigManager and creates the handler, and doFilter uses it before passing the
 * request on.
 */
package com.branerix.gwtui.server.login;

import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.ContextListener;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Sets a cookie on each HTTP response. This cookie is used by IFS for session
 * timeout handling.
 * 
 */
public class TimeoutCookieFilter implements Filter {
	private static final Logger LOG = ESAPI.getLogger(TimeoutCookieFilter.class);

	/**
	 * This field stays null when either setting is empty, and the filter then only passes requests
	 * through.
	 */
	private CookieHandler m_cookieHandler;

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		if (m_cookieHandler != null && response instanceof HttpServletResponse) {
			// The cookie is added before the chain runs, while the response is still uncommitted.
			m_cookieHandler.handleResponse((HttpServletResponse) response);
		}
		chain.doFilter(request, response);
	}

	@Override
	public void init(FilterConfig config) throws ServletException {
		ConfigManager configManager = ContextListener.getConfigManager(config.getServletContext());
		String cookieDomain = configManager.getProperties().getLoginSettings().getIfsCookieDomain();
		String cookieName = configManager.getProperties().getLoginSettings().getIfsCookieName();

		if (!cookieDomain.isEmpty() && !cookieName.isEmpty()) {
			m_cookieHandler = new CookieHandler(cookieDomain, cookieName);
			LOG.info(Logger.EVENT_UNSPECIFIED, "domain=" + cookieDomain + ", name=" + cookieName);
		}
	}

	private static class CookieHandler {
		private final String m_name;
		private final String m_domain;

		public CookieHandler(String a_domain, String a_name) {
			m_name = a_name;
			m_domain = a_domain;
		}

		public void handleResponse(HttpServletResponse a_response) {
			// Milliseconds are divided down to whole seconds, so 1700000000123 ms becomes
			// "1700000000". Each response refreshes the value.
			Cookie newCookie = new Cookie(m_name, Long.toString(System.currentTimeMillis() / 1000));
			newCookie.setSecure(true);
			newCookie.setHttpOnly(true);
			newCookie.setPath("/");
			newCookie.setMaxAge(-1); // non-persistent cookie
			newCookie.setDomain(m_domain);
			a_response.addCookie(newCookie);
		}
	}
}
