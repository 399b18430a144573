/*
 * Edits one help setting of the web UI configuration, a boolean flag that the session keeps as a
 * working copy. onSessionStart reads the flag from the configuration and sends it as a yes/no
 * field. Each change updates the copy and marks the session dirty only when the copy differs from
 * the stored value. Save writes the copy back under the configuration lock, revert reloads it, and
 * after each step the field and the command states are sent again.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.forms.BasicForm;
import com.branerix.gwtui.server.admin.forms.HelpConfigurationForm;
import com.branerix.gwtui.server.admin.forms.HelpConfigurationForm.Field;
import com.branerix.gwtui.server.config.WebuiProperties;
import com.branerix.gwtui.server.web.FourGLWebSession;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.CommandId.Type;
import com.branerix.gwtui.shared.CommandUpdate;
import com.branerix.gwtui.shared.FieldUpdate;
import com.branerix.gwtui.shared.Form;
import com.branerix.gwtui.shared.Form.Page;
import com.branerix.gwtui.shared.Form.ToolBar;
import com.branerix.gwtui.shared.Form.ToolBar.Item;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.TupleUpdate;
import com.branerix.gwtui.shared.events.ChangeInfo;
import com.branerix.gwtui.shared.events.FocusInfo;

public class HelpConfiguration extends FourGLWebSession {
    private BasicForm m_formDefinition;
    /**
     * Working copy of the help flag; the stored value stays unchanged in the configuration until
     * onSave.
     */
    private boolean m_helpFromInforDotCom;

    public HelpConfiguration(ApplicationState a_application, String a_code, String a_title) {
        super(a_application, a_code, a_title);
        m_formDefinition = new HelpConfigurationForm(a_application);
    }

    @Override
    public void onSessionStart() {
        SessionUpdate sessionUpdate = getSessionUpdate();
        sessionUpdate.setMode(SessionUpdate.SessionMode.DETAIL);
        sessionUpdate.setModal(false);
        sessionUpdate.setActive(true);
        Form form = createForm();
        sessionUpdate.setForm(form);
        // readConfig must come before sendFieldUpdates, so that the first field update shows the
        // stored value rather than the default false.
        readConfig();
        sendFieldUpdates();
        // Close is enabled once, here; sendCommandUpdates only refreshes save-and-close, save and
        // revert.
        addCloseCommand();
        sendCommandUpdates();
    }

    @Override
    public boolean onChangeEvent(ChangeInfo a_changeInfo, FocusInfo a_to) {
        boolean success = true;
        // Only the help field is handled. Any other field returns false, but the dirty state is
        // still recomputed and the field and commands are resent.
        Field field = Field.toEnum(a_changeInfo.getField());

        switch (field) {
            case HELP_FROM_INFOR_COM:
                // Converts the yes/no text from the client into the flag.
                m_helpFromInforDotCom = YesOrNo.isYes(a_changeInfo.getValue());
                break;
            default:
                success = false;
                break;
        }

        // Dirty is derived by comparison rather than set on every change, so toggling the flag and
        // back again leaves the session clean.
        setDirtyState();
        sendFieldUpdates();
        sendCommandUpdates();

        return success;
    }

    @Override
    public void onRevert() {
        // Reloading makes the copy equal the stored value, so setDirtyState then clears the dirty
        // flag and disables save and revert.
        readConfig();
        setDirtyState();
        sendFieldUpdates();
        sendCommandUpdates();
    }

    @Override
    public boolean onSave() {
        // A clean session writes nothing, yet still returns true.
        if (isDirty()) {
            // The properties stay locked while the flag is written and are released with true. The
            // copy is then reread so the form shows what is stored.
            WebuiProperties properties = getConfigManager().getAndLockProperties();
            properties.getHelpSettings().setHelpFromInforDotCom(m_helpFromInforDotCom);
            setDirty(false);
            getConfigManager().releasePropertiesLock(properties, true);
            readConfig();
            sendFieldUpdates();
            sendCommandUpdates();
        }
        return true;
    }

    private void sendCommandUpdates() {
        SessionUpdate sessionUpdate = getSessionUpdate();
        CommandUpdate cmdUpdate = new CommandUpdate();
        cmdUpdate.setId(new CommandId(Type.STANDARD, "file.save_and_close"));
        cmdUpdate.setState(VisualState.ENABLED);
        sessionUpdate.addCommandUpdate(cmdUpdate);
        cmdUpdate = new CommandUpdate();
        cmdUpdate.setId(new CommandId(Type.STANDARD, "file.save"));
        // Save and revert are enabled only while the copy differs from the stored setting;
        // save-and-close is always enabled.
        cmdUpdate.setState(isDirty() ? VisualState.ENABLED : VisualState.DISABLED);
        sessionUpdate.addCommandUpdate(cmdUpdate);
        cmdUpdate = new CommandUpdate();
        cmdUpdate.setId(new CommandId(Type.STANDARD, "file.revert"));
        cmdUpdate.setState(isDirty() ? VisualState.ENABLED : VisualState.DISABLED);
        sessionUpdate.addCommandUpdate(cmdUpdate);
    }

    private void addCloseCommand() {
        SessionUpdate sessionUpdate = getSessionUpdate();
        CommandUpdate cmdUpdate = new CommandUpdate();
        cmdUpdate.setId(new CommandId(Type.STANDARD, "file.close"));
        cmdUpdate.setState(VisualState.ENABLED);
        sessionUpdate.addCommandUpdate(cmdUpdate);
    }

    private void sendFieldUpdates() {
        TupleUpdate tupleUpdate = new TupleUpdate();
        tupleUpdate.setNumber(1);
        FieldUpdate fieldUpdate = new FieldUpdate();
        fieldUpdate.setName(Field.HELP_FROM_INFOR_COM.asName());
        // Turns the flag back into the yes/no value the field expects.
        fieldUpdate.setValue(YesOrNo.strEnumValueOf(m_helpFromInforDotCom));
        tupleUpdate.addFieldUpdate(fieldUpdate);
        SessionUpdate sessionUpdate = getSessionUpdate();
        sessionUpdate.addTupleUpdate(tupleUpdate);
    }

    private Form createForm() {
        Form form = new Form();
        m_formDefinition.addModelDataToForm(form);
        addRightToolbar(form);
        addLeftToolbar(form);
        final String pageLabel = "label";
        // A single page holding tab 0 of the help form's details view.
        form.setPages(new Page[] {new Page(pageLabel, m_formDefinition.createDetailsView(0), null)});
        return form;
    }

    private void addLeftToolbar(final Form a_form) {
        CommandId cmdIdSaveAndClose = new CommandId(Type.STANDARD, "file.save_and_close");
        CommandId cmdIdSave  = new CommandId(Type.STANDARD, "file.save");
        CommandId cmdIdRevert  = new CommandId(Type.STANDARD, "file.revert");
        Item itemSaveAndClose = new Item(cmdIdSaveAndClose, null, "", true, false, false);
        Item itemSave = new Item(cmdIdSave, null, "", true, false, false);
        Item itemRevert = new Item(cmdIdRevert, null, "", true, false, false);
        ToolBar toolBar = new ToolBar(new Item[] {itemSaveAndClose, itemSave, itemRevert}, false);
        a_form.addToolBar(false, toolBar);
    }

    private void readConfig() {
        m_helpFromInforDotCom = getConfigManager().getProperties().getHelpSettings().isHelpFromInforDotCom();
    }

    private void setDirtyState() {
        // Compares the stored configuration value with the working copy; for example, stored true
        // and copy false makes the session dirty.
        super.setDirty(getConfigManager().getProperties().getHelpSettings().isHelpFromInforDotCom() != m_helpFromInforDotCom);
    }

}
