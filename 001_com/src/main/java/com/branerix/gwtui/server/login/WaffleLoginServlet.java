package com.branerix.gwtui.server.login;

import com.branerix.gwtui.server.AuthenticationType;
import com.branerix.gwtui.server.LoginException;
import com.branerix.gwtui.server.User;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Windows IWA authentication receiver servlet (starts a session and returns the
 * applicationId to create an identity).
 * 
 */
public class WaffleLoginServlet extends HttpServlet {
	private static final Logger LOG = ESAPI.getLogger(WaffleLoginServlet.class);

	@Override
	public void doGet(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException {
		LOG.info(Logger.EVENT_UNSPECIFIED, "doGet()");

		try {
			// The user is resolved before the launcher is created. A missing remote user fails
			// inside IwaUtils and ends in the error page with status 500.
			ApplicationLauncher launcher = ApplicationLauncher.getInstance(a_request, AuthenticationType.SSO_IWA, getUser(a_request));

			// The application is started only once per launcher, while a window is started on
			// every request.
			if (!launcher.isApplicationStarted()) {
				launcher.startApplication();
			}
			launcher.startWindow(a_response);
		} catch (Exception e) {
			ErrorPage errorPage = ErrorPage.getInstance(a_request, e);
			errorPage.render(a_response);
			a_response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

			LOG.error(Logger.EVENT_FAILURE, "Authentication failed", e);
		}
	}

	/**
	 * Authenticates the user by accepting the Windows IWA authenticated user.
	 * 
	 * @param a_request
	 * @return the authenticated user
	 * @throws LoginException
	 */
	private User getUser(HttpServletRequest a_request) throws LoginException {
		User authUser = IwaUtils.getUser(a_request.getRemoteUser());
		LOG.info(Logger.EVENT_SUCCESS, "Windows Authentication successful for " + authUser);
		return authUser;
	}
}
