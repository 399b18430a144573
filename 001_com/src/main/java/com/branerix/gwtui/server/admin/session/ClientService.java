/*
 * Runs an admin web session with two tabs: one edits the client service settings (enabled flag,
 * OAuth consumer key and secret plus a confirmation), and the other runs a connection test with
 * typed credentials against a named environment. The settings live in the inner
 * ClientServiceState, which is rebuilt from configuration on start and on revert and written back
 * under the properties lock on save; the save fails when the secret and its confirmation differ.
 * Only edits to the settings fields mark the session dirty, while environment, user name, password
 * and tenant feed only the test. The test starts an action, and checkProgress polls it and shows
 * its result in a dialog with an OK option.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.component.shared.VisualState;
import com.branerix.erpln.jca.ConnectionSpecImpl;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.HasUser;
import com.branerix.gwtui.server.User;
import com.branerix.gwtui.server.admin.forms.ClientServiceForm;
import com.branerix.gwtui.server.config.ClientServiceSettings;
import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.Environment;
import com.branerix.gwtui.server.config.WebuiProperties;
import com.branerix.gwtui.server.lnwebservice.CredentialValidator;
import com.branerix.gwtui.server.util.HostUtil;
import com.branerix.gwtui.server.web.FourGLWebSession;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.CommandUpdate;
import com.branerix.gwtui.shared.FieldUpdate;
import com.branerix.gwtui.shared.Form;
import com.branerix.gwtui.shared.Input;
import com.branerix.gwtui.shared.Message;
import com.branerix.gwtui.shared.Option;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.TupleUpdate;
import com.branerix.gwtui.shared.commands.FourGLCommand;
import com.branerix.gwtui.shared.events.ChangeInfo;
import com.branerix.gwtui.shared.events.FocusInfo;

/**
 * Web Session to edit client service configuration details.
 */
public class ClientService extends FourGLWebSession {
    /**
     * Each toolbar command keeps its id and enabled state, and getCommandUpdate turns that state
     * into the update sent to the client.
     */
    private final ToolbarCommand m_commandSaveAndClose = ToolbarCommand.createStandardCommand("file.save_and_close");
    private final ToolbarCommand m_commandSave = ToolbarCommand.createStandardCommand("file.save");
    private final ToolbarCommand m_commandRevertToSaved = ToolbarCommand.createStandardCommand("file.revert");
    /**
     * The test connection command is a form command named after the form's test field, so
     * onFormCommand matches it by id.
     */
    private final ToolbarCommand m_testConn = ToolbarCommand.createFormCommand(ClientServiceForm.Field.TEST_CONNECTION.asName());
    /**
     * Stays null until readStateFromConfiguration runs in onSessionStart; change events, save and
     * field updates all dereference it.
     */
    private ClientServiceState m_state;
    /**
     * The environment, user name, password and tenant fields start empty, are used only for the
     * connection test and are never written to configuration.
     */
    private String m_environment = "";
    private String m_username = "";
    private String m_password = "";
    private String m_tenant = "";
    /**
     * Null until the first test is started; it then keeps the most recently started test action.
     */
    private FormAction m_currentAction;
    /**
     * Fixed at construction from the cloud setting; it decides whether the tenant field is shown
     * and whether a tenant is set on the test user.
     */
    private final boolean m_multiTenant;
    /**
     * Computed once at construction, so a port change made later in the same session is not
     * reflected in the displayed URL.
     */
    private final String m_serviceUrl;
    private final ClientServiceForm m_formDefinition;
    /**
     * Holds the known environment names, filled on session start; it is used only to warn about
     * unknown names, never to reject them.
     */
    private CurrentEnvironments m_currentEnvironments = new CurrentEnvironments();

    /**
     * Constructor of a ClientService.
     * @param a_application
     *            application state
     * @param a_code
     *            webSession code
     * @param a_title
     *            webSession title
     */
    public ClientService(ApplicationState a_application, String a_code, String a_title) {
        super(a_application, a_code, a_title);
        // This must be set before the form definition is created, because that constructor
        // receives the flag.
        m_multiTenant = getConfigManager().isCloudEnabled();
        m_formDefinition = new ClientServiceForm(a_application, m_multiTenant);
        m_serviceUrl = getServiceUrl(getConfigManager());
    }

    @Override
    public void onSessionStart() {
        ConfigManager configManager = getConfigManager();
        // Built before any change event can ask whether an environment exists.
        m_currentEnvironments.build(configManager);
        SessionUpdate update = getSessionUpdate();
        update.setMode(SessionUpdate.SessionMode.DETAIL);
        update.setModal(false);
        Form form = createForm();
        update.setForm(form);
        // Save-and-close is always enabled; save, revert and test get their states from
        // sendCommandUpdates, which readStateFromConfiguration calls.
        m_commandSaveAndClose.setEnabled(true);
        update.addCommandUpdate(m_commandSaveAndClose.getCommandUpdate());
        CommandUpdate command = new CommandUpdate();
        command.setId(new CommandId(CommandId.Type.STANDARD, "file.close"));
        command.setState(VisualState.ENABLED);
        update.addCommandUpdate(command);
        // This creates m_state and clears dirty, and it must come before sendFieldUpdates, which
        // reads m_state.
        readStateFromConfiguration();
        // Passing true also sets the visual states and password masking; later calls send values
        // only.
        sendFieldUpdates(true);
    }

    private Form createForm() {
        Form form = new Form();
        m_formDefinition.addModelDataToForm(form);
        addRightToolbar(form);
        addLeftToolbar(form);

        String tabConfigTitle = getLabel("label.configuration");
        String tabTestTitle = getLabel("label.details.test");
        // The tab order follows the form's tab ordinals: SETTINGS first, then TEST.
        form.setPages(new Form.Page[] {
            new Form.Page(tabConfigTitle, m_formDefinition.createDetailsView(ClientServiceForm.Tab.SETTINGS.ordinal()), null),
            new Form.Page(tabTestTitle, m_formDefinition.createDetailsView(ClientServiceForm.Tab.TEST.ordinal()), null)});
        return form;
    }

    @Override
    public boolean onSave() {
        ConfigManager configManager = getConfigManager();
        boolean saved = false;
        // The lock is released with the saved result, so a secret mismatch passes false and a
        // successful persist passes true.
        WebuiProperties properties = configManager.getAndLockProperties();
        try {
            saved = m_state.persist(properties);
            if (saved) {
                // On a mismatch the dirty flag stays set, so save and revert remain enabled for a
                // corrected retry.
                setDirty(false);
            }
            sendCommandUpdates();
        } finally {
            configManager.releasePropertiesLock(properties, saved);
        }
        return saved;
    }

    @Override
    public void onRevert() {
        readStateFromConfiguration();
        sendFieldUpdates(false);
    }

    @Override
    public boolean onChangeEvent(ChangeInfo a_changeInfo, FocusInfo a_to) {
        ClientServiceForm.Field field = ClientServiceForm.Field.toEnum(a_changeInfo.getField());
        String fieldValue = a_changeInfo.getValue();
        // Only the four settings fields set this; test-only fields leave dirty unchanged, so
        // editing the user name right after a save keeps save disabled.
        boolean dirty = false;
        switch (field) {
            case SERVICE_STATE:
                m_state.setEnabled(fieldValue);
                dirty = true;
            break;
            case OAUTH_KEY:
                m_state.setKey(fieldValue);
                dirty = true;
            break;
            case OAUTH_SECRET:
                m_state.setSecret(fieldValue);
                dirty = true;
            break;
            case OAUTH_CONFIRM_SECRET:
                m_state.setConfirmSecret(fieldValue);
                dirty = true;
            break;
            case ENVIRONMENT:
                // An unknown name only produces a warning and is still stored; onFormCommand then
                // reports an error if the environment is missing at test time.
                if (!m_currentEnvironments.exists(fieldValue)) {
                    sendMessage(Message.Severity.WARNING, "mess.env.exist");
                }
                m_environment = fieldValue;
            break;
            case USERNAME:
                m_username = fieldValue;
            break;
            case PASSWORD:
                m_password = fieldValue;
            break;
            case TENANT:
                m_tenant = fieldValue;
            break;
        default:
            // ignore
        }
        // Because this is ORed with the current flag, change events can only set dirty; it is
        // cleared only by a successful save or by revert.
        setDirty(dirty || isDirty());
        sendFieldUpdates(false);
        sendCommandUpdates();
        return true;
    }

    @Override
    public boolean onZoomEvent(ChangeInfo changeInfo) {
        // The environment overview is opened as a zoom, and the chosen value comes back through
        // onZoomChildClose.
        startZoomSession(new EnvironmentOverview(getApplicationState(), "uigwt0010m000", getLabel("uigwt0010m000")));
        return true;
    }

    @Override
    public void onZoomChildClose(Object data) {
        if (data != null) {
            // The returned data is cast to String as the environment name and routed through
            // onChangeEvent, so it gets the same existence warning and refresh as typed input.
            ChangeInfo changeInfo = new ChangeInfo(ClientServiceForm.Field.ENVIRONMENT.asName(), 0, (String) data, false);
            onChangeEvent(changeInfo, null);
            sendCommandUpdates();
        }
    }

    private void addLeftToolbar(Form form) {
        Form.ToolBar toolBar = new Form.ToolBar(new Form.ToolBar.Item[] {
            new Form.ToolBar.Item(m_commandSaveAndClose.getCommandId(), null, null, true, false, false),
            new Form.ToolBar.Item(m_commandSave.getCommandId(), null, null, true, false, false),
            new Form.ToolBar.Item(m_commandRevertToSaved.getCommandId(), null, null, true, false, false)}, false);
        form.addToolBar(false, toolBar);
    }

    /**
     * Sends every field of tuple 1; with a_first set it also marks the service URL read-only,
     * enables the editable fields and masks the secret and password fields.
     */
    private void sendFieldUpdates(boolean a_first) {
        SessionUpdate update = getSessionUpdate();
        TupleUpdate tuple = new TupleUpdate();
        tuple.setNumber(1);
        FieldUpdate field = new FieldUpdate();
        field.setName(ClientServiceForm.Field.SERVICE_URL.asName());
        if (a_first) {
            // The service URL is display-only and shows the value computed in the constructor.
            field.setState(VisualState.READONLY);
        }
        field.setValue(m_serviceUrl);
        tuple.addFieldUpdate(field);
        field = m_state.getFieldUpdate(ClientServiceForm.Field.SERVICE_STATE);
        if (a_first) {
            field.setState(VisualState.ENABLED);
        }
        tuple.addFieldUpdate(field);
        field = m_state.getFieldUpdate(ClientServiceForm.Field.OAUTH_KEY);
        if (a_first) {
            field.setState(VisualState.ENABLED);
        }
        tuple.addFieldUpdate(field);
        field = m_state.getFieldUpdate(ClientServiceForm.Field.OAUTH_SECRET);
        if (a_first) {
            field.setState(VisualState.ENABLED);
            field.setPassword(true);
        }
        tuple.addFieldUpdate(field);
        field = m_state.getFieldUpdate(ClientServiceForm.Field.OAUTH_CONFIRM_SECRET);
        if (a_first) {
            field.setState(VisualState.ENABLED);
            field.setPassword(true);
        }
        tuple.addFieldUpdate(field);
        field = new FieldUpdate();
        field.setName(ClientServiceForm.Field.ENVIRONMENT.asName());
        if (a_first) {
            field.setState(VisualState.ENABLED);
        }
        field.setValue(m_environment);
        tuple.addFieldUpdate(field);
        field = new FieldUpdate();
        field.setName(ClientServiceForm.Field.USERNAME.asName());
        if (a_first) {
            field.setState(VisualState.ENABLED);
        }
        field.setValue(m_username);
        tuple.addFieldUpdate(field);
        field = new FieldUpdate();
        field.setName(ClientServiceForm.Field.PASSWORD.asName());
        if (a_first) {
            field.setPassword(true);
            field.setState(VisualState.ENABLED);
        }
        field.setValue(m_password);
        tuple.addFieldUpdate(field);
        // The tenant field is sent only in multi-tenant mode, matching the form definition built
        // with the same flag.
        if (m_multiTenant) {
            field = new FieldUpdate();
            field.setName(ClientServiceForm.Field.TENANT.asName());
            if (a_first) {
                field.setState(VisualState.ENABLED);
            }
            tuple.addFieldUpdate(field);
        }
        update.addTupleUpdate(tuple);
    }

    private void readStateFromConfiguration() {
        // A new state object replaces the current one, discarding any unsaved edits to the
        // settings fields.
        m_state = new ClientServiceState(getConfigManager().getProperties());
        setDirty(false);
        sendCommandUpdates();
    }

    private void sendCommandUpdates() {
        SessionUpdate update = getSessionUpdate();
        // Test connection is enabled on every refresh, whatever the dirty state.
        m_testConn.setEnabled(true);
        update.addCommandUpdate(m_testConn.getCommandUpdate());
        m_commandSave.setEnabled(isDirty());
        update.addCommandUpdate(m_commandSave.getCommandUpdate());
        m_commandRevertToSaved.setEnabled(isDirty());
        update.addCommandUpdate(m_commandRevertToSaved.getCommandUpdate());
    }

    @Override
    public void onFormCommand(FourGLCommand commandInfo) {
        CommandId commandId = commandInfo.getCommandId();
        // Only the test connection command is handled here; any other form command is ignored.
        if (commandId.equals(m_testConn.getCommandId())) {
            User user = new User(m_username);
            user.setPassword(m_password);
            if (m_multiTenant) {
                user.setTenant(m_tenant);
            }
            // The environment is looked up in the current properties at test time, so the name is
            // resolved against the configuration as it stands now.
            Environment environment = getConfigManager().getProperties().getNamedEnvironment(m_environment);
            // With an unknown name an error is shown and no action starts, so m_currentAction
            // keeps any earlier action.
            if (environment == null) {
                sendMessage(Message.Severity.ERROR, "mess.login.environment", m_environment);
                return;
            }
            ConnectionSpecImpl connectionSpec = getConnectionSpec(environment);
            HasUser authenticator = null;
            // For a secure activation type the credential validator is passed as the
            // authenticator; otherwise the test receives null.
            if (Activation.valueOf(environment.getActivation()).isSecure()) {
                authenticator = CredentialValidator.getInstance(getConfigManager());
            }
            m_currentAction = new ConnectionTestAction(connectionSpec, user, environment.isUseUpn(), authenticator);
            // The session is marked running before the action starts, so the client keeps polling
            // and checkProgress reports the outcome.
            getSessionUpdate().setRunning(true);
            m_currentAction.start();
        }
    }

    @Override
    public boolean checkProgress() {
        // Returns true while the action is busy; once it has finished, a result dialog is built
        // and false is returned.
        boolean inProgress = false;
        if (m_currentAction != null) {
            if (m_currentAction.isBusy()) {
                inProgress = true;
            } else {
                buildMessage(m_currentAction);
            }
        }
        return inProgress;
    }

    /**
     * The URL is built from the https scheme, the fully qualified local host name, a colon, the
     * configured HTTPS port and then the context path, which is appended as it is.
     */
    private String getServiceUrl(ConfigManager configManager) {
        StringBuilder url = new StringBuilder();
        url.append("https://");
        url.append(HostUtil.getFullyQualifiedHostName(HostUtil.getLocalHostName()));
        url.append(':');
        url.append(configManager.getProperties().getLoginSettings().getHttpsPort());
        url.append(configManager.getContextPath());
        return url.toString();
    }

    /**
     * Copies the environment's host, activation type, port, BSE, bshell name and command into a
     * fresh connection spec.
     */
    private ConnectionSpecImpl getConnectionSpec(Environment environment) {
        ConnectionSpecImpl spec = new ConnectionSpecImpl();
        spec.setBackend(environment.getHost());
        spec.setActivationType(environment.getActivation());
        spec.setPort(environment.getPort());
        spec.setBSE(environment.getBse());
        spec.setBshellName(environment.getBshell());
        spec.setCommand(environment.getCommand());
        return spec;
    }

    /**
     * The dialog is INFO on success and ERROR on failure; the diagnostic report follows a blank
     * line only when it is non-empty, and a single default OK option closes it.
     */
    private void buildMessage(FormAction action) {
        SessionUpdate update = getSessionUpdate();
        Input input = new Input();
        Message message = new Message();
        message.setSeverity(action.isSuccessful() ? Message.Severity.INFO : Message.Severity.ERROR);
        StringBuilder text = new StringBuilder();
        text.append(getLabel(action.getLabel()));
        if (!action.getReport().isEmpty()) {
            text.append("\n\n").append(getLabel("msg.diagnostic", action.getReport()));
        }
        message.setText(text.toString());
        input.setMessage(message);
        Option option = new Option();
        option.setId("OK");
        option.setLabel(getLabel("mess.ok"));
        option.setDefault(true);
        input.addOption(option);
        update.setInputMessage(input);
    }

    /**
     * Deals with the updating and persistence for client service dependent form fields.
     */
    private class ClientServiceState {
        private boolean m_enabled;
        private String m_key;
        private String m_secret;
        private String m_confirmSecret;

        public ClientServiceState(WebuiProperties configuration) {
            ClientServiceSettings stored = configuration.getClientServiceSettings();
            // The stored boolean goes through String so the same setter serves both the
            // constructor and change events; parseBoolean yields true only for "true" in any
            // letter case.
            setEnabled(String.valueOf(stored.isEnabled()));
            setKey(stored.getConsumerKey());
            setSecret(stored.getConsumerSecret());
            // The confirmation starts equal to the stored secret, so an untouched form passes the
            // equality check in persist.
            setConfirmSecret(stored.getConsumerSecret());
        }

        public boolean persist(WebuiProperties properties) {
            boolean success = false;
            // On a mismatch nothing is written to the properties, an error message is sent and
            // false is returned.
            if (m_secret.equals(m_confirmSecret)) {
                ClientServiceSettings config = properties.getClientServiceSettings();
                config.setEnabled(m_enabled);
                config.setConsumerKey(m_key);
                config.setConsumerSecret(m_secret);
                success = true;
            } else {
                ClientService.this.sendMessage(Message.Severity.ERROR, "mess.oauth.secret.mismatch");
            }
            return success;
        }

        public void setEnabled(String value) {
            m_enabled = Boolean.parseBoolean(value);
        }

        public void setKey(String value) {
            m_key = value;
        }

        public void setSecret(String value) {
            m_secret = value;
        }

        public void setConfirmSecret(String value) {
            m_confirmSecret = value;
        }

        /**
         * Only the four settings fields are supported; any other field throws
         * IllegalArgumentException with the field's name.
         */
        public FieldUpdate getFieldUpdate(ClientServiceForm.Field field) {
            FieldUpdate update = new FieldUpdate();
            update.setName(field.asName());
            switch (field) {
                case SERVICE_STATE:
                    // The boolean is sent to the client in the yes/no form expected by the field.
                    update.setValue(YesOrNo.strEnumValueOf(m_enabled));
                break;
                case OAUTH_KEY:
                    update.setValue(m_key);
                break;
                case OAUTH_SECRET:
                    update.setValue(m_secret);
                break;
                case OAUTH_CONFIRM_SECRET:
                    update.setValue(m_confirmSecret);
                break;
                default:
                    throw new IllegalArgumentException(field.asName());
            }
            return update;
        }
    }
}
