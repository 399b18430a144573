/*
 * An admin session that shows and edits the help language fallbacks as a grid of
 * language-code/fallback pairs held in the configuration's help settings. On start it builds a
 * form with one grid page and toolbars, loads the pairs from the config manager into tuples, and
 * sends tuple and command updates to the client. Cell edits and new rows change only the in-memory
 * list and set the session dirty. Save replaces every stored fallback with the rows that have a
 * language code, while delete removes the selected entries from storage at once. Each path ends by
 * reloading or resending the grid and recomputing which commands are enabled.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.forms.LanguageFallbackForm;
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

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class LanguageFallbacks extends FourGLWebSession implements TupleProvider
{
	private static final Logger LOG = ESAPI.getLogger(LanguageFallbacks.class);
	
	/**
	 * Created once per session; sendCommandUpdates changes the enabled state of save, revert and
	 * delete on each call.
	 */
	private final ToolbarCommand m_commandSaveAndClose = ToolbarCommand.createStandardCommand("file.save_and_close");
	private final ToolbarCommand m_commandSave = ToolbarCommand.createStandardCommand("file.save");
	private final ToolbarCommand m_commandRevertToSaved = ToolbarCommand.createStandardCommand("file.revert");
	private final ToolbarCommand m_commandNew = ToolbarCommand.createStandardCommand("file.new");
	private final ToolbarCommand m_commandDelete = ToolbarCommand.createStandardCommand("edit.delete");
	private final ToolbarCommand m_commandRefresh = ToolbarCommand.createStandardCommand("view.refresh");

	private LanguageFallbackForm m_formDefinition;
	/**
	 * Replaced by a NotifyingGridList on each reload, so any reference taken earlier goes stale;
	 * grid row n is held at index n-1.
	 */
	private List<LanguageFallbackTuple> m_allFallbacks = new ArrayList<LanguageFallbackTuple>();
	/**
	 * Null until onSessionStart, so save, delete and reload need the session to have started.
	 */
	private ConfigManager m_configManager;

	public LanguageFallbacks(ApplicationState a_applState, String a_sessionCode, String a_sessionTitle)
	{
		super(a_applState, a_sessionCode, a_sessionTitle);
		// The session supplies its own grid rows through getGridTuples.
		setGridContainer(this);
		// Save, revert and delete are left as they are here because sendCommandUpdates sets them
		// from the dirty flag and the selection.
		m_commandSaveAndClose.setEnabled(true);
		m_commandNew.setEnabled(true);
		m_commandRefresh.setEnabled(true);
		LOG.info(Logger.EVENT_SUCCESS, "LanguageFallbacks()");
	}

	@Override
	public void onSessionStart()
	{
		// Must be set before readFromStorageAndRefreshView, which reads the fallbacks through it.
		m_configManager = getConfigManager();
		
		SessionUpdate sessionUpdate = getSessionUpdate();
		sessionUpdate.setMode(SessionUpdate.SessionMode.OVERVIEW);
		sessionUpdate.setModal(false);
		sessionUpdate.setNcrs(true);
		sessionUpdate.setActive(true);

		Form form = createForm();
		sessionUpdate.setForm(form);

		readFromStorageAndRefreshView();
		LOG.info(Logger.EVENT_SUCCESS, "onSessionStart()");
	}

	@Override
	public boolean onChangeEvent(ChangeInfo a_changeInfo, FocusInfo a_to)
	{
		// Only language-code edits are checked for duplicates, so fallback edits are always
		// accepted.
		if (isValidLanguageCode(a_changeInfo))
		{
			LanguageFallbackForm.FormField field = LanguageFallbackForm.FormField.toEnum(a_changeInfo.getField());
			// The client numbers tuples from 1, so for example tuple 3 is list index 2.
			int tupleIndex = a_changeInfo.getTuple() - 1;
			LanguageFallbackTuple languageFallbackTuple = m_allFallbacks.get(tupleIndex);
			languageFallbackTuple.setValue(field, a_changeInfo.getValue());
			sendTupleUpdatesForGrid(TAIL);
			setDirty(true);
			sendCommandUpdates();
			LOG.info(Logger.EVENT_SUCCESS, "onChangeEvent()");
			return true; // Change event was accepted
		}
		return false; // Change event was not accepted
	}

	private boolean isValidLanguageCode(ChangeInfo a_changeInfo)
	{
		if (a_changeInfo.getField().equals(LanguageFallbackForm.FormField.LANGUAGE_CODE.asName()))
		{
			// The scan includes the row being edited, so entering the code a row already has is
			// also rejected.
			if (keyExists(a_changeInfo.getValue()))
			{
				sendMessage(Message.Severity.WARNING, "mess.help.duplicate.language.code");
				return false; // Change event was not accepted
			}
		}
		return true; // Change event was accepted
	}

	@Override
	public void onTupleSelect(int a_recordNumber, boolean a_ctrlDown, boolean a_shiftDown)
	{
		super.onTupleSelect(a_recordNumber, a_ctrlDown, a_shiftDown);
		sendCommandUpdates();
		LOG.info(Logger.EVENT_SUCCESS, "onTupleSelect()");
	}

	@Override
	public boolean onSave()
	{
		// The lock is taken before the try so that the finally block releases only a lock that is
		// held.
		WebuiProperties properties = m_configManager.getAndLockProperties();
		try
		{
			// A full replace: stored entries are dropped and rebuilt from the grid, so the stored
			// order follows the grid order.
			properties.getHelpSettings().deleteAllLanguageFallbacks();
			for (LanguageFallbackTuple current : m_allFallbacks)
			{
				// Rows with a null or empty code, such as a new row never filled in, are left out
				// together with their fallback.
				if(current.m_languageCode != null && !current.m_languageCode.isEmpty())
				{
					properties.getHelpSettings().addLanguageFallback(current.m_languageCode, current.m_fallback);
				}
			}
		}
		finally
		{
			// Runs even if adding an entry throws, so the properties are not left locked.
			m_configManager.releasePropertiesLock(properties, true);
		}
		m_configManager.refreshHelpFallbacks();
		setDirty(false);
		
		// The reload turns saved new rows into plain tuples, so they show read-only afterwards.
		onRefresh();
		LOG.info(Logger.EVENT_SUCCESS, "onSave()");
		return true;
	}

	@Override
	public void deleteConfirmed()
	{
		// The selection is read before clearTupleSelection below resets it.
		List<Integer> selected = getSelectedRecords();
		
		WebuiProperties properties = m_configManager.getAndLockProperties();
		try
		{
			for (int recordIndex : selected)
			{
				LanguageFallbackTuple current = m_allFallbacks.get(recordIndex);
				if(current != null)
				{
					// Removes the selected entries from storage directly; the reload afterwards
					// also discards any unsaved edits and new rows.
					properties.getHelpSettings().deleteLanguageFallback(current.m_languageCode, current.m_fallback);
				}
			}
		}
		finally
		{
			m_configManager.releasePropertiesLock(properties, true);
		}
		m_configManager.refreshHelpFallbacks();
		clearTupleSelection();
		readFromStorageAndRefreshView();
		LOG.info(Logger.EVENT_SUCCESS, "deleteConfirmed()");
	}

	@Override
	public void onRefresh()
	{
		readFromStorageAndRefreshView();
		LOG.info(Logger.EVENT_SUCCESS, "onRefresh()");
	}

	@Override
	public void onRevert()
	{
		readFromStorageAndRefreshView();
		LOG.info(Logger.EVENT_SUCCESS, "onRevert()");
	}

	@Override
	public void onNewOccurrence()
	{
		// -1 because a new row has no stored record yet.
		onStartDetailView(-1, FourGLWebSession.DetailMode.NEW);
		LOG.info(Logger.EVENT_SUCCESS, "onNewOccurrence()");
	}

	@Override
	public void onStartDetailView(int a_recordNumber, FourGLWebSession.DetailMode a_mode)
	{
		// Only adding is supported; any other mode, such as viewing an existing row, throws.
		if(a_mode != FourGLWebSession.DetailMode.NEW)
		{
			throw new IllegalArgumentException(a_mode.toString());
		}
		
		// New tuples are editable, stored ones are read-only
		LanguageFallbackTuple newLanguageFallbackTuple = new LanguageFallbackTuple()
		{
			@Override
			FieldUpdate getLanguageCodeFieldUpdate()
			{
				FieldUpdate fieldUpdate = super.getLanguageCodeFieldUpdate();
				fieldUpdate.setState(VisualState.ENABLED);
				return fieldUpdate;
			}
			@Override
			FieldUpdate getFallbackFieldUpdate()
			{
				FieldUpdate fieldUpdate = super.getFallbackFieldUpdate();
				fieldUpdate.setState(VisualState.ENABLED);
				return fieldUpdate;
			}
		};
		// Both the row and the session are marked dirty, so save and revert become enabled in
		// sendCommandUpdates.
		newLanguageFallbackTuple.setDirty(true);
		m_allFallbacks.add(newLanguageFallbackTuple);
		SessionUpdate sessionUpdate = sendTupleUpdatesForGrid(TAIL);
		sessionUpdate.setInsertMode(true);
		sessionUpdate.setStatusMode(getLabel("label.statusbar.add"));
		setDirty(true);
		sendCommandUpdates();
		LOG.info(Logger.EVENT_SUCCESS, "onStartDetailView()");
	}

	private void readFromStorageAndRefreshView()
	{
		// The rows are rebuilt from storage, so in-memory edits are dropped and the dirty flag is
		// cleared next.
		m_allFallbacks = new NotifyingGridList<LanguageFallbackTuple>(getFallbacks(), this);
		setDirty(false);
		SessionUpdate sessionUpdate = sendTupleUpdatesForGrid();
		sessionUpdate.setInsertMode(false);
		// Clears the add status that onStartDetailView set.
		sessionUpdate.setStatusMode("");
		sendCommandUpdates();
		LOG.info(Logger.EVENT_SUCCESS, "readFromStorageAndRefreshView()");
	}

	private boolean keyExists(String a_languageCode)
	{
		for (LanguageFallbackTuple languageFallbackTuple : m_allFallbacks)
		{
			// Exact, case-sensitive match on the stored code.
			if(languageFallbackTuple.m_languageCode.equals(a_languageCode))
			{
				return true;
			}
		}
		return false;
	}

	private void sendCommandUpdates()
	{
		SessionUpdate sessionUpdate = getSessionUpdate();

		// Save and revert follow the dirty flag; for example, after one cell edit both are
		// enabled, and after a reload both are disabled.
		m_commandSave.setEnabled(isDirty());
		sessionUpdate.addCommandUpdate(m_commandSave.getCommandUpdate());

		m_commandRevertToSaved.setEnabled(isDirty());
		sessionUpdate.addCommandUpdate(m_commandRevertToSaved.getCommandUpdate());

		// Delete is enabled only while at least one row is selected.
		m_commandDelete.setEnabled(getSelectedTuplesCount() > 0);
		sessionUpdate.addCommandUpdate(m_commandDelete.getCommandUpdate());

		sessionUpdate.addCommandUpdate(m_commandSaveAndClose.getCommandUpdate());

		sessionUpdate.addCommandUpdate(m_commandNew.getCommandUpdate());

		sessionUpdate.addCommandUpdate(m_commandRefresh.getCommandUpdate());

		// Close has no field of its own; it is built here as a standard command and sent as always
		// enabled.
		CommandUpdate commandUpdate = new CommandUpdate();
		commandUpdate.setId(new CommandId(CommandId.Type.STANDARD, "file.close"));
		commandUpdate.setState(VisualState.ENABLED);
		sessionUpdate.addCommandUpdate(commandUpdate);
		LOG.info(Logger.EVENT_SUCCESS, "sendCommandUpdates()");
	}

	private Form createForm()
	{
		Form form = new Form();

		// Kept in a field; it supplies both the model data and the grid view for the form.
		m_formDefinition = LanguageFallbackForm.getInstance(getApplicationState());
		m_formDefinition.addModelDataToForm(form);

		addRightToolbar(form);
		addLeftToolbar(form);
		// One page with no standalone fields; all editing happens in the grid.
		form.setPages(new Form.Page[]
									{
										new Form.Page("Form 1", new Form.Field[0], m_formDefinition.createGridView()),
									});
		LOG.info(Logger.EVENT_SUCCESS, "createForm()");
		return form;
	}

	private void addLeftToolbar(Form form)
	{
		// The item order sets the order of the buttons on the left toolbar.
		Form.ToolBar toolBar = new Form.ToolBar(new Form.ToolBar.Item[] // items
								{
									new Form.ToolBar.Item(m_commandSaveAndClose.getCommandId(), null, null, true, false, false),
									new Form.ToolBar.Item(m_commandSave.getCommandId(), null, null, true, false, false),
									new Form.ToolBar.Item(m_commandRevertToSaved.getCommandId(), null, null, true, false, false),
									new Form.ToolBar.Item(m_commandNew.getCommandId(), null, null, true, false, false),
									new Form.ToolBar.Item(m_commandDelete.getCommandId(), null, null, true, false, false),
									new Form.ToolBar.Item(m_commandRefresh.getCommandId(), null, null, true, false, false),
								}, false);
		form.addToolBar(false, toolBar); // left toolbar
		LOG.info(Logger.EVENT_SUCCESS, "addLeftToolbar()");
	}

	private List<LanguageFallbackTuple> getFallbacks()
	{
		// Read without taking the lock, unlike save and delete.
		List<HelpSettings.LanguageFallback> fallbacks = m_configManager.getProperties().getHelpSettings().getLanguageFallbacks();
		List<LanguageFallbackTuple> tuples = new ArrayList<LanguageFallbackTuple>();
		for (HelpSettings.LanguageFallback fallback : fallbacks)
		{
			// Plain tuples are used here, so stored rows show both fields read-only.
			LanguageFallbackTuple tuple = new LanguageFallbackTuple();
			tuple.m_languageCode = fallback.code;
			tuple.m_fallback = fallback.fallback;
			tuples.add(tuple);
		}
		LOG.info(Logger.EVENT_SUCCESS, "getFallbacks()");
		return tuples;
	}

	@Override
	public List<? extends Tuple> getGridTuples()
	{
		// Returns the live list, so the grid sees changes made through it directly.
		return m_allFallbacks;
	}

	private static class LanguageFallbackTuple extends SessionTuple
	{
		/**
		 * Both fields start empty, so a new row has empty values until it is edited, and save
		 * skips it while its code is empty.
		 */
		private String m_languageCode = "";
		private String m_fallback = "";

		@Override
		public TupleUpdate getTupleUpdate(int a_tupleNumber)
		{
			TupleUpdate tupleUpdate = new TupleUpdate();
			tupleUpdate.setNumber(a_tupleNumber);
			tupleUpdate.setTupleState(getTupleState());
			tupleUpdate.addFieldUpdate(getLanguageCodeFieldUpdate());
			tupleUpdate.addFieldUpdate(getFallbackFieldUpdate());
			return tupleUpdate;
		}

		FieldUpdate getLanguageCodeFieldUpdate()
		{
			FieldUpdate fieldUpdate = new FieldUpdate();
			// Read-only by default; only the anonymous subclass built for new rows enables the
			// field.
			fieldUpdate.setState(VisualState.READONLY);
			fieldUpdate.setName(LanguageFallbackForm.FormField.LANGUAGE_CODE.asName());
			fieldUpdate.setValue(m_languageCode);
			return fieldUpdate;
		}

		FieldUpdate getFallbackFieldUpdate()
		{
			FieldUpdate fieldUpdate = new FieldUpdate();
			fieldUpdate.setState(VisualState.READONLY);
			fieldUpdate.setName(LanguageFallbackForm.FormField.FALLBACK.asName());
			fieldUpdate.setValue(m_fallback);
			return fieldUpdate;
		}

		private void setValue(LanguageFallbackForm.FormField a_field, String a_value)
		{
			// The row is marked dirty before the switch, so an unknown field still sets the flag
			// before the exception.
			setDirty(true);
			switch(a_field)
			{
			case LANGUAGE_CODE : m_languageCode = a_value; break;
			case FALLBACK : m_fallback = a_value; break;
			default:
			{
				throw new IllegalArgumentException(a_field.name());
			}
			}
		}
	}
}
