package com.branerix.gwtui.server.login;

import com.branerix.gwtui.server.AuthenticationType;
import com.branerix.gwtui.server.User;
import com.branerix.gwtui.server.config.ContextListener;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Log-on with authentication type SSO_ADFS: IfsFilter has authenticated the user at IFS (SAML); the user comes
 * from the SAML token kept in the session, then the application is started.
 */
public class IfsLoginServlet extends HttpServlet {
	private static final Logger LOG = ESAPI.getLogger(IfsLoginServlet.class);

	@Override
	public void doGet(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException {
		LOG.info(Logger.EVENT_UNSPECIFIED, "doGet()");

		try {
			User user = ContextListener.getConfigManager(getServletContext()).getTokenHandler().getUser(a_request.getSession());
			ApplicationLauncher launcher = ApplicationLauncher.getInstance(a_request, AuthenticationType.SSO_ADFS, user);
			if (!launcher.isApplicationStarted()) {
				launcher.startApplication();
			}
			launcher.startWindow(a_response);
		} catch (Exception e) {
			a_response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			ErrorPage.getInstance(a_request, e).render(a_response);

			LOG.error(Logger.EVENT_FAILURE, "Authentication failed", e);
		}
	}
}
