/*
 * Installs, upgrades and uninstalls a Tomcat server under the product's install directory, using
 * values substituted through the installer support object. install() fills the fields through
 * init() and looks up any earlier Tomcat unit to recover its folder, ports and recorded file list.
 * It then removes the old service, backs up the old folder, copies and unpacks the new files, and
 * rewrites the batch scripts, server.xml and tomcat-users.xml before creating shortcuts. The
 * backup folder made during install is where the later steps read the SSL connector, users and
 * Catalina context files they carry across versions, so those steps must run after createBackup.
 * uninstall() stops the service and removes either the whole version folder or only the recorded
 * files, plus old backups and shortcuts.
 */
package com.branerix.install.tomcat;

import com.branerix.install.InstallerAction;
import com.branerix.install.InstallerSupport;
import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.actions.FindIUs;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallableUnits;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.InstallerXML;
import com.branerix.install.utils.LogFile;
import com.branerix.install.utils.Unpack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * install() and uninstall() call init() first, so the instance fields are filled before any
 * private helper reads them.
 */
public class InstallTomcatAction extends InstallerAction
{
	/**
	 * Major version that uses the role names tomcat and manager; every other major version gets
	 * admin-gui and manager-gui.
	 */
	private final static int TOMCAT6 = 6;
	/**
	 * Value written as maxHttpHeaderSize on HTTP connectors that lack it: 16 * 1024 = 16384.
	 */
	private final static int MAX_HTTP_HEADER_SIZE = 16*1024;

	private String m_TomcatZipFile;
	private String m_TomcatVersion;
	/**
	 * Stays empty unless an installed Tomcat unit is found; install() only migrates configuration
	 * and old shortcuts when it is set and differs from the new version.
	 */
	private String m_OldTomcatVersion = "";
	/**
	 * Leading number of the version string, parsed in init() and compared with TOMCAT6 to pick
	 * role names.
	 */
	private int m_mainVersion = 0;
	private String m_DestinationDirectory = "";
	/**
	 * Set only when a backup is made; getSSLNode, createTomcatUsersFile, copyCatalinaConf and
	 * backupOldShortcuts all read files under it.
	 */
	private String m_BackupDir = "";
	private String m_HTTP_Port = "";
	private String m_AJP_Port = "";
	private String m_ShutDown_Port = "";
	/**
	 * Written to connectors in updateServerXML only when non-empty.
	 */
	private String m_RedirectPort = "";
	private String m_ShortCutDir = "";
	/**
	 * Filled only when Java home holds jre/bin/java; empty means no JDK was detected, and the
	 * scripts then point at the JRE.
	 */
	private String m_JDK_Home = "";
	private String m_JRE_Home = "";
	private String m_Java_Home = "";
	private String m_ProductKey = "";
	protected String m_iconFile = "";
	protected String m_TomcatService = "";
	protected String m_TomcatDir = "";
	/**
	 * Folder of the previous version; equals m_TomcatDir when no earlier Tomcat unit is
	 * registered.
	 */
	protected String m_OldTomcatDir = "";
	/**
	 * Static, so one list of installed paths is shared by every instance; it is filled from an
	 * InstalledFiles record, extended while copying, unpacking and rewriting, and saved back at
	 * the end of install().
	 */
	private static Vector<String> m_InstalledFiles = new Vector<String>();

	/**
	 * Always return <code>false</code>.
	 * 
	 * @return <code>false<code>
	 */
	public boolean skip()
	{
		return false;
	}

	/**
	 * Initialize state to install Tomcat.
	 * 
	 */
	private void init()
	{
		//  Tomcat version to be installed 
		m_DestinationDirectory = m_support.substitute("BI_USER_INSTALL_DIR");
		m_TomcatVersion = m_support.substitute("TC_TOMCATVERSION");
		// The version string needs a number after its last dash followed by a dot: for
		// apache-tomcat-6.0.29, start points at the 6 and end at the next dot, so strVersion is
		// "6" and m_mainVersion is 6. Without a dot after the last dash, substring throws.
		int start = m_TomcatVersion.lastIndexOf("-") + 1;
		int end = m_TomcatVersion.indexOf(".", start);
		String strVersion = m_TomcatVersion.substring(start, end);
		m_mainVersion = new Integer(strVersion);
		// The install folder is named after the full version string, directly under the
		// destination directory.
		m_TomcatDir = m_DestinationDirectory + File.separator +
		m_TomcatVersion;
		
		// TomCat  ports
		m_HTTP_Port = m_support.substitute("TC_U_HTTP_PORT");
		m_ShutDown_Port = m_support.substitute("TC_U_SHUTDOWN_PORT");
		m_AJP_Port = m_support.substitute("TC_U_AJP_PORT");
		
		// Product settings
		m_ShortCutDir = m_support.substitute("BI_USER_SHORTCUTS");
		m_ProductKey = m_support.substitute("BI_PRODUCT_KEY");
		
		// Tomcat settings
		m_Java_Home = m_support.substitute("BI_JAVA_HOME");	
		m_TomcatService = m_support.substitute("TC_SERVICE_NAME");

		// Java home, where is jre or sdk
		String jreHome = m_Java_Home + File.separator + "jre";
		// Probes for a java executable in a nested jre folder, with .exe added on Windows, to tell
		// a JDK layout from a plain JRE.
		String jre = jreHome + File.separator + "bin" + File.separator + "java";
		if ( GeneralUtils.isWindows())
			jre += ".exe";
		File f = new File(jre);
		if ( f != null && f.exists())
		{
			// JDK case: JAVA_HOME lines in the scripts get the JDK, and JRE_HOME lines get its
			// nested jre.
			m_JDK_Home = m_Java_Home;
			m_JRE_Home = jreHome;
		}
		else
			m_JRE_Home = m_Java_Home;
		// Favicon file
		m_iconFile = GeneralUtils.fixFileName(m_DestinationDirectory + "/"
				+ m_TomcatVersion + "/webapps/ROOT/favicon.ico");
	}
	
	
	/**
	 * Installs Tomcat.
	 * 
	 * @exception Exception
	 */
	public void install() throws Exception
	{
		try {
			// init() must run first, because every path, port and version used below comes from
			// it.
			init();
			LogFile.Log("Init tomcat installation", 0);
			LogFile.Log("Java home: " + m_Java_Home, 0);
						
			// Get old dir. Get old ports.
			m_support.setProgressStatusText(InstallerUtils.getLabel(m_support ,"L_READ_INSTALLED_FILES"));
			// Record of installed files for the new version folder; it is read here only when no
			// earlier Tomcat unit exists, and it is saved at the end in every successful run.
			String instFiles = m_DestinationDirectory + File.separator + 
				m_TomcatVersion + File.separator + "InstalledFiles";
			// A registered unit keyed Tomcat marks an earlier installation whose folder and ports
			// must be reused.
			InstallableUnits existingIUs = FindExistingIUs.getExistingIUs();
			InstallableUnit existingIU = null;
			if ( existingIUs != null )
				existingIU = existingIUs.containsValue("Key", "Tomcat");
			if ( existingIU != null ) {
				// The old folder name is rebuilt from the unit's version and build: version 6.0
				// with build 29 gives apache-tomcat-6.0.29, and an empty build gives
				// apache-tomcat-6.0.
				if ( existingIU.getBuild().equals(""))
					m_OldTomcatVersion = "apache-tomcat-" + existingIU.getVersion();
				else
					m_OldTomcatVersion = "apache-tomcat-" + 
					existingIU.getVersion() + "." + existingIU.getBuild();
				m_OldTomcatDir = m_DestinationDirectory + File.separator +
				m_OldTomcatVersion;				
				String oldfile = m_OldTomcatDir + File.separator + "InstalledFiles";
				// Files recorded by the old installation seed the shared list, so its count is
				// non-zero and the backup step below runs.
				InstallerUtils.readInstalledFiles(oldfile, m_InstalledFiles);
				
				String configFile = m_OldTomcatDir + File.separator + "conf" + 
					File.separator + "server.xml";
				// Ports are taken from the old server.xml instead of the substitutions, so an
				// upgrade keeps the ports already in use; any missing port aborts with a localized
				// error naming the port and the file.
				m_ShutDown_Port = getPortNumber(configFile, "TC_SHUTDOWN_PORT");
				if ( m_ShutDown_Port.equals(""))
				{   
					String msg = InstallerUtils.getLabeln(m_support, "E_TOMCAT_PORT" , 
							new String[] {"Shutdown", configFile});
					throw new Exception(msg);
				}
				m_AJP_Port = getPortNumber(configFile, "TC_AJP_PORT");
				if ( m_AJP_Port.equals(""))
				{   
					String msg = InstallerUtils.getLabeln(m_support, "E_TOMCAT_PORT" , 
							new String[] {"AJP", configFile});
					throw new Exception(msg);
				}
				m_HTTP_Port = getPortNumber(configFile, "TC_HTTP_PORT");
				if ( m_HTTP_Port.equals(""))
				{   
					String msg = InstallerUtils.getLabeln(m_support, "E_TOMCAT_PORT" , 
						new String[] {"HTTP", configFile});
					throw new Exception(msg);
				}
			}
			else {
				// Fresh or same-folder install: old and new folders coincide, so createBackup
				// copies the folder without deleting it.
				m_OldTomcatDir = m_TomcatDir;
				InstallerUtils.readInstalledFiles(instFiles, m_InstalledFiles);
			}
			// A count of zero means nothing was recorded before, and the backup is skipped.
			int numInstalledFiles = m_InstalledFiles.size();
			LogFile.Log("Number of existing installed files: " + numInstalledFiles, 0);
			// Copy language specific files to HD
			InstallableUnits ius = FindIUs.getIUs();
			String srcdir = ius.getPropertyValueForKeyValue("Tomcat", "Dir");
			// Language-specific files are copied from the unit's source folder into the new Tomcat
			// folder.
			InstallerUtils.installLanguage(m_support, srcdir, m_TomcatDir);
			// Remove existing service. Create backup.
			if ( existingIU != null ) {
				// Always remove old Tomcat service even if new version is the same
				LogFile.Log("Remove old Tomcat service", 0);
				// The service is removed through the old version's folder, using the AJP port read
				// from its server.xml.
				removeTomcatService(m_DestinationDirectory, m_OldTomcatVersion, m_TomcatService, 
						m_AJP_Port, m_support);
			}
			else if ( existingIUs.size() > 0 )
			{
				// No Tomcat unit, but other units are registered: the service is removed through
				// the new version's folder.
				LogFile.Log("Remove Tomcat service", 0);
				removeTomcatService(m_DestinationDirectory, m_TomcatVersion, m_TomcatService, 
					 	m_AJP_Port, m_support);				
			}
			// A backup is taken only when earlier files were recorded; otherwise m_BackupDir stays
			// empty and the later steps find no old configuration to carry over.
			if ( numInstalledFiles != 0 ) {
				// Make <version> specific backup directory
				m_BackupDir = m_DestinationDirectory + File.separator + 
					"Backups"+ File.separator + m_OldTomcatVersion
					+ "_" + m_support.substitute("BI_PRODUCT_VERSION_NUMBER")+ "_" +
					m_support.substitute("BI_PRODUCT_BUILD_NUMBER");
				// The backup folder name joins old version, product version and build number, e.g.
				// Backups/apache-tomcat-6.0.29_<version>_<build> under the destination directory.
				createBackup();
			}
			// Copy new Tomcat files from CD/web to hd
			InstallerUtils.copyFilesFromCopyList(m_support, srcdir, m_TomcatDir, m_InstalledFiles);
			// The XML edits below run after unpacking, so they act on whatever server.xml and
			// tomcat-users.xml the new folder holds at that point.
			LogFile.Log("Number of existing installed files: " + numInstalledFiles, 0);
			// Update .bat files
			updateBatchFiles();
			LogFile.Log("Batch files updated", 0);
			// Unzip new Tomcat
			unzipTomcatFiles();
			// update server.xml
			String configFile = GeneralUtils.fixFileName(m_DestinationDirectory + 
						File.separator + m_TomcatVersion + File.separator + "conf/server.xml");
			// Applies ports, connector settings and any SSL connector from the backup; failures
			// inside are only logged.
			updateServerXML(configFile);
			// Create new tomcat-user file with same usernames and passwords as old one
			configFile = GeneralUtils.fixFileName(m_DestinationDirectory + 
					File.separator + m_TomcatVersion + File.separator + "conf/tomcat-users.xml");
			// Rebuilt from the backed-up users file; unlike the server.xml step, failures here
			// abort the install.
			createTomcatUsersFile(configFile);
			// Save Tomcat copy list
			InstallerUtils.saveInstalledFiles(instFiles, m_InstalledFiles);
			// Create short cuts 
			createShortcuts();
			// The migration steps run only on an upgrade to a different version folder.
			if ( m_OldTomcatVersion != "" && !m_OldTomcatVersion.equals(m_TomcatVersion)) {
				// Copy Catalina configuration
				copyCatalinaConf();
				// Remove old Tomcat backup directory
				String oldTomcatDirBK = GeneralUtils.fixFileName(m_DestinationDirectory + File.separator + 
					m_OldTomcatVersion + "_backup");
				// A leftover <old version>_backup folder in the destination directory is removed.
				File to = new File(oldTomcatDirBK);
				if ( to.exists() )
				{
					String msg = InstallerUtils.getLabel(m_support, "L_REMOVE_OLD_TOMCAT_BACKUP");
					m_support.setProgressStatusText(msg);
					// Remove old Tomcat and backup directory
					GeneralUtils.removeAllFilesAndFolders(oldTomcatDirBK, false);
				}
				// Write shortcut names for future uninstall
				backupOldShortcuts();
				LogFile.Log("Old shortcut names written to " + m_BackupDir + File.separator +
						"UninstallBackup.txt", 0);
				// Old shortcuts are deleted only after their names have been written to
				// UninstallBackup.txt.
				removeShortcuts(m_OldTomcatVersion);
				m_support.setProgressStatusText("");
			}
			LogFile.Log("Tomcat installed successfully", 0);
		} catch (Exception e) {
			// Any failure is logged and turned into an abort with the most specific message
			// handleException can build.
			handleException(e);
		}
	}
	
	
	/**
	 * Uninstall Tomcat.
	 * 
	 * @exception Exception
	 */
	public void uninstall() throws Exception
	{
		try {
			init();
			LogFile.Log("Init tomcat uninstall", 0);
			LogFile.Log("Java home: " + m_Java_Home, 0);
			
			String installedFiles = m_DestinationDirectory + File.separator + 
				m_TomcatVersion + File.separator  + "InstalledFiles";
			File f = new File(m_DestinationDirectory + File.separator + 
					m_TomcatVersion + File.separator + "bin" + File.separator + "bootstrap.jar");
			// Without bin/bootstrap.jar the folder counts as not installed and nothing is removed.
			if ( !f.exists() )
				return;
			// Get AJP port
			String configFile = GeneralUtils.fixFileName(m_DestinationDirectory + "/" + 
				m_TomcatVersion + "/conf/server.xml");
			// AJP port from the current server.xml, passed on to the service removal; it is empty
			// if the file cannot be read.
			m_AJP_Port = getPortNumber(configFile, "TC_AJP_PORT");
			// Remove Tomcat service
			m_support.setProgressStatusText(InstallerUtils.getLabel(m_support,"L_REMOVE_TOMCAT_SERVICE"));
			removeTomcatService(m_DestinationDirectory, m_TomcatVersion, m_TomcatService, 
						 	m_AJP_Port, m_support);
			m_support.setProgressStatusText("");
			String all = m_support.substitute("BI_U_UNINST_ALL");
			String tomcatFolder = m_DestinationDirectory + File.separatorChar + m_TomcatVersion;
			// BI_U_UNINST_ALL equal to 1 deletes the whole version folder, including files added
			// or changed after install; any other value removes only the recorded files.
			if ( all.equals("1"))			
			{
				// Remove everything (even new and changed files)
				String msg = InstallerUtils.getLabel(m_support,"M_REMOVING_ALL");
				m_support.setProgressStatusText(msg);
				GeneralUtils.removeAllFilesAndFolders(GeneralUtils.fixFileName(tomcatFolder), false);
				m_support.setProgressStatusText("");
			}
			else {
				// Get installed files
				m_support.setProgressStatusText(InstallerUtils.getLabel(m_support ,"L_READ_INSTALLED_FILES"));
				InstallerUtils.readInstalledFiles(installedFiles, m_InstalledFiles);
	
				String msg = InstallerUtils.getLabel(m_support,"M_REMOVING_ALL");
				m_support.setProgressStatusText(msg);
				
				// Remove folders and files. Remove Language specific files.
				InstallerUtils.removeInstalledFiles(m_support.substitute("INSTALLER_USER_INSTALL_DIR"), m_InstalledFiles, m_ProductKey, true);
				m_InstalledFiles = null;
				// Remove InstalledFiles
				f = new File(installedFiles);
				// The InstalledFiles record itself is deleted last; a failed delete is only
				// logged.
				if ( f != null  && f.exists() ) {
					if ( !f.delete() )
						LogFile.Log("Cannot delete " + installedFiles, 30);
				}
			}
			
			// Accepts entries named apache-tomcat-..._backup in the destination directory,
			// whatever their version.
			class BackupFilter implements FilenameFilter {
				public boolean accept(File aFile, String aString) {
					if ( aString.startsWith("apache-tomcat-") && aString.endsWith("_backup") )
						return true;	
					return false;
				}
			}
			File otd = new File(m_DestinationDirectory);
			BackupFilter bf = new BackupFilter();
			// Remove backups
			String[] backupnames = otd.list(bf);			
			m_support.setProgressStatusText(InstallerUtils.getLabel(m_support,"L_REMOVE_BACKUP"));
			// Each matching backup folder is deleted with all of its contents.
			for (int i = 0; i < backupnames.length; i++) {
				String oldBackupFolder = m_DestinationDirectory + File.separator + backupnames[i];
				GeneralUtils.removeAllFilesAndFolders(GeneralUtils.fixFileName(oldBackupFolder), false);
			}
			// Remove empty folders
			GeneralUtils.removeAllEmptyFolders(m_TomcatDir, false);
			m_support.setProgressStatusText("");
			// Remove shortcuts
			removeShortcuts(m_TomcatVersion);	
			LogFile.Log("Tomcat uninstalled successfully", 0);
		} catch (Exception e) {
			// Unlike install(), uninstall errors go straight to abort with a generic localized
			// message plus the exception text.
			String msg = InstallerUtils.getLabel1(m_support, "E_UNINSTALL", "Tomcat");
			LogFile.Log("Error uninstalling Tomcat", 20);
			InstallerUtils.abort(m_support, msg + "; " + e.getMessage(), e);
		}
	}
	
	/**
	 * Stops Tomcat.
	 * 
	 * @param a_destinationDirectory The parent of Tomcat
	 * @param a_tomcatVersion The Tomcat version, also name of the installation
	 *            folder
	 * @param a_tomcatService The name of the Tomcat service 
	 * @param a_AJP_Port Port on which the connectors listen for requests.
	 * @param a_support Reference to Installer object.
	 * 
	 * @exception Exception
	 */
	public static void stopTomcat(String a_destinationDirectory, String a_tomcatVersion,
		String a_tomcatService,	String a_AJP_Port, InstallerSupport a_support) throws Exception
	{
		try {
			// Windows goes through the service or the shutdown batch file with action Stop;
			// elsewhere bin/shutdown.sh is run and waited for, and a missing script means nothing
			// happens.
			if ( GeneralUtils.isWindows() )			
				stopTomcatWindows(a_destinationDirectory, a_tomcatVersion, a_tomcatService, 
					"Stop", a_AJP_Port, a_support);
			else {
				String file = a_destinationDirectory + File.separator +
					a_tomcatVersion + File.separator + "bin" + File.separator +
					"shutdown.sh";	
				File f = new File(file);
				if ( f != null && f.exists())
				{
					String command = file;
					LogFile.Log("Stop Tomcat. Command: " + command, 0);
					stopTomcat(command, true, 0, a_AJP_Port, a_support);
				}
			}
		} catch (Exception ioe) {
			// Logged and rethrown, so the caller decides whether a failed stop is fatal.
			LogFile.Log(ioe.getMessage(), 20);
			throw ioe;
		}
	}
	
	/**
	 * Removes Tomcat service.
	 * 
	 * @param a_destinationDirectory The parent of Tomcat
	 * @param a_tomcatVersion The Tomcat version, also name of the installation
	 *            folder
	 * @param a_tomcatService The name of the Tomcat service 
	 * @param a_AJP_Port Port on which the connectors listen for requests.
	 * @param a_support Reference to Installer object.
	 * 
	 * @exception Exception
	 */
	public static void removeTomcatService(String a_destinationDirectory, String a_tomcatVersion,
		String a_tomcatService,	String a_AJP_Port, InstallerSupport a_support) throws Exception
	{
		try {
			// Same as stopTomcat, except that on Windows handleService receives the action
			// uninstallTomcat instead of Stop; on other systems it only runs shutdown.sh.
			if ( GeneralUtils.isWindows() )			
				stopTomcatWindows(a_destinationDirectory, a_tomcatVersion, a_tomcatService, 
					"uninstallTomcat", a_AJP_Port, a_support);
			else {
				String shFile = a_destinationDirectory + File.separator +
					a_tomcatVersion + File.separator + "bin" + 
					File.separator + "shutdown.sh";
				File f = new File(shFile);
				if ( f != null && f.exists())
					stopTomcat(shFile, true, 0, a_AJP_Port, a_support);
			}
		} catch (Exception ioe) {
			LogFile.Log(ioe.getMessage(), 20);
			throw ioe;
		}
	}

	
	/**
	 * Unzip Tomcat zip file.
	 * 
	 * @exception Exception
	 */
	private void unzipTomcatFiles() throws Exception
	{	
		InstallableUnits ius = FindIUs.getIUs();
		String dir = ius.getPropertyValueForKeyValue("Tomcat", "Dir");
		
		LogFile.Log("Tomcat directory: " + dir, 0);
		
		// The archive name follows the version: apache-tomcat-6.0.29.zip, or
		// apache-tomcat-6.0.29-windows-x64.zip on 64-bit Windows.
		m_TomcatZipFile = m_TomcatVersion + ".zip";
		
		if ( GeneralUtils.isWindows() && InstallerUtils.isWindows_x64(m_support))
			m_TomcatZipFile = m_TomcatVersion + "-windows-x64.zip";
		
		// Archive entries to skip, keyed by path from the archive root with platform separators;
		// the value is only a marker.
		Hashtable<String, String> ignoreFiles = new Hashtable<String, String>();
		ignoreFiles.put(GeneralUtils.fixFileName(m_TomcatVersion + "/LICENSE"), "1");
		ignoreFiles.put(GeneralUtils.fixFileName(m_TomcatVersion + "/NOTICE"), "1");
		ignoreFiles.put(GeneralUtils.fixFileName(m_TomcatVersion + "/RELEASE-NOTES"), "1");
		ignoreFiles.put(GeneralUtils.fixFileName(m_TomcatVersion + "/webapps/ROOT/favicon.ico"), "1");
		
		m_support.setProgressStatusText(InstallerUtils.getLabel1(m_support, "L_INSTALLING", m_TomcatZipFile));
		// Unzip the Tomcat archive
		String zipfile =  m_TomcatDir + File.separator + m_TomcatZipFile;
		// The archive is read from the new version folder but extracted into the destination
		// directory; the ignore keys above are prefixed with the version folder to match entries
		// extracted under it.
		LogFile.Log("Extracting " + zipfile + " to " + m_DestinationDirectory, 0);
  		Unpack unpacker;		
		try
		{
			// Unpack receives the shared installed list, and the archive is closed only after a
			// successful deflate; errors are logged and rethrown.
			unpacker = new Unpack(m_support, zipfile, m_InstalledFiles);
			unpacker.deflate(m_support, m_DestinationDirectory, ignoreFiles, m_ProductKey);
			unpacker.closeArchiveFile();
		}
		catch (Exception e)
		{
			LogFile.Log(e.getMessage(), 20);
			throw e;
		}	
		// Remove zip files
		zipfile =  m_TomcatDir + File.separator + m_TomcatVersion + ".zip";	
		// Both archive variants are deleted, whichever one was used; a missing one is only logged.
		removeZipFile(zipfile);		
		zipfile =  m_TomcatDir + File.separator + m_TomcatVersion + "-windows-x64.zip";
		removeZipFile(zipfile);
	
		LogFile.Log("Extraction succeeded", 0);
		LogFile.Log(GeneralUtils.endLine(), 0);
	}
	
	/**
	 * Deletes the given Tomcat zip file.
	 * 
	 * @param a_zipfile Tomcat zip file
	 */
	private void removeZipFile(String a_zipfile)
	{		
		File file = new File(a_zipfile);
		
		//Delete .zip file
		if ( file.isFile() )
		{
			String msg = InstallerUtils.getLabel1(m_support, "M_DELETING", a_zipfile);
			m_support.setProgressStatusText(msg);
			// A failed delete is logged, not thrown, so the install goes on.
			if ( ! file.delete() )
				LogFile.Log("Zip file cannot be deleted: " + a_zipfile, 0);
		}
		else
			LogFile.Log("Zip file is no file: " + a_zipfile, 0);
	}
	
	/**
	 * Stops Tomcat on a Windows platform.
	 * 
	 * @param a_destinationDirectory The parent of Tomcat
	 * @param a_tomcatVersion The Tomcat version, also name of the installation
	 *            folder
	 * @param a_tomcatService The name of the Tomcat service 
	 * @param a_action The action to be done. Stop or uninstallTomcat.
	 * @param a_AJP_Port Port on which the connectors listen for requests.
	 * @param a_support Reference to Installer object.
	 * 
	 * @exception Exception
	 */
	private static void stopTomcatWindows(String a_destinationDirectory, String a_tomcatVersion,
		String a_tomcatService, String a_action, String a_AJP_Port, 
		InstallerSupport a_support) throws Exception
	{
		try {
			String dir = a_destinationDirectory + File.separator 
				+ a_tomcatVersion + File.separator + "bin";
			File f = new File(dir);
			// Nothing is done when the version's bin folder is missing.
			if ( f != null && f.exists())
			{
				// A registered service is handled through InstallerUtils with the requested
				// action; otherwise the console shutdown script is used.
				if ( GeneralUtils.serviceExists(a_tomcatService, a_support))
					InstallerUtils.handleService(a_support, dir, a_tomcatService, a_action);
				else 
				{
					// Create a new bat file
					dir = a_destinationDirectory + File.separator 
					+ a_tomcatVersion + File.separator + "bin";
					// Fallback, only when shutdownTomcat.bat exists: a temporary shutdown1.bat
					// changes into bin, calls the script and exits, so the script runs with bin as
					// its working directory.
					File shutDown = new File(dir + File.separator + "shutdownTomcat.bat");
					if ( shutDown != null && shutDown.exists() )
					{
						File d = new File(dir);
						d.mkdirs();				
						String filename = dir + File.separator + "shutdown1.bat";
						FileWriter fw = new FileWriter(filename);
						
						String commands = "cd " + dir + GeneralUtils.endLine();
						commands +=  "call shutdownTomcat.bat" + GeneralUtils.endLine();
						commands +=  "exit" + GeneralUtils.endLine();
						fw.write(commands);
						fw.close();
						
						f = new File(filename);
						if ( f != null && f.exists())
						{
							// The path is quoted so that a folder name containing spaces stays one
							// command token; the temporary file is deleted whether or not the stop
							// succeeds.
							String command = "\"" + filename + "\"";
							try
							{
								stopTomcat(command, true, 0, a_AJP_Port, a_support); 
							}
							catch(Exception e)
							{
								// Failures while stopping Tomcat are ignored
							}
							// Remove the temporary bat file
							f.delete();
						}
					}
				}
			}
		}
		catch(IOException ioe)
		{
			// Only IOExceptions are logged here before rethrowing; other exceptions from the
			// service calls pass through unlogged.
			LogFile.Log(ioe.getMessage(), 20);
			throw ioe;
		}
	}
	
	/**
	 * Stops Tomcat by executing the given command.
	 * 
	 * @param a_command The command to be used for stopping Tomcat.
	 * @param a_pwait wait for process to finish
	 * @param a_time timeout
	 * @param a_AJP_Port Port on which the connectors listen for requests.
	 * @param a_support Reference to Installer object.
	 */
	
	private static void stopTomcat(String a_command, boolean a_pwait, long a_time, 
		String a_AJP_Port, InstallerSupport a_support) throws Exception
	{
		LogFile.Log("Stop Tomcat. Command: " + a_command, 0);
		
		// Runs the command through GeneralUtils.executeCmd, passing the wait flag and time
		// unchanged.
		GeneralUtils.executeCmd(a_command, null, null, a_pwait, a_time);
	}
	
	/**
	 * Returns a port number.
	 * 
	 * @param a_fileName the xml file in wghich the port number can be found.
	 * @param a_portType The port type: TC_HTTP_PORT, TC_AJP_PORT or TC_SHUTDOWN_PORT.
	 * @return The port number , "" if not found
	 */
	
	public static String getPortNumber(String a_fileName, String a_portType)
	{
		// An empty string is the not-found result, and also what a read or parse failure returns,
		// since exceptions are only logged.
		String foundport = "";
		InstallerXML xml = new InstallerXML();
		try
		{	
			Document doc = xml.readDocument(a_fileName);
			doc.getDocumentElement().normalize();
			NodeList nodes = doc.getElementsByTagName("Server");
			NamedNodeMap nnm;
			Node node;
			Node shutdown;
			Node port = null;
			Node protocol;
			Element element;
			Node subnode;
			NodeList subnodes;
			// For HTTP and AJP, each Server element is scanned and the break leaves only the
			// Connector loop, so with several Server elements the last match wins; the shutdown
			// case stops at the first match.
			for(int i = 0; i < nodes.getLength(); i++) 
			{
				node = nodes.item(i);
				// Shutdown port: the port attribute of the first Server element that has a
				// shutdown attribute.
				if ( a_portType.equals("TC_SHUTDOWN_PORT"))
				{
					nnm = node.getAttributes();
					shutdown = nnm.getNamedItem("shutdown");
					if ( shutdown != null )
					{
						port = nnm.getNamedItem("port");
						break;
					}
				}
				else {
					// HTTP port: the first Connector under a Server whose protocol contains http
					// in any case, e.g. HTTP/1.1 or a class name with http11; AJP/1.3 does not
					// match.
					if ( a_portType.equals("TC_HTTP_PORT"))
					{
						element = (Element) node;
						subnodes = element.getElementsByTagName("Connector");
						for(int j = 0; j < subnodes.getLength(); j++) 
						{
							subnode = subnodes.item(j);
							nnm = subnode.getAttributes();
							protocol = nnm.getNamedItem("protocol");
							if ( protocol != null )
							{
								if ( protocol.getTextContent().toLowerCase().contains("http")) {
									port = nnm.getNamedItem("port");
									break;
								}
							}
							else {
								// Connectors of Tomcat 5.5.23 have no protocol attribute
								if ( a_fileName.contains("5.5.23"))
								{
									port = nnm.getNamedItem("port");
									break;
								}
							}
						}
					}
					else {
						if ( a_portType.equals("TC_AJP_PORT"))						
						{
							element = (Element) node;
							subnodes = element.getElementsByTagName("Connector");
							for(int j = 0; j < subnodes.getLength(); j++) 
							{
								subnode = subnodes.item(j);
								nnm = subnode.getAttributes();
								protocol = nnm.getNamedItem("protocol");
								if ( protocol != null )
								{
									// The AJP match is case-sensitive, and connectors without a
									// protocol attribute are never taken here.
									if ( protocol.getTextContent().contains("AJP") ) {
										port = nnm.getNamedItem("port");
										break;
									}
								}
							}
						}	
					}
				}
			}
			// The attribute's text is the port, e.g. "8009".
			if ( port != null )
				foundport = port.getTextContent();
		}
		catch (Exception e) {
			LogFile.Log(e.getMessage(), 20, e.getStackTrace());			
		}
		return foundport;
	}
	
	/**
	 * Updates the ports in the server.xml file and adds ssl support to previous installation.
	 * for Tomcat. 
	 * 
	 * @param a_fileName the xml file in which the port numbers can be found.
	 * @exception Exception 
	 */
	
	private void updateServerXML(String a_fileName) throws Exception
	{
		try
		{
			// SSL connector from the backed-up server.xml; null when there is no backup or no
			// connector there has a keystoreFile.
			Node ssl = getSSLNode();
			// Save last modification time of file.
			File f = new File(a_fileName);
			// The modification time is restored after writing, so the file keeps its original
			// date.
			long modifyDate = f.lastModified();
			
			InstallerXML xml = new InstallerXML();
			Document doc = xml.readDocument(a_fileName);
			doc.getDocumentElement().normalize();
			Node sslnode = null;
			// importNode copies the node into this document, because a node owned by the backup
			// document cannot be inserted here.
			if ( ssl != null ) 
				sslnode = doc.importNode(ssl, true);
			
			NodeList nodes = doc.getElementsByTagName("Server");
			NamedNodeMap nnm;
			Node node;
			Node shutdown;
			Node port;
			String portNr;
			String portName = "";
			Node subnode;
			for(int i = 0; i < nodes.getLength(); i++) 
			{
				node = nodes.item(i);
				nnm = node.getAttributes();
				shutdown = nnm.getNamedItem("shutdown");
				// Every Server that has a shutdown attribute gets m_ShutDown_Port written to its
				// port attribute.
				if ( shutdown != null )
				{
					port = nnm.getNamedItem("port");
					port.setTextContent(m_ShutDown_Port);
					portName = "Shutdown";
					String msg = portName +  " portnumber set to "+ m_ShutDown_Port + " in " + a_fileName;
					LogFile.Log(msg, 0);
				}
			}
			nodes = doc.getElementsByTagName("Service");
			for(int i = 0; i < nodes.getLength(); i++) 
			{
				node = nodes.item(i);
				Element element = (Element) node;
				// Only direct children of each Service are examined, so elements nested deeper,
				// such as those inside Engine, are left alone.
				NodeList subnodes = element.getChildNodes();				
				Node protocol;
				// portNr is reset per Service, not per child, so a child that has a port but no
				// matching protocol receives the value chosen for the previous child.
				portNr = "";
				for(int j = 0; j < subnodes.getLength(); j++) 
				{
					subnode = subnodes.item(j);
					if ( subnode.getNodeType() == Node.ELEMENT_NODE) {
						nnm = subnode.getAttributes();
						protocol = nnm.getNamedItem("protocol");
						boolean foundHttpConnector = false;
						if ( protocol != null )
						{
							// An http protocol, e.g. HTTP/1.1, takes the HTTP port and marks the
							// element for the header-size default; an AJP protocol takes the AJP
							// port.
							if ( protocol.getTextContent().toLowerCase().contains("http")) {
								portNr = m_HTTP_Port;
								portName = "HTTP";
								foundHttpConnector = true;
							}
							if ( protocol.getTextContent().contains("AJP") ) {
								portNr = m_AJP_Port;
								portName = "AJP";
							}
						}
						else {
							// Connectors of Tomcat 5.5.23 have no protocol attribute
							if ( a_fileName.contains("5.5.23"))
							{
								portNr = m_HTTP_Port;
								portName = "HTTP";
							}
						}
						// The port is written only when the element already has a port attribute;
						// none is added.
						port = nnm.getNamedItem("port");
						if ( port != null )
						{
							port.setTextContent(portNr);	
							String msg = portName +  " portnumber set to "+ portNr + " in " + a_fileName;
							LogFile.Log(msg, 0);
							Node redirectPort = nnm.getNamedItem("redirectPort");
							if ( redirectPort != null && !m_RedirectPort.equals("") )
							{
								redirectPort.setTextContent(m_RedirectPort);	
								msg = "Redirect portnumber set to "+ m_RedirectPort + " in " + a_fileName;
								LogFile.Log(msg, 0);
							}
						}
						// maxHttpHeaderSize is added only to HTTP connectors and never overwrites
						// an existing value.
						if ( foundHttpConnector && nnm.getNamedItem("maxHttpHeaderSize") == null)
						{
							((Element) subnode).setAttribute("maxHttpHeaderSize", String.valueOf(MAX_HTTP_HEADER_SIZE));
							String msg = "maxHttpHeaderSize set to " + MAX_HTTP_HEADER_SIZE + " in " + a_fileName;
							LogFile.Log(msg, 0);
						}
					}
					// A comment that mentions SSLEnabled="true", scheme="https" and secure="true"
					// is taken as the sample SSL connector and replaced by the imported old
					// connector.
					if ( subnode.getNodeType() == Node.COMMENT_NODE) {
						String content = subnode.getTextContent();
						if ( sslnode != null && content.contains("SSLEnabled=\"true\"") && 
								content.contains("scheme=\"https\"") && content.contains("secure=\"true\""))
						{
							// Inserting before removing keeps the connector at the comment's
							// position.
							node.insertBefore(sslnode, subnode);
							node.removeChild(subnode);
						}						
					}						
				}
			}
			// Transform document
			String xmlString = xml.createXMLString();
			// createXMLString serializes the document held by the same InstallerXML instance that
			// read it.
			xml.writeXMLtoFile(a_fileName, xmlString);
			// Restore last modification time of file.
			f.setLastModified(modifyDate);
			LogFile.Log("Webserver ports updated", 0);
		} catch (Exception e) {
			// Errors are logged but not rethrown, so install() continues even if server.xml was
			// not rewritten.
			LogFile.Log(e.getMessage(), 20, e.getStackTrace());
		}
	}
	
	/**
	 * Returns SSL Node if file already contains SSL support in case of migration installation.
	 * for Tomcat. 
	 * 
	 * @return The Node for SSL support.
	 */
	private Node getSSLNode()
	{
		// Without a backup there is no old server.xml to take an SSL connector from.
		if (m_BackupDir.equals(""))
			return null;
		Node connector = null;
		try {
			String oldServerXML = m_BackupDir + File.separator +
				"conf" + File.separator +
				"server.xml";	
			InstallerXML xml = new InstallerXML();
			Document doc = xml.readDocument(oldServerXML);
			doc.getDocumentElement().normalize();
			NodeList nodes = doc.getElementsByTagName("Connector");
			NamedNodeMap nnm;
			Node node;
			Node keystoreFile;
			for(int i = 0; i < nodes.getLength(); i++) 
			{
				node = nodes.item(i);
				nnm = node.getAttributes();
				// A keystoreFile attribute marks the old SSL connector; the first such connector
				// is returned, and read errors yield null.
				keystoreFile = nnm.getNamedItem("keystoreFile");
				if ( keystoreFile != null )
				{
					connector = node;
					return connector;
				}
			}
		} catch (Exception e) {
			LogFile.Log(e.getMessage(), 20, e.getStackTrace());
		}		
		return connector;
	}

	/**
	 * Creates the tomcat-users.xml file based on the previous installation
	 * 
	 * @param a_fileName the xml file in which the port numbers can be found.
	 * @exception Exception 
	 */
	
	private void createTomcatUsersFile(String a_fileName) throws Exception
	{
		// Start from the tomcat-users.xml file of the backup
		String src = m_BackupDir + File.separator +
		"conf" + File.separator + "tomcat-users.xml";
		// The backed-up users file replaces the new one before editing, so existing users and
		// passwords carry over.
		GeneralUtils.copyFile(src, a_fileName, true);

		try
		{
			String msg = "Adding user \"manager\" in " + a_fileName;
			String rolename1 = "tomcat";
			String rolename2 = "manager";
			NamedNodeMap nnm = null;
			LogFile.Log(msg, 0);
			Element el;
			NodeList nodes;
			Node node;
			Node username;
			Node name;
			Node firstNode;
			String user;
			Node parent;
			Element root;
			
			File file = new File(a_fileName);
			
			// Save modify date
			long modifyDate = file.lastModified();
			
			InstallerXML xml = new InstallerXML();
			Document doc = xml.readDocument(a_fileName);
			root = doc.getDocumentElement();
			
			nodes = doc.getElementsByTagName("user");
			firstNode = null;
			// Roles are inserted before the first user element; with no users, firstNode is null
			// and insertBefore appends them at the end of the root.
			if ( nodes.getLength() > 0 )
				firstNode = nodes.item(0);
			
			// Set default tomcat and manager roles
			nodes = doc.getElementsByTagName("role");
			// Tomcat 6 uses roles tomcat and manager; every other major version, e.g. 7, uses
			// admin-gui and manager-gui.
			if ( m_mainVersion == TOMCAT6 )
			{
				rolename1 = "tomcat";
				rolename2 = "manager";
			}
			else {
				rolename1 = "admin-gui";
				rolename2 = "manager-gui";
			}	
  			// Existing roles are kept and only a missing name is added, so a file that already has
  			// manager-gui gets only admin-gui.
  			if ( nodes.getLength() != 0 )
  			{
  				boolean rolename1Available = false;
  				boolean rolename2Available = false;
  				for ( int i = 0; i < nodes.getLength(); i++ ) 
  				{
  					node = nodes.item(i);
  					nnm = node.getAttributes();
  					Node rolename = nnm.getNamedItem("rolename");
  					if ( rolename != null )
  					{
  						// if role manager and role tomcat exists, then they cannot be overwritten
  						if (rolename.getTextContent().equals(rolename1)) {
  							rolename1Available = true;
  						}
  						if (rolename.getTextContent().equals(rolename2)) {
  							rolename2Available = true;
  						}
  					}
  				}
  				Element role1;
  				Element role2;
  				if ( !rolename1Available) {
  					role1 = doc.createElement("role");
  					role1.setAttribute("rolename", rolename1);
  					root.insertBefore(role1, firstNode);
  				}
  				if ( !rolename2Available) {
  					role2 = doc.createElement("role");
  					role2.setAttribute("rolename", rolename2);
  					root.insertBefore(role2, firstNode);
  				}
  			}
  			else {
  				// No role elements at all: both roles are added.
  				Element role1 = doc.createElement("role");
  				role1.setAttribute("rolename", rolename1);
  				root.insertBefore(role1, firstNode);
  				Element role2 = doc.createElement("role");
  				role2.setAttribute("rolename", rolename2);
  				root.insertBefore(role2, firstNode);
  			}
			// Find manager user:
			nodes = doc.getElementsByTagName("user");
			// The file counts as configured when any user has username or the legacy name equal to
			// manager; the scan stops there.
			boolean bConfigured = false;
			for ( int i = 0; i < nodes.getLength(); i++ ) 
			{
				node = nodes.item(i);
				nnm = node.getAttributes();
				username = nnm.getNamedItem("username");
				if ( username != null )
				{
					if (username.getTextContent().equals("manager"))
					{
						bConfigured = true;
						break;
					}
				}
				name = nnm.getNamedItem("name");
				if ( name != null )
				{
					if (name.getTextContent().equals("manager"))
					{
						bConfigured = true;
						break;
					}
				}
			}
			// if bConfigured is true then do not change anything
			
			// Copy name to username if not yet set
			// Otherwise remove user nodes 
			for ( int i = 0; i < nodes.getLength(); i++ ) 
			{
				node = nodes.item(i);
				if ( node.getNodeType() == Node.ELEMENT_NODE) 
				{
					nnm = node.getAttributes();
					name = nnm.getNamedItem("name");
					if ( name != null )
					{
						// Unconfigured: users still carrying the legacy name attribute are
						// dropped, and i-- compensates because the NodeList from
						// getElementsByTagName is live and shifts after a removal. Configured:
						// name is moved to username.
						if ( !bConfigured )
						{
							// user is not yet configured, so remove it from 
							// the tomcat-users file
							parent = node.getParentNode();
							parent.removeChild(node);
							i--;
						}
						else {
							// Set username
							el = (Element) node;
							el.setAttribute("username", name.getTextContent());
							el.removeAttribute("name");
						}
					}
				}
			}
			// Change previous roles of existing user
			for ( int i = 0; i < nodes.getLength(); i++ ) 
			{
				node = nodes.item(i);
				if ( node.getNodeType() == Node.ELEMENT_NODE) 
				{
					nnm = node.getAttributes();
					username = nnm.getNamedItem("username");
					if ( username != null )
					{
						user = username.getTextContent();
						el = (Element) node;
						// The tomcat and manager users get the role names chosen above, replacing
						// their earlier roles; other users keep theirs.
						if ( user.equals("tomcat") ) 
							el.setAttribute("roles", rolename1);
						if ( user.equals("manager") )
							el.setAttribute("roles", rolename2);
					}
				}
			}
			// If not already configured, then add user "manager" and "tomcat"
			if ( !bConfigured ) {
				// Without a manager user, manager and tomcat users are appended with random UUID
				// passwords; Tomcat 6 gives them roles manager and manager,tomcat, other versions
				// manager-gui and admin-gui.
				Element user1 = doc.createElement("user");
				user1.setAttribute("username", "manager");
				user1.setAttribute("password", UUID.randomUUID().toString());
				root.appendChild(user1);
				Element user2 = doc.createElement("user");
				user2.setAttribute("username", "tomcat");
				user2.setAttribute("password", UUID.randomUUID().toString());
				root.appendChild(user2);
				if ( m_mainVersion == TOMCAT6 )
				{
					user1.setAttribute("roles", "manager");
					user2.setAttribute("roles", "manager,tomcat");
				}
				else {
					user1.setAttribute("roles", "manager-gui");
					user2.setAttribute("roles", "admin-gui");
					
				}
			}
			// Transform document
			String xmlString = xml.createXMLString();
			// Written through the InstallerXML instance that read it, then the original
			// modification time is restored.
			xml.writeXMLtoFile(a_fileName, xmlString);
			
			// Reset modify date
			file.setLastModified(modifyDate);
			LogFile.Log("User \"manager\" added successfully", 0);
		} catch (Exception e) {
			// Logged and rethrown, so install() aborts.
			LogFile.Log(e.getMessage(), 20);
			throw e;
		}
	}
	
	/**
	 * Creates backup of previous installation.
	 * 
	 * @exception Exception 
	 */
	private void createBackup() throws Exception
	{
		// The backup folder is made with mkdir, which creates only the last path level.
		File f = new File(m_BackupDir);
		if ( !f.exists() )
			f.mkdir();
		
		// Remove old Prev folder
		String oldOutputDir = m_OldTomcatVersion + "_backup";
		f = new File(oldOutputDir);
		if ( f.exists() )
		{
			String msg = InstallerUtils.getLabel(m_support, "L_REMOVE_BACKUP");
			m_support.setProgressStatusText(msg);
			LogFile.Log("Remove old backup in " + oldOutputDir,  0);
			GeneralUtils.removeAllFilesAndFolders(oldOutputDir, false);
		}
		// Remove old backup dir if exists
		f = new File(m_BackupDir);
		if ( f.exists() )
		{
			String msg = InstallerUtils.getLabel(m_support, "L_REMOVE_BACKUP");
			m_support.setProgressStatusText(msg);
			LogFile.Log("Remove old backup in " + m_BackupDir,  0);
			GeneralUtils.removeAllFilesAndFolders(m_BackupDir, false);
		}
		String msg = InstallerUtils.getLabel(m_support, "L_CREATE_BACKUP");
		m_support.setProgressStatusText(msg);
		LogFile.Log("Create backup in " + m_BackupDir, 0);
		// Create a backup of Tomcat folders and files.
		InstallerUtils.copyAllFilesAndFolders(m_support, m_OldTomcatDir, m_BackupDir, true);
		// When the old version lived in another folder, that folder is deleted after copying and
		// the shared list restarts empty, since its paths no longer exist; a same-folder install
		// keeps the list.
		if ( !m_OldTomcatDir.equals(m_TomcatDir) )
		{
			GeneralUtils.removeAllFilesAndFolders(m_OldTomcatDir, false); 
			m_InstalledFiles = new Vector<String>();
		}
		m_support.setProgressStatusText("");
	}

	
	/**
	 * Updates path names and service settings in the Tomcat batch files.
	 * 
	 * @exception Exception 
	 */
	private void updateBatchFiles() throws Exception
	{
		// Scripts that are rewritten when present in the new bin folder; missing ones are skipped.
		String files[] = new String[]{"startupTomcat.bat","shutdownTomcat.bat",
				"installTomcatService.bat", "uninstallTomcatService.bat",
				"startService.bat", "stopService.bat","setenv.bat","setenv.sh"};
		String filename;
		FileWriter fw;
		File fn;
		String result;
		String line;
		int len = files.length;
		BufferedReader br = null;
		
		for(int index = 0; index < len; index++)
		{
			filename = m_TomcatDir + File.separator +
						"bin" + File.separator + files[index];
			fn = new File(filename);
			if ( fn != null && fn.exists())
			{
				try {
					br = new BufferedReader(new FileReader(filename));
					line = br.readLine();
	
					result = "";
					while (line != null)
					{
						int pos;
						// Each line is tested in order for CATALINA_HOME=, JAVA_HOME=, JRE_HOME=,
						// SERVICE_NAME=, SERVICE_DISPLAYNAME= and SERVICE_DESCRIPTION=; the first
						// hit keeps the text up to the first '=' and replaces the rest, e.g. set
						// CATALINA_HOME=C:\old becomes set CATALINA_HOME= followed by m_TomcatDir.
						if ( line.contains("CATALINA_HOME="))
						{
							pos = line.indexOf("=") + 1;
							result += line.substring(0,pos);
							result += m_TomcatDir;
							result += GeneralUtils.endLine();
						}
						else {
							if ( line.contains("JAVA_HOME="))
							{
								// JAVA_HOME gets the JDK when one was found; without a JDK, setenv
								// scripts keep their line and the other scripts point JAVA_HOME at
								// the JRE.
								if (!m_JDK_Home.equals(""))
								{
									pos = line.indexOf("=") + 1;
									result += line.substring(0,pos);
									result += m_JDK_Home;
									result += GeneralUtils.endLine();
								}
								else {
									// keep original statement
									if ( files[index].equals("setenv.bat") || 
										 files[index].equals("setenv.sh"))
									{
										result += line;
										result += GeneralUtils.endLine();
									}
									else {
										pos = line.indexOf("=") + 1;
										result += line.substring(0,pos);
										result += m_JRE_Home;
										result += GeneralUtils.endLine();
									}
								}
							}
							else {
								if ( line.contains("JRE_HOME="))
								{
									// An empty JRE home leaves the line as it was.
									if (!m_JRE_Home.equals(""))
									{
										pos = line.indexOf("=") + 1;
										result += line.substring(0,pos);
										result += m_JRE_Home;
										result += GeneralUtils.endLine();
									}
									else {
										// keep original statement
										result += line;
										result += GeneralUtils.endLine();
									}
								}
								else {
									if ( line.contains("SERVICE_NAME="))
									{
										pos = line.indexOf("=") + 1;
										result += line.substring(0,pos);
										// Service lines take the TC_SERVICE_* substitutions read
										// at this point.
										result += m_support.substitute("TC_SERVICE_NAME");
										result += GeneralUtils.endLine();
									}
									else {
										if ( line.contains("SERVICE_DISPLAYNAME="))
										{
											pos = line.indexOf("=") + 1;
											result += line.substring(0,pos);
											result += m_support.substitute("TC_SERVICE_DISPLAYNAME");
											result += GeneralUtils.endLine();
										}
										else {
											if ( line.contains("SERVICE_DESCRIPTION="))
											{
												pos = line.indexOf("=") + 1;
												result += line.substring(0,pos);
												result += m_support.substitute("TC_SERVICE_DESCRIPTION");
												result += GeneralUtils.endLine();
											}
											else {
												result += line;
												result += GeneralUtils.endLine();
											}													
										}
									}
								}
							}
						}
						line = br.readLine();
					}
					br.close();
					// The whole file is rebuilt in memory with the platform line ending, written
					// back, and recorded in the installed list only if not already there.
					fw = new FileWriter(filename);
					fw.write(result);
					fw.close();
					
					GeneralUtils.addToVectorIfNotExists(m_InstalledFiles, filename);
				} catch (IOException e) {
					LogFile.Log(e.getMessage(), 20);
					// A read or write failure aborts the install.
					throw e;
				} finally {
					try {
						if ( br != null )
							br.close();
					} catch (IOException ioe) {
						LogFile.Log("Cannot close " + filename, 30);
					}
				}				
			}
		}	
	}
	
	/**
	 * Creates shortcuts to the most important Tomcat batfiles or linkfiles.
	 */
	private void createShortcuts()
	{
		// Create short cuts
		String shortcutDir = GeneralUtils.fixFileName(m_ShortCutDir + File.separator + m_TomcatVersion);
		String title = InstallerUtils.getLabel(m_support,"S_TOMCAT_MANAGER");
		String URLName  = "http://localhost:" + 
				m_HTTP_Port + "/manager/html"; 
		String msg = "Create shortcut: " + shortcutDir + " to " + URLName;
		LogFile.Log(msg, 0);
		File folder = new File(shortcutDir);
		folder.mkdirs();
		GeneralUtils.CreateInternetShortcut(shortcutDir + File.separator + title, 
				URLName, m_iconFile);
		Hashtable<String, String> shortcuts;
		String fileName;
		String dir = m_DestinationDirectory + File.separator +
			m_TomcatVersion + File.separator + "bin";
		// Windows gets shortcuts to the service and console batch files; other systems get only
		// startup.sh and shutdown.sh.
		if (  GeneralUtils.isWindows() ) {
			shortcuts = getShortcutFiles();
		}
		else {
			shortcuts = getLinkFiles();
		}
		Enumeration<String> e = shortcuts.keys();
		while ( e.hasMoreElements() )
		{
			String key = e.nextElement();
			String value = shortcuts.get(key);
			title = InstallerUtils.getLabel(m_support,value);
			fileName = dir + File.separator + key;
			// Any .url file with the same title is deleted before the .lnk is created.
			GeneralUtils.deleteFile(new File(shortcutDir + File.separator +
					title + ".url"),false);
			String lnkFile = shortcutDir + File.separator + title + ".lnk";
			
			String destinationDirectory = m_support.substitute("BI_USER_INSTALL_DIR");
			String productKey = m_support.substitute("BI_PRODUCT_KEY");
			String uninstallDir = destinationDirectory + File.separator +
				"Uninstall_" + productKey + File.separator + "resources";
			// Each link targets its script in bin and uses bin as working directory, with the
			// uninstall resources folder passed as the first argument.
			GeneralUtils.CreateShortcut(uninstallDir, lnkFile, 
				"C", fileName, dir, "1", m_iconFile, null, null, null);
		}
	}
	
	
	/**
	 * Returns hashtable with shortcut labels and 
	 * corresponding bat files for a Windows platform.
	 * @return hashtable with lnk labels and bat file names.
	 */
	private Hashtable<String, String> getShortcutFiles()
	{
		// Keys are batch file names in bin and values their localized titles; Hashtable
		// enumeration order is unspecified, so shortcuts are not made in a fixed order.
		Hashtable<String, String> shortcuts = new Hashtable<String, String>();
		String title;
		title = InstallerUtils.getLabel(m_support,"S_INSTALL_SERVICE");
		shortcuts.put("installTomcatService.bat", title);
		title = InstallerUtils.getLabel(m_support,"S_UNINSTALL_SERVICE");
		shortcuts.put("uninstallTomcatService.bat", title);
		title = InstallerUtils.getLabel(m_support,"S_START_SERVICE");
		shortcuts.put("startService.bat", title);
		title = InstallerUtils.getLabel(m_support,"S_STOP_SERVICE");
		shortcuts.put("stopService.bat", title);
		title = InstallerUtils.getLabel(m_support,"S_STARTUP_TOMCAT");
		shortcuts.put("startupTomcat.bat", title);
		title = InstallerUtils.getLabel(m_support,"S_SHUTDOWN_TOMCAT");
		shortcuts.put("shutdownTomcat.bat", title);
		return shortcuts;
	}
	
	
	/**
	 * Returns hashtable with shortcut labels and 
	 * corresponding sh files for a non Windows platform.
	 * @return hashtable with lnk labels and sh file names.
	 */
	private Hashtable<String, String> getLinkFiles()
	{
		// Same shape as getShortcutFiles, for the two shell scripts.
		Hashtable<String, String> links = new Hashtable<String, String>();
		String title;
		title = InstallerUtils.getLabel(m_support,"S_STARTUP");
		links.put("startup.sh", title);
		title = InstallerUtils.getLabel(m_support,"S_SHUTDOWN");
		links.put("shutdown.sh", title);
		return links;
	}
	
	
	
	/**
	 * Remove shortcuts to the most important Tomcat batfiles
	 * 
	 *  @return If shortcuts are removed successfully
	 */
	
	private boolean removeShortcuts(String a_tomcatVersion)
	{
		File f;
		Hashtable<String, String> shortcuts;
		String shortcutFile;
		// a_tomcatVersion selects the folder, so an upgrade removes the old version's shortcuts
		// and uninstall removes the current ones.
		String shortcutDir = m_ShortCutDir + File.separator + a_tomcatVersion;
		boolean bComplete = true;

		if ( GeneralUtils.isWindows() ) {
			shortcuts = getShortcutFiles();
		}
		else {
			shortcuts = getLinkFiles();
		}
		// Remove shortcut files:
		// Format windows: <shortcutdir>\<shortcutname>.lnk
		// Format unix : <shortcutdir>/<shortcutname>.lnk
		Enumeration<String> e = shortcuts.keys();
		while ( e.hasMoreElements() )
		{
			String key = e.nextElement();
			String value = shortcuts.get(key);
			shortcutFile = shortcutDir + File.separator + value;
			shortcutFile += ".lnk";
			
			LogFile.Log("Remove shortcut: " + shortcutFile, 0);
			f = new File(shortcutFile);
			// Missing files are ignored; a failed delete clears bComplete, but removal continues.
			if ( f != null && f.exists() )
				if ( !GeneralUtils.deleteFile(f, false) ) {
					LogFile.Log("Cannot delete " + shortcutFile, 30); 
					bComplete = false;
				}
		}
		// Remove HTML shortcut file:
		String title = InstallerUtils.getLabel(m_support,"S_TOMCAT_MANAGER");
		// Format Windows: <shortcutdir>\<shortcutname>.url
		// Format Unix: <shortcutdir>/<shortcutname>.lnk
		shortcutFile = shortcutDir + File.separator + title;
		if ( GeneralUtils.isWindows() )
			shortcutFile += ".url";
		else
			shortcutFile += ".lnk";
		f = new File(shortcutFile);
		LogFile.Log("Remove shortcut: " + shortcutFile, 0);
		if ( f != null && f.exists() )
			if ( !GeneralUtils.deleteFile(f, false) ) {
				LogFile.Log("Cannot delete " + shortcutFile, 30);
				bComplete = false;
			}
		// remove empty dir
		if ( !GeneralUtils.removeAllEmptyFolders(shortcutDir, false)) 
			bComplete = false;
		// False if any delete or the empty-folder cleanup failed; the callers here ignore the
		// result.
		return bComplete;
	}
	
	
	/**
	 * Logs exception message and throw new exception.
	 * 
	 * @param e original exception
	 * 
	 * @exception Exception 
	 */
	
	private void handleException(Exception e) throws Exception
	{
		String msg = "";
		LogFile.Log(e.getMessage(), 10);
		// The message is chosen by the first missing piece (support, destination directory, Tomcat
		// version), otherwise the localized install error; it is joined to the exception text and
		// passed to abort.
		if ( m_support == null )
		{
			msg = "Support instance is null";
			LogFile.Log(msg, 10);
		}
		else {
			if ( m_DestinationDirectory == null || m_DestinationDirectory.equals(""))
			{
				msg = "Destination directorty not set";
				LogFile.Log(msg, 10);
			}
			else {
				if ( m_TomcatVersion == null || m_TomcatVersion.equals(""))
				{
					msg = "Tomcat version not set";
					LogFile.Log(msg, 10);
				}
				else
					msg = InstallerUtils.getLabel(m_support, "E_TOMCAT_INSTALL_ERROR");
			}
		}				
	
		InstallerUtils.abort(m_support, msg + "; " + e.getMessage(), e);
	}
	
	
	/** 
	 * Copies the Catalina configuration from the previous installation to the new installation.
	 * Adapter context files are placed in the conf/Catalina/localhost directory.
	 * 
	 **/
	private void copyCatalinaConf()
	{
		// The source is the backup copy of the old conf/Catalina, so this needs m_BackupDir set by
		// createBackup.
		String oldCatalinaDir = m_BackupDir + File.separator + "conf" 
			+ File.separator + "Catalina";
		String catalinaDir = m_TomcatDir + File.separator + "conf" 
			+ File.separator + "Catalina";
		InstallableUnits existingIUs = FindExistingIUs.getExistingIUs();
		String fromFileName = "";
		String toFileName = "";
		try
		{
			// Copy Catalina configuration
			InstallerUtils.copyAllFilesAndFolders(m_support, oldCatalinaDir, catalinaDir, true);
			// adapter files
			for(int i = 0; i < existingIUs.size(); i++)
			{
				// Each registered unit of type adapter has its context file copied by lowercased
				// name, e.g. a unit named Reports gives conf/Catalina/localhost/reports.xml, and
				// the target is recorded as installed.
				InstallableUnit iu = (InstallableUnit) existingIUs.elementAt(i);
				if ( iu.getType().equals("adapter")) {
					fromFileName = GeneralUtils.fixFileName(oldCatalinaDir + File.separator + 
							"localhost" + File.separator + 
						iu.getName().toLowerCase() + ".xml"); 
						toFileName = GeneralUtils.fixFileName(catalinaDir + File.separator +
							"localhost" + File.separator + 
							iu.getName().toLowerCase() + ".xml");
						GeneralUtils.copyFile(fromFileName, toFileName, true);
						GeneralUtils.addToVectorIfNotExists(m_InstalledFiles, toFileName);
						LogFile.Log(fromFileName + " copied to " + toFileName, 0);
				}
			}
		} catch(Exception e) {
			// A failure stops the remaining copies and shows a localized error dialog with the
			// last attempted paths, but is not rethrown.
			String msg = InstallerUtils.getLabeln(m_support, "E_COPY_FROM_TO", new String[]{fromFileName, toFileName });
			LogFile.Log("Error copying from " + fromFileName + " to "+ toFileName, 20, e.getStackTrace());
			if ( m_support != null )
			{
				String error = InstallerUtils.getLabel(m_support, "L_ERROR");
				InstallerUtils.ShowMessage(m_support, error, msg);
			}
		}
	}
	
	/**
	 * Backups shortcutnames of old Tomcat into BackupDir root.
	 * */
	
	protected void backupOldShortcuts() 
	{	
		FileWriter fw = null;
		Hashtable<String, String> shFiles = null;
		String shortcutDir;
		String shortcut = "";
		String title;
		String uninstallBackup = m_BackupDir + File.separator + 
			"UninstallBackup.txt";
		
		try
		{
			shortcutDir =  GeneralUtils.fixFileName(m_ShortCutDir + File.separator + 
				m_OldTomcatVersion);
			File f = new File(shortcutDir);
			// UninstallBackup.txt is written only when the old version's shortcut folder exists.
			if ( f != null && f.exists() ) {

				fw = new FileWriter(uninstallBackup);			
				title = InstallerUtils.getLabel(m_support,"S_TOMCAT_MANAGER");

				shortcut = shortcutDir + File.separator + title;				
				if ( GeneralUtils.isWindows() ) 
				{
					shortcut += ".url";
					shFiles = getShortcutFiles();
				}
				else {
					shortcut += ".lnk";
					shFiles = getLinkFiles();
				}
				// Lines written: the manager shortcut path, one path per script title with .url on
				// Windows or .lnk elsewhere, then the shortcut folder itself.
				fw.write(shortcut + GeneralUtils.endLine());
				Enumeration<String> els = shFiles.keys();
				while ( els.hasMoreElements() )
				{
					String key = els.nextElement();
					title = shFiles.get(key);
					if ( GeneralUtils.isWindows() )
						shortcut = shortcutDir + File.separator + title + ".url";
					else
						shortcut = shortcutDir + File.separator + title + ".lnk";
					fw.write(shortcut + GeneralUtils.endLine());
				}
				// Write shortcut folder
				fw.write(shortcutDir + GeneralUtils.endLine());
			}
		}
		catch (IOException ioe) {
			// IO errors are only logged, so the file may be left partly written.
			LogFile.Log(ioe.getMessage(), 30);			
		} finally {
			try {
				if ( fw != null )
					fw.close();
			} catch (IOException ioe) {
				LogFile.Log(ioe.getMessage(), 30);			
			}
		}
	}
	
}
