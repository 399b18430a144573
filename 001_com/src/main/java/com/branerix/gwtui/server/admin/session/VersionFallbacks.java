/*
 * An admin session that shows the help version fallbacks from the configuration as an editable
 * grid, each row holding a package, a version and a derived-from value. onSessionStart builds the
 * form and loads the stored fallbacks into m_allFallbacks, which the grid reads through
 * getGridTuples. Edits and new rows change only that in-memory list and mark the session dirty,
 * while Delete writes to storage at once and reloads. Save replaces every stored fallback with the
 * rows that have a non-empty version, under the properties lock, then reloads from storage.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.forms.VersionFallbackForm;
import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.HelpSettings;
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

public class VersionFallbacks extends FourGLWebSession implements TupleProvider
{
  private final ToolbarCommand m_commandSaveAndClose = ToolbarCommand.createStandardCommand("file.save_and_close");
  private final ToolbarCommand m_commandSave = ToolbarCommand.createStandardCommand("file.save");
  private final ToolbarCommand m_commandRevertToSaved = ToolbarCommand.createStandardCommand("file.revert");
  private final ToolbarCommand m_commandNew = ToolbarCommand.createStandardCommand("file.new");
  private final ToolbarCommand m_commandDelete = ToolbarCommand.createStandardCommand("edit.delete");
  private final ToolbarCommand m_commandRefresh = ToolbarCommand.createStandardCommand("view.refresh");
  
  private VersionFallbackForm m_formDefinition;
  /**
   * Rows shown in the grid, where grid tuple number N is list index N - 1. Each reload replaces
   * the list with a fresh NotifyingGridList, and new rows are appended to the end.
   */
  private List<VersionFallbackTuple> m_allFallbacks = new ArrayList<>();
  
  /**
   * Set in onSessionStart, so the save, delete and reload paths need the session to have started
   * first.
   */
  private ConfigManager m_configManager;
  
  public VersionFallbacks(ApplicationState applState, String sessionCode, String sessionTitle)
  {
    super(applState, sessionCode, sessionTitle);
    // The grid reads its rows from this session through getGridTuples.
    setGridContainer(this);
    // These three commands stay enabled for the whole session; sendCommandUpdates resends them but
    // only toggles Save, Revert and Delete.
    m_commandSaveAndClose.setEnabled(true);
    m_commandNew.setEnabled(true);
    m_commandRefresh.setEnabled(true);
  }

  @Override
  public void onSessionStart()
  {
    m_configManager = getConfigManager();
    SessionUpdate update = getSessionUpdate();
    update.setMode(SessionUpdate.SessionMode.OVERVIEW);
    update.setModal(false);
    update.setNcrs(true);
    update.setActive(true);
    Form form = createForm();
    update.setForm(form);
    
    // Rows are loaded after the form is set, so the tuple updates go with the form in the same
    // session update.
    readFromStorageAndRefreshView();
  }

  /**
   * Applies a grid edit to the row at tuple number minus one, so tuple 3 updates index 2. It
   * returns false and leaves the row unchanged when a version edit would duplicate another row's
   * package and version. On success it resends the grid and marks the session dirty, which enables
   * Save and Revert.
   */
  @Override
  public boolean onChangeEvent(ChangeInfo changeInfo, FocusInfo to)
  {
    boolean success = false;
    if (isValidVersion(changeInfo))
    {
      VersionFallbackForm.FormField field = VersionFallbackForm.FormField.toEnum(changeInfo.getField());
      int tupleIndex = changeInfo.getTuple() - 1;
      VersionFallbackTuple tuple = m_allFallbacks.get(tupleIndex);
      tuple.setValue(field, changeInfo.getValue());
      sendTupleUpdatesForGrid(TAIL);
      setDirty(true);
      sendCommandUpdates();
      success = true;
    }
    return success;
  }

  /**
   * Only edits to the VERSION field are checked; package and derived-from edits always pass. The
   * new version is paired with the row's current package and compared against every other row.
   */
  private boolean isValidVersion(ChangeInfo changeInfo)
  {
    int tupleNumber = changeInfo.getTuple() - 1;
    boolean valid = true;
    if (VersionFallbackForm.FormField.toEnum(changeInfo.getField()) == VersionFallbackForm.FormField.VERSION)
    {
      String packageStr = m_allFallbacks.get(tupleNumber).m_package;
      if (keyExists(packageStr, changeInfo.getValue(), tupleNumber))
      {
        sendMessage(Message.Severity.WARNING, "mess.help.version.fallback.unique");
        valid = false;
      }
    }
    return valid;
  }

  /**
   * The selection count changed, so the Delete command's enabled state is recomputed.
   */
  @Override
  public void onTupleSelect(int tuple, boolean ctrl, boolean shift)
  {
    super.onTupleSelect(tuple, ctrl, shift);
    sendCommandUpdates();
  }
 
 
  /**
   * Clears all stored fallbacks and re-adds each row, skipping rows whose version is null or
   * empty, so a new row whose version was never set is dropped. The lock is released in the
   * finally block even if a write throws. Help fallbacks are refreshed only after the lock is
   * released, then the list is reloaded from storage. Always returns true.
   */
  @Override
  public boolean onSave()
  {
    WebuiProperties properties = m_configManager.getAndLockProperties();
    try
    {
      properties.getHelpSettings().deleteAllVersionFallbacks();
      for (VersionFallbackTuple current : m_allFallbacks)
      {
        if (current.m_version != null && !current.m_version.isEmpty())
        {
          properties.getHelpSettings().addVersionFallback(current.m_package, current.m_version, current.m_derivedFrom);
        }
      }
    }
    finally
    {
      m_configManager.releasePropertiesLock(properties, true);
    }
    m_configManager.refreshHelpFallbacks();
    setDirty(false);
    onRefresh();
    return true;
  }
  
  /**
   * Deletes each selected row from stored settings by its package, version and derived-from
   * values, using each selected index directly as an index into m_allFallbacks. The list is then
   * reloaded from storage, so unsaved edits in other rows are discarded.
   */
  @Override 
  public void deleteConfirmed() 
  {
    List<Integer> selected = getSelectedRecords();
    WebuiProperties properties = m_configManager.getAndLockProperties();
    try
    {
      for (Integer integer : selected) 
      {
        int recordIndex = integer;
        VersionFallbackTuple current = m_allFallbacks.get(recordIndex);
        if (current != null)
        {
          properties.getHelpSettings().deleteVersionFallback(current.m_package, current.m_version, current.m_derivedFrom);
        }
      }
    }
    finally
    {
      m_configManager.releasePropertiesLock(properties, true);
    }
    m_configManager.refreshHelpFallbacks();
    // The selection is cleared before the reload because its indexes refer to the old list.
    clearSelection();
    readFromStorageAndRefreshView();
  }
  
  /**
   * Refresh and revert both discard unsaved edits by reloading the stored fallbacks and clearing
   * the dirty flag.
   */
  @Override 
  public void onRefresh() {
    readFromStorageAndRefreshView(); 
  }

  @Override
  public void onRevert()
  {
    readFromStorageAndRefreshView();
  }

  /**
   * The index -1 is never read, because onStartDetailView ignores it in NEW mode.
   */
  @Override
  public void onNewOccurrence()
  {
    onStartDetailView(-1, DetailMode.NEW);
  }

  /**
   * Only NEW mode is supported; any other mode throws. The anonymous subclass makes all three
   * fields ENABLED, so only the new row is editable while loaded rows stay READONLY. The row
   * starts with package "ln" and an empty version and derived-from, and is appended at the end
   * with insert mode and the add status label shown.
   */
  @Override public void onStartDetailView(int i, DetailMode mode)
  {
    if (mode != DetailMode.NEW)
      throw new IllegalArgumentException(mode.toString());

    VersionFallbackTuple newTuple = new VersionFallbackTuple()
    {
      @Override
      FieldUpdate getVersionFieldUpdate()
      {
        FieldUpdate fieldUpdate = super.getVersionFieldUpdate();
        fieldUpdate.setState(VisualState.ENABLED);
        return fieldUpdate;
      }

      @Override
      FieldUpdate getPackageFieldUpdate()
      {
        FieldUpdate fieldUpdate = super.getPackageFieldUpdate();
        fieldUpdate.setState(VisualState.ENABLED);
        return fieldUpdate;
      }

      @Override
      FieldUpdate getDerivedFromFieldUpdate()
      {
        FieldUpdate fieldUpdate = super.getDerivedFromFieldUpdate();
        fieldUpdate.setState(VisualState.ENABLED);
        return fieldUpdate;
      }
    };
    newTuple.setDirty(true);
    m_allFallbacks.add(newTuple);
    SessionUpdate sessionUpdate = sendTupleUpdatesForGrid(TAIL);
    sessionUpdate.setInsertMode(true);
    sessionUpdate.setStatusMode(getLabel("label.statusbar.add"));
    setDirty(true);
    sendCommandUpdates();
  }

  /**
   * Wraps freshly loaded rows in a NotifyingGridList tied to this session, clears the dirty flag,
   * and resets insert mode and the status text. This reverses the state set by onStartDetailView.
   */
  private void readFromStorageAndRefreshView()
  {
    m_allFallbacks = new NotifyingGridList<>(getFallbacks(), this);

    setDirty(false);
    SessionUpdate sessionUpdate = sendTupleUpdatesForGrid();
    sessionUpdate.setInsertMode(false);
    sessionUpdate.setStatusMode("");
    sendCommandUpdates();
  }
  
  /**
   * Linear scan that returns true when any row other than a_index has equal package and version.
   * For example, with row 0 = (ln, "7.1") and row 1 = (ln, "7.0"), calling it for row 1 with
   * version "7.1" finds row 0 and returns true. Calling it for row 0 with "7.1" skips row 0 itself
   * and returns false.
   */
  private boolean keyExists(String a_package, String a_version, int a_index)
  {
    for (int i = 0; i < m_allFallbacks.size(); i++)
    {
      if (m_allFallbacks.get(i).m_package.equals(a_package) && m_allFallbacks.get(i).m_version.equals(a_version) && a_index != i)
        return true;
    }
    return false;
  }

  /**
   * Save and Revert follow the dirty flag, and Delete needs at least one selected row. The close
   * command is built directly as a CommandUpdate and is always sent as ENABLED.
   */
  private void sendCommandUpdates()
  {
    SessionUpdate update = getSessionUpdate();

    m_commandSave.setEnabled(isDirty());
    update.addCommandUpdate(m_commandSave.getCommandUpdate());

    m_commandRevertToSaved.setEnabled(isDirty());
    update.addCommandUpdate(m_commandRevertToSaved.getCommandUpdate());
    
    m_commandDelete.setEnabled(getSelectedTuplesCount() > 0);
    update.addCommandUpdate(m_commandDelete.getCommandUpdate());
    
    update.addCommandUpdate(m_commandSaveAndClose.getCommandUpdate());
    update.addCommandUpdate(m_commandNew.getCommandUpdate());
    update.addCommandUpdate(m_commandRefresh.getCommandUpdate());
    
    CommandUpdate command = new CommandUpdate();
    command.setId(new CommandId(CommandId.Type.STANDARD, "file.close"));
    command.setState(VisualState.ENABLED);
    update.addCommandUpdate(command);
  }

  /**
   * Builds a single page with no detail fields and the grid view from the form definition. The
   * definition is kept in m_formDefinition.
   */
  private Form createForm()
  {
    Form form = new Form();
    m_formDefinition = VersionFallbackForm.getInstance(getApplicationState());
    m_formDefinition.addModelDataToForm(form);
    addRightToolbar(form);
    addLeftToolbar(form);
    form.setPages(new Form.Page[]{new Form.Page("Form 1", new Form.Field[0], m_formDefinition.createGridView())});
    return form;
  }

  private void addLeftToolbar(Form form)
  {
    Form.ToolBar toolBar = new Form.ToolBar(new Form.ToolBar.Item[]
        {
          new Form.ToolBar.Item(m_commandSaveAndClose.getCommandId(), null, null, true, false, false),
          new Form.ToolBar.Item(m_commandSave.getCommandId(), null, null, true, false, false),
          new Form.ToolBar.Item(m_commandRevertToSaved.getCommandId(), null, null, true, false, false),
          new Form.ToolBar.Item(m_commandNew.getCommandId(), null, null, true, false, false),
          new Form.ToolBar.Item(m_commandDelete.getCommandId(), null, null, true, false, false),
          new Form.ToolBar.Item(m_commandRefresh.getCommandId(), null, null, true, false, false)
        }, false
    );
    form.addToolBar(false, toolBar);
  }
  /**
   * Copies each stored fallback into a new row, where the stored name becomes the row's package.
   * The returned list is independent of the settings list.
   */
  private List<VersionFallbackTuple> getFallbacks()
  {
    List<HelpSettings.VersionFallback> fallbacks = m_configManager.getProperties().getHelpSettings().getVersionFallbacks();
    List<VersionFallbackTuple> tuples = new ArrayList<>();
    for (HelpSettings.VersionFallback fallback : fallbacks)
    {
      VersionFallbackTuple tuple = new VersionFallbackTuple();
      tuple.m_package = fallback.name;
      tuple.m_version = fallback.version;
      tuple.m_derivedFrom = fallback.derivedFrom;
      tuples.add(tuple);
    }
    return tuples;
  }
 
  /**
   * Returns the live list, so appended rows and edits appear in the grid without copying.
   */
  @Override public List<? extends Tuple> getGridTuples()
  {
    return m_allFallbacks;
  }

  /**
   * Rows loaded from storage render every field READONLY. Only the subclass made in
   * onStartDetailView overrides this.
   */
  private static class VersionFallbackTuple extends SessionTuple
  {
    /**
     * Default package for new rows. It renders as "1" in getPackageFieldUpdate.
     */
    private String m_package = "ln";
    private String m_version = "";
    private String m_derivedFrom = "";

    /**
     * Stores the value in the matching field and marks the row dirty. Any field other than the
     * three handled here throws.
     */
    private void setValue(VersionFallbackForm.FormField field, String value)
    {
      switch (field)
      {
        case PACKAGE:
          m_package = value;
          break;
        case VERSION:
          m_version = value;
          break;
        case DERIVED_FROM:
          m_derivedFrom = value;
          break;
        default:
          throw new IllegalArgumentException(field.name());
      }
      setDirty(true);
    }


    /**
     * Field updates are always sent in the order package, version, derived-from.
     */
    @Override
    public TupleUpdate getTupleUpdate(int a_tupleNumber)
    {
      TupleUpdate tupleUpdate = new TupleUpdate();
      tupleUpdate.setNumber(a_tupleNumber);
      tupleUpdate.setTupleState(getTupleState());
      tupleUpdate.addFieldUpdate(getPackageFieldUpdate());
      tupleUpdate.addFieldUpdate(getVersionFieldUpdate());
      tupleUpdate.addFieldUpdate(getDerivedFromFieldUpdate());
      return tupleUpdate;
    }

    /**
     * The package is sent as a code rather than its text: "es" becomes "0", and any other value,
     * including the default "ln", becomes "1".
     */
    FieldUpdate getPackageFieldUpdate()
    {
      FieldUpdate fieldUpdate = new FieldUpdate();
      fieldUpdate.setState(VisualState.READONLY);
      fieldUpdate.setName(VersionFallbackForm.FormField.PACKAGE.asName());
      if ("es".equals(m_package))
        fieldUpdate.setValue("0");
      else
        fieldUpdate.setValue("1");
      return fieldUpdate;
    }
    FieldUpdate getVersionFieldUpdate()
    {
      FieldUpdate fieldUpdate = new FieldUpdate();
      fieldUpdate.setState(VisualState.READONLY);
      fieldUpdate.setName(VersionFallbackForm.FormField.VERSION.asName());
      fieldUpdate.setValue(m_version);
      return fieldUpdate;
    }

    FieldUpdate getDerivedFromFieldUpdate()
    {
      FieldUpdate fieldUpdate = new FieldUpdate();
      fieldUpdate.setState(VisualState.READONLY);
      fieldUpdate.setName(VersionFallbackForm.FormField.DERIVED_FROM.asName());
      fieldUpdate.setValue(m_derivedFrom);
      return fieldUpdate;
    }
  }
}
