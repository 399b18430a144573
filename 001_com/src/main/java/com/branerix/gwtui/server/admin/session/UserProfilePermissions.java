package com.branerix.gwtui.server.admin.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.forms.UserProfilePermissionsForm;
import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.LoginSettings;
import com.branerix.gwtui.server.config.UserProfilePermission;
import com.branerix.gwtui.server.config.WebuiProperties;
import com.branerix.gwtui.server.web.FourGLWebSession;
import com.branerix.gwtui.server.web.NotifyingGridList;
import com.branerix.gwtui.server.web.Tuple;
import com.branerix.gwtui.server.web.TupleProvider;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.CommandUpdate;
import com.branerix.gwtui.shared.FieldUpdate;
import com.branerix.gwtui.shared.Form;
import com.branerix.gwtui.shared.Message;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.TupleUpdate;
import com.branerix.gwtui.shared.events.ChangeInfo;
import com.branerix.gwtui.shared.events.FocusInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

//@formatter:off
/**
 * The main session class for the User Profile Permissions session. 
 * 
 * @see UserProfilePermission
 * @see UserProfilePermissionsForm
 * 
 * @see WebuiProperties
 * @see com.branerix.gwtui.server.config.LoginSettings
 */
//@formatter:on
public final class UserProfilePermissions extends FourGLWebSession implements TupleProvider
{
	/******************************************************************
	** Standard UI Commands 
	******************************************************************/
	private static final String STANDARD_SAVE_AND_CLOSE = "file.save_and_close";
	private static final String STANDARD_SAVE = "file.save";
	private static final String STANDARD_REVERT = "file.revert";
	private static final String STANDARD_NEW = "file.new";
	private static final String STANDARD_DELETE = "edit.delete";
	
	
	/******************************************************************
	** Inline Tuple Classes 
	******************************************************************/
	
	/**
	 * Tuple class for the single tuple of the form.
	 * Properties are shown on the form but there is a single tuple for the form.
	 * This class uses grid tuple support to manage the form properties rather than constants. 
	 */
	private static class UserProfileProhibitedTuple implements Tuple
	{	
		private boolean m_prohibited; //user profile editing is prohibited
		
		/**
		 * Tuples start out deselected.
		 */
		private TupleUpdate.TupleState  m_tupleState = TupleUpdate.TupleState.DESELECT;

		UserProfileProhibitedTuple(boolean a_prohibited)
		{
			m_prohibited = a_prohibited;
		}
		
		public boolean isProhibited()
		{
			return m_prohibited;
		}

		public void setProhibited(boolean a_prohibited)
		{
			m_prohibited = a_prohibited;
		}

		@Override
		public TupleUpdate.TupleState getTupleState()
		{
			return m_tupleState;
		}

		@Override
		public void setTupleState(TupleUpdate.TupleState a_tupleState)
		{
			m_tupleState  = a_tupleState;
		}

		@Override
	    public TupleUpdate getTupleUpdate(int a_tupleNumber) {
			TupleUpdate tupleUpdate = new TupleUpdate();
			tupleUpdate.setNumber(a_tupleNumber);
			tupleUpdate.setTupleState(m_tupleState);
			FieldUpdate fieldUpdate = new FieldUpdate();
			fieldUpdate.setName(UserProfilePermissionsForm.Field.USERPROFILEEDITINGPROHIBITED.asName());
			fieldUpdate.setValue(YesOrNo.strEnumValueOf(m_prohibited));
			tupleUpdate.addFieldUpdate(fieldUpdate);
			return tupleUpdate;
		}
		
	}
	
	/**
	 * Tuple class for the grid rows.
	 */
	private static class UserProfilePermissionTuple implements Tuple
	{	
		private final UserProfilePermission m_userProfilePermission;
		
		private boolean m_dirty = false;
		
		private TupleUpdate.TupleState  m_tupleState = TupleUpdate.TupleState.DESELECT;

		UserProfilePermissionTuple()
		{
			m_userProfilePermission  = new UserProfilePermission();
		}

		UserProfilePermissionTuple(UserProfilePermission a_userProfilePermission)
		{
			m_userProfilePermission = a_userProfilePermission;
		}

		/**
		 * The copy shares the same UserProfilePermission object rather than duplicating it, so
		 * edits already made stay visible through the copy. It also carries over the dirty flag
		 * and tuple state, but not the anonymous subclass that made the user name editable.
		 */
		UserProfilePermissionTuple(UserProfilePermissionTuple a_userProfilePermissionTuple)
		{
			m_userProfilePermission = a_userProfilePermissionTuple.getUserProfilePermission();
			setDirty(a_userProfilePermissionTuple.isDirty());
			setTupleState(a_userProfilePermissionTuple.getTupleState());
		}
		
		public UserProfilePermission getUserProfilePermission()
		{
			return m_userProfilePermission;
		}

		public String getUserName()
		{
			return m_userProfilePermission.getUserName();
		}

		public void setUserName(String a_userName)
		{
			m_userProfilePermission.setUserName(a_userName);
		}

		public void setUserProfileEditingAllowed(boolean a_userProfileEditingAllowed)
		{
			m_userProfilePermission.setUserProfileEditingAllowed(a_userProfileEditingAllowed);
		}

		public boolean isEmpty()
		{
			return m_userProfilePermission.isEmpty();
		}

		public boolean isDirty()
		{
			return m_dirty;
		}

		public void setDirty(boolean dirty)
		{
			m_dirty = dirty;
		}

		@Override
		public TupleUpdate.TupleState getTupleState()
		{
			return m_tupleState;
		}

		@Override
		public void setTupleState(TupleUpdate.TupleState a_tupleState)
		{
			m_tupleState  = a_tupleState;
		}

		@Override
	    public TupleUpdate getTupleUpdate(int a_tupleNumber) {
			TupleUpdate tupleUpdate = new TupleUpdate();
			tupleUpdate.setNumber(a_tupleNumber);
			tupleUpdate.setTupleState(m_tupleState);
			tupleUpdate.addFieldUpdate(getUserFieldUpdate());
			return tupleUpdate;
		}
		
		FieldUpdate getUserFieldUpdate() {
			FieldUpdate fieldUpdate = new FieldUpdate();
			// Existing rows show the user name read-only. The new-row subclass in
			// onStartDetailView overrides this to make it enabled.
			fieldUpdate.setState(VisualState.READONLY);
			fieldUpdate.setName(UserProfilePermissionsForm.Field.USERNAME.asName());
			fieldUpdate.setValue(getUserName());
			return fieldUpdate;
		}
	}
	
	/******************************************************************
	** Member Variables
	******************************************************************/
	private static final Logger LOG = ESAPI.getLogger(UserProfilePermissions.class);

	//
	// Values maintained by this class
	//
	private final UserProfilePermissionsForm m_formDefinition;
	
	//
	// Commands
	//
    private final ToolbarCommand m_commandSaveAndClose = ToolbarCommand.createStandardCommand(STANDARD_SAVE_AND_CLOSE);
    private final ToolbarCommand m_commandSave = ToolbarCommand.createStandardCommand(STANDARD_SAVE);
    private final ToolbarCommand m_commandRevertToSaved = ToolbarCommand.createStandardCommand(STANDARD_REVERT);
    private final ToolbarCommand m_commandNew = ToolbarCommand.createStandardCommand(STANDARD_NEW);
    private final ToolbarCommand m_commandDelete = ToolbarCommand.createStandardCommand(STANDARD_DELETE);

    //
    // Tuples
    //
	private UserProfileProhibitedTuple m_userProfileEditingProhibited;
	private List<UserProfilePermissionTuple> m_userProfilePermissionTuples;

	//
	// Data access
	//
	private ConfigManager m_configManager;
	
	/******************************************************************
	** Constructor
	******************************************************************/

	/**
	 * Constructor
	 * 
	 * @param a_application the application state
	 * @param a_contextId the session code
	 * @param a_title the session title
	 */
	public UserProfilePermissions(ApplicationState a_application, String a_contextId, String a_title) {		
		super(a_application, a_contextId, a_title);

		// This session supplies its own grid rows through getGridTuples.
		setGridContainer(this);
		
		m_formDefinition = new UserProfilePermissionsForm(a_application);
	}

	/******************************************************************
	** Form Support Methods
	******************************************************************/
	
	/**
	 * Creates the Form object for the Session Update
	 * Executed once at session start.
	 * 
	 * @return Form object for session
	 */
	private Form createForm() {
		Form form = new Form();
		
		m_formDefinition.addModelDataToForm(form);
		
        addRightToolbar(form);
		addLeftToolbar(form);

		// The prohibited flag appears as a view field above the pages. The single page holds no
		// fields of its own, only the grid.
		form.setAbovePages(new Form.Page("Above", m_formDefinition.createViewFields(), null));
		form.setPages(new Form.Page[] {
                                        new Form.Page("Form 1", new Form.Field[0], m_formDefinition.createGridView())});

		LOG.info(Logger.EVENT_SUCCESS, "createForm()") ;
		
        return form;
	}
	
	/**
	 * Add a left toolbar to the form.
	 * Called once at session start.
	 * 
	 * @param a_form the form
	 */
	private void addLeftToolbar(Form a_form) {
	    //@formatter:off
	    List<Form.ToolBar.Item> items = new ArrayList<Form.ToolBar.Item>();

        items.add(new Form.ToolBar.Item(m_commandSaveAndClose.getCommandId(), null, m_commandSaveAndClose.getDescription(), true, false, false));
        items.add(new Form.ToolBar.Item(m_commandSave.getCommandId(), null, m_commandSave.getDescription(), true, false, false));
        items.add(new Form.ToolBar.Item(m_commandRevertToSaved.getCommandId(), null, m_commandRevertToSaved.getDescription(), true, false, false));
        items.add(new Form.ToolBar.Item(m_commandNew.getCommandId(), null, m_commandNew.getDescription(), true, false, false));
        items.add(new Form.ToolBar.Item(m_commandDelete.getCommandId(), null, m_commandDelete.getDescription(), true, false, false));

        Form.ToolBar toolBar = new Form.ToolBar(items.toArray(new Form.ToolBar.Item[items.size()]), false);
        
        //@formatter:on
		a_form.addToolBar(false, toolBar);
	}

	/******************************************************************
	** Update Client and Model Data Methods
	******************************************************************/

	/**
	 * Re-reads the client data and then refreshes the client model with the data.
	 * 
	 * @param a_initialLoad true on first call, false subsequently
	 */
	private void readAndRefresh(boolean a_initialLoad) {
		
		LoginSettings loginSettings = m_configManager.getProperties().getLoginSettings();
		
		// Fresh tuples are built from the stored login settings, so any in-memory edits are
		// discarded. m_configManager must already be set before this runs.
		m_userProfileEditingProhibited = new UserProfileProhibitedTuple(loginSettings.isUserProfileEditingProhibited());
		
		m_userProfilePermissionTuples = getUserProfilePermissionTuples(loginSettings.getUserProfilePermissions());

		//
		// Reset the dirty status
		//
		setDirty(false);

		//
		// Send updates
		//
		SessionUpdate sessionUpdate = sendTupleUpdateForView(m_userProfileEditingProhibited);

		// After a reload, focus moves to the first field of the form.
		sessionUpdate.setMoveFocusToFirstField(true);

		sessionUpdate = sendTupleUpdatesForGrid();		
		sessionUpdate.setInsertMode(false);
		sessionUpdate.setStatusMode("");
		
		sendCommandUpdates(a_initialLoad);
		
		LOG.info(Logger.EVENT_SUCCESS, "readAndRefresh()") ;
	}

	/**
	 * Gets a list of tuples containing the user profile permission data from a list of such data.
	 * 
	 * @param a_listOfUserProfilePermissions a list of user profile permission data from the enterprise properties
	 * 
	 * @return a list of user profile permission tuples containing the data
	 */
	private NotifyingGridList<UserProfilePermissionTuple> getUserProfilePermissionTuples(List<UserProfilePermission> a_listOfUserProfilePermissions)
	{
		List<UserProfilePermissionTuple> userProfilePermissionTuples = new ArrayList<UserProfilePermissionTuple>();
		for (UserProfilePermission userProfileSetting : a_listOfUserProfilePermissions) {
			userProfilePermissionTuples.add(new UserProfilePermissionTuple(userProfileSetting));
		}
		return new NotifyingGridList<UserProfilePermissionTuple>(userProfilePermissionTuples, this);
	}

	 /**
     * Updates the commands associated with toolbars.
     * @param a_initialLoad true on first call, false subsequently
     */
    private void sendCommandUpdates(boolean a_initialLoad)
    {
    	LOG.info(Logger.EVENT_SUCCESS, "sendCommandUpdates()") ;
    	
        SessionUpdate update = getSessionUpdate();
        
        // The Save-and-Close and Close commands are enabled only on the first load. Later updates
        // leave them as they are.
        if (a_initialLoad) {
            m_commandSaveAndClose.setEnabled(true);
            update.addCommandUpdate(m_commandSaveAndClose.getCommandUpdate());
            CommandUpdate command = new CommandUpdate();
            command.setId(new CommandId(CommandId.Type.STANDARD, "file.close"));
            command.setState(VisualState.ENABLED);
            update.addCommandUpdate(command);
        }
        
        // Delete is enabled only while at least one grid row is selected.
        m_commandDelete.setEnabled(getSelectedTuplesCount() > 0);
        update.addCommandUpdate(m_commandDelete.getCommandUpdate());
        
        // New is enabled only while user profile editing is prohibited.
        m_commandNew.setEnabled(m_userProfileEditingProhibited.isProhibited());
        update.addCommandUpdate(m_commandNew.getCommandUpdate());
        
        // Save and Revert both follow the session dirty flag.
        m_commandSave.setEnabled(isDirty());
        update.addCommandUpdate(m_commandSave.getCommandUpdate());
        
        m_commandRevertToSaved.setEnabled(isDirty());
        update.addCommandUpdate(m_commandRevertToSaved.getCommandUpdate());
        
        LOG.info(Logger.EVENT_SUCCESS, "sendCommandUpdates()") ;
    }

	/******************************************************************
	** Grid Support Methods
	******************************************************************/

	/**
	 * @return a list of tuples to display on a grid client view.
	 * Called when the framework requires a list of tuples for the grid.
	 * This occurs when the grid is constructed and subsequent paging requests.
	 */
	@Override
	public List<? extends Tuple> getGridTuples() {
		return m_userProfilePermissionTuples;
	}

	/******************************************************************
	** 4GL WebSession Overrides
	******************************************************************/

	/**
	 * Creates the Form shared for a session update, reads the settings
	 * and stores the settings into tuple objects.
	 */
	@Override
	public void onSessionStart() {
		
		// This must happen before readAndRefresh below, which reads the settings through
		// m_configManager.
		m_configManager = getConfigManager();

		//
		// Send session updates for initial load of the session
		//
		SessionUpdate update = getSessionUpdate();
		
		update.setMode(SessionUpdate.SessionMode.OVERVIEW);
		update.setModal(false);
		update.setNcrs(true);
		update.setActive(true);
		
		Form form = createForm();
		update.setForm(form);
		
		readAndRefresh(true);

		LOG.info(Logger.EVENT_SUCCESS, "onSessionStart()") ;
	}

	/**
	 * Called when a field value is changed on the client.
	 * Updates the server-side model with the user's change.
	 */
	@Override
	public boolean onChangeEvent(ChangeInfo a_changeInfo, FocusInfo a_to)
	{
		UserProfilePermissionsForm.Field field = UserProfilePermissionsForm.Field.toEnum(a_changeInfo.getField());
		
		if (field == UserProfilePermissionsForm.Field.USERPROFILEEDITINGPROHIBITED) {
			// Boolean.valueOf gives true only for "true" in any letter case. A null or any other
			// text is read as false.
			boolean prohibited = Boolean.valueOf(a_changeInfo.getValue()).booleanValue();
			// Turning the prohibition off clears the grid selection. When sendCommandUpdates runs
			// below, this disables Delete, and New is disabled too because it follows the
			// prohibited flag.
			if (!prohibited) {
				clearTupleSelection();
			}
			m_userProfileEditingProhibited.setProhibited(prohibited);
			setDirty(true);
			sendCommandUpdates(false);
			LOG.info(Logger.EVENT_SUCCESS, "onChangeEvent() - " + UserProfilePermissionsForm.Field.USERPROFILEEDITINGPROHIBITED);
			return true;
		} else if (field == UserProfilePermissionsForm.Field.USERNAME) {
			String userName = a_changeInfo.getValue();
			if (validateUser(userName)) {
				// This assumes the row being named is the last one in the list, which holds
				// because onStartDetailView always appends the blank row at the tail. An empty
				// list would make get throw.
				UserProfilePermissionTuple userProfilePermissionTuple = m_userProfilePermissionTuples.get(m_userProfilePermissionTuples.size() - 1);
				userProfilePermissionTuple.setUserName(userName);
				// A user added through the grid is always granted profile editing.
				userProfilePermissionTuple.setUserProfileEditingAllowed(true);
				// Only the tail row is resent, since that is the only row that changed.
				sendTupleUpdatesForGrid(TAIL);
				setDirty(true);
				sendCommandUpdates(false);
				LOG.info(Logger.EVENT_SUCCESS, "onChangeEvent() - " + UserProfilePermissionsForm.Field.USERNAME);
				return true;
			} else {
				LOG.error(Logger.EVENT_FAILURE, "onChangeEvent() - Invalid user \"" + userName + "\"");
				return false;
			}
		} else {
			LOG.error(Logger.EVENT_FAILURE, "onChangeEvent() - Unexpected event - field type \"" + field.asName() + "\"");
			return false;
		}
	}
	
	/**
	 * Validate the specified username.
	 * 
	 * @param a_userName the username as provided by the user.
	 * 
	 * @return true if user is valid
	 */
	private boolean validateUser(String a_userName)
	{
		boolean valid = false;
		
		// A null or empty name is rejected without a message. A name matching an existing row
		// triggers a warning instead. The match is case-sensitive, and rows with no name yet are
		// skipped.
		if ((a_userName != null) && (!a_userName.equals(""))) {
			valid = true;
			for (UserProfilePermissionTuple userProfilePermissionTuple : m_userProfilePermissionTuples) {
				String userName = userProfilePermissionTuple.getUserName();
				if ((userName != null) && (userName.equals(a_userName))) {
					sendMessage(Message.Severity.WARNING, "mess.userprofiles.duplicate.username");
					valid = false;
					break;
				}
			}
		}
		
		return valid;
	}
	
	/**
	 * @return a list of tuples that have been modified
	 */
	private List<UserProfilePermissionTuple> getDirtyUserPofilePermissions()
	{ 
		List<UserProfilePermissionTuple> dirtyUserProfilePermissons = new ArrayList<UserProfilePermissionTuple>();
		for (UserProfilePermissionTuple userProfilePermissionTuple : m_userProfilePermissionTuples) {
			if (userProfilePermissionTuple.isDirty()) {
				dirtyUserProfilePermissons.add(userProfilePermissionTuple);
			}
		}
		return dirtyUserProfilePermissons;
	}

	/**
	 * The user profile permission tuples to save.
	 * 
	 * @return a list of tuples that should be saved
	 */
	private List<UserProfilePermissionTuple> getUserPofilePermissionTuplesToSave()
	{
		List<UserProfilePermissionTuple> dirtyUserPofilePermissions = getDirtyUserPofilePermissions();
		for (ListIterator<UserProfilePermissionTuple> iterator = dirtyUserPofilePermissions.listIterator(); iterator.hasNext(); ) {
			final UserProfilePermissionTuple userProfilePermissionTuple = iterator.next();
			// Empty dirty tuples, such as a blank row that was never named, are removed here so
			// they are not saved.
			if (userProfilePermissionTuple.isEmpty()) {
				iterator.remove();
			}
		}
		
		return dirtyUserPofilePermissions;
	}
	
	/**
	 * Remove tuples that have been modified.
	 */
	private void removeDirtyUserProfilePermissons()
	{
		List<UserProfilePermissionTuple> dirtyUserProfilePermissons = getDirtyUserPofilePermissions();
		m_userProfilePermissionTuples.removeAll(dirtyUserProfilePermissons);
	}
	
	/**
	 * Called when the user presses Save.
	 * Refreshes the client data.
	 * 
	 * @return true if the save operation succeeded,
	 */
	@Override
	public boolean onSave() {
		
		boolean saved = false;
		
		// Dirty tuples whose permission is still empty are left out here, so a blank new row is
		// never written to the settings.
		List<UserProfilePermissionTuple> dirtyUserProfilePermissons = getUserPofilePermissionTuplesToSave();
		
		if (isDirty()) {
			// Any lock taken here must be released. The finally block passes saved, which is still
			// false if an exception is thrown before the loop completes.
			WebuiProperties properties = m_configManager.getAndLockProperties();
			LoginSettings loginSettings = properties.getLoginSettings();
			
			try {
				loginSettings.setUserProfilesEditingProhibited(m_userProfileEditingProhibited.isProhibited());
				for (UserProfilePermissionTuple userProfilePermissonTuple : dirtyUserProfilePermissons) {
					if (!userProfilePermissonTuple.isEmpty()) {
						loginSettings.setUserProfilePermission(userProfilePermissonTuple.getUserProfilePermission());
					}
				}
				saved = true;
			} finally {
				m_configManager.releasePropertiesLock(properties, saved);
			}
		} else {
			// When nothing has changed, the save counts as successful without taking the lock.
			saved = true;
		}
		
		// This rebuilds every tuple from the stored settings. As a result, all row dirty flags
		// reset, and the editable new-row subclass is replaced by plain tuples with read-only user
		// names.
		readAndRefresh(false);
		
		if (saved) {
			LOG.info(Logger.EVENT_SUCCESS, "onSave()") ;
		} else {
			LOG.info(Logger.EVENT_FAILURE, "onSave()") ;
		}
						
		return saved;
	}

	/**
	 * Called when tuples are clicked in the grid.
	 */
	@Override
	public void onTupleSelect(int a_tuple, boolean a_ctrl, boolean a_shift)
	{
        super.onTupleSelect(a_tuple, a_ctrl, a_shift);
        sendCommandUpdates(false);
        LOG.info(Logger.EVENT_SUCCESS, "onTupleSelect()") ;
	}

	/**
	 * Called when a new instance of the details view should be started.
	 */
	@Override
	public void onStartDetailView(int a_selectedRecord, DetailMode mode)
	{
		// Only this freshly inserted row gets an editable user name. Every other tuple sends its
		// user name as read-only.
		UserProfilePermissionTuple newUserProfilePermissonTuple = new UserProfilePermissionTuple() {
			@Override
			FieldUpdate getUserFieldUpdate()
			{
				FieldUpdate fieldUpdate = super.getUserFieldUpdate();
				fieldUpdate.setState(VisualState.ENABLED);
				return fieldUpdate;
			}
		};
		// This row is marked dirty so that save picks it up and revert removes it. If it is still
		// empty at save time, it is dropped from the save.
		newUserProfilePermissonTuple.setDirty(true);
		
		m_userProfilePermissionTuples.add(newUserProfilePermissonTuple);
				
		SessionUpdate sessionUpdate = sendTupleUpdatesForGrid(TAIL);
		sessionUpdate.setInsertMode(true);
		// The status bar shows the add label while the new row is in insert mode.
		sessionUpdate.setStatusMode(getLabel("label.statusbar.add"));
		setDirty(true);
		sendCommandUpdates(false);

		LOG.info(Logger.EVENT_SUCCESS, "onStartDetailView()") ;
	}

	/**
	 * Called by the view if a client-side action prompted the 
	 * start of a details view as part of a batch action.  The 
	 * params indicate the relevant data and the caller will ensure
	 * communication back to the client immediately after completion
	 * of this method.
	 */
	@Override
	public void onNewOccurrence()
	{
		int lastIndex = m_userProfilePermissionTuples.size() - 1;
		UserProfilePermissionTuple lastUserProfilePermisson = m_userProfilePermissionTuples.get(lastIndex);
		// A second row is only added when the last row has data. Repeated requests while the blank
		// row is still unfilled therefore never stack up several blank rows. An empty list would
		// make get throw.
		if (!lastUserProfilePermisson.isEmpty()) {
			// Replace the filled-in last tuple with a plain copy so its user name is no longer editable
			m_userProfilePermissionTuples.set(lastIndex, new UserProfilePermissionTuple(lastUserProfilePermisson));

			// Add a new user profile permission tuple
			onStartDetailView(-1, DetailMode.MODIFY);
		}
		
		LOG.info(Logger.EVENT_SUCCESS, "onNewOccurrence()") ;
	}

	/**
	 * Called when a delete is confirmed by the user.
	 * Refreshes the client data.
	 */
	@Override
	public void deleteConfirmed()
	{
		List<Integer> selected = getSelectedRecords();

        // The deletes are written straight to the stored settings rather than waiting for Save.
        // The lock is released in finally even if a delete throws.
        WebuiProperties properties = m_configManager.getAndLockProperties();
        try
        {
        	for (Integer selectedRecord : selected) {
        		// The selected indices refer to the current tuple list. List.get throws for an
        		// out-of-range index, so the null check only skips null elements.
        		UserProfilePermissionTuple userProfilePermissonTuple = m_userProfilePermissionTuples.get(selectedRecord);
        		if (userProfilePermissonTuple != null) {
        			properties.getLoginSettings().deleteUserProfilePermission(userProfilePermissonTuple.getUserProfilePermission());
        		}
        	}
        }
        finally
        {
            m_configManager.releasePropertiesLock(properties, true);
        }
        
        // The selection is cleared before the refresh because the indices would otherwise point
        // into the rebuilt list.
        clearTupleSelection();
        readAndRefresh(false);
        
        LOG.info(Logger.EVENT_SUCCESS, "deleteConfirmed()") ;
	}

	
	/**
	 * Called when the user chooses to revert to saved.
	 * Refresh the client data.
	 */
	@Override
    public void onRevert() {
		// The dirty tuples are dropped first, and then the list is rebuilt from the stored
		// settings.
		removeDirtyUserProfilePermissons();
    	readAndRefresh(false);
		LOG.info(Logger.EVENT_SUCCESS, "onRevert()") ;
    }

	/**
     * Called on a refresh.
     * Refreshes the client data.
     */
    @Override
    public void onRefresh() {
		readAndRefresh(false);
		LOG.info(Logger.EVENT_SUCCESS, "onRefresh()") ;
    }
    
}
