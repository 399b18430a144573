/*
 * Base for installer actions that deploy a web adapter into an already installed Tomcat. init
 * reads installer variables and the existing units, then derives the Tomcat folder, ports,
 * shortcut folder and backup path; it throws when no Tomcat unit is known. install runs init,
 * loads the saved file list, stops Tomcat, backs up and clears the old web folder when a previous
 * list exists, copies files, unpacks the WAR, writes the context XML, shortcut and redirect page,
 * and saves the list again. uninstall reverses this from the same list. Subclasses hook in through
 * the abstract pre and post methods, and failures end in an abort through the support object.
 */
package com.branerix.install.tomcat;

import com.branerix.install.InstallerAction;
import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;
import com.branerix.install.utils.Unpack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public abstract class BaseAdapterAction extends InstallerAction{
	protected String m_DestinationDirectory = "";
	/**
	 * Stays empty unless init finds an earlier install of this unit; install treats the empty
	 * value as "no backup".
	 */
	protected String m_BackupDir = "";
	/**
	 * Folder name of Tomcat below the destination directory; version 9.0 with build 41 gives
	 * apache-tomcat-9.0.41.
	 */
	protected String m_TomcatVersion = "";
	protected String m_ProductKey = "";
	protected String m_AJP_Port = "";
	protected String m_configDir = "";
	protected String m_HTTP_PortNo = "";
	protected String m_ShortcutDir = "";
	/**
	 * Static, so all adapter actions in one process share this list; every path written is added
	 * here so it can be saved to, and later read back from, the InstalledFiles file.
	 */
	protected static Vector <String> m_InstalledFiles = null;
	protected String m_iconFile = "";
    protected InstallableUnit m_iu  = null;
    protected Class<?> m_InstallTomcatAction = null;
	
	abstract protected void preInstall() throws Exception;
	abstract protected void postInstall() throws Exception;
	abstract protected void preUninstall() throws Exception;
	abstract protected void postUninstall() throws Exception;
	abstract protected String getXMLConfigFileContent() throws Exception;
	abstract protected Hashtable<String,String> getIgnoreTable() throws Exception;
	abstract protected String getRedirection();
	@Deprecated
	abstract protected void preRollback() throws Exception;
	@Deprecated
	abstract protected void postRollback() throws Exception;
	
	/**
	 * Lock or modify the variables that will be reverted if an error occours
	 * @return Return human readable message 
	 * @throws Exception
	 */
	protected abstract String onError() throws Exception;

	/**
	 * Query variables
	 * @throws Exception
	 */
	public void init() throws Exception {
		// The current unit must be set before init runs; its key selects both the previous install
		// record and the adapter folder.
		m_iu = m_support.getCurrentIU();
		m_DestinationDirectory = m_support.substitute("BI_USER_INSTALL_DIR");
		// Has to run before the getExistingIU lookups below, which search the units loaded by this
		// call.
		FindExistingIUs.readExistingIUs (m_support, m_DestinationDirectory);
		InstallableUnit iu = FindExistingIUs.getExistingIU (m_support, m_iu.getKey());
		// For key Foo, old version 1.0 build 5 and new product 2.0 build 7 the path is
		// <dest>/Backups/Foo_1.0_5_2.0_7, so each upgrade pair gets its own folder.
		if (iu != null)	//only on reinstall/repair
			m_BackupDir = m_DestinationDirectory + File.separator + "Backups" + File.separator + 
							m_iu.getKey() + "_" + 
							iu.getVersion() + "_" + iu.getBuild() + "_" + 
							m_support.substitute("BI_PRODUCT_VERSION_NUMBER") + "_" + 
							m_support.substitute("BI_PRODUCT_BUILD_NUMBER") ;
		//Find tomcat
		iu = FindExistingIUs.getExistingIU (m_support, "Tomcat");
		if (iu != null) {
			// An empty build leaves no trailing dot in the folder name.
			if (iu.getBuild ().equals (""))
				m_TomcatVersion = "apache-tomcat-" + iu.getVersion ();
			else
				m_TomcatVersion = "apache-tomcat-" + iu.getVersion () + "." + iu.getBuild ();
			m_ProductKey = m_support.substitute ("BI_PRODUCT_KEY");
			String serverXMLFile = GeneralUtils.fixFileName (m_DestinationDirectory + "/" + m_TomcatVersion + "/conf/server.xml");
			// Both ports come from this Tomcat's server.xml; the AJP port is used to stop Tomcat
			// and the HTTP port builds the shortcut URL.
			m_AJP_Port = InstallTomcatAction.getPortNumber (serverXMLFile, "TC_AJP_PORT");
			m_HTTP_PortNo = InstallTomcatAction.getPortNumber (serverXMLFile, "TC_HTTP_PORT");
			m_ShortcutDir = m_support.substitute ("BI_USER_SHORTCUTS");
			// A fresh empty list on each init, filled afterwards by readInstalledFiles in install
			// or uninstall.
			m_InstalledFiles = new Vector <String> ();
			m_iconFile = GeneralUtils.fixFileName (m_DestinationDirectory + "/" + m_TomcatVersion +
                    "/webapps/ROOT/favicon.ico");
		} else {
			// Nothing can be deployed without a Tomcat unit, so init throws; install and uninstall
			// catch this and abort.
			String msg = "Tomcat not found";
			LogFile.Log (msg, 10);
			Exception ex = new Exception (msg);
			ex.fillInStackTrace();
			throw ex;
		}
	}
    
	/**
	 * Install file to the destination directory
	 * @throws Exception
	 */
	public void install() throws Exception {
		try {
			// init runs inside the try, so a missing Tomcat goes through handleException like any
			// later failure.
			init();
			LogFile.Log ("------", 0);
			LogFile.Log ("Start Adapter installation", 0);
			LogFile.Log ("Init adapter install: " + m_iu.getName(), 0);
			LogFile.Log ("Short name Adapter: " + m_iu.getKey(), 0);
			LogFile.Log ("Type adapter: " + m_iu.getType(), 0);
			LogFile.Log ("Adapter dir: " + m_iu.getDir(), 0);
			// The list file lives in the adapter folder, e.g. <dest>/Foo/InstalledFiles.
			String installedFilesFile = m_DestinationDirectory + File.separator + 
									    m_iu.getKey() + File.separator +
									    "InstalledFiles";
			m_support.setProgressStatusText (InstallerUtils.getLabel (m_support, "L_READ_INSTALLED_FILES"));
			InstallerUtils.readInstalledFiles (installedFilesFile, m_InstalledFiles);
			// A count of zero means no earlier list was found, and it decides below whether a
			// backup is taken.
			int numberOfFilesBeforeInstall = m_InstalledFiles.size ();
			m_support.setProgressStatusText ("");
			//Stop Tomcat
			m_support.setProgressStatusText (InstallerUtils.getLabel (m_support, "L_STOP_TOMCAT"));
			// Tomcat is stopped before any file is replaced, and preInstall runs only after that.
			stopTomcat ();
			preInstall ();
			//Remove web dir, create backup
			if (numberOfFilesBeforeInstall != 0 && !m_BackupDir.equals("")) {
				m_support.setProgressStatusText (InstallerUtils.getLabel (m_support, "L_CREATE_BACKUP"));
				createBackup ();
				m_support.setProgressStatusText (InstallerUtils.getLabel (m_support, "L_REMOVE_WEBDIR"));
				removeWebDir ();
				m_support.setProgressStatusText ("");
			}
			//copy source files
			String sourceDir = m_iu.getDir ();
			String destinationDir = m_DestinationDirectory + File.separator + m_iu.getKey();
			InstallerUtils.copyFilesFromCopyList(m_support, sourceDir, destinationDir, m_InstalledFiles);
			InstallerUtils.installLanguage(m_support, sourceDir, destinationDir);
			String msg = InstallerUtils.getLabel1 (m_support, "M_INSTALLING", m_iu.getName());
			m_support.setProgressStatusText (msg);
			LogFile.Log ("Installing: " + m_iu.getName(), 0);
			// Unpacks the WAR into the web folder and records each extracted path in the shared
			// list.
			deployWARFile ();
			m_configDir = createConfigDir ();
			//create xml config file
			if (FindExistingIUs.getExistingIU (m_support, m_iu.getKey ()) == null)
				createXMLConfigFile ();
			createAdapterShortcut ();
			postInstall ();
			//Create backup XML for rollback
			if (numberOfFilesBeforeInstall != 0 && !m_BackupDir.equals(""))
				createBackupXMLForTomcat ();
			//set redirection
			String redirection = getRedirection();
			setRedirection(m_DestinationDirectory, m_TomcatVersion, redirection);
			m_support.setProgressStatusText (InstallerUtils.getLabel (m_support, "L_LIST_INSTALLED_FILES"));
			// Saved last, so the file holds every path added by the copy, unpack and config steps
			// above.
			InstallerUtils.saveInstalledFiles (installedFilesFile, m_InstalledFiles);
			m_support.setProgressStatusText ("");
			LogFile.Log (m_iu.getName() + " installed successfully.", 0);
		} catch (Exception ex) {
			handleException (ex);
		}
	}

	public void uninstall() throws Exception {
		try {
			// init has to succeed first, since every path below comes from it.
			init();
			stopTomcat ();
			LogFile.Log ("Init adapter uninstall: " + m_iu.getName(), 0);
			String installedFilesFile = m_DestinationDirectory + File.separator + 
										m_iu.getKey() + File.separator +
										"InstalledFiles";
			String msgFiles = InstallerUtils.getLabel (m_support, "M_READ_INSTALLED_FILES");
			m_support.setProgressStatusText (msgFiles);
			InstallerUtils.readInstalledFiles (installedFilesFile, m_InstalledFiles);
			m_support.setProgressStatusText ("");
			String msg = InstallerUtils.getLabel1 (m_support, "M_REMOVING_ADAPTER", m_iu.getName());
			m_support.setProgressStatusText (msg);
			preUninstall ();
			removeSmartLinks ();
			// With BI_U_UNINST_ALL set to 1 the whole adapter folder, its Tomcat work folder and
			// its context XML are deleted whatever the list says.
			if (m_support.substitute ("BI_U_UNINST_ALL").equals("1")) {
				//remove the complete iu folder
				GeneralUtils.removeAllFilesAndFolders (GeneralUtils.fixFileName (m_DestinationDirectory + File.separator + m_iu.getKey ()), false);
				GeneralUtils.removeAllFilesAndFolders (GeneralUtils.fixFileName (m_DestinationDirectory + File.separatorChar + m_TomcatVersion + 
						File.separatorChar + "work/Catalina/localhost" + File.separatorChar + m_iu.getKey ()), false);		
				String ConfigFileName = getXMLConfigFileName ();   
				GeneralUtils.removeAllFilesAndFolders (GeneralUtils.fixFileName (m_DestinationDirectory + File.separatorChar + m_TomcatVersion + 
						File.separatorChar + "conf/Catalina/localhost" + File.separatorChar + ConfigFileName + ".xml"), false);             	
			} else {
				// Files whose path contains this config folder are kept, so user settings survive
				// a partial uninstall.
				String configFolder = m_DestinationDirectory + File.separator + m_iu.getKey () + File.separator + "config";
				int numberOfElements = m_InstalledFiles.size ();
				Vector <String> configFilesToRemove = (Vector <String>)m_InstalledFiles.clone ();
				// On a match both the index and the bound drop by one, so the entry that slides
				// into slot i is tested next; with [a/config/x, a/web/y] the first goes and
				// a/web/y is tested at index 0.
				for (int i = 0; i < numberOfElements; i++) {
					String f = configFilesToRemove.elementAt (i);
					if (f.contains (configFolder)) {
						configFilesToRemove.removeElementAt (i);
						i--; numberOfElements--;
					}
				}
				//remove all files
				InstallerUtils.removeInstalledFiles (configFilesToRemove, m_ProductKey, true);
				//delete all installed files
				m_InstalledFiles = null;
				File iFile = new File (installedFilesFile);
				if (iFile.exists ())
					if (!iFile.delete ()) {
						LogFile.Log ("Cannot remove " + installedFilesFile, 30);
					}
			}
			// On both paths the <key>_backup folder is removed, then any empty folders left under
			// the adapter folder.
			GeneralUtils.removeAllFilesAndFolders (GeneralUtils.fixFileName (
					m_DestinationDirectory + File.separator + m_iu.getKey() + "_backup"), false);
			GeneralUtils.removeAllEmptyFolders (m_DestinationDirectory + 
					File.separator + m_iu.getKey (), false);
			postUninstall ();
			LogFile.Log (m_iu.getName() + " uninstalled successfully", 0);
		} catch (Exception ex) {
			// Uninstall errors abort directly, without calling onError.
			String message = InstallerUtils.getLabel1 (m_support, "E_UNINSTALL", m_iu.getName());
			LogFile.Log ("Error uninstalling " + m_iu.getName(), 10);
			InstallerUtils.abort (m_support, message + "; " + ex.getMessage(), ex);
		} 
	}
    
	/**
	 * Returns without doing anything when no Tomcat unit is known. The Tomcat unit is made current
	 * while TomcatProperties runs, then the adapter unit is set back before TC_SERVICE_NAME is
	 * read.
	 */
	protected void stopTomcat () throws Exception {
        InstallableUnit tomcatIU = FindExistingIUs.getExistingIUs ().containsValue ("Key", "Tomcat");
        if (tomcatIU == null)
        	return;
        InstallableUnit backup = m_support.getCurrentIU ();
        m_support.setCurrentIU (tomcatIU);
        //read tomcat properties
        TomcatProperties tp = new TomcatProperties();
        tp.setSupport(m_support);
        tp.install();
        m_support.setCurrentIU (backup);
        String tomcat_service_name = m_support.substitute ("TC_SERVICE_NAME");
        InstallTomcatAction.stopTomcat (m_DestinationDirectory, m_TomcatVersion, tomcat_service_name, m_AJP_Port, m_support);
	}
	
	/**
	 * Expects <dest>/<key>/<lowercased key>.war, so key Foo gives foo.war; entries in the ignore
	 * table are skipped while unpacking into web.
	 */
	public void deployWARFile () throws Exception {
		String adapterDir = createAdapterDir ();
		String webDir = adapterDir + File.separator + "web";
		(new File (webDir)).mkdirs ();
		String warFile = GeneralUtils.fixFileName (adapterDir + File.separatorChar + 
												   m_iu.getKey ().toLowerCase () + ".war");
		LogFile.Log ("Deploying " + warFile + " to adapterDir", 0);
		Unpack up = new Unpack (m_support, warFile, m_InstalledFiles);
		Hashtable <String, String> excludeList = getIgnoreTable ();
		up.deflate (m_support, webDir, excludeList,m_ProductKey);
		up.closeArchiveFile ();
		//remove war file
		File war = new File (warFile);
		if  (war.isFile ()) {
			String msg = InstallerUtils.getLabel1 (m_support, "M_DELETING", warFile);
			m_support.setProgressStatusText (msg);
			if (!war.delete ())
				LogFile.Log ("War file cannot be deleted: " + warFile, 0);
			m_support.setProgressStatusText ("");
		} else {
			LogFile.Log ("War file is no file: " + warFile, 0);
		}
		LogFile.Log ("Deployment succeeded", 0);
	}
		
	/**
	 * Writes only for the Webtop unit: ROOT/index.html is overwritten with a page whose meta
	 * refresh sends / straight to /<redirect>, plus a localized link as fallback. An empty
	 * redirect or any other key leaves the file alone, and a write error is logged, not thrown.
	 */
	private void setRedirection (String m_DestinationDirectory, String m_TomcatVersion, String redirect) {
		if (redirect.equals ("")) //no redirection
			return;
		String tomcatDir = GeneralUtils.fixFileName (m_DestinationDirectory + "/" + m_TomcatVersion);
		String indexHTML = GeneralUtils.fixFileName (tomcatDir +	"/webapps/ROOT/index.html");
		File file = new File (indexHTML);
		if (m_iu.getKey ().equals("Webtop")) {
		    String sFile = "<html>" + GeneralUtils.endLine ();
		    sFile += "<head>" + GeneralUtils.endLine ();
		    sFile += "<meta http-equiv=\"Refresh\" content=\"0; url=/" + redirect + "\" />" + GeneralUtils.endLine ();
		    sFile += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">" + GeneralUtils.endLine ();
		    sFile += "<title>" + m_iu.getName() + "</title>" + GeneralUtils.endLine ();
		    sFile += "</head>" + GeneralUtils.endLine ();
		    sFile += "<body>" + GeneralUtils.endLine ();
		    sFile += InstallerUtils.getLabel1 (m_support, "M_REDIRECT", m_iu.getName()) + "<br>" + GeneralUtils.endLine ();
			String start_a = "<a href=\"/" + redirect + "\">";
		    // M_CLICKHERE receives the opening and closing anchor tags as its two arguments.
		    sFile += InstallerUtils.getLabeln (m_support, 
		    		                     "M_CLICKHERE", 
		    		                     new String[]{start_a, "</a>"}) + GeneralUtils.endLine ();
		    sFile += "</body>" + GeneralUtils.endLine ();
		    sFile += "</html>" + GeneralUtils.endLine ();
		    try {
		        FileWriter fw = new FileWriter (file);
		        fw.write (sFile);
		        fw.close ();
		    } catch (IOException ioerr) {
		    	LogFile.Log (ioerr.getMessage(), 20, ioerr.getStackTrace());
		    }
		}
	}

    /**
     * Create xml config file in tomcat directory
     */
	private void createXMLConfigFile () throws Exception {
        // The content method yields a file path that copyFile uses as its source; its last path
        // segment becomes the target name, otherwise the lowercased config name plus .xml is used.
        String filesourceDir = GeneralUtils.fixFileName (m_DestinationDirectory + File.separator + 
        		  									   	 m_TomcatVersion + File.separator + 
        		  						   				 "conf/Catalina/localhost/");
        String fileDestinationDir = GeneralUtils.fixFileName (m_DestinationDirectory + File.separator + 
															  m_TomcatVersion + File.separator + 
															  "conf/Catalina/localhost/");
        GeneralUtils.createDirectory (filesourceDir);
    	try {
    		long timeStamp = 0;
    		String xmlContent = getXMLConfigFileContent ();
    		String fileName = getXMLConfigFileName().toLowerCase () + ".xml";
    		//take the file name from the path, if any
    		int i = xmlContent.lastIndexOf (File.separator);
    		if (i >= 0)
    			fileName = xmlContent.substring(i + 1);
			String fileToCopy = fileDestinationDir + fileName;
			File file = new File (fileToCopy);
			// An existing file's modification time is reapplied after the copy.
			if (file.exists ()) {
				//remember the original modification date
				timeStamp = file.lastModified ();
			}
     		GeneralUtils.copyFile (xmlContent, fileToCopy, true);
    		LogFile.Log ("File: " + xmlContent, 0);
            // Recorded once only, so the file is removed on uninstall.
            GeneralUtils.addToVectorIfNotExists (m_InstalledFiles, fileToCopy);
            if (timeStamp != 0) {
            	//set original modification date
            	file.setLastModified (timeStamp);
            }
    	} catch (Exception e) {
    		LogFile.Log (e.getMessage(), 20);
    		throw e;
    	}
    }
	/**
	 * Subclasses may override this; the default is the unit name, lowercased by the callers.
	 */
	protected String getXMLConfigFileName () {
		return m_iu.getName ();	//getXMLConfigFileName () can be overwriten
	}

	/**
	 * Create shortcut for the adapter (InternetURL)
	 */
	protected void createAdapterShortcut () {
		String shortcut = GeneralUtils.fixFileName (m_ShortcutDir + File.separator + m_iu.getName ());
        String shortcutURL = "http://localhost:" + m_HTTP_PortNo
        	 + "/" + m_iu.getName().toLowerCase ();
        LogFile.Log ("Create shortcut: " + shortcut + " to " + shortcutURL, 0);
        GeneralUtils.createDirectory (shortcut);
        GeneralUtils.CreateInternetShortcut (shortcut, shortcutURL, m_iconFile);        	
	}

	/**
	 * Create adapter directory (name key), maybe exists
	 * @return directory
	 */
	private String createAdapterDir () {
		String adapterDirectory  = m_DestinationDirectory + File.separator + m_iu.getKey ();
        File file = new File (adapterDirectory);
        if (!file.exists ())
        	file.mkdirs ();
        return adapterDirectory;
	}

	/**
	 * Create config folder in adapter directory
	 * @return config folder
	 */
	private String createConfigDir () {
		String adapterConfigPath = m_DestinationDirectory + File.separatorChar + 
		   						 m_iu.getKey () + File.separatorChar + "config";
        File file = new File (adapterConfigPath + File.separator);
        if (!file.exists ())
        	file.mkdirs ();
        int len = (adapterConfigPath).length();
        String tmpLastChar = "";
        if (len - 1 >= 0)
        	tmpLastChar += adapterConfigPath.charAt(len - 1);
        if (tmpLastChar != File.separator)
        	adapterConfigPath += File.separator;
        return adapterConfigPath;
	}

	/**
	 * Deletes <shortcuts>/<lowercased name>.url on Windows and .lnk elsewhere; uninstall ignores
	 * the result.
	 */
	private boolean removeSmartLinks() {
		File file;
		String strSmartURL = "";
		if (GeneralUtils.isWindows()) 
			strSmartURL = m_ShortcutDir + File.separator + m_iu.getName ().toLowerCase () + ".url";
		else
			strSmartURL = m_ShortcutDir + File.separator + m_iu.getName ().toLowerCase () + ".lnk";
		LogFile.Log ("Remove shortcut: " + strSmartURL, 0);
		file = new File (strSmartURL);
		return GeneralUtils.deleteFile (file, false);
	}

	/**
	 * Create Backup file. If the adapter is already installed or a backup is needed (rollback)
	 */
	private void createBackup() throws Exception {
		// mkdir creates one level only, so the destination directory has to exist already.
		String m_BackupDirectory = m_DestinationDirectory + File.separator + "Backups";
		File file = new File (m_BackupDirectory);
		if (!file.exists ())
			file.mkdir ();
		String m_DestinationDir = m_DestinationDirectory + File.separator + m_iu.getKey ();
		String m_DestinationBackupDir = m_DestinationDirectory + File.separator + m_iu.getKey () + "_backup";
		file = new File (m_DestinationBackupDir);
		//Delete possible backup folder
		if (file.exists ()) {
			String msg = InstallerUtils.getLabel (m_support, "L_REMOVE_BACKUP");
			m_support.setProgressStatusText (msg);
			LogFile.Log ("Remove backup in " + m_DestinationBackupDir, 0);
			GeneralUtils.removeAllFilesAndFolders (m_DestinationBackupDir, false);
		}
		//Delete possible backup folder
		file = new File (m_BackupDir);
		if (file.exists ()) {
			String msg = InstallerUtils.getLabel (m_support, "L_REMOVE_BACKUP");
			m_support.setProgressStatusText (msg);
			LogFile.Log ("Remove backup in " + m_BackupDir, 0);
			GeneralUtils.removeAllFilesAndFolders (m_BackupDir, false);
		}
		//Create backup
		if (!m_BackupDir.equals("")) {
			String msg = InstallerUtils.getLabel (m_support, "L_CREATE_BACKUP");
			m_support.setProgressStatusText (msg);
			LogFile.Log ("Create backup in " + m_BackupDir, 0);
			InstallerUtils.copyAllFilesAndFolders (m_support, m_DestinationDir, m_BackupDir, true);
		}
	}

	/**
	 * Create backup xml for rollback
	 */
	protected void createBackupXMLForTomcat() {
		//read filenames
		String tomcatPath = m_DestinationDirectory + File.separator + m_TomcatVersion + 
								  File.separator + "conf/Catalina/localhost/";
		String xmlFileName = getXMLConfigFileName ();
		String destFileNameBackup = xmlFileName.toLowerCase() + "_" + 
									m_iu.getVersion() + "_" + m_iu.getBuild() + "_" + 		
									m_support.substitute("BI_PRODUCT_VERSION_NUMBER") + "_" + 
									m_support.substitute("BI_PRODUCT_BUILD_NUMBER");
		//backup tomcat configuration file
		String tomcatXMLConfig = GeneralUtils.fixFileName (tomcatPath + 
											  xmlFileName.toLowerCase() + ".xml");
		String tomcatXMLConfigEscape = GeneralUtils.fixFileName (tomcatPath + 
											      destFileNameBackup + ".xm_");
		String destDirectory = m_DestinationDirectory + File.separator +  m_iu.getKey ();
		FileWriter bufferedWriter = null;
		BufferedReader bufferedReader = null;
		try {
			//backup tomcat file (.xm_)
			GeneralUtils.copyFile (tomcatXMLConfig, tomcatXMLConfigEscape, true);
			bufferedReader = new BufferedReader (new FileReader (tomcatXMLConfigEscape));
			//read backup file
			StringBuffer sb = new StringBuffer ();
			String sFile = "";
			String line;		
			while ((line = bufferedReader.readLine ()) != null) {
				sb.append(line + GeneralUtils.endLine());
			}
			bufferedReader.close();
			// Each occurrence of <dest>/<key> becomes the backup path, so the saved config refers
			// to the copied files.
			sFile = GeneralUtils.replaceAllOccInString (sb.toString (), destDirectory, m_BackupDir);
			//write in file .xm_
			bufferedWriter = new FileWriter (tomcatXMLConfigEscape);
			bufferedWriter.write (sFile);
			bufferedWriter.close ();
			LogFile.Log (tomcatXMLConfigEscape + " created", 0);
			//create UninstallBackup.txt file
			String uninstallBackupFile = m_BackupDir + File.separator + "UninstallBackup.txt";
			sFile = "";
			bufferedWriter = new FileWriter (uninstallBackupFile);
			bufferedWriter.write (tomcatXMLConfigEscape + GeneralUtils.endLine());
			sFile = "";
			sFile = GeneralUtils.fixFileName (tomcatPath + destFileNameBackup + ".xml");
			bufferedWriter.write (sFile);
			bufferedWriter.close ();
		} catch (IOException ex) {
			LogFile.Log (ex.getMessage(), 30);
		} finally {
			// Closing again after a normal close has no effect on these readers and writers.
			try {
				if (bufferedReader != null)
					bufferedReader.close ();
				if (bufferedWriter != null)
					bufferedWriter.close ();
			} catch (IOException ex1) {
				LogFile.Log (ex1.getMessage(), 20, ex1.getStackTrace());
			}
		}
	}
	private void removeWebDir () {
		GeneralUtils.removeAllFilesAndFolders (m_DestinationDirectory + File.separator +
									 		   m_iu.getKey() + File.separator + 
									 		   "web", false);
	}

	/**
	 * onError runs only when support, destination and unit key are all set. If onError throws, the
	 * message becomes E_ADAPTER_INSTALL_ERROR. The abort text joins message and cause, e.g.
	 * "<onError text>; Tomcat not found".
	 */
	private void handleException (Exception ex) throws Exception {
		String message = "";
		LogFile.Log (ex.getMessage(), 20);
		try {
			if (m_support == null)
 			LogFile.Log ("support instance is null", 10);
			else if (m_DestinationDirectory == null || m_DestinationDirectory.equals(""))
				LogFile.Log ("destination directorty not set", 10);
			else if (m_iu == null || m_iu.getKey().equals(""))
				LogFile.Log ("IU not set", 10);
			else {
				//Specific behavior
				message = onError ();
				LogFile.Log ("Error installing " + m_iu.getKey(), 10);
			}
		} catch (Exception rollBackEx) {
			LogFile.Log ("Rollback error" + rollBackEx.getMessage(), 
					10, rollBackEx.getStackTrace());
			message = InstallerUtils.getLabel1 (m_support, "E_ADAPTER_INSTALL_ERROR", "");
		}
		InstallerUtils.abort (m_support, message + "; " + ex.getMessage (), ex);
	}
	
	/**
	 * If skip return true, install and uninstall is ignored
	 * @return default is false
	 */
	public boolean skip() {
		return false;
	}	
}
