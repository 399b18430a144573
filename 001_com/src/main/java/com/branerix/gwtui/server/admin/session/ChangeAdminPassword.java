/*
 * Lets the administrator change the admin console password. Change events keep the three typed
 * values in fields and mark the session dirty. onSave checks them against the stored properties
 * while holding the ConfigManager's properties lock, and it writes the new password only when all
 * three checks pass. After a save, the values are cleared and sent back empty. Save is enabled
 * only while the session is dirty, and Save and Close is enabled from the start.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.forms.BasicForm;
import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.WebuiProperties;
import com.branerix.gwtui.server.web.FourGLWebSession;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.CommandUpdate;
import com.branerix.gwtui.shared.FieldUpdate;
import com.branerix.gwtui.shared.Form;
import com.branerix.gwtui.shared.Message;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.TupleUpdate;
import com.branerix.gwtui.shared.events.ChangeInfo;
import com.branerix.gwtui.shared.events.FocusInfo;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Web Session to change the password of the admin console (general/adminpassword of webuiProperties.xml):
 * the current password, the new one and its confirmation.
 */
public class ChangeAdminPassword extends FourGLWebSession {
    private static final Logger LOG = ESAPI.getLogger(ChangeAdminPassword.class);

    /**
     * These names link the form definition, the change events and the field updates, so each one
     * must match in all three places.
     */
    private static final String CURRENT_PASSWORD = "currentpassword";
    private static final String NEW_PASSWORD = "newpassword";
    private static final String CONFIRM_PASSWORD = "confirmpassword";

    private final ToolbarCommand m_commandSaveAndClose = ToolbarCommand.createStandardCommand("file.save_and_close");
    private final ToolbarCommand m_commandSave = ToolbarCommand.createStandardCommand("file.save");
    private final BasicForm m_formDefinition;
    /**
     * Start as "" and are cleared again after a successful save, so a stale value never carries
     * over to the next change.
     */
    private String m_currentPassword = "";
    private String m_newPassword = "";
    private String m_confirmPassword = "";

    public ChangeAdminPassword(ApplicationState a_application, String a_code, String a_title) {
        super(a_application, a_code, a_title);
        m_formDefinition = new BasicForm(a_application);
        m_formDefinition.addStringField(CURRENT_PASSWORD, getLabel("label.current.password"), 30);
        m_formDefinition.addStringField(NEW_PASSWORD, getLabel("label.new.password"), 30);
        m_formDefinition.addStringField(CONFIRM_PASSWORD, getLabel("label.confirm.password"), 30);
    }

    @Override
    public void onSessionStart() {
        SessionUpdate update = getSessionUpdate();
        update.setMode(SessionUpdate.SessionMode.DETAIL);
        update.setModal(false);
        Form form = new Form();
        m_formDefinition.addModelDataToForm(form);
        addRightToolbar(form);
        addLeftToolbar(form);
        form.setPages(new Form.Page[] { new Form.Page(getLabel("uigwt0001m000"), m_formDefinition.createDetailsView(), null) });
        update.setForm(form);
        // Save and Close stays enabled from the start; Save follows the dirty flag through
        // sendCommandUpdates.
        m_commandSaveAndClose.setEnabled(true);
        CommandUpdate command = new CommandUpdate();
        command.setId(new CommandId(CommandId.Type.STANDARD, "file.close"));
        command.setState(VisualState.ENABLED);
        update.addCommandUpdate(command);
        sendCommandUpdates();
        // true makes the first send set each field to enabled and masked as a password; later
        // sends carry only the values.
        sendFieldUpdates(true);
        update.setMoveFocusToFirstField(true);
    }

    @Override
    public boolean onChangeEvent(ChangeInfo a_changeInfo, FocusInfo a_to) {
        String field = a_changeInfo.getField();
        if (CURRENT_PASSWORD.equals(field)) {
            m_currentPassword = a_changeInfo.getValue();
        } else if (NEW_PASSWORD.equals(field)) {
            m_newPassword = a_changeInfo.getValue();
        } else if (CONFIRM_PASSWORD.equals(field)) {
            m_confirmPassword = a_changeInfo.getValue();
        }
        // Any change event marks the session dirty, even one for a field that is not one of the
        // three, and that enables Save.
        setDirty(true);
        sendCommandUpdates();
        return true;
    }

    /**
     * Stores the new password when the current one is right and the new one is confirmed.
     */
    @Override
    public boolean onSave() {
        ConfigManager configManager = getConfigManager();
        boolean saved = false;
        // The lock is held for the whole check and write and is released in the finally block on
        // every path, including an exception.
        WebuiProperties properties = configManager.getAndLockProperties();
        try {
            // The checks run in order and only the first failure is reported. For example, with a
            // correct current password, a new password "abc" and a confirmation "abd", the result
            // is mess.pw.error and nothing is stored.
            if (!properties.getAdminPassword().equals(m_currentPassword)) {
                sendMessage(Message.Severity.ERROR, "mess.pw.wrong");
            } else if (m_newPassword.isEmpty()) {
                sendMessage(Message.Severity.ERROR, "mess.pw.empty");
            } else if (!m_newPassword.equals(m_confirmPassword)) {
                sendMessage(Message.Severity.ERROR, "mess.pw.error");
            } else {
                properties.setAdminPassword(m_newPassword);
                saved = true;
                LOG.info(Logger.SECURITY_SUCCESS, "Admin password changed");
            }
        } finally {
            // Passes whether the password was actually set, so the ConfigManager is told if the
            // properties changed.
            configManager.releasePropertiesLock(properties, saved);
        }
        // Only a successful save clears the values and the dirty flag and sends the empty values
        // back; after a failed check the typed values stay.
        if (saved) {
            m_currentPassword = "";
            m_newPassword = "";
            m_confirmPassword = "";
            setDirty(false);
            sendFieldUpdates(false);
        }
        sendCommandUpdates();
        return saved;
    }

    private void addLeftToolbar(Form a_form) {
        Form.ToolBar toolBar = new Form.ToolBar(new Form.ToolBar.Item[] {
            new Form.ToolBar.Item(m_commandSaveAndClose.getCommandId(), null, null, true, false, false),
            new Form.ToolBar.Item(m_commandSave.getCommandId(), null, null, true, false, false)}, false);
        a_form.addToolBar(false, toolBar);
    }

    private void sendFieldUpdates(boolean a_first) {
        TupleUpdate tuple = new TupleUpdate();
        tuple.setNumber(1);
        tuple.addFieldUpdate(passwordField(CURRENT_PASSWORD, m_currentPassword, a_first));
        tuple.addFieldUpdate(passwordField(NEW_PASSWORD, m_newPassword, a_first));
        tuple.addFieldUpdate(passwordField(CONFIRM_PASSWORD, m_confirmPassword, a_first));
        getSessionUpdate().addTupleUpdate(tuple);
    }

    private static FieldUpdate passwordField(String a_name, String a_value, boolean a_first) {
        FieldUpdate field = new FieldUpdate();
        field.setName(a_name);
        // State and masking are set only on the first send; a false call sends the values alone.
        if (a_first) {
            field.setState(VisualState.ENABLED);
            field.setPassword(true);
        }
        field.setValue(a_value);
        return field;
    }

    private void sendCommandUpdates() {
        SessionUpdate update = getSessionUpdate();
        update.addCommandUpdate(m_commandSaveAndClose.getCommandUpdate());
        // Save is enabled only while there are unsaved changes; Save and Close keeps the state it
        // was given at session start.
        m_commandSave.setEnabled(isDirty());
        update.addCommandUpdate(m_commandSave.getCommandUpdate());
    }
}
