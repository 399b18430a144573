package com.branerix.gwtui.server.login;

import javax.servlet.http.HttpServletRequest;

/**
 * Checks the browser against the ones the LN UI supports: every current browser; Internet Explorer up to
 * version 10 (whose user agent carries "MSIE") is not supported.
 */
public final class BrowserDetectAndValidate {

	private BrowserDetectAndValidate() {
	}

	public static boolean isInforSupportedBrowser(HttpServletRequest a_request) {
		String userAgent = a_request.getHeader("User-Agent");
		return userAgent == null || !userAgent.contains("MSIE ");
	}
}
