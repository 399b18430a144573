/*
 * Edits the synchronizer settings in one detail form that is backed by m_context. onSessionStart
 * builds the form, loads the stored configuration into m_context, and sends the first field and
 * command states. Each client change goes through onChangeEvent, which updates m_context and the
 * dirty flag. onSave writes m_context into the locked properties and then hands the new properties
 * to m_runtime. onRevert reloads from the stored configuration. A zoom to the environment overview
 * returns its choice through onChangeEvent, so the same checks apply.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.forms.BasicForm;
import com.branerix.gwtui.server.admin.forms.SynchronizerManagerForm;
import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.WebuiProperties;
import com.branerix.gwtui.server.synchronizer.SynchronizerContext;
import com.branerix.gwtui.server.synchronizer.SynchronizerRuntime;
import com.branerix.gwtui.server.web.FourGLWebSession;
import com.branerix.gwtui.shared.CommandUpdate;
import com.branerix.gwtui.shared.FieldUpdate;
import com.branerix.gwtui.shared.Form;
import com.branerix.gwtui.shared.Message;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.TupleUpdate;
import com.branerix.gwtui.shared.events.ChangeInfo;
import com.branerix.gwtui.shared.events.FocusInfo;

public class SynchronizerManager extends FourGLWebSession {
  /**
   * Save and Revert follow the dirty flag in sendCommandUpdates, while Save-and-close and Close
   * are only enabled once, at session start.
   */
  private final ToolbarCommand m_commandSaveAndClose, m_commandSave, m_commandClose,
      m_commandRevertToSaved;
  /**
   * In-memory copy of the synchronizer settings being edited; it is only written back to the
   * properties in onSave.
   */
  private final SynchronizerContext m_context;
  /**
   * Runtime obtained through getInstance; this session reads its running state for the state field
   * and passes it the properties after each save.
   */
  private final SynchronizerRuntime m_runtime;
  private BasicForm m_formDefinition;
  private CurrentEnvironments m_currentEnvironments;
  
  public SynchronizerManager(ApplicationState application, String code, String title) {
    super(application, code, title);
    m_currentEnvironments = new CurrentEnvironments();
    m_commandSaveAndClose= ToolbarCommand.createStandardCommand("file.save_and_close");
    m_commandSave = ToolbarCommand.createStandardCommand("file.save");
    m_commandClose = ToolbarCommand.createStandardCommand("file.close");
    m_commandRevertToSaved = ToolbarCommand.createStandardCommand("file.revert");
    m_context = new SynchronizerContext();
    m_runtime = SynchronizerRuntime.getInstance();
  }

  @Override
  public void onSessionStart() {
    // read configured environments for user
    m_currentEnvironments.build(getConfigManager());
    // The form definition must exist before createForm runs, because createForm reads it.
    m_formDefinition = new SynchronizerManagerForm(getApplicationState());
    final SessionUpdate update = getSessionUpdate();
    update.setMode(SessionUpdate.SessionMode.DETAIL);
    update.setModal(false);
    final Form form = createForm();
    update.setForm(form);
    // Loads before sendFieldUpdates so that the first field values shown are the stored ones.
    m_context.load(getApplicationState().getConfigManager().getProperties().getSynchronizerConfig());
    // Passing true sends the visual states as well as the values, which later calls leave as they
    // are.
    sendCommandUpdates(true);
    sendFieldUpdates(true);
  }

  @Override
  public boolean onSave() {
    final ConfigManager configManager = getApplicationState().getConfigManager();
    // The lock is released in the finally block, so a failing save still frees the properties
    // store.
    final WebuiProperties propertiesStore = configManager.getAndLockProperties();
    try {
      m_context.save(propertiesStore.getSynchronizerConfig());
    } finally {
      configManager.releasePropertiesLock(propertiesStore, true);
    }
    // Cleared before sendCommandUpdates below so that Save and Revert come back disabled.
    setDirty(false);
    // A message is only reported when the synchronizer is enabled but not yet running. An empty
    // result means it started; a non-empty result is passed into the error message.
    if (m_context.isEnabled() && !m_runtime.isRunning()) {
      // start
      final String result = m_runtime.updateState(configManager.getProperties());
      if (result.isEmpty()) {
        sendMessage(Message.Severity.INFO, "mess.synchr.started");
      } else {
        sendMessage(Message.Severity.ERROR, "mess.synchr.failed", result);
      }
    } else {
      // In every other case the runtime still gets the new properties, but its returned string is
      // ignored and no message is sent.
      m_runtime.updateState(configManager.getProperties());
    }
    // send new state of field: stopped/running
    sendFieldUpdates(false);
    // disable the save command
    sendCommandUpdates(false);
    return true;
  }

  @Override
  public void onRevert() {
    // Discards unsaved edits by reloading from the stored properties. The field updates then push
    // the old values back to the client.
    m_context.load(getApplicationState().getConfigManager().getProperties().getSynchronizerConfig());
    setDirty(false);
    sendFieldUpdates(false);
    sendCommandUpdates(false);
  }

  @Override
  public boolean onChangeEvent(ChangeInfo changeInfo, FocusInfo to) {
    boolean doChange = true;
    // Maps the client field name to the form's enum; the switch then updates only the matching
    // m_context property.
    final SynchronizerManagerForm.Field field = SynchronizerManagerForm.Field.toEnum(changeInfo.getField());
    switch (field) {
      case ENABLE:
        // Boolean.parseBoolean gives true only for "true" in any case, so every other value
        // disables.
        m_context.setEnabled(Boolean.parseBoolean(changeInfo.getValue()));
        break;
      case ENVIRONMENT:
        final String environment = changeInfo.getValue();
        // An environment is only accepted if it is among those read for the user and it does not
        // fail the login check below. Otherwise an error is shown and the change is refused.
        if (!m_currentEnvironments.exists(environment)) {
          sendMessage(Message.Severity.ERROR, "mess.env.exist");
          doChange = false;
          break;
        }
        if (m_currentEnvironments.isBaanLoginSSLEnvironment(environment)) {
          sendMessage(Message.Severity.ERROR, "mess.env.backend.auth");
          doChange = false;
          break;
        }
        m_context.setEnvironment(environment);
        break;
      case COMPANY:
        // A non-numeric value makes Integer.parseInt throw NumberFormatException before any state
        // changes.
        m_context.setCompany(Integer.parseInt(changeInfo.getValue()));
        break;
      case USER:
        m_context.setUser(changeInfo.getValue());
        break;
      case PASSWORD:
        m_context.setPassword(changeInfo.getValue());
        break;
      default:
        doChange = false;
    }
    // Dirty is sticky. For example, after a USER edit (dirty) and then a rejected environment
    // (doChange false), true or false still gives true.
    setDirty(isDirty() || doChange);
    sendCommandUpdates(false);
    return doChange;
  }

  @Override
  public boolean onZoomEvent(ChangeInfo changeInfo) {
    // Opens the environment overview as a child zoom session; its selection comes back through
    // onZoomChildClose.
    startZoomSession(new EnvironmentOverview(getApplicationState(), "uigwt0010m000", getLabel("uigwt0010m000")));
    return true;
  }

  @Override
  public void onZoomChildClose(Object data) {
    // A null result leaves the current environment unchanged.
    if (data != null) {
      final ChangeInfo changeInfo = new ChangeInfo(SynchronizerManagerForm.Field.ENVIRONMENT.asName(), 0, (String) data, false); 
      // Reuses the client change path, so the existence and login checks also apply to a zoomed
      // value.
      onChangeEvent(changeInfo, null);
      // onChangeEvent sends no field values, and this change did not come from the client field,
      // so the new value is pushed explicitly.
      sendFieldUpdates(false);
    }
  }
  
  /**
   * Builds a single page with the detail view of the form definition, plus the right and left
   * toolbars.
   */
  private Form createForm() {
    final Form form = new Form();
    m_formDefinition.addModelDataToForm(form);
    form.setPages(new Form.Page[] { new Form.Page("Form 1", m_formDefinition
        .createDetailsView(), null) });
    addRightToolbar(form);
    addLeftToolbar(form);
    return form;
  }

  private void addLeftToolbar(final Form form) {
    final Form.ToolBar toolBar = new Form.ToolBar(new Form.ToolBar.Item[] {
        new Form.ToolBar.Item(m_commandSaveAndClose.getCommandId(), null, null, true, false, false),
        new Form.ToolBar.Item(m_commandSave.getCommandId(), null, null, true, false, false),
        new Form.ToolBar.Item(m_commandRevertToSaved.getCommandId(), null, null, true, false, false),
        new Form.ToolBar.Item(m_commandClose.getCommandId(), null, null, true, false, false) }, false);
    form.addToolBar(false, toolBar);
  }

  /**
   * Sends all six fields as tuple 1 of the detail view. The values always come from m_runtime and
   * m_context. When first is true it also sets the states: the view-state field is read-only, the
   * others are enabled, and the password is masked.
   */
  private void sendFieldUpdates(boolean first) {
    final SessionUpdate sessionUpdate = getSessionUpdate();
    final TupleUpdate tupleUpdate = new TupleUpdate();
    tupleUpdate.setNumber(1);
    FieldUpdate fieldUpdate = new FieldUpdate();
    fieldUpdate.setName(SynchronizerManagerForm.Field.VIEW_STATE.asName());
    fieldUpdate.setValue(m_runtime.isRunning() ? getLabel("label.state.running") : getLabel("label.state.stopped"));
    if (first) fieldUpdate.setState(VisualState.READONLY);
    tupleUpdate.addFieldUpdate(fieldUpdate);
    fieldUpdate = new FieldUpdate();
    fieldUpdate.setName(SynchronizerManagerForm.Field.ENABLE.asName());
    fieldUpdate.setValue(String.valueOf(YesOrNo.valueOf(m_context.isEnabled()).enumValue()));
    if (first) fieldUpdate.setState(VisualState.ENABLED);
    tupleUpdate.addFieldUpdate(fieldUpdate);
    fieldUpdate = new FieldUpdate();
    fieldUpdate.setName(SynchronizerManagerForm.Field.ENVIRONMENT.asName());
    fieldUpdate.setValue(m_context.getEnvironment());
    if (first) fieldUpdate.setState(VisualState.ENABLED);
    tupleUpdate.addFieldUpdate(fieldUpdate);
    fieldUpdate = new FieldUpdate();
    fieldUpdate.setName(SynchronizerManagerForm.Field.COMPANY.asName());
    fieldUpdate.setValue(Integer.toString(m_context.getCompany()));
    if (first) fieldUpdate.setState(VisualState.ENABLED);
    tupleUpdate.addFieldUpdate(fieldUpdate);
    fieldUpdate = new FieldUpdate();
    fieldUpdate.setName(SynchronizerManagerForm.Field.USER.asName());
    fieldUpdate.setValue(m_context.getUser());
    if (first) fieldUpdate.setState(VisualState.ENABLED);
    tupleUpdate.addFieldUpdate(fieldUpdate);
    fieldUpdate = new FieldUpdate();
    fieldUpdate.setName(SynchronizerManagerForm.Field.PASSWORD.asName());
    fieldUpdate.setValue(m_context.getPassword());
    if (first) {
      fieldUpdate.setState(VisualState.ENABLED);
      fieldUpdate.setPassword(true);
    }
    tupleUpdate.addFieldUpdate(fieldUpdate);
    sessionUpdate.addTupleUpdate(tupleUpdate);
  }

  /**
   * Save-and-close and Close are only sent on the first call. Save and Revert are sent every time,
   * enabled only while the session is dirty.
   */
  private void sendCommandUpdates(boolean first) {
    final SessionUpdate update = getSessionUpdate();
    if (first) {
      CommandUpdate commandUpdate = new CommandUpdate();
      commandUpdate.setId(m_commandSaveAndClose.getCommandId());
      commandUpdate.setState(VisualState.ENABLED);
      update.addCommandUpdate(commandUpdate);
      commandUpdate = new CommandUpdate();
      commandUpdate.setId(m_commandClose.getCommandId());
      commandUpdate.setState(VisualState.ENABLED);
      update.addCommandUpdate(commandUpdate);
    }
    CommandUpdate commandUpdate = new CommandUpdate();
    commandUpdate.setId(m_commandSave.getCommandId());
    commandUpdate.setState(isDirty() ? VisualState.ENABLED : VisualState.DISABLED );
    update.addCommandUpdate(commandUpdate);
    commandUpdate = new CommandUpdate();
    commandUpdate.setId(m_commandRevertToSaved.getCommandId());
    commandUpdate.setState(isDirty() ? VisualState.ENABLED : VisualState.DISABLED );
    update.addCommandUpdate(commandUpdate);
  }

}
