package com.branerix.gwtui.server.login.authentication;

import com.branerix.gwtui.server.User;
import com.branerix.gwtui.server.util.HttpUtil;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.owasp.esapi.errors.ValidationException;

/**
 * HTTP basic authentication (RFC 7617): reads the user's credentials from the Authorization header, or asks the
 * client for them.
 */
public final class BasicAuthenticator {

	private static final String BASIC = "Basic ";

	private BasicAuthenticator() {
	}

	/**
	 * @return the user with the password of the request's Basic credentials, null when the request has none
	 */
	public static User processAuthHeader(HttpServletRequest a_request) throws ValidationException {
		String header = HttpUtil.getAuthHeader(a_request);
		if (!header.regionMatches(true, 0, BASIC, 0, BASIC.length())) {
			return null;
		}
		String credentials = new String(Base64.decodeBase64(header.substring(BASIC.length()).trim()), StandardCharsets.UTF_8);
		int colon = credentials.indexOf(':');
		if (colon <= 0) {
			return null;
		}
		User user = new User(credentials.substring(0, colon));
		user.setPassword(credentials.substring(colon + 1));
		return user;
	}

	/** Answers 401 with the Basic challenge of the realm. */
	public static void sendAuthChallenge(HttpServletResponse a_response, String a_realm) {
		a_response.setHeader("WWW-Authenticate", "Basic realm=\"" + a_realm + "\", charset=\"UTF-8\"");
		a_response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
	}
}
