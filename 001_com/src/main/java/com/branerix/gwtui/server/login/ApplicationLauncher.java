package com.branerix.gwtui.server.login;

import com.branerix.component.shared.HighContrast;
import com.branerix.component.shared.UiSkin;
import com.branerix.erpln.jca.ConnectionSpecImpl;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.AuthenticationType;
import com.branerix.gwtui.server.LoginException;
import com.branerix.gwtui.server.SessionState;
import com.branerix.gwtui.server.User;
import com.branerix.gwtui.server.WindowState;
import com.branerix.gwtui.server.erp.ConnectionSpecFactory;
import com.branerix.gwtui.server.erp.ERPApplicationState;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Starts the application of an authenticated user for the request: the admin console (Digest log-on), the user
 * settings portal (request parameter settings=true) or the LN UI, whose connection to LN is set up from the
 * configured environment and the user's profile (request parameters LogicalId, or startupArgument naming the
 * environment, and profile); then writes the application's host page.
 */
public final class ApplicationLauncher {

	private static final Logger LOG = ESAPI.getLogger(ApplicationLauncher.class);

	private final HttpServletRequest m_request;
	private final AuthenticationType m_authType;
	private final User m_user;
	private final SessionState m_sessionState;
	private final String m_applicationId;
	private ConnectionSpecFactory m_specFactory;
	private ConnectionSpecImpl m_spec;

	private ApplicationLauncher(HttpServletRequest a_request, AuthenticationType a_authType, User a_user) {
		m_request = a_request;
		m_authType = a_authType;
		m_user = a_user;
		m_sessionState = SessionState.getSessionState(a_request.getSession());
		String applicationId = a_request.getParameter("applicationId");
		m_applicationId = StringUtils.isBlank(applicationId) ? ApplicationState.getNextApplicationId() : applicationId;
	}

	public static ApplicationLauncher getInstance(HttpServletRequest a_request, AuthenticationType a_authType, User a_user) {
		return new ApplicationLauncher(a_request, a_authType, a_user);
	}

	private boolean isSettings() {
		return Boolean.parseBoolean(m_request.getParameter("settings"));
	}

	/** @return whether this session already runs an authenticated application of the request's applicationId */
	public boolean isApplicationStarted() {
		ApplicationState application = m_sessionState.getApplicationState(m_applicationId);
		return application != null && application.isAuthenticated();
	}

	/**
	 * The connection to LN the user's application would get (the environment, the profile); null for the admin
	 * console.
	 *
	 * @throws LoginException when no environment or profile is configured for the request
	 */
	public ConnectionSpecImpl getConnectionSpec() throws LoginException {
		if (m_authType == AuthenticationType.DIGEST) {
			return null;
		}
		if (m_spec == null) {
			boolean secure = m_authType.isSecure();
			m_specFactory = new ConnectionSpecFactory(m_sessionState.getConfigManager(), m_user);
			String logicalId = m_request.getParameter("LogicalId");
			String environment = m_request.getParameter("startupArgument");
			String profile = StringUtils.defaultString(m_request.getParameter("profile"));
			if (StringUtils.isNotBlank(logicalId)) {
				m_spec = m_specFactory.createConnectionSpecForLogicalId(secure, logicalId, profile);
			} else if (StringUtils.isNotBlank(environment)) {
				m_spec = m_specFactory.createConnectionSpecForEnvironment(secure, environment, profile);
			} else {
				m_spec = m_specFactory.createConnectionSpecFromUserSettings(secure);
			}
			if (m_spec == null) {
				throw new LoginException("mess.login.profile", profile);
			}
		}
		return m_spec;
	}

	/** @return the environment of the connection to LN */
	public String getEnvironment() throws LoginException {
		getConnectionSpec();
		return m_specFactory.getUserProfile().getEnvironment();
	}

	/** Creates the application, marks it authenticated for the user and, for the LN UI, connects it to LN. */
	public void startApplication() throws LoginException {
		ApplicationState application;
		if (m_authType == AuthenticationType.DIGEST) {
			application = m_sessionState.createAdminApplicationState(m_applicationId);
		} else if (isSettings()) {
			application = m_sessionState.createConfigApplicationState(m_applicationId,
					m_request.getParameter("startupSession"), Boolean.parseBoolean(m_request.getParameter("fromMingle")),
					HighContrast.strToEnum(StringUtils.defaultString(m_request.getParameter("highContrast"))),
					UiSkin.strToEnum(StringUtils.defaultString(m_request.getParameter("uiSkin"))));
		} else {
			ConnectionSpecImpl spec = getConnectionSpec();
			ERPApplicationState erpApplication =
					m_sessionState.createErpApplicationState(m_applicationId, m_specFactory.getUserProfile());
			erpApplication.saveClientLocation(ClientLocation.getInstance(m_request));
			erpApplication.updateClientLocation(spec);
			erpApplication.connectAsync(spec);
			application = erpApplication;
		}
		application.setAuthType(m_authType);
		application.setAuthenticated(m_user);
		application.setLocale(Utils.getLocaleLanguage(m_request));
		application.setUserAgent(m_request.getHeader("User-Agent"));
		application.setInforTimeZone(m_request.getParameter("inforTimeZone"));
		m_sessionState.setAuthenticated(m_user.getName(), true);
		LOG.info(Logger.EVENT_SUCCESS, "Started " + application + ", applicationId=" + m_applicationId);
	}

	/**
	 * Opens the application's first window (with the web UI id of the embedding page, parameter webuiId) and
	 * writes the application's host page.
	 */
	public void startWindow(HttpServletResponse a_response) throws IOException {
		ApplicationState application = m_sessionState.getApplicationState(m_applicationId);
		WindowState window = application.createWindowState();
		window.setWebuiId(StringUtils.defaultString(m_request.getParameter("webuiId")));
		GwtHtmlWriter.writeApplicationHtmlDocument(a_response, Utils.getLanguageString(m_request),
				Utils.getLocaleLocale(m_request), application, window.getWindowId());
	}
}
