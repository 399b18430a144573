/*
 * Edits three provisioning settings (an OAuth consumer key, its secret and an environment name) in
 * a one-record detail form and writes them back to the locked configuration properties.
 * onSessionStart loads a working copy of the stored settings and the list of known environments,
 * then builds the form and pushes field values and command states. Each change event updates the
 * working copy, and only an accepted value marks the session dirty. The environment zoom replays
 * its pick as an ordinary change event. onSave copies only the values that differ into the stored
 * settings while holding the properties lock.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.forms.ProvisioningAPIForm;
import com.branerix.gwtui.server.config.ProvisioningApiSettings;
import com.branerix.gwtui.server.config.WebuiProperties;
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

public class ProvisioningAPI extends FourGLWebSession {

  /**
   * Save-and-close is enabled here and never changed afterwards; only the plain save command
   * follows the dirty flag, in sendCommandUpdates.
   */
  private final ToolbarCommand m_commandSaveAndClose;
  private final ToolbarCommand m_commandSave;
  /**
   * Null until onSessionStart, so createForm may only run after onSessionStart has assigned it.
   */
  private ProvisioningAPIForm  m_formDefinition;
  /**
   * Filled by readFromStorage and used to check every environment name, whether typed or picked in
   * the zoom session.
   */
  private CurrentEnvironments m_currentEnvironments;

  /**
   * Working copy of the stored settings; edits land here and reach the configuration only through
   * onSave.
   */
  private SettingsState m_settings;

  public ProvisioningAPI(final ApplicationState a_application,
                         final String a_code,
                         final String a_title) {
    super( a_application, a_code, a_title );
    m_commandSaveAndClose = ToolbarCommand.createStandardCommand( "file.save_and_close" );
    m_commandSave = ToolbarCommand.createStandardCommand( "file.save" ); 
    m_commandSaveAndClose.setEnabled( true );
    m_formDefinition = null;
    m_currentEnvironments = new CurrentEnvironments();
  }

  @Override
  public void onSessionStart() {
    // Must run first: sendFieldUpdates below reads m_settings, which is null until this load.
    readFromStorage();
    m_formDefinition = new ProvisioningAPIForm( getApplicationState() );
    final SessionUpdate update = getSessionUpdate();
    update.setMode( SessionUpdate.SessionMode.DETAIL );
    update.setModal( false );
    final Form form = createForm();
    update.setForm( form );
    // The true flag marks the initial send, which also enables each field and masks the secret;
    // later sends pass false and carry values only.
    sendFieldUpdates( true );
    sendCommandUpdates();
  }

  private Form createForm() {
    final Form form = new Form();
    addRightToolbar( form );
    addLeftToolbar( form );
    m_formDefinition.addModelDataToForm( form );
    form.setPages( new Form.Page[] { new Form.Page( "label", m_formDefinition.createDetailsView( 0 ), null ) } );
    return form;
  }

  private void addLeftToolbar( final Form form ){
    final Form.ToolBar toolBar = new Form.ToolBar( new Form.ToolBar.Item[] {
        new Form.ToolBar.Item( m_commandSaveAndClose.getCommandId(), null, m_commandSaveAndClose.getDescription(), true, false, false ),
        new Form.ToolBar.Item( m_commandSave.getCommandId(), null, m_commandSave.getDescription(), true, false, false )
    }, false );
    form.addToolBar( false, toolBar );
  }

  @Override
  public boolean onChangeEvent( final ChangeInfo a_changeInfo, final FocusInfo a_to ) {
    boolean success = false;
    final ProvisioningAPIForm.Field field = ProvisioningAPIForm.Field.toEnum( a_changeInfo.getField() );
    final String value = a_changeInfo.getValue();
    // Key and secret are accepted as typed with no check. An environment must exist and also pass
    // isBaanLoginSSLEnvironment. Otherwise an error message is sent and the working copy keeps its
    // old value.
    switch( field ){
    case OAUTH_CONS_KEY:
      success = true;
      m_settings.setConsumerKey( value );
      break;
    case OAUTH_CONS_SECRET:
      success = true;
      m_settings.setConsumerSecret( value );
      break;
    case LN_ENVIRONMENT:
      if ( !m_currentEnvironments.exists( value ) ){
        sendMessage( Message.Severity.ERROR, "mess.env.exist" );
        success = false;
      }
      else if ( !m_currentEnvironments.isBaanLoginSSLEnvironment( value ) ){
        sendMessage( Message.Severity.ERROR, "mess.invalid.env" );
        success = false;
      }
      else{
        m_settings.setEnvironment( value );
        success = true;
      }
      break;
    default:
      break;
    }
    // The dirty flag only turns on: a rejected change never clears an earlier accepted one. For
    // example, an accepted key followed by a rejected environment leaves the session dirty.
    setDirty( isDirty() || success );
    // Only an accepted change resends field values and command states.
    if ( success ){
      sendFieldUpdates( false );
      sendCommandUpdates();
    }
    return success;
  }

  @Override
  public boolean onZoomEvent( final ChangeInfo changeInfo ) {
    // Opens the environment list as a child zoom session; its selection comes back through
    // onZoomChildClose.
    startZoomSession( new EnvironmentOverview( getApplicationState(), "uigwt0010m000", getLabel( "uigwt0010m000" ) ) );
    return true;
  }

  @Override
  public void onZoomChildClose( final Object data ) {
    // A null result leaves the settings untouched. Any other result is cast to String and fed
    // through onChangeEvent as an environment change, so a picked name gets the same checks as a
    // typed one.
    if ( data != null ){
      final ChangeInfo changeInfo = new ChangeInfo( ProvisioningAPIForm.Field.LN_ENVIRONMENT.asName(), 0, (String) data, false );
      onChangeEvent( changeInfo, null );
      // onChangeEvent sends command states only on success; this call sends them for a rejected
      // pick too.
      sendCommandUpdates();
    }
  }

  @Override
  public boolean onSave() {
    boolean saved = false;
    boolean hasChanges = false;
    // A session with no edits saves nothing, reports success and never takes the properties lock.
    if ( isDirty() ){
      // The finally block releases the lock even if save throws, and passes along whether any
      // stored value changed.
      final WebuiProperties properties = getConfigManager().getAndLockProperties();
      try {
        hasChanges = m_settings.save( properties.getProvisioningApiSettings() );
        if ( hasChanges ){
          // The revision is bumped only when at least one value actually differed.
          properties.getProvisioningApiSettings().updateRevision();
        }
        // If m_settings.save throws, this line is skipped and the exception propagates after the
        // lock is released.
        saved = true;
      }
      finally {
        getConfigManager().releasePropertiesLock( properties, hasChanges );
      }
    }
    else {
      saved = true;
    }
    sendCommandUpdates();
    return saved;
  }

  /**
   * Builds a single tuple, number 1, holding the key, secret and environment fields in that order,
   * and appends it to the pending session update.
   */
  private void sendFieldUpdates( boolean first ) {
    final SessionUpdate update = getSessionUpdate();
    TupleUpdate tuple = new TupleUpdate();
    tuple.setNumber(1);
    FieldUpdate field = new FieldUpdate();
    field.setName( ProvisioningAPIForm.Field.OAUTH_CONS_KEY.asName() );
    field.setValue( m_settings.getConsumerKey() );
    if ( first ) {
      field.setState( VisualState.ENABLED );
    }
    tuple.addFieldUpdate(field);
    field = new FieldUpdate();
    field.setName( ProvisioningAPIForm.Field.OAUTH_CONS_SECRET.asName() );
    field.setValue( m_settings.getConsumerSecret() );
    if ( first ) {
      field.setState( VisualState.ENABLED );
      field.setPassword( true );
    }
    tuple.addFieldUpdate(field);
    field = new FieldUpdate();
    field.setName( ProvisioningAPIForm.Field.LN_ENVIRONMENT.asName() );
    field.setValue( m_settings.getEnvironment() );
    if ( first ) {
      field.setState( VisualState.ENABLED );
    }
    tuple.addFieldUpdate(field);
    update.addTupleUpdate(tuple);
  }

  /**
   * Save is enabled only while the session is dirty. Save-and-close is sent with its current
   * state, and close is always enabled.
   */
  private void sendCommandUpdates() {
    final SessionUpdate update = getSessionUpdate();
    m_commandSave.setEnabled( isDirty() );
    update.addCommandUpdate( m_commandSave.getCommandUpdate() );
    update.addCommandUpdate( m_commandSaveAndClose.getCommandUpdate() );
    CommandUpdate command = new CommandUpdate();
    command.setId( new CommandId( CommandId.Type.STANDARD, "file.close" ) );
    command.setState( VisualState.ENABLED );
    update.addCommandUpdate( command );
  }

  private void readFromStorage() {
    m_currentEnvironments.build( getConfigManager() ); /* build environments available */
    m_settings = new SettingsState( getConfigManager().getProperties().getProvisioningApiSettings() ); /* load OAuth settings */
  }

  /**
   * Detached copy of the stored settings. Its three getter/setter pairs work on its own fields,
   * and the superclass gets null, so edits stay here until save copies them out.
   */
  private static class SettingsState extends ProvisioningApiSettings{
    private String m_consumerKey;
    private String m_consumerSecret;
    private String m_environment;

    public SettingsState( ProvisioningApiSettings stored ){
      super( null );
      m_consumerKey = stored.getConsumerKey();
      m_consumerSecret = stored.getConsumerSecret();
      m_environment = stored.getEnvironment();
    }

    @Override
    public void setConsumerKey(String key) {
      m_consumerKey = key;
    }

    @Override
    public String getConsumerKey() {
      return m_consumerKey;
    }

    @Override
    public void setConsumerSecret(String secret) {
      m_consumerSecret = secret;
    }

    @Override
    public String getConsumerSecret() {
      return m_consumerSecret;
    }

    @Override
    public void setEnvironment(String environment) {
      m_environment = environment;
    }

    @Override
    public String getEnvironment() {
      return m_environment;
    }

    /**
     * Compares each working value with the stored one and writes back only the ones that differ,
     * returning true if any was written. Working values must be non-null because equals is called
     * on them. A stored null counts as different. Example: new key, same secret and environment,
     * gives one setConsumerKey call and a result of true.
     */
    public boolean save( final ProvisioningApiSettings store ) {
      boolean saved = false;
      if ( !m_consumerKey.equals( store.getConsumerKey() ) ){
        store.setConsumerKey(m_consumerKey);
        saved = true;
      }
      if ( !m_consumerSecret.equals( store.getConsumerSecret() )){
        store.setConsumerSecret( m_consumerSecret );
        saved = true;
      }
      if (!m_environment.equals( store.getEnvironment() ) ){
        store.setEnvironment( m_environment );
        saved = true;
      }
      return saved;
    }
  }
}
