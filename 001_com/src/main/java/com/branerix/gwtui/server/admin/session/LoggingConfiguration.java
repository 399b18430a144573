/*
 * Detail-mode admin session that edits the root log level, the log directory and the trace flag.
 * onSessionStart reads the Log4j XML document, copies its level and directory into a
 * LoggingSettings object and reads the trace flag from the properties. Change events update only
 * those in-memory values and the dirty flag, and every event resends all three field values plus
 * the two always-enabled commands. onSave pushes the settings back into the document and writes it
 * only when something changed. It updates the trace property under the config manager's lock only
 * when that property differs from the pending flag.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.forms.LoggingConfigurationForm;
import com.branerix.gwtui.server.config.WebuiProperties;
import com.branerix.gwtui.server.log.Log4jPath;
import com.branerix.gwtui.server.log.Log4jXmlDoc;
import com.branerix.gwtui.server.log.LogLevel;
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

public class LoggingConfiguration extends FourGLWebSession
{
	private static final Logger LOG = ESAPI.getLogger(LoggingConfiguration.class);

	private final LoggingConfigurationForm m_formDefinition;
	private Log4jXmlDoc m_log4jXmlDoc;
	private LoggingSettings m_settings;
	/**
	 * Pending trace flag; onSave compares it with the stored property so the properties are locked
	 * and written only when it differs.
	 */
	private boolean m_trace = false;

	public LoggingConfiguration(ApplicationState a_application, String a_code, String a_title)
	{
		super(a_application, a_code, a_title);

		m_formDefinition = new LoggingConfigurationForm(a_application);
	}

	@Override
	public void onSessionStart()
	{
		m_log4jXmlDoc = getConfigManager().readLogConfig();
		// Edits stay in this copy of the document's values until onSave writes them back.
		m_settings = new LoggingSettings(m_log4jXmlDoc);
		m_trace = getApplicationState().getConfigManager().getProperties().isTrace();

		SessionUpdate sessionUpdate = getSessionUpdate();
		sessionUpdate.setMode(SessionUpdate.SessionMode.DETAIL);
		sessionUpdate.setModal(false);

		Form form = createForm();
		sessionUpdate.setForm(form);

		sendFieldUpdates();
		sendCommandUpdates();
	}

	private Form createForm()
	{
		Form form = new Form();

		addRightToolbar(form);
		addLeftToolbar(form);
		m_formDefinition.addModelDataToForm(form);
		form.setPages(
			new Form.Page[]
			{
				new Form.Page("label", m_formDefinition.createDetailsView(0), null),
			});
		return form;
	}

	@Override
	public boolean onSave()
	{
		boolean save = false;
		// Runs first, so the in-memory document is updated even when the method ends up writing
		// nothing.
		boolean changed = m_settings.save(m_log4jXmlDoc, true);
		// Nothing is written only when there were no edits and the document already matched.
		// Example: toggling only the trace flag leaves changed false but the session dirty, so the
		// log configuration is saved again and the trace property is updated.
		if(!isDirty() && !changed)
		{
			save = true;
		}
		else
		{
			// The trace property is compared and written whatever saveLogConfig returns; only the
			// log file result decides the return value.
			save = getConfigManager().saveLogConfig(m_log4jXmlDoc);
			if(m_trace != getConfigManager().getProperties().isTrace())
			{
				WebuiProperties properties = getConfigManager().getAndLockProperties();
				try
				{
					properties.setTrace(m_trace);
				}
				finally
				{
					getConfigManager().releasePropertiesLock(properties, true);
				}
			}
		}
		return save;
	}

	@Override
	public boolean onChangeEvent(ChangeInfo a_changeInfo, FocusInfo a_to)
	{
		// A change is rejected for an invalid log directory or an unknown field; the dirty flag is
		// then left as it was.
		boolean success = true;
		LoggingConfigurationForm.Field field = LoggingConfigurationForm.Field.toEnum(a_changeInfo.getField());

		switch(field)
		{
			case LOG_LEVEL: m_settings.setLevel(LogLevel.parse(a_changeInfo.getValue())); break;
			case LOG_FILE:
				Log4jPath filePath = checkLogFile(a_changeInfo.getValue());
				if (filePath != null)
				{
					m_settings.setLogFilePath(filePath);
				}
				else
				{
					success = false;
				}
				break;
			case LOG_ACTIVATE_TRACE_MODE: m_trace = YesOrNo.isYes(a_changeInfo.getValue()); break;
			default: success = false;
		}
		if(success)
		{
			setDirty(true);
		}
		// Field values are resent even after a rejection, so the client shows the values the
		// session actually holds.
		sendFieldUpdates();
		sendCommandUpdates();
		return success;
	}

	private Log4jPath checkLogFile(String path)
	{
		// The entered path is treated as a directory; when it is invalid, the error is logged and
		// shown to the user, and null tells the caller to reject the change.
		Log4jPath logFile = Log4jPath.createDirectory(path);
		if(!logFile.isValid())
		{
			LOG.error(Logger.EVENT_FAILURE, "Log directory not valid or inaccessible: " + path);
			sendMessage(Message.Severity.ERROR, "mess.invalid.directory", path);
			logFile = null;
		}
		return logFile;
	}

	private void sendFieldUpdates()
	{
		SessionUpdate sessionUpdate = getSessionUpdate();

		TupleUpdate tuple = new TupleUpdate();
		// The detail form has a single record, numbered 1.
		tuple.setNumber(1);
		FieldUpdate field = new FieldUpdate();
		field.setName(LoggingConfigurationForm.Field.LOG_LEVEL.name());
		// The level is sent as its enum value converted to a string, not as its name.
		field.setValue(String.valueOf(m_settings.getLevel().enumValue()));
		tuple.addFieldUpdate(field);
		field = new FieldUpdate();
		field.setName(LoggingConfigurationForm.Field.LOG_FILE.name());
		field.setValue(m_settings.getLogFilePath().getPath());
		tuple.addFieldUpdate(field);
		field = new FieldUpdate();
		field.setName(LoggingConfigurationForm.Field.LOG_ACTIVATE_TRACE_MODE.name());
		field.setValue(YesOrNo.strEnumValueOf(m_trace));
		tuple.addFieldUpdate(field);
		sessionUpdate.addTupleUpdate(tuple);
	}

	private void sendCommandUpdates()
	{
		SessionUpdate sessionUpdate = getSessionUpdate();

		// Save-and-close and close are always enabled, whatever the dirty state.
		CommandUpdate commandUpdate = new CommandUpdate();
		commandUpdate.setId(new CommandId(CommandId.Type.STANDARD, "file.save_and_close"));
		commandUpdate.setState(VisualState.ENABLED);
		sessionUpdate.addCommandUpdate(commandUpdate);

		commandUpdate = new CommandUpdate();
		commandUpdate.setId(new CommandId(CommandId.Type.STANDARD, "file.close"));
		commandUpdate.setState(VisualState.ENABLED);
		sessionUpdate.addCommandUpdate(commandUpdate);
	}

	private void addLeftToolbar(Form form)
	{
		// Commands
		CommandId cmdId1 = new CommandId(CommandId.Type.STANDARD, "file.save_and_close");
		CommandId cmdId2 = new CommandId(CommandId.Type.STANDARD, "file.close");

		// Left toolbar items
		Form.ToolBar.Item item1 = new Form.ToolBar.Item(cmdId1, null, getLabel("mess.ok"), false, false, false);
		Form.ToolBar.Item item2 = new Form.ToolBar.Item(cmdId2, null, getLabel("mess.cancel"), false, false, false);

		// Left toolbar
		Form.ToolBar toolBar2 = new Form.ToolBar(new Form.ToolBar.Item[] { item1, item2 }, false);
		form.addToolBar(false, toolBar2);
	}
}
