/*
 * Installs and uninstalls one installable unit as a web adapter, leaving server-specific work to
 * abstract hooks in subclasses. init reads installer variables and the already installed units.
 * When an older copy of the same unit exists, it also builds a backup directory name. install then
 * runs these steps in order: read the saved file list, stop the server, back up and clear the web
 * directory on upgrade, copy files, trim dependencies, unpack the WAR, create the config directory
 * and a shortcut, and save the file list. Both install and uninstall call init first, because
 * every other step reads the fields it sets. The file list is a static vector shared by all
 * instances.
 */
package com.branerix.install.webserver;

import com.branerix.install.InstallerAction;
import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;
import com.branerix.install.utils.Unpack;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public abstract class BaseAdapterAction extends InstallerAction {

	/**
	 * Install root taken from INSTALLER_USER_INSTALL_DIR; the adapter's own files go under
	 * <root>/<IU key>.
	 */
	protected String m_DestinationDirectory = "";
	/**
	 * Stays empty unless init finds an installed unit with the same key; install treats an empty
	 * value as a fresh install and skips the backup and web-dir removal.
	 */
	protected String m_BackupDir = "";
	protected String m_ProductKey = "";
	protected String m_AJP_Port = "";
	protected String m_configDir = "";
	protected String m_HTTP_PortNo = "";
	protected String m_ShortcutDir = "";
	/**
	 * Static, so it is shared by every instance; init replaces it with a new empty vector and
	 * removeInstalledFiles sets it to null, so init must run again before the next use.
	 */
	protected static Vector<String> m_InstalledFiles = null;
	protected String m_iconFile = "";
	protected InstallableUnit m_iu = null;
	/**
	 * Set true once the old web directory may have been removed, and false again after the WAR is
	 * unpacked.
	 */
	protected boolean m_rollback = false;
	/**
	 * Number of entries read from the saved list before copying; zero means no earlier files were
	 * recorded, which skips the backup path.
	 */
	protected int m_orgNumInstalledFiles = 0;

	protected abstract void addPathToBackupFilter(String p_Path,
			Vector<String> p_Filter) throws Exception;

	// further adapter class specific methods:-------------------------
	protected abstract void preInstall() throws Exception;

	protected abstract void postInstall() throws Exception;

	protected abstract void preUninstall() throws Exception;

	protected abstract void postUninstall() throws Exception;

	protected abstract String getXMLConfigFileContent() throws Exception;

	protected abstract Hashtable<String, String> getIgnoreTable()
			throws Exception;

	@Deprecated
	protected abstract void preRollback() throws Exception;

	@Deprecated
	protected abstract void postRollback() throws Exception;

	/**
	 * Called by handleException only when support, destination directory and IU are all set; its
	 * returned text starts the abort message.
	 */
	protected abstract String onError() throws Exception;

	protected abstract String getPortNumber(String p_PortName);

	protected abstract void stopServer() throws Exception;

	protected abstract void removeAll() throws Exception;

	protected abstract String getWebDir();

	protected abstract String getLoginURL(InstallableUnit k_IU);

	protected abstract String getSelectedDependency();

	/**
	 * Consulted only on an upgrade, that is when entries were read and a backup directory name
	 * exists.
	 */
	protected abstract boolean doBackup();

	// ---------------------------------------------------------------

	public boolean skip() {
		return false;
	}

	/**
	 * Example of the backup name: key ABC, installed version 1.0 build 5, product version 2.0
	 * build 7 gives <root>/Backups/ABC_1.0_5_2.0_7.
	 */
	public void init() throws Exception {

		m_iu = m_support.getCurrentIU();

		// Get/Set current values from installer
		m_DestinationDirectory = m_support
				.substitute("INSTALLER_USER_INSTALL_DIR");
		// The existing units must be read before getExistingIU is queried here and in
		// removeOldStyleShortcut.
		FindExistingIUs.readExistingIUs(m_support, m_DestinationDirectory);

		InstallableUnit existingIU = FindExistingIUs.getExistingIU(m_support,
				m_iu.getKey());
		if (existingIU != null) {
			m_BackupDir = m_DestinationDirectory + File.separator + "Backups"
					+ File.separator + m_iu.getKey() + "_"
					+ existingIU.getVersion() + "_" + existingIU.getBuild()
					+ "_"
					+ m_support.substitute("INSTALLER_PRODUCT_VERSION_NUMBER")
					+ "_"
					+ m_support.substitute("INSTALLER_PRODUCT_BUILD_NUMBER");
		}

		m_ProductKey = m_support.substitute("INSTALLER_PRODUCT_KEY");
		m_AJP_Port = getPortNumber("WEBSERVER_AJP_PORT");
		m_HTTP_PortNo = getPortNumber("WEBSERVER_HTTP_PORT");
		m_ShortcutDir = m_support.substitute("INSTALLER_USER_SHORTCUTS");

		// A fresh vector discards any entries left by an earlier action that shares this static
		// field.
		m_InstalledFiles = new Vector<String>();
	}

	public void install() throws Exception {

		try {
			init();

			LogFile.Log("------", 0);
			LogFile.Log("Start Adapter installation", 0);
			LogFile.Log("Init adapter install: " + m_iu.getExtendedDesc(),
					0);
			LogFile.Log("Short name Adapter: " + m_iu.getKey(), 0);
			LogFile.Log("Type adapter: " + m_iu.getType(), 0);
			LogFile.Log("Adapter dir: " + m_iu.getDir(), 0);

			// The list lives at <root>/<key>/InstalledFiles and is read here and rewritten at the
			// end of install.
			String installedFilesPath = m_DestinationDirectory
					+ File.separator + m_iu.getKey() + File.separator
					+ "InstalledFiles";

			// Read list of installed files
			m_support.setProgressStatusText(InstallerUtils.getLabel(m_support,
					"L_READ_INSTALLED_FILES"));
			InstallerUtils.readInstalledFiles(installedFilesPath,
					m_InstalledFiles);
			// Counted before copying, so the count reflects only what a previous installation
			// recorded.
			m_orgNumInstalledFiles = m_InstalledFiles.size();
			m_support.setProgressStatusText("");

			// Stop webserver
			m_support.setProgressStatusText(InstallerUtils.getLabel(m_support,
					"L_STOP_WEBSERVER"));
			// The server is stopped before preInstall and before any file is copied or removed.
			stopServer();

			// Do web server specific things before copy files
			preInstall();

			// if adapter not found there is no installed files.
			if (m_orgNumInstalledFiles != 0) {
				if (!m_BackupDir.equals("")) {
					// This is not a new installation. It's an upgrade.
					// Make a backup.
					if (doBackup()) {
						m_support.setProgressStatusText(InstallerUtils
								.getLabel(m_support, "L_CREATE_BACKUP"));
						createBackup(); // also removes backupdir if exist
					}

					m_support.setProgressStatusText(InstallerUtils.getLabel(
							m_support, "L_REMOVE_WEBDIR"));
					// delete web directory
					removeWebDir();
					m_support.setProgressStatusText("");
				}
			}
			m_rollback = true;

			// copy installer files to destination
			String sourceDir = m_iu.getDir();
			String targetDir = m_DestinationDirectory + File.separator
					+ m_iu.getKey();

			String copyFromCopyList = InstallerUtils.getLabel1(m_support,
					"L_COPY_FROMCOPYLIST", m_iu.getExtendedDesc());

			m_support.setProgressStatusText(copyFromCopyList);

			// Receives the shared list, which is later saved back as the new InstalledFiles file.
			InstallerUtils.copyFilesFromCopyList(m_support, sourceDir,
					targetDir, m_InstalledFiles);
			InstallerUtils.installLanguage(m_support, sourceDir, targetDir);

			RemoveMultipleDependencies();

			String installing = InstallerUtils.getLabel1(m_support,
					"M_INSTALLING", m_iu.getExtendedDesc());

			m_support.setProgressStatusText(installing);
			LogFile.Log("Installing: " + m_iu.getExtendedDesc(),
					0);

			// call class specific method
			this.deployWARFile();

			m_rollback = false;

			// Created after deployment and kept in m_configDir for postInstall.
			m_configDir = createConfigDir();

			this.postInstall(); // Web server specific things after copy files

			// create smart links
			createAdapterShortcut();

			m_support.setProgressStatusText(InstallerUtils.getLabel(m_support,
					"L_LIST_INSTALLED_FILES"));
			// Reached only when every earlier step has succeeded; an exception before this goes to
			// handleException and the list is not written.
			InstallerUtils
					.saveInstalledFiles(installedFilesPath, m_InstalledFiles);
			m_support.setProgressStatusText("");

			LogFile.Log(m_iu.getExtendedDesc() + " installed successfully.",
					0);

		} catch (Exception e) {
			handleException(e);
		}
	}

	/**
	 * Mirrors install: stop the server, run preUninstall, remove shortcuts, remove files, clean
	 * the backup and empty folders, then run postUninstall.
	 */
	public void uninstall() throws Exception {
		try {
			init();

			stopServer();

			LogFile.Log("Init adapter uninstall: " + m_iu.getExtendedDesc(),
					0);

			// call class specific method
			this.preUninstall();

			removeOldStyleShortcut();
			// delete shortcut defined in new installer
			removeSmartLinks();

			// if uninstall all then remove all files
			if (m_support.substitute("INSTALLER_U_UNINST_ALL").equals("1")) {
				removeAll();
			} else {
				removeInstalledFiles();
			}

			// Deletes the temporary <key>_backup folder that createBackup uses, then prunes empty
			// folders under the adapter directory.
			GeneralUtils.removeAllFilesAndFolders(GeneralUtils
					.fixFileName(m_DestinationDirectory + File.separator
							+ m_iu.getKey() + "_backup"), false);
			GeneralUtils.removeAllEmptyFolders(m_DestinationDirectory
					+ File.separator + m_iu.getKey(), false);

			// call class specific method
			this.postUninstall();

			LogFile.Log(m_iu.getExtendedDesc() + " uninstalled successfully",
					0);
		} catch (Exception ex) {
			// Any failure is logged and turned into an abort whose message is the E_UNINSTALL
			// label followed by the exception text.
			String errorMsg = InstallerUtils.getLabel1(m_support, "E_UNINSTALL",
					m_iu.getExtendedDesc());
			LogFile.Log("Error uninstalling " + m_iu.getExtendedDesc(),
					10);
			InstallerUtils.abort(m_support, errorMsg + "; " + ex.getMessage(),
					ex);
		}
	}

	/**
	 * Reads the saved list, drops entries under <root>/<key>/config, removes the rest through
	 * InstallerUtils, then deletes the list file itself.
	 */
	protected void removeInstalledFiles() throws IOException {
		String installedFilesPath = m_DestinationDirectory + File.separator
				+ m_iu.getKey() + File.separator + "InstalledFiles";

		String readInstall = InstallerUtils.getLabel(m_support,
				"M_READ_INSTALLED_FILES");
		m_support.setProgressStatusText(readInstall);

		// Read list of installed files
		InstallerUtils.readInstalledFiles(installedFilesPath, m_InstalledFiles);
		m_support.setProgressStatusText("");

		String uninstallFiles = InstallerUtils.getLabel1(m_support,
				"M_REMOVING_ADAPTER", m_iu.getExtendedDesc());
		m_support.setProgressStatusText(uninstallFiles);

		String skipConfig = m_DestinationDirectory + File.separator
				+ m_iu.getKey() + File.separator + "config";
		int num = m_InstalledFiles.size();
		// Filtering works on a clone, so the shared vector is not changed while entries are
		// removed.
		@SuppressWarnings("unchecked")
		Vector<String> CopyInstalledFile = (Vector<String>) m_InstalledFiles
				.clone();

		// skip config dir, it contains configuration for other adapter.
		for (int i = 0; i < num; ++i) {
			// After a removal, i and num both step back so the element that moved into slot i is
			// checked next. Example: [a, cfg/x, b] with num 3; at i 1 cfg/x is removed, i returns
			// to 1 after the increment and sees b, and num becomes 2.
			if (CopyInstalledFile.elementAt(i).contains(skipConfig)) {
				CopyInstalledFile.removeElementAt(i);
				--i;
				--num;
			}
		}

		InstallerUtils.removeInstalledFiles(m_support.substitute("INSTALLER_USER_INSTALL_DIR"), CopyInstalledFile, m_ProductKey,
				true);
		// Cleared after use; a later call needs init to recreate the vector.
		m_InstalledFiles = null;

		File installedFiles = new File(installedFilesPath);
		if (installedFiles.exists()) {
			// A failed delete is only logged at level 30, and uninstall continues.
			if (!installedFiles.delete()) {
				LogFile.Log("Cannot remove " + installedFilesPath,
						30);
			}
		}
	}

	/**
	 * The WAR is <root>/<key>/<lower-cased key>.war, so key Abc gives abc.war. It is unpacked into
	 * the subclass web root, skipping entries from the ignore table, and then deleted.
	 */
	public void deployWARFile() throws Exception {
		String adapterDir = createAdapterDir();
		String webRoot = this.getWebDir();
		// The web root is created first, so unpacking has a target even after removeWebDir cleared
		// it.
		new File(webRoot).mkdirs();

		String warFile = GeneralUtils.fixFileName(adapterDir + File.separatorChar + m_iu.getKey().toLowerCase() + ".war");
		LogFile.Log("Deploying " + warFile + " to adapterDir", 0);
		Unpack unpack = new Unpack(m_support, warFile, m_InstalledFiles);
		Hashtable<String, String> ignore = this.getIgnoreTable();
		unpack.deflate(m_support, webRoot, ignore, m_ProductKey);
		// The archive is closed before the WAR file is deleted below.
		unpack.closeArchiveFile();
		File iaWebVarFile = new File(warFile);

		// A missing WAR is only logged, and deployment is still reported as succeeded.
		if (iaWebVarFile.isFile()) {
			String deleting = InstallerUtils.getLabel1(m_support, "M_DELETING",
					warFile);
			m_support.setProgressStatusText(deleting);
			if (!iaWebVarFile.delete()) {
				LogFile.Log("War file cannot be deleted: " + warFile,
						0);
			}
			m_support.setProgressStatusText("");
		} else {
			LogFile.Log("War file is no file: " + warFile, 0);
		}

		LogFile.Log("Deployment succeeded", 0);
	}

	/**
	 * With port 8080 and name App, Windows gets App (on port 8080).url. Other systems first delete
	 * App (on port 8080).lnk and then create App_(on_port_8080).lnk. Any existing shortcut at the
	 * target path is deleted before it is recreated.
	 */
	protected void createAdapterShortcut() {
		// first try and remove old shortcut if it exists
		removeOldStyleShortcut();

		String shortcutPath;
		String extention = ".url";

		if (!GeneralUtils.isWindows()) {
			shortcutPath = GeneralUtils.fixFileName(m_ShortcutDir
					+ File.separator + m_iu.getName() + " (on port "
					+ m_HTTP_PortNo + ")");
			File oldShortcut = new File(shortcutPath + ".lnk");
			if (oldShortcut.exists()) {
				oldShortcut.delete();
			}
			shortcutPath = GeneralUtils.fixFileName(m_ShortcutDir
					+ File.separator + m_iu.getName() + "_(on_port_"
					+ m_HTTP_PortNo + ")");
			extention = ".lnk";
		} else
			shortcutPath = GeneralUtils.fixFileName(m_ShortcutDir
					+ File.separator + m_iu.getName() + " (on port "
					+ m_HTTP_PortNo + ")");

		File shortcut = new File(shortcutPath + extention);
		if (shortcut.exists()) {
			shortcut.delete();
		}

		String loginURL = getLoginURL(m_iu);

		LogFile.Log("Create shortcut: " + shortcutPath + " to " + loginURL,
				0);
		GeneralUtils.createDirectory(shortcutPath);
		GeneralUtils.CreateInternetShortcut(shortcutPath, loginURL, m_iconFile);
	}

	/**
	 * Works only when an installed unit was found. On Windows the .url shortcut is deleted only if
	 * its URL contains :<HTTP port>, so a shortcut pointing to another port stays.
	 */
	protected void removeOldStyleShortcut() {
		InstallableUnit existingIU = FindExistingIUs.getExistingIU(m_support,
				m_iu.getKey());

		if (existingIU != null) {
			// try and delete shortcut
			String oldShortcutPath = GeneralUtils.fixFileName(m_ShortcutDir
					+ File.separator + existingIU.getName());

			// delete shortcut defined in old installer
			File oldShortcut = null;
			if (GeneralUtils.isWindows()) {
				oldShortcutPath += ".url";
				oldShortcut = new File(oldShortcutPath);
				if (GeneralUtils.getURLFromInternetShortcut(oldShortcut)
						.contains(":" + m_HTTP_PortNo)) {
					oldShortcut.delete();
				}
			} else {
				oldShortcutPath += ".lnk";
				oldShortcut = new File(oldShortcutPath);
				if (oldShortcut.exists()) {
					oldShortcut.delete();
				}
			}
		}
	}

	/**
	 * Writes a new Depends value made of every required dependency plus the optional ones whose
	 * key starts with the selected dependency. Example: required A 1/2/3 and optional XY 4/5/6
	 * with selection X gives " A:1:2:3;XY:4:5:6".
	 */
	protected void RemoveMultipleDependencies() {

		boolean allDependenciesRequired = true;
		String adepterKey = "";
		@SuppressWarnings("unchecked")
		Vector<InstallableUnit.Depend> deps = m_iu.getDependencyList();
		String selectedDependency = getSelectedDependency();

		// With no selection, the stored dependencies are left unchanged.
		if (selectedDependency == null || selectedDependency.isEmpty())
			return;

		for (InstallableUnit.Depend dep : deps) {
			boolean include = false;

			if (dep.required) {
				include = true;
			} else {
				allDependenciesRequired = false;
				if (dep.key.startsWith(selectedDependency)) {
					include = true;
				}
			}

			if (include) {
				adepterKey += dep.key + ":" + dep.version + ":" + dep.build
						+ ":" + dep.iubuild + ";";
			}

		}

		// If no dependency is optional, there is nothing to trim and the file is not rewritten.
		if (allDependenciesRequired)
			return;

		// remove last ';'
		adepterKey = " " + adepterKey.substring(0, adepterKey.length() - 1);

		String IUInfoFile = "InstallableUnit.info";
		Properties IUInfoFileProp = new Properties();
		IUInfoFileProp.put("Depends", adepterKey);

		String IUInfoDir = m_DestinationDirectory + File.separator
				+ m_iu.getKey();

		try {
			// A failed update is only logged, and installation continues.
			InstallerUtils.updatePropertiesFile(IUInfoFile, IUInfoDir,
					IUInfoDir, IUInfoFileProp);
		} catch (Exception e) {
			LogFile.Log("Error updating of dependencies in " + IUInfoDir
					+ File.separator + IUInfoFile, 30,
					e.getStackTrace());
		}

	}

	/**
	 * Returns <root>/<key>, creating it and any missing parents when needed.
	 */
	private String createAdapterDir() {
		String adapterDir = m_DestinationDirectory + File.separator
				+ m_iu.getKey();
		File f = new File(adapterDir);
		if (!f.exists()) {
			f.mkdirs();
		}
		return adapterDir;
	}

	/**
	 * Creates <root>/<key>/config if missing and returns that path with a separator appended.
	 */
	private String createConfigDir() {
		String createConfigDir = m_DestinationDirectory + File.separatorChar
				+ m_iu.getKey() + File.separatorChar + "config";

		File f = new File(createConfigDir + File.separator);
		if (!f.exists()) {
			f.mkdirs();
		}
		int lastIndex = createConfigDir.length() - 1;
		String lastChar = "";
		if (lastIndex >= 0) {
			lastChar += createConfigDir.charAt(lastIndex);
		}
		if (lastChar != File.separator) {
			createConfigDir = createConfigDir + File.separator;
		}
		return createConfigDir;
	}

	/**
	 * Builds the shortcut name from the lower-cased unit name with the spaced "(on port N)" form;
	 * uninstall ignores the returned result.
	 */
	private boolean removeSmartLinks() {

		String linkPath = "";
		if (GeneralUtils.isWindows()) {
			linkPath = m_ShortcutDir + File.separator
					+ m_iu.getName().toLowerCase() + " (on port "
					+ m_HTTP_PortNo + ")" + ".url";
		} else {
			linkPath = m_ShortcutDir + File.separator
					+ m_iu.getName().toLowerCase() + " (on port "
					+ m_HTTP_PortNo + ")" + ".lnk";
		}
		LogFile.Log("Remove shortcut: " + linkPath, 0);
		return GeneralUtils.deleteFile(new File(linkPath), false);
	}

	/**
	 * Clears both the temporary <key>_backup folder and any earlier copy at m_BackupDir, then
	 * copies <root>/<key> into m_BackupDir. The copy uses the subclass filter and shows progress
	 * based on the counted source files.
	 */
	private void createBackup() throws Exception {
		String backupsDir = m_DestinationDirectory + File.separator + "Backups";
		File f = new File(backupsDir);
		if (!f.exists()) {
			f.mkdir();
		}

		String dataPath = m_DestinationDirectory + File.separator
				+ m_iu.getKey();
		String tempBackupPath = m_DestinationDirectory + File.separator
				+ m_iu.getKey() + "_backup";

		if (new File(tempBackupPath).exists()) {
			String removeBackup = InstallerUtils.getLabel(m_support,
					"L_REMOVE_BACKUP");
			m_support.setProgressStatusText(removeBackup);
			LogFile.Log("Remove backup in " + tempBackupPath, 0);
			GeneralUtils.removeAllFilesAndFolders(tempBackupPath, false);
		}

		if (new File(this.m_BackupDir).exists()) {
			String removeBackup = InstallerUtils.getLabel(m_support,
					"L_REMOVE_BACKUP");
			m_support.setProgressStatusText(removeBackup);
			LogFile.Log("Remove backup in " + this.m_BackupDir, 0);
			GeneralUtils.removeAllFilesAndFolders(this.m_BackupDir, false);
		}

		if (!m_BackupDir.equals("")) {
			String createBackup = InstallerUtils.getLabel(m_support,
					"L_CREATE_BACKUP");
			m_support.setProgressStatusText(createBackup);
			LogFile.Log("Create backup in " + m_BackupDir, 0);

			Vector<String> filter = new Vector<String>();
			addPathToBackupFilter(dataPath, filter);

			long numberOfSourceFiles = InstallerUtils
					.getNumFilesInPath(dataPath);

			InstallerUtils.copyAllFilesAndFoldersWithFilterAndProgress(
					m_support, dataPath, m_BackupDir, filter, true,
					numberOfSourceFiles, 0L);
		}

	}

	/**
	 * Deletes the directory returned by the subclass getWebDir.
	 */
	private void removeWebDir() {
		GeneralUtils.removeAllFilesAndFolders(getWebDir(), false);
	}

	// Serverspecific cleanup
	private void handleException(Exception e) throws Exception {
		// Rollback through onError runs only when support, the destination directory and the IU
		// key are set, so a failure early in init skips it.
		String errorMessage = "";
		LogFile.Log(e.getMessage(), 20);

		try {
			if (m_support == null) {
				LogFile.Log("support instance is null", 10);
			} else if (m_DestinationDirectory == null
					|| m_DestinationDirectory.equals("")) {
				LogFile.Log("destination directorty not set", 10);
			} else if (m_iu == null || m_iu.getKey().equals("")) {
				LogFile.Log("IU not set", 10);
			} else {

				// rollback installation
				errorMessage = onError();

				LogFile.Log("Error installing " + m_iu.getKey(), 10);
			}

		} catch (Exception exc) {
			// If onError itself fails, its message is replaced by the generic
			// E_ADAPTER_INSTALL_ERROR label.
			LogFile.Log("Rollback error" + exc.getMessage(), 10,
					exc.getStackTrace());
			errorMessage = InstallerUtils.getLabel1(m_support,
					"E_ADAPTER_INSTALL_ERROR", "");
		}
		// The abort message joins the rollback text with the original exception message.
		InstallerUtils.abort(m_support, errorMessage + "; " + e.getMessage(), e);
	}

	/**
	 * Protected and not final, so a subclass can name its XML config file differently from the
	 * unit name.
	 */
	protected String getXMLConfigFileName() {

		return m_iu.getName();
	}

}
