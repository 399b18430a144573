/*
 * Backs an admin grid session in which each row pairs a logical id with an environment name, read
 * from and written to the WebuiProperties held by the ConfigManager. onSessionStart loads the
 * config manager and the known environments, builds the form and fills the row list. Grid edits,
 * new rows and zoom results pass through isValidMapping into LogicalIdTuple values and mark the
 * session dirty. onSave and deleteConfirmed change the properties only between
 * getAndLockProperties and releasePropertiesLock, and every reload replaces the row list from
 * storage. After each change, sendCommandUpdates recomputes which toolbar commands are enabled
 * from the dirty flag and the selection.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.forms.LogicalIdForm;
import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.LogicalId;
import com.branerix.gwtui.server.config.LogicalIdAccessor;
import com.branerix.gwtui.server.config.WebuiProperties;
import com.branerix.gwtui.server.util.LogicalIDUtil;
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

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.owasp.esapi.errors.IntrusionException;
import org.owasp.esapi.errors.ValidationException;

/**
 * Maps all the configured logical ids to their correct environment for the target 4GL system. 
 */
public class LogicalIdMapping extends FourGLWebSession implements TupleProvider
{

  private static final Logger LOG = ESAPI.getLogger(LogicalIdMapping.class);
  private final ToolbarCommand m_commandSaveAndClose;
  private final ToolbarCommand m_commandSave;
  private final ToolbarCommand m_commandRevertToSaved;
  private final ToolbarCommand m_commandNew;
  private final ToolbarCommand m_commandDelete;
  private final ToolbarCommand m_commandRefresh;

  private LogicalIdForm m_formDefinition;
  /**
   * Rows shown in the grid. readFromStorageAndRefreshView replaces this list, and
   * onStartDetailView appends unsaved rows to the end.
   */
  private List<LogicalIdTuple> m_allMappings;

  /**
   * Only assigned in onSessionStart, so the save, delete and reload paths need the session to have
   * started first.
   */
  private ConfigManager m_configManager;

  /**
   * Built once at session start; it is used both to check edited environment names and to detect
   * stored environments that are not known.
   */
  private CurrentEnvironments m_currentEnvironments;


  /**
   * @param applState ApplicationState
   * @param sessionCode String
   * @param sessionTitle String
   */
  public LogicalIdMapping(ApplicationState applState, String sessionCode, String sessionTitle)
  {
    super(applState, sessionCode, sessionTitle);
    this.m_commandSaveAndClose = ToolbarCommand.createStandardCommand("file.save_and_close");
    this.m_commandSave = ToolbarCommand.createStandardCommand("file.save");
    this.m_commandRevertToSaved = ToolbarCommand.createStandardCommand("file.revert");
    this.m_commandNew = ToolbarCommand.createStandardCommand("file.new");
    this.m_commandDelete = ToolbarCommand.createStandardCommand("edit.delete");
    this.m_commandRefresh = ToolbarCommand.createStandardCommand("view.refresh");
    this.m_allMappings = new ArrayList<>();

    this.m_currentEnvironments = new CurrentEnvironments();

    // Registers this session as the grid's row source, which getGridTuples serves.
    setGridContainer(this);
    // Only these three start enabled. Save, revert and delete are switched by sendCommandUpdates
    // from the dirty flag and the selection.
    this.m_commandSaveAndClose.setEnabled(true);
    this.m_commandNew.setEnabled(true);
    this.m_commandRefresh.setEnabled(true);
    LOG.info(Logger.EVENT_SUCCESS, "LogicalIdMapping()");
  }


  @Override
  public void onSessionStart()
  {
    this.m_configManager = getConfigManager();
    this.m_currentEnvironments.build(this.m_configManager);  
    SessionUpdate update = getSessionUpdate();
    update.setMode(SessionUpdate.SessionMode.OVERVIEW);
    update.setModal(false);
    update.setNcrs(true);
    update.setActive(true);

    // The form is created before the first load, so the grid view exists before any rows are sent.
    Form form = createForm();
    update.setForm(form);
    readFromStorageAndRefreshView();
    LOG.info(Logger.EVENT_SUCCESS, "onSessionStart()");
  }


  @Override
  public boolean onChangeEvent(ChangeInfo changeInfo, FocusInfo to)
  {
    // On a rejected value, isValidMapping has already sent a warning, and the row and dirty flag
    // stay unchanged.
    if (isValidMapping(changeInfo))
    {
      final LogicalIdForm.FormField field = LogicalIdForm.FormField.toEnum(changeInfo.getField());
      // Tuple numbers arriving from the client are 1-based, so tuple 1 maps to list index 0.
      LogicalIdTuple theTuple = this.m_allMappings.get(changeInfo.getTuple() - 1);
      theTuple.setValue(field, changeInfo.getValue());
      sendTupleUpdatesForGrid(TAIL);
      setDirty(true);
      sendCommandUpdates();
      LOG.info(Logger.EVENT_SUCCESS, "onChangeEvent()");
      return true;
    }
    return false; 
  }


  @Override
  public void onStartDetailView(int selectedRecord, DetailMode mode)
  {

    // Stored rows report both fields as DISABLED. Only rows added here override them to ENABLED,
    // so the client can edit only new rows.
    LogicalIdTuple newTuple = new LogicalIdTuple()
    {

      @Override
      FieldUpdate getLogicalIdFieldUpdate()
      {
        FieldUpdate update = super.getLogicalIdFieldUpdate();
        update.setState(VisualState.ENABLED);
        return update;
      }


      @Override
      FieldUpdate getEnvironmentFieldUpdate()
      {
        FieldUpdate update = super.getEnvironmentFieldUpdate();
        update.setState(VisualState.ENABLED);
        return update;
      }
    };

    // The new row holds empty strings until edited, and onSave skips rows whose logical id is
    // empty.
    newTuple.setDirty(true);
    this.m_allMappings.add(newTuple);

    SessionUpdate update = sendTupleUpdatesForGrid(TAIL);
    update.setInsertMode(true);
    update.setStatusMode(getLabel("label.statusbar.add"));

    setDirty(true);

    sendCommandUpdates();
    LOG.info(Logger.EVENT_SUCCESS, "onStartDetailView()");
  }


  @Override
  public void onTupleSelect(int tuple, boolean ctrl, boolean shift)
  {
    super.onTupleSelect(tuple, ctrl, shift);
    sendCommandUpdates();
    LOG.info(Logger.EVENT_SUCCESS, "onTupleSelect(): " + tuple);
  }


  @Override
  public boolean onSave()
  {
    WebuiProperties properties = this.m_configManager.getAndLockProperties();
    // Set to true only when at least one row with a non-empty logical id is written. This flag
    // decides both whether the lock release saves and the resulting dirty state.
    boolean doSave = false;
    try
    {
      LogicalIdAccessor accessor = properties.getLogicalIdAccessor();
      for (LogicalIdTuple tuple : this.m_allMappings)
      {
        // A new row whose logical id was never entered or failed validation is skipped rather than
        // stored under an empty name.
        if (tuple.m_logicalId.isEmpty())
        {
          continue;
        }
        LogicalId logicalId = accessor.getByName(tuple.m_logicalId);
        // Unknown names are created in place, so saving both adds new mappings and updates the
        // environment of existing ones.
        if (logicalId == null)
        {
          logicalId = accessor.create(tuple.m_logicalId);
        }
        logicalId.setEnvironment(tuple.m_environment);
        doSave = true;
      }
    }
    finally
    {
      // Released in finally so the properties lock is freed even when an accessor call throws.
      this.m_configManager.releasePropertiesLock(properties, doSave);

    }
    // If every row had an empty logical id, nothing was written and the session stays dirty.
    setDirty(!doSave);
    sendCommandUpdates();
    return true;
  }


  @Override
  public void deleteConfirmed()
  {
    List<Integer> selected = getSelectedRecords();
    int amountToDelete = selected.size();
    LOG.info(Logger.EVENT_SUCCESS, "deleteConfirmed(): deleting " + amountToDelete + " tuples");

    WebuiProperties properties = this.m_configManager.getAndLockProperties();
    try
    {
      LogicalIdAccessor accessor = properties.getLogicalIdAccessor();
      // Each selected record value is used directly as an index into m_allMappings.
      for (int recordIndex : selected)
      {
        LogicalIdTuple current = this.m_allMappings.get(recordIndex);
        if (current != null)
        {
          LOG.info(Logger.EVENT_SUCCESS, "Deleted: " + current.m_logicalId);
          accessor.delete(current.m_logicalId);
        }
      }
    }
    finally
    {
      // Always asks for a save, even when no rows were selected.
      this.m_configManager.releasePropertiesLock(properties, true);
    }

    clearSelection();
    // Reloading drops any unsaved new or edited rows along with the deleted ones.
    readFromStorageAndRefreshView();
  }


  @Override
  public void onRefresh()
  {
    readFromStorageAndRefreshView();
    sendCommandUpdates();
    LOG.info(Logger.EVENT_SUCCESS, "onRefresh()");
  }


  @Override
  public void onRevert()
  {
    // Reverting is a plain reload. readFromStorageAndRefreshView also resets the dirty flag and
    // resends the command states.
    readFromStorageAndRefreshView();
    LOG.info(Logger.EVENT_SUCCESS, "onRevert()");
  }


  @Override
  public boolean onZoomEvent(ChangeInfo changeInfo)
  {
    // Opens the environment overview as a child session; its result comes back through
    // onZoomChildClose.
    startZoomSession(new EnvironmentOverview(getApplicationState(), "uigwt0010m000", getLabel("uigwt0010m000")));
    return true;
  }


  @Override
  public void onZoomChildClose(Object data)
  {
    // A null result is ignored, so closing the zoom without picking anything changes nothing.
    if (data != null)
    {
      // The picked value is routed through onChangeEvent as an ENVIRONMENT_NAME change, so it gets
      // the same existence check as a typed value. The tuple number passed is size() - 1, which
      // onChangeEvent lowers by one more before indexing.
      ChangeInfo changeInfo =
          new ChangeInfo(LogicalIdForm.FormField.ENVIRONMENT_NAME.asName(), this.m_allMappings.size() - 1, (String) data, false);
      onChangeEvent(changeInfo, null);
      sendCommandUpdates();
    }
  }


  @SuppressWarnings("unchecked")
  @Override
  public List<? extends Tuple> getGridTuples()
  {
    // Returns the live list, so grid reads always see the current rows, including unsaved ones.
    return this.m_allMappings;
  }


  private void readFromStorageAndRefreshView()
  {
    // The NotifyingGridList wrapper is given this session, linking the reloaded rows to it.
    this.m_allMappings = new NotifyingGridList<LogicalIdTuple>(getMappings(), this);
    setDirty(false);
    SessionUpdate sessionUpdate = sendTupleUpdatesForGrid();
    sessionUpdate.setInsertMode(false);
    // Clears the "add" status that onStartDetailView set.
    sessionUpdate.setStatusMode("");
    sendCommandUpdates();
    LOG.info(Logger.EVENT_SUCCESS, "readFromStorageAndRefreshView()");
  }


  private void sendCommandUpdates()
  {
    SessionUpdate update = getSessionUpdate();
    this.m_commandSave.setEnabled(isDirty());
    update.addCommandUpdate(this.m_commandSave.getCommandUpdate());
    this.m_commandRevertToSaved.setEnabled(isDirty());
    update.addCommandUpdate(this.m_commandRevertToSaved.getCommandUpdate());

    // Delete is enabled only while at least one row is selected.
    this.m_commandDelete.setEnabled(getSelectedTuplesCount() > 0);
    update.addCommandUpdate(this.m_commandDelete.getCommandUpdate());

    update.addCommandUpdate(this.m_commandSaveAndClose.getCommandUpdate());
    update.addCommandUpdate(this.m_commandNew.getCommandUpdate());
    update.addCommandUpdate(this.m_commandRefresh.getCommandUpdate());

    // Close is sent as a fresh update that is always ENABLED, whatever the session state.
    CommandUpdate command = new CommandUpdate();
    command.setId(new CommandId(CommandId.Type.STANDARD, "file.close"));
    command.setState(VisualState.ENABLED);
    update.addCommandUpdate(command);

  }


  private Form createForm()
  {
    Form form = new Form();
    this.m_formDefinition = LogicalIdForm.getInstance(getApplicationState());
    this.m_formDefinition.addModelDataToForm(form);
    addRightToolbar(form);
    addLeftToolbar(form);
    // A single page with no form fields; all editing happens in the grid view from the form
    // definition.
    form.setPages(new Form.Page[] {new Form.Page("Form 1", new Form.Field[0], this.m_formDefinition.createGridView())});
    return form;
  }


  private void addLeftToolbar(Form form)
  {
    // Six items, in the order the commands were created. Each has the same flags, and none carries
    // an icon or label argument.
    Form.ToolBar toolBar = new Form.ToolBar(new Form.ToolBar.Item[] {
        new Form.ToolBar.Item(this.m_commandSaveAndClose.getCommandId(), null, null, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE),
        new Form.ToolBar.Item(this.m_commandSave.getCommandId(), null, null, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE),
        new Form.ToolBar.Item(this.m_commandRevertToSaved.getCommandId(), null, null, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE),
        new Form.ToolBar.Item(this.m_commandNew.getCommandId(), null, null, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE),
        new Form.ToolBar.Item(this.m_commandDelete.getCommandId(), null, null, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE),
        new Form.ToolBar.Item(this.m_commandRefresh.getCommandId(), null, null, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE)}, false);
    form.addToolBar(false, toolBar);
  }


  private boolean isValidMapping(ChangeInfo changeInfo)
  {
    LogicalIdForm.FormField field = LogicalIdForm.FormField.toEnum(changeInfo.getField());
    String value = changeInfo.getValue();
    // Any field other than LOGICAL_ID is treated as an environment name.
    if (field == LogicalIdForm.FormField.LOGICAL_ID)
    {
      // The duplicate check compares the raw input, before validation, against the current rows,
      // including unsaved ones.
      if (lidExists(value))
      {
        sendMessage(Message.Severity.WARNING, "mess.lid.unique");
        return false;
      }
      // An empty result from getValidatedLid means the input was rejected.
      String lid = getValidatedLid(value);
      if (lid.isEmpty())
      {
        sendMessage(Message.Severity.WARNING, "mess.lid.invalid");
        return false;
      }
    }
    else
    {
      if (!this.m_currentEnvironments.exists(value))
      {
        sendMessage(Message.Severity.WARNING, "mess.env.exist");
        return false;
      }
    }
    return true;
  }


  private boolean lidExists(String lid)
  {
    // Linear scan with case-sensitive equals. Example: with a row holding "abc", the input "abc"
    // is a duplicate but "ABC" is not.
    for (LogicalIdTuple tuple : this.m_allMappings)
    {
      if (tuple.m_logicalId.equals(lid))
      {
        return true;
      }
    }
    return false;
  }


  private static String getValidatedLid(String lid)
  {
    String newValue;
    try
    {
      newValue = LogicalIDUtil.getValidLogicalIDURI(lid);
    }
    catch (IntrusionException e)
    {
      newValue = "";
    }
    catch (ValidationException e)
    {
      newValue = "";
    }
    return newValue;
  }


  private List<LogicalIdTuple> getMappings()
  {
    // Reads the properties without taking the lock, unlike onSave and deleteConfirmed.
    List<LogicalId> allIDs = this.m_configManager.getProperties().getLogicalIdAccessor().getAll();
    List<LogicalIdTuple> tuples = new ArrayList<>();
    for (LogicalId id : allIDs)
    {
      LogicalIdTuple tuple = new LogicalIdTuple();
      tuple.m_logicalId = id.getName();
      String environment = id.getEnvironment();
      // Example: a stored environment that CurrentEnvironments did not build is shown as
      // "<unknown>". Because onSave writes back every row's environment, saving would store this
      // placeholder for that id.
      if (!this.m_currentEnvironments.exists(environment))
      {
        environment = "<unknown>";
      }
      tuple.m_environment = environment;
      tuples.add(tuple);
    }
    return tuples;
  }

  /**
   * One grid row holding a logical id and its environment, both starting as empty strings.
   */
  private static class LogicalIdTuple extends SessionTuple
  {

    private String m_logicalId = "";
    private String m_environment = "";


    @Override
    public String toString()
    {
      return this.m_logicalId + " -> " + this.m_environment; 
    }

    
    private void setValue(LogicalIdForm.FormField field, String value)
    {
      switch (field)
      {
      case ENVIRONMENT_NAME:
        this.m_environment = value;
        break;
      case LOGICAL_ID:
        // The value is validated again here, so a rejected id is stored as an empty string.
        this.m_logicalId = getValidatedLid(value);
        break;
      default:
        // Only the two known fields can be set; any other field throws.
        throw new IllegalArgumentException(field.name());
      }
      // Marks this row dirty as well as the session that called it.
      setDirty(true);
    }


    @Override
    public TupleUpdate getTupleUpdate(int a_tupleNumber)
    {
      TupleUpdate update = new TupleUpdate();
      update.setNumber(a_tupleNumber);
      update.setTupleState(getTupleState());
      // Both field updates go through overridable methods, which is the hook the new-row subclass
      // in onStartDetailView uses to enable editing.
      update.addFieldUpdate(getLogicalIdFieldUpdate());
      update.addFieldUpdate(getEnvironmentFieldUpdate());
      return update;
    }


    FieldUpdate getLogicalIdFieldUpdate()
    {
      FieldUpdate update = new FieldUpdate();
      update.setName(LogicalIdForm.FormField.LOGICAL_ID.asName());
      update.setValue(this.m_logicalId);
      update.setState(VisualState.DISABLED);
      return update;
    }


    FieldUpdate getEnvironmentFieldUpdate()
    {
      FieldUpdate update = new FieldUpdate();
      update.setName(LogicalIdForm.FormField.ENVIRONMENT_NAME.asName());
      update.setValue(this.m_environment);
      update.setState(VisualState.DISABLED);
      return update;
    }

  }
}
