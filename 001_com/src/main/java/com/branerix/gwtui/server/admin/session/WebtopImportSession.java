/*
 * A detail-mode admin session that runs an import from the configured webtop path and shows its
 * report. The form holds one read-only row with the import path and the text of import.log in the
 * config directory. The Import command runs WebtopImport under the properties lock, writing the
 * report to that file, then re-reads both fields. When the path is empty no import runs, and the
 * error message depends on whether a report file already exists.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.forms.BasicForm;
import com.branerix.gwtui.server.admin.forms.WebtopImportForm;
import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.WebuiProperties;
import com.branerix.gwtui.server.install.WebtopImport;
import com.branerix.gwtui.server.web.FourGLWebSession;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.FieldUpdate;
import com.branerix.gwtui.shared.Form;
import com.branerix.gwtui.shared.Message;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.TupleUpdate;
import com.branerix.gwtui.shared.commands.FourGLCommand;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class WebtopImportSession extends FourGLWebSession {
  private static final Logger LOG = ESAPI.getLogger(WebtopImportSession.class);

  private final ToolbarCommand m_commandImport = ToolbarCommand.createFormCommand("import");
  private final ToolbarCommand m_commandClose = ToolbarCommand.createStandardCommand("file.close");
 
  /**
   * Field initializers run after the super constructor, so getApplicationState and
   * getConfigManager are usable here. m_configManager is set before the constructor body uses it.
   */
  private final BasicForm m_formDefinition = new WebtopImportForm(getApplicationState());
  private final ConfigManager m_configManager = getConfigManager();

  private final File m_reportFile;

  public WebtopImportSession(ApplicationState application, String code, String title) {
    super(application, code, title);
    m_reportFile = new File(m_configManager.getConfigDir(), "import.log");
  }

  @Override public void onSessionStart() {
    SessionUpdate update = getSessionUpdate();
    update.setMode(SessionUpdate.SessionMode.DETAIL);
    update.setModal(false);

    Form form = createForm();
    addCommandsToCommandPool(form);
    update.setForm(form);
    sendFieldUpdates();
    sendCommandUpdates(true);
  }

  /**
   * Sends both fields as tuple 1, reading the path fresh from the properties each time so changes
   * made by the import show up. The report is empty when the file is missing or unreadable.
   */
  private void sendFieldUpdates() {
    TupleUpdate tuple = new TupleUpdate();
    tuple.setNumber(1);

    FieldUpdate fieldUpdate = new FieldUpdate();
    fieldUpdate.setName(WebtopImportForm.Field.IMPORT_PATH.asName());
    fieldUpdate.setValue(getConfigManager().getProperties().getWebtopPath());
    fieldUpdate.setState(VisualState.READONLY);
    tuple.addFieldUpdate(fieldUpdate);

    fieldUpdate = new FieldUpdate();
    fieldUpdate.setName(WebtopImportForm.Field.REPORT.asName());
    fieldUpdate.setValue(showFile(m_reportFile));
    fieldUpdate.setState(VisualState.READONLY);
    tuple.addFieldUpdate(fieldUpdate);

    getSessionUpdate().addTupleUpdate(tuple);
  }

  /**
   * Every form command is logged, but only Import is handled; any other command is ignored.
   */
  @Override public void onFormCommand(FourGLCommand commandInfo) {
    LOG.info(Logger.EVENT_SUCCESS, "Form command: " + commandInfo.getCommandId());
    if (commandInfo.getCommandId().equals(m_commandImport.getCommandId())) {
      // With no path, an existing report yields "msg.import.done" and a missing one yields
      // "msg.import.denied", both as errors.
      if (m_configManager.getProperties().getWebtopPath().isEmpty()) {
        if (m_reportFile.exists()) {
          sendMessage(Message.Severity.ERROR, "msg.import.done");
        }
        else {
          sendMessage(Message.Severity.ERROR, "msg.import.denied");
        }
      }
      else {
        // The lock is held for the whole import and released in the finally block even if doImport
        // throws.
        final WebuiProperties properties = m_configManager.getAndLockProperties();
        try {
          final WebtopImport webuiImport = new WebtopImport(properties, m_configManager.getConfigDir());
          webuiImport.setReportFile(m_reportFile);
          if (webuiImport.doImport()) {
            sendMessage(Message.Severity.INFO, "msg.import.ok");
          }
          else {
            sendMessage(Message.Severity.ERROR, "msg.import.error");
          }
        } finally {
          m_configManager.releasePropertiesLock(properties, true);
        }
      }
      // Both fields are refreshed after every outcome, including the no-path case.
      sendFieldUpdates();
      // With false no command updates are sent, so the enabled states set at session start stay as
      // they are.
      sendCommandUpdates(false);
    }
  }

  private Form createForm() {
    Form form = new Form();
    m_formDefinition.addModelDataToForm(form);
    addCommandsToCommandPool(form);
    addRightToolbar(form);
    addLeftToolbar(form);
    form.setPages(new Form.Page[]{new Form.Page("Form 1", m_formDefinition.createDetailsView(), null)});
    return form;
  }

  /**
   * Replaces the form's command map with Import and Close. Each uses its localized label for both
   * text arguments.
   */
  private void addCommandsToCommandPool(Form a_form) {
    Map<CommandId, Form.Command> commands = new HashMap<>();

    String label = getLabel("button.import");
    Form.Command command = new Form.Command(
      m_commandImport.getCommandId(), null, label, label, null, null, false, false, false, 0, '\0', "");
    commands.put(m_commandImport.getCommandId(), command);

    label = getLabel("button.close");
    command = new Form.Command(
      m_commandClose.getCommandId(), null, label, label, null, null, false, false, false, 0, '\0', "");
    commands.put(m_commandClose.getCommandId(), command);

    a_form.setCommands(commands);
  }

  private void addLeftToolbar(Form form) {
    Form.ToolBar toolBar = new Form.ToolBar(new Form.ToolBar.Item[]{
      new Form.ToolBar.Item(m_commandClose.getCommandId(), null, null, false, false, false),
      new Form.ToolBar.Item(m_commandImport.getCommandId(), null, null, false, false, false)

    }, false
    );
    form.addToolBar(false, toolBar);
  }

  /**
   * Only the first call enables and sends Close and Import.
   */
  private void sendCommandUpdates(boolean first) {
    if (first) {
      m_commandClose.setEnabled(true);
      getSessionUpdate().addCommandUpdate(m_commandClose.getCommandUpdate());

      m_commandImport.setEnabled(true);
      getSessionUpdate().addCommandUpdate(m_commandImport.getCommandUpdate());
    }
  }

  /**
   * Returns the whole file as text using commons-io's platform-default charset, or an empty string
   * on any IOException such as a missing file.
   */
  private String showFile(File filename) {
    String result = "";
    try {
      result = FileUtils.readFileToString(filename);
    }
    catch (IOException e) {
      /* ignore all errors */
    }
    return result;
  }
}
