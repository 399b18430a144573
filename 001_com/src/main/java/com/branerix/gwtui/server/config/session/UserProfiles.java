package com.branerix.gwtui.server.config.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.User;
import com.branerix.gwtui.server.admin.forms.BasicForm;
import com.branerix.gwtui.server.admin.session.ToolbarCommand;
import com.branerix.gwtui.server.admin.session.YesOrNo;
import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.LoginSettings;
import com.branerix.gwtui.server.config.UserSettings;
import com.branerix.gwtui.server.config.UserSettingsApplicationState;
import com.branerix.gwtui.server.config.forms.UserProfilesForm;
import com.branerix.gwtui.server.web.FourGLWebSession;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.CommandUpdate;
import com.branerix.gwtui.shared.FieldUpdate;
import com.branerix.gwtui.shared.Form;
import com.branerix.gwtui.shared.Message;
import com.branerix.gwtui.shared.OpenUrlInfo;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.TupleUpdate;
import com.branerix.gwtui.shared.commands.FourGLCommand;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Session to administrate user profiles.
 */
public class UserProfiles extends FourGLWebSession {

    private static final Logger LOG = ESAPI.getLogger(UserProfiles.class);

    /**
     * List of command ids of all commands in the toolbar.
     */
    private final ToolbarCommand m_commandSaveClose = ToolbarCommand.createStandardCommand("file.save_and_close");
    private final ToolbarCommand m_commandNew = ToolbarCommand.createStandardCommand("file.new");
    private final ToolbarCommand m_commandDuplicate = ToolbarCommand.createStandardCommand("edit.duplicate");
    private final ToolbarCommand m_commandDelete = ToolbarCommand.createStandardCommand("edit.delete");
    private final ToolbarCommand m_commandRefresh = ToolbarCommand.createStandardCommand("view.refresh");
    private final ToolbarCommand m_commandSetDefault = ToolbarCommand.createFormCommand("set.default");
    private final ToolbarCommand m_commandStartLNUI = ToolbarCommand.createFormCommand("start.lnui");

    /**
     * Standard tuple offset for start of counting tuple indiuces in tuple updates.
     */
    private static final int TUPLE_OFFSET = 1;

    /**
     * The model of the form and tuples.
     */
    private final BasicForm m_formDefinition;

    /**
     * Environment name of this session.
     */
    private final String m_environment;

    /**
     * User this application is started for..
     */
    private final User m_user;

    /**
     * List of names of all available profiles.
     */
    private List<String> m_profiles;

    /**
     * Flag whether editing of the user profile is allowed or not.
     */
    private final boolean m_userProfileEditingAllowed;

    /**
     * Flag whether the LN::UI is running in the cloud or not.
     */
    private final boolean m_inCloud;

    /**
     * Flag whether the session was called from the Infor Mingle Client or not.
     */
    private final boolean m_fromMingle;

    /**
     * Standard constructor.
     * 
     * @param a_application
     * The associated application for this session.
     * @param a_code
     * The code of this session for remote session mapping.
     * @param a_title
     * The title of the session for tab or menue entry.
     * @param a_environment
     * Environment name of this session.
     */
    public UserProfiles(ApplicationState a_application, 
                        String a_code, 
                        String a_title,
                        String a_environment) {
        super(a_application, a_code, a_title); 
        m_environment = a_environment;
        m_inCloud = getConfigManager().isCloudEnabled();
        // UserProfilesForm depends on the cloud flag, so m_inCloud must be assigned first.
        m_formDefinition = new UserProfilesForm(a_application, m_inCloud);
        m_user = a_application.getUser();

        // Initialize some flags for enabling / disabling button.
        LoginSettings loginSettings = a_application.getConfigManager().getProperties().getLoginSettings();
        boolean userProfileEditingProhibited = loginSettings.isUserProfileEditingProhibited();
        boolean userIsStillAllowedToEditProfile = loginSettings.getUserProfilePermission(a_application.getUser().getName()).isUserProfileEditingAllowed();
        // Editing is allowed unless it is prohibited globally, but a per-user permission overrides
        // the prohibition.
        m_userProfileEditingAllowed = !userProfileEditingProhibited || userIsStillAllowedToEditProfile;
        // This is only true for a UserSettingsApplicationState that reports isFromMingle(); any
        // other application type gives false.
        m_fromMingle = a_application instanceof UserSettingsApplicationState && ((UserSettingsApplicationState) a_application).isFromMingle();
    }

    @Override
    public void onSessionStart() {
        LOG.info(Logger.EVENT_SUCCESS, "onSessionStart()");
        SessionUpdate update = getSessionUpdate();

        // Prepare session update. This supplies the basic, complete session informaion to the
        // client.
        update.setMode(SessionUpdate.SessionMode.OVERVIEW);
        update.setModal(false);
        update.setNcrs(true);
        update.setActive(true);
        m_commandSaveClose.setEnabled(true);
        m_commandNew.setEnabled(true);
        // Duplicate starts disabled because nothing is selected yet; sendCommandUpdates recomputes
        // it.
        m_commandDuplicate.setEnabled(false);
        m_commandRefresh.setEnabled(true);

        // Create session form elements
        Form form = createForm();
        // The form must be set before any tuple updates, since tuple fields refer to its field
        // names.
        update.setForm(form);

        // Read initial set of tuple data
        readAll();

        // Now send constructed tuple data including selections
        sendTupleUpdates();

        // Now enable / disable commands after tuples are available and selected.
        // Do this komplete command update in the same logical update part.
        sendCommandUpdates(true);
    }

    @Override
    public void onStartDetailView(int a_selectedRecord, FourGLWebSession.DetailMode a_mode) {
        LOG.info(Logger.EVENT_SUCCESS, "onStartDetailView(): " + a_selectedRecord);

        // Fetch data from selected tuple to pass over to sub session.
        String profile = "";
        // Without a valid selection (index below 0) or in other modes, the sub session gets an
        // empty profile name.
        if (a_mode == DetailMode.MODIFY && a_selectedRecord >= 0) {
            profile = m_profiles.get(a_selectedRecord);
        }
        if (a_mode == DetailMode.DUPLICATE && a_selectedRecord >= 0) {
            // A duplicate starts with the source name plus "-Copy"; this does not check whether
            // that name already exists.
            profile = m_profiles.get(a_selectedRecord) + "-Copy"; //$NON-NLS-1$
        }

        // Start sub session with data.
        String code = "uigwt0102s000"; //$NON-NLS-1$
        startSubSession(new UserProfileDetails(getApplicationState(), code, getLabel(code), m_environment, profile,
                a_mode, m_fromMingle));
        // Tuples and commands are resent with a_first false, so the row command and close command
        // are not added again.
        sendTupleUpdates();
        sendCommandUpdates(false);
    }

    @Override
    public void onRefresh() {
        LOG.info(Logger.EVENT_SUCCESS, "onRefresh()");
        doRefresh(false);
    }

    /**
     * Do the refresh action.
     * 
     * @param a_addEmptyTuples
     * Add empty tuples for all not sent ones for deletion
     */
    private void doRefresh(boolean a_addEmptyTuples) {
        readAll();
        final int sendTuples = sendTupleUpdates();
        if (a_addEmptyTuples && sendTuples < getMaxTuples()) {
            // This clears the page rows that are no longer filled. With 3 tuples sent and
            // getMaxTuples() of 10, tuples 4 to 10 are sent empty. Only the refresh after deletion
            // asks for this, because the list has shrunk.
            getSessionUpdate().addEmptyTupleUpdateRange(sendTuples + TUPLE_OFFSET, getMaxTuples()); 
        }
    }

    @Override
    public void onTupleSelect(int a_tuple, boolean a_ctrl, boolean a_shift) {
        LOG.info(Logger.EVENT_SUCCESS, "onTupleSelect(): " + a_tuple);
        // The superclass updates the selection first, because command states below depend on the
        // new selection count.
        super.onTupleSelect(a_tuple, a_ctrl, a_shift);
        sendCommandUpdates(false);
        sendTupleUpdates();
    }

    @Override
    public void onFormCommand(FourGLCommand a_commandInfo) {
        LOG.info(Logger.EVENT_SUCCESS, "Form command: " + a_commandInfo.getCommandId()); //$NON-NLS-1$

        List<Integer> records = getSelectedRecords();
        // Form commands act only on exactly one selected record; with none or several selected
        // they do nothing.
        if (records.size() == 1) {
            int recordIndex = records.get(0);
            String name = m_profiles.get(recordIndex);

            if (a_commandInfo.getCommandId().equals(m_commandSetDefault.getCommandId())) {
                setDefaultProfile(name);
                // The list is refreshed so the default column shows the new default.
                doRefresh(false);
            } else if (a_commandInfo.getCommandId().equals(m_commandStartLNUI.getCommandId())) {
                startLNUI(name);
            }
        }
    }

    /**
     * Starts the LN::UI with the selected profile.
     * 
     * @param a_profileName
     * The selected profile name.
     */
    private void startLNUI(String a_profileName) {
        try {
            ConfigManager configManager = getConfigManager();
            StringBuffer url = new StringBuffer();

            url.append(configManager.getContextPath());
            url.append("/servlet/standalone?"); //$NON-NLS-1$
            // Both parameters are URL encoded. UTF-8 is a charset every Java platform must
            // support, so the catch block below should not be reached in practice.
            url.append("startupArgument").append("=").append(URLEncoder.encode(m_environment, "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
            url.append("&").append("profileName").append("=").append(URLEncoder.encode(a_profileName, "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ 

            OpenUrlInfo info = new OpenUrlInfo(url.toString(), OpenUrlInfo.Mode.OpenReplace, "", "", ""); //$NON-NLS-1$ //$NON-NLS-2$
            getSessionUpdate().setOpenUrl(info);

        } catch (UnsupportedEncodingException ex) {
            sendMessage(Message.Severity.ERROR, "mess.enc.failed"); //$NON-NLS-1$
            LOG.error(Logger.EVENT_FAILURE, "URL encoding failed.", ex); //$NON-NLS-1$
        }
    }

    @Override
    public void deleteConfirmed() {
        List<Integer> records = getSelectedRecords();
        UserSettings settings = getConfigManager().getUserSettings(m_user);
        // The default is read once before deleting, so every deleted name is compared with the
        // original default.
        String defaultProfile = settings.getDefaultProfile(m_environment);

        LOG.info(Logger.EVENT_SUCCESS, "deleteConfirmed(): deleting " + records.size() + " tuples"); //$NON-NLS-1$ //$NON-NLS-2$

        // Determine names of all selected profiles before deleting them.
        List<String> profiles = new ArrayList<String>();
        for (int recordIndex : records) {
            profiles.add(m_profiles.get(recordIndex));
        }
        for (String profile : profiles) {
            getConfigManager().deleteUserProfile(m_user, m_environment, profile);
            if (profile.equals(defaultProfile)) {
                // Deleting the default profile also resets the default. An empty string is passed,
                // not null, so the reset is actually written.
                setDefaultProfile(""); //$NON-NLS-1$
            }
        }
        // The selection is cleared before the refresh so that every resent tuple is marked as
        // deselected.
        clearSelection();
        doRefresh(true);
    }

    /**
     * Sends current command state (selection based) to client.
     * 
     * @param a_first
     * <code>TRUE</code> = first update sent to client
     * <code>FALSE</code> = update has just changing informaion.
     */
    private void sendCommandUpdates(boolean a_first) {
        SessionUpdate update = getSessionUpdate();
        boolean oneSelected = getSelectedTuplesCount() == 1;

        if (a_first) {
            // The row command and the close command are sent only with the first update.
            update.setRowCommand(new CommandId("open.detail")); //$NON-NLS-1$
            CommandUpdate command = new CommandUpdate();
            command.setId(new CommandId(CommandId.Type.STANDARD, "file.close")); //$NON-NLS-1$    
            command.setState(VisualState.ENABLED);
            update.addCommandUpdate(command);
        }

        // Toolbar buttons
        update.addCommandUpdate(m_commandSaveClose.getCommandUpdate());
        // Because this ANDs with its own current state, the command can never be re-enabled here
        // once it has been disabled.
        m_commandNew.setEnabled(m_userProfileEditingAllowed && m_commandNew.isEnabled());
        update.addCommandUpdate(m_commandNew.getCommandUpdate());
        update.addCommandUpdate(m_commandRefresh.getCommandUpdate());
        // Duplicate needs exactly one selected row, while delete accepts any number of rows above
        // zero.
        m_commandDuplicate.setEnabled(m_userProfileEditingAllowed && oneSelected);
        update.addCommandUpdate(m_commandDuplicate.getCommandUpdate());
        m_commandDelete.setEnabled(m_userProfileEditingAllowed && getSelectedTuplesCount() > 0);
        update.addCommandUpdate(m_commandDelete.getCommandUpdate());
        m_commandSetDefault.setEnabled(oneSelected);
        update.addCommandUpdate(m_commandSetDefault.getCommandUpdate());
        // Both flags are final, so this button stays hidden for the whole session; otherwise it
        // follows the single selection.
        if(m_inCloud || m_fromMingle) {
            m_commandStartLNUI.setHidden(true);
        } else {
            m_commandStartLNUI.setEnabled(oneSelected);
        }
        update.addCommandUpdate(m_commandStartLNUI.getCommandUpdate());
    }

    /**
     * Sends the tuple information to the client.
     * 
     * @return Number of sent tuples.
     */
    private int sendTupleUpdates() {
        int tupleNumber = 1;
        String defaultProfile = null;

        // Get default profile of the environment
        UserSettings settings = getConfigManager().getUserSettings(m_user);
        defaultProfile = settings.getDefaultProfile(m_environment);

        // loop over list items
        SessionUpdate sessionUpdate = getSessionUpdate();
        // m_profiles is only assigned in readAll(), so readAll() must run before the first tuple
        // update.
        assert m_profiles != null;
        // Tuple numbers are 1-based page positions and record indices are list positions. The loop
        // stops at the end of the list or when the page is full, whichever comes first.
        for (int recordIndex = getRecordStart(); recordIndex < m_profiles.size() && tupleNumber <= getMaxTuples(); recordIndex++, tupleNumber++) {

            String name = m_profiles.get(recordIndex);

            TupleUpdate update = new TupleUpdate();
            update.setNumber(tupleNumber);
            // Selection is looked up by tuple number on the page, not by record index.
            update.setTupleState(getSelectedTuples().contains(tupleNumber) ? TupleUpdate.TupleState.SELECT
                    : TupleUpdate.TupleState.DESELECT);

            // Add field update to tuple containing all data filled.
            if (tupleNumber == TUPLE_OFFSET) {
                // fill only at begin
                FieldUpdate field = new FieldUpdate();
                field.setName(UserProfilesForm.Field.ENVNAME.asName());
                field.setValue(m_environment);
                field.setState(VisualState.READONLY);
                update.addFieldUpdate(field);
            }

            FieldUpdate field = new FieldUpdate();
            field.setName(UserProfilesForm.Field.PROFILENAME.asName());
            field.setValue(name);
            field.setState(VisualState.DISABLED);
            update.addFieldUpdate(field);

            field = new FieldUpdate();
            field.setName(UserProfilesForm.Field.DEFPROFILE.asName());
            // If no default profile is set, defaultProfile may be null, and then no row is marked
            // as default.
            boolean isDefault = name.equals(defaultProfile);
            String value = String.valueOf(YesOrNo.valueOf(isDefault).enumValue());
            field.setValue(value);
            field.setState(VisualState.DISABLED);
            update.addFieldUpdate(field);

            // Add prepared tuple to update
            sessionUpdate.addTupleUpdate(update);
        }

        // The loop leaves tupleNumber one past the last tuple sent, so subtracting the 1-based
        // offset gives the count. For example, three tuples sent ends the loop at 4 and returns 3,
        // and an empty list returns 0.
        return tupleNumber - TUPLE_OFFSET ;
    }

    /**
     * Reads all list data again from configuration repository.
     */
    private void readAll() {
        m_profiles = getConfigManager().getUserProfileNames(m_user, m_environment, false);
        // This keeps the record count in step with the list that was just read, so paging and
        // getMaxTuples() use the current size.
        setMaxRecords(m_profiles.size());
    }

    /**
     * Add form elements to the returned form.
     * 
     * @return The new form including all sub form elements.
     */
    private Form createForm() {
        Form form = new Form();

        // Add model information to form.
        m_formDefinition.addModelDataToForm(form);

        // Add commands from model and toolbox
        addCommandsToCommandPool(form);

        // Excplicit set toolbar command.
        addRightToolbar(form);
        addLeftToolbar(form);

        // Multi select grid view at top
        form.setAbovePages(new Form.Page("Above", m_formDefinition.createViewFields(), null)); //$NON-NLS-1$

        // One page with name "Form 1" containting only grid
        form.setPages(new Form.Page[] { new Form.Page("Form 1", new Form.Field[0], m_formDefinition.createGridView()) }); //$NON-NLS-1$

        return form;
    }

    /**
     * Add commands from handbook set to command pool.
     * 
     * @param a_form
     * the form to update.
     */
    private void addCommandsToCommandPool(Form a_form) {
        String label;
        Form.Command command;

        Map<CommandId, Form.Command> commands = new HashMap<CommandId, Form.Command>();

        // command: Set as default
        label = getLabel("label.set.def");
        // Both form commands use the same label as their text and tooltip.
        command = new Form.Command(m_commandSetDefault.getCommandId(), null, label, label, null, null, false, false, false, 0, '\0',
                ""); //$NON-NLS-1$
        commands.put(m_commandSetDefault.getCommandId(), command);

        // command: Launch navigator with profile
        label = getLabel("label.start.lnui");
        command = new Form.Command(m_commandStartLNUI.getCommandId(), null, label, label, null, null, false, false, false, 0, '\0',
                ""); //$NON-NLS-1$
        commands.put(m_commandStartLNUI.getCommandId(), command);

        a_form.setCommands(commands);
    }

    /**
     * Add left toolbars commands to the returned form.
     * 
     * @param a_form
     * the form to update.
     */
    private void addLeftToolbar(Form a_form) {
        Form.ToolBar toolBar = new Form.ToolBar(new Form.ToolBar.Item[] {
                new Form.ToolBar.Item(m_commandSaveClose.getCommandId(), null, null, true, false, false),
                new Form.ToolBar.Item(m_commandNew.getCommandId(), null, null, true, false, false),
                new Form.ToolBar.Item(m_commandDuplicate.getCommandId(), null, null, true, false, false),
                new Form.ToolBar.Item(m_commandDelete.getCommandId(), null, null, true, false, false),
                new Form.ToolBar.Item(m_commandRefresh.getCommandId(), null, null, true, false, false),
                new Form.ToolBar.Item(m_commandSetDefault.getCommandId(), null, null, false, false, false),
                new Form.ToolBar.Item(m_commandStartLNUI.getCommandId(), null, null, false, false, false)
        }, false);

        a_form.addToolBar(false, toolBar);
    }

    /**
     * Set the default profile for this environment.
     * 
     * @param a_name
     * Profile name. <code>NULL</code> = keep the current default.
     */
    private void setDefaultProfile(String a_name) {

        // A null name leaves the stored default unchanged; any other value, including an empty
        // string, is written.
        if (a_name != null) {
            // write default profile into user settings
            UserSettings settings = getConfigManager().getUserSettings(m_user);
            settings.setDefaultProfile(m_environment, a_name);

            // Store profile in configuration.
            if (!getConfigManager().saveUserSettings(settings)) {
                sendMessage(Message.Severity.ERROR, "mess.modified"); //$NON-NLS-1$
            }
        }
    }
}
