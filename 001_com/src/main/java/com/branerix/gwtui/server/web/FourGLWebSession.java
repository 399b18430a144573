/*
 * Turns client commands, events and answers into a SessionUpdate that is sent back to the client.
 * Each public entry point first replaces the shared m_sessionUpdate with a fresh one. It then
 * dispatches to private handlers and to overridable hooks, which add messages, tuple updates and
 * command states to that update, and finally returns it. The session also keeps a paging window
 * over a grid of tuples (record start, page size, record count) and a selection of visible tuple
 * numbers counted from TUPLE_OFFSET. It holds a pending yes/no/cancel callback that the next
 * option selection resolves, and a zoom result handed over by a child session and used up when
 * that child closes.
 */
package com.branerix.gwtui.server.web;

import com.branerix.component.shared.VisualState;
import com.branerix.form.shared.ModelType;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.CommandUpdate;
import com.branerix.gwtui.shared.Form;
import com.branerix.gwtui.shared.Input;
import com.branerix.gwtui.shared.Message;
import com.branerix.gwtui.shared.Option;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.TupleUpdate;
import com.branerix.gwtui.shared.answers.FileDownloadAnswer;
import com.branerix.gwtui.shared.answers.FileUploadAnswer;
import com.branerix.gwtui.shared.answers.SimpleAnswer;
import com.branerix.gwtui.shared.commands.FourGLCommand;
import com.branerix.gwtui.shared.commands.ProgressCheckCommand;
import com.branerix.gwtui.shared.commands.SelectOptionCommand;
import com.branerix.gwtui.shared.commands.SimpleCommand;
import com.branerix.gwtui.shared.commands.TabActivateCommand;
import com.branerix.gwtui.shared.events.ChangeEvent;
import com.branerix.gwtui.shared.events.ChangeInfo;
import com.branerix.gwtui.shared.events.FocusEvent;
import com.branerix.gwtui.shared.events.FocusInfo;
import com.branerix.gwtui.shared.events.ResizeEvent;
import com.branerix.gwtui.shared.events.ScrollEvent;
import com.branerix.gwtui.shared.events.SelectEvent;
import com.branerix.gwtui.shared.events.SimpleEvent;
import com.branerix.gwtui.shared.events.ZoomEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class FourGLWebSession extends WebSession implements ListListener
{
    /**
     * Gives the first grid index that sendTupleUpdatesForGrid shows; HEAD, CURRENT and TAIL are
     * the three instances used for the start, the current window and the last page.
     */
    private abstract static class OffsetProvider
    {
        public abstract int getOffset();
    }

    public enum YNCAnswer
    {
        YES,
        NO,
        CANCEL;
    }

    public enum DetailMode
    {
        MODIFY,
        NEW,
        DUPLICATE;
    }

    public interface YesNoCancel
    {
        void onYes();

        void onNo();

        void onCancel();
    }

    /**
     * Replaced by initSessionUpdate at the start of every entry point, so hooks must write to it
     * during the call they were invoked from; anything added earlier is dropped.
     */
    private SessionUpdate m_sessionUpdate = null;
    /**
     * Set by subclasses through setDirty and cleared only by a successful file.save; file.close
     * asks the save question only while this is true.
     */
    private boolean m_dirty;
    /**
     * Pending answer handler installed by askSaveQuestion or handleDelete; the next
     * SelectOptionCommand consumes it, and while it is null options go to onOptionSelect.
     */
    private YesNoCancel m_waitForYesNoCancel;
    /**
     * Holds visible tuple numbers (starting at TUPLE_OFFSET), not record indices; getRecordIndex
     * converts them using m_recordStart.
     */
    private final ArrayList<Integer> m_selectedTuples = new ArrayList<Integer>();
    private boolean m_zoomMode = false;
    /**
     * Index of the first record in the visible grid window; moveView keeps it within 0 and
     * m_maxRecords - m_maxTuples.
     */
    private int m_recordStart = 0;
    /**
     * Rows visible at once; onResize sets it from the client and paging steps by it.
     */
    private int m_maxTuples = 50;
    /**
     * Record count used to clamp paging; listSizeChanged keeps it in step with the list size.
     */
    private int m_maxRecords = 0xffff;
    /**
     * Set on the parent by a child's zoomClose and delivered once to onZoomChildClose when the
     * child closes.
     */
    private Object m_zoomResult = null;
    private final String m_code;
    private final String m_title;
    private TupleProvider m_gridContainer;

    /**
     * Tuple number of the first visible row; tuple n maps to record m_recordStart + n -
     * TUPLE_OFFSET, e.g. start 50 and tuple 3 give record 52.
     */
    protected static final int TUPLE_OFFSET = 1;
    protected static final int NUM_ZOOM_TUPLES = 12;

    protected final OffsetProvider HEAD = new OffsetProvider()
    {
        @Override
        public int getOffset()
        {
            return 0;
        }
    };

    protected final OffsetProvider CURRENT = new OffsetProvider()
    {
        @Override
        public int getOffset()
        {
            return getRecordStart();
        }
    };

    /**
     * Offset of the last full page: 120 grid tuples with 50 per page give 70, and a grid shorter
     * than one page gives 0; requires a grid container.
     */
    protected final OffsetProvider TAIL = new OffsetProvider()
    {
        @Override
        public int getOffset()
        {
            assert m_gridContainer != null;
            return Math.max(m_gridContainer.getGridTuples().size() - getMaxTuples(), 0);
        }
    };

    public FourGLWebSession(ApplicationState a_application, String a_code, String a_title)
    {
        this(a_application, a_code, a_title, null);
    }

    /**
     * The grid container may be null; every grid-dependent step below then does nothing or returns
     * null.
     */
    public FourGLWebSession(ApplicationState a_application, String a_code, String a_title, TupleProvider a_gridContainer)
    {
        super(a_application);
        m_code = a_code;
        m_title = a_title;
        m_gridContainer = a_gridContainer;
    }

    @Override
    public final SessionUpdate onSessionStarted()
    {
        // Company, code and title are set before onSessionStart so the hook can change them; the
        // parent id is added afterwards so a hook that marks the update modal still gets it, which
        // requires a parent session.
        initSessionUpdate();

        m_sessionUpdate.setCompany("0000");
        m_sessionUpdate.setCode(m_code);
        m_sessionUpdate.setTitle(m_title);

        onSessionStart();

        if (m_sessionUpdate.isModal())
            m_sessionUpdate.setParentId(String.valueOf(getParentSession().getId()));

        return m_sessionUpdate;
    }

    /**
     * Called on the parent session after a child session has been closed.
     * A pending zoom result is passed to {@link #onZoomChildClose}, otherwise
     * {@link #onChildClose} is called.
     *
     * @return SessionUpdate
     * @see #onChildClose
     */
    public SessionUpdate onChildClosed()
    {
        // The zoom result is cleared after the hook so it is delivered only once; when the hook
        // leaves the commit flag unset it defaults to TRUE.
        initSessionUpdate();
        if (m_zoomResult != null)
        {
            onZoomChildClose(m_zoomResult);
            m_zoomResult = null;
        }
        else
            onChildClose();

        if (m_sessionUpdate.getCommitChanges() == null)
            m_sessionUpdate.setCommitChanges(Boolean.TRUE);

        return m_sessionUpdate;
    }

    @Override
    public final SessionUpdate onCommand(SimpleCommand a_commandInfo)
    {
        // The instanceof checks run in order, so a command matching an earlier type never reaches
        // a later branch; anything unmatched goes to onSimpleCommand, which throws unless it is
        // file.close.
        initSessionUpdate();

        if (a_commandInfo instanceof SelectOptionCommand)
            handleOptionSelect((SelectOptionCommand)a_commandInfo);
        else if (a_commandInfo instanceof ProgressCheckCommand)
            handleCheckProgress();
        else if (a_commandInfo instanceof FourGLCommand)
        {
            FourGLCommand cmd = (FourGLCommand)a_commandInfo;
            // The client's tuple list replaces the selection before dispatch, so the handlers see
            // the client's selection; a null list keeps the current one.
            handleTupleSelection(cmd.getTuples());
            switch (cmd.getCommandId().getType())
            {
                case STANDARD:
                    onStandardCommand(cmd);
                    break;
                case FORM:
                    onFormCommand(cmd);
                    break;
                default:
                    // Only STANDARD and FORM command types are expected here.
                    assert false;
            }
        }
        else if (a_commandInfo instanceof TabActivateCommand)
            handleTabActivate((TabActivateCommand)a_commandInfo);
        else
            onSimpleCommand(a_commandInfo);

        return m_sessionUpdate;
    }

    @Override
    public final SessionUpdate onEvent(SimpleEvent a_eventInfo)
    {
        // Focus, change and zoom events set the commit flag from their hook's result; select
        // events must carry exactly one tuple; the ids onpersonalize and onkey are accepted with
        // no action, and any other id throws.
        initSessionUpdate();
        if (a_eventInfo instanceof FocusEvent)
        {
            FocusEvent fe = (FocusEvent)a_eventInfo;
            boolean commit = onFocusEvent(fe.getFrom(), fe.getTo());
            m_sessionUpdate.setCommitChanges(commit);
        }
        else if (a_eventInfo instanceof ChangeEvent)
        {
            ChangeEvent ce = (ChangeEvent)a_eventInfo;
            boolean commit = onChangeEvent(ce.getInfo(), ce.getFocus());
            m_sessionUpdate.setCommitChanges(commit);
        }
        else if (a_eventInfo instanceof ZoomEvent)
        {
            boolean commit = onZoomEvent((((ZoomEvent)a_eventInfo)).getChangeInfo());
            m_sessionUpdate.setCommitChanges(commit);
        }
        else if (a_eventInfo instanceof SelectEvent)
        {
            SelectEvent se = (SelectEvent)a_eventInfo;
            assert se.getTuples().length == 1;
            onTupleSelect(se.getTuples()[0], se.isCtrlKey(), se.isShiftKey());
        }
        else if (a_eventInfo instanceof ResizeEvent)
            onResize((((ResizeEvent)a_eventInfo)).getTuples());
        else if (a_eventInfo instanceof ScrollEvent)
            onScroll((((ScrollEvent)a_eventInfo)).getTimes());
        else if ("new.occurrence".equals(a_eventInfo.getId()))
            onNewOccurrence();
        else if ("onpersonalize".equals(a_eventInfo.getId()))
            ;
        else if ("onkey".equals(a_eventInfo.getId()))
            ;
        else
            throw new RuntimeException("Event not implemented:" + a_eventInfo.getId());

        return m_sessionUpdate;
    }

    @Override
    public final SessionUpdate onAnswer(SimpleAnswer a_answerInfo)
    {
        initSessionUpdate();

        if (a_answerInfo instanceof FileDownloadAnswer)
        {
            // The handles are removed from the application state right after the hook returns, so
            // the hook must use them during the call.
            int[] handles = ((FileDownloadAnswer)a_answerInfo).getHandles();
            onDownloaded(handles);

            for (int handle : handles)
                getApplicationState().removeObject(handle);
        }
        else if (a_answerInfo instanceof FileUploadAnswer)
        {
            int handle = ((FileUploadAnswer)a_answerInfo).getHandle();
            onUploaded(handle);
            getApplicationState().removeObject(handle);
        }
        else
            throw new RuntimeException("Answer not implemented:" + a_answerInfo.getClass());

        return m_sessionUpdate;
    }

    private void onSimpleCommand(SimpleCommand a_commandInfo)
    {
        // Standard commands not matched by onStandardCommand also end up here and throw unless
        // they are file.close.
        CommandId commandId = a_commandInfo.getCommandId();
        if (commandId.getType() == CommandId.Type.STANDARD && "file.close".equals(commandId.getName()))
            handleFileClose();
        else
            // if it arrives here, its not (yet) a 4GL standard command id.
            throw new RuntimeException("Command not implemented: " + commandId);
    }

    private void onStandardCommand(FourGLCommand a_commandInfo)
    {
        // Paging commands pass relative offsets to moveView: view.first subtracts the current
        // start to reach 0, and view.last adds 0xffff, which moveView clamps to the last page.
        String commandId = a_commandInfo.getCommandId().getName();
        if ("file.save_and_close".equals(commandId))
            handleSaveAndClose();
        else if ("file.save".equals(commandId))
            handleFileSave();
        else if ("file.new".equals(commandId))
            handleNewDetail();
        else if ("open.detail".equals(commandId))
            handleEditDetail(a_commandInfo);
        else if ("edit.delete".equals(commandId))
            handleDelete(a_commandInfo);
        else if ("edit.duplicate".equals(commandId))
            handleDuplicateDetail();
        else if ("file.revert".equals(commandId))
            handleRevert();
        else if ("view.refresh".equals(commandId))
            handleRefresh();
        else if ("view.first".equals(commandId))
            moveView(-m_recordStart);
        else if ("view.next".equals(commandId))
            moveView(m_maxTuples);
        else if ("view.previous".equals(commandId))
            moveView(-m_maxTuples);
        else if ("view.previous.record".equals(commandId))
            moveView(-1);
        else if ("view.next.record".equals(commandId))
            moveView(1);
        else if ("view.last".equals(commandId))
            moveView(0xffff);
        else
            onSimpleCommand(a_commandInfo); // default
    }

    /**
     * Example with 120 records and 50 per page: start 50 plus view.next gives 100, and 100 + 50 >
     * 120 clamps it to 70. With fewer records than a page the first clamp goes negative and the
     * second resets it to 0. The selection is cleared because its tuple numbers referred to the
     * old window, the refresh hook redraws the rows, and the six navigation commands are enabled
     * or disabled by whether the window can still move up or down.
     */
    private void moveView(int offset)
    {
        m_recordStart += offset;
        if ((m_recordStart + m_maxTuples) > m_maxRecords)
            m_recordStart = m_maxRecords - m_maxTuples;

        if (m_recordStart < 0)
            m_recordStart = 0;

        m_selectedTuples.clear();

        handleRefresh();

        boolean upEnable = m_recordStart > 0;
        boolean downEnable = m_recordStart < (m_maxRecords - m_maxTuples);
        addStandardCommandUpdate("view.first", upEnable);
        addStandardCommandUpdate("view.previous", upEnable);
        addStandardCommandUpdate("view.previous.record", upEnable);
        addStandardCommandUpdate("view.last", downEnable);
        addStandardCommandUpdate("view.next", downEnable);
        addStandardCommandUpdate("view.next.record", downEnable);
    }

    private void addStandardCommandUpdate(String a_command, boolean a_enabled)
    {
        // Added to the update of the current call, so it must run inside an entry point.
        SessionUpdate update = getSessionUpdate();
        CommandUpdate command = new CommandUpdate();
        command.setId(new CommandId(CommandId.Type.STANDARD, a_command));
        command.setState(a_enabled ? VisualState.ENABLED : VisualState.DISABLED);
        update.addCommandUpdate(command);
    }

    private void handleFileSave()
    {
        // A failed save keeps the dirty flag so a later file.close still asks.
        if (onSave())
            m_dirty = false;
    }

    private void handleSaveAndClose()
    {
        if (onSave())
        {
            // In zoom mode exactly one tuple must be selected; otherwise an error message is sent
            // and the session stays open, even though onSave has already run.
            if (isZoomMode())
            {
                if (getSelectedTuplesCount() != 1)
                {
                    sendMessage(Message.Severity.ERROR, "mess.cmd.numrec"); //  One record must be selected for this action
                    return;
                }
                onZoomClose();
            }
            doCloseSession();
        }
    }

    private void handleFileClose()
    {
        // When dirty, the answer arrives later as a SelectOptionCommand; Yes closes only if the
        // save succeeds, No closes without saving, and Cancel leaves the session open.
        if (m_dirty)
        {
            askSaveQuestion(new YesNoCancel()
            {
                @Override
                public void onYes()
                {
                    if (onSave())
                        doCloseSession();
                }

                @Override
                public void onNo()
                {
                    doCloseSession();
                }

                @Override
                public void onCancel()
                {
                    // no actions
                }

            });
        }
        else
        {
            // no question, just close
            doCloseSession();
        }
    }

    private void askSaveQuestion(YesNoCancel a_callback)
    {
        // Option ids are the YNCAnswer constant names so handleOptionSelect can turn them back
        // with valueOf; Yes is the default option.
        Input input = new Input();
        Message message = new Message();
        message.setSeverity(Message.Severity.WARNING);
        String code = "mess.data.changed"; // unsaved changes, save
        message.setText(getLabel(code));
        message.setCode(code);
        input.setMessage(message);

        Option option = new Option();
        option.setId(YNCAnswer.YES.toString());
        option.setLabel(getLabel("mess.yes"));
        option.setDefault(true);
        input.addOption(option);

        option = new Option();
        option.setId(YNCAnswer.NO.toString());
        option.setLabel(getLabel("mess.no"));
        input.addOption(option);

        option = new Option();
        option.setId(YNCAnswer.CANCEL.toString());
        option.setLabel(getLabel("mess.cancel"));
        input.addOption(option);

        m_sessionUpdate.setInputMessage(input);

        m_waitForYesNoCancel = a_callback; // YNCAnswer will be returned -> onCommand(SelectOptionCommand)
    }

    private void handleOptionSelect(SelectOptionCommand a_commandInfo)
    {
        if (m_waitForYesNoCancel != null)
        {
            // The callback is cleared before it runs, so it may install a new question without
            // that being wiped afterwards.
            YesNoCancel callback = m_waitForYesNoCancel;
            m_waitForYesNoCancel = null;

            // valueOf throws IllegalArgumentException for an id that matches no constant; the
            // pending callback has already been cleared by then.
            YNCAnswer answer = YNCAnswer.valueOf(a_commandInfo.getOptionId());
            switch (answer)
            {
                case YES:
                    callback.onYes();
                    break;
                case NO:
                    callback.onNo();
                    break;
                case CANCEL:
                    callback.onCancel();
                    break;
                default:
                    throw new RuntimeException("Wrong option id returned:" + a_commandInfo.getOptionId());
            }
        }
        else
            onOptionSelect(a_commandInfo.getOptionId());
    }

    private void handleDelete(FourGLCommand commandInfo)
    {
        // what about multiple selection in zoomview?
        Input input = new Input();
        Message message = new Message();
        message.setSeverity(Message.Severity.WARNING);
        // The count returned by onDelete is inserted into the confirmation text; only Yes and No
        // are offered.
        String label = getLabel("mess.delete", onDelete()); // Are you sure you want to delete record(s) n?
        message.setText(label);
        input.setMessage(message);
        Option option = new Option();
        option.setId(YNCAnswer.YES.toString());
        option.setLabel(getLabel("mess.yes"));
        option.setDefault(true);
        input.addOption(option);

        option = new Option();
        option.setId(YNCAnswer.NO.toString());
        option.setLabel(getLabel("mess.no"));
        input.addOption(option);

        m_sessionUpdate.setInputMessage(input);

        m_waitForYesNoCancel = new YesNoCancel()
        {
            @Override
            public void onYes()
            {
                // Deletion runs only after the Yes answer, and the selection is then cleared
                // because the selected tuple numbers may no longer point at existing rows.
                deleteConfirmed();
                m_selectedTuples.clear();
            }

            @Override
            public void onNo()
            {
                // no action needed
            }

            @Override
            public void onCancel()
            {
                // no action needed
            }
        }; // will be returned as
        // SelectOptionCommand -> onCommand()
    }

    private void handleNewDetail()
    {
        // A new detail has no source record, so -1 is passed and the selection is dropped.
        m_selectedTuples.clear();
        onStartDetailView(-1, DetailMode.NEW);
    }

    private void handleDuplicateDetail()
    {
        // Requires exactly one selected tuple; getSelectedTuple throws IllegalStateException
        // otherwise, and the same holds for open.detail.
        onStartDetailView(getSelectedRecord(), DetailMode.DUPLICATE);
    }

    private void handleEditDetail(FourGLCommand a_commandInfo)
    {
        onStartDetailView(getSelectedRecord(), DetailMode.MODIFY);
    }

    private void handleRevert()
    {
        onRevert();
    }

    private void handleRefresh()
    {
        onRefresh();
    }

    private void handleCheckProgress()
    {
        m_sessionUpdate.setRunning(checkProgress());
    }

    private void initSessionUpdate()
    {
        // Discards any update built before, so each response carries only what this call added.
        m_sessionUpdate = new SessionUpdate();
        m_sessionUpdate.setId(String.valueOf(getId()));
    }

    private void doCloseSession()
    {
        // The cast assumes the parent is also a FourGLWebSession; the manager is told about the
        // parent before the onClose hook runs, and the update is marked closed last.
        FourGLWebSession parent = (FourGLWebSession)getParentSession();
        if (parent != null)
            getSessionManager().onChildSessionClosed(parent);
        onClose();

        m_sessionUpdate.setClosed(true);
    }

    private void doZoomChildClose(Object a_data)
    {
        // Called on the parent by a child's zoomClose; the value waits until the parent's
        // onChildClosed.
        m_zoomResult = a_data;
    }

    private void setZoomMode(boolean zoomMode)
    {
        m_zoomMode = zoomMode;
    }

    private void handleTabActivate(TabActivateCommand a_commandInfo)
    {
        boolean commit = onTabActivate(a_commandInfo.getTabFolder());
        m_sessionUpdate.setCommitChanges(commit);
    }

    public void onChildClose()
    {
        // NOP
    }

    public abstract void onSessionStart(); // everybody has to do smt

    public void startZoomSession(FourGLWebSession a_subSession)
    {
        WebSessionManager m_sessionManager = getSessionManager();
        // Zoom mode is set on the child even when no session manager is available to start it.
        a_subSession.setZoomMode(true);

        if (m_sessionManager != null)
            m_sessionManager.startSubSession(a_subSession, this);
    }

    public boolean onSave()
    {
        return true;
    }

    public void onClose()
    {
        // NOP
    }

    public void onZoomClose()
    {
        // NOP
    }

    public void onZoomChildClose(Object a_data)
    {
        // NOP
    }

    public int onDelete()
    {
        // The default count is the number of selected tuples; overrides may return fewer.
        return getSelectedTuplesCount(); // number could be smaller than the
                                         // number of records selected, if some
                                         // cannot be deleted
    }

    public void deleteConfirmed()
    {
        // NOP
    }

    public void onStartDetailView(int selectedRecord, DetailMode mode)
    {
        // NOP
    }

    public void onRevert()
    {
        // NOP
    }

    public void onRefresh()
    {
        // NOP
    }

    public boolean checkProgress()
    {
        return false;
    }

    public void onFormCommand(FourGLCommand a_commandInfo)
    {
        // NOP
    }

    public boolean onFocusEvent(FocusInfo a_from, FocusInfo a_to)
    {
        return true;
    }

    public boolean onChangeEvent(ChangeInfo a_changeInfo, FocusInfo a_to)
    {
        return true;
    }

    public boolean onZoomEvent(ChangeInfo a_changeInfo)
    {
        return true;
    }

    public void onTupleSelect(int tuple, boolean ctrl, boolean shift)
    {
        // validation to prevent injection of an invalid selection.
        if (isValidSelection(tuple))
        {
            handleTupleSelection(tuple, ctrl, shift);
            sendSelectionUpdate(tuple, ctrl, shift);
        }
    }

    public void onNewOccurrence()
    {
        // NOP
    }

    public void onResize(int tuples)
    {
        // moveView(0) re-clamps the window to the new page size and redraws it.
        m_sessionUpdate.setResized(true);
        m_maxTuples = tuples;
        moveView(0);
    }

    public void onScroll(int times)
    {
        // The step is added to the record start, so positive values move forward and negative ones
        // back, clamped by moveView.
        moveView(times);
    }

    public void onOptionSelect(String option)
    {
        // NOP
    }

    public boolean onTabActivate(int a_tabFolder)
    {
        return true;
    }

    public void onDownloaded(int[] handles)
    {
        // NOP
    }

    public void onUploaded(int handle)
    {
        // NOP
    }

    protected final SessionUpdate getSessionUpdate()
    {
        return m_sessionUpdate;
    }

    protected final void setDirty(boolean dirty)
    {
        m_dirty = dirty;
    }

    protected final boolean isDirty()
    {
        return m_dirty;
    }

    protected final void sendMessage(Message.Severity a_severity, String a_code, Object... a_parameters)
    {
        Message message = new Message();
        message.setSeverity(a_severity);
        message.setText(getLabel(a_code, a_parameters));
        message.setCode(a_code);
        m_sessionUpdate.addMessage(message);
    }

    protected final boolean isZoomMode()
    {
        return m_zoomMode;
    }

    protected final int getSelectedTuplesCount()
    {
        return m_selectedTuples.size();
    }

    protected final List<Integer> getSelectedTuples()
    {
        // Read-only view; callers cannot change the selection through it.
        return Collections.unmodifiableList(m_selectedTuples);
    }

    protected final List<Integer> getSelectedRecords()
    {
        // Tuple numbers of zero or less map to -1 in getRecordIndex and are left out.
        ArrayList<Integer> selectedRecords = new ArrayList<Integer>();
        for (Integer tuple : m_selectedTuples)
        {
            int record = getRecordIndex(tuple);
            if (record >= 0)
                selectedRecords.add(record);
        }

        return selectedRecords;
    }

    protected void zoomClose(Object a_data)
    {
        // Only stores the data on the parent; the parent receives it in onZoomChildClose after
        // this session closes.
        FourGLWebSession parent = (FourGLWebSession)getParentSession();
        if (parent != null)
            parent.doZoomChildClose(a_data);
    }

    protected void refreshParentSession()
    {
        // Sends a standard view.refresh to the parent through the session manager, tagged with
        // this session's id; it does nothing without a manager or a parent.
        if (getSessionManager() != null && getParentSession() != null)
        {
            FourGLCommand command = new FourGLCommand(String.valueOf(getId()), new CommandId(CommandId.Type.STANDARD, "view.refresh"));
            getSessionManager().sendCommand(getParentSession(), command);
        }
    }

    protected void addRightToolbar(Form form)
    {
        // A CLIENT-type command id, used for both the help menu item and the toolbar button.
        final CommandId clientHelp = new CommandId(CommandId.Type.CLIENT, "help.current");
        Form.MenuItem item = new Form.MenuItem(clientHelp, false, false);
        form.setMenus(new Form.Menu[]
        { new Form.Menu("std:help", null, new Form.MenuItem[]
        { item }) });

        Form.ToolBar.Item tbItem = new Form.ToolBar.Item(clientHelp, "std:help", null, true, true, false);
        Form.ToolBar toolBar = new Form.ToolBar(new Form.ToolBar.Item[]
        { tbItem }, true);

        form.addToolBar(false, toolBar);
    }

    protected int getRecordStart()
    {
        return m_recordStart;
    }

    protected int getMaxTuples()
    {
        return m_maxTuples;
    }

    protected void setMaxTuples(int maxTuples)
    {
        m_maxTuples = maxTuples;
    }

    protected void setMaxRecords(int a_maxRecords)
    {
        m_maxRecords = a_maxRecords;
    }

    protected void clearSelection()
    {
        m_selectedTuples.clear();
    }

    @Override
    public void listSizeChanged(ListEvent a_event)
    {
        // Keeps paging limits in step with the list whenever its size changes.
        setMaxRecords(a_event.getCurrentSize());
    }

    protected SessionUpdate sendTupleUpdateForView(Tuple a_tuple)
    {
        return sendTupleUpdateForView(a_tuple, TupleUpdate.TupleState.CURRENTSTATE);
    }

    protected SessionUpdate sendTupleUpdateForView(Tuple a_tuple, TupleUpdate.TupleState a_tupleState)
    {
        SessionUpdate sessionUpdate = getSessionUpdate();
        // A single-record view always puts its tuple at the first visible row.
        TupleUpdate tupleUpdate = a_tuple.getTupleUpdate(TUPLE_OFFSET);
        tupleUpdate.setTupleState(a_tupleState);
        sessionUpdate.addTupleUpdate(tupleUpdate);

        return sessionUpdate;
    }

    protected SessionUpdate sendTupleUpdatesForGrid()
    {
        return sendTupleUpdatesForGrid(CURRENT);
    }

    protected SessionUpdate sendTupleUpdatesForGrid(final OffsetProvider a_view)
    {
        // Without a grid container this returns null and leaves the record start unchanged.
        if (m_gridContainer != null)
        {
            int offset = a_view.getOffset();
            assert offset >= 0;
            SessionUpdate sessionUpdate = getSessionUpdate();

            int maxTuples = getMaxTuples();
            // subList throws IndexOutOfBoundsException unless the grid holds at least offset +
            // maxTuples tuples.
            List<? extends Tuple> recordsToDisplay = m_gridContainer.getGridTuples().subList(offset, offset + maxTuples);
            int tupleNumber = TUPLE_OFFSET;
            for (Tuple recordToDisplay : recordsToDisplay)
            {
                TupleUpdate tupleUpdate = recordToDisplay.getTupleUpdate(tupleNumber++);
                sessionUpdate.addTupleUpdate(tupleUpdate);
            }
            // Rows from the first unused tuple number up to maxTuples are sent as empty tuple
            // updates.
            sessionUpdate.addEmptyTupleUpdateRange(tupleNumber, maxTuples);

            // The window start follows the chosen offset, so sending with HEAD or TAIL also moves
            // the paging position.
            m_recordStart = offset;

            return sessionUpdate;
        }

        return null;
    }

    public static void addStringModelField(HashMap<String, Form.ModelData> model, String fieldName)
    {
        Form.ModelData md1 = new Form.ModelData(fieldName, ModelType.STRING, null, true, 0, null);
        // An entry with the same field name replaces the existing one.
        model.put(fieldName, md1);
    }

    public static Form.Field createLabel(String a_owner, int a_column, int a_row, int a_width, String a_label)
    {
        Form.Field.Position position = new Form.Field.Position(a_column, a_row, a_width, TUPLE_OFFSET);
        // A colon is appended to the label text.
        Form.Field label = new Form.Field(Form.Field.Type.LABEL, "", position, a_owner, a_label + ":", false, false, false, false, null);

        return label;
    }

    public static Form.Field createStringInputField(String a_name, int a_column, int a_row, int a_width)
    {
        Form.Field.Position position = new Form.Field.Position(a_column, a_row, a_width, TUPLE_OFFSET);
        Form.Field field = new Form.Field(Form.Field.Type.INPUT, a_name, position, null, null, false, false, false, false, null);

        return field;
    }

    private void handleTupleSelection(int a_tupleNumber, boolean a_ctrl, boolean a_shift)
    {
        Integer tuple = a_tupleNumber;
        // A plain click keeps only the clicked tuple, and the toggle that follows decides the
        // result: with {2, 5} selected, clicking 5 retains {5} and then removes it, leaving
        // nothing, while clicking 3 retains nothing and then adds it, giving {3}. With Ctrl or
        // Shift the clicked tuple is only toggled, so Shift does not select a range.
        if (!a_ctrl && !a_shift)
        {
            List<Integer> toRetain = new ArrayList<Integer>();
            toRetain.add(tuple);
            m_selectedTuples.retainAll(toRetain);
        }

        if (m_selectedTuples.contains(tuple))
            m_selectedTuples.remove(tuple);
        else
            m_selectedTuples.add(tuple);
    }

    protected void clearTupleSelection()
    {
        if (m_gridContainer != null)
        {
            // Every grid tuple is marked deselected before the current window is resent.
            m_selectedTuples.clear();
            List<? extends Tuple> gridList = m_gridContainer.getGridTuples();
            for (Tuple tuple : gridList)
                tuple.setTupleState(TupleUpdate.TupleState.DESELECT);
            sendTupleUpdatesForGrid();
        }
    }

    private void handleTupleSelection(int[] a_tuples)
    {
        // The client's list replaces the selection; null leaves it as it was.
        if (a_tuples != null)
        {
            m_selectedTuples.clear();
            for (int tuple : a_tuples)
                m_selectedTuples.add(tuple);
        }
    }
    public final TupleProvider getGridContainer()
    {
        return m_gridContainer;
    }

    public final void setGridContainer(TupleProvider a_gridContainer)
    {
        m_gridContainer = a_gridContainer;
    }

    private void sendSelectionUpdate(int a_tuple, boolean a_ctrl, boolean a_shift)
    {
        if (m_gridContainer != null)
        {
            List<? extends Tuple> gridList = m_gridContainer.getGridTuples();

            // A plain click first marks every grid tuple deselected, so only the clicked row keeps
            // a selected look.
            if (!a_ctrl && !a_shift)
            {
                for (Tuple tuple : gridList)
                    tuple.setTupleState(TupleUpdate.TupleState.DESELECT);
            }

            TupleUpdate.TupleState tupleState = TupleUpdate.TupleState.DESELECT;
            List<Integer> selectedTuples = getSelectedTuples();
            if (selectedTuples.contains(a_tuple))
                tupleState = TupleUpdate.TupleState.SELECT;

            // The grid index is the record start plus the tuple number minus TUPLE_OFFSET, e.g.
            // start 20 and tuple 1 give index 20.
            Tuple tuple = gridList.get(getRecordStart() + a_tuple - TUPLE_OFFSET);
            tuple.setTupleState(tupleState);
            sendTupleUpdatesForGrid();
        }
    }

    private boolean isValidSelection(int tuple)
    {
        boolean valid = true;
        if (m_gridContainer != null)
        {
            List<? extends Tuple> gridList = m_gridContainer.getGridTuples();
            // Only the upper bound is checked; without a grid container every tuple counts as
            // valid.
            int selectedRow = getRecordStart() + tuple - TUPLE_OFFSET;
            valid = selectedRow < gridList.size();
        }

        return valid;
    }

    private int getSelectedTuple()
    {
        // Detail commands work on a single record, so any other count throws.
        if (getSelectedTuplesCount() != 1)
            throw new IllegalStateException("Only one tuple should have been selected");

        return m_selectedTuples.get(0);
    }

    private int getSelectedRecord()
    {
        int tuple = getSelectedTuple();

        return getRecordIndex(tuple);
    }

    private int getRecordIndex(int tuple)
    {
        // Tuple numbers of zero or less map to -1; otherwise, for example, start 20 and tuple 4
        // give record 23.
        if (tuple <= 0)
            return -1;

        return m_recordStart + tuple - TUPLE_OFFSET;
    }
}
