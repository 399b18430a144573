package com.branerix.gwtui.server.login;

import com.branerix.gwtui.server.AuthenticationType;
import com.branerix.gwtui.server.LabelResolver;
import com.branerix.gwtui.server.LoginException;
import com.branerix.gwtui.server.SessionState;
import com.branerix.gwtui.server.User;
import com.branerix.gwtui.server.erp.BackendConnection;
import com.branerix.gwtui.server.login.authentication.BasicAuthenticator;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Log-on with authentication type BACKEND: the user's name and password (HTTP basic authentication) are checked
 * by LN itself, on the environment the application is going to use; then the application is started. The
 * session remembers the user authenticated per environment. A wrong password is refused with the Basic challenge
 * and the error page.
 */
public class BackendLoginServlet extends HttpServlet {
	private static final Logger LOG = ESAPI.getLogger(BackendLoginServlet.class);

	private static final String REALM = "LN UI";

	@Override
	public void doGet(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException {
		LOG.info(Logger.EVENT_UNSPECIFIED, "doGet()");

		try {
			User user = BasicAuthenticator.processAuthHeader(a_request);
			if (user == null) {
				BasicAuthenticator.sendAuthChallenge(a_response, REALM);
				return;
			}
			ApplicationLauncher launcher = ApplicationLauncher.getInstance(a_request, AuthenticationType.BACKEND, user);
			if (!launcher.isApplicationStarted()) {
				if (!authenticate(a_request, launcher, user)) {
					LOG.warning(Logger.SECURITY_FAILURE, "Backend authentication failed for " + user);
					BasicAuthenticator.sendAuthChallenge(a_response, REALM);
					ErrorPage.getInstance(LabelResolver.getInstance(Utils.getLocaleLanguage(a_request))
							.getText("mess.login.failure")).render(a_response);
					return;
				}
				launcher.startApplication();
			}
			launcher.startWindow(a_response);
		} catch (Exception e) {
			a_response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			ErrorPage.getInstance(a_request, e).render(a_response);

			LOG.error(Logger.EVENT_FAILURE, "Authentication failed", e);
		}
	}

	/**
	 * Authenticates the user against LN on the application's environment, unless this session has done so already
	 * with the same credentials.
	 */
	private static boolean authenticate(HttpServletRequest a_request, ApplicationLauncher a_launcher, User a_user)
			throws LoginException {
		SessionState sessionState = SessionState.getSessionState(a_request.getSession());
		String environment = a_launcher.getEnvironment();
		User known = sessionState.getBackendAuthUser(environment);
		if (known != null && known.getName().equals(a_user.getName()) && known.getPassword().equals(a_user.getPassword())) {
			return true;
		}
		boolean authenticated = new BackendConnection(0).backendAuthenticate(a_launcher.getConnectionSpec());
		if (authenticated) {
			sessionState.addBackendAuthUser(environment, a_user);
			LOG.info(Logger.EVENT_SUCCESS, "Backend authentication successful for " + a_user + " on " + environment);
		}
		return authenticated;
	}
}
