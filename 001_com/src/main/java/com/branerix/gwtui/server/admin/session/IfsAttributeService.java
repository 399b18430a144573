/*
 * An admin detail session that edits the stored attribute service settings and lets the user try
 * them out. A working copy of the settings (AttrServicePropertiesState) is rebuilt from the
 * configuration on start, save and revert, and every edit to it marks the session dirty. From the
 * form the user can import a properties file, change user, password and endpoint, look up a user,
 * add master data, and fetch the provisioning endpoint in the background. After each event the
 * session resends all field values and recomputes which commands are enabled.
 * initializeFromConfiguration must run before the first sendFieldUpdates, because that call reads
 * the working copy.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.forms.BasicForm;
import com.branerix.gwtui.server.admin.forms.IfsAttributeServiceForm;
import com.branerix.gwtui.server.admin.forms.IfsAttributeServiceForm.Field;
import com.branerix.gwtui.server.config.AttributeServiceSettings;
import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.WebuiProperties;
import com.branerix.gwtui.server.ifs.AttrServiceFactory;
import com.branerix.gwtui.server.ifs.AttrServiceProperties;
import com.branerix.gwtui.server.ifs.AttrSvcClient;
import com.branerix.gwtui.server.ifs.HasAttrServiceConfig;
import com.branerix.gwtui.server.ifs.IfsConfigurationServiceProvider;
import com.branerix.gwtui.server.ifs.ProvSvcClient;
import com.branerix.gwtui.server.ifs.WebserviceException;
import com.branerix.gwtui.server.security.CertWrapper;
import com.branerix.gwtui.server.util.KeyStoreUtil;
import com.branerix.gwtui.server.util.TaskRunner;
import com.branerix.gwtui.server.web.FourGLWebSession;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.CommandUpdate;
import com.branerix.gwtui.shared.FieldUpdate;
import com.branerix.gwtui.shared.Form;
import com.branerix.gwtui.shared.LookupUser;
import com.branerix.gwtui.shared.Message;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.TupleUpdate;
import com.branerix.gwtui.shared.commands.FourGLCommand;
import com.branerix.gwtui.shared.events.ChangeInfo;
import com.branerix.gwtui.shared.events.FocusInfo;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class IfsAttributeService extends FourGLWebSession
{
  private final static Logger LOG = ESAPI.getLogger(IfsAttributeService.class);
  /**
   * Standard file commands; the form commands below are named after form fields, and onFormCommand
   * matches them by CommandId.
   */
  private final ToolbarCommand m_commandSaveAndClose = ToolbarCommand.createStandardCommand("file.save_and_close");
  private final ToolbarCommand m_commandSave = ToolbarCommand.createStandardCommand("file.save");
  private final ToolbarCommand m_commandRevertToSaved = ToolbarCommand.createStandardCommand("file.revert");
  private final ToolbarCommand m_attrServiceImport= ToolbarCommand.createFormCommand(Field.ATTR_IMPORT.asName());
  private final ToolbarCommand m_attrServiceInvoke= ToolbarCommand.createFormCommand(Field.ATTR_GET_USER.asName());
  private final ToolbarCommand m_provServiceGetEndpoint= ToolbarCommand.createFormCommand(Field.PROV_GET_ENDPOINT.asName());
  private final ToolbarCommand m_provServiceInvoke= ToolbarCommand.createFormCommand(Field.PROV_ADD_MASTER_DATA.asName());
  private final ConfigManager m_configManager;
  private final BasicForm m_form;
  /**
   * Chooses the page layout in createForm and whether an attribute lookup client is built in
   * initializeFromConfiguration.
   */
  private final boolean m_cloud;
  private final IfsGetEndpointTask m_getEndpointTask;
  /**
   * Replaced on every initializeFromConfiguration, so unsaved edits held here are dropped by save,
   * revert and start.
   */
  private AttrServicePropertiesState m_propertiesState;
  private SingleFileUploader m_configFile;
  /**
   * Shared by the ATTR_TENANT and PROV_TENANT fields: editing either one changes both, and
   * sendFieldUpdates writes it to both.
   */
  private String m_tenant;
  private AttrSvcClient m_attrService;
  /**
   * The request and result strings start as empty strings; doLookupService tests them with isEmpty
   * to pick one lookup criterion.
   */
  private String m_requestCName = "";
  private String m_requestEmail = "";
  private String m_requestId2 = "";
  private String m_lookupResult = "";
  /**
   * Stays null until initializeFromConfiguration builds it, and sendCommandUpdates keeps add
   * master data disabled while it is null.
   */
  private ProvSvcClient m_provService;
  private String m_masterDataType = "";
  private String m_masterDataItemName = "";
  private String m_masterDataItemDescription = "";
  private String m_addMasterDataResult = "";
  
  public IfsAttributeService(ApplicationState a_application, String a_code, String a_title)
  {
    super(a_application, a_code, a_title);
    m_configManager = a_application.getConfigManager();
    m_cloud = m_configManager.isCloudEnabled();
    // The endpoint task is built once, from the login settings' IFS web service value, and is
    // reused for every endpoint request.
    m_getEndpointTask = new IfsGetEndpointTask(m_configManager.getProperties().getLoginSettings().getIfsWebService());
    m_commandSaveAndClose.setEnabled(true);
    m_attrServiceImport.setEnabled(true);
    // Both invoke commands start disabled; sendCommandUpdates works out their real state on the
    // first update.
    m_attrServiceInvoke.setEnabled(false);
    m_provServiceGetEndpoint.setEnabled(true);
    m_provServiceInvoke.setEnabled(false);
    m_form = new IfsAttributeServiceForm(getApplicationState(), m_cloud);
  }

  @Override
  public void onSessionStart()
  {
    // Puts the session in non-modal detail mode, then loads the settings before the form is built
    // and filled.
    SessionUpdate update = getSessionUpdate();
    update.setMode(SessionUpdate.SessionMode.DETAIL);
    update.setModal(false);

    initializeFromConfiguration();

    Form form = createForm();
    update.setForm(form);

    // Passing true also sends each field's visual state; later updates send values only.
    sendFieldUpdates(true);
    sendCommandUpdates();
  }

  @Override
  public boolean onSave()
  {
    // Only a dirty session writes to the configuration, and the write happens while the properties
    // are locked.
    if (isDirty())
    {
      boolean saved = false;
      WebuiProperties properties = m_configManager.getAndLockProperties();
      try
      {
        m_propertiesState.persist(properties.getAttrServiceSettings());
        setDirty(false);
        saved = true;
      }
      finally
      {
        // Releases the lock in finally even when persist throws, and passes saved to tell the
        // release whether the write completed.
        m_configManager.releasePropertiesLock(properties, saved);
      }
    }
    // Reloads in every case, so the clients are rebuilt from the stored settings even when nothing
    // was saved.
    initializeFromConfiguration();
    sendCommandUpdates();
    sendFieldUpdates(false);
    return true;
  }

  @Override
  public void onRevert()
  {
    // Reloading throws away the working copy, which discards all unsaved edits before the dirty
    // flag is cleared.
    initializeFromConfiguration();
    setDirty(false);
    sendCommandUpdates();
    sendFieldUpdates(false);
  }

  @Override
  public boolean onChangeEvent(ChangeInfo a_changeInfo, FocusInfo a_to)
  {
    // Field names that match no branch change nothing, but the fields and commands are still
    // resent.
    Field field = Field.toEnum(a_changeInfo.getField());
    String value = a_changeInfo.getValue();
    if (field == Field.ATTR_CNAME) 
    {
      // Lookup and master data inputs are plain session fields and do not mark the session dirty;
      // only the settings setters below do.
      m_requestCName = value; 
    }
    else if (field == Field.ATTR_EMAIL)
    {
      m_requestEmail = value;
    }
    else if (field == Field.ATTR_ID2)
    {
      m_requestId2 = value;
    }
    else if (field == Field.ATTR_TENANT)
    {
      m_tenant = value;
    }
    else if (field == Field.PROV_TENANT)
    {
      m_tenant = value;
    }
    else if (field == Field.PASSWORD)
    {
      // A new password also makes the keystore load again, so the certificate detail follows the
      // password typed.
      m_propertiesState.setPassword(value);
    }
    else if (field == Field.PROV_USER)
    {
      m_propertiesState.setUser(value);
    }
    else if (field == Field.PROV_ENDPOINT)
    {
      m_propertiesState.setEditableEndpoint(value);
    }
    else if (field == Field.PROV_TYPE)
    {
      m_masterDataType = value;
    }
    else if (field == Field.PROV_ITEM)
    {
      m_masterDataItemName = value;
    }
    else if (field == Field.PROV_DESCRIPTION)
    {
      m_masterDataItemDescription = value;
    }
    sendFieldUpdates(false);
    sendCommandUpdates();
    return true;
  }

  @Override
  public void onFormCommand(FourGLCommand commandInfo)
  {
    CommandId commandId = commandInfo.getCommandId();
    if (commandId.equals(m_attrServiceImport.getCommandId()))
    {
      // The uploader is attached to the session update here, and the file is handled later in
      // onUploaded with the handle it returns.
      m_configFile = SingleFileUploader.getInstance(getApplicationState(), m_attrServiceImport.getCommandId().getName());
      m_configFile.handleSessionUpdate(getSessionUpdate());
    }
    else if (commandId.equals(m_attrServiceInvoke.getCommandId()))
    {
      doLookupService();
    }
    else if (commandId.equals(m_provServiceGetEndpoint.getCommandId()))
    {
      doGetProvServiceEndpoint();
    }
    else if (commandId.equals(m_provServiceInvoke.getCommandId()))
    {
      doAddMasterDataService();
    }
    sendFieldUpdates(false);
  }

  @Override
  public void onUploaded(int handle)
  {
    // Does nothing until the upload reports it is complete; importFile marks the session dirty
    // itself when it succeeds.
    if (m_configFile.uploadComplete(handle))
    {
      if (m_propertiesState.importFile(m_configFile))
      {
        sendFieldUpdates(false);
        sendCommandUpdates();
        sendMessage(Message.Severity.INFO, "mess.upload.done");
      }
      else
      {
        sendMessage(Message.Severity.ERROR, "mess.upload.error");
      }
    }
  }

  private Form createForm()
  {
    Form form = new Form();
    addRightToolbar(form);
    addLeftToolbar(form);

    m_form.addModelDataToForm(form);

    // In cloud mode the lookup page sits between the general and master data pages, so the master
    // data view index is 2 there and 1 otherwise.
    if (m_cloud)
    {
      form.setPages(new Form.Page[]{
        new Form.Page(getLabel("label.details.general"), m_form.createDetailsView(0), null),
        new Form.Page(getLabel("label.attrsvc.invoke"), m_form.createDetailsView(1), null),
        new Form.Page(getLabel("label.masterdata.add"), m_form.createDetailsView(2), null)
      });
    }
    else
    {
      form.setPages(new Form.Page[]{
        new Form.Page(getLabel("label.details.general"), m_form.createDetailsView(0), null),
        new Form.Page(getLabel("label.masterdata.add"), m_form.createDetailsView(1), null) 
      });
    }
    return form;
  }

  private void addLeftToolbar(Form a_form)
  {
    Form.ToolBar toolBar = new Form.ToolBar(new Form.ToolBar.Item[]{
      new Form.ToolBar.Item(m_commandSaveAndClose.getCommandId(), null, null, true, false, false),
      new Form.ToolBar.Item(m_commandSave.getCommandId(), null, null, true, false, false),
      new Form.ToolBar.Item(m_commandRevertToSaved.getCommandId(), null, null, true, false, false)
    }, false);
    // Save and close, save and revert go into the toolbar added with false as its first argument.
    a_form.addToolBar(false, toolBar);
  }

  private void sendFieldUpdates(boolean a_first)
  {
    // All values go into one tuple, numbered 1, in one session update.
    SessionUpdate update = getSessionUpdate();
    TupleUpdate tuple = new TupleUpdate();
    tuple.setNumber(1);

    FieldUpdate field = new FieldUpdate();
    field.setName(IfsAttributeServiceForm.Field.ATTR_KEYSTORE_DETAIL.asName());
    if (a_first)
    {
      field.setState(VisualState.READONLY);
    }
    // Shows "<undetermined>" whenever loadKeystore found no certificate.
    field.setValue(m_propertiesState.getClientCert().printDetails());
    tuple.addFieldUpdate(field);
    
    field = new FieldUpdate();
    field.setName(IfsAttributeServiceForm.Field.PROV_USER.asName());
    if (a_first)
    {
      field.setState(VisualState.ENABLED);
    }
    field.setValue(m_propertiesState.getUser());
    tuple.addFieldUpdate(field);
    
    field = new FieldUpdate();
    field.setName(IfsAttributeServiceForm.Field.PASSWORD.asName());
    if (a_first)
    {
      field.setState(VisualState.ENABLED);
      field.setPassword(true);
    }
    field.setValue(m_propertiesState.getPassword());
    tuple.addFieldUpdate(field);

    field = new FieldUpdate();
    field.setName(IfsAttributeServiceForm.Field.PROV_ENDPOINT.asName());
    if (a_first)
    {
      field.setState(VisualState.READONLY);
    }
    // Shows the editable endpoint; the plain endpoint is kept and persisted but never displayed.
    field.setValue(m_propertiesState.getEditableEndpoint());
    tuple.addFieldUpdate(field);

    field = new FieldUpdate();
    field.setName(IfsAttributeServiceForm.Field.ATTR_CNAME.asName());
    if (a_first)
    {
      field.setState(VisualState.ENABLED);
    }
    field.setValue(m_requestCName);
    tuple.addFieldUpdate(field);
    
    field = new FieldUpdate();
    field.setName(IfsAttributeServiceForm.Field.ATTR_EMAIL.asName());
    if (a_first)
    {
      field.setState(VisualState.ENABLED);
    }
    field.setValue(m_requestEmail);
    tuple.addFieldUpdate(field);
    
    field = new FieldUpdate();
    field.setName(IfsAttributeServiceForm.Field.ATTR_ID2.asName());
    if (a_first)
    {
      field.setState(VisualState.ENABLED);
    }
    field.setValue(m_requestId2);
    tuple.addFieldUpdate(field);
    
    field = new FieldUpdate();
    field.setName(IfsAttributeServiceForm.Field.ATTR_TENANT.asName());
    if (a_first)
    {
      field.setState(VisualState.ENABLED);
    }
    // The same tenant value fills ATTR_TENANT here and PROV_TENANT below.
    field.setValue(m_tenant);
    tuple.addFieldUpdate(field);    
    
    field = new FieldUpdate();
    field.setName(IfsAttributeServiceForm.Field.ATTR_RESULT.asName());
    if (a_first)
    {
      field.setState(VisualState.READONLY);
    }
    field.setValue(m_lookupResult);
    tuple.addFieldUpdate(field);
    
    field = new FieldUpdate();
    field.setName(IfsAttributeServiceForm.Field.PROV_TENANT.asName());
    if (a_first)
    {
      field.setState(VisualState.ENABLED);
    }
    field.setValue(m_tenant);
    tuple.addFieldUpdate(field); 
    
    field = new FieldUpdate();
    field.setName(IfsAttributeServiceForm.Field.PROV_TYPE.asName());
    if (a_first)
    {
      field.setState(VisualState.ENABLED);
    }
    field.setValue(m_masterDataType);
    tuple.addFieldUpdate(field);   
    
    field = new FieldUpdate();
    field.setName(IfsAttributeServiceForm.Field.PROV_ITEM.asName());
    if (a_first)
    {
      field.setState(VisualState.ENABLED);
    }
    field.setValue(m_masterDataItemName);
    tuple.addFieldUpdate(field); 
    
    field = new FieldUpdate();
    field.setName(IfsAttributeServiceForm.Field.PROV_DESCRIPTION.asName());
    if (a_first)
    {
      field.setState(VisualState.ENABLED);
    }
    field.setValue(m_masterDataItemDescription);
    tuple.addFieldUpdate(field); 
    
    field = new FieldUpdate();
    field.setName(IfsAttributeServiceForm.Field.PROV_RESULT.asName());
    if (a_first)
    {
      field.setState(VisualState.READONLY);
    }
    field.setValue(m_addMasterDataResult);
    tuple.addFieldUpdate(field);
    
    update.addTupleUpdate(tuple);
  }

  private void sendCommandUpdates()
  {
    SessionUpdate update = getSessionUpdate();
    // These three commands keep the enabled state they were given in the constructor.
    update.addCommandUpdate(m_commandSaveAndClose.getCommandUpdate());
    update.addCommandUpdate(m_attrServiceImport.getCommandUpdate());
    update.addCommandUpdate(m_provServiceGetEndpoint.getCommandUpdate());
    
    // Save and revert are enabled only while there are unsaved changes.
    m_commandSave.setEnabled(isDirty());
    update.addCommandUpdate(m_commandSave.getCommandUpdate());
    
    m_commandRevertToSaved.setEnabled(isDirty());
    update.addCommandUpdate(m_commandRevertToSaved.getCommandUpdate());
    
    CommandUpdate command = new CommandUpdate();
    // Close is built here on each call and is always enabled.
    command.setId(new CommandId(CommandId.Type.STANDARD, "file.close"));
    command.setState(VisualState.ENABLED);
    update.addCommandUpdate(command);
    
    // Lookup needs a non-blank tenant and no unsaved changes, so it always runs against the saved
    // settings.
    m_attrServiceInvoke.setEnabled(!isDirty() && StringUtils.isNotBlank(m_tenant));
    update.addCommandUpdate(m_attrServiceInvoke.getCommandUpdate());
    
    // Add master data needs a built provisioning client and no unsaved changes.
    m_provServiceInvoke.setEnabled(!isDirty() && m_provService != null);
    update.addCommandUpdate(m_provServiceInvoke.getCommandUpdate());
  }

  private void initializeFromConfiguration()
  {
    HasAttrServiceConfig config = m_configManager.getProperties().getAttrServiceSettings();
    m_propertiesState = new AttrServicePropertiesState(config);
    // The attribute lookup client is created only in cloud mode.
    if (m_cloud)
    {
      m_attrService = AttrServiceFactory.getInstance(m_cloud).getClient(config);
    }
    // Outside cloud mode the provisioning client is always rebuilt; in cloud mode only when the
    // keystore yielded a certificate. When neither holds, m_provService keeps what it held before.
    if (!m_cloud || m_propertiesState.isValid())
    {
      m_provService = AttrServiceFactory.getInstance(m_cloud).getProvisioningClient(config);
    }
  }

  private void doLookupService()
  {
   List<LookupUser> query = new ArrayList<LookupUser>();
   // Only one criterion is set, in the order common name, email, identity2. For example, with an
   // empty common name and email "a@b", only the email is set; the tenant is always set.
   LookupUser user = new LookupUser();
   if (!m_requestCName.isEmpty())
   {
     user.setCommonName(m_requestCName);
   }
   else if (!m_requestEmail.isEmpty())
   {
     user.setEmailAddress(m_requestEmail);
   }
   else if (!m_requestId2.isEmpty())
   {
     user.setIdentity2(m_requestId2);
   }
   user.setTenant(m_tenant);
   query.add(user);
    try
    {
      // Clears the previous result before the call, so an error string cannot carry over from an
      // earlier lookup.
      m_lookupResult = "";
      m_attrService.doLookup(query);
    }
    catch (WebserviceException e)
    {
      // Ignore - we will check for LastError being set
    }
    // The outcome is decided by getLastError, not by the exception, which is why the catch above
    // is empty.
    if (m_attrService.getLastError().isEmpty())
    {
      StringBuffer result = new StringBuffer();
      // The reply is read back from the same LookupUser that was sent, the first and only entry of
      // the query.
      result.append("Common Name = ").append(query.get(0).getCommonName()).append('\n');
      result.append("Email Address = ").append(query.get(0).getEmailAddress()).append('\n');
      result.append("Identity2 = ").append(query.get(0).getIdentity2());
      m_lookupResult = result.toString();
    }
    else
    {
      m_lookupResult = m_attrService.getLastError();
    }
  }
  
  private void doAddMasterDataService()
  {
    try
    {
      m_provService.addMasterData(m_tenant, m_masterDataType, m_masterDataItemName, m_masterDataItemDescription);
      // On failure the result is the current time and the exception message on separate lines.
      m_addMasterDataResult = "Success";
    }
    catch (WebserviceException e)
    {
      m_addMasterDataResult = new Date().toString() + "\n" + e.getMessage();
    }
  }
  
  private void doGetProvServiceEndpoint()
  {
    // Marks the session as running; checkProgress then reports the task state until it finishes.
    getSessionUpdate().setRunning(true);
    m_getEndpointTask.runAsync(new TaskRunner.Callback()
    {
      @Override
      public void onSuccess()
      {
        sendMessage(Message.Severity.INFO, "label.provsvc.config.ok");
        // Goes through the state setter, so the new endpoint marks the session dirty and must be
        // saved; the update after it enables save.
        m_propertiesState.setEditableEndpoint(m_getEndpointTask.getProvSvcEndpointURL());
        sendFieldUpdates(false);
        sendCommandUpdates();
      }
      @Override
      public void onFailed(String error)
      {
        // On failure only a message is shown; the endpoint field keeps its value.
        sendMessage(Message.Severity.ERROR, "label.provsvc.config.error", error);
      }
    });
  }

  @Override
  public boolean checkProgress()
  {
    // True while the endpoint task is still running, which keeps the session in its running state.
    return m_getEndpointTask.isRunning();
  }
  
  /**
   * Holds the certificate shown on the form; the no-argument form means no certificate was found.
   */
  private static class DisplayCertificate
  {
    private CertWrapper m_certificate;

    public DisplayCertificate()
    {
    //empty on purpose
    }

    public DisplayCertificate(Certificate a_certificate)
    {
      m_certificate = new CertWrapper(a_certificate);
    }

    public String printDetails()
    {
      return m_certificate != null ? m_certificate.printDetails() : "<undetermined>";
    }

    public boolean isValid()
    {
      // A certificate was found; this is what makes AttrServicePropertiesState.isValid true.
      return m_certificate != null;
    }
  }

  /**
   * Background task that asks the IFS configuration service for the provisioning endpoint URL.
   */
  public static class IfsGetEndpointTask extends TaskRunner
  {
    private final String m_ifsConfigService;
    private String m_provSvcEndpointURL;

    public IfsGetEndpointTask(String a_ifsConfigService)
    {
      m_ifsConfigService = a_ifsConfigService;
    }

    @Override
    public void run()
    {
      try
      {
        // On a WebserviceException the error is recorded with setError, and the URL keeps its
        // previous value, which is null before the first success.
        IfsConfigurationServiceProvider provider = new IfsConfigurationServiceProvider(m_ifsConfigService);
        m_provSvcEndpointURL = provider.getV2ProvisioningServiceURL();
      }
      catch (WebserviceException e)
      {
        setError(e.getMessage());
      }
    }

    public String getProvSvcEndpointURL()
    {
      return m_provSvcEndpointURL;
    }
  }

  /**
   * Inner, non-static class, so its setDirty calls mark the enclosing session dirty.
   */
  private class AttrServicePropertiesState implements HasAttrServiceConfig
  {
    private DisplayCertificate m_clientCertificate = new DisplayCertificate();
    private String m_endPoint;
    private String m_editableEndPoint;
    private String m_keystore;
    private String m_password;
    private String m_username;

    public AttrServicePropertiesState(HasAttrServiceConfig a_configuration)
    {
      m_endPoint = a_configuration.getEndpoint();
      m_editableEndPoint = a_configuration.getEditableEndpoint();
      m_keystore = a_configuration.getClientKeystore();
      m_password = a_configuration.getPassword();
      // A null stored password becomes empty, so later code can treat it as a string.
      if (m_password == null)
      {
        m_password = "";
      }
      m_username = a_configuration.getUser();
      // Must come after the password is read, because the PKCS12 keystore is opened with it.
      loadKeystore();
    }

    /**
     * Writes all five settings back; the caller must hold the properties lock.
     */
    public void persist(AttributeServiceSettings a_target)
    {
      a_target.setEndpoint(m_endPoint);
      a_target.setEditableEndpoint(m_editableEndPoint);
      a_target.setClientKeystore(m_keystore);
      a_target.setPassword(m_password);
      a_target.setUser(m_username);
    }

    public DisplayCertificate getClientCert()
    {
      return m_clientCertificate;
    }

    /**
     * Imports endpoint, editable endpoint and keystore from the uploaded file, but keeps user and
     * password. If load throws an IOException, nothing is assigned and false is returned.
     */
    public boolean importFile(SingleFileUploader m_configFile)
    {
      AttrServiceProperties properties = new AttrServiceProperties();
      boolean success = false;
      try
      {
        properties.load(m_configFile.getFile());
        m_endPoint = properties.getEndpoint();
        m_editableEndPoint = properties.getEditableEndpoint();
        m_keystore = properties.getClientKeystore();
        setDirty(true);
        success = true;
        // The new keystore is opened with the current password; if that fails, the certificate
        // stays undetermined but the import still counts as done.
        loadKeystore();
      }
      catch (IOException e)
      {
        LOG.error(Logger.EVENT_FAILURE, "Error reading attribute service properties", e);
      }
      return success;
    }

    private void loadKeystore()
    {
      // Resets to undetermined first, so each early return or failure leaves no stale certificate.
      m_clientCertificate = new DisplayCertificate();
      if (m_keystore == null || m_keystore.isEmpty())
      {
        // Nothing to do
        return;
      }
      // When getPkcs12 returns null, the keystore is skipped and the certificate stays
      // undetermined.
      KeyStore keyStore = KeyStoreUtil.getPkcs12(m_keystore, m_password);
      if (keyStore != null)
      {
        try
        {
          Enumeration<String> aliases = keyStore.aliases();
          while (aliases.hasMoreElements())
          {
            String next = aliases.nextElement();
            // Skips entries that hold no private key; the first key entry with a chain wins, and
            // its first certificate is shown.
            if (keyStore.isKeyEntry(next))
            {
              Certificate[] certs = keyStore.getCertificateChain(next);
              if (certs != null)
              {
                m_clientCertificate = new DisplayCertificate(certs[0]);
                return;
              }
            }
          }
        }
        catch (GeneralSecurityException e)
        {
          //Ignore - leaves the client certificate undetermined
        }
      }
    }

    public boolean isValid()
    {
      return m_clientCertificate.isValid();
    }

    @Override
    public String getEndpoint()
    {
      return m_endPoint;
    }

    @Override
    public String getEditableEndpoint()
    {
      return m_editableEndPoint;
    }

    public void setEditableEndpoint(String a_url)
    {
      // Every setter marks the session dirty, which disables both invoke commands until the next
      // save.
      m_editableEndPoint = a_url;
      setDirty(true);
    }

    @Override
    public String getClientKeystore()
    {
      return m_keystore;
    }

    @Override
    public String getPassword()
    {
      return m_password;
    }
    
    public void setPassword(String a_newValue)
    {
      m_password = a_newValue;
      setDirty(true);
      loadKeystore();
    }

    @Override
    public String getUser()
    {
      return m_username;
    }
    
    public void setUser(String a_username)
    {
      m_username = a_username;
      setDirty(true);
    }
  }
}
