/*
 * Runs a session screen that turns debugging on or off for the application on a chosen port. The
 * state lives in m_started and m_port and is mirrored into the ApplicationState, where a port of
 * -1 means debugging is off. onSessionStart adopts an already active debug port, then builds a
 * one-field form with start and stop commands and sends the port value. Each form command toggles
 * the state, and sendCommandUpdates keeps exactly one of start and stop enabled.
 */
package com.branerix.gwtui.server.config.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.forms.BasicForm;
import com.branerix.gwtui.server.admin.session.ToolbarCommand;
import com.branerix.gwtui.server.web.FourGLWebSession;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.CommandUpdate;
import com.branerix.gwtui.shared.FieldUpdate;
import com.branerix.gwtui.shared.Form;
import com.branerix.gwtui.shared.Message;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.TupleUpdate;
import com.branerix.gwtui.shared.commands.FourGLCommand;
import com.branerix.gwtui.shared.events.ChangeInfo;
import com.branerix.gwtui.shared.events.FocusInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DebugSettings extends FourGLWebSession {
	private boolean m_started = false;
	/**
	 * Default port, used when debugging is not already active at session start. It is replaced by
	 * any valid number the user types.
	 */
	private int m_port = 2000;
	final private ToolbarCommand m_commandDebugStart = ToolbarCommand.createFormCommand( "debug.start" );
	final private ToolbarCommand m_commandDebugEnd   = ToolbarCommand.createFormCommand( "debug.end" );
	
	private static class DebugSettingsForm extends BasicForm {

		public DebugSettingsForm( ApplicationState a_application ) {
			super( a_application );
			addIntegerField( "debug.port", getLabel( "debug.label.port" ), 10, FieldOption.IN_OVERVIEW );
		}
		
	}
	

	public DebugSettings( ApplicationState a_application, String a_code, String a_title ) {
		super( a_application, a_code, a_title );
	}

	@Override
	public void onSessionStart() {
		// Takes over a debug run started earlier, so closing or destroying this session will also
		// stop that run.
		if ( getApplicationState().isDebuggingActive() ) {
			m_port = getApplicationState().getDebuggingPort();
			m_started = true;
		}
		DebugSettingsForm form = new DebugSettingsForm( getApplicationState() );
		SessionUpdate update = getSessionUpdate();
		update.setMode( SessionUpdate.SessionMode.DETAIL );
		Form	theForm = new Form();		

		form.addModelDataToForm( theForm );
		// Builds one unnamed page from details view 0, which holds only the port field.
		theForm.setPages( new Form.Page[]{ new Form.Page( "", form.createDetailsView( 0 ), null ) } );
		addCommandsToCommandPool( theForm );
		addLeftToolbar( theForm );
		update.setForm( theForm );
		update.setMoveFocusToFirstField( true );
		TupleUpdate tupleUpdate = new TupleUpdate();
		// The form has a single record, addressed as tuple 1. The port is sent as its decimal
		// text.
		tupleUpdate.setNumber( 1 );
		FieldUpdate fieldUpdate = new FieldUpdate();
		fieldUpdate.setName( "debug.port" );
		fieldUpdate.setValue( ""+m_port );
		fieldUpdate.setState( VisualState.ENABLED );
		tupleUpdate.addFieldUpdate( fieldUpdate );
		update.addTupleUpdate( tupleUpdate );
		sendCommandUpdates();
	}

	@Override
	public void destroy() {
		// Guarded by m_started, so a session that never started debugging leaves the application's
		// port as it is.
		if ( m_started ) {
			getApplicationState().setDebuggingPort( -1 );
		}
	}
	
	private void addCommandsToCommandPool(Form a_form) {
		Map<CommandId, Form.Command>  commands = new HashMap<CommandId, Form.Command>();
		String	label;
		Form.Command	command;
		
		label = getLabel( "debug.label.start" );
		command = new Form.Command( m_commandDebugStart.getCommandId(), null, label, label, null, null, false, false, false, 0, ( char )0, "" );
		commands.put( m_commandDebugStart.getCommandId(), command );
		label = getLabel( "debug.label.stop" );
		command = new Form.Command( m_commandDebugEnd.getCommandId(), null, label, label, null, null, false, false, false, 0, ( char )0, "" );
		commands.put( m_commandDebugEnd.getCommandId(), command );
		a_form.setCommands( commands );
	}

	private void addLeftToolbar(Form form) {
		List<Form.ToolBar.Item> items = new ArrayList<Form.ToolBar.Item>();

		items.add(new Form.ToolBar.Item( m_commandDebugStart.getCommandId(), null, getLabel( "debug.label.start" ), false, false, false));
		items.add(new Form.ToolBar.Item( m_commandDebugEnd.getCommandId(), null, getLabel( "debug.label.stop" ), false, false, false));
		Form.ToolBar toolBar = new Form.ToolBar( items.toArray( new Form.ToolBar.Item[ items.size() ]), false );
		form.addToolBar( false, toolBar );
	}
	
	@Override
	public void onClose() {
		// Same reset as destroy, plus an info message telling the user debugging has stopped.
		if ( m_started ) {
			getApplicationState().setDebuggingPort( -1 );
			sendMessage( Message.Severity.INFO, "mess.debugging.stopped" );
		}			
	}

	@Override
	public void onFormCommand( FourGLCommand a_commandInfo ) {
		// The command itself is not inspected. Because sendCommandUpdates enables only start or
		// only stop, the toggle matches whichever button was pressed. The port field becomes
		// read-only while running, so m_port cannot change under an active run.
		m_started = ! m_started;
		SessionUpdate update = getSessionUpdate();
		TupleUpdate tupleUpdate = new TupleUpdate();
		tupleUpdate.setNumber( 1 );
		FieldUpdate fieldUpdate = new FieldUpdate();
		fieldUpdate.setName( "debug.port" );
		fieldUpdate.setState( m_started ? VisualState.READONLY : VisualState.ENABLED );
		tupleUpdate.addFieldUpdate( fieldUpdate );
		update.addTupleUpdate( tupleUpdate );
		sendCommandUpdates();
		if ( m_started ) {
			getApplicationState().setDebuggingPort( m_port );
		} else {
			getApplicationState().setDebuggingPort( -1 );
		}
		
	}

	@Override
	public boolean onChangeEvent( ChangeInfo changeInfo, FocusInfo a_to ) {
		try {
			// Any change event is taken as the port, since the form has one field. On a
			// non-numeric value such as "20a0", m_port keeps its previous value and the change is
			// rejected by returning false.
			m_port = Integer.parseInt( changeInfo.getValue() );
			return true;
		} catch ( NumberFormatException ex ) {
			sendMessage( Message.Severity.ERROR, "mess.debugging.invalid.port" );
			return false;
		}
	}
	
	/**
	 * Sends the enabled state of start and stop, which are always opposite, along with the
	 * standard file.close command, which is always enabled.
	 */
	private void sendCommandUpdates() {
		SessionUpdate	update = getSessionUpdate();
		
		if ( m_started ) {
			m_commandDebugStart.setEnabled( false );
			m_commandDebugEnd.setEnabled( true );
		} else {
			m_commandDebugStart.setEnabled( true );
			m_commandDebugEnd.setEnabled( false );
		}
		update.addCommandUpdate( m_commandDebugStart.getCommandUpdate() );
		update.addCommandUpdate( m_commandDebugEnd.getCommandUpdate() );
		CommandUpdate command = new CommandUpdate();
		command.setId( new CommandId( CommandId.Type.STANDARD, "file.close" ));
		command.setState( VisualState.ENABLED );
		update.addCommandUpdate( command );
	}

}
