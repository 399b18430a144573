/*
 * Lists the configured environments whose activation matches the session's secure flag in a
 * non-modal overview grid. It lets the user mark one as the default or open it by sending the
 * client a login or standalone servlet URL. readAll fills m_environments once at session start.
 * sendTupleUpdates pages through that list from getRecordStart, and form commands resolve the
 * single selected record by index into the same list. Command enablement follows the selection
 * count. The LNUI command is hidden in the cloud or when m_fromMingle is set, and then the row
 * command opens the profile list instead.
 */
package com.branerix.gwtui.server.config.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.User;
import com.branerix.gwtui.server.admin.forms.BasicForm;
import com.branerix.gwtui.server.admin.session.Activation;
import com.branerix.gwtui.server.admin.session.ToolbarCommand;
import com.branerix.gwtui.server.admin.session.YesOrNo;
import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.Environment;
import com.branerix.gwtui.server.config.UserSettings;
import com.branerix.gwtui.server.config.UserSettingsApplicationState;
import com.branerix.gwtui.server.config.forms.UserEnvironmentsForm;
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
 * Session that displays the configured environments for one user and allows to start the user's profile list or LNUI.
 */
public class UserEnvironments extends FourGLWebSession
{
  /** Logger instance. */
  private static final Logger LOG = ESAPI.getLogger(UserEnvironments.class);
  /** Indicator if secure users. */
  private final boolean m_secure;
  /** The form definition. */
  private final BasicForm m_formDefinition;
  /** Command to save the data and close the session. */
  private final ToolbarCommand m_commandSaveAndClose = ToolbarCommand.createStandardCommand("file.save_and_close");
  /** Command to set one environment as default. */
  private final ToolbarCommand m_commandSetDefault = ToolbarCommand.createFormCommand("set.default");
  /** Command to start the user's profile list. */
  private final ToolbarCommand m_commandListProfiles = ToolbarCommand.createFormCommand("list.profiles");
  /** Command to start LNUI. */
  private final ToolbarCommand m_commandStartLNUI = ToolbarCommand.createFormCommand("start.lnui");
  /** The current user. */
  private final User m_user;
  /** Flag to indicate if the LNUI starting is allowed. */
  private final boolean m_hasCmdStartLNUI;
  /** Indicates if launched/switched from Mingle. */
  private final boolean m_fromMingle;
  /** The list of environments. */
  private List<Environment> m_environments;

  /**
   * Constructs this session.
   *
   * @param a_application
   *          the application state
   * @param a_code
   *          the session code
   * @param a_title
   *          the session name
   * @param a_secure
   *          indicates if secure users
   */
  public UserEnvironments(final ApplicationState a_application, final String a_code, final String a_title, final boolean a_secure)
  {
    super(a_application, a_code, a_title);
    m_secure = a_secure;
    m_formDefinition = new UserEnvironmentsForm(getApplicationState());
    m_user = getApplicationState().getUser();
    // LNUI is offered only outside the cloud and when the application state is not a
    // UserSettingsApplicationState that reports isFromMingle.
    boolean inCloud = getConfigManager().isCloudEnabled();
    m_fromMingle = (a_application instanceof UserSettingsApplicationState)
        && ((UserSettingsApplicationState)a_application).isFromMingle();
    m_hasCmdStartLNUI = !inCloud && !m_fromMingle;
  }

  @Override
  public void onSessionStart()
  {
    LOG.info(Logger.EVENT_SUCCESS, "onSessionStart()");

    SessionUpdate update = getSessionUpdate();
    update.setMode(SessionUpdate.SessionMode.OVERVIEW);
    update.setModal(false);
    update.setNcrs(true);
    update.setActive(true);
    // Save-and-close is enabled once here and its state is not changed anywhere else in this
    // class.
    m_commandSaveAndClose.setEnabled(true);

    Form form = createForm();
    update.setForm(form);

    // Must run before sendTupleUpdates, which iterates m_environments and depends on the record
    // count set by setMaxRecords.
    readAll();
    sendTupleUpdates();
    // Passing true also sets the row command and enables the close command, which happens only
    // once.
    sendCommandUpdates(true);
  }

  @Override
  public void onRefresh()
  {
    sendTupleUpdates();
  }

  @Override
  public void onTupleSelect(final int tuple, final boolean ctrl, final boolean shift)
  {
    LOG.info(Logger.EVENT_SUCCESS, "onTupleSelect(): " + tuple);
    // The superclass records the new selection first, so the command states below see the updated
    // count.
    super.onTupleSelect(tuple, ctrl, shift);
    sendCommandUpdates(false);
    sendTupleUpdates();
  }

  @Override
  public void onFormCommand(final FourGLCommand commandInfo)
  {
    LOG.debug(Logger.EVENT_FAILURE, "Form command: " + commandInfo.getCommandId());
    Environment environment = null;
    List<Integer> records = getSelectedRecords();
    // Commands act only when exactly one record is selected; with none or several, the command is
    // ignored and no tuples are resent.
    if (records.size() == 1)
    {
      // Selected records are 0-based indexes into m_environments, unlike the 1-based tuple
      // numbers.
      environment = getEnvironment(records.get(0));
    }
    if (environment != null)
    {
      if (commandInfo.getCommandId().equals(m_commandSetDefault.getCommandId()))
      {
        setDefault(environment);
      }
      else if (commandInfo.getCommandId().equals(m_commandListProfiles.getCommandId()))
      {
        startUserProfiles(environment);
      }
      else if (commandInfo.getCommandId().equals(m_commandStartLNUI.getCommandId()))
      {
        startLNUI(environment);
      }
      // Resending the rows makes a newly set default show up in the default column.
      sendTupleUpdates();
    }
  }

  /**
   * Starts the user's profile list for the given environment.
   *
   * @param environment
   *          the environment
   */
  private void startUserProfiles(final Environment environment)
  {
    StringBuffer url = new StringBuffer();
    ConfigManager configManager = getConfigManager();

    url.append(configManager.getContextPath());
    // Secure activations go through the fslogin servlet, others through login.
    if (Activation.valueOf(environment.getActivation()).isSecure())
    {
      url.append("/servlet/fslogin");
    }
    else
    {
      url.append("/servlet/login");
    }
    url.append("?settings=true");
    // Example: context path "/app", a non-secure environment named "env A" gives
    // "/app/servlet/login?settings=true&startupSession=uigwt0102m000&startupArgument=env+A", since
    // URLEncoder turns a space into "+".
    url.append("&").append("startupSession").append("=").append("uigwt0102m000");
    url.append("&").append("startupArgument").append("=");
    try
    {
      url.append(URLEncoder.encode(environment.getName(), "UTF-8"));
    }
    catch (UnsupportedEncodingException e)
    {
      // On this error the URL is still opened, only without the environment name.
      sendMessage(Message.Severity.ERROR, "mess.enc.failed");
      LOG.error(Logger.EVENT_FAILURE, "URL encoding of environment name failed.", e);
    }

    if (m_fromMingle)
    {
      // Passes the flag on so the opened profile list also knows how it was reached.
      url.append("&").append("fromMingle").append("=").append(true);
    }

    OpenUrlInfo info = new OpenUrlInfo(url.toString(), OpenUrlInfo.Mode.OpenReplace, "", "", "");
    getSessionUpdate().setOpenUrl(info);
  }

  /**
   * Starts LNUI for the given environment.
   *
   * @param environment
   *          the environment
   */
  private void startLNUI(final Environment environment)
  {
    StringBuffer url = new StringBuffer();
    ConfigManager configManager = getConfigManager();

    url.append(configManager.getContextPath());
    // Unlike the profile list, this URL ignores secure activation and adds no fromMingle
    // parameter.
    url.append("/servlet/standalone?");
    url.append("startupArgument").append("=");
    try
    {
      url.append(URLEncoder.encode(environment.getName(), "UTF-8"));
    }
    catch (UnsupportedEncodingException e)
    {
      sendMessage(Message.Severity.ERROR, "mess.enc.failed");
      LOG.error(Logger.EVENT_FAILURE, "URL encoding of environment name failed.", e);
    }

    OpenUrlInfo info = new OpenUrlInfo(url.toString(), OpenUrlInfo.Mode.OpenReplace, "", "", "");
    getSessionUpdate().setOpenUrl(info);
  }

  /**
   * Creates the form.
   *
   * @return the form
   */
  private Form createForm()
  {
    Form form = new Form();
    m_formDefinition.addModelDataToForm(form);
    addCommandsToCommandPool(form);
    addRightToolbar(form);
    addLeftToolbar(form);
    // One page with no fields; the environments are shown only through the grid view.
    form.setPages(new Form.Page[]{new Form.Page("Form 1", new Form.Field[0], m_formDefinition.createGridView())});
    return form;
  }

  /**
   * Sends the tuple updates for the visible environments.
   */
  private void sendTupleUpdates()
  {
    // Tuple numbers are 1-based positions on the visible page, while recordIndex is absolute. With
    // getRecordStart 10, getMaxTuples 5 and 12 environments, records 10 and 11 become tuples 1 and
    // 2.
    int tupleNumber = 1;
    List<Integer> selectedTuples = getSelectedTuples();
    String defaultEnvironment = null;
    UserSettings settings = getConfigManager().getUserSettings(m_user);
    // The default is kept separately for secure and non-secure users, so only the one matching
    // m_secure is read.
    defaultEnvironment = settings.getDefaultEnvironment(m_secure);

    for (int recordIndex = getRecordStart(); recordIndex < m_environments.size()
        && tupleNumber <= getMaxTuples(); recordIndex++, tupleNumber++)
    {
      Environment environment = m_environments.get(recordIndex);
      TupleUpdate update = new TupleUpdate();
      update.setNumber(tupleNumber);
      update.setTupleState(selectedTuples.contains(tupleNumber) ? TupleUpdate.TupleState.SELECT
          : TupleUpdate.TupleState.DESELECT);
      FieldUpdate field = new FieldUpdate();

      field.setName(UserEnvironmentsForm.Field.NAME.asName());
      field.setValue(environment.getName());
      // All columns are read-only; changes happen only through the commands.
      field.setState(VisualState.DISABLED);
      update.addFieldUpdate(field);

      field = new FieldUpdate();
      field.setName(UserEnvironmentsForm.Field.HOST.asName());
      field.setValue(environment.getHost());
      field.setState(VisualState.DISABLED);
      update.addFieldUpdate(field);

      field = new FieldUpdate();
      field.setName(UserEnvironmentsForm.Field.DEFENV.asName());
      // Compared by name; when no default is stored, equals(null) is false, so no row is marked.
      boolean isDefault = environment.getName().equals(defaultEnvironment);
      String value = String.valueOf(YesOrNo.valueOf(isDefault).enumValue());
      field.setValue(value);
      field.setState(VisualState.DISABLED);
      update.addFieldUpdate(field);

      getSessionUpdate().addTupleUpdate(update);
    }
  }

  /**
   * Enables/disables all commands.
   *
   * @param first
   *          indicates if called initially
   */
  private void sendCommandUpdates(final boolean first)
  {
    SessionUpdate update = getSessionUpdate();

    // Selection-dependent commands need exactly one selected tuple, like onFormCommand.
    boolean oneSelected = getSelectedTuplesCount() == 1;

    if (first)
    {
      // A row action (the row command) opens LNUI when allowed and otherwise the profile list.
      String rowCommand = m_hasCmdStartLNUI ?
          "start.lnui"
          : "list.profiles";
      update.setRowCommand(new CommandId(CommandId.Type.FORM, rowCommand));

      CommandUpdate command = new CommandUpdate();
      command.setId(new CommandId(CommandId.Type.STANDARD, "file.close"));
      command.setState(VisualState.ENABLED);
      update.addCommandUpdate(command);
    }

    update.addCommandUpdate(m_commandSaveAndClose.getCommandUpdate());
    m_commandSetDefault.setEnabled(oneSelected);
    update.addCommandUpdate(m_commandSetDefault.getCommandUpdate());
    m_commandListProfiles.setEnabled(oneSelected);
    update.addCommandUpdate(m_commandListProfiles.getCommandUpdate());
    if (m_hasCmdStartLNUI)
    {
      m_commandStartLNUI.setEnabled(oneSelected);
    }
    else
    {
      // Hidden rather than disabled, so the command does not show up in the toolbar at all.
      m_commandStartLNUI.setHidden(true);
    }
    update.addCommandUpdate(m_commandStartLNUI.getCommandUpdate());
  }

  /**
   * Adds the form commands to the form's command pool.
   *
   * @param a_form
   *          the form
   */
  private void addCommandsToCommandPool(final Form a_form)
  {
    // Registers label and text for the three form commands so the toolbar items below can refer to
    // them by id.
    Map<CommandId, Form.Command> commands = new HashMap<CommandId, Form.Command>();
    String label;
    Form.Command command;

    label = getLabel("label.set.def");
    command = new Form.Command(m_commandSetDefault.getCommandId(), null, label, label, null, null, false, false, false, 0, '\0', "");
    commands.put(m_commandSetDefault.getCommandId(), command);

    // The label key is the same session code that startUserProfiles sends as startupSession.
    label = getLabel("uigwt0102m000");
    command = new Form.Command(m_commandListProfiles.getCommandId(), null, label, label, null, null, false, false, false, 0, '\0', "");
    commands.put(m_commandListProfiles.getCommandId(), command);

    label = getLabel("label.start.lnui");
    command = new Form.Command(m_commandStartLNUI.getCommandId(), null, label, label, null, null, false, false, false, 0, '\0', "");
    commands.put(m_commandStartLNUI.getCommandId(), command);

    a_form.setCommands(commands);
  }

  /**
   * Adds the first line buttons.
   *
   * @param form
   *          the form
   */
  private void addLeftToolbar(final Form form)
  {
    Form.ToolBar toolBar = new Form.ToolBar(new Form.ToolBar.Item[]{
        new Form.ToolBar.Item(m_commandSaveAndClose.getCommandId(), null, null, true, false, false),
        new Form.ToolBar.Item(m_commandSetDefault.getCommandId(), null, null, false, false, false),
        new Form.ToolBar.Item(m_commandListProfiles.getCommandId(), null, null, false, false, false),
        new Form.ToolBar.Item(m_commandStartLNUI.getCommandId(), null, null, false, false, false)
    }, false);
    form.addToolBar(false, toolBar);
  }

  /**
   * Reads the list of environments.
   */
  private void readAll()
  {
    // Keeps the configured order and drops environments whose activation's secure flag differs
    // from m_secure.
    List<Environment> environments = getConfigManager().getProperties().getOrderedEnvironments();
    m_environments = new ArrayList<Environment>();
    for (Environment environment : environments)
    {
      Activation activation = Activation.valueOf(environment.getActivation());
      if (m_secure == activation.isSecure())
      {
        m_environments.add(environment);
      }
    }
    // Tells the paging logic how many records exist, which bounds getRecordStart and the
    // selection.
    setMaxRecords(m_environments.size());
  }

  /**
   * Sets a new default environment.
   *
   * @param environment
   *          the environment to set
   */
  private void setDefault(final Environment environment)
  {
    UserSettings settings = getConfigManager().getUserSettings(m_user);
    // The default is stored for the given secure flag only; on a failed save the mess.modified
    // error is shown.
    settings.setDefaultEnvironment(environment.getName(), m_secure);
    if (!getConfigManager().saveUserSettings(settings))
    {
      sendMessage(Message.Severity.ERROR, "mess.modified");
    }
  }

  /**
   * Returns the environment at the given position.
   *
   * @param a_recordIndex
   *          0-based position
   * @return the environment, or <code>null</code> if the environment has not been read
   */
  private Environment getEnvironment(final int a_recordIndex)
  {
    Environment env = null;
    if (m_environments != null)
    {
      // An index outside the list throws IndexOutOfBoundsException rather than returning null.
      env = m_environments.get(a_recordIndex);
    }
    return env;
  }
}
