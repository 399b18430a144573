/*
 * Shows and applies the HTTPS connector settings of the hosting web server in a single-record
 * detail form. onSessionStart checks whether the server supports HTTPS. If it does, it builds the
 * connector state from the configured login HTTPS port and the keystore state from the server's
 * keystore, then sends the form, field values and commands; otherwise it only shows an
 * informational message. The create-connector form command writes the configured port into the
 * server through HttpsConnectorState, and also the keystore when both its path and password are
 * set, then resends the fields. Configuration and keystore errors are logged and shown as error
 * messages.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.ConfigurationException;
import com.branerix.gwtui.server.admin.forms.BasicForm;
import com.branerix.gwtui.server.admin.forms.HttpsConnectorForm;
import com.branerix.gwtui.server.ln.KeystoreException;
import com.branerix.gwtui.server.web.FourGLWebSession;
import com.branerix.gwtui.server.webserver.WebServer;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.CommandUpdate;
import com.branerix.gwtui.shared.Form;
import com.branerix.gwtui.shared.Message;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.TupleUpdate;
import com.branerix.gwtui.shared.commands.FourGLCommand;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class HttpsConnector extends FourGLWebSession {

    private static final Logger LOG = ESAPI.getLogger(HttpsConnector.class);
    /**
     * Form-level command tied to the create-connector field; it is enabled only while the keystore
     * state has a path.
     */
    private final ToolbarCommand m_createConnectorCommand = ToolbarCommand.createFormCommand(HttpsConnectorForm.Field.CREATE_CONNECTOR.asName());

    private HttpsConnectorState m_connectorState;
    /**
     * Stays null when HTTPS is unsupported or reading the configuration fails; in those cases no
     * form, field or command updates are sent.
     */
    private KeyStoreConfigState m_keyStoreState = null;
    private BasicForm m_formDefinition;
    private WebServer m_webServer;

    public HttpsConnector(ApplicationState a_application, String a_code, String a_title) {
        super(a_application, a_code, a_title);
    }

    @Override
    public void onSessionStart() {
        m_formDefinition = new HttpsConnectorForm(getApplicationState());
        SessionUpdate update = getSessionUpdate();
        update.setMode(SessionUpdate.SessionMode.DETAIL);
        update.setModal(false);
        try {
            m_webServer = WebServer.getInstance();
            if (m_webServer.isHttpsSupported()) {
                // The port comes from the login settings in the application configuration, not
                // from the running server.
                int httpsPort = getApplicationState().getConfigManager().getProperties().getLoginSettings().getHttpsPort();
                m_connectorState = new HttpsConnectorState(httpsPort, m_webServer, getApplicationState());
                m_keyStoreState = new KeyStoreConfigState(m_webServer.getKeyStore(), m_webServer.getType(), false);
                Form form = createForm();
                update.setForm(form);
                sendFieldUpdates();
                sendCommandUpdates();
           } else {
                sendMessage(Message.Severity.INFO, "mess.tomcat.jboss.support");
            }
        } catch (ConfigurationException e) {
            LOG.error(Logger.EVENT_FAILURE, "Error getting web server configuration", e);
            sendMessage(Message.Severity.ERROR, "mess.config.read.failure", e.getMessage());
        }
    }

    private Form createForm() {
        Form form = new Form();
        addRightToolbar(form);
        addLeftToolbar(form);
        m_formDefinition.addModelDataToForm(form);
        form.setPages(new Form.Page[] {new Form.Page("Form 1", m_formDefinition.createDetailsView(), null) });
        return form;
    }

    private void addLeftToolbar(Form form) {
        CommandId cmdId1 = new CommandId(CommandId.Type.STANDARD, "file.save_and_close");
        CommandId cmdId2 = new CommandId(CommandId.Type.STANDARD, "file.close");
        // OK and Cancel are the standard save-and-close and close commands with relabelled
        // captions.
        Form.ToolBar.Item item1 = new Form.ToolBar.Item(cmdId1, null, getLabel("mess.ok"), false, false, false);
        Form.ToolBar.Item item2 = new Form.ToolBar.Item(cmdId2, null, getLabel("mess.cancel"), false, false, false);
        Form.ToolBar toolBar2 = new Form.ToolBar(new Form.ToolBar.Item[]{item1, item2}, false);
        form.addToolBar(false, toolBar2);
    }

    private void sendFieldUpdates() {
        SessionUpdate update = getSessionUpdate();
        TupleUpdate tuple = new TupleUpdate();
        // The detail view holds one record, sent as tuple 1 with all five connector fields.
        tuple.setNumber(1);
        tuple.addFieldUpdate(m_connectorState.getFieldUpdate(HttpsConnectorForm.Field.FILE_PATH));
        tuple.addFieldUpdate(m_connectorState.getFieldUpdate(HttpsConnectorForm.Field.KEYSTORE_PATH));
        tuple.addFieldUpdate(m_connectorState.getFieldUpdate(HttpsConnectorForm.Field.HTTPS_PORT));
        tuple.addFieldUpdate(m_connectorState.getFieldUpdate(HttpsConnectorForm.Field.CONNECTOR_PORT));
        tuple.addFieldUpdate(m_connectorState.getFieldUpdate(HttpsConnectorForm.Field.CONNECTOR_VERSION));
        update.addTupleUpdate(tuple);
    }

    private void sendCommandUpdates() {
        SessionUpdate update = getSessionUpdate();
        CommandUpdate command = new CommandUpdate();
        command.setId(new CommandId(CommandId.Type.STANDARD, "file.save_and_close"));
        command.setState(VisualState.ENABLED);
        update.addCommandUpdate(command);
        command = new CommandUpdate();
        command.setId(new CommandId(CommandId.Type.STANDARD, "file.close"));
        command.setState(VisualState.ENABLED);
        update.addCommandUpdate(command);
        m_createConnectorCommand.setEnabled(m_keyStoreState.getPath() != null);
        update.addCommandUpdate(m_createConnectorCommand.getCommandUpdate());
    }

    @Override
    public void onFormCommand(FourGLCommand a_commandInfo) {
        CommandId commandId = a_commandInfo.getCommandId();

        try {
            // Any other form command is ignored.
            if (commandId.equals(m_createConnectorCommand.getCommandId())) {
                // The port is committed first; if that throws, the keystore is not written and no
                // success message is sent.
                m_connectorState.commitHttpsPort();
                if (m_keyStoreState.getPath() != null && m_keyStoreState.getPassword() != null) {
                    m_connectorState.commitKeystore(m_keyStoreState.getPath(), m_keyStoreState.getPassword());
                }
                // Clearing the dirty flag and resending the fields lets the form show the values
                // the server now reports.
                setDirty(false);
                sendMessage(Message.Severity.INFO, "mess.connector.config.success");
                sendFieldUpdates();
                sendCommandUpdates();
            }
        } catch (ConfigurationException | KeystoreException e) {
            LOG.error(Logger.EVENT_FAILURE, "Error updating connector", e);
            sendMessage(Message.Severity.ERROR, "mess.connector.update.failure", e.getMessage());
        }
    }
}
