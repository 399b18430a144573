/*
 * Builds a plain HTML error page around one message and writes it to a response. The message is
 * either given directly or derived from an exception: a LoginException becomes the text of its
 * label code and data in the request's language, any other exception gives its message, or its
 * class name when that message is null.
 */
package com.branerix.gwtui.server.login;

import com.branerix.gwtui.server.LabelResolver;
import com.branerix.gwtui.server.LoginException;
import com.branerix.gwtui.server.util.HttpUtil;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The page shown when a log-on or the start of a page fails: a message, for a LoginException the text of its
 * label in the browser's language.
 */
public final class ErrorPage {

	private final String m_message;

	private ErrorPage(String a_message) {
		m_message = a_message;
	}

	public static ErrorPage getInstance(String a_message) {
		return new ErrorPage(a_message);
	}

	public static ErrorPage getInstance(HttpServletRequest a_request, Exception a_exception) {
		String message;
		if (a_exception instanceof LoginException) {
			LoginException loginException = (LoginException) a_exception;
			message = LabelResolver.getInstance(Utils.getLocaleLanguage(a_request))
					.getText(loginException.getLabelCode(), loginException.getData());
		} else if (a_exception.getMessage() != null) {
			message = a_exception.getMessage();
		} else {
			// An exception without a message still shows something, namely its fully qualified
			// class name.
			message = a_exception.getClass().getName();
		}
		return new ErrorPage(message);
	}

	public String getMessage() {
		return m_message;
	}

	public void render(HttpServletResponse a_response) throws IOException {
		// Set before getWriter so the writer encodes the page as UTF-8.
		a_response.setContentType("text/html; charset=utf-8");
		HttpUtil.setCacheHeaders(a_response);
		Writer out = a_response.getWriter();
		out.write("<!doctype html>\n<html>\n<head>\n<meta http-equiv='content-type' content='text/html; charset=UTF-8'>\n");
		out.write("<meta name='ROBOTS' content='NOINDEX, NOFOLLOW'>\n<title>LN UI</title>\n</head>\n<body>\n");
		// The message goes through HttpUtil.encodeHtmlEntity before it is placed inside the
		// markup.
		out.write("<div class='error-message'>" + HttpUtil.encodeHtmlEntity(m_message) + "</div>\n");
		out.write("</body>\n</html>\n");
	}
}
