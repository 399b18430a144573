/*
 * Answers GET by writing the ODM HTML document with the request's language string and locale,
 * passing -1 and false unchanged.
 */
package com.branerix.gwtui.server.login;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class WebPartODMServlet extends HttpServlet {
	private static final Logger LOG = ESAPI.getLogger(WebPartODMServlet.class);

	public void doGet(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException {
		LOG.debug(Logger.EVENT_SUCCESS, "doGet()");
		// The language comes from inforCurrentLanguage or the request locale, and the locale comes
		// from inforCurrentLocale or falls back to that language.
		GwtHtmlWriter.writeODMHtmlDocument(a_response, Utils.getLanguageString(a_request), Utils.getLocaleLocale(a_request), -1, false);
	}
}
