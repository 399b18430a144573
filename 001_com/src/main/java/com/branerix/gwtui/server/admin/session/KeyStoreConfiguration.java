/*
 * Server side of the HTTPS keystore administration form. onSessionStart checks that the web server
 * supports HTTPS and that its keystore can be configured, then builds a KeyStoreConfigState and
 * the form and pushes the initial field and command states. Toolbar commands arrive in
 * onFormCommand: editing enables the subject fields, the default-host command fills the common
 * name, creating the keystore first asks for confirmation answered in onOptionSelect, CSR
 * generation starts a download, and the import commands open an upload finished in onUploaded.
 * After each change that alters the state, the field values are sent again, and the command states
 * as well where enablement can change.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.ConfigurationException;
import com.branerix.gwtui.server.IsHandleStore;
import com.branerix.gwtui.server.admin.forms.BasicForm;
import com.branerix.gwtui.server.admin.forms.KeyStoreConfigurationForm;
import com.branerix.gwtui.server.io.WebServerUploadFile;
import com.branerix.gwtui.server.ln.KeystoreException;
import com.branerix.gwtui.server.security.Status;
import com.branerix.gwtui.server.util.HostUtil;
import com.branerix.gwtui.server.web.FourGLWebSession;
import com.branerix.gwtui.server.webserver.HttpsKeyStore;
import com.branerix.gwtui.server.webserver.WebServer;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.CommandUpdate;
import com.branerix.gwtui.shared.FileUploadInfo;
import com.branerix.gwtui.shared.Form;
import com.branerix.gwtui.shared.Input;
import com.branerix.gwtui.shared.Message;
import com.branerix.gwtui.shared.Option;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.TupleUpdate;
import com.branerix.gwtui.shared.commands.FourGLCommand;
import com.branerix.gwtui.shared.events.ChangeInfo;
import com.branerix.gwtui.shared.events.FocusInfo;

import java.io.IOException;
import java.security.KeyStoreException;

public class KeyStoreConfiguration extends FourGLWebSession
{
    /**
     * Option ids of the overwrite confirmation; onOptionSelect compares the returned id with
     * OPTION_OK.
     */
    private final static String OPTION_OK = "OK";
    private final static String OPTION_CANCEL = "Cancel";

    private final ToolbarCommand m_editCertDetails =
        ToolbarCommand.createFormCommand(KeyStoreConfigurationForm.Field.EDIT_DETAILS.name());
    private final ToolbarCommand m_setDefaultHostname =
        ToolbarCommand.createFormCommand(KeyStoreConfigurationForm.Field.CERT_CN_DEFAULT.name());
    private final ToolbarCommand m_createHttpsCommand =
        ToolbarCommand.createFormCommand(KeyStoreConfigurationForm.Field.CREATE_HTTPS.name());
    private final ToolbarCommand m_generateCsrCommand =
        ToolbarCommand.createFormCommand(KeyStoreConfigurationForm.Field.GENERATE_CSR.name());
    private final ToolbarCommand m_importReplyCommand =
        ToolbarCommand.createFormCommand(KeyStoreConfigurationForm.Field.IMPORT_REPLY.name());
    private final ToolbarCommand m_importCertCommand =
        ToolbarCommand.createFormCommand(KeyStoreConfigurationForm.Field.IMPORT_CERT.name());

    /**
     * The application object doubles as the handle store for upload handles and CSR downloads.
     */
    private final IsHandleStore m_handleStore;
    /**
     * Set only in onSessionStart when HTTPS is supported and the keystore can be configured.
     */
    private KeyStoreConfigState m_keyStoreState;
    private WebServer m_webServer;
    private BasicForm m_formDefinition;

    public KeyStoreConfiguration(ApplicationState application, String code, String title)
    {
        super(application, code, title);
        m_handleStore = application;
    }

    @Override
    public void onSessionStart()
    {
        m_formDefinition = new KeyStoreConfigurationForm(getApplicationState());

        SessionUpdate update = getSessionUpdate();
        update.setMode(SessionUpdate.SessionMode.DETAIL);
        update.setModal(false);

        try
        {
            m_webServer = WebServer.getInstance();

            if (m_webServer.isHttpsSupported())
            {
                HttpsKeyStore keystore = m_webServer.getKeyStore();
                // A null keystore is still accepted here; KeyStoreConfigState then falls back to
                // the default keystore or the Tomcat file.
                if (keystore != null && !keystore.isConfigurable())
                {
                    sendMessage(Message.Severity.INFO, "mess.https.keystore.unsupported");
                }
                else
                {
                    // Passing true lets the state generate a new default keystore when none of the
                    // candidates loads.
                    m_keyStoreState = new KeyStoreConfigState(keystore, m_webServer.getType(), true);
                    
                    Form form = createForm();

                    update.setForm(form);

                    // Field values go out before command states, and both only after the form is
                    // set on the update.
                    sendFieldUpdates();
                    sendCommandUpdates();
                }
            }
            else
            {
                sendMessage(Message.Severity.INFO, "mess.tomcat.jboss.support");
            }
        }
        catch (ConfigurationException e)
        {
            sendMessage(Message.Severity.ERROR, "mess.config.read.failure", e.getMessage());
        }
    }

    @Override
    public void onFormCommand(FourGLCommand commandInfo)
    {
        CommandId commandId = commandInfo.getCommandId();
        try
        {
            if (commandId.equals(m_editCertDetails.getCommandId()))
            {
                // Only makes the subject fields editable; nothing is written until the user
                // confirms through the create command.
                m_keyStoreState.setEnabled(true);
                sendFieldUpdates();
                sendCommandUpdates();
            }
            else if (commandId.equals(m_setDefaultHostname.getCommandId()))
            {
                // Sets the common name to the fully qualified name of the local host; command
                // states are not resent because editing stays enabled.
                m_keyStoreState.handleChange(
                    KeyStoreConfigurationForm.Field.CERT_CN,
                    HostUtil.getFullyQualifiedHostName(HostUtil.getLocalHostName()));
                sendFieldUpdates();
            }
            else if (commandId.equals(m_createHttpsCommand.getCommandId()))
            {                  
                // Does not commit at once: it shows a warning with OK as the default and Cancel,
                // and the commit happens in onOptionSelect when OK comes back.
                SessionUpdate update = getSessionUpdate();
                Input input = new Input();
                Message message = new Message();
                message.setSeverity(Message.Severity.WARNING);
                message.setText(getLabel("mess.keystore.prompt.overwrite"));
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
            }
            else if (commandId.equals(m_generateCsrCommand.getCommandId()))
            {
                // The CSR is written into a downloader registered in the handle store, and
                // completeDownload passes it to the client through the session update.
                SingleFileDownloader downloadFile = m_keyStoreState.createCsr(m_handleStore);
                downloadFile.completeDownload(getSessionUpdate());
            }
            else if (commandId.equals(m_importReplyCommand.getCommandId()) ||
                commandId.equals(m_importCertCommand.getCommandId()))
            {
                // The command name becomes the upload id, which handleUpload later compares with
                // the IMPORT_REPLY name to choose the import type.
                WebServerUploadFile uploadFile = new WebServerUploadFile(commandId.getName());
                int handle = m_handleStore.createHandle(uploadFile);
                FileUploadInfo uploadInfo = new FileUploadInfo(handle, false);
                getSessionUpdate().setUploadFile(uploadInfo);
                // The state keeps the handle so that onUploaded can match the finished upload to
                // this request.
                m_keyStoreState.uploadFile(handle, uploadFile);
            }
        }
        catch (IOException e)
        {
           sendMessage(Message.Severity.ERROR, Status.FAILURE_UPDATE.getKey(), e.getMessage());
        }
        catch (KeystoreException e)
        {
            sendMessage(Message.Severity.ERROR, Status.FAILURE_UPDATE.getKey(), e.getMessage());
        }
    }

    @Override
    public void onOptionSelect(String option)
    {
        // Cancel or any other option leaves the keystore and the form unchanged.
        if (OPTION_OK.equals(option))
        {
            try
            {
                // commit rebuilds and writes the keystore only if editing was enabled; the form is
                // then marked clean and refreshed, which also re-enables the CSR and import
                // commands.
                m_keyStoreState.commit();
                setDirty(false);
                sendMessage(Status.SUCCESS_GENERATION);
                sendFieldUpdates();
                sendCommandUpdates();
            }
            catch (IOException e)
            {
                sendMessage(Message.Severity.ERROR, Status.FAILURE_UPDATE.getKey(), e.getMessage());
            }
        }
    }

    @Override 
    public void onUploaded(int handle)
    {
        // Uploads whose handle does not match the pending one are ignored.
        if (m_keyStoreState.hasUpload(handle))
        {
            try
            {
                Status importResult = m_keyStoreState.handleUpload(handle);
                sendMessage(importResult);
                sendFieldUpdates();
            }
            catch (KeyStoreException e)
            {
                // The exception message is attached as the details of the upload failure status
                // before it is shown.
                Status failureStatus = Status.FAILURE_UPLOAD_FILE;
                failureStatus.setDetails(e.getMessage());
                sendMessage(failureStatus);
            }
        }
    }

    @Override
    public boolean onChangeEvent(ChangeInfo changeInfo, FocusInfo focusInfo)
    {
        // A false result from handleChange, such as for a non-subject field, also clears the dirty
        // flag, and no updates are sent.
        KeyStoreConfigurationForm.Field field = KeyStoreConfigurationForm.Field.toEnum(changeInfo.getField());
        boolean success = m_keyStoreState.handleChange(field, changeInfo.getValue());
        setDirty(success);
        if (success)
        {
            sendFieldUpdates();
            sendCommandUpdates();
        }
        return success;
    }

    private Form createForm()
    {
        // Toolbars are added before the model data, and the form has a single page holding the
        // details view.
        Form form = new Form();
        addRightToolbar(form);
        addLeftToolbar(form);
        m_formDefinition.addModelDataToForm(form);
        Form.Page page1 = new Form.Page("Form 1", m_formDefinition.createDetailsView(), null);
        form.setPages(new Form.Page[] { page1 });
        return form;
    }

    private void addLeftToolbar(Form form)
    {
        Form.ToolBar.Item item1;
        Form.ToolBar.Item item2;

        // The standard save-and-close and close commands are labelled OK and Cancel.
        CommandId cmdId1 = new CommandId(CommandId.Type.STANDARD, "file.save_and_close");
        CommandId cmdId2 = new CommandId(CommandId.Type.STANDARD, "file.close");
        item1 = new Form.ToolBar.Item(cmdId1, null, getLabel("mess.ok"), false, false, false);
        item2 = new Form.ToolBar.Item(cmdId2, null, getLabel("mess.cancel"), false, false, false);

        Form.ToolBar toolBar2 = new Form.ToolBar(new Form.ToolBar.Item[] { item1,item2 }, false);
        form.addToolBar(false, toolBar2);
    }
    
    private void sendFieldUpdates()
    {
        SessionUpdate update = getSessionUpdate();

        TupleUpdate tuple = new TupleUpdate();
        // All fields belong to the single record number 1, and all ten are sent each time so the
        // client always gets the complete current state.
        tuple.setNumber(1);
        tuple.addFieldUpdate(m_keyStoreState.getFieldUpdate(KeyStoreConfigurationForm.Field.KEYSTORE_PATH));
        tuple.addFieldUpdate(m_keyStoreState.getFieldUpdate(KeyStoreConfigurationForm.Field.CERT_CN));
        tuple.addFieldUpdate(m_keyStoreState.getFieldUpdate(KeyStoreConfigurationForm.Field.CERT_OU));
        tuple.addFieldUpdate(m_keyStoreState.getFieldUpdate(KeyStoreConfigurationForm.Field.CERT_O));
        tuple.addFieldUpdate(m_keyStoreState.getFieldUpdate(KeyStoreConfigurationForm.Field.CERT_L));
        tuple.addFieldUpdate(m_keyStoreState.getFieldUpdate(KeyStoreConfigurationForm.Field.CERT_S));
        tuple.addFieldUpdate(m_keyStoreState.getFieldUpdate(KeyStoreConfigurationForm.Field.CERT_C));
        tuple.addFieldUpdate(m_keyStoreState.getFieldUpdate(KeyStoreConfigurationForm.Field.CERT_FROM));
        tuple.addFieldUpdate(m_keyStoreState.getFieldUpdate(KeyStoreConfigurationForm.Field.CERT_UNTIL));
        tuple.addFieldUpdate(m_keyStoreState.getFieldUpdate(KeyStoreConfigurationForm.Field.SELF_SIGNED));
        update.addTupleUpdate(tuple);
    }

    /**
     * Save and close, close, edit details and create HTTPS are always enabled; the default-host
     * command is enabled only while editing, and CSR and both imports only while not editing.
     */
    private void sendCommandUpdates()
    {
        SessionUpdate update = getSessionUpdate();

        CommandUpdate command;

        command = new CommandUpdate();
        command.setId(new CommandId(CommandId.Type.STANDARD, "file.save_and_close"));
        command.setState(VisualState.ENABLED);
        update.addCommandUpdate(command);

        command = new CommandUpdate();
        command.setId(new CommandId(CommandId.Type.STANDARD, "file.close"));
        command.setState(VisualState.ENABLED);
        update.addCommandUpdate(command);

        m_editCertDetails.setEnabled(true);
        update.addCommandUpdate(m_editCertDetails.getCommandUpdate());

        m_setDefaultHostname.setEnabled(m_keyStoreState.isEnabled());
        update.addCommandUpdate(m_setDefaultHostname.getCommandUpdate());

        m_createHttpsCommand.setEnabled(true);
        update.addCommandUpdate(m_createHttpsCommand.getCommandUpdate());

        m_generateCsrCommand.setEnabled(!m_keyStoreState.isEnabled());
        update.addCommandUpdate(m_generateCsrCommand.getCommandUpdate());

        m_importReplyCommand.setEnabled(!m_keyStoreState.isEnabled());
        update.addCommandUpdate(m_importReplyCommand.getCommandUpdate());

        m_importCertCommand.setEnabled(!m_keyStoreState.isEnabled());
        update.addCommandUpdate(m_importCertCommand.getCommandUpdate());
    }

    private void sendMessage(Status result)
    {
        // Successful results are shown as INFO and all others as ERROR; details, when present, are
        // wrapped in the "label.details" text, otherwise an empty string is passed.
        Message.Severity severity =
        result.isSuccess() ? Message.Severity.INFO : Message.Severity.ERROR;
        sendMessage(
            severity,
            result.getKey(),
            result.hasDetails() ? getLabel("label.details", result.getDetails()) : "");
    }

}
