/*
 * Installs and uninstalls one adapter unit into a web server, leaving the server-specific steps to
 * the abstract hooks a subclass supplies. Both install() and uninstall() call init() first, which
 * fills the instance fields every later step reads: the unit, the destination, the backup path,
 * the ports and a fresh installed-files list. install() stops the server and, when the unit was
 * installed before, backs it up and clears the web dir. It then copies files, deploys the WAR,
 * creates the config dir and a browser shortcut, and saves the installed-files list. uninstall()
 * removes shortcuts and either everything or only the recorded files, and any failure in either
 * path ends in InstallerUtils.abort.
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

public abstract class BaseAdapterAction extends InstallerAction
{
	/**
	 * Destination directory for the IU
	 */
	protected String m_DestinationDirectory = "";

	/**
	 * Backup directory if this IU is already installed
	 */
	protected String m_BackupDir = "";

	/**
	 * The product key
	 */
	protected String m_ProductKey = "";

	/**
	 * The selected AJP port
	 */
	protected String m_AJP_Port = "";

	/**
	 * The config dir, e.g. DEST/key/config/
	 */
	protected String m_configDir = "";

    /**
     * The selected HTTP port
     */
    protected String m_HTTP_PortNo = "";
    
    /**
     * Shortcut Directory
     */
    protected String m_ShortcutDir = "";
    
	/**
	 * The list of files installed/copied
	 */
	protected static Vector<String> m_InstalledFiles = null;

    /**
     * The icon file
     */
    protected String m_iconFile = "";

    /**
     * The IU
     */
	protected InstallableUnit m_iu = null;

    /**
     * Rollback flag. Set while the new files are copied and deployed
     */
	protected boolean m_rollback = false;

    /**
     * Number of installed files before installing
     */
	protected int m_orgNumInstalledFiles = 0;

	/**
	 * Add paths for the backup
	 */
	protected abstract void addPathToBackupFilter(String filterPath, Vector<String> filterVector) throws Exception;

	/**
	 * This function is called before the new files are copied but after the backup is created
	 */
	protected abstract void preInstall() throws Exception;

	/**
	 * This function is called after the new files are copied
	 */
	protected abstract void postInstall() throws Exception;

	/**
	 * This function is called before the uninstall is started
	 */
	protected abstract void preUninstall() throws Exception;

    /**
     *This function is called after the uninstall has removed all files
     */
	protected abstract void postUninstall() throws Exception;

	/**
	 * Returns the content for the config XML file
	 */
	protected abstract String getXMLConfigFileContent() throws Exception;

	/**
	 * Returns a ignore table for files which should not be deployed
	 */
	protected abstract Hashtable<String, String> getIgnoreTable() throws Exception;

	/**
	 * This function is called before the rollback is performed/started
	 */
	@Deprecated
	protected abstract void preRollback() throws Exception;

    /**
     *This function is called after the rollback is performed/finished
     */
	@Deprecated
	protected abstract void postRollback() throws Exception;

	/**
     *This function is called if an error has occured
     * @return  String  Returns an error string for a message box
     */
	protected abstract String onError() throws Exception;

	/**
	 * Retrieves the port number of the passed string.
	 */
	protected abstract String getPortNumber(String portString);

	/**
	 * Stops the web server
	 */
	protected abstract void stopServer() throws Exception;

	/**
	 * Removes all files from the web server (all ears, config dir etc.)
	 */
	protected abstract void removeAll() throws Exception;

	/**
	 * Returns the web dir
	 */
	protected abstract String getWebDir();

	/**
	 * Returns the login URL
	 */
	protected abstract String getLoginURL(InstallableUnit iu);

    /**
     * Returns the "selected" (i.e. to be copied from InstallableUnit.info) dependency list item of the current IU (if any)
     */
    protected abstract String getSelectedDependency();

	/**
	 * Does a backup make any sense?
	 */
	protected abstract boolean doBackup();

	/**
	 * Always returns false, so this action is never skipped.
	 */
	@Override
	public boolean skip() {
		return false;
	}

	/**
	 * Must run before any other step. It refreshes all shared fields, including the static
	 * m_InstalledFiles list, which is shared by every instance of every subclass.
	 */
	@Override
	public void init() throws Exception
	{
		m_iu = m_support.getCurrentIU();

		m_DestinationDirectory = m_support.substitute("INSTALLER_USER_INSTALL_DIR");

		// Called before the lookup below, which searches for an already installed unit with the
		// same key in the destination directory.
		FindExistingIUs.readExistingIUs(m_support, m_DestinationDirectory);

		InstallableUnit iu = FindExistingIUs.getExistingIU(m_support, this.m_iu.getKey());
		// m_BackupDir stays "" when no earlier install is found, and install() then skips both the
		// backup and the web dir removal. Example: an existing unit ABC with version 2 and build 5
		// gives DEST/Backups/ABC_2_5_<product version>_<product build>.
		if (iu != null)
		{
			m_BackupDir = m_DestinationDirectory + File.separator + "Backups" + File.separator + m_iu.getKey() +
						 "_" + iu.getVersion() + "_" + iu.getBuild() + "_" +
						 m_support.substitute("INSTALLER_PRODUCT_VERSION_NUMBER") + "_" +
						 m_support.substitute("INSTALLER_PRODUCT_BUILD_NUMBER");
		}

		m_ProductKey = m_support.substitute("INSTALLER_PRODUCT_KEY");

		// The ports are resolved by the subclass from the property names in WebserverProperties.
		m_AJP_Port = getPortNumber(WebserverProperties.AJP_PORT);

        m_HTTP_PortNo = getPortNumber(WebserverProperties.HTTP_PORT);
        
        m_ShortcutDir = m_support.substitute("INSTALLER_USER_SHORTCUTS");

		// A new empty list replaces whatever an earlier action left in this static field,
		// including the null set by removeInstalledFiles.
		m_InstalledFiles = new Vector<String>();
	}

	@Override
	public void install() throws Exception
	{
		try
		{
			init();

			LogFile.Log("------", 0);
			LogFile.Log("Start Adapter installation", 0);
			LogFile.Log("Init adapter install: " + m_iu.getExtendedDesc(), 0);
			LogFile.Log("Short name Adapter: " + m_iu.getKey(), 0);
			LogFile.Log("Type adapter: " + m_iu.getType(), 0);
			LogFile.Log("Adapter dir: " + m_iu.getDir(), 0);

			// DEST/<key>/InstalledFiles is the record of files from the previous install; the same
			// path is read here and rewritten at the end.
			String destName = m_DestinationDirectory + File.separator + m_iu.getKey() + File.separator + "InstalledFiles";

			String m_Label = InstallerUtils.getLabel(m_support, "L_READ_INSTALLED_FILES");
            m_support.setProgressStatusText(m_Label);
            InstallerUtils.readInstalledFiles(destName, m_InstalledFiles);
			// The count taken before copying tells whether a previous install was recorded. Zero
			// means there was none, so there is nothing to back up or clear.
			m_orgNumInstalledFiles = m_InstalledFiles.size();
            m_support.setProgressStatusText("");

			m_Label = InstallerUtils.getLabel(m_support, "L_STOP_WEBSERVER");
            m_support.setProgressStatusText(m_Label);
			// The server is stopped before any files are touched, and preInstall runs only after
			// this.
			stopServer();

            // Call derived class method
            preInstall();

            // Both conditions must hold: files were recorded before, and init() found an existing
            // unit. The web dir is removed even when the subclass declines the backup through
            // doBackup().
            if (m_orgNumInstalledFiles != 0 && !m_BackupDir.equals(""))
            {
            	if (doBackup())
            	{
	                m_Label = InstallerUtils.getLabel(m_support, "L_CREATE_BACKUP");
	                m_support.setProgressStatusText(m_Label);
	                createBackup();
	            }

	            m_Label = InstallerUtils.getLabel(m_support, "L_REMOVE_WEBDIR");
	            m_support.setProgressStatusText(m_Label);
	            removeWebDir();

	            m_support.setProgressStatusText("");
            }

            // Stays true from the start of the copy until deployWARFile returns. A failure in that
            // span leaves it true when handleException calls onError.
            m_rollback = true;

			String sourcePath = m_iu.getDir();

			String m_AdapterDir = m_DestinationDirectory + File.separator + m_iu.getKey();

            String m_LabelCopy = InstallerUtils.getLabel1(m_support, "L_COPY_FROMCOPYLIST", m_iu.getExtendedDesc());
            m_support.setProgressStatusText(m_LabelCopy);
            // The same m_InstalledFiles list is passed to the copy step and is the one saved at
            // the end of install().
            InstallerUtils.copyFilesFromCopyList(m_support, sourcePath, m_AdapterDir, m_InstalledFiles);
            InstallerUtils.installLanguage(m_support, sourcePath, m_AdapterDir);

            // remove dependencies, which are not needed
            RemoveMultipleDependencies();

            m_Label = InstallerUtils.getLabel1(m_support, "M_INSTALLING", m_iu.getExtendedDesc());
            m_support.setProgressStatusText(m_Label);
            LogFile.Log("Installing: " + m_iu.getExtendedDesc(), 0);

            deployWARFile();

            // The flag is cleared before the config dir and postInstall, so failures from here on
            // are reported with m_rollback false.
            m_rollback = false;

            // m_configDir is set before postInstall, so the hook can rely on it. It always ends
            // with a separator.
            m_configDir = createConfigDir();
			postInstall();

			createAdapterShortcut();

			m_Label = InstallerUtils.getLabel(m_support, "L_LIST_INSTALLED_FILES");
			m_support.setProgressStatusText(m_Label);
			InstallerUtils.saveInstalledFiles(destName, m_InstalledFiles);
			m_support.setProgressStatusText("");

			LogFile.Log(m_iu.getExtendedDesc() + " installed successfully.", 0);
		}
		catch (Exception e)
		{
			// Every exception from the steps above goes to handleException, which logs it and
			// aborts.
			handleException(e);
		}
	}

	@Override
	public void uninstall() throws Exception
	{
		try
		{
			// init() is needed here too, because the shortcut names and the installed-files list
			// depend on the fields it fills.
			init();

			stopServer();

			LogFile.Log("Init adapter uninstall: " + m_iu.getExtendedDesc(), 0);

			// Call derived class method
			preUninstall();

			// Remove old shortcuts
			removeOldStyleShortcut();

			removeSmartLinks();

			// The value "1" lets the subclass wipe everything through removeAll(). Any other value
			// deletes only the files listed in the InstalledFiles record.
			if (m_support.substitute("INSTALLER_U_UNINST_ALL").equals("1"))
			{
				removeAll();
			}
			else
			{
				removeInstalledFiles();
			}

			String dest = m_DestinationDirectory + File.separator + m_iu.getKey();

			// Removes the older sibling backup folder DEST/<key>_backup, the same legacy layout
			// that createBackup deletes.
			String destBackup = dest + "_backup";
			destBackup = GeneralUtils.fixFileName(destBackup);

			GeneralUtils.removeAllFilesAndFolders(destBackup, false);

			// Only empty folders are pruned, so anything kept behind, such as the config dir,
			// stays in place.
			GeneralUtils.removeAllEmptyFolders(m_DestinationDirectory + File.separator + m_iu.getKey(), false);

            // Call derived class method
            postUninstall();

            LogFile.Log(m_iu.getExtendedDesc() + " uninstalled successfully", 0);
		}
		catch (Exception e)
		{
			// On failure the message combines the E_UNINSTALL label with the exception text, and
			// the installer aborts.
			String errStr = InstallerUtils.getLabel1(m_support, "E_UNINSTALL", m_iu.getExtendedDesc());
            LogFile.Log("Error uninstalling " + m_iu.getExtendedDesc(), 10);
            InstallerUtils.abort(m_support, errStr + "; " + e.getMessage(), e );
		}
	}

	/**
	 * Expects m_InstalledFiles to be a list, as init() leaves it. Entries are read from the record
	 * into that list.
	 */
	protected void removeInstalledFiles() throws IOException
	{
		String destName = m_DestinationDirectory + File.separator + m_iu.getKey() + File.separator + "InstalledFiles";

		String m_Label = InstallerUtils.getLabel(m_support, "M_READ_INSTALLED_FILES");
		m_support.setProgressStatusText(m_Label);
		InstallerUtils.readInstalledFiles(destName, m_InstalledFiles);
		m_support.setProgressStatusText("");

		m_Label = InstallerUtils.getLabel1(m_support, "M_REMOVING_ADAPTER", m_iu.getExtendedDesc());
		m_support.setProgressStatusText(m_Label);

		String configDir = m_DestinationDirectory + File.separator + m_iu.getKey() + File.separator + "config";
		// Works on a clone, so entries can be dropped from the delete list without changing
		// m_InstalledFiles while it is iterated.
		int count = m_InstalledFiles.size();
		Vector<String> filesToDelete = (Vector<String>) m_InstalledFiles.clone();

		// Remove all entries from installed files, which contain the config dir
		for (int i = 0; i < count; i++)
		{
			String fileName = filesToDelete.elementAt(i);
			if (fileName.contains(configDir))
			{
				// Removing at i shifts the later entries left, so i-- re-examines the same index
				// and count-- keeps the bound equal to the new size. Example: [a,
				// DEST/ABC/config/x, b] drops index 1, then checks b at index 1. Files under the
				// config dir are therefore never passed for deletion.
				filesToDelete.removeElementAt(i);
				count--;
				i--;
			}
		}

		InstallerUtils.removeInstalledFiles(m_support.substitute("INSTALLER_USER_INSTALL_DIR"), filesToDelete, m_ProductKey, true);
		// After this the list is null until the next init().
		m_InstalledFiles = null;

		File f = new File(destName);
		if (f.exists())
		{
			// A failed delete of the record is only logged at level 30; it does not stop the
			// uninstall.
			boolean ok = f.delete();
			if (!ok)
				LogFile.Log("Cannot remove " + destName, 30);
		}
	}

	/**
	 * Unpacks DEST/<key>/<lower-cased key>.war into the subclass's web dir, skipping names in the
	 * subclass ignore table. Example: key ABC gives DEST/ABC/abc.war. The adapter dir and the web
	 * dir are created first if missing.
	 */
	public void deployWARFile() throws Exception
	{
		String destName = createAdapterDir();

		// Deploy files
		String webDir = getWebDir();
		new File(webDir).mkdirs();

		String warName = destName + File.separatorChar + m_iu.getKey().toLowerCase() + ".war";
		warName = GeneralUtils.fixFileName(warName);
		LogFile.Log("Deploying " + warName + " to adapterDir", 0);

		// The installed-files list is handed to Unpack together with the archive path.
		Unpack ear = new Unpack(m_support, warName, m_InstalledFiles);

		// Create ignore table for all files, which should not be deployed
		Hashtable<String, String> deflateIgnore = getIgnoreTable();
		ear.deflate(this.m_support, webDir, deflateIgnore, this.m_ProductKey);
		ear.closeArchiveFile();

		// The WAR is deleted after unpacking. Failure to delete it, or finding that it is not a
		// regular file, is only logged, and "Deployment succeeded" is still written.
		File f = new File(warName);
		if (f.isFile())
		{
			String m_Label = InstallerUtils.getLabel1(m_support, "M_DELETING", warName);
			m_support.setProgressStatusText(m_Label);

			boolean ret = f.delete();
			if (ret == false)
				LogFile.Log("War file cannot be deleted: " + warName, 0);

			m_support.setProgressStatusText("");
		}
		else
		{
			LogFile.Log("War file is no file: " + warName, 0);
		}

		LogFile.Log("Deployment succeeded", 0);
	}

	/**
	 * Create startup shortcut
	 */
	protected void createAdapterShortcut()
	{
		String lnkName	= "";
		String ext		= ".url"; // File type for Internet Browser shortcut

		// Old shortcuts without a port are removed first, so a reinstall does not leave two links
		// to the same unit.
		removeOldStyleShortcut();	

		// On non-Windows systems the spaced name "Name (on port 8080).lnk" is deleted, and the new
		// link uses underscores, e.g. "Name_(on_port_8080)" with ".lnk". On Windows the spaced
		// name is kept with ".url".
		if (!GeneralUtils.isWindows())
		{
			lnkName = m_ShortcutDir + File.separator + m_iu.getName() + " (on port " + m_HTTP_PortNo + ")";
			lnkName = GeneralUtils.fixFileName(lnkName);
			
			// Delete shortcut (for settings)
			File f = new File(lnkName + ".lnk");
			if (f.exists())
			{
				f.delete();
			}
			
			lnkName = m_ShortcutDir + File.separator + m_iu.getName() + "_(on_port_" + m_HTTP_PortNo + ")";
			lnkName = GeneralUtils.fixFileName(lnkName);
			ext = ".lnk";
		}
		else
		{
			lnkName = m_ShortcutDir + File.separator + m_iu.getName() + " (on port " + m_HTTP_PortNo + ")";
			lnkName = GeneralUtils.fixFileName(lnkName);
		}
		
		// Delete shortcut (for settings)
		File f = new File(lnkName + ext);
		// Any existing shortcut with the final name is deleted before a new one is written.
		if (f.exists())
		{
			f.delete();
		}
		
		String loginURL = getLoginURL(m_iu);

		LogFile.Log("Create shortcut: " + lnkName + " to " + loginURL, 0);
		GeneralUtils.createDirectory(lnkName);
		// m_iconFile is "" unless a subclass sets it before this point.
		GeneralUtils.CreateInternetShortcut(lnkName, loginURL, m_iconFile);	
	}

	/**
	 * Remove potential old-style shortcut from pre http port number style installs
	 */
	protected void removeOldStyleShortcut()
	{
	    // Acts only when an earlier install of this key was found. It uses that unit's name with
	    // no port suffix.
	    InstallableUnit iu = FindExistingIUs.getExistingIU(m_support, this.m_iu.getKey()); 			// m_iu.getKey: OFMDM, IBOS, ...
		if (iu != null)
		{
			String lnkName = m_ShortcutDir + File.separator + iu.getName();
			lnkName = GeneralUtils.fixFileName(lnkName);

			if (GeneralUtils.isWindows())
			{
				lnkName += ".url";

				File f = new File(lnkName);

				// On Windows the ".url" file is deleted only if its URL contains ":" plus the
				// current HTTP port, e.g. ":8080", so a shortcut to another port is kept. On other
				// systems the ".lnk" is deleted whenever it exists.
				String origURL = GeneralUtils.getURLFromInternetShortcut(f);
				if (origURL.contains(":" + m_HTTP_PortNo))
				{
					f.delete();
				}
			}
			else
			{
				lnkName += ".lnk";
				File f = new File(lnkName);
				if (f.exists())
				{
					f.delete();
				}
			}
		}
	}
	
	/**
	 * Remove possible old lower-case style shortcut "<name> (on port <port>)"
	 */
	private boolean removeSmartLinks()
	{
		// Targets the lower-cased spaced name, e.g. "name (on port 8080).url" on Windows or ".lnk"
		// elsewhere. The result of deleteFile is returned, but uninstall() ignores it.
		String lnkName = "";

		if (GeneralUtils.isWindows())
		{
			lnkName = m_ShortcutDir + File.separator + m_iu.getName().toLowerCase() + " (on port " + m_HTTP_PortNo + ")" + ".url";
		}
		else
		{
			lnkName = m_ShortcutDir + File.separator + m_iu.getName().toLowerCase() + " (on port " + m_HTTP_PortNo + ")" + ".lnk";
		}

		LogFile.Log("Remove shortcut: " + lnkName, 0);

		File f = new File(lnkName);
		boolean ret = GeneralUtils.deleteFile(f, false);

		return ret;
	}	

    /**
     * Rewrites the Depends property of DEST/<key>/InstallableUnit.info. It keeps every required
     * dependency and only those optional ones whose key starts with the subclass's selected
     * dependency.
     */
    protected void RemoveMultipleDependencies()
    {
        boolean allRequired = true;
        String newDependsString = "";
        Vector<InstallableUnit.Depend> dvector = m_iu.getDependencyList();
        String currentDependency = getSelectedDependency();

        // Nothing changes when there is no selection, or when every dependency is required, which
        // includes an empty list.
        if (currentDependency == null || currentDependency.isEmpty()) return;

        for (InstallableUnit.Depend d : dvector)
        {
            boolean keepDependency = false;

            if (!d.required)
            {
                allRequired = false;
                if (d.key.startsWith(currentDependency))
                {
                    keepDependency = true;
                }
            }
            else
            {
                keepDependency = true;
            }
            if (keepDependency)
            {
                // Each kept entry becomes "key:version:build:iubuild;". The final ";" is cut off
                // and a leading space is added. Example: required A 1:2:3 and optional B_X, B_Y
                // with selection "B_X" gives " A:1:2:3;B_X:…".
                newDependsString += d.key + ":" + d.version + ":" + d.build + ":" + d.iubuild + ";";
            }
        }
        if (allRequired) 
        {
            return;
        }
        newDependsString = " " + newDependsString.substring(0, newDependsString.length() -1);

        String propFile = "InstallableUnit.info";
        Properties props = new Properties();
        props.put("Depends", newDependsString);

        String dest = m_DestinationDirectory + File.separator + m_iu.getKey();

        try
        {
            InstallerUtils.updatePropertiesFile(propFile, dest, dest, props);
        }
        catch (Exception e)
        {
            // A failed update is only logged at level 30, so the install continues with the
            // unchanged file.
            LogFile.Log("Error updating of dependencies in " + dest + File.separator + propFile, 30, e.getStackTrace());
        }
    }

	private String createAdapterDir()
	{
		String adapterDir = m_DestinationDirectory + File.separator + m_iu.getKey();

		File f = new File(adapterDir);
		if (!f.exists())
		{
			f.mkdirs();
		}

		return adapterDir;
	}

	/**
	 * Creates DEST/<key>/config if it is missing. The path always ends with "config", so the check
	 * below appends one separator, e.g. "/opt/app/ABC/config/".
	 */
	private String createConfigDir()
	{
		String configDir = m_DestinationDirectory + File.separatorChar + m_iu.getKey() + File.separatorChar + "config";

		File f = new File(configDir + File.separator);
		if (!f.exists())
		{
			f.mkdirs();
		}

		int len = configDir.length();
		char lastChar = (len - 1) >= 0 ? configDir.charAt(len - 1) : ' ';
		if (lastChar != File.separatorChar)
			configDir += File.separator;

		return configDir;
	}

	/**
	 * Copies DEST/<key> into m_BackupDir, using the filter paths that the subclass adds through
	 * addPathToBackupFilter. Any older backup is cleared first.
	 */
	private void createBackup() throws Exception
	{
		String backup = m_DestinationDirectory + File.separator + "Backups";
		File f = new File(backup);
		if (!f.exists())
		{
			// mkdir creates only the Backups folder itself, not missing parents.
			f.mkdir();
		}

		String src = m_DestinationDirectory + File.separator + m_iu.getKey();

		// Delete old structure
		String backupOld = m_DestinationDirectory + File.separator + m_iu.getKey() + "_backup";
		File fBackupOld = new File(backupOld);
		if (fBackupOld.exists())
		{
			// remove all from old backup folder
			String m_Label = InstallerUtils.getLabel(m_support, "L_REMOVE_BACKUP");
			m_support.setProgressStatusText(m_Label);
			LogFile.Log("Remove backup in " + backupOld, 0);
			// The legacy DEST/<key>_backup folder is removed whenever it exists.
			GeneralUtils.removeAllFilesAndFolders(backupOld, false);
		}

		// Remove previous backup dir
		if ((new File(m_BackupDir)).exists())
		{
			String m_Label = InstallerUtils.getLabel(m_support, "L_REMOVE_BACKUP");
			m_support.setProgressStatusText(m_Label);
			LogFile.Log("Remove backup in " + m_BackupDir, 0);
			GeneralUtils.removeAllFilesAndFolders(m_BackupDir, false);
		}

		if (!m_BackupDir.equals(""))
		{
			String m_Label = InstallerUtils.getLabel(m_support, "L_CREATE_BACKUP");
			m_support.setProgressStatusText(m_Label);

			LogFile.Log("Create backup in " + m_BackupDir, 0);

			Vector<String> fileFilterList = new Vector<String>();

			addPathToBackupFilter(src, fileFilterList);

			// The file count of the source bounds the progress display during the copy.
			long maxFiles = InstallerUtils.getNumFilesInPath(src);

			InstallerUtils.copyAllFilesAndFoldersWithFilterAndProgress(this.m_support, src, m_BackupDir, fileFilterList, true, maxFiles, 0L);
		}
	}

	private void removeWebDir()
	{
		String webDir = getWebDir();
		// Deletes the whole web dir returned by the subclass, before new files are deployed into
		// it.
		GeneralUtils.removeAllFilesAndFolders(webDir, false);
	}

	/**
	 * Logs the exception, then picks a message. onError() is asked only when support, destination
	 * and unit key are all set; otherwise the message stays "".
	 */
	private void handleException(Exception e) throws Exception
	{
		String error = "";

		LogFile.Log(e.getMessage(), 20, e.getStackTrace());

		try
		{
			if (m_support == null)
			{
				LogFile.Log("support instance is null", 10);
			}
			else if (m_DestinationDirectory == null || m_DestinationDirectory.equals(""))
			{
				LogFile.Log("destination directorty not set", 10);
			}
			else if (m_iu == null || m_iu.getKey().equals(""))
			{
				LogFile.Log("IU not set", 10);
			}
			else
			{
				// onError() runs with the current m_rollback value. If it throws, the generic
				// E_ADAPTER_INSTALL_ERROR label is used instead.
				error = onError();
				LogFile.Log("Error installing " + m_iu.getKey(), 10);
			}
		}
		catch (Exception ex)
		{
			LogFile.Log("Rollback error" + ex.getMessage(), 10, ex.getStackTrace());
			error = InstallerUtils.getLabel1(m_support, "E_ADAPTER_INSTALL_ERROR", "");
		}

		// Always aborts, with "<message>; <exception text>". The message part may be empty.
		InstallerUtils.abort(m_support, error + "; " + e.getMessage(), e );
	}

	/**
	 * Returns the name of the XML config file; defaults to the IU name
	 */
	protected String getXMLConfigFileName()
	{
		// Subclasses may override this; by default the file is named after the unit.
		return m_iu.getName();
	}
}
