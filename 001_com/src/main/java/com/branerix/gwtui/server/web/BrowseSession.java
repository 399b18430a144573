/*
 * Runs a modal, read-only zoom session that shows records in a grid with OK and Cancel buttons.
 * The constructor fixes the tuple limit at 12 and turns grid editing off. On start it fills the
 * SessionUpdate with mode, flags, row command and a one-page form, then calls the subclass hooks
 * getMaxRecords and sendTupleUpdates, and queues the command updates last. A refresh only resends
 * tuples through the same hook.
 */
package com.branerix.gwtui.server.web;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.forms.BasicForm;
import com.branerix.gwtui.server.admin.session.ToolbarCommand;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.Form;
import com.branerix.gwtui.shared.SessionUpdate;

public abstract class BrowseSession extends FourGLWebSession
{
	private static final String FILE_SAVE_AND_CLOSE = "file.save_and_close";
	private static final String FILE_CLOSE = "file.close";
	
	private final ToolbarCommand m_commandSaveAndClose;
	private final ToolbarCommand m_commandClose;
	private final BasicForm m_formDefinition;
	
	public BrowseSession(ApplicationState a_application, String a_code, String a_title, BasicForm a_form)
	{
		super(a_application, a_code, a_title);
		m_commandSaveAndClose = ToolbarCommand.createStandardCommand(FILE_SAVE_AND_CLOSE);
		m_commandClose = ToolbarCommand.createStandardCommand(FILE_CLOSE);
		setMaxTuples(12);
		m_formDefinition = a_form;
		// This changes the passed form definition itself, so any other holder of the same
		// BasicForm also gets a non-editable grid.
		m_formDefinition.setGridEditable(false);
	}
	
	@Override
	public void onSessionStart()
	{
		SessionUpdate update = getSessionUpdate();
		update.setMode(SessionUpdate.SessionMode.ZOOM);
		update.setModal(true);
		update.setNcrs(true);
		update.setActive(true);
		
		m_commandSaveAndClose.setEnabled(true);
		m_commandClose.setEnabled(true);
		
		CommandId rowCommand = new CommandId(FILE_SAVE_AND_CLOSE);
		// The row command is the save-and-close id, which is the same command the OK button
		// carries.
		update.setRowCommand(rowCommand);
		
		Form form = createForm();
		update.setForm(form);
		
		// Copies the subclass's record limit into the inherited setting before any tuples are
		// sent.
		setMaxRecords(getMaxRecords());
		sendTupleUpdates();
		
		sendCommandUpdates(true);
	}

	@Override
	public void onRefresh()
	{
		sendTupleUpdates();
	}
	
	private void sendCommandUpdates(boolean a_first)
	{
		SessionUpdate update = getSessionUpdate();
		// Close is queued only when a_first is true, while save-and-close is queued on every call.
		if (a_first)
		{
			update.addCommandUpdate(m_commandClose.getCommandUpdate());
		}
		update.addCommandUpdate(m_commandSaveAndClose.getCommandUpdate());
	}
	
	private Form createForm()
	{
		Form form = new Form();
		m_formDefinition.addModelDataToForm(form);
		addRightToolbar(form);
		addLeftToolbar(form);
		// Builds a single page with no fields whose only content is the grid view from the form
		// definition.
		form.setPages(new Form.Page[] { new Form.Page("Form 1", new Form.Field[0], m_formDefinition.createGridView()) } );
		
		return form;
	}
	
	private void addLeftToolbar(Form a_form)
	{
		Form.ToolBar toolBar = new Form.ToolBar(new Form.ToolBar.Item[]
		{
			new Form.ToolBar.Item(m_commandSaveAndClose.getCommandId(), null, getLabel("mess.ok"), false, false, false),
			new Form.ToolBar.Item(m_commandClose.getCommandId(), null, getLabel("mess.cancel"), false, false, false)
		}, false);
		a_form.addToolBar(false, toolBar);
	}
	
	protected abstract void sendTupleUpdates();
	protected abstract int getMaxRecords();
}
