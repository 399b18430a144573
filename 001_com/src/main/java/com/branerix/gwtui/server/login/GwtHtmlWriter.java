/*
 * Writes the HTML host page that loads the GWT client and hands it its startup values as a script
 * object. The public methods differ only in the page name and in how the application id is passed.
 * The application page also adds its window id and takes its cloud flag and clickjacking settings
 * from the given application, while the other pages take the settings from the thread's
 * application state. writeDocument sets the content type and cache headers, adds framing headers
 * when an application is known, and then writes and flushes the page.
 */
package com.branerix.gwtui.server.login;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.config.ClickjackingPreventionSettings;
import com.branerix.gwtui.server.util.HttpUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.Encoder;
import org.owasp.esapi.reference.DefaultEncoder;

/**
 * Writes the host pages of the GWT client (module "gwtui", served from /gwtui/ of the web application): the
 * application's page and the pages of the message window, the log, ODM and navigation web parts. Each page
 * hands its startup parameters to the client in the script variable startupParams. When the admin console's
 * clickjacking prevention is enabled, the pages may only be framed by the web application itself and the
 * trusted host (Content-Security-Policy frame-ancestors, X-Frame-Options for older browsers).
 */
public final class GwtHtmlWriter {

	private static final String MODULE_SCRIPT = "../gwtui/gwtui.nocache.js";

	private GwtHtmlWriter() {
	}

	/** The application's page; the clickjacking prevention follows the application's configuration. */
	public static void writeApplicationHtmlDocument(HttpServletResponse a_response, String a_language, Locale a_locale,
			ApplicationState a_application, String a_windowId) throws IOException {
		// Insertion order is kept, so the script lists page, applicationId, windowId and cloud in
		// this order, followed by language and locale.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("page", "application");
		params.put("applicationId", a_application.getApplicationId());
		params.put("windowId", a_windowId);
		params.put("cloud", String.valueOf(a_application.getConfigManager().isCloudEnabled()));
		writeDocument(a_response, a_language, a_locale, params, a_application);
	}

	public static void writeMessageHtmlDocument(HttpServletResponse a_response, String a_language, Locale a_locale,
			String a_applicationId, boolean a_cloud) throws IOException {
		writePage(a_response, a_language, a_locale, "message", a_applicationId, a_cloud);
	}

	public static void writeLogHtmlDocument(HttpServletResponse a_response, String a_language, Locale a_locale,
			String a_applicationId, boolean a_cloud) throws IOException {
		writePage(a_response, a_language, a_locale, "log", a_applicationId, a_cloud);
	}

	public static void writeODMHtmlDocument(HttpServletResponse a_response, String a_language, Locale a_locale,
			int a_applicationId, boolean a_cloud) throws IOException {
		writePage(a_response, a_language, a_locale, "odm", String.valueOf(a_applicationId), a_cloud);
	}

	public static void writeNavigationHtmlDocument(HttpServletResponse a_response, String a_language, Locale a_locale,
			int a_applicationId, boolean a_cloud) throws IOException {
		writePage(a_response, a_language, a_locale, "navigation", String.valueOf(a_applicationId), a_cloud);
	}

	/** A page of an application's window (the caller has made it the thread's application), or a web part's (-1). */
	private static void writePage(HttpServletResponse a_response, String a_language, Locale a_locale, String a_page,
			String a_applicationId, boolean a_cloud) throws IOException {
		// Same order as the application page, without windowId.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("page", a_page);
		params.put("applicationId", a_applicationId);
		params.put("cloud", String.valueOf(a_cloud));
		// When no application state is set for the thread this is null, and writeDocument then
		// sends the page without framing headers.
		writeDocument(a_response, a_language, a_locale, params, ApplicationState.getThreadLocalApplicationState());
	}

	private static void writeDocument(HttpServletResponse a_response, String a_language, Locale a_locale,
			Map<String, String> a_params, ApplicationState a_application) throws IOException {
		a_response.setContentType("text/html; charset=utf-8");
		HttpUtil.setCacheHeaders(a_response);
		if (a_application != null) {
			setClickjackingHeaders(a_response, a_application.getConfigManager().getProperties().getClickjackingPreventionSettings());
		}

		Encoder enc = DefaultEncoder.getInstance();
		StringBuilder script = new StringBuilder("var startupParams = {");
		// These are added to the caller's map, so they always come last in startupParams.
		a_params.put("language", a_language);
		a_params.put("locale", a_locale.toString());
		String separator = "";
		// Example: page log, applicationId 7, cloud false, language en and locale en_US give var
		// startupParams = {"page" : "log", "applicationId" : "7", "cloud" : "false", "language" :
		// "en", "locale" : "en_US"};. Only the values are encoded for JavaScript; the keys are
		// written as they are, and a null value becomes an empty string.
		for (Map.Entry<String, String> param : a_params.entrySet()) {
			script.append(separator).append('"').append(param.getKey()).append("\" : \"")
					.append(enc.encodeForJavaScript(StringUtils.defaultString(param.getValue()))).append('"');
			separator = ", ";
		}
		script.append("};");

		// Obtained after setContentType so the UTF-8 charset applies to the writer.
		Writer out = a_response.getWriter();
		out.write("<!doctype html>\n");
		out.write("<html lang='" + enc.encodeForHTMLAttribute(a_language) + "'>\n<head>\n");
		out.write("<meta http-equiv='content-type' content='text/html; charset=UTF-8'>\n");
		out.write("<meta name='ROBOTS' content='NOINDEX, NOFOLLOW'>\n");
		out.write("<meta name='gwt:property' content='locale=" + enc.encodeForHTMLAttribute(a_locale.toString()) + "'>\n");
		out.write("<title>LN UI</title>\n");
		out.write("<script type='text/javascript'>" + script + "</script>\n");
		// A relative URL, resolved against the page's own path: a page at /app/login/start loads
		// /app/gwtui/gwtui.nocache.js.
		out.write("<script type='text/javascript' src='" + MODULE_SCRIPT + "'></script>\n");
		out.write("</head>\n<body>\n");
		out.write("<noscript>Your web browser must have JavaScript enabled in order for this application to display correctly.</noscript>\n");
		out.write("</body>\n</html>\n");
		// Flushing commits the headers and the page to the client.
		out.flush();
	}

	private static void setClickjackingHeaders(HttpServletResponse a_response, ClickjackingPreventionSettings a_settings) {
		// With prevention disabled neither header is set, so framing is left to the browser's
		// defaults.
		if (a_settings.isClickJackingPreventionEnabled()) {
			String trustedHost = a_settings.getClickJackingPreventionTrustedHostURL();
			// With a blank trusted host only the same origin may frame the page. Otherwise, for a
			// trusted host H, the headers become X-Frame-Options ALLOW-FROM H and frame-ancestors
			// 'self' H, so both the web application and H may frame it.
			if (StringUtils.isBlank(trustedHost)) {
				a_response.setHeader("X-Frame-Options", "SAMEORIGIN");
				a_response.setHeader("Content-Security-Policy", "frame-ancestors 'self'");
			} else {
				a_response.setHeader("X-Frame-Options", "ALLOW-FROM " + trustedHost);
				a_response.setHeader("Content-Security-Policy", "frame-ancestors 'self' " + trustedHost);
			}
		}
	}
}
