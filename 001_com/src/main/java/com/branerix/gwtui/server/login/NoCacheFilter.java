package com.branerix.gwtui.server.login;

import com.branerix.gwtui.server.util.HttpUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * Sets HTTP headers to avoid caching of all requests. Do not use for resource
 * requests to static files.
 * 
 */
public class NoCacheFilter implements Filter {
	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest a_request, ServletResponse a_response, FilterChain a_chain) throws IOException, ServletException {
		// Responses that are not HTTP pass through without headers.
		if (a_response instanceof HttpServletResponse) {
			HttpUtil.setCacheHeaders((HttpServletResponse) a_response);
		}
		// Headers are set before the chain runs, because they can no longer be changed once the
		// servlet has committed the response.
		a_chain.doFilter(a_request, a_response);
	}

	@Override
	public void init(FilterConfig a_config) throws ServletException {
	}
}
