/*
 * Runs the server side of a detail session in which a user creates, duplicates or modifies a
 * profile for one named environment. The profile holds the connection shell and command, DEM
 * company and model choices, accessibility and skin options, and favorites. onSessionStart builds
 * a four-page form, loads or creates the profile through loadData, and pushes field and command
 * states. Each later client event (field change, zoom, tab activation, save, revert, upload)
 * changes m_userProfile and then resends the tuple and command updates. The inner ErpService keeps
 * one backend connection, used to test the connection settings and to fetch DEM companies and
 * models. Those lists are cached in fields, and they decide which DEM fields are enabled and
 * whether a save passes.
 */
package com.branerix.gwtui.server.config.session;

import com.google.web.bindery.autobean.vm.AutoBeanFactorySource;
import com.branerix.component.shared.HighContrast;
import com.branerix.component.shared.UiSkin;
import com.branerix.component.shared.VisualState;
import com.branerix.erpln.jca.ConnectionSpecImpl;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.protocol.BaanConnectionException;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.ConfigurationException;
import com.branerix.gwtui.server.User;
import com.branerix.gwtui.server.admin.forms.BasicForm;
import com.branerix.gwtui.server.admin.session.SingleFileDownloader;
import com.branerix.gwtui.server.admin.session.ToolbarCommand;
import com.branerix.gwtui.server.admin.session.YesOrNo;
import com.branerix.gwtui.server.config.Environment;
import com.branerix.gwtui.server.config.LoginSettings;
import com.branerix.gwtui.server.config.TriState;
import com.branerix.gwtui.server.config.UserProfile;
import com.branerix.gwtui.server.config.WebuiProperties;
import com.branerix.gwtui.server.config.XmlDoc;
import com.branerix.gwtui.server.config.forms.UserProfilesForm;
import com.branerix.gwtui.server.dem.DemCompany;
import com.branerix.gwtui.server.dem.DemGetCompaniesCall;
import com.branerix.gwtui.server.dem.DemGetModelsCall;
import com.branerix.gwtui.server.dem.DemModel;
import com.branerix.gwtui.server.erp.BackendConnection;
import com.branerix.gwtui.server.erp.ConnectionSpecFactory;
import com.branerix.gwtui.server.erp.GetResourceCall;
import com.branerix.gwtui.server.io.WebServerUploadFile;
import com.branerix.gwtui.server.shortcuts.FavoriteUtils;
import com.branerix.gwtui.server.shortcuts.IFavoritesManager;
import com.branerix.gwtui.server.shortcuts.LNUIFavoritesManager;
import com.branerix.gwtui.server.shortcuts.WebuiFavoritesManager;
import com.branerix.gwtui.server.shortcuts.WorktopFavoritesManager;
import com.branerix.gwtui.server.util.FileUtil;
import com.branerix.gwtui.server.web.FourGLWebSession;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.CommandUpdate;
import com.branerix.gwtui.shared.FieldUpdate;
import com.branerix.gwtui.shared.FileUploadInfo;
import com.branerix.gwtui.shared.Form;
import com.branerix.gwtui.shared.Message;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.TupleUpdate;
import com.branerix.gwtui.shared.UserInfo;
import com.branerix.gwtui.shared.commands.FourGLCommand;
import com.branerix.gwtui.shared.events.ChangeInfo;
import com.branerix.gwtui.shared.events.FocusInfo;
import com.branerix.gwtui.shared.persist.FavoritesUtil;
import com.branerix.gwtui.shared.persist.IFavoritesGroupList;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.resource.ResourceException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.owasp.esapi.errors.EncodingException;
import org.w3c.dom.Element;

/**
 * Special detail session for EnvironmentProfiles.
 */
public class UserProfileDetails
    extends FourGLWebSession
{
    /**
     * Wraps a single backend connection that lives as long as the session and is closed in both
     * onClose and destroy. The DEM query methods assert that the connection is open, so callers
     * must first get true from checkConnection, as onTabActivate does.
     */
    private class ErpService
    {
        private BackendConnection m_connection;

        public ErpService()
        {
            // Only constructs the connection object; nothing connects until checkConnection runs.
            m_connection = new BackendConnection(0);
        }

        /**
         * Check if it now possible to logon to the configured Baan Environment.
         * @return true if OK, false if not
         */
        public boolean checkConnection()
        {
            // An open connection is closed first, so every test uses a spec built from the
            // current, possibly unsaved, shell and command rather than from an earlier attempt.
            if (m_connection.isConnected())
            {
                m_connection.close();
            }

            boolean valid = false;
            // The spec combines the named environment's settings with the working m_userProfile,
            // so the user's latest edits are what get tested.
            final ConnectionSpecFactory factory =
                new ConnectionSpecFactory(getConfigManager(), m_user);

            final WebuiProperties webuiProperties =
                getConfigManager().getProperties();
            final Environment environment =
                webuiProperties.getNamedEnvironment(m_environment);
            
            final ConnectionSpecImpl spec =
                factory.createConnectionSpec(environment, m_userProfile);
            // The application state receives the spec before the connect attempt, so this happens
            // whether or not the connect succeeds.
            getApplicationState().updateClientLocation(spec);
            
            try
            {
                m_connection.connect(spec);
                valid = true;
            }
            catch (ResourceException connectionEx)
            {
                // A failure is reported to the client instead of being thrown, and the method
                // returns false. The detail text comes from the cause when it is a protocol
                // connection exception, and otherwise from the ResourceException itself.
                final String code = "mess.connect.failed";
                String message;

                final Throwable cause = connectionEx.getCause();
                if (cause instanceof BaanConnectionException)
                {
                    final BaanConnectionException ex =
                        (BaanConnectionException)cause;
                    message = ex.getMessage();
                }
                else
                {
                    message = connectionEx.getMessage();
                }

                sendMessage(Message.Severity.ERROR, code, message);
            }
            
            return valid;
        }

        /**
         * @return true if DEM is installed.
         *
         * @throws BaanDLLCallException Call failed.
         */
        public boolean hasDem()
            throws BaanDLLCallException
        {
            // The assert states the precondition and is checked only when assertions are enabled.
            // DEM availability is read as the process-tree flag of a freshly filled UserInfo.
            assert isConnected();
            
            final GetResourceCall resourceCall =
                new GetResourceCall(m_connection.createBaanDllCall());
            final UserInfo userInfo = new UserInfo();
            resourceCall.doCall(userInfo);

            return userInfo.isProcessTree();
        }

        /**
         * Get DEM companies.
         *
         * @return List of DEM companies.
         *
         * @throws BaanDLLCallException Call failed.
         */
        public ArrayList<DemCompany> getDemCompanies()
            throws BaanDLLCallException
        {
            // Each call builds a new DLL call object on the current connection. The result is not
            // kept here; the session caches it in m_companies.
            assert isConnected();
            
            final DemGetCompaniesCall call =
                new DemGetCompaniesCall(m_connection.createBaanDllCall());

            return call.getCompanies();
        }

        /**
         * Get DEM models.
         * 
         * @param a_company Company to obtain models for.
         * @return List of DEM models.
         *
         * @throws BaanDLLCallException Call failed.
         */
        public ArrayList<DemModel> getModels(int a_company)
            throws BaanDLLCallException
        {
            // a_company is the numeric id from DemCompany.getId, which is what refreshDemModels
            // passes.
            assert isConnected();
            
            final DemGetModelsCall call =
                new DemGetModelsCall(m_connection.createBaanDllCall());
            return call.getModels(a_company);
        }

        public void closeConnection()
        {
            m_connection.close();
        }

        public boolean isConnected()
        {
            return m_connection.isConnected();
        }
    }

    private static final Logger LOG =
        ESAPI.getLogger(UserProfileDetails.class);

    /**
     * Session codes for the two zoom sub-sessions. Each code also serves as the key for looking up
     * that sub-session's title label.
     */
    private static final String SESSION_DEM_COMPANIES = "uigwt0103m000";
    private static final String SESSION_DEM_MODELS = "uigwt0104m000";

    private final User m_user;
    /**
     * Environment name, used to look up the Environment settings and to create, load and list
     * profiles.
     */
    private final String m_environment;

    /** Initial profile name (in case of copy/modify) */
    private final String m_profile;
    /** Detail mode */
    private FourGLWebSession.DetailMode m_mode;
    /**
     * Set whenever the shell or command changes. It forces a connection test on save and a
     * reconnect when the DEM tab opens. Only a fully validated save in onSave clears it.
     */
    private boolean m_needCheckConnection;
    /**
     * Stays false until a DEM query succeeds. While false, all DEM fields are disabled and
     * checkDemSettings skips its checks.
     */
    private boolean m_hasDem;
    /** DEM Companies. */
    private ArrayList<DemCompany> m_companies;
    /** DEM Models. */
    private ArrayList<DemModel> m_models;
    /**
     * Working copy changed by every field edit. loadData replaces it at session start, on revert
     * and after a failed save. It is null only before onSessionStart, and sendTupleUpdates checks
     * for that.
     */
    private UserProfile m_userProfile;

    /** Form definition */
    private final BasicForm m_formDefinition;

    /** Commands for toolbar */
    private final ToolbarCommand m_commandSaveAndClose =
        ToolbarCommand.createStandardCommand("file.save_and_close");
    /**
     * Save and revert are enabled only while the session is dirty; sendCommandUpdates recomputes
     * this on every update.
     */
    private final ToolbarCommand m_commandSave =
        ToolbarCommand.createStandardCommand("file.save");
    private final ToolbarCommand m_commandRevertToSaved =
        ToolbarCommand.createStandardCommand("file.revert");

    /** Favorites menu commands. */
    private final ToolbarCommand m_importFavorites =
        ToolbarCommand.createFormCommand("import.favorites");
    /**
     * sendCommandUpdates enables both favorites commands only when profile editing is allowed and
     * fromMingle is false.
     */
    private final ToolbarCommand m_exportFavorites =
        ToolbarCommand.createFormCommand("export.favorites");

    /**
     * Environment defaults captured by setDefaults. Before saving, clearDefaults blanks any
     * profile value equal to its default, so the stored profile stays empty for that setting.
     */
    private String m_defaultBshell = "";
    private String m_defaultCommand = "";
    /** Current field with zoom */
    private UserProfilesForm.Field m_currentZoomField;
    /** Message to be given if not DEM-capable models are found. */
    private String m_demErrorMessage = "";
    /**
     * Created eagerly with the session. Its connection opens only on demand.
     */
    private ErpService m_erpService = new ErpService();
    /**
     * Fixed in the constructor. It gates every field except the profile name, and also the
     * favorites commands.
     */
    private final boolean m_userProfileEditingAllowed;
    /**
     * Set by showUploadDialog and read back in onUploaded. A cancelled upload with no path sets it
     * to null again.
     */
    private WebServerUploadFile m_uploadFile;
    private boolean m_fromMingle;

    /**
     * Created on first use by getFavoritesUtil and then shared by export, JSON import and the
     * import sub-session.
     */
    private FavoritesUtil m_favoritesUtil = null;

    /**
     * Constructor.
     * 
     * @param a_application
     *            The application state.
     * @param a_code
     *            The code which identifies this session.
     * @param a_title
     *            The title.
     * @param a_environment
     *            The environment.
     * @param a_profile
     *            The profile to work on.
     * @param mode
     *            Mode: new or modify.
     * @param fromMingle
     *            Is mingle enabled (prohibit favorite import/export).
     */
    public UserProfileDetails(
        final ApplicationState a_application,
        final String a_code,
        final String a_title,
        final String a_environment,
        final String a_profile,
        final FourGLWebSession.DetailMode mode,
        final boolean fromMingle)
    {
        super(a_application, a_code, a_title);
        m_environment = a_environment;
        m_profile = a_profile;
        // The cloud flag is passed to the form definition, which builds the field layout.
        boolean inCloud = getConfigManager().isCloudEnabled(); 
        m_formDefinition = new UserProfilesForm(a_application, inCloud);
        m_user = a_application.getUser();
        m_mode = mode;

        final LoginSettings loginSettings =
            a_application.getConfigManager().getProperties().getLoginSettings();
        final boolean userProfileEditingProhibited =
            loginSettings.isUserProfileEditingProhibited();

        final boolean userIsStillAllowedToEditProfile =
            loginSettings
                .getUserProfilePermission(a_application.getUser().getName())
                .isUserProfileEditingAllowed();

        // A per-user permission can override a global prohibition. For example, prohibited=true
        // with user-allowed=true gives true, prohibited=true with user-allowed=false gives false,
        // and prohibited=false always gives true.
        m_userProfileEditingAllowed =
            !userProfileEditingProhibited || userIsStillAllowedToEditProfile;
        m_fromMingle = fromMingle;
    }

    @Override
    public void destroy()
    {
        LOG.info(Logger.EVENT_SUCCESS, "destroy()");

        // ERP connection close should always happen, even if the client
        // browser would not respond to a close session
        m_erpService.closeConnection();

        super.destroy();
    }

    @Override
    public void onSessionStart()
    {
        LOG.info(Logger.EVENT_SUCCESS, "onSessionStart()");

        final SessionUpdate update = getSessionUpdate();
        update.setMode(SessionUpdate.SessionMode.DETAIL);
        update.setModal(false);
        update.setActive(true);

        // loadData must come before sendTupleUpdates, because the tuple is built from
        // m_userProfile and nothing is sent while that is null.
        Form form = createForm();

        loadData();

        // The import and export values set here are overwritten by the permission check in
        // sendCommandUpdates; save-and-close keeps its enabled state.
        m_commandSaveAndClose.setEnabled(true);
        m_importFavorites.setEnabled(true);
        m_exportFavorites.setEnabled(true);
        
        update.setForm(form);
        sendTupleUpdates();
        sendCommandUpdates();
        update.setMoveFocusToFirstField(true);
    }

    /**
     * Method called at the end of a closing session.
     */
    @Override
    public void onClose()
    {
        LOG.info(Logger.EVENT_SUCCESS, "onClose()");

        // ERP connection close should always happen, even if the client
        // browser would not respond to a close session
        m_erpService.closeConnection();
    }

    @Override
    public boolean onChangeEvent(
        final ChangeInfo changeInfo,
        final FocusInfo a_to)
    {
        // The session is marked dirty only when a change is accepted. The tuple is resent either
        // way, so a rejected value is replaced on the client by the profile's current value.
        boolean success = doFieldChange(changeInfo.getField(), changeInfo.getValue());
        if (success)
        {
            setDirty(true);
        }
        LOG.info(
            Logger.EVENT_SUCCESS,
            "onChangeEvent(): changing " + changeInfo.getField() + " to <"
                + changeInfo.getValue() + "> is " + (success?"OK":"rejected"));
        sendTupleUpdates();
        sendCommandUpdates();
        return success;
    }

    @Override
    public boolean onZoomEvent(final ChangeInfo changeInfo)
    {
        boolean valid = true;
        LOG.info(
            Logger.EVENT_SUCCESS,
            "onZoomEvent(): zoom on " + changeInfo.getField());

        // The zoomed field is stored so that onZoomChildClose knows which list the returned index
        // refers to.
        m_currentZoomField =
            UserProfilesForm.Field.toEnum(changeInfo.getField());
        switch (m_currentZoomField)
        {
        case DEMCOMPANY:
            // Passes the cached company list, which only refreshDemData fills, so the list
            // reflects the last DEM tab activation.
            startZoomSession(
                new DemCompanies(
                    getApplicationState(),
                    SESSION_DEM_COMPANIES,
                    getLabel(SESSION_DEM_COMPANIES),
                    m_companies));
            break;
            
        case DEMMODEL:
            // Models exist only after a company id matched a cached company. Without them, the
            // stored DEM error text, possibly empty, is sent, and returning false refuses the
            // zoom.
            if (m_models == null)
            {
                sendMessage(
                    Message.Severity.ERROR, "mess.no.models", m_demErrorMessage);
                valid = false;
            }
            else
            {
                startZoomSession(
                    new DemModels(
                        getApplicationState(),
                        SESSION_DEM_MODELS,
                        getLabel(SESSION_DEM_MODELS),
                        m_models));
            }
            break;

        default:
            break;
        }
        return valid;
    }

    @Override
    public void onZoomChildClose(final Object data)
    {
        LOG.info(Logger.EVENT_SUCCESS, "onZoomChildClose(): for field: " + m_currentZoomField.asName());

        // data is an Integer index into the list that was given to the zoom session; a negative
        // value means nothing was chosen.
        int index;
        switch (m_currentZoomField)
        {
        case DEMCOMPANY:
            // For example, index 2 picks m_companies.get(2). Its numeric id is stored as a string
            // through changeDemCompany, which also refetches that company's models.
            index = (Integer)data;
            if (m_companies != null && index >= 0)
            {
                final DemCompany demCompany = m_companies.get(index);
                if (demCompany != null)
                {
                    changeDemCompany(String.valueOf(demCompany.getId()));
                }
            }
            break;
            
        case DEMMODEL:
            index = (Integer)data;
            if (index >= 0)
            {
                DemModel demModel = m_models.get(index);
                if (demModel != null)
                {
                    // A chosen model sets model, version and phase together, so all three later
                    // match an entry in getDemModel.
                    changeDemModel(demModel);
                }
            }
            break;

        default:
            break;
        }
        // The session is marked dirty after every zoom close, including one where nothing was
        // selected.
        setDirty(true);
        
        sendTupleUpdates();
        sendCommandUpdates();
    }

    @Override
    public boolean onSave()
    {
        // Here the name is checked only for blankness; the uniqueness check already ran when the
        // name field was changed.
        boolean valid = (checkValidProfileName(m_userProfile.getName(), false));

        if (valid == false)
        {
            return false;
        }

        boolean saved = true;
        // When nothing changed, nothing is written and the method reports success.
        if (isDirty())
        {
            // The connection is tested only after a shell or command edit. A failed test skips the
            // DEM check and the write.
            if (m_needCheckConnection == true)
            {
                valid = m_erpService.checkConnection();
            }
            if (valid)
            {
                valid = checkDemSettings();
            }
            if (valid)
            {
                // clearDefaults runs just before writing, so values equal to the environment
                // defaults are stored empty. A successful save does not reload, so the working
                // copy keeps those blanks.
                m_needCheckConnection = false;
                clearDefaults();

                // Save user profile.
                saved = getConfigManager().saveUserProfile(m_userProfile);
                if (saved)
                {
                    // After the first successful save, the session behaves as MODIFY, which makes
                    // the profile name read-only in addErpFieldUpdates.
                    m_mode = FourGLWebSession.DetailMode.MODIFY;
                    refreshParentSession();
                }
                else
                {
                    // A failed write reports an error and reloads the profile, which throws away
                    // the user's edits and applies the defaults again.
                    sendMessage(Message.Severity.ERROR, "mess.modified");

                    loadData();
                }
            }
            else
            {
                saved = false;
            }
        }
        // A failed validation or write leaves the session dirty, so save and revert stay enabled.
        setDirty(!saved);

        sendTupleUpdates();
        sendCommandUpdates();
        return saved;
    }

    @Override
    public void onRevert()
    {
        // Only a dirty session reloads. The reload uses the current m_mode, so after a first save
        // it loads by name instead of creating a new profile.
        if (isDirty())
        {
            loadData();
            setDirty(false);
            sendTupleUpdates();
            sendCommandUpdates();
        }
    }

    @Override
    public boolean onTabActivate(final int a_tabFolder)
    {
        // Only folder 2 triggers DEM work; every other folder activates without a server call.
        if (a_tabFolder == 2)
        {
            // DEM tab is activated, check DEM information.
            if (!m_erpService.isConnected() || m_needCheckConnection)
            {
                if (!m_erpService.checkConnection())
                {
                    // Cancel activation of the DEM tab.
                    return false;
                }
            }
            // A DLL call failure does not block the tab. Its message is kept for the DEM model
            // zoom, and the resent tuple shows DEM field states based on m_hasDem.
            try
            {
                refreshDemData();
            }
            catch (BaanDLLCallException e)
            {
                m_demErrorMessage = e.getMessage();
            }
            
            sendTupleUpdates();
        }
        
        return true;
    }
    
    @Override
    public void onFormCommand(final FourGLCommand commandInfo)
    {
        LOG.debug(Logger.EVENT_UNSPECIFIED,
            "Form command: " + commandInfo.getCommandId());
        // Command ids are compared with the ids created for the two favorites commands; any other
        // command is ignored.
        if (commandInfo.getCommandId().equals(m_importFavorites.getCommandId()))
        {
            showUploadDialog();
        }
        else if (commandInfo.getCommandId().equals(m_exportFavorites.getCommandId()))
        {
            downloadFavoritesFile();
        }
    }

    /**
     * Downloads (format LNUI JSON) file with favorites for environment and
     * profile specified in this session.
     */
    private void downloadFavoritesFile()
    {
        // The stored JSON text is exported unchanged. It is parsed only to confirm that it holds
        // at least one group; a missing, unparsable or empty list gives the empty-export message.
        String favoritesJson = m_userProfile.getClientData("Favorites");

        IFavoritesGroupList list = null;
        if (favoritesJson != null)
        {
            list = getFavoritesUtil().fromJson(favoritesJson);
        }

        if (list != null && list.getList().size() > 0)
        {
            try
            {
                // The file name is the environment name in lower case, passed through
                // escapeFileName, plus ".fav". For example, environment "Prod" becomes "prod"
                // before escaping.
                String fileName =
                    FileUtil.escapeFileName(m_userProfile.getEnvironment().toLowerCase());
                final SingleFileDownloader fileDownloader =
                    SingleFileDownloader.getInstance(getApplicationState(), fileName + ".fav");

                final Writer writer = fileDownloader.getWriter();
                writer.write(favoritesJson);
                // The writer is closed before completeDownload so that the content is fully
                // written when the download is handed to the client.
                writer.close();

                fileDownloader.completeDownload(getSessionUpdate());
            }
            catch (IOException | EncodingException e)
            {
                sendMessage(Message.Severity.ERROR, "favorites.export.fail");
                LOG.error(Logger.EVENT_FAILURE, "Favorites export failed.", e);
            }
        }
        else
        {
            sendMessage(Message.Severity.INFO, "favorites.export.empty");
        }
    }

    /**
     * Shows upload dialog when importing shortcuts.
     */
    private void showUploadDialog()
    {
        // Registers a new upload target under a handle that the client uses for the upload.
        // onUploaded later reads the file through m_uploadFile rather than through the handle.
        m_uploadFile = new WebServerUploadFile("importshortcuts");
        m_uploadFile.setBinary(true);
        
        final int handle = getApplicationState().createHandle(m_uploadFile);
        FileUploadInfo uploadInfo = new FileUploadInfo(handle, false);
        getSessionUpdate().setUploadFile(uploadInfo);
    }

    @Override
    public void onUploaded(final int handle)
    {
        
        // An upload with an empty path is treated as cancelled, and the pending target is dropped.
        if (m_uploadFile != null && !m_uploadFile.getPath().isEmpty())
        {
            IFavoritesManager manager = null;
            String fileContent = null;
            try
            {
                // A read failure is only logged. fileContent then stays null and the flow reaches
                // the empty-file message.
                fileContent = FileUtils.readFileToString(m_uploadFile.getFile(), "UTF-8");
            }
            catch (Exception ex)
            {
                LOG.error(Logger.EVENT_FAILURE, "Exception reading uploaded file", ex);
            }
            if (!StringUtils.isEmpty(fileContent))
            {
                try
                {
                    // JSON content is checked first. Otherwise the file is parsed as XML: a ".shf"
                    // file whose root is "settings", or any file whose root is "APPLICATION", gets
                    // a manager. Any other root leaves manager null.
                    if (FavoriteUtils.isJsonContent(fileContent))
                    {
                        manager = new LNUIFavoritesManager(fileContent, getFavoritesUtil());
                    }
                    else
                    {
                        final XmlDoc xmlDoc = XmlDoc.parseFrom(m_uploadFile.getFile());
                        final Element document = xmlDoc.getDocumentElement();

                        if (document != null)
                        {
                            if (xmlDoc.getFile().getAbsolutePath().endsWith(".shf") &&
                                document.getNodeName().equals("settings"))
                            {
                                // Shf file
                                manager = new WorktopFavoritesManager(xmlDoc);
                            }
                            else if (document.getNodeName().equals("APPLICATION"))
                            {
                                // Older xml favorite files.
                                manager = new WebuiFavoritesManager(xmlDoc);
                            }
                        }
                    }
                }
                catch (ConfigurationException e)
                {
                    LOG.error(Logger.EVENT_FAILURE,
                        "Exception processing uploaded favorites", e);
                    sendMessage(Message.Severity.ERROR, "favorites.invalid.file");
                    // A parse error returns at once with the invalid-file message, so the
                    // empty-file message is not sent as well.
                    return;
                }
            }

            // An import starts only when the parsed file holds at least one group.
            if (manager != null && manager.getGroups() != null &&
                manager.getGroups().size() > 0)
            {
                // The profile for the import sub-session is looked up by its current name through
                // the configuration manager instead of being taken from m_userProfile.
                UserProfile userProfile =
                    getConfigManager().getUserProfile(m_user, m_environment, m_userProfile.getName());
                String code = "uigwt0102s010";
                startSubSession(
                    new ImportShortcuts(
                        getApplicationState(),
                        code,
                        getLabel(code),
                        userProfile,
                        manager.getGroups(),
                        getFavoritesUtil()));
            }
            else
            {
                sendMessage(Message.Severity.ERROR, "favorites.empty.file");
            }
        }
        else
        {
            m_uploadFile = null;
        }
    }

    private FavoritesUtil getFavoritesUtil()
    {
        // Built once per session on first use and reused afterwards.
        if (m_favoritesUtil == null)
        {
            m_favoritesUtil = new FavoritesUtil(
                AutoBeanFactorySource.create(FavoritesUtil.IFavoritesFactory.class));
        }
        return m_favoritesUtil;
    }

    /**
     * Refresh information shown on the DEM page, by asking ERP for information
     * about the configured environment if needed.
     * 
     * @throws BaanDLLCallException Call failed.
     */
    private void refreshDemData()
        throws BaanDLLCallException
    {
        // The error text is reset before the queries. When DEM is absent, the cached companies and
        // models are left as they were.
        m_demErrorMessage = "";
        m_hasDem = m_erpService.hasDem();
        if (m_hasDem == true)
        {
            m_companies = m_erpService.getDemCompanies();
            refreshDemModels();
        }
    }

    private void refreshDemModels()
        throws BaanDLLCallException
    {
        if (m_hasDem)
        {
            // Models are fetched only when the profile's company id matches a cached company;
            // otherwise m_models keeps its previous value.
            m_demErrorMessage = "";

            final DemCompany company =
                getDemCompany(m_userProfile.getDemCompany());
            if (company != null)
            {
                m_models = m_erpService.getModels(company.getId());
            }
        }
    }
    
    //
    // PRIVATE METHODS
    //

    private void loadData()
    {
        // NEW creates an empty profile, DUPLICATE creates one under m_profile and copies the
        // original's settings into it, and MODIFY loads the existing profile.
        switch (m_mode)
        {
        case NEW:
        {
            m_userProfile =
                getConfigManager().createUserProfile(
                    m_user,
                    m_environment,
                    "");
            break;
        }
        case DUPLICATE:
        {
            m_userProfile =
                getConfigManager().createUserProfile(
                    m_user,
                    m_environment,
                    m_profile);
            // DUPLICATE expects m_profile to contain "-Copy". The original name is the text before
            // its first occurrence; for example, "Sales-Copy2" gives "Sales".
            final UserProfile originalProfile =
                getConfigManager().getUserProfile(
                    m_user,
                    m_environment,
                    m_profile.substring(0, m_profile.indexOf("-Copy")));
            m_userProfile.cloneComplete(originalProfile);
            break;
        }
        case MODIFY:
        {
            m_userProfile =
                getConfigManager().getUserProfile(
                    m_user,
                    m_environment,
                    m_profile);
            break;
        }
        default:
            break;
        }
        // Defaults are applied after every load, so an empty shell or command always shows the
        // environment value.
        setDefaults();
    }

    private void setDefaults()
    {
        final WebuiProperties webuiProperties =
            getConfigManager().getProperties();
        final Environment environment =
            webuiProperties.getNamedEnvironment(m_environment);
        // For an unknown environment the defaults stay as they were, and the profile values are
        // not filled in.
        if (environment != null)
        {
            m_defaultBshell = environment.getBshell();
            // Only empty values are filled, so an explicit setting in the profile wins over the
            // environment default.
            if (StringUtils.isEmpty(m_userProfile.getBshell()))
            {
                m_userProfile.setBshell(m_defaultBshell);
            }
            m_defaultCommand = environment.getCommand();
            if (StringUtils.isEmpty(m_userProfile.getCommand()))
            {
                m_userProfile.setCommand(m_defaultCommand);
            }
        }
    }

    private void clearDefaults()
    {
        // For example, with default shell "X", a profile shell "X" is stored as "" while "Y" is
        // kept. An empty profile value can never survive into a save here, because setDefaults
        // already filled it.
        if (m_defaultBshell.equals(m_userProfile.getBshell()))
        {
            m_userProfile.setBshell("");
        }
        if (m_defaultCommand.equals(m_userProfile.getCommand()))
        {
            m_userProfile.setCommand("");
        }
    }

    /**
     * Perform field change. Probably a good idea to do this stuff in the
     * UserProfile object. Some validations also here.
     * 
     * @param a_fieldName
     *            Field name
     * @param a_value
     *            New value
     * @return valid TRUE if changed successfully
     */
    private boolean doFieldChange(
        final String a_fieldName,
        final String a_value)
    {
        final UserProfilesForm.Field field = UserProfilesForm.Field.toEnum(a_fieldName);
        boolean valid = true;

        // Apart from the profile name, all fields can only be changed when
        // editing of the user profile is allowed.
        if (!m_userProfileEditingAllowed && field != UserProfilesForm.Field.PROFILENAME)
        {
            return false;
        }

        switch (field)
        {
        case DEMCOMPANY:
            // Clearing the company also clears model, version and phase. changeDemCompany("")
            // finds no company, so m_models stays unchanged.
            if (StringUtils.isEmpty(a_value))
            {
                changeDemCompany("");
                m_userProfile.setDemModel("");
                m_userProfile.setDemVersion("");
                m_userProfile.setDemOptPhase("");
            }
            else
            {
                // A non-empty value must be a numeric id found in the cached company list. A
                // non-numeric value, or an empty cache, is rejected too.
                if (getDemCompany(a_value) == null)
                {
                    valid = false;
                    sendMessage(Message.Severity.ERROR,
                        "mess.company.not.found");
                }
                else
                {
                    changeDemCompany(a_value);
                }
            }
            break;
            
        case DEMMODEL:
            // A typed model name sets only the model. Version and phase change only through a zoom
            // selection, and checkDemSettings later needs all three to match.
            m_userProfile.setDemModel(a_value);
            break;

        // First fields of the environment profile page

        case PROFILENAME:
            // The name must be non-blank and must differ, ignoring case, from every existing
            // profile name in this environment.
            valid = checkValidProfileName(a_value, true);
            if (valid == true)
            {
                m_userProfile.setName(a_value);
            }
            break;
        case BSHELL:
            m_userProfile.setBshell(a_value);
            // A shell or command edit forces a connection test on the next save and a reconnect on
            // the next DEM tab activation.
            m_needCheckConnection = true;
            break;
        case COMMAND:
            m_userProfile.setCommand(a_value);
            m_needCheckConnection = true;
            break;

        // Fields of the DEM page

        case DEFMODEL:
            m_userProfile.setDemDefaultModel(YesOrNo.isYes(a_value));
            break;

        case DEMVERSION:
            m_userProfile.setDemVersion(a_value);
            break;

        case DEMOPTPHASE:
            m_userProfile.setDemOptPhase(a_value);
            break;

        case USEERP:
            m_userProfile.setDemUseErpCompany(YesOrNo.isYes(a_value));
            break;

        case ONLYMAIN:
            // The client's label text maps to a TriState; see getTriStateValue for values that
            // match neither label.
            m_userProfile.setDemOnlyShowMainProcesses(getTriStateValue(a_value));
            break;

        case SHOWEXCLUDED:
            m_userProfile.setDemShowExcluded(getTriStateValue(a_value));
            break;

        case ARIA:
            boolean ariaEnabled = false;
            // The value is compared with the localized "enabled" label; any other text turns ARIA
            // off.
            if (a_value.equals(getLabel("mess.enabled")))
            {
                ariaEnabled = true;
            }
            m_userProfile.setAria(ariaEnabled);
            break;

        case HIGHCONTRAST:
            // Values are matched against localized labels; anything other than the white or black
            // label becomes NONE.
            HighContrast highContrast = HighContrast.NONE;
            if (a_value.equals(getLabel("label.high.contrast.white")))
            {
                highContrast = HighContrast.WHITE;
            }
            else if (a_value.equals(getLabel("label.high.contrast.black")))
            {
                highContrast = HighContrast.BLACK;
            }
            m_userProfile.setHighContrast(highContrast);
            break;

        case SKIN:
            // Only the localized classic label selects CLASSIC; any other value gives DEFAULT.
            UiSkin uiSkin = UiSkin.DEFAULT;
            if (a_value.equals(getLabel("label.uiskin.classic")))
            {
                uiSkin = UiSkin.CLASSIC;
            }
            m_userProfile.setUiSkin(uiSkin);
            break;

        default:
            // Fields without a case here, such as the environment name and the description fields,
            // throw if the client reports a change for them.
            throw new UnsupportedOperationException("Field change not handled:" + field);
        }
        return valid;
    }

    /**
     * Update user profile for company change.
     * 
     * @param a_companyId
     *            New company id as String.
     */
    private void changeDemCompany(final String a_companyId)
    {
        // The id is stored first because refreshDemModels resolves the company from the profile.
        // On a call failure the models are cleared, and the message is kept for the model zoom
        // error.
        m_userProfile.setDemCompany(a_companyId);
        try
        {
            refreshDemModels();
        }
        catch (BaanDLLCallException e)
        {
            m_models = null;
            m_demErrorMessage = e.getMessage();
        }
    }

    private void changeDemModel(final DemModel a_demModel)
    {
        m_userProfile.setDemModel(a_demModel.getModel());
        m_userProfile.setDemVersion(a_demModel.getVersion());
        m_userProfile.setDemOptPhase(a_demModel.getOptPhase());
    }

    /**
     * a_checkExist is true only for field edits; onSave passes false and so checks blankness
     * alone.
     */
    private boolean checkValidProfileName(
        final String a_value,
        final boolean a_checkExist)
    {
        if (StringUtils.isBlank(a_value))
        {
            sendMessage(Message.Severity.ERROR, "mess.profile.empty");

            return false;
        }

        if (a_checkExist)
        {
            final List<String> list =
                getConfigManager().getUserProfileNames(
                    m_user,
                    m_environment,
                    true);
            for (String name : list)
            {
                // The comparison ignores case, so "sales" is refused when "Sales" exists.
                if (name.equalsIgnoreCase(a_value))
                {
                    sendMessage(Message.Severity.ERROR, "mess.profile.exists");

                    return false;
                }
            }
        }
        return true;
    }

    /**
     * In case of DEM, when assigned company is now not existing or model (if
     * assigned) does not exist, changes cannot be saved.
     * 
     * @return TRUE if user profile with DEM setting can be saves
     */
    private boolean checkDemSettings()
    {
        // Checks run only when DEM is present and the default model is not used. For example, a
        // known company with m_models still null finds no model, and the save is refused.
        if (m_hasDem && !m_userProfile.isDemDefaultModel())
        {
            final DemCompany company =
                getDemCompany(m_userProfile.getDemCompany());
            if (company == null)
            {
                sendMessage(Message.Severity.ERROR, "mess.company.not.found");
                return false;
            }
            else
            {
                final DemModel model =
                    getDemModel(
                        m_userProfile.getDemModel(),
                        m_userProfile.getDemVersion(),
                        m_userProfile.getDemOptPhase());

                if (model == null)
                {
                    sendMessage(Message.Severity.ERROR, "mess.model.not.found");
                    return false;
                }
            }
        }
        return true;
    }

    private void sendCommandUpdates()
    {
        final SessionUpdate update = getSessionUpdate();

        // Every command state is resent on each update so that the client stays in step with
        // isDirty and the permission flags.
        update.addCommandUpdate(m_commandSaveAndClose.getCommandUpdate());
        m_commandSave.setEnabled(isDirty());
        update.addCommandUpdate(m_commandSave.getCommandUpdate());
        m_commandRevertToSaved.setEnabled(isDirty());
        update.addCommandUpdate(m_commandRevertToSaved.getCommandUpdate());
        m_importFavorites.setEnabled(m_userProfileEditingAllowed && !m_fromMingle);
        update.addCommandUpdate(m_importFavorites.getCommandUpdate());
        m_exportFavorites.setEnabled(m_userProfileEditingAllowed && !m_fromMingle);
        update.addCommandUpdate(m_exportFavorites.getCommandUpdate());

        // Close has no ToolbarCommand field, so its enabled update is built directly each time.
        CommandUpdate command = new CommandUpdate();
        command.setId(new CommandId(CommandId.Type.STANDARD, "file.close"));
        command.setState(VisualState.ENABLED);

        update.addCommandUpdate(command);
    }

    private void sendTupleUpdates()
    {
        if (m_userProfile != null)
        {
            final TupleUpdate tupleUpdate = new TupleUpdate();
            // The session shows exactly one record, and every field update goes into tuple 1.
            tupleUpdate.setNumber(1);

            addErpFieldUpdates(tupleUpdate);
            addDemFieldUpdates(tupleUpdate);
            addAccessibilityFieldUpdates(tupleUpdate);
            addAppearanceFieldUpdates(tupleUpdate);
            
            getSessionUpdate().addTupleUpdate(tupleUpdate);
        }
    }

    private void addErpFieldUpdates(final TupleUpdate tupleUpdate)
    {
        FieldUpdate field = new FieldUpdate();
        field.setName(UserProfilesForm.Field.ENVNAME.asName());
        field.setValue(m_environment);
        field.setState(VisualState.READONLY);
        tupleUpdate.addFieldUpdate(field);
        field = new FieldUpdate();
        field.setName(UserProfilesForm.Field.PROFILENAME.asName());
        field.setValue(m_userProfile.getName());
        // The profile name can be edited only when the mode is not MODIFY.
        field.setState(
            (m_mode == FourGLWebSession.DetailMode.MODIFY ? VisualState.READONLY
                : VisualState.ENABLED));
        tupleUpdate.addFieldUpdate(field);

        field = new FieldUpdate();
        field.setName(UserProfilesForm.Field.BSHELL.asName());
        // A null shell or command is shown as an empty string.
        field.setValue(m_userProfile.getBshell() != null ? m_userProfile.getBshell() : "");
        field.setState(m_userProfileEditingAllowed ?
            VisualState.ENABLED :
            VisualState.DISABLED);
        tupleUpdate.addFieldUpdate(field);
        
        field = new FieldUpdate();
        field.setName(UserProfilesForm.Field.COMMAND.asName());
        field.setValue(m_userProfile.getCommand() != null ? m_userProfile
            .getCommand() : "");
        field.setState(m_userProfileEditingAllowed ?
            VisualState.ENABLED :
            VisualState.DISABLED);
        tupleUpdate.addFieldUpdate(field);
    }

    private void addDemFieldUpdates(final TupleUpdate tupleUpdate)
    {
        FieldUpdate field = new FieldUpdate();
        field.setName(UserProfilesForm.Field.SHOWEXCLUDED.asName());
        field.setValue(getStrEnumValue(m_userProfile.getDemShowExcluded()));
        // Each DEM option is enabled only when editing is allowed and a DEM query reported DEM
        // available.
        field.setState(m_userProfileEditingAllowed ?
            (m_hasDem ? VisualState.ENABLED : VisualState.DISABLED) :
            VisualState.DISABLED);
        tupleUpdate.addFieldUpdate(field);

        field = new FieldUpdate();
        field.setName(UserProfilesForm.Field.ONLYMAIN.asName());
        field.setValue(getStrEnumValue(m_userProfile.getDemOnlyShowMainProcesses()));
        field.setState(m_userProfileEditingAllowed ?
        (m_hasDem ? VisualState.ENABLED : VisualState.DISABLED) : VisualState.DISABLED);
        tupleUpdate.addFieldUpdate(field);

        field = new FieldUpdate();
        field.setName(UserProfilesForm.Field.USEERP.asName());
        field.setValue(YesOrNo.strEnumValueOf(m_userProfile.isDemUseErpCompany()));
        field.setState(m_userProfileEditingAllowed ?
            (m_hasDem ? VisualState.ENABLED : VisualState.DISABLED) : VisualState.DISABLED);
        tupleUpdate.addFieldUpdate(field);

        field = new FieldUpdate();
        field.setName(UserProfilesForm.Field.DEFMODEL.asName());
        field.setValue(YesOrNo.strEnumValueOf(m_userProfile.isDemDefaultModel()));
        field.setState(m_userProfileEditingAllowed ?
            (m_hasDem ? VisualState.ENABLED : VisualState.DISABLED) : VisualState.DISABLED);
        tupleUpdate.addFieldUpdate(field);

        // We only use the assignments from the profile if user has DEM and
        // doesn't wan't to use the systems default model.
        final boolean configDem =
            m_hasDem && !m_userProfile.isDemDefaultModel();

        field = new FieldUpdate();
        field.setName(UserProfilesForm.Field.DEMCOMPANY.asName());
        field.setValue(m_userProfile.getDemCompany());
        field.setState(m_userProfileEditingAllowed ? (configDem ? VisualState.ENABLED
            : VisualState.DISABLED) : VisualState.DISABLED);
        tupleUpdate.addFieldUpdate(field);
        
        field = new FieldUpdate();
        field.setName(UserProfilesForm.Field.DEMCOMP_DESCR.asName());
        // The description appears only when profile DEM assignments apply; it is empty for an
        // unknown company id.
        field.setValue(configDem ? getCompanyDescr(m_userProfile.getDemCompany()) : "");
        tupleUpdate.addFieldUpdate(field);

        // The model is resolved only when configDem is true, so all three model description fields
        // stay empty otherwise.
        DemModel model =
            configDem ? getDemModel(
                m_userProfile.getDemModel(),
                m_userProfile.getDemVersion(),
                m_userProfile.getDemOptPhase()) : null;

        field = new FieldUpdate();
        field.setName(UserProfilesForm.Field.DEMMODEL.asName());
        field.setValue(StringUtils.defaultString(m_userProfile.getDemModel()));
        field.setState(m_userProfileEditingAllowed ? (configDem ? VisualState.ENABLED
            : VisualState.DISABLED) : VisualState.DISABLED);
        tupleUpdate.addFieldUpdate(field);
        
        field = new FieldUpdate();
        field.setName(UserProfilesForm.Field.DEMMODEL_DESCR.asName());
        field.setValue(model != null?model.getDescription():"");
        tupleUpdate.addFieldUpdate(field);

        field = new FieldUpdate();
        field.setName(UserProfilesForm.Field.DEMVERSION.asName());
        field.setValue(StringUtils.defaultString(m_userProfile.getDemVersion()));
        // Version and phase are read-only even when DEM applies, because they are set only by
        // choosing a model in the zoom.
        field.setState(m_userProfileEditingAllowed ? (configDem ? VisualState.READONLY
            : VisualState.DISABLED) : VisualState.DISABLED);
        tupleUpdate.addFieldUpdate(field);

        field = new FieldUpdate();
        field.setName(UserProfilesForm.Field.DEMVERSION_DESCR.asName());
        field.setValue(model == null ? "" : model.getVersionDescription());
        tupleUpdate.addFieldUpdate(field);
        
        field = new FieldUpdate();
        field.setName(UserProfilesForm.Field.DEMOPTPHASE.asName());
        field.setValue(StringUtils.defaultString(m_userProfile.getDemOptPhase()));
        field.setState(m_userProfileEditingAllowed ? (configDem ? VisualState.READONLY
            : VisualState.DISABLED) : VisualState.DISABLED);
        tupleUpdate.addFieldUpdate(field);

        field = new FieldUpdate();
        field.setName(UserProfilesForm.Field.DEMOPTPHASE_DESCR.asName());
        field.setValue(model != null?model.getPhaseDescription():"");
        tupleUpdate.addFieldUpdate(field);
    }

    private TriState getTriStateValue(final String a_value)
    {
        // Text matching neither the localized "no" label nor the "yes" label, such as an empty
        // string, gives UNDEFINED.
        TriState triStateValue = TriState.UNDEFINED;
        if (a_value.equals(getLabel("mess.no")))
        {
            triStateValue = TriState.FALSE;
        }
        else if (a_value.equals(getLabel("mess.yes")))
        {
            triStateValue = TriState.TRUE;
        }
        return triStateValue;
    }

    private String getStrEnumValue(final TriState value)
    {
        // The value is the constant's ordinal position in TriState's declaration, so reordering
        // those constants changes what the client receives.
        return String.valueOf(value.ordinal());
    }

    private void addAccessibilityFieldUpdates(final TupleUpdate tupleUpdate)
    {
        FieldUpdate field = new FieldUpdate();
        field.setName(UserProfilesForm.Field.ARIA.asName());
        field.setValue(YesOrNo.strEnumValueOf(m_userProfile.isAria()));
        field.setState(m_userProfileEditingAllowed ? VisualState.ENABLED
            : VisualState.DISABLED);
        tupleUpdate.addFieldUpdate(field);

        field = new FieldUpdate();
        field.setName(UserProfilesForm.Field.HIGHCONTRAST.asName());
        // The numeric enumValue code is sent as text, as is the skin value in
        // addAppearanceFieldUpdates.
        field.setValue(String.valueOf(m_userProfile.getHighContrast().enumValue()));
        field.setState(m_userProfileEditingAllowed ? VisualState.ENABLED
            : VisualState.DISABLED);
        tupleUpdate.addFieldUpdate(field);
    }

    private void addAppearanceFieldUpdates(final TupleUpdate tupleUpdate)
    {
        FieldUpdate field = new FieldUpdate();
        field.setName(UserProfilesForm.Field.SKIN.asName());
        field.setValue(String.valueOf(m_userProfile.getUiSkin().enumValue()));
        field.setState(m_userProfileEditingAllowed ? VisualState.ENABLED
            : VisualState.DISABLED);
        tupleUpdate.addFieldUpdate(field);
    }

    private Form createForm()
    {
        final Form form = new Form();
        // The form gets its model data first, then its command pool and toolbars, and finally the
        // pages.
        m_formDefinition.addModelDataToForm(form);
        
        addCommandsToCommandPool(form);
        addToolbars(form);
        
        final String pageLabel1 = getLabel("label.erp.settings");
        final String pageLabel2 = getLabel("label.dem.settings");
        final String pageLabel3 = getLabel("label.accessibility.settings");
        final String pageLabel4 = getLabel("label.appearance.settings");
        // The four pages use detail views 0 to 3 of the form definition, in the same order as the
        // labels above.
        final Form.Page[] pages =
            new Form.Page[]
            {
                new Form.Page(
                    pageLabel1,
                    m_formDefinition
                        .createDetailsView(0),
                    null),
                new Form.Page(
                    pageLabel2,
                    m_formDefinition
                        .createDetailsView(1),
                    null),
                new Form.Page(
                    pageLabel3,
                    m_formDefinition
                        .createDetailsView(2),
                    null),
                new Form.Page(
                    pageLabel4,
                    m_formDefinition
                        .createDetailsView(3),
                    null)
        };
        form.setPages(pages);        
        return form;
    }

    private void addCommandsToCommandPool(Form form) {
        Map<CommandId, Form.Command> commands = new HashMap<CommandId, Form.Command>();
        String importLbl = getLabel("favorites.import");
        // The import and export commands use the same label for two text arguments.
        Form.Command command = new Form.Command(m_importFavorites.getCommandId(),
                null, importLbl, importLbl, null, null, false, false, false, 0,
                (char) 0, "");
        commands.put(m_importFavorites.getCommandId(), command);
        String exportLbl = getLabel("favorites.export");
        Form.Command exportCmd = new Form.Command(m_exportFavorites.getCommandId(), null,
                exportLbl, exportLbl, null, null, false, false, false, 0, (char) 0,
                "");
        commands.put(m_exportFavorites.getCommandId(), exportCmd);
        form.setCommands(commands);
    }

    private void addToolbars(final Form a_form)
    {
        // Help is a client-side command shared by the first toolbar and the help menu.
        final CommandId clientHelp = new CommandId(CommandId.Type.CLIENT, "help.current");
        Form.ToolBar.Item tbItem =
            new Form.ToolBar.Item(
                clientHelp,
                "std:help",
                null,
                true,
                true,
                false);

        final Form.ToolBar toolBar1 =
            new Form.ToolBar(new Form.ToolBar.Item[]
            { tbItem }, true);
        a_form.addToolBar(false, toolBar1);

        final List<Form.ToolBar.Item> items = new ArrayList<Form.ToolBar.Item>();
        items.add(new Form.ToolBar.Item(
            m_commandSaveAndClose.getCommandId(),
            null,
            m_commandSaveAndClose.getDescription(),
            true,
            false,
            false));
        items.add(new Form.ToolBar.Item(
            m_commandSave.getCommandId(),
            null,
            m_commandSave.getDescription(),
            true,
            false,
            false));
        items.add(new Form.ToolBar.Item(
            m_commandRevertToSaved.getCommandId(),
            null,
            m_commandRevertToSaved.getDescription(),
            true,
            false,
            false));
        // The favorites item has no command id of its own. It shares the "std:favorites" string
        // with the favorites menu defined below.
        items.add(new Form.ToolBar.Item(
            null,
            "std:favorites",
            getLabel("label.favorite"),
            false,
            false,
            false));
        final Form.ToolBar toolBar2 =
            new Form.ToolBar(items.toArray(new Form.ToolBar.Item[items.size()]), false);
        a_form.addToolBar(false, toolBar2);

        Form.MenuItem importItem =
            new Form.MenuItem(this.m_importFavorites.getCommandId(), false, false);
        Form.MenuItem exportItem =
            new Form.MenuItem(this.m_exportFavorites.getCommandId(), false, false);
        Form.MenuItem helpItem = new Form.MenuItem(clientHelp, false, false);

        // The favorites menu holds the import and export items, which are the same command ids
        // whose states sendCommandUpdates sets.
        a_form.setMenus(new Form.Menu[] {
            new Form.Menu(
                "std:favorites",
                "favorites_menu",
                new Form.MenuItem[] {importItem, exportItem}),
            new Form.Menu(
                "std:help",
                null,
                new Form.MenuItem[] {helpItem})
        });

    }

    /**
     * Get description of a certain demo company.
     * 
     * @param a_companyId company id to extract descrionption from.
     * 
     * @return company description
     */
    private String getCompanyDescr(String a_companyId)
    {
        // Returns an empty string when the id matches no cached company.
        String descr = "";
        DemCompany company = getDemCompany(a_companyId);
        if (company != null)
        {
            descr = company.getDescription();
        }
        return descr;
    }

    /**
     * Get demo company with specific id.
     * 
     * @param a_companyId Id of company to get.
     * 
     * @return company found, or null when not found.
     */
    private DemCompany getDemCompany(final String a_companyId)
    {
        // An empty id, a non-numeric id or an empty cache all give null. For example, "12" returns
        // the cached company whose id is 12, and "12a" returns null.
        if (!StringUtils.isEmpty(a_companyId))
        {
            try
            {
                final int id = Integer.parseInt(a_companyId);
                if (m_companies != null)
                {
                    for (DemCompany company : m_companies)
                    {
                        if (company.getId() == id)
                        {
                            return company;
                        }
                    }
                }
            }
            catch (NumberFormatException nfe)
            {
                return null;
            }
        }
        return null;
    }

    /**
     * Get DEM model with a certain model+version+phase id.
     * 
     * @param a_demModel model id.
     * @param a_demVersion version of demo model to get.
     * @param a_demOptPhase optional config phase of demo model to get.
     * 
     * @return model found, or null when not found.
     */
    private DemModel getDemModel(
        final String a_demModel,
        final String a_demVersion,
        final String a_demOptPhase)
    {
        // Null inputs are treated as empty strings, so a profile without a phase matches a model
        // whose phase is "". All three parts must match exactly, including case, and the first
        // match in list order wins.
        if (m_models != null)
        {
            final String demModel =
                (a_demModel == null) ? "" : a_demModel;
            final String demVersion =
                (a_demVersion == null) ? "" : a_demVersion;
            final String demOptPhase =
                (a_demOptPhase == null) ? "" : a_demOptPhase;

            for (DemModel model : m_models)
            {
                if (model.getModel().equals(demModel) &&
                    model.getVersion().equals(demVersion) &&
                    model.getOptPhase().equals(demOptPhase))
                {
                    return model;
                }
            }
        }

        return null;
    }
}
