/*
 * Administers installed help content: it lists the language/package/version directories under the
 * configuration's help directory in a grid, deletes selected entries, and installs new content
 * from an uploaded ZIP archive. onSessionStart builds the grid form and loads the list, and every
 * reload replaces m_allContent with a fresh listing before resending tuple and command updates.
 * Installing runs in stages. onStartDetailView creates the upload target, onUploaded starts a
 * background thread that runs unpack, and checkProgress reports the percentage while that thread
 * still holds m_uploadFile, then reports the outcome once unpack has cleared it. m_uploadFile,
 * m_progress and m_unpackExceptionMessage are shared between the request thread and the unpack
 * thread.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.component.shared.VisualState;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.admin.forms.HelpContentForm;
import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.WebuiProperties;
import com.branerix.gwtui.server.io.WebServerUploadFile;
import com.branerix.gwtui.server.util.FileUtil;
import com.branerix.gwtui.server.web.FourGLWebSession;
import com.branerix.gwtui.server.web.NotifyingGridList;
import com.branerix.gwtui.server.web.Tuple;
import com.branerix.gwtui.server.web.TupleProvider;
import com.branerix.gwtui.shared.CommandId;
import com.branerix.gwtui.shared.CommandUpdate;
import com.branerix.gwtui.shared.FieldUpdate;
import com.branerix.gwtui.shared.FileUploadInfo;
import com.branerix.gwtui.shared.Form;
import com.branerix.gwtui.shared.Message;
import com.branerix.gwtui.shared.ProgressInfo;
import com.branerix.gwtui.shared.SessionUpdate;
import com.branerix.gwtui.shared.TupleUpdate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class HelpContent extends FourGLWebSession implements TupleProvider {

    private static final Logger LOG = ESAPI.getLogger(HelpContent.class);

    private final ToolbarCommand    m_commandSaveAndClose   = ToolbarCommand.createStandardCommand("file.save_and_close");
    private final ToolbarCommand    m_commandNew            = ToolbarCommand.createStandardCommand("file.new");
    private final ToolbarCommand    m_commandDelete         = ToolbarCommand.createStandardCommand("edit.delete");
    private final ToolbarCommand    m_commandRefresh        = ToolbarCommand.createStandardCommand("view.refresh");
    private HelpContentForm         m_formDefinition;
    /**
     * Grid rows in directory listing order; the selected record indexes from the grid index
     * straight into this list.
     */
    private List<HelpContentTuple>  m_allContent            = new ArrayList<HelpContentTuple>();
    private final ConfigManager     m_configManager;
    private final File              m_helpDir;
    /**
     * Non-null from onStartDetailView until unpack finishes or the upload turns out empty;
     * checkProgress treats null as meaning unpacking is over.
     */
    private WebServerUploadFile     m_uploadFile;
    /**
     * Set by unpack on a bad archive or on failure, and reset to null by checkProgress once it has
     * reported it.
     */
    private String                  m_unpackExceptionMessage;
    /**
     * Percentage from 0 to 100 of archive entries processed; the unpack thread writes it and
     * progress updates read it.
     */
    private int                     m_progress;

    public HelpContent(ApplicationState a_applState, String a_code, String a_title) {
        super(a_applState, a_code, a_title);
        setGridContainer(this);
        m_commandSaveAndClose.setEnabled(true);
        m_commandNew.setEnabled(true);
        m_commandRefresh.setEnabled(true);
        m_configManager = a_applState.getConfigManager();
        // Listing, deletion and unpacking all resolve paths against this "help" subdirectory of
        // the configuration directory.
        m_helpDir = new File(m_configManager.getConfigDir(), "help");

    }

    @Override
    public void onSessionStart() {
        SessionUpdate update = getSessionUpdate();
        update.setMode(SessionUpdate.SessionMode.OVERVIEW);
        update.setModal(false);
        update.setNcrs(true);
        update.setActive(true);
        Form form = createForm();
        update.setForm(form);
        readFromStorageAndRefreshView();
    }

    @Override
    public void onTupleSelect(int a_tuple, boolean a_ctrl, boolean a_shift) {
        super.onTupleSelect(a_tuple, a_ctrl, a_shift);
        // Whether Delete is enabled depends on the selection count, so the commands are resent
        // after every selection change.
        sendCommandUpdates();
    }

    @Override
    public boolean onSave() {
        // do nothing
        return true;
    }

    @Override
    public void deleteConfirmed() {
        // These indexes refer to rows of the current m_allContent; null rows are skipped.
        List<Integer> selected = getSelectedRecords();
        // Removals run while the properties lock is held, and the finally block releases it even
        // if a removal throws; the help fallback cache is cleared only when every removal
        // succeeded.
        WebuiProperties properties = m_configManager.getAndLockProperties();
        try {
            for (int recordIndex : selected) {
                HelpContentTuple current = m_allContent.get(recordIndex);
                if (current != null) {
                    current.remove(m_helpDir);
                }
            }
            m_configManager.clearCachedHelpFallbacks();
        } catch (IOException e) {
            LOG.error(Logger.EVENT_FAILURE, "Error deleting help content", e);
            sendMessage(Message.Severity.ERROR, "mess.help.delete", e.getMessage());
        } finally {
            m_configManager.releasePropertiesLock(properties, true);
        }
        // The selection is cleared before reloading because the old indexes would point at
        // different rows in the new listing.
        clearSelection();
        readFromStorageAndRefreshView();
    }

    @Override
    public void onRefresh() {
        readFromStorageAndRefreshView();
    }

    @Override
    public void onRevert() {
        readFromStorageAndRefreshView();
    }

    @Override
    public void onStartDetailView(int a_tuple, DetailMode a_mode) {
        // Only installing new content is supported here; any other detail mode throws.
        if (a_mode != DetailMode.NEW) {
            throw new IllegalArgumentException(a_mode.toString());
        }
        LOG.debug(Logger.EVENT_UNSPECIFIED, "onStartDetailView " + a_mode);
        m_uploadFile = new WebServerUploadFile("installhelp");
        m_uploadFile.setBinary(true);
        // Registering the upload target with the application state yields the handle that is sent
        // to the client in FileUploadInfo.
        int handle = getApplicationState().createHandle(m_uploadFile);
        FileUploadInfo uploadInfo = new FileUploadInfo(handle, false);
        getSessionUpdate().setUploadFile(uploadInfo);
    }

    /**
     * Turns the foreign separator into the platform one so that ZIP entry names resolve on either
     * system. For example, on Windows "en/core/1.0/default.html" becomes
     * "en\core\1.0\default.html"; on other systems backslashes become slashes.
     */
    private static String fixSeparators(String a_fileName) {
        char replaceChar;
        if (File.separatorChar == '\\') {
            replaceChar = '/';
        } else {
            replaceChar = '\\';
        }
        return a_fileName.replace(replaceChar, File.separatorChar);
    }

    private boolean isInsideHelpDir(File a_file) throws IOException {
        // The trailing separator stops a sibling such as "help2" from matching the prefix, and
        // canonical paths resolve ".." segments before the comparison.
        String base = m_helpDir.getCanonicalPath() + File.separator;
        return a_file.getCanonicalPath().startsWith(base);
    }

    /**
     * Runs on the upload thread. The first pass counts the entries and requires some entry name
     * ending in default.html; without one it records a format message and extracts nothing. The
     * second pass writes each file entry under the help directory and rejects any entry that
     * resolves outside it. Failures are stored for checkProgress. The finally block closes the
     * archive, destroys the upload and clears m_uploadFile, which is the signal checkProgress
     * waits for.
     */
    private void unpack() {
        if (m_uploadFile == null) {
            return;
        }
        ZipFile zip = null;
        try {
            zip = new ZipFile(m_uploadFile.getFile());
            boolean isDHTML = false;
            int nEntries = 0;
            Enumeration<?> zipFileEntries = zip.entries();
            while (zipFileEntries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
                if(!isDHTML && entry.getName().endsWith("default.html")) {
                    isDHTML = true;
                }
                nEntries++;
            }
            // Reaching the second pass means at least one entry exists, so nEntries is never zero
            // in the progress division below.
            if (!isDHTML) {
                m_unpackExceptionMessage = getLabel("mess.help.bad.format");
                return;
            }
            zipFileEntries = zip.entries();
            int i = 0;
            while (zipFileEntries.hasMoreElements()) {
                i++;
                ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
                String currentEntry = entry.getName();
                currentEntry = fixSeparators(currentEntry);
                // Directory entries are skipped because copyInputStreamToFile creates the parent
                // directories of each file target.
                if(!entry.isDirectory()) {
                    File target = FileUtil.getFile(m_helpDir, currentEntry);
                    if (!isInsideHelpDir(target)) {
                        throw new IOException("Invalid entry in help archive: " + entry.getName());
                    }
                    FileUtils.copyInputStreamToFile(zip.getInputStream(entry), target);
                }
                // Progress counts all entries, directories included; with 3 entries it goes 33,
                // 66, 100 by integer division.
                m_progress = 100 * i / nEntries;
            }
        } catch (RuntimeException | IOException e) {
            LOG.error(Logger.EVENT_FAILURE, "Error installing help content", e);
            m_unpackExceptionMessage = e.getMessage();
        } finally {
            IOUtils.closeQuietly(zip);
            m_uploadFile.destroy();
            m_uploadFile = null;
        }
    }

    /**
     * While unpack still holds m_uploadFile, sends the current percentage and returns true. Once
     * the field is null, it reports either the stored error or success and returns false; on
     * success it also reloads the grid and clears the help fallback cache.
     */
    @Override
    public boolean checkProgress() {
        if (m_uploadFile == null) {
            if (m_unpackExceptionMessage != null) {
                sendMessage(Message.Severity.ERROR, "mess.help.not.installed", m_unpackExceptionMessage);
                m_unpackExceptionMessage = null;
            } else {
                sendMessage(Message.Severity.INFO, "mess.help.installed");
                onRefresh();
                m_configManager.clearCachedHelpFallbacks();
            }
        } else {
            List<String> messages = new ArrayList<String>();
            messages.add("");
            ProgressInfo progress = new ProgressInfo(getLabel("label.unpack"), m_progress, true, null, messages);
            getSessionUpdate().setProgress(progress);
        }
        return m_uploadFile != null;
    }

    @Override
    public void onUploaded(int a_handle) {
        // A missing upload target or an empty path means nothing was uploaded, so the state is
        // reset and no unpacking starts.
        if (m_uploadFile == null || m_uploadFile.getPath().isEmpty()) {
            m_unpackExceptionMessage = null;
            m_uploadFile = null;
            return;
        }
        Thread t = new Thread() {
            @Override
            public void run() {
                unpack();
            }
        };
        // Progress is reset before the thread starts so that the first report does not show a
        // value left over from an earlier install.
        m_progress = 0;
        t.start();
        List<String> messages = new ArrayList<String>();
        messages.add("");
        ProgressInfo progress = new ProgressInfo(getLabel("label.unpack"), m_progress, true, null, messages);
        // An initial progress update is sent and the session is marked running, while unpacking
        // carries on in the background.
        getSessionUpdate().setProgress(progress);
        getSessionUpdate().setRunning(true);
    }

    private void readFromStorageAndRefreshView() {
        // The fresh listing is wrapped in a NotifyingGridList with this session as its container,
        // and the dirty flag is cleared because the view now matches the disk.
        m_allContent = new NotifyingGridList<HelpContentTuple>(getInstalledHelp(), this);
        setDirty(false);

        sendTupleUpdatesForGrid();
        sendCommandUpdates();
    }

    private void sendCommandUpdates() {
        SessionUpdate update = getSessionUpdate();
        m_commandDelete.setEnabled(getSelectedTuplesCount() > 0);
        update.addCommandUpdate(m_commandDelete.getCommandUpdate());
        update.addCommandUpdate(m_commandSaveAndClose.getCommandUpdate());
        update.addCommandUpdate(m_commandNew.getCommandUpdate());
        update.addCommandUpdate(m_commandRefresh.getCommandUpdate());
        CommandUpdate command = new CommandUpdate();
        command.setId(new CommandId(CommandId.Type.STANDARD, "file.close"));
        command.setState(VisualState.ENABLED);
        update.addCommandUpdate(command);
    }

    private Form createForm() {
        Form form = new Form();
        m_formDefinition = HelpContentForm.getInstance(getApplicationState());
        m_formDefinition.addModelDataToForm(form);
        addRightToolbar(form);
        addLeftToolbar(form);
        form.setPages(new Form.Page[]{ new Form.Page("Form 1", new Form.Field[]{}, m_formDefinition.createGridView()) });
        return form;
    }

    private void addLeftToolbar(Form form) {
        Form.ToolBar toolBar = new Form.ToolBar(new Form.ToolBar.Item[]{
            new Form.ToolBar.Item(m_commandSaveAndClose.getCommandId(), null, null, true, false, false),
            new Form.ToolBar.Item(m_commandNew.getCommandId(), null, null, true, false, false),
            new Form.ToolBar.Item(m_commandDelete.getCommandId(), null, null, true, false, false),
            new Form.ToolBar.Item(m_commandRefresh.getCommandId(), null, null, true, false, false),}, false);
        form.addToolBar(false, toolBar);
    }

    /**
     * Walks three directory levels under the help directory (language, package, version). The
     * first two levels must be directories, but every entry at the version level becomes a row;
     * for example, help/en/core/2.1 gives the row ("en", "core", "2.1"). A missing help directory
     * yields an empty list.
     */
    private List<HelpContentTuple> getInstalledHelp() {
        List<HelpContentTuple> tuples = new ArrayList<HelpContentTuple>();

        if (m_helpDir.exists() && m_helpDir.isDirectory()) {
            File[] codes = m_helpDir.listFiles();
            for (int i = 0; i < codes.length; i++) {
                if (codes[i].exists() && codes[i].isDirectory()) {
                    File[] packages = codes[i].listFiles();
                    for (int j = 0; j < packages.length; j++) {
                        if (packages[j].exists() && packages[j].isDirectory()) {
                            File[] versions = packages[j].listFiles();
                            for (int k = 0; k < versions.length; k++) {
                                HelpContentTuple tuple = new HelpContentTuple(codes[i].getName(), packages[j].getName(), versions[k].getName());
                                tuples.add(tuple);
                            }
                        }
                    }
                }
            }
        }
        return tuples;
    }

    @Override
    public List<? extends Tuple> getGridTuples() {
        return m_allContent;
    }

    /**
     * One grid row naming an installed help version by its three directory names; all of its field
     * updates are read-only.
     */
    private static class HelpContentTuple extends SessionTuple {

        private final String m_languageCode;
        private final String m_package;
        private final String m_version;

        HelpContentTuple(String a_language, String a_package, String a_version) {
            m_languageCode = a_language;
            m_package = a_package;
            m_version = a_version;
        }

        /**
         * Deletes the version directory, then removes the package and language directories if that
         * left them empty. The order matters because each parent can only become empty after its
         * child is gone.
         */
        public void remove(File a_parent) throws IOException {
            FileUtils.deleteDirectory(FileUtil.getFile(a_parent, m_languageCode + "/" + m_package + "/" + m_version));
            deleteIfEmpty(FileUtil.getFile(a_parent, m_languageCode + "/" + m_package));
            deleteIfEmpty(FileUtil.getFile(a_parent, m_languageCode));
        }

        @Override
        public TupleUpdate getTupleUpdate(int a_tupleNumber) {
            // Carries the row's state plus the three read-only fields under the row number the
            // grid asks for.
            TupleUpdate tupleUpdate = new TupleUpdate();
            tupleUpdate.setNumber(a_tupleNumber);
            tupleUpdate.setTupleState(getTupleState());
            tupleUpdate.addFieldUpdate(getLanguageCodeUpdate());
            tupleUpdate.addFieldUpdate(getPackageUpdate());
            tupleUpdate.addFieldUpdate(getVersionUpdate());
            return tupleUpdate;
        }

        FieldUpdate getLanguageCodeUpdate() {
            FieldUpdate fieldUpdate = new FieldUpdate();
            fieldUpdate.setState(VisualState.READONLY);
            fieldUpdate.setName(HelpContentForm.FormField.LANGUAGE.asName());
            fieldUpdate.setValue(m_languageCode);
            return fieldUpdate;
        }

        FieldUpdate getPackageUpdate() {
            FieldUpdate fieldUpdate = new FieldUpdate();
            fieldUpdate.setState(VisualState.READONLY);
            fieldUpdate.setName(HelpContentForm.FormField.PACKAGE.asName());
            fieldUpdate.setValue(m_package);
            return fieldUpdate;
        }

        FieldUpdate getVersionUpdate() {
            FieldUpdate fieldUpdate = new FieldUpdate();
            fieldUpdate.setState(VisualState.READONLY);
            fieldUpdate.setName(HelpContentForm.FormField.VERSION.asName());
            fieldUpdate.setValue(m_version);
            return fieldUpdate;
        }

        /**
         * Removes the directory only when it has no entries left.
         */
        private static void deleteIfEmpty(File a_directory) throws IOException {
            if (a_directory.listFiles().length == 0) {
                FileUtils.deleteDirectory(a_directory);
            }
        }

    }

}
