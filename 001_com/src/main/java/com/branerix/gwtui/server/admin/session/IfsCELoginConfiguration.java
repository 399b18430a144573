/*
 * Edits the login settings for SAML single sign-on, with this server as service provider (SP) and
 * an uploaded identity provider (IdP) configuration, and writes the resulting configuration files.
 * onSessionStart builds the form and calls readAndRefresh, which loads the saved login settings,
 * the signing keystore and the IfsIdpFile metadata into the session fields and sends them to the
 * client. Field edits and toolbar commands change those fields and mark the session dirty; onSave
 * writes them back under the properties lock. Uploads go through startFileUpload and onUploaded,
 * and an IdP upload only takes effect after the user confirms it in onOptionSelect. Commands that
 * generate files are enabled only while nothing is unsaved, so the files are built from saved
 * settings.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.ConfigurationException;
import com.branerix.gwtui.server.admin.forms.BasicForm;
import com.branerix.gwtui.server.admin.forms.IfsCELoginConfigurationForm;
import com.branerix.gwtui.server.admin.forms.IfsCELoginConfigurationForm.Field;
import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.LoginSettings;
import com.branerix.gwtui.server.config.WebuiProperties;
import com.branerix.gwtui.server.ifs.IfsConfigurationBuilder;
import com.branerix.gwtui.server.ifs.IfsContext;
import com.branerix.gwtui.server.ifs.IfsIdpFile;
import com.branerix.gwtui.server.ifs.IfsIdpProperties;
import com.branerix.gwtui.server.ifs.IfsSpFile;
import com.branerix.gwtui.server.ifs.IfsSpProperties;
import com.branerix.gwtui.server.ifs.SamlXmlSigningKeystore;
import com.branerix.gwtui.server.io.WebServerUploadFile;
import com.branerix.gwtui.server.security.CertWrapper;
import com.branerix.gwtui.server.util.DateUtil;
import com.branerix.gwtui.server.util.HostUtil;
import com.branerix.gwtui.server.web.FourGLWebSession;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.CommandUpdate;
import com.branerix.gwtui.shared.FieldUpdate;
import com.branerix.gwtui.shared.FileUploadInfo;
import com.branerix.gwtui.shared.Form;
import com.branerix.gwtui.shared.Form.Page;
import com.branerix.gwtui.shared.Form.ToolBar;
import com.branerix.gwtui.shared.Form.ToolBar.Item;
import com.branerix.gwtui.shared.Input;
import com.branerix.gwtui.shared.Message;
import com.branerix.gwtui.shared.Option;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.TupleUpdate;
import com.branerix.gwtui.shared.commands.FourGLCommand;
import com.branerix.gwtui.shared.events.ChangeInfo;
import com.branerix.gwtui.shared.events.FocusInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * This is an application that is responsible for setting up IFS-CE SSO login in LN. The IFS IdP configuration is
 * imported as well as LN as SP is automatically configured to adhere to IFS-CE. This configurator can also be invoked
 * when the IFS keystore (used for signing SAML XML artifacts) has been changed in IFS configuration, and the new keystore
 * download is uploaded here.
 */
public class IfsCELoginConfiguration extends FourGLWebSession {
    private static final Logger LOG = ESAPI.getLogger(IfsCELoginConfiguration.class);

    /**
     * Name of the SP properties file, used both in the configuration directory and as the download
     * name.
     */
    private static final String SP_PROPERTIES = "sp.properties";
    /**
     * Option ids for the overwrite prompt shown after an IdP upload; onOptionSelect compares the
     * chosen id against OPTION_OK.
     */
    private static final String OPTION_OK = "OK";
    private static final String OPTION_CANCEL = "Cancel";

    /**
     * Callback that updateProperties runs on the writable properties while it holds the lock; the
     * lock is released with saving only if execute returns normally.
     */
    private interface SaveProcedure {
        void execute(WebuiProperties props);
    }

    private final ToolbarCommand m_commandSaveAndClose = ToolbarCommand.createStandardCommand("file.save_and_close");
    private final ToolbarCommand m_commandSave = ToolbarCommand.createStandardCommand("file.save");
    private final ToolbarCommand m_commandRevertToSaved = ToolbarCommand.createStandardCommand("file.revert");
    /**
     * Commands bound to form buttons, named after the matching form fields; their ids are compared
     * in onFormCommand, and the two upload names also become upload ids in startFileUpload.
     */
    private final ToolbarCommand m_doSpGenerate = ToolbarCommand.createFormCommand(IfsCELoginConfigurationForm.Field.DO_SP_GENERATE.asName());
    private final ToolbarCommand m_doIdpUpload = ToolbarCommand.createFormCommand(IfsCELoginConfigurationForm.Field.DO_IDP_UPLOAD.asName());
    private final ToolbarCommand m_doKeystoreUpload = ToolbarCommand.createFormCommand(IfsCELoginConfigurationForm.Field.DO_KEYSTORE_UPLOAD.asName());
    private final ToolbarCommand m_doConfigDefault = ToolbarCommand.createFormCommand(IfsCELoginConfigurationForm.Field.DO_CFG_DEFAULT.asName());

    private final BasicForm m_form;
    /**
     * Directory that holds the generated SP and IdP files; the keystore is created from the same
     * directory.
     */
    private final File m_configPath;

    private int m_port;                                     // LN HTTPS port, from the login settings
    private String m_webappUrl;                             // Application URL, from the login settings

    private String m_spName;
    private String m_spEntityId;
    /**
     * Start empty rather than null because sendCommandUpdates calls isEmpty on the SSO URL;
     * readAndRefresh does not load them, so they stay empty until refreshSpFields fills them.
     */
    private String m_spSsoUrl = "";
    private String m_spSloUrl = "";

    private final SamlXmlSigningKeystore m_keystore;
    /**
     * Set only by updateKeystoreFields from the result of loading the keystore; createContext and
     * showDetails read key data only while it is true.
     */
    private boolean m_keystoreIsValid = false;
    private String m_keystorePassword = "";

    /**
     * Replaced by readAndRefresh; sendFieldUpdates reads it without a null check, so
     * readAndRefresh must run before any field update.
     */
    private IfsIdpFile m_idpMetadata;

    /**
     * Handle and file of the most recent upload; a later upload replaces them, so
     * createIdpConfiguration reads whichever file was uploaded last.
     */
    private int m_uploadHandle;
    private FileUploadInfo m_uploadInfo;
    private WebServerUploadFile m_uploadFile;

    /**
     * Both the config path and the keystore come from the same directory returned by the config
     * manager.
     */
    public IfsCELoginConfiguration(ApplicationState a_application, String a_code, String a_title) {
        super(a_application, a_code, a_title);
        m_form = new IfsCELoginConfigurationForm(a_application);
        m_configPath = getApplicationState().getConfigManager().getIfsConfigDir();
        m_keystore = new SamlXmlSigningKeystore(getApplicationState().getConfigManager().getIfsConfigDir());
    }

    @Override
    public void onSessionStart() {
        SessionUpdate update = getSessionUpdate();

        update.setMode(SessionUpdate.SessionMode.DETAIL);
        update.setModal(false);
        update.setActive(true);

        Form form = createForm();
        update.setForm(form);

        readAndRefresh(true);
    }

    @Override
    public boolean onChangeEvent(ChangeInfo a_changeInfo, FocusInfo a_to) {
        Field field = Field.toEnum(a_changeInfo.getField());
        boolean accept = true;
        String value = a_changeInfo.getValue();

        switch (field) {
            case CFG_HTTPS_PORT:
                try {
                    m_port = Integer.parseInt(value);
                    setDirty(true);
                } catch (NumberFormatException e) {
                    accept = false;
                }
                break;
            case CFG_APPL_URL:
                m_webappUrl = value;
                refreshSpFields();
                break;
            // The keystore is reloaded with the new password at once, so the details field
            // reflects whether the password opens it.
            case CFG_KEYSTORE_PASSWD:
                m_keystorePassword = value;
                m_keystore.setPassword(m_keystorePassword);
                updateKeystoreFields();
                break;
            case CFG_SP_NAME:
                m_spName = value;
                setDirty(true);
                break;
            case CFG_SP_ENTID:
                m_spEntityId = value;
                setDirty(true);
                break;
            case SP_SSO_URL:
                m_spSsoUrl = value;
                setDirty(true);
                break;
            case SP_SLO_URL:
                m_spSloUrl = value;
                setDirty(true);
                break;
            default:
                throw new IllegalArgumentException(field.toString());
        }

        sendFieldUpdates (false);
        sendCommandUpdates (false);
        return accept;
    }

    @Override
    public void onFormCommand (FourGLCommand commandInfo) {
        CommandId commandId = commandInfo.getCommandId();

        if (commandId.equals(m_doConfigDefault.getCommandId())) {
            // Builds the default URL as https, the lowercased fully qualified local host name, the
            // current port and the context path, then derives the SP values from it.
            String localhost = HostUtil.getFullyQualifiedHostName(HostUtil.getLocalHostName()).toLowerCase(Locale.getDefault());
            m_webappUrl = "https://" + localhost + ":" + m_port + getApplicationState().getConfigManager().getContextPath();
            refreshSpFields();
            sendFieldUpdates (false);
            sendCommandUpdates (false);
        } else if (commandId.equals(m_doSpGenerate.getCommandId())) {
            try {
                LOG.debug(Logger.EVENT_UNSPECIFIED, "Create and download SP properties file");
                // Writes the SP properties file into the config directory, streams it to the
                // client as a download, and then reloads the saved settings; an error is logged
                // and shown with the exception message.
                final File spProperties = createSpConfiguration();
                SingleFileDownloader downloadFile = SingleFileDownloader.getInstance(getApplicationState(), SP_PROPERTIES);
                createFile(spProperties, downloadFile);
                downloadFile.completeDownload(getSessionUpdate());
                readAndRefresh(false);
            }
            catch (CertificateEncodingException | ConfigurationException | IOException e) {
                LOG.error(Logger.EVENT_FAILURE, "Failure to create IFS-CE SP configuration:", e);
                sendMessage(Message.Severity.ERROR, "mess.sp.properties.error", e.getMessage());
            }
        } else if (commandId.equals(m_doKeystoreUpload.getCommandId())) {
            LOG.debug(Logger.EVENT_UNSPECIFIED, "Uploading SAML XML signing keystore");
            // startFileUpload only asks the client for a file; the content arrives later in
            // onUploaded. readAndRefresh then reloads the saved settings, which replaces unsaved
            // edits in the form.
            startFileUpload(m_doKeystoreUpload.getCommandId().getName());
            readAndRefresh(false);
        } else if (commandId.equals(m_doIdpUpload.getCommandId())) {
            LOG.debug(Logger.EVENT_UNSPECIFIED, "Uploading IDP properties file");
            startFileUpload(m_doIdpUpload.getCommandId().getName());
            readAndRefresh(false);
        }
    }

    @Override
    public boolean onSave () {
        boolean saveDone = true;
        if (isDirty()) {
            saveDone = updateProperties(new SaveProcedure() {
                @Override
                public void execute(WebuiProperties props) {
                    LoginSettings loginSettings = props.getLoginSettings();
                    loginSettings.setHttpsPort(m_port);
                    loginSettings.setApplicationUrl(m_webappUrl);
                    loginSettings.setIfsApplicationName(m_spName);
                    loginSettings.setIfsRelyingPartyId(m_spEntityId);
                    loginSettings.setFedletKeystorePassword(m_keystorePassword);
                }
            });
            readAndRefresh(false);
        }
        return saveDone;
    }

    @Override
    public void onRevert () {
        readAndRefresh(false);
    }

    @Override
    public void onUploaded (int handle) {
        String uploadId = (handle == m_uploadHandle) ? m_uploadFile.getId() : "unknown";

        try {
            if (uploadId.equals(m_doIdpUpload.getCommandId().getName())) {
                LOG.debug(Logger.EVENT_UNSPECIFIED, "IDP properties file uploaded");

                final SessionUpdate update = getSessionUpdate();

                Input input = new Input();
                Message message = new Message();
                message.setSeverity(Message.Severity.WARNING);
                message.setText(getLabel("mess.ifs.overwrite"));
                input.setMessage(message);

                Option option = new Option();
                option.setId(OPTION_OK);
                option.setLabel(getLabel("mess.ok"));
                option.setDefault(true);
                input.addOption(option);

                option = new Option();
                option.setId(OPTION_CANCEL);
                option.setLabel(getLabel("mess.cancel"));
                input.addOption(option);

                update.setInputMessage(input);
            } else if (uploadId.equals(m_doKeystoreUpload.getCommandId().getName())) {
                m_keystore.reload(m_uploadFile.getFile());
                updateKeystoreFields();
                sendFieldUpdates(false);
            } else {
                throw new IllegalStateException ("Unknown ID " + handle);
            }
        } catch (IOException e) {
            // a keystore that cannot be reloaded is ignored
        }
    }

    @Override
    public void onOptionSelect (String option) {
        if (OPTION_OK.equals(option)) {
            try {
                createIdpConfiguration();
                readAndRefresh(false);
                LOG.debug(Logger.EVENT_UNSPECIFIED, "Created configuration from uploaded IDP properties file");
                sendMessage(Message.Severity.INFO, "mess.ifs.configuration.done");
            }
            catch (CertificateEncodingException | ConfigurationException | IOException e) {
                LOG.error(Logger.EVENT_FAILURE, "Failure to create configuration from uploaded IDP properties file", e);
                sendMessage(Message.Severity.ERROR, "mess.ifs.configuration.error", e.getMessage());
            }
        }
    }

    /**
     * Adds Save and Close, Save and Revert to the left toolbar, in that order.
     */
    private void addLeftToolbar (Form form) {
        List<Item> items = new ArrayList<>();

        items.add(new Form.ToolBar.Item(m_commandSaveAndClose.getCommandId(), null, m_commandSaveAndClose.getDescription(), true, false, false));
        items.add(new Form.ToolBar.Item(m_commandSave.getCommandId(), null, m_commandSave.getDescription(), true, false, false));
        items.add(new Form.ToolBar.Item(m_commandRevertToSaved.getCommandId(), null, m_commandRevertToSaved.getDescription(), true, false, false));

        ToolBar toolBar = new ToolBar(items.toArray(new ToolBar.Item[items.size()]), false);
        form.addToolBar(false, toolBar);
    }

    /**
     * a_first is true only from the session start; it enables the commands that never change state
     * (save and close, revert, close, default config, keystore upload). On every call Save is
     * enabled only when dirty, IdP upload only when clean, and SP generation only when clean and
     * the SSO URL is non-empty. So after loading, generation stays disabled until a URL change or
     * the default command fills the SP values and the user saves.
     */
    private void sendCommandUpdates (boolean a_first) {
        SessionUpdate update = getSessionUpdate();

        if (a_first) {
            m_commandSaveAndClose.setEnabled(true);
            update.addCommandUpdate(m_commandSaveAndClose.getCommandUpdate());
            m_commandRevertToSaved.setEnabled(true);
            update.addCommandUpdate(m_commandRevertToSaved.getCommandUpdate());
            CommandUpdate command = new CommandUpdate();
            command.setId(new CommandId(CommandId.Type.STANDARD, "file.close"));
            command.setState(VisualState.ENABLED);
            update.addCommandUpdate(command);

            m_doConfigDefault.setEnabled (true);
            update.addCommandUpdate(m_doConfigDefault.getCommandUpdate());

            m_doKeystoreUpload.setEnabled(true);
            update.addCommandUpdate(m_doKeystoreUpload.getCommandUpdate());
        }

        m_commandSave.setEnabled(isDirty());
        update.addCommandUpdate(m_commandSave.getCommandUpdate());

        m_doIdpUpload.setEnabled(!isDirty());
        CommandUpdate cmdUpdate = m_doIdpUpload.getCommandUpdate();
        update.addCommandUpdate(cmdUpdate);

        m_doSpGenerate.setEnabled(!isDirty() && !m_spSsoUrl.isEmpty());
        cmdUpdate = m_doSpGenerate.getCommandUpdate();
        update.addCommandUpdate(cmdUpdate);
    }

    /**
     * Sends all values as one tuple, number 1, on every call. Visual states are set only on the
     * first call: editable fields become enabled, the password field is masked, and the keystore
     * details and IdP values become read-only.
     */
    private void sendFieldUpdates (boolean a_first) {
        SessionUpdate update = getSessionUpdate();
        TupleUpdate tuple = new TupleUpdate();
        tuple.setNumber(1);
        update.addTupleUpdate(tuple);

        FieldUpdate field = new FieldUpdate();
        field.setName(Field.CFG_HTTPS_PORT.asName());
        field.setValue(Integer.toString(m_port));
        if (a_first) {
            field.setState (VisualState.ENABLED);
        }
        tuple.addFieldUpdate(field);

        field = new FieldUpdate();
        field.setName(Field.CFG_APPL_URL.asName());
        field.setValue(m_webappUrl);
        if (a_first) {
            field.setState (VisualState.ENABLED);
        }
        tuple.addFieldUpdate(field);

        field = new FieldUpdate();
        field.setName(Field.CFG_SP_NAME.asName());
        field.setValue(m_spName);
        if (a_first) {
            field.setState (VisualState.ENABLED);
        }
        tuple.addFieldUpdate(field);

        field = new FieldUpdate();
        field.setName(Field.CFG_SP_ENTID.asName());
        field.setValue(m_spEntityId);
        if (a_first) {
            field.setState (VisualState.ENABLED);
        }
        tuple.addFieldUpdate(field);

        field = new FieldUpdate();
        field.setName(Field.SP_SSO_URL.asName());
        field.setValue(m_spSsoUrl);
        if (a_first) {
            field.setState (VisualState.ENABLED);
        }
        tuple.addFieldUpdate(field);

        field = new FieldUpdate();
        field.setName(Field.SP_SLO_URL.asName());
        field.setValue(m_spSloUrl);
        if (a_first) {
            field.setState (VisualState.ENABLED);
        }
        tuple.addFieldUpdate(field);

        field = new FieldUpdate();
        field.setName(Field.CFG_KEYSTORE_PASSWD.asName());
        field.setValue(m_keystorePassword);
        if (a_first) {
            field.setState(VisualState.ENABLED);
            field.setPassword(true);
        }
        tuple.addFieldUpdate(field);

        field = new FieldUpdate();
        field.setName(Field.CFG_KEYSTORE_DETAILS.asName());
        field.setValue(showDetails());
        if (a_first) {
            field.setState (VisualState.READONLY);
        }
        tuple.addFieldUpdate(field);

        field = new FieldUpdate();
        field.setName(Field.IDP_ENTID.asName());
        field.setValue(m_idpMetadata.getEntityId());
        if (a_first) {
            field.setState (VisualState.READONLY);
        }
        tuple.addFieldUpdate(field);

        field = new FieldUpdate();
        field.setName(Field.IDP_VALID_UNTIL.asName());
        // The IdP metadata may have no signing end date, shown as an empty value.
        final Date until = m_idpMetadata.getSigningUntilDate();
        field.setValue(until == null ? "" : DateUtil.printDate(until));
        if (a_first) {
            field.setState (VisualState.READONLY);
        }
        tuple.addFieldUpdate(field);
    }

    /**
     * Copies the generated file, decoded as UTF-8, into the download writer; both streams are
     * closed quietly even if the copy fails, and the IOException still propagates.
     */
    private void createFile (File spProperties, SingleFileDownloader downloadFile) throws IOException {
        Reader reader = null;
        Writer writer = null;

        try {
            reader = new InputStreamReader(new FileInputStream(spProperties), "UTF-8");
            writer = downloadFile.getWriter();
            IOUtils.copy(reader, writer);
        }
        finally {
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(writer);
        }
    }

    /**
     * Gathers the SP identity for the configuration builder. Keystore path, password, alias and
     * base64 certificate are added only when the keystore loaded successfully; otherwise the
     * context carries no signing data.
     */
    private IfsContext createContext() throws IOException, CertificateEncodingException {
        IfsContext spContext = new IfsContext();
        spContext.setRelyingPartyID(m_spEntityId);
        spContext.setApplicationUrl(m_webappUrl);
        spContext.setName(m_spName);

        if (m_keystoreIsValid) {
            spContext.setKeystorePath(m_keystore.getPath());
            spContext.setKeystorePassword(m_keystorePassword);
            final String alias = m_keystore.getKey().getAlias();
            spContext.setKeystoreAlias(alias);
            spContext.setSpCertificate(m_keystore.getKey().getBase64Certificate());
            LOG.info(Logger.EVENT_SUCCESS, "SAML XML signature keystore: path=" + m_keystore.getPath() + ", alias=" + alias);
        }

        return spContext;
    }

    /**
     * Produces the SP metadata through the builder, then stores the login and logout URLs, entity
     * id, name, metadata file and certificate in the SP properties file. The builder writes its
     * log to a StringWriter that is not read.
     */
    private File createSpConfiguration ()
            throws ConfigurationException, CertificateEncodingException, IOException {

        IfsContext ifsContext = createContext();

        IfsConfigurationBuilder builder = IfsConfigurationBuilder.getInstanceForCE(m_configPath, new PrintWriter(new StringWriter()));
        IfsSpFile spFile = builder.getSpMetaData(ifsContext);

        IfsSpProperties spProperties = new IfsSpProperties();
        spProperties.setLoginUrl(m_spSsoUrl);
        spProperties.setLogoutUrl(m_spSloUrl);
        spProperties.setEntityId(m_spEntityId);
        spProperties.setName(m_spName);
        spProperties.setMetadata(spFile.getFile());
        spProperties.setCertificate(ifsContext.getSpCertificate());

        final File spPropertiesFile = new File (m_configPath, SP_PROPERTIES);
        spProperties.persist(spPropertiesFile);
        return spPropertiesFile;
    }

    /**
     * Reads the uploaded IdP properties, hands their metadata XML to the builder together with the
     * current SP context, and builds the configuration. Only after a successful build are the
     * activity cookie name and domain from the upload saved into the login settings.
     */
    private void createIdpConfiguration ()
            throws ConfigurationException, IOException, CertificateEncodingException {

        IfsContext newContext = createContext();

        final IfsIdpProperties idpProperties = new IfsIdpProperties();
        idpProperties.load(m_uploadFile.getFile());
        newContext.setIdpContent(idpProperties.getMetadataXml());

        IfsConfigurationBuilder builder = IfsConfigurationBuilder.getInstanceForCE(m_configPath, new PrintWriter(new StringWriter()));
        builder.build(newContext);

        updateProperties(new SaveProcedure() {
            @Override
            public void execute(WebuiProperties props) {
                LoginSettings login = props.getLoginSettings();
                login.setIfsCookieName(idpProperties.getLastActivityCookieName());
                login.setIfsCookieDomain(idpProperties.getLastActivityDomainName());
            }
        });
    }

    /**
     * Reloads all editable values from the saved login settings; a missing keystore password
     * becomes an empty string. setDirty(false) must come after updateKeystoreFields, which marks
     * the session dirty, or every reload would leave Save enabled.
     */
    private void readAndRefresh(boolean a_first) {
        LOG.debug(Logger.EVENT_UNSPECIFIED, "Initializing state and refreshing the view");
        LoginSettings loginSettings = getConfigManager().getProperties().getLoginSettings();
        m_port = loginSettings.getHttpsPort();
        m_webappUrl = loginSettings.getApplicationUrl();
        m_spName = loginSettings.getIfsApplicationName();
        m_spEntityId = loginSettings.getIfsRelyingPartyId();
        m_keystorePassword = loginSettings.getFedletKeystorePassword();
        if (m_keystorePassword == null) {
            m_keystorePassword = "";
        }
        m_keystore.setPassword(m_keystorePassword);
        updateKeystoreFields();

        m_idpMetadata = new IfsIdpFile(m_configPath);

        setDirty(false);
        sendFieldUpdates(a_first);
        sendCommandUpdates(a_first);
    }

    /**
     * The SP page uses details view 0 and the IdP page view 1.
     */
    private Form createForm() {
        Form form = new Form();
        addRightToolbar(form);
        addLeftToolbar(form);
        m_form.addModelDataToForm(form);

        form.setPages(new Page[]{
                new Page(getLabel("label.sp"), m_form.createDetailsView(0), null),
                new Page(getLabel("label.idp"), m_form.createDetailsView(1), null)});
        return form;
    }

    /**
     * The command name becomes the upload id, and onUploaded matches it against the upload
     * commands; the handle registered here is compared with the handle that arrives with the
     * upload.
     */
    private void startFileUpload(String id) {
        m_uploadFile = new WebServerUploadFile(id);
        m_uploadHandle = getApplicationState().createHandle(m_uploadFile);
        m_uploadInfo = new FileUploadInfo(m_uploadHandle, false);
        getSessionUpdate().setUploadFile(m_uploadInfo);
    }

    /**
     * Takes the text between the first "//" and the last colon, or else up to the next slash or
     * the end of the string. For an https URL start is 8; with a port the colon after the host
     * ends the host, and without one the lastIndexOf result (the scheme colon at 5) is below
     * start, so the next slash is used.
     */
    private static String getHost(String baseUrl) {
        final int start = baseUrl.indexOf("//") + 2;
        int end = baseUrl.lastIndexOf(':');
        if (end < start) {
            end = baseUrl.indexOf('/', start);
            if (end < 0) {
                end = baseUrl.length();
            }
        }
        return baseUrl.substring(start, end);
    }

    /**
     * Derives all four SP values from the URL and the current port. For a host h and port 8443 the
     * name is LN_UI_h_8443 and the entity id urn:h_8443:ln; the SSO and SLO URLs append fixed
     * paths to the application URL.
     */
    private void refreshSpFields() {
        final String host = getHost(m_webappUrl);
        m_spName = String.format("LN_UI_%s_%d", host, m_port);
        m_spEntityId = String.format("urn:%s_%d:ln", host, m_port);
        m_spSsoUrl = m_webappUrl + "/servlet/fslogin";
        m_spSloUrl = m_webappUrl + "/fedletSloPOST";
        setDirty(true);
    }

    /**
     * Reloads the keystore with the current password and records whether it succeeded; it always
     * marks the session dirty.
     */
    private void updateKeystoreFields () {
        m_keystoreIsValid = m_keystore.load();
        setDirty(true);
    }

    /**
     * Locks the properties, applies the procedure and releases the lock, saving only if the
     * procedure finished. If the procedure throws, the lock is still released without saving and
     * the exception propagates, so the false return is never seen by the caller.
     */
    private boolean updateProperties(SaveProcedure saveProcedure) {
        final ConfigManager configManager = getApplicationState().getConfigManager();
        final WebuiProperties writableProperties = configManager.getAndLockProperties();
        boolean doSave = false;
        try {
            saveProcedure.execute(writableProperties);
            doSave = true;
        }
        finally {
            configManager.releasePropertiesLock(writableProperties, doSave);
        }
        return doSave;
    }

    /**
     * Prints the certificate details of the loaded key, or a placeholder when the keystore did not
     * load.
     */
    private String showDetails () {
        return m_keystoreIsValid ?
                new CertWrapper(m_keystore.getKey().getCertificate()).printDetails() :
                "<undetermined>";
    }

}
