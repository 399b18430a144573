/*
 * Modal detail session for editing one environment, opened under a parent session. The field
 * values and checks live in the UpdateBuilder model. The session forwards changes, save, revert
 * and form commands to it and itself keeps only the dirty flag, which enables Save and Revert. A
 * form command may return a FormAction, which is started at once and then reported by
 * checkProgress in a message box; a keystore build writes its output to the action log field
 * instead. The form definition is created in onSessionStart, so createForm depends on that method
 * having run.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.forms.BasicForm;
import com.branerix.gwtui.server.admin.forms.EnvironmentsForm;
import com.branerix.gwtui.server.web.FourGLWebSession;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.CommandUpdate;
import com.branerix.gwtui.shared.FieldUpdate;
import com.branerix.gwtui.shared.Form;
import com.branerix.gwtui.shared.Input;
import com.branerix.gwtui.shared.Message;
import com.branerix.gwtui.shared.Option;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.TupleUpdate;
import com.branerix.gwtui.shared.commands.FourGLCommand;
import com.branerix.gwtui.shared.events.ChangeInfo;
import com.branerix.gwtui.shared.events.FocusInfo;

import java.util.ArrayList;
import java.util.List;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

@SuppressWarnings( "nls" )
public class EnvironmentDetails extends FourGLWebSession
{
    public static final String FIELD_DO_KEYSTORES = "DO_KEYSTORES";
    public static final String FIELD_DO_CONNECTION = "DO_CONNECTION";
    /**
     * Read-only field on tuple 1 that shows the report of a keystore build.
     */
    public static final String FIELD_KEYSTORES_LOG = "KEYSTORES_LOG";
    private static final Logger LOG = ESAPI.getLogger( EnvironmentDetails.class );

    /**
     * Set in onSessionStart rather than in the constructor; createForm is called only from there.
     */
    private BasicForm m_formDefinition;

    private final UpdateBuilder m_model;


    private final ToolbarCommand m_commandSaveAndClose = ToolbarCommand.createStandardCommand( "file.save_and_close" );
    private final ToolbarCommand m_commandSave = ToolbarCommand.createStandardCommand( "file.save" );
    private final ToolbarCommand m_commandRevertToSaved = ToolbarCommand.createStandardCommand( "file.revert" );

    // action-in-progress
    private FormAction m_currentAction;


    public EnvironmentDetails( ApplicationState a_application, String a_code, String a_title, UpdateBuilder model )
    {
        super( a_application, a_code, a_title );
        m_model = model;
        // Save-and-close is enabled from the start, while the other commands follow the dirty
        // flag.
        m_commandSaveAndClose.setEnabled( true );
    }


    @Override
    public void onSessionStart()
    {
        LOG.info( Logger.EVENT_SUCCESS, "Starting session" );

        m_formDefinition = new EnvironmentsForm( getApplicationState(), getApplicationState().getConfigManager()
                        .isCloudEnabled() );

        SessionUpdate update = getSessionUpdate();
        update.setMode( SessionUpdate.SessionMode.DETAIL );
        update.setModal( true );
        // The parent's id ties this modal detail view to the session that opened it.
        update.setParentId( String.valueOf( getParentSession().getId() ) );

        Form form = createForm();
        update.setForm( form );

        // The model fills the form with the current environment values.
        m_model.getDetailsUpdate( update );

        // start with an empty action log
        updateActionLog( update, "" );

        sendCommandUpdates();
        update.setMoveFocusToFirstField( true );
    }


    @Override
    public boolean onChangeEvent( ChangeInfo changeInfo, FocusInfo a_to )
    {
        // The model reports whether this value makes the details dirty. A change that does not
        // count leaves the flag as it was, so the flag turns off only through save or revert.
        boolean dirty = m_model.doFieldChange( changeInfo.getField(), changeInfo.getValue(), getSessionUpdate() );
        if( dirty )
        {
            setDirty( true );
            LOG.info( Logger.EVENT_SUCCESS,
                            "onChangeEvent(): " + changeInfo.getField() + " changed to <" + changeInfo.getValue() + ">" );
        }

        sendCommandUpdates();
        return true;
    }


    @Override
    public void onRevert()
    {
        // The model restores the saved values, which leaves nothing to save.
        m_model.revertToSaved( getSessionUpdate() );
        setDirty( false );
        sendCommandUpdates();
    }


    @Override
    public boolean onSave()
    {
        // When nothing is dirty, the result counts as saved and the parent is not refreshed.
        boolean saved = true;
        if( isDirty() )
        {
            saved = m_model.saveCurrentDetails();
            if( saved )
            {
                // inform parent
                refreshParentSession();
            }
        }

        // A failed save keeps the session dirty, so Save and Revert stay enabled.
        setDirty( !saved );
        sendCommandUpdates();
        return saved;
    }


    @Override
    public void onFormCommand( FourGLCommand commandInfo )
    {
        LOG.info( Logger.EVENT_SUCCESS, "Form command: " + commandInfo.getCommandId() );

        // A null result ends the command here, with only the updates the model added.
        FormAction action = m_model.handleFormCommand( commandInfo, getSessionUpdate() );
        if( action != null )
        {
            // Stored so checkProgress can report it; the session is marked running before start()
            // is called.
            m_currentAction = action;
            getSessionUpdate().setRunning( true );

            action.start();
        }
    }


    @Override
    public boolean checkProgress()
    {
        // Returns true only while the action is busy. Once it is not, its result is shown and
        // false is returned.
        boolean inProgress = false;
        if( m_currentAction != null )
        {
            if( m_currentAction.isBusy() )
            {
                inProgress = true;
            }
            else
            {
                // A keystore build shows only its label in the message box and puts its report in
                // the log field. Other actions append their report as a diagnostic.
                if( m_currentAction instanceof KeystoreBuildAction )
                {
                    buildMessage( m_currentAction, "" );
                    // keystore report goes to the action log
                    updateActionLog( getSessionUpdate(), m_currentAction.getReport() );
                }
                else
                {
                    buildMessage( m_currentAction, m_currentAction.getReport() );
                }
            }
        }

        return inProgress;
    }


    /**
     * Builds a message box with severity INFO if the action succeeded and ERROR if not. It holds
     * the label text, followed by a blank line and a diagnostic when info is non-empty, and a
     * single default OK option.
     */
    private void buildMessage( FormAction action, String info )
    {
        SessionUpdate update = getSessionUpdate();
        Input input = new Input();
        Message message = new Message();
        message.setSeverity( action.isSuccessful() ? Message.Severity.INFO : Message.Severity.ERROR );
        StringBuilder text = new StringBuilder();
        text.append( getLabel( action.getLabel() ) );

        if( info != null && !info.isEmpty() )
        {
            text.append( "\n\n" ).append( getLabel( "msg.diagnostic", info ) );
        }
        message.setText( text.toString() );
        input.setMessage( message );
        Option option = new Option();
        option.setId( "OK" );
        option.setLabel( getLabel( "mess.ok" ) );
        option.setDefault( true );
        input.addOption( option );
        update.setInputMessage( input );
    }


    private void updateActionLog( SessionUpdate update, String actionLog )
    {
        // The action log lives on tuple 1 and is sent read-only.
        TupleUpdate tupleUpdate = new TupleUpdate();
        tupleUpdate.setNumber( 1 );

        FieldUpdate fieldUpdate = new FieldUpdate();
        fieldUpdate.setName( FIELD_KEYSTORES_LOG );
        fieldUpdate.setValue( actionLog );
        fieldUpdate.setState( VisualState.READONLY );
        tupleUpdate.addFieldUpdate( fieldUpdate );

        update.addTupleUpdate( tupleUpdate );
    }


    /**
     * Sent after every event, so Save and Revert track the dirty flag; the model appends its own
     * command states last.
     */
    private void sendCommandUpdates()
    {
        SessionUpdate update = getSessionUpdate();

        // Save_and_close always enabled
        update.addCommandUpdate( m_commandSaveAndClose.getCommandUpdate() );

        m_commandSave.setEnabled( isDirty() );
        update.addCommandUpdate( m_commandSave.getCommandUpdate() );

        m_commandRevertToSaved.setEnabled( isDirty() );
        update.addCommandUpdate( m_commandRevertToSaved.getCommandUpdate() );

        // Add the close command so its state gets set correctly
        CommandUpdate command = new CommandUpdate();
        command.setId( new CommandId( CommandId.Type.STANDARD, "file.close" ) );
        command.setState( VisualState.ENABLED );
        update.addCommandUpdate( command );

        m_model.addCommandUpdates( update );
    }


    private Form createForm()
    {
        Form form = new Form();
        m_formDefinition.addModelDataToForm( form );

        addRightToolbar( form );
        addLeftToolbar( form );

        // Detail views 0, 1 and 2 fill the general, SSL and test pages, in that order.
        form.setPages( new Form.Page[] {
            new Form.Page( getLabel( "label.details.general" ), m_formDefinition.createDetailsView( 0 ), null ),
            new Form.Page( getLabel( "label.details.ssl" ), m_formDefinition.createDetailsView( 1 ), null ),
            new Form.Page( getLabel( "label.details.test" ), m_formDefinition.createDetailsView( 2 ), null )
        } );

        return form;
    }


    private void addLeftToolbar( Form form )
    {
        // The left toolbar shows save-and-close, save and revert, in that order.
        List<Form.ToolBar.Item> items = new ArrayList<Form.ToolBar.Item>();

        items.add( new Form.ToolBar.Item( m_commandSaveAndClose.getCommandId(), null, m_commandSaveAndClose
                        .getDescription(), true, false, false ) );
        items.add( new Form.ToolBar.Item( m_commandSave.getCommandId(), null, m_commandSave.getDescription(), true,
                        false, false ) );
        items.add( new Form.ToolBar.Item( m_commandRevertToSaved.getCommandId(), null, m_commandRevertToSaved
                        .getDescription(), true, false, false ) );

        Form.ToolBar toolBar = new Form.ToolBar( items.toArray( new Form.ToolBar.Item[items.size()] ), false );
        form.addToolBar( false, toolBar );
    }
}
