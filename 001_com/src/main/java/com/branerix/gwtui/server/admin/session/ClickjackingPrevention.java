/*
 * Runs an admin web session that edits the clickjacking prevention setting, which is an on/off
 * flag plus a trusted host URL. On start it builds a one-page detail form, copies the stored
 * settings into two working fields and pushes field and command states to the client. Each change
 * event updates the working copy, recomputes the dirty flag by comparing it with the stored
 * properties, and re-sends fields and commands, so Save and Revert follow that flag. Save writes
 * both values while holding the properties lock, and both Revert and a successful save reload the
 * working copy from configuration.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.forms.BasicForm;
import com.branerix.gwtui.server.admin.forms.ClickjackingPreventionForm;
import com.branerix.gwtui.server.config.ClickjackingPreventionSettings;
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
 * Allows users to administer the clickjacking prevention security configuration.
 */
public class ClickjackingPrevention extends FourGLWebSession {

    private static final Logger LOG = ESAPI.getLogger(ClickjackingPrevention.class);

    /**
     * Built in the constructor; it supplies the model data and the single details view that
     * createForm places on the form.
     */
    private BasicForm m_formDefinition;

    /**
     * Stays null until onSessionStart, yet readConfig, setDirtyState and onSave all dereference
     * it, so none of them may run before the session has started.
     */
    private ConfigManager m_configManager;

    /**
     * Working copy of the flag: it is edited by change events and may differ from the stored value
     * until it is saved or reverted.
     */
    private boolean m_isEnabled;
    /**
     * Working copy of the trusted host URL; setDirtyState compares the stored URL against it with
     * equals.
     */
    private String m_trustedHostURL;

    /**
     * Constructor of a clickjacking prevention session.
     * @param a_application application state
     * @param a_code webSession code
     * @param a_title webSession title
     */
    public ClickjackingPrevention(ApplicationState a_application, String a_code, String a_title) {
        super(a_application, a_code, a_title);
        m_formDefinition = new ClickjackingPreventionForm(a_application);
    }

    @Override
    public void onSessionStart() {
        LOG.info(Logger.EVENT_SUCCESS, "onSessionStart()");

        // This must be assigned before readConfig below, which reads the properties through it.
        m_configManager = getConfigManager();

        SessionUpdate update = getSessionUpdate();
        update.setMode(SessionUpdate.SessionMode.DETAIL);
        update.setModal(false);
        update.setActive(true);

        Form form = createForm();
        update.setForm(form);

        // get the webui properties file
        readConfig();
        sendFieldUpdates();
        // The close command is sent only here; sendCommandUpdates covers save-and-close, save and
        // revert but never close.
        addCloseCommand();
        sendCommandUpdates();
    }

    @Override
    public boolean onChangeEvent(ChangeInfo a_changeInfo, FocusInfo a_to) {
        LOG.info(Logger.EVENT_SUCCESS, "onChangeEvent()");
        boolean success = true;
        // The raw field name from the client is mapped to the form's enum so that the switch below
        // can pick which working value to change.
        ClickjackingPreventionForm.Field field = ClickjackingPreventionForm.Field.toEnum(a_changeInfo.getField());
        switch(field) {
        case ENABLED:
            // The client sends the flag as a yes/no value, and YesOrNo converts it to the boolean
            // held in the working copy.
            m_isEnabled = YesOrNo.isYes(a_changeInfo.getValue());
            break;
        case TRUSTEDHOST:
            m_trustedHostURL = a_changeInfo.getValue();
            break;
        default:
            // Any field other than these two reports failure, but the dirty flag and the updates
            // below are still refreshed.
            success = false;
        }
        // Dirty is recomputed from scratch, so turning the flag off and back on gives stored ==
        // working and clears the dirty flag again.
        setDirtyState();
        sendFieldUpdates();
        sendCommandUpdates();

        return success;

    }

    @Override
    public void onRevert() {
        // Reloading overwrites both working values with the stored ones, so the comparison in
        // setDirtyState then finds them equal and clears dirty.
        readConfig();
        setDirtyState();
        sendFieldUpdates();
        sendCommandUpdates();

    }

    @Override
    public boolean onSave() {
        boolean success = true;
        LOG.info(Logger.EVENT_SUCCESS, "onSave()");
        // if any modifications were made
        if (isDirty()) {
            // The lock is released in the finally block below with true on every path, including a
            // rejected URL.
            WebuiProperties properties = m_configManager.getAndLockProperties();
            try {
                ClickjackingPreventionSettings clickjackingPreventionSettings = properties
                .getClickjackingPreventionSettings();
                // An IllegalArgumentException from here is reported as an invalid URL; the dirty
                // flag then stays set, so the user can correct the value and save again.
                clickjackingPreventionSettings.setClickJackingPrevention(m_trustedHostURL, m_isEnabled);
                setDirty(false);
            } catch (IllegalArgumentException e) {
                // Only a message key is sent; the user's edited values remain in the working copy
                // and in the form.
                sendMessage(Message.Severity.ERROR, "mess.cjp.invalid.url");
                success = false;
            } finally {
                m_configManager.releasePropertiesLock(properties, true);
            }

            if (success) {
                //read properties a second time
                readConfig();
                sendFieldUpdates();
                sendCommandUpdates();
            }
        }
        return success;
    }

    private void sendCommandUpdates() {

        SessionUpdate update = getSessionUpdate();
        CommandUpdate commandUpdate = new CommandUpdate();

        //save_and_close
        commandUpdate.setId(new CommandId(CommandId.Type.STANDARD, "file.save_and_close"));
        // always enabled for this form
        commandUpdate.setState(VisualState.ENABLED);
        update.addCommandUpdate(commandUpdate);
        //save
        commandUpdate = new CommandUpdate();
        commandUpdate.setId(new CommandId(CommandId.Type.STANDARD, "file.save"));
        // Save and revert follow the dirty flag: after a successful save they turn disabled, and
        // after an edit that differs from the stored values they turn enabled.
        commandUpdate.setState(isDirty() ? VisualState.ENABLED : VisualState.DISABLED);
        update.addCommandUpdate(commandUpdate);
        //revert
        commandUpdate = new CommandUpdate();
        commandUpdate.setId(new CommandId(CommandId.Type.STANDARD, "file.revert"));
        commandUpdate.setState(isDirty() ? VisualState.ENABLED : VisualState.DISABLED);
        update.addCommandUpdate(commandUpdate);
    }

    /**
     * Enables the close button.
     */
    private void addCloseCommand() {
        SessionUpdate update = getSessionUpdate();
        CommandUpdate commandUpdate = new CommandUpdate();
        commandUpdate.setId(new CommandId(CommandId.Type.STANDARD, "file.close"));
        commandUpdate.setState(VisualState.ENABLED);
        update.addCommandUpdate(commandUpdate);
    }

    private void sendFieldUpdates() {
        TupleUpdate tuple = new TupleUpdate();
        // A single tuple numbered 1 carries both fields of the detail form.
        tuple.setNumber(1);
        FieldUpdate field = new FieldUpdate();
        field.setName(ClickjackingPreventionForm.Field.ENABLED.asName());
        field.setValue(YesOrNo.strEnumValueOf(m_isEnabled));
        tuple.addFieldUpdate(field);

        field = new FieldUpdate();
        field.setName(ClickjackingPreventionForm.Field.TRUSTEDHOST.asName());
        field.setValue(m_trustedHostURL);
        // The URL field is editable only while prevention is on; switching it off disables the
        // field but keeps its value, which is still saved.
        field.setState(m_isEnabled ? VisualState.ENABLED : VisualState.DISABLED);
        tuple.addFieldUpdate(field);

        SessionUpdate update = getSessionUpdate();
        update.addTupleUpdate(tuple);
    }

    private Form createForm() {
        Form form = new Form();
        m_formDefinition.addModelDataToForm(form);

        addRightToolbar(form);
        addLeftToolbar(form);

        // The form has one page built from details view 0 of the form definition.
        form.setPages(new Form.Page[] {new Form.Page("label", m_formDefinition.createDetailsView(0), null),});
        return form;
    }

    private void addLeftToolbar(Form form) {
        CommandId cmdIdSaveAndClose = new CommandId(CommandId.Type.STANDARD, "file.save_and_close");
        CommandId cmdIdSave = new CommandId(CommandId.Type.STANDARD, "file.save");
        CommandId cmdIdRevert = new CommandId(CommandId.Type.STANDARD, "file.revert");
        Form.ToolBar.Item itemSaveAndClose = new Form.ToolBar.Item(cmdIdSaveAndClose, null, "", true, false, false);
        Form.ToolBar.Item itemSave = new Form.ToolBar.Item(cmdIdSave, null, "", true, false, false);
        Form.ToolBar.Item itemRevert = new Form.ToolBar.Item(cmdIdRevert, null, "", true, false, false);
        Form.ToolBar toolBar = new Form.ToolBar(new Form.ToolBar.Item[] {itemSaveAndClose, itemSave, itemRevert},
                false);
        // The left toolbar holds save-and-close, save and revert; their enabled states arrive
        // later through sendCommandUpdates.
        form.addToolBar(false, toolBar);
    }

    private void readConfig() {
        WebuiProperties properties = m_configManager.getProperties();
        ClickjackingPreventionSettings clickjackingPreventionSettings = properties.getClickjackingPreventionSettings();
        m_isEnabled = clickjackingPreventionSettings.isClickJackingPreventionEnabled();
        m_trustedHostURL = clickjackingPreventionSettings.getClickJackingPreventionTrustedHostURL();
    }

    /**
     * Marks the session dirty when either the flag or the URL differs from the stored properties,
     * so the stored URL is the side on which equals is called.
     */
    private void setDirtyState() {
        WebuiProperties properties = m_configManager.getProperties();
        ClickjackingPreventionSettings clickjackingPreventionSettings = properties.getClickjackingPreventionSettings();

        // update dirty state
        super.setDirty(clickjackingPreventionSettings.isClickJackingPreventionEnabled() != m_isEnabled
        || !clickjackingPreventionSettings.getClickJackingPreventionTrustedHostURL().equals(m_trustedHostURL));
    }

}
