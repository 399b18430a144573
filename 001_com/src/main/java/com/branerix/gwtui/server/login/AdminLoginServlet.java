/*
 * Each GET either accepts a digest answer to the challenge stored in the session or issues a fresh
 * challenge with status 401. The order matters: the challenge must be in SessionState before the
 * client answers, because the next request is checked against it together with the request method
 * and the configured admin password.
 */
package com.branerix.gwtui.server.login;

import com.branerix.gwtui.server.AuthenticationType;
import com.branerix.gwtui.server.LabelResolver;
import com.branerix.gwtui.server.SessionState;
import com.branerix.gwtui.server.User;
import com.branerix.gwtui.server.config.ContextListener;
import com.branerix.gwtui.server.login.authentication.DigestHeader;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Log-on to the admin console (authentication type DIGEST): HTTP digest authentication against the admin password
 * of webuiProperties.xml; the challenge is kept in the SessionState. Then the admin console is started. A wrong
 * password is refused with a new challenge and the error page.
 */
public class AdminLoginServlet extends HttpServlet {
	private static final Logger LOG = ESAPI.getLogger(AdminLoginServlet.class);

	private static final String REALM = "LN UI Administration";

	@Override
	public void doGet(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException {
		LOG.info(Logger.EVENT_UNSPECIFIED, "doGet()");

		SessionState sessionState = SessionState.getSessionState(a_request.getSession());
		DigestHeader answer = DigestHeader.parse(a_request.getHeader("Authorization"));
		String password = ContextListener.getConfigManager(getServletContext()).getProperties().getAdminPassword();
		try {
			// Verification fails when no answer was parsed or it does not match the stored
			// challenge, and both cases fall through to issuing a new challenge.
			if (answer != null && answer.answers(sessionState.getChallenge(), a_request.getMethod(), password)) {
				ApplicationLauncher launcher =
						ApplicationLauncher.getInstance(a_request, AuthenticationType.DIGEST, new User(answer.get("username")));
				// When this session already runs an authenticated application with the request's
				// applicationId, starting is skipped and only a new window opens, so the success
				// entry is logged once per application.
				if (!launcher.isApplicationStarted()) {
					launcher.startApplication();
					LOG.always(Logger.SECURITY_SUCCESS, "Administrator logged on from " + a_request.getRemoteAddr());
				}
				launcher.startWindow(a_response);
				return;
			}
		} catch (Exception e) {
			// Any failure while starting answers with 500 and the error page and returns without a
			// new challenge.
			a_response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			ErrorPage.getInstance(a_request, e).render(a_response);
			LOG.error(Logger.EVENT_FAILURE, "Start of the admin console failed", e);
			return;
		}

		DigestHeader challenge = DigestHeader.createChallenge(REALM);
		sessionState.setChallenge(challenge);
		a_response.setHeader("WWW-Authenticate", challenge.toChallenge());
		a_response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		// A first request without credentials gets only the 401 challenge; the refusal is logged
		// and the error page rendered only when an answer was sent and failed.
		if (answer != null) {
			LOG.warning(Logger.SECURITY_FAILURE, "Administrator log-on refused from " + a_request.getRemoteAddr());
			ErrorPage.getInstance(LabelResolver.getInstance(Utils.getLocaleLanguage(a_request))
					.getText("mess.admin.login.failure")).render(a_response);
		}
	}
}
