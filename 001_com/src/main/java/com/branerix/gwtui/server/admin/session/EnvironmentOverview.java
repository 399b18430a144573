/*
 * Drives a session that lists environments in a grid, either as a full overview or as a modal zoom
 * picker. onSessionStart must run first: it builds the form definition and fetches the shared
 * Environments model that every later handler reads. The handlers push row data through
 * sendTupleUpdates and toolbar state through sendCommandUpdates into the same SessionUpdate.
 * Opening a row starts an EnvironmentDetails sub-session that is given the same model, and zoom
 * close passes the selected environment's name back.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.forms.BasicForm;
import com.branerix.gwtui.server.admin.forms.EnvironmentsForm;
import com.branerix.gwtui.server.web.FourGLWebSession;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.CommandUpdate;
import com.branerix.gwtui.shared.Form;
import com.branerix.gwtui.shared.SessionUpdate;

import java.util.List;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class EnvironmentOverview extends FourGLWebSession {

    private static final String FILE_SAVE_AND_CLOSE = "file.save_and_close";
    private static final String FILE_CLOSE = "file.close";
    private static final Logger LOG = ESAPI.getLogger(EnvironmentOverview.class);

	/**
	 * Only new, refresh, save-and-close and close are enabled in the constructor; delete and
	 * duplicate get their state from the current selection in sendCommandUpdates.
	 */
	private final ToolbarCommand commandNew = ToolbarCommand.createStandardCommand("file.new");
	private final ToolbarCommand commandDuplicate = ToolbarCommand.createStandardCommand("edit.duplicate");
	private final ToolbarCommand commandDelete = ToolbarCommand.createStandardCommand("edit.delete");
	private final ToolbarCommand commandRefresh = ToolbarCommand.createStandardCommand("view.refresh");
	private final ToolbarCommand commandSaveAndClose = ToolbarCommand.createStandardCommand(FILE_SAVE_AND_CLOSE);
	private final ToolbarCommand commandClose = ToolbarCommand.createStandardCommand(FILE_CLOSE);

    private BasicForm m_formDefinition;

    /**
     * Stays null until onSessionStart, so any handler that runs before it would fail on the model
     * calls.
     */
    private UpdateBuilder m_model;

    public EnvironmentOverview(ApplicationState a_application, String a_code, String a_title) {
        super(a_application, a_code, a_title);
        commandNew.setEnabled(true);
        commandRefresh.setEnabled(true);
        commandSaveAndClose.setEnabled(true);
        commandClose.setEnabled(true);
    }

    @Override
    public void onSessionStart() {
        m_formDefinition = new EnvironmentsForm(getApplicationState(), getApplicationState().getConfigManager().isCloudEnabled());

        m_model = Environments.getInstance(getConfigManager());

        final SessionUpdate update = getSessionUpdate();
        // Zoom mode shows the list as a modal picker capped at 12 rows; overview mode keeps the
        // inherited row limit.
        if (isZoomMode()) {
            update.setMode(SessionUpdate.SessionMode.ZOOM);
            update.setModal(true);
            setMaxTuples(12);
        }
        else {
            update.setMode(SessionUpdate.SessionMode.OVERVIEW);
        }
        update.setNcrs(true);
        update.setActive(true);

        
        final Form form = createForm();
        update.setForm(form);

        sendTupleUpdates(true);

        sendCommandUpdates(true);

        // Activating a row confirms the pick in zoom mode and opens the detail view in overview
        // mode.
        final CommandId rowCommand = isZoomMode() ? new CommandId(FILE_SAVE_AND_CLOSE) : new CommandId("open.detail");
        update.setRowCommand(rowCommand);
    }

    @Override
    public void onTupleSelect(int tuple, boolean ctrl, boolean shift) {
        LOG.info(Logger.EVENT_SUCCESS, "onTupleSelect(): " + tuple);
        super.onTupleSelect(tuple, ctrl, shift);

        // Selection changes only the enabled state of delete and duplicate and which rows are
        // marked, so both updates are sent without a refresh of the record count.
        sendCommandUpdates(false);
        sendTupleUpdates(false);
    }

    @Override
    public void deleteConfirmed() {
        final List<Integer> selectedRecords = getSelectedRecords();
        LOG.info(Logger.EVENT_SUCCESS, "deleteConfirmed(): deleting " + selectedRecords.size() + " tuples");
        // The selection is cleared only after the delete, because getSelectedRecords is read first
        // to choose the records to remove.
        m_model.deleteRecords(selectedRecords);

        clearSelection();
        final int sendTuples = sendTupleUpdates(true);

        // Blanks out rows left over from before the delete: with 12 max tuples and 5 sent back,
        // the range 6 to 12 is emptied.
        if (sendTuples < getMaxTuples()) {
            getSessionUpdate().addEmptyTupleUpdateRange(sendTuples + 1, getMaxTuples());
        }

        sendCommandUpdates(false);
    }

    @Override
    public void onStartDetailView(int selectedRecord, DetailMode mode) {
        LOG.info(Logger.EVENT_SUCCESS, "onStartDetailView(): " + selectedRecord);
        sendCommandUpdates(false);
        sendTupleUpdates(false);

        // The second argument is true for every mode except MODIFY.
        m_model.setDetails(selectedRecord, mode != DetailMode.MODIFY);
        
        String code = "uigwt0010s000";
        // The sub-session gets the same model object, so detail edits and this overview work on
        // the same data.
        startSubSession(new EnvironmentDetails(getApplicationState(), code, getLabel(code), m_model));
    }

    @Override
    public void onRefresh() {
        LOG.info(Logger.EVENT_SUCCESS, "onRefresh()");
        sendTupleUpdates(true);
    }

    @Override
    public void onZoomClose() {
        // Only the first selected record is used; -1 is passed when nothing is selected.
        int selectedRecord = getSelectedTuplesCount() > 0 ? getSelectedRecords().get(0) : -1;
        final String environmentName = (String)m_model.getZoomData(selectedRecord);
        zoomClose(environmentName);
    }

    // private methods
    private Form createForm() {
        Form form = new Form();
        
        m_formDefinition.addModelDataToForm(form);
        addRightToolbar(form);
        addLeftToolbar(form);
        
        // The form has one page with no input fields; its only content is the grid view from the
        // form definition.
        form.setPages(new Form.Page[]{
                new Form.Page("Form 1", new Form.Field[]{
                    }, m_formDefinition.createGridView())
                });
        return form;
    }
    
    private void addLeftToolbar(final Form form) {
        final Form.ToolBar toolBar;
        // Zoom mode shows just OK and Cancel with text labels; overview mode shows the five
        // editing commands without labels.
        if (isZoomMode()){
            toolBar = new Form.ToolBar(new Form.ToolBar.Item[]{
                new Form.ToolBar.Item(commandSaveAndClose.getCommandId(), null, "OK", false, false, false),
                new Form.ToolBar.Item(commandClose.getCommandId(), null, "Cancel", false, false, false),
            }, false);
        }
        else {
            toolBar = new Form.ToolBar(new Form.ToolBar.Item[]{
                new Form.ToolBar.Item(commandSaveAndClose.getCommandId(), null, null, true, false, false),
                new Form.ToolBar.Item(commandNew.getCommandId(), null, null, true, false, false),
                new Form.ToolBar.Item(commandDuplicate.getCommandId(), null, null, true, false, false),
                new Form.ToolBar.Item(commandDelete.getCommandId(), null, null, true, false, false),
                new Form.ToolBar.Item(commandRefresh.getCommandId(), null, null, true, false, false),
            }, false);
        }
        form.addToolBar(false, toolBar);
    }
    
    private int sendTupleUpdates(final boolean refresh) {
        // Returns the number of rows written into the update; only a refresh also reloads the
        // total record count used for paging.
        int numTuples = m_model.getOverviewUpdate(getSessionUpdate(), refresh, getSelectedTuples(), getRecordStart(), getMaxTuples());
        if (refresh) {
            setMaxRecords(m_model.getMaxRecords());
        }
        return numTuples;
    }
    
    private void sendCommandUpdates(final boolean first) {
        SessionUpdate update = getSessionUpdate();

        // Delete needs at least one selected row, duplicate needs exactly one; with two rows
        // selected, delete is on and duplicate is off.
        commandDelete.setEnabled(getSelectedTuplesCount() > 0);
        update.addCommandUpdate(commandDelete.getCommandUpdate());
        commandDuplicate.setEnabled(getSelectedTuplesCount() == 1);
        update.addCommandUpdate(commandDuplicate.getCommandUpdate());

        update.addCommandUpdate(commandNew.getCommandUpdate());
        update.addCommandUpdate(commandRefresh.getCommandUpdate());

        update.addCommandUpdate(commandSaveAndClose.getCommandUpdate());
        
        // file.close command is always enabled
        CommandUpdate command = new CommandUpdate();
        command.setId(new CommandId(CommandId.Type.STANDARD, FILE_CLOSE));
        command.setState(VisualState.ENABLED);
        update.addCommandUpdate(command);
    }
}
