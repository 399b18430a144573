/*
 * Shows the certificates of the SSL truststore as a read-only grid and lets the user view, import
 * or delete them. The grid rows come from m_data, which updateEntries rebuilds from the truststore
 * at session start and after each successful import or delete. getGridTuples hands that list to
 * the grid, with this session registered as its provider in the constructor. Import takes two
 * steps: the import form command creates an uploader and asks the client for a file, then
 * onUploaded imports the received file and destroys the upload. Delete is enabled only for exactly
 * one selected row, and deleteConfirmed removes the first selected entry.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.forms.BasicForm;
import com.branerix.gwtui.server.admin.forms.CertificateForm;
import com.branerix.gwtui.server.ln.KeystoreException;
import com.branerix.gwtui.server.ln.KeystoreManager;
import com.branerix.gwtui.server.ln.StoreEntry;
import com.branerix.gwtui.server.security.CertWrapper;
import com.branerix.gwtui.server.security.Status;
import com.branerix.gwtui.server.security.TruststoreImpl;
import com.branerix.gwtui.server.util.DateUtil;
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
import com.branerix.gwtui.shared.commands.FourGLCommand;

import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class SSLTruststoreConfiguration extends FourGLWebSession implements TupleProvider{

  private static final Logger LOG = ESAPI.getLogger( SSLTruststoreConfiguration.class );

  private final BasicForm m_formDefinition;
  /**
   * Grid rows in the order returned by getAllEntries; record numbers from the grid index into this
   * list, so it must match what the client was last sent.
   */
  private List<StoreTuple> m_data;
  /**
   * The upload started by the most recent import command; onUploaded reads it when a file arrives.
   */
  private SingleFileUploader m_certificate;
  private final TruststoreImpl m_trust;
  private final ToolbarCommand m_commandImport;
  private final ToolbarCommand m_commandDelete;


  public SSLTruststoreConfiguration( final ApplicationState a_application,
                                    final String a_code,
                                    final String a_title ) {
    super( a_application, a_code, a_title );
    // Import is a form-level command declared in addCommandsToCommandPool, while delete is a
    // standard command.
    m_commandImport = ToolbarCommand.createFormCommand( "import" );
    m_commandDelete = ToolbarCommand.createStandardCommand( "edit.delete" );
    // Registers this session as the TupleProvider, so the grid reads its rows through
    // getGridTuples.
    setGridContainer( this );
    m_trust = KeystoreManager.getInstance().getTruststoreImpl();
    m_formDefinition = new CertificateForm( a_application );
  }


  @Override
  public void onSessionStart() {

    final SessionUpdate update = getSessionUpdate();
    update.setMode( SessionUpdate.SessionMode.OVERVIEW );
    update.setModal( false );
    update.setNcrs( true );
    update.setActive( true );

    final Form form = createForm();
    update.setForm( form );
    sendCommandUpdates();
    update.setRowCommand( new CommandId( "open.detail" ) );
    // Rows are loaded last, once the form and command states are already in the update.
    updateEntries();
  }

  @Override
  public void onStartDetailView( final int selectedRecord,
                                 final DetailMode mode ) {
    // Instead of opening a detail form, the selected row's certificate details are sent as an INFO
    // message; selectedRecord indexes m_data.
    final com.branerix.gwtui.server.ln.StoreEntry selTuple = this.m_data.get( selectedRecord ).m_storeEntry;
    final CertWrapper cert = new CertWrapper( selTuple.getCertificate() );
    sendMessage( Message.Severity.INFO, "mess.details.cer", cert.printDetails() );
  }



  private Form createForm() {
    final Form form = new Form();
    m_formDefinition.addModelDataToForm( form );
    addCommandsToCommandPool( form );
    addRightToolbar( form );
    addLeftToolbar( form );
    // A single page with no detail fields, holding only the grid view.
    form.setPages( new Form.Page[] { new Form.Page( "Form 1", new Form.Field[] {}, m_formDefinition.createGridView() ) } );
    return form;
  }

  private void addLeftToolbar( final Form form ){
    final CommandId cmdId1 = new CommandId( CommandId.Type.STANDARD, "file.save_and_close" );
    final Form.ToolBar.Item item1 = new Form.ToolBar.Item( cmdId1, null, null, true, false, false );
    final Form.ToolBar.Item item2 = new Form.ToolBar.Item( m_commandDelete.getCommandId(), null, null, true, false, false );
    final Form.ToolBar.Item item3 = new Form.ToolBar.Item( m_commandImport.getCommandId(), null, null, false, false, false );
    final Form.ToolBar toolBar2 = new Form.ToolBar( new Form.ToolBar.Item[] { item1, item2, item3 }, false );
    form.addToolBar( false, toolBar2 );
  }

  private void sendCommandUpdates(){
    final SessionUpdate update = getSessionUpdate();
    CommandUpdate command = new CommandUpdate();
    command.setId( new CommandId( CommandId.Type.STANDARD, "file.save_and_close" ) );
    command.setState( VisualState.ENABLED );
    update.addCommandUpdate( command );
    command = new CommandUpdate();
    command.setId( new CommandId( CommandId.Type.STANDARD, "file.close" ) );
    command.setState( VisualState.ENABLED );
    update.addCommandUpdate( command );
    // Delete is enabled only for exactly one selected row; with none or several selected it is
    // disabled.
    m_commandDelete.setEnabled( getSelectedTuplesCount() == 1 );
    getSessionUpdate().addCommandUpdate(m_commandDelete.getCommandUpdate() );
    m_commandImport.setEnabled(  true  );
    getSessionUpdate().addCommandUpdate(  m_commandImport.getCommandUpdate()   );
  }

  @Override
  public void onTupleSelect(final int tuple, final boolean ctrl, final boolean shift) {
    // The superclass records the new selection first, so the delete state below is computed from
    // the updated count.
    super.onTupleSelect(tuple, ctrl, shift);
    sendCommandUpdates();
  }

  @Override
  public void onFormCommand( final FourGLCommand commandInfo ) {
    // Only the import command is handled and other form commands are ignored. Each import creates
    // a fresh uploader, replacing the previous one, and its upload request goes to the client in
    // the session update.
    if ( commandInfo.getCommandId().equals( m_commandImport.getCommandId() ) ){
      m_certificate = SingleFileUploader.getInstance( getApplicationState(), m_commandImport.getCommandId().getName() );
      m_certificate.handleSessionUpdate( getSessionUpdate() );
    }
  }

  @Override
  public void onUploaded( final int handle ) {
    // Proceeds only for a finished, non-empty upload with the matching handle; a stale or repeated
    // notification is ignored.
    if ( m_certificate.uploadComplete( handle ) ){
      try {
        final Status status = this.m_trust.importCertificate(  m_certificate.getFile() );
        // Severity follows the import status, and rows are rebuilt only on success. The details
        // text is added only when the status has details, otherwise an empty string is passed.
        final Message.Severity severity = status.isSuccess() ? Message.Severity.INFO : Message.Severity.ERROR;
        if ( status.isSuccess() ){
          updateEntries();
        }
        sendMessage( severity, status.getKey(), status.hasDetails() ? getLabel( "label.details", status.getDetails() ) : "" );
      } catch ( final KeystoreException e ) {
        LOG.error( Logger.EVENT_FAILURE, "Exception handling uploaded certificate", e );
        sendMessage( Message.Severity.ERROR, Status.FAILURE_UPLOAD_FILE.getKey(), e.getMessage() );
      } finally {
        // The uploaded file is destroyed whether the import succeeded, failed or threw;
        // uploadComplete has cleared the pending flag by now, so destroy acts.
        m_certificate.destroy();
      }
    }
  }



  @Override
  public void deleteConfirmed( ) {
    // With nothing selected this does nothing; with several rows selected only the first one is
    // deleted.
    if ( getSelectedTuplesCount() == 0 ){
      return;
    }
    final StoreEntry entryToDel = m_data.get( getSelectedRecords().get( 0 ) ).m_storeEntry;
    try {
      final Status  status = this.m_trust.deleteCaCertificate( entryToDel );
      if ( status.isSuccess() ){
        // The selection is cleared before the rebuild because the old record numbers would point
        // at shifted rows.
        clearSelection();
        updateEntries();
      }else{
        // On failure the list is kept and the entry's alias is shown in the message details.
        sendMessage( Message.Severity.ERROR, status.getKey(), getLabel( "label.details", entryToDel.getAlias() ) );
      }
    } catch ( final KeyStoreException e ) {
      LOG.error( Logger.EVENT_FAILURE, "Exception deleting entry", e );
      sendMessage( Message.Severity.ERROR, Status.FAILURE_DELETE_CERTICATE.getKey(), getLabel( "label.details", entryToDel.getAlias() ) );
    }
  }

  /**
   * Declares the import command for this form, labelled with the localized button.import.cer text.
   */
  private void addCommandsToCommandPool( final Form a_form ){
    final Map<CommandId,Form.Command> commands = new HashMap<CommandId,Form.Command>();
    final String label =  getLabel( "button.import.cer" );
    final Form.Command command =   new Form.Command( m_commandImport.getCommandId(),
                                           null,
                                           label,
                                           label, null,
                                           null, false, false, false, 0, (char) 0, "" );
    commands.put( m_commandImport.getCommandId(), command );
    a_form.setCommands( commands );
  }

  private void updateEntries(){
    // we just regenerate
    m_data = new NotifyingGridList<StoreTuple>( getTuples(), this );
    // Sends the rebuilt rows and leaves insert mode, both in the same session update.
    SessionUpdate sessionUpdate = sendTupleUpdatesForGrid();
    sessionUpdate.setInsertMode( false );
    sessionUpdate.setStatusMode( "" ); // exit insert mode
    sendCommandUpdates();
  }

  /**
   * Wraps each truststore entry in one StoreTuple, keeping the truststore's order.
   */
  private List<StoreTuple> getTuples(){
    final List<StoreTuple> list = new ArrayList<StoreTuple>();
    for ( final StoreEntry entry : this.m_trust.getAllEntries() ) {
      list.add( new StoreTuple( entry ) );
    }
    return list;
  }

  /**
   * Grid row for one truststore entry. All four cells are sent disabled, keeping the grid
   * read-only, and the selection state comes from SessionTuple.
   */
  private class StoreTuple extends SessionTuple {

    private final StoreEntry m_storeEntry;

    public StoreTuple( final StoreEntry a_storeEntry ) {
      m_storeEntry = a_storeEntry;
    }

    @Override
    public TupleUpdate getTupleUpdate( final int a_tupleNumber ) {
      final TupleUpdate tupleUpdate = new TupleUpdate();
      tupleUpdate.setNumber( a_tupleNumber );
      tupleUpdate.setTupleState( getTupleState() );
      tupleUpdate.addFieldUpdate( getHost() );
      tupleUpdate.addFieldUpdate( getType() );
      tupleUpdate.addFieldUpdate( getGetValidBefore() );
      tupleUpdate.addFieldUpdate( getGetValidAfter() );
      return tupleUpdate;
    }

    FieldUpdate getHost() {
      final FieldUpdate fieldUpdate = new FieldUpdate();
      fieldUpdate.setState( VisualState.DISABLED );
      // Cell names come from the CertificateForm enum constant names and must match the grid
      // columns that form defines.
      fieldUpdate.setName( CertificateForm.Field.HOST.name() );
      fieldUpdate.setValue( m_storeEntry.getHost() );
      return fieldUpdate;
    }

    FieldUpdate getType() {
      final FieldUpdate fieldUpdate = new FieldUpdate();
      fieldUpdate.setState( VisualState.DISABLED );
      fieldUpdate.setName( CertificateForm.Field.TYPE.name() );
      // Every row shows the same localized type label; nothing is read from the entry.
      fieldUpdate.setValue( getLabel( "label.type.certificate" ) );
      return fieldUpdate;
    }

    FieldUpdate getGetValidBefore() {
      final FieldUpdate fieldUpdate = new FieldUpdate();
      fieldUpdate.setState( VisualState.DISABLED );
      fieldUpdate.setName( CertificateForm.Field.NOT_VALID_BEFORE.name() );
      // Validity dates are formatted by DateUtil.printDate.
      fieldUpdate.setValue( DateUtil.printDate( m_storeEntry.getNotBefore() ) );
      return fieldUpdate;
    }
    FieldUpdate getGetValidAfter() {
      final FieldUpdate fieldUpdate = new FieldUpdate();
      fieldUpdate.setState( VisualState.DISABLED );
      fieldUpdate.setName( CertificateForm.Field.NOT_VALID_AFTER.name() );
      fieldUpdate.setValue( DateUtil.printDate( m_storeEntry.getNotAfter() ) );
      return fieldUpdate;
    }

  }

  @Override
  public List<? extends Tuple> getGridTuples() {
    return m_data;
  }

}
