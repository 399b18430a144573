/*
 * Runs a web admin session that edits the login settings: HTTPS port, authentication type, default
 * backend environment, IFS web service and application URL. It can also run the IFS configuration
 * as a background action. onSessionStart reads the stored settings and the IFS SP/IDP files into a
 * working copy, builds a two-page form, and pushes field values and command states. Change events,
 * zoom results and form commands edit only that copy, mark the session dirty and resend updates.
 * onSave copies it into the locked shared properties, and checkProgress polls the running
 * configure action, then reports its outcome and rereads storage.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.AuthenticationType;
import com.branerix.gwtui.server.ConfigurationException;
import com.branerix.gwtui.server.admin.forms.LoginConfigurationForm;
import com.branerix.gwtui.server.config.LoginSettings;
import com.branerix.gwtui.server.config.WebuiProperties;
import com.branerix.gwtui.server.ifs.IfsIdpFile;
import com.branerix.gwtui.server.ifs.IfsSpFile;
import com.branerix.gwtui.server.util.DateUtil;
import com.branerix.gwtui.server.util.HostUtil;
import com.branerix.gwtui.server.web.FourGLWebSession;
import com.branerix.gwtui.server.webserver.WebServer;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.CommandUpdate;
import com.branerix.gwtui.shared.FieldUpdate;
import com.branerix.gwtui.shared.Form;
import com.branerix.gwtui.shared.Message;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.TupleUpdate;
import com.branerix.gwtui.shared.commands.FourGLCommand;
import com.branerix.gwtui.shared.events.ChangeInfo;
import com.branerix.gwtui.shared.events.FocusInfo;

import java.io.File;
import java.util.Date;

import org.apache.commons.lang.SystemUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class LoginConfiguration extends FourGLWebSession {
	private static final Logger LOG = ESAPI.getLogger(LoginConfiguration.class);

	/**
	 * Form commands bound to form fields: one starts the IFS configure action, the other resets
	 * the application URL. Their enabled states are recomputed in sendCommandUpdates.
	 */
	private final ToolbarCommand m_configureIfs = ToolbarCommand.createFormCommand(LoginConfigurationForm.Field.IFS_DO_WS.asName());
	private final ToolbarCommand m_appurlDefault = ToolbarCommand.createFormCommand(LoginConfigurationForm.Field.IFS_DEFAULT.asName());

	private final ToolbarCommand m_commandSaveAndClose = ToolbarCommand.createStandardCommand("file.save_and_close"); //$NON-NLS-1$
	private final ToolbarCommand m_commandSave = ToolbarCommand.createStandardCommand("file.save"); //$NON-NLS-1$

	/**
	 * Working copy of the login settings, replaced on every readFromStorage. Edits stay here until
	 * onSave writes them into the shared properties.
	 */
	private LoginSettingsState m_settings;
	private IfsIdpFile m_idp;
	private IfsSpFile m_sp;
	/**
	 * Set when a configure action starts and cleared by checkProgress once that action is no
	 * longer busy.
	 */
	private FormAction m_ifsConfigureAction;
	/**
	 * Report of the last finished configure action, shown in the IFS_LOG field. It is reset to
	 * empty when a new action starts.
	 */
	private String m_actionLog = ""; //$NON-NLS-1$
	/** Form definition for this session. */
	private LoginConfigurationForm m_formDefinition;
	/** Cache of all managed environments. */
	private CurrentEnvironments m_currentEnvironments = new CurrentEnvironments();
	/**
	 * Stays null if the web server lookup throws, so the IFS configure command is never enabled,
	 * because it needs TOMCAT or JBOSS.
	 */
	private WebServer.WebserverType m_wsType;

	/**
	 * Construct object for the given session parameters
	 * @param a_application application
	 * @param a_code code
	 * @param a_title title
	 */
	public LoginConfiguration(final ApplicationState a_application, final String a_code, final String a_title) {
		super(a_application, a_code, a_title);
	}

	@Override
	public void onSessionStart() {
		try {
			// A ConfigurationException is swallowed here so the session still opens with an
			// unknown web server type.
			m_wsType = WebServer.getInstance().getType();
		}
		catch(ConfigurationException e) {
		}
		// The environment cache is filled before any change event, because BACKEND_AUTH_ENV values
		// are checked against it.
		m_currentEnvironments.build(getConfigManager());
		m_formDefinition = new LoginConfigurationForm(getApplicationState(), m_wsType, SystemUtils.IS_OS_WINDOWS);
		SessionUpdate update = getSessionUpdate();
		update.setMode(SessionUpdate.SessionMode.DETAIL);
		update.setModal(false);
		// Must run before sendFieldUpdates and sendCommandUpdates, which read m_settings, m_sp and
		// m_idp.
		readFromStorage();
		final Form form = createForm();
		update.setForm(form);
		// true also sends the initial visual states of the fields.
		sendFieldUpdates(true);
		sendCommandUpdates();
	}

	@Override
	public boolean onSave() {
		// The properties stay locked while the copy is written, and the finally block releases the
		// lock even if save throws.
		final WebuiProperties properties = getConfigManager().getAndLockProperties();
		try {
			m_settings.save(properties.getLoginSettings());
			// Clearing dirty lets sendCommandUpdates enable the IFS configure command again.
			setDirty(false);
		}
		finally {
			getConfigManager().releasePropertiesLock(properties, true);
		}
		sendCommandUpdates();
		sendMessage(Message.Severity.INFO, "mess.restart.needed"); //$NON-NLS-1$
		return true;
	}

	@Override
	public boolean onChangeEvent(final ChangeInfo a_changeInfo, final FocusInfo a_to) {
		// success only decides whether the session becomes dirty and updates are sent. The method
		// returns true in every case.
		boolean success = true;
		LoginConfigurationForm.Field field = LoginConfigurationForm.Field.toEnum(a_changeInfo.getField());
		switch(field) {
		case HTTPS_PORT:
			try {
				// A non-numeric value such as "abc" leaves the old port and the dirty flag
				// unchanged. No range check is made on the parsed number.
				m_settings.setHttpsPort(Integer.parseInt(a_changeInfo.getValue()));
			}
			catch(NumberFormatException e) {
				success = false;
			}
			break;
		case AUTH_TYPE:
			// The text is matched case-insensitively against the AuthType labels. Unknown text
			// makes AuthType.parse throw IllegalArgumentException.
			m_settings.setAuthenticationType(AuthType.parse(a_changeInfo.getValue()).asAuthenticationType());
			break;
		case BACKEND_AUTH_ENV:
			final String environment = a_changeInfo.getValue();
			// An empty value is accepted and clears the default environment. A non-empty name must
			// exist in the environment cache, otherwise an error is shown and the old value is
			// kept.
			if(!environment.isEmpty() && !m_currentEnvironments.exists(environment)) {
				sendMessage(Message.Severity.ERROR, "mess.env.exist"); //$NON-NLS-1$
				success = false;
			}
			else {
				m_settings.setDefaultEnvironment(environment);
			}
			break;
		case IFS_WS:
			m_settings.setIfsWebService(a_changeInfo.getValue());
			break;
		case IFS_APPURL:
			m_settings.setApplicationUrl(a_changeInfo.getValue());
			break;
		// Fields without a case, such as the read-only IFS fields, are ignored and do not mark the
		// session dirty.
		default:
			success = false;
			break;
		}
		if(success) {
			setDirty(true);
			sendFieldUpdates(false);
			sendCommandUpdates();
			LOG.debug(Logger.EVENT_SUCCESS, "onChangeEvent(): " + a_changeInfo.getField() + " changed to <" + a_changeInfo.getValue() + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return true;
	}

	@Override
	public boolean onZoomEvent(final ChangeInfo a_changeInfo) {
		// Opens the environment overview as a zoom session. Its selection comes back through
		// onZoomChildClose.
		startZoomSession(new EnvironmentOverview(getApplicationState(), "uigwt0010m000", getLabel("uigwt0010m000"))); //$NON-NLS-1$ //$NON-NLS-2$
		return true;
	}

	@Override
	public void onZoomChildClose(final Object a_data) {
		if(a_data != null) {
			// The selected name is sent through onChangeEvent, so it gets the same existence check
			// and dirty handling as a typed value. A null result means nothing was chosen and
			// nothing changes.
			final ChangeInfo changeInfo = new ChangeInfo(LoginConfigurationForm.Field.BACKEND_AUTH_ENV.asName(), 0, (String)a_data, false);
			onChangeEvent(changeInfo, null);
		}
	}

	@Override
	public void onFormCommand(final FourGLCommand a_commandInfo) {
		LOG.info(Logger.EVENT_SUCCESS, "Form command: " + a_commandInfo.getCommandId()); //$NON-NLS-1$
		if(a_commandInfo.getCommandId().equals(m_appurlDefault.getCommandId())) {
			m_settings.setDefaultApplicationUrl();
			setDirty(true);
			sendFieldUpdates(false);
			sendCommandUpdates();
		}
		else {
			try {
				final WebServer webServer = WebServer.getInstance();
				// Any command other than the URL reset reaches this check. On an unsupported web
				// server an error is shown even for unknown commands.
				if(webServer.isSupported()) {
					if(a_commandInfo.getCommandId().equals(m_configureIfs.getCommandId())) {
						// The action receives the working copy. Because the configure command is
						// enabled only when not dirty, this copy matches what is stored.
						m_ifsConfigureAction = new IfsConfigureAction(getConfigManager(), m_settings);
						m_actionLog = ""; //$NON-NLS-1$
						// Marks the session as running while the action executes, and
						// checkProgress then polls it.
						getSessionUpdate().setRunning(true);
						m_ifsConfigureAction.start();
					}
				}
				else {
					sendMessage(Message.Severity.ERROR, "mess.config.read.failure", "Unsupported webserver"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			catch(ConfigurationException e) {
				LOG.error(Logger.EVENT_FAILURE, "IFS configuration failed", e); //$NON-NLS-1$
				sendMessage(Message.Severity.ERROR, "mess.config.read.failure", e.getMessage()); //$NON-NLS-1$
			}
		}
	}

	@Override
	public boolean checkProgress() {
		// Returns true while the action is busy. Once it finishes, the result is handled exactly
		// once, because the reference is cleared.
		boolean inProgress = false;
		if(m_ifsConfigureAction != null) {
			if(m_ifsConfigureAction.isBusy()) {
				inProgress = true;
			}
			else {
				// The severity follows the action's success, and the action's label is used as the
				// message.
				sendMessage(m_ifsConfigureAction.isSuccessful() ? Message.Severity.INFO:Message.Severity.ERROR, m_ifsConfigureAction.getLabel());
				m_actionLog = m_ifsConfigureAction.getReport();
				m_ifsConfigureAction = null;
				// Replaces m_settings with the stored settings and reloads the IFS files, so
				// values written by the action appear in the form.
				readFromStorage(); // Re-read IFS SP/IDP files
				sendFieldUpdates(false);
			}
		}
		return inProgress;
	}

	/** Create the form definition for this user session
	 * @return the form definition */
	private Form createForm() {
		final Form form = new Form();
		addRightToolbar(form);
		addLeftToolbar(form);
		m_formDefinition.addModelDataToForm(form); // Add the Model fields
		// Page 0 of the details view is the general page and page 1 is the IFS page.
		form.setPages(new Form.Page[] {
				new Form.Page(getLabel("label.login.general"), m_formDefinition.createDetailsView(0), null), //$NON-NLS-1$
				new Form.Page(getLabel("label.login.ifs"), m_formDefinition.createDetailsView(1), null) //$NON-NLS-1$
		});
		return form;
	}
	
	/**
	 * Load the left tool bar in the session
	 * @param form Form to add the left toolbar to
	 */
	private void addLeftToolbar(final Form form) {
		// Adds the save-and-close and save toolbar items.
		Form.ToolBar.Item item1 = new Form.ToolBar.Item(m_commandSaveAndClose.getCommandId(), null, m_commandSaveAndClose.getDescription(), true, false, false);
		Form.ToolBar.Item item2 = new Form.ToolBar.Item(m_commandSave.getCommandId(), null, m_commandSave.getDescription(), true, false, false);
		Form.ToolBar toolBar2 = new Form.ToolBar(new Form.ToolBar.Item[] {item1, item2}, false);
		form.addToolBar(false, toolBar2);
	}
	
	/**
	 * Send field updates to the connected client 
	 * @param a_first if true, also send the initial field states
	 */
	private void sendFieldUpdates(final boolean a_first) {
		final SessionUpdate update = getSessionUpdate();
		// Read once and used below to decide whether IFS_WS is editable.
		final AuthenticationType authenticationType = m_settings.getAuthenticationType();
		TupleUpdate tuple = new TupleUpdate();
		// All fields are sent in one tuple, numbered 1.
		tuple.setNumber(1);
		FieldUpdate field = new FieldUpdate();
		field.setName(LoginConfigurationForm.Field.HTTPS_PORT.asName());
		// States are sent only on the first call. Later calls send values without a state for this
		// field.
		if(a_first) {
			field.setState(VisualState.ENABLED);
		}
		field.setValue(String.valueOf(m_settings.getHttpsPort()));
		tuple.addFieldUpdate(field);
		field = new FieldUpdate();
		field.setName(LoginConfigurationForm.Field.AUTH_TYPE.asName());
		if(a_first) {
			field.setState(VisualState.ENABLED);
		}
		// The client gets the 1-based enum index, not the label. For example, SSO_ADFS maps to
		// IFS, ordinal 2, which is sent as "3".
		field.setValue(String.valueOf(AuthType.parse(authenticationType).enumValue()));
		tuple.addFieldUpdate(field);
		field = new FieldUpdate();
		field.setName(LoginConfigurationForm.Field.BACKEND_AUTH_ENV.asName());
		if(a_first) {
			field.setState(VisualState.ENABLED);
		}
		field.setValue(m_settings.getDefaultEnvironment());
		tuple.addFieldUpdate(field);
		field = new FieldUpdate();
		field.setName(LoginConfigurationForm.Field.IFS_WS.asName());
		// The state is sent on every call, so IFS_WS becomes editable or read-only as soon as
		// AUTH_TYPE changes.
		if(authenticationType == AuthenticationType.SSO_ADFS) {
			field.setState(VisualState.ENABLED);
		}
		else {
			field.setState(VisualState.READONLY);
		}
		field.setValue(m_settings.getIfsWebService());
		tuple.addFieldUpdate(field);
		field = new FieldUpdate();
		field.setName(LoginConfigurationForm.Field.IFS_APPURL.asName());
		// getApplicationUrl fills in the default URL when the stored one is empty, so the first
		// call can already change the working copy.
		field.setValue(m_settings.getApplicationUrl());
		tuple.addFieldUpdate(field);
		field = new FieldUpdate();
		field.setName(LoginConfigurationForm.Field.IFS_RPID.asName());
		field.setValue(m_sp.getEntityId());
		field.setState(VisualState.READONLY);
		tuple.addFieldUpdate(field);
		field = new FieldUpdate();
		field.setName(LoginConfigurationForm.Field.IFS_VALID_UNTIL.asName());
		Date until = m_idp.getSigningUntilDate();
		// Sends an empty string when the IDP file gives no signing date.
		field.setValue(until == null ? "":DateUtil.printDate(until)); //$NON-NLS-1$
		field.setState(VisualState.READONLY);
		tuple.addFieldUpdate(field);
		field = new FieldUpdate();
		field.setName(LoginConfigurationForm.Field.IFS_THUMB.asName());
		field.setValue(m_idp.getSigningThumbprint());
		field.setState(VisualState.READONLY);
		tuple.addFieldUpdate(field);
		field = new FieldUpdate();
		field.setName(LoginConfigurationForm.Field.IFS_LOG.asName());
		field.setValue(m_actionLog);
		if(a_first) {
			field.setState(VisualState.READONLY);
		}
		tuple.addFieldUpdate(field);
		update.addTupleUpdate(tuple);
	}
	
	/**
	 * Send command updates to the connected client
	 */
	private void sendCommandUpdates() {
		final SessionUpdate update = getSessionUpdate();
		CommandUpdate command = new CommandUpdate();
		command.setId(new CommandId(CommandId.Type.STANDARD, "file.save_and_close")); //$NON-NLS-1$
		command.setState(VisualState.ENABLED);
		update.addCommandUpdate(command);
		command = new CommandUpdate();
		command.setId(new CommandId(CommandId.Type.STANDARD, "file.close")); //$NON-NLS-1$
		command.setState(VisualState.ENABLED);
		update.addCommandUpdate(command);
		command = new CommandUpdate();
		command.setId(new CommandId(CommandId.Type.STANDARD, "file.save")); //$NON-NLS-1$
		command.setState(VisualState.ENABLED);
		update.addCommandUpdate(command);
		// Enabled only when there are no unsaved changes, the authentication type is SSO_ADFS, and
		// the web server is TOMCAT or JBOSS.
		m_configureIfs.setEnabled(!isDirty() && (m_settings.getAuthenticationType() == AuthenticationType.SSO_ADFS) && (m_wsType == WebServer.WebserverType.TOMCAT||m_wsType == WebServer.WebserverType.JBOSS));
		update.addCommandUpdate(m_configureIfs.getCommandUpdate());
		// Disabled once the URL equals the generated default, for example right after the reset
		// command.
		m_appurlDefault.setEnabled(!m_settings.isDefaultApplicationUrl());
		update.addCommandUpdate(m_appurlDefault.getCommandUpdate());
	}

	/**
	 * Read required things from storage.
	 */
	private void readFromStorage() {
		// Builds a new working copy from the currently stored login settings plus the context path
		// used for the default URL.
		m_settings = new LoginSettingsState(getConfigManager().getProperties().getLoginSettings(), getConfigManager().getContextPath());
		final File ifsConfigDir = getConfigManager().getIfsConfigDir();
		m_idp = new IfsIdpFile(ifsConfigDir);
		m_sp = new IfsSpFile(ifsConfigDir);
	}

	/**
	 * Enumerated data type representing the different type of authentication.
	 */
	public enum AuthType {
		/**
		 * Each label is both the display text and the parse key. Declaration order fixes
		 * enumValue: BACKEND is 1, IWA is 2, IFS is 3.
		 */
		BACKEND("Backend", AuthenticationType.BACKEND), //$NON-NLS-1$
		IWA("Integrated Windows Authentication", AuthenticationType.SSO_IWA), //$NON-NLS-1$
		IFS("Infor Federation Services", AuthenticationType.SSO_ADFS); //$NON-NLS-1$

		private String m_text;
		private AuthenticationType m_authenticationType;

		private AuthType(final String a_text, final AuthenticationType authenticationTypes) {
			m_text = a_text;
			m_authenticationType = authenticationTypes;
		}

		public AuthenticationType asAuthenticationType() {
			return m_authenticationType;
		}

		@Override
		public String toString() {
			return m_text;
		}

		/**
		 * Compares case-insensitively with each label in turn. Any other text throws
		 * IllegalArgumentException.
		 */
		public static AuthType parse(final String a_text) {
			if(a_text.equalsIgnoreCase(BACKEND.m_text)) {
				return BACKEND;
			}
			if(a_text.equalsIgnoreCase(IWA.m_text)) {
				return IWA;
			}
			if(a_text.equalsIgnoreCase(IFS.m_text)) {
				return IFS;
			}
			throw new IllegalArgumentException(a_text);
		}

		/**
		 * Any AuthenticationType other than these three throws IllegalArgumentException.
		 */
		public static AuthType parse(final AuthenticationType a_authenticationType) {
			switch(a_authenticationType) {
			case BACKEND:
				return BACKEND;
			case SSO_IWA:
				return IWA;
			case SSO_ADFS:
				return IFS;
			default:
				throw new IllegalArgumentException(a_authenticationType.toString());
			}
		}

		/** Index 1 based. */
		public int enumValue() {
			return ordinal() + 1;
		}
	}

	/**
	 * Editable snapshot of the login settings. The accessors used here are overridden to read and
	 * write local fields instead of the base object.
	 */
	private static class LoginSettingsState extends LoginSettings {
		private int m_httpsPort;
		private AuthenticationType m_authenticationType;
		private String m_defaultEnvironment;
		private String m_ifsWebService;
		private String m_applicationName;
		private String m_applicationDescription;
		private final String m_contextPath;
		private String m_applicationUrl;

		public LoginSettingsState(final LoginSettings a_currentSettings, final String contextPath) {
			// The base gets null, so state lives only in the fields below, which are copied from
			// the current settings.
			super(null);
			m_contextPath = contextPath;
			m_httpsPort = a_currentSettings.getHttpsPort();
			m_authenticationType = a_currentSettings.getAuthenticationType();
			m_defaultEnvironment = a_currentSettings.getDefaultEnvironment();
			m_ifsWebService = a_currentSettings.getIfsWebService();
			m_applicationUrl = a_currentSettings.getApplicationUrl();
			m_applicationName = a_currentSettings.getIfsApplicationName();
			m_applicationDescription = a_currentSettings.getIfsApplicationDescription();
		}

		/**
		 * Recomputes the default on every call, so changing the port makes a previously default
		 * URL non-default.
		 */
		public boolean isDefaultApplicationUrl() {
			return m_applicationUrl.equals(createApplicationUrl());
		}

		public void setDefaultApplicationUrl() {
			m_applicationUrl = createApplicationUrl();
		}

		private String createApplicationUrl() {
			final StringBuilder url = new StringBuilder();
			url.append("https://"); //$NON-NLS-1$
			url.append(HostUtil.getFullyQualifiedHostName(HostUtil.getLocalHostName()));
			url.append(':');
			url.append(m_httpsPort);
			url.append(m_contextPath);
			return url.toString();
		}

		/**
		 * The IFS application name and description are not copied to the destination. The return
		 * value is always true.
		 */
		public boolean save(final LoginSettings a_destination) {
			a_destination.setHttpsPort(m_httpsPort);
			a_destination.setAuthenticationType(m_authenticationType);
			a_destination.setIfsWebService(m_ifsWebService);
			a_destination.setApplicationUrl(m_applicationUrl);
			// The default environment is written only when it differs from the destination's
			// current value.
			if(!m_defaultEnvironment.equals(a_destination.getDefaultEnvironment())) {
				a_destination.setDefaultEnvironment(m_defaultEnvironment);
			}
			return true;
		}

		@Override
		public void setHttpsPort(int a_httpsPort) {
			m_httpsPort = a_httpsPort;
		}

		@Override
		public int getHttpsPort() {
			return m_httpsPort;
		}

		@Override
		public AuthenticationType getAuthenticationType() {
			return m_authenticationType;
		}

		@Override
		public void setAuthenticationType(AuthenticationType a_authType) {
			m_authenticationType = a_authType;
		}

		@Override
		public String getDefaultEnvironment() {
			return m_defaultEnvironment;
		}

		@Override
		public void setDefaultEnvironment(String a_environmentName) {
			m_defaultEnvironment = a_environmentName;
		}

		@Override
		public void setIfsWebService(String a_webservice) {
			m_ifsWebService = a_webservice;
		}

		@Override
		public String getIfsWebService() {
			return m_ifsWebService;
		}

		@Override
		public String getIfsApplicationName() {
			// An empty name is generated once from the host name and port, for example "LN_UI_" +
			// host + "_8443", and is then kept even if the port changes.
			if(m_applicationName.isEmpty()) {
				m_applicationName = "LN_UI_" + HostUtil.getFullyQualifiedHostName(HostUtil.getLocalHostName()) + "_" + m_httpsPort; //$NON-NLS-1$ //$NON-NLS-2$
			}
			return m_applicationName;
		}

		@Override
		public void setIfsApplicationName(String a_applicationName) {
			// The application name cannot be set on the working copy. It is only read or
			// generated.
			throw new IllegalStateException();
		}

		@Override
		public String getIfsApplicationDescription() {
			// An empty description is generated once as "LN UI (" + host + ":" + port + ")", and
			// later port changes do not update it.
			if(m_applicationDescription.isEmpty()) {
				m_applicationDescription = "LN UI (" + HostUtil.getFullyQualifiedHostName(HostUtil.getLocalHostName()) + ":" + m_httpsPort + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			return m_applicationDescription;
		}

		@Override
		public void setIfsApplicationDescription(String a_applicationDescription) {
			// The description cannot be set on the working copy, just like the name.
			throw new IllegalStateException();
		}

		@Override
		public void setApplicationUrl(String a_url) {
			m_applicationUrl = a_url;
		}

		@Override
		public String getApplicationUrl() {
			// An empty URL is replaced with the generated default on first read. After that,
			// isDefaultApplicationUrl is true until the URL or port changes.
			if(m_applicationUrl.isEmpty()) {
				setDefaultApplicationUrl();
			}
			return m_applicationUrl;
		}
	}
}
