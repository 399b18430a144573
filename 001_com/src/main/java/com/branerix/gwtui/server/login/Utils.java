package com.branerix.gwtui.server.login;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.LocaleUtils;
import org.apache.commons.lang.StringUtils;

public class Utils {
	/**
	 * Returns the locale in the <tt>Locale</tt> format
	 * e.g. <tt>en-us</tt> is returned as (<tt>en_US</tt> ).
	 * Default locale is <tt>en-US</tt>.
	 * 
	 * @param a_request
	 * @return locale in Locale format
	 */
	public static String getLocaleString(HttpServletRequest a_request) {
		String locale = a_request.getParameter("inforCurrentLocale");
		if (StringUtils.isEmpty(locale)) {
			locale = getLanguageString(a_request);
		}
		// Only hyphens are changed; case is kept, so "en-us" becomes "en_us".
		return locale.replace("-", "_");
	}

	/**
	 * Returns language in the <tt>Locale</tt> format e.g.
	 * <tt>en-us</tt> is returned as (<tt>en_US</tt> ). Default locale
	 * is <tt>en-US</tt>.
	 * 
	 * @param a_request
	 * @return language in Locale format
	 */
	public static String getLanguageString(HttpServletRequest a_request) {
		String language = a_request.getParameter("inforCurrentLanguage");
		if (StringUtils.isEmpty(language)) {
			Locale locale = a_request.getLocale();
			language = locale.getLanguage();
			// Comparing against new Locale("he") matches whichever code this JVM reports for
			// Hebrew.
			if (language.equals(new Locale("he").getLanguage())) {
				language = "he"; // Locale may report Hebrew as "iw".
			}
			if (!StringUtils.isEmpty(locale.getCountry())) {
				language = language + "-" + locale.getCountry();
			}
		}
		// Covers a request locale whose language is empty.
		if (StringUtils.isEmpty(language)) {
			language = "en-US";
		}
		return language.replace("-", "_");
	}

	/**
	 * Returns the locale in the <tt>Locale</tt> format
	 * 
	 * @param a_request
	 * @return language in Locale format
	 */
	public static Locale getLocaleLanguage(HttpServletRequest a_request) {
		String languageString = getLanguageString(a_request);
		return toLocale(languageString);
	}

	/**
	 * Returns the locale in the <tt>Locale</tt> format
	 * 
	 * @param a_request
	 * @return locale in Locale format
	 */
	public static Locale getLocaleLocale(HttpServletRequest a_request) {
		return toLocale(getLocaleString(a_request));
	}

	/**
	 * Take care for malformed language strings. Sometimes web browser send
	 * in a weird language which Java does not understand. In this case we
	 * take the first language only to solve the problem.
	 * 
	 * @param a_languageString
	 * @return a Locale
	 */
	private static Locale toLocale(String a_languageString) {
		Locale locale = null;
		try {
			locale = LocaleUtils.toLocale(a_languageString);
		} catch (IllegalArgumentException e) {
			// Keeps the first two characters of a string Java cannot parse. For example,
			// "en_US,de" retries as "en".
			a_languageString = a_languageString.substring(0, 2);
			locale = LocaleUtils.toLocale(a_languageString);
		}
		return locale;
	}

	/**
	 * Returns the application key for the logical ID from the request.
	 * 
	 * @param a_request
	 * @return the applicationKey to be used in session management. This
	 *         prevents mix-up when an existing cookie is used and another shell
	 *         is launched with a different application are opened without re-starting
	 *         the browser
	 */
	public static String getApplicationKey(HttpServletRequest a_request) {
		// Gives "applicationId" or "applicationId:" plus the LogicalId. For example, LogicalId
		// "lid1" gives "applicationId:lid1".
		String logicalId = a_request.getParameter("LogicalId");
		String applicationKey = "applicationId";
		if (StringUtils.isNotEmpty(logicalId)) {
			applicationKey = applicationKey + ":" + logicalId;
		}
		return applicationKey;
	}

}
