/*
 * Installs and uninstalls an Apache Tomcat distribution as one installer action, driven by
 * variables read through m_support.substitute. install() runs init(), reads the list of files
 * installed earlier, stops or removes the old service, backs up the old directory, copies and
 * unpacks the new files, rewrites scripts, server.xml and tomcat-users.xml, saves the
 * installed-file list and creates shortcuts. When an older, different version was found, it also
 * migrates Catalina configuration and removes the old shortcuts. The fields filled by init() and
 * m_BackupDir are shared by all later steps, so init() must run first. The static m_InstalledFiles
 * vector collects every path the install writes.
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

public class InstallTomcatAction extends InstallerAction
{
	/**
	 * Compared with m_mainVersion to pick tomcat-users.xml role names: version 6 uses "tomcat" and
	 * "manager", and every other version uses "admin-gui" and "manager-gui".
	 */
	private static final int TOMCAT6 = 6;

	// Value set for maxHttpHeaderSize on HTTP connectors that don't define it
	private static final int MAX_HTTP_HEADER_SIZE = 16 * 1024;
	/**
	 * Archive name chosen in unzipTomcatFiles: "<version>.zip", or "<version>-windows-x64.zip" on
	 * 64-bit Windows.
	 */
	private String m_TomcatZipFile;
	private String m_TomcatVersion;
	/**
	 * Stays "" unless install() finds an existing "Tomcat" unit; it then holds
	 * "apache-tomcat-<version>.<build>" and names the old directory, the backup and the old
	 * shortcut folder.
	 */
	private String m_OldTomcatVersion = "";
	/**
	 * Major Tomcat number parsed from m_TomcatVersion in init(); it selects the role names used in
	 * createTomcatUsersFile.
	 */
	private int m_mainVersion = 0;
	private String m_DestinationDirectory = "";
	/**
	 * Set only when install() found previously installed files; getSSLNode, createTomcatUsersFile,
	 * copyCatalinaConf and backupOldShortcuts build their source paths from it.
	 */
	private String m_BackupDir = "";
	private String m_HTTP_Port = "";
	private String m_AJP_Port = "";
	private String m_ShutDown_Port = "";
	private String m_RedirectPort = "";
	private String m_ShortCutDir = "";
	/**
	 * Filled only when m_Java_Home contains jre/bin/java, meaning it is a JDK; otherwise it stays
	 * "".
	 */
	private String m_JDK_Home = "";
	/**
	 * Either the JDK's jre subfolder or m_Java_Home itself, as decided in init().
	 */
	private String m_JRE_Home = "";
	private String m_Java_Home = "";
	private String m_ProductKey = "";
	protected String m_iconFile = "";
	protected String m_TomcatService = "";
	/**
	 * <destination>/<version>: the target folder of this install and the folder removed on
	 * uninstall.
	 */
	protected String m_TomcatDir = "";
	/**
	 * The previous version's folder, or the same as m_TomcatDir when no older unit exists;
	 * createBackup deletes it only when the two differ.
	 */
	protected String m_OldTomcatDir = "";
	/**
	 * Static and therefore shared by every instance. It is filled from an InstalledFiles list,
	 * extended by the copy, unpack, script and Catalina steps, and written back by
	 * saveInstalledFiles. createBackup replaces it with an empty vector when the old folder is
	 * deleted.
	 */
	private static Vector<String> m_InstalledFiles = new Vector<String>();

	/**
	 * Returns false unconditionally, so this action never asks to be skipped.
	 */
	public boolean skip()
	{
		return false;
	}

	/**
	 * Loads all installer variables into fields and derives the Tomcat folder, the major version,
	 * the JDK/JRE homes and the icon path. install() and uninstall() both call it first.
	 */
	private void init()
	{
		m_DestinationDirectory = m_support.substitute("BI_USER_INSTALL_DIR");
		m_TomcatVersion = m_support.substitute("TC_TOMCATVERSION");
		// Main version is the number between the last '-' and the next '.'
		int versionStart = m_TomcatVersion.lastIndexOf("-") + 1;
		int versionEnd = m_TomcatVersion.indexOf(".", versionStart);
		// The major version is the text between the last '-' and the following '.'. For
		// "apache-tomcat-7.0.52": start = 13 + 1 = 14, end = 15, substring "7", so the result is
		// 7. A version with no '.' after the last '-' makes substring throw, and non-digits make
		// the Integer parse throw.
		m_mainVersion = new Integer(m_TomcatVersion.substring(versionStart, versionEnd))
				.intValue();
		m_TomcatDir = m_DestinationDirectory + File.separator
				+ m_TomcatVersion;
		m_HTTP_Port = m_support.substitute("TC_U_HTTP_PORT");
		m_ShutDown_Port = m_support.substitute("TC_U_SHUTDOWN_PORT");
		m_AJP_Port = m_support.substitute("TC_U_AJP_PORT");
		m_ShortCutDir = m_support.substitute("BI_USER_SHORTCUTS");
		m_ProductKey = m_support.substitute("BI_PRODUCT_KEY");
		m_Java_Home = m_support.substitute("BI_JAVA_HOME");
		m_TomcatService = m_support.substitute("TC_SERVICE_NAME");
		// The Java home counts as a JDK when <javaHome>/jre/bin/java (java.exe on Windows) exists.
		// Then the JDK home is the Java home and the JRE home is its jre folder. Otherwise the
		// Java home itself is used as the JRE home and the JDK home stays "".
		String jreDir = m_Java_Home + File.separator + "jre";
		String javaExe = jreDir + File.separator + "bin" + File.separator + "java";
		if (GeneralUtils.isWindows())
		{
			javaExe += ".exe";
		}
		if (new File(javaExe).exists())
		{
			m_JDK_Home = m_Java_Home;
			m_JRE_Home = jreDir;
		}
		else
		{
			m_JRE_Home = m_Java_Home;
		}
		// Built with forward slashes and passed through GeneralUtils.fixFileName; createShortcuts
		// uses it as the icon for every shortcut.
		m_iconFile = m_DestinationDirectory + "/" + m_TomcatVersion
				+ "/webapps/ROOT/favicon.ico";
		m_iconFile = GeneralUtils.fixFileName(m_iconFile);
	}

	/**
	 * Runs the whole install in a fixed order: service stop, backup, copy, script rewrite, unpack,
	 * XML edits, list save, shortcuts. Each step reads files written by the step before. Any
	 * exception is routed to handleException, which aborts with a message chosen from the fields
	 * init() managed to set.
	 */
	public void install() throws Exception
	{
		try
		{
			init();
			LogFile.Log("Init tomcat installation", 0);
			LogFile.Log("Java home: " + m_Java_Home, 0);

			m_support.setProgressStatusText(InstallerUtils.getLabel(m_support,
					"L_READ_INSTALLED_FILES"));
			// The new version's list file; it is written at the end by saveInstalledFiles, even
			// when the list was read from the old version's folder.
			String installedFilesPath = m_DestinationDirectory + File.separator
					+ m_TomcatVersion + File.separator + "InstalledFiles";
			InstallableUnits existingUnits = FindExistingIUs
					.getExistingIUs();
			InstallableUnit tomcatUnit = null;
			// FindExistingIUs may return null; tomcatUnit then stays null and the install behaves
			// like a first install for the same version.
			if (existingUnits != null)
			{
				tomcatUnit = existingUnits.containsValue("Key",
						"Tomcat");
			}
			if (tomcatUnit != null)
			{
				// Example: an existing unit with version "6.0" and build "35" gives
				// "apache-tomcat-6.0.35" under the destination directory.
				m_OldTomcatVersion = "apache-tomcat-"
						+ tomcatUnit.getVersion() + "."
						+ tomcatUnit.getBuild();
				m_OldTomcatDir = m_DestinationDirectory + File.separator
						+ m_OldTomcatVersion;
				InstallerUtils.readInstalledFiles(m_OldTomcatDir
						+ File.separator + "InstalledFiles", m_InstalledFiles);
			}
			else
			{
				// No older unit: the old and new folders coincide, so createBackup copies the
				// folder but does not delete it.
				m_OldTomcatDir = m_TomcatDir;
				InstallerUtils.readInstalledFiles(installedFilesPath, m_InstalledFiles);
			}
			// Counted before any copying, so the backup below happens only when the earlier
			// install left a non-empty list.
			int installedCount = m_InstalledFiles.size();
			LogFile.Log("Number of existing installed files: " + installedCount,
					0);
			String tomcatSourceDir = FindIUs.getIUs().getPropertyValueForKeyValue(
					"Tomcat", "Dir");
			InstallerUtils.installLanguage(m_support, tomcatSourceDir, m_TomcatDir);
			// With an older unit, the service is removed using the old version's bin folder. If no
			// Tomcat unit exists but other units do, the new version's folder is used. With no
			// existing units at all, no service is touched.
			if (tomcatUnit != null)
			{
				LogFile.Log("Remove old Tomcat service",
						0);
				removeTomcatService(m_DestinationDirectory, m_OldTomcatVersion,
						m_TomcatService, m_AJP_Port, m_support);

			}
			else if (existingUnits != null && existingUnits.size() > 0)
			{
				LogFile.Log("Remove Tomcat service", 0);
				removeTomcatService(m_DestinationDirectory, m_TomcatVersion,
						m_TomcatService, m_AJP_Port, m_support);
			}
			if (installedCount != 0)
			{
				// Example: old version "apache-tomcat-6.0.35", product version "3.1" and build
				// "120" give <destination>/Backups/apache-tomcat-6.0.35_3.1_120. With no older
				// unit the name starts with "_".
				m_BackupDir = m_DestinationDirectory
						+ File.separator
						+ "Backups"
						+ File.separator
						+ m_OldTomcatVersion + "_"
						+ m_support.substitute("BI_PRODUCT_VERSION_NUMBER")
						+ "_"
						+ m_support.substitute("BI_PRODUCT_BUILD_NUMBER");

				// Must run before the copy below, because it snapshots the old folder and may
				// delete it.
				createBackup();
			}
			InstallerUtils.copyFilesFromCopyList(m_support, tomcatSourceDir, m_TomcatDir,
					m_InstalledFiles);
			LogFile.Log("Number of existing installed files: " + installedCount,
					0);
			// Runs after the copy so the scripts just placed in bin get their CATALINA_HOME,
			// JAVA_HOME, JRE_HOME and service values replaced.
			updateBatchFiles();
			LogFile.Log("Batch files updated", 0);
			unzipTomcatFiles();
			String serverXmlPath = m_DestinationDirectory + File.separator
					+ m_TomcatVersion + File.separator + "conf/server.xml";
			// server.xml comes from the unpacked archive, so this must follow unzipTomcatFiles;
			// the SSL connector it restores is read from the backup made above.
			updateServerXML(GeneralUtils.fixFileName(serverXmlPath));

			// The backup's tomcat-users.xml is copied over the unpacked one before roles and users
			// are adjusted.
			createTomcatUsersFile(GeneralUtils.fixFileName(m_DestinationDirectory
					+ File.separator
					+ m_TomcatVersion
					+ File.separator
					+ "conf/tomcat-users.xml"));
			InstallerUtils.saveInstalledFiles(installedFilesPath, m_InstalledFiles);
			createShortcuts();
			// Runs only for an upgrade from a different version: carries over Catalina config,
			// drops the old _backup folder, records the old shortcuts in the backup, then deletes
			// them.
			if ((m_OldTomcatVersion != "")
					&& (!m_OldTomcatVersion.equals(m_TomcatVersion)))
			{
				copyCatalinaConf();
				String oldBackupDir = m_DestinationDirectory + File.separator
						+ m_OldTomcatVersion + "_backup";
				oldBackupDir = GeneralUtils.fixFileName(oldBackupDir);
				File file = new File(oldBackupDir);
				if (file.exists())
				{
					String label = InstallerUtils.getLabel(m_support,
							"L_REMOVE_OLD_TOMCAT_BACKUP");
					m_support.setProgressStatusText(label);
					GeneralUtils.removeAllFilesAndFolders(oldBackupDir, false);
				}
				// Must precede removeShortcuts, since it lists the old shortcut paths before they
				// are deleted.
				backupOldShortcuts();
				LogFile.Log(
						"Old shortcut names written to " + m_BackupDir
								+ File.separator + "UninstallBackup.txt",
						0);
				removeShortcuts(m_OldTomcatVersion);
				m_support.setProgressStatusText("");
			}
			LogFile.Log("Tomcat installed successfully",
					0);
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}

	/**
	 * Stops and removes the service, deletes either the whole Tomcat folder or only the listed
	 * files, removes apache-tomcat-*_backup folders and empty folders, then the shortcuts. Any
	 * exception aborts with the E_UNINSTALL label.
	 */
	public void uninstall() throws Exception
	{
		try
		{
			init();
			LogFile.Log("Init tomcat uninstall", 0);
			LogFile.Log("Java home: " + m_Java_Home, 0);
			String installedFilesPath = m_DestinationDirectory + File.separator
					+ m_TomcatVersion + File.separator + "InstalledFiles";
			File bootstrapJar = new File(m_DestinationDirectory + File.separator
					+ m_TomcatVersion + File.separator + "bin" + File.separator
					+ "bootstrap.jar");
			// Without bin/bootstrap.jar the folder is treated as not installed and nothing at all
			// is removed.
			if (!bootstrapJar.exists())
			{
				return;
			}
			String serverXmlPath = m_DestinationDirectory + "/" + m_TomcatVersion
					+ "/conf/server.xml";
			// The AJP port is read from the installed server.xml rather than from installer
			// variables; getPortNumber returns "" when it finds none.
			m_AJP_Port = getPortNumber(GeneralUtils.fixFileName(serverXmlPath),
					"TC_AJP_PORT");
			m_support.setProgressStatusText(InstallerUtils.getLabel(m_support,
					"L_REMOVE_TOMCAT_SERVICE"));
			removeTomcatService(m_DestinationDirectory, m_TomcatVersion,
					m_TomcatService, m_AJP_Port, m_support);
			m_support.setProgressStatusText("");

			String uninstallAll = m_support.substitute("BI_U_UNINST_ALL");
			String tomcatDir = m_DestinationDirectory + File.separatorChar
					+ m_TomcatVersion;
			// "1" removes the whole version folder. Any other value removes only the files
			// recorded in InstalledFiles and then deletes that list file.
			if (uninstallAll.equals("1"))
			{
				String label = InstallerUtils.getLabel(m_support,
						"M_REMOVING_ALL");
				m_support.setProgressStatusText(label);
				GeneralUtils.removeAllFilesAndFolders(
						GeneralUtils.fixFileName(tomcatDir), false);
				m_support.setProgressStatusText("");
			}
			else
			{
				m_support.setProgressStatusText(InstallerUtils.getLabel(
						m_support, "L_READ_INSTALLED_FILES"));
				InstallerUtils.readInstalledFiles(installedFilesPath, m_InstalledFiles);
				String label = InstallerUtils.getLabel(m_support,
						"M_REMOVING_ALL");
				m_support.setProgressStatusText(label);
				InstallerUtils.removeInstalledFiles(m_support.substitute("INSTALLER_USER_INSTALL_DIR"), m_InstalledFiles,
						m_ProductKey, true);
				m_InstalledFiles = null;
				File installedFilesFile = new File(installedFilesPath);
				if ((installedFilesFile.exists()) && (!installedFilesFile.delete()))
				{
					LogFile.Log("Cannot delete " + installedFilesPath, 30);
				}
			}
			// Accepts names such as "apache-tomcat-6.0.35_backup": the prefix and the suffix must
			// both match.
			class MyFilter implements FilenameFilter
			{
				public boolean accept(File dir, String name)
				{
					if ((name.startsWith("apache-tomcat-"))
							&& (name.endsWith("_backup")))
					{
						return true;
					}
					return false;
				}
			}
			String[] backupDirs = new File(m_DestinationDirectory)
					.list(new MyFilter());
			m_support.setProgressStatusText(InstallerUtils.getLabel(m_support,
					"L_REMOVE_BACKUP"));
			for (int i = 0; i < backupDirs.length; i++)
			{
				String backupDir = m_DestinationDirectory + File.separator
						+ backupDirs[i];
				GeneralUtils.removeAllFilesAndFolders(
						GeneralUtils.fixFileName(backupDir), false);
			}
			// Clears folders left empty after the selective removal of listed files.
			GeneralUtils.removeAllEmptyFolders(m_TomcatDir, false);
			m_support.setProgressStatusText("");
			removeShortcuts(m_TomcatVersion);
			LogFile.Log("Tomcat uninstalled successfully",
					0);
		}
		catch (Exception e)
		{
			String message = InstallerUtils.getLabel1(m_support, "E_UNINSTALL",
					"Tomcat");
			LogFile.Log("Error uninstalling Tomcat", 20);
			InstallerUtils.abort(m_support, message + "; " + e.getMessage(), e);
		}
	}

	/**
	 * On Windows it delegates to stopTomcatWindows with the action "Stop". Elsewhere it runs
	 * <dir>/<version>/bin/shutdown.sh and waits for it, only if that script exists. Errors are
	 * logged and rethrown.
	 */
	public static void stopTomcat(String dir, String version,
			String tomcatServiceName, String portNumber,
			InstallerSupport localSupport) throws Exception
	{
		try
		{
			if (GeneralUtils.isWindows())
			{
				stopTomcatWindows(dir, version, tomcatServiceName, "Stop",
						portNumber, localSupport);
			}
			else
			{
				String shutdownScript = dir + File.separator + version + File.separator
						+ "bin" + File.separator + "shutdown.sh";
				if (new File(shutdownScript).exists())
				{
					String command = shutdownScript;
					LogFile.Log("Stop Tomcat. Command: " + command,
							0);
					stopTomcat(command, true, 0, portNumber,
							localSupport);
				}
			}
		}
		catch (Exception e)
		{
			LogFile.Log(e.getMessage(), 20);
			throw e;
		}
	}

	/**
	 * Same path as stopTomcat, but the Windows action is "uninstallTomcat"; on other systems it
	 * only runs shutdown.sh.
	 */
	public static void removeTomcatService(String dir, String version,
			String tomcatServiceName, String portNumber,
			InstallerSupport localSupport) throws Exception
	{
		try
		{
			if (GeneralUtils.isWindows())
			{
				stopTomcatWindows(dir, version, tomcatServiceName,
						"uninstallTomcat", portNumber, localSupport);
			}
			else
			{
				String shutdownScript = dir + File.separator + version + File.separator
						+ "bin" + File.separator + "shutdown.sh";
				if (new File(shutdownScript).exists())
				{
					stopTomcat(shutdownScript, true, 0, portNumber, localSupport);
				}
			}
		}
		catch (Exception e)
		{
			LogFile.Log(e.getMessage(), 20);
			throw e;
		}
	}

	/**
	 * Unpacks the Tomcat archive, which the copy step placed in m_TomcatDir, into the destination
	 * directory, then deletes both possible archive files. The four marked paths start with the
	 * version folder and are handed to Unpack.deflate together with the product key.
	 */
	private void unzipTomcatFiles() throws Exception
	{
		String tomcatSourceDir = FindIUs.getIUs().getPropertyValueForKeyValue("Tomcat",
				"Dir");
		LogFile.Log("Tomcat directory: " + tomcatSourceDir, 0);
		m_TomcatZipFile = m_TomcatVersion + ".zip";
		if (GeneralUtils.isWindows() && InstallerUtils.isWindows_x64(m_support))
		{
			m_TomcatZipFile = m_TomcatVersion + "-windows-x64.zip";
		}
		Hashtable markedFiles = new Hashtable();
		markedFiles.put(
				GeneralUtils.fixFileName(m_TomcatVersion + "/LICENSE"), "1");
		markedFiles.put(
				GeneralUtils.fixFileName(m_TomcatVersion + "/NOTICE"), "1");
		markedFiles.put(GeneralUtils.fixFileName(m_TomcatVersion
				+ "/RELEASE-NOTES"), "1");
		markedFiles.put(GeneralUtils.fixFileName(m_TomcatVersion
				+ "/webapps/ROOT/favicon.ico"), "1");
		String label = InstallerUtils.getLabel1(m_support, "L_INSTALLING",
				m_TomcatZipFile);
		m_support.setProgressStatusText(label);
		String zipPath = m_TomcatDir + File.separator + m_TomcatZipFile;
		LogFile.Log("Extracting " + zipPath + " to " + m_DestinationDirectory,
				0);
		try
		{
			// Unpack is given the shared installed-file vector, so files it extracts can be
			// recorded in the list saved later.
			Unpack unpack = new Unpack(m_support, zipPath, m_InstalledFiles);
			unpack.deflate(m_support, m_DestinationDirectory, markedFiles,
					m_ProductKey);
			unpack.closeArchiveFile();
		}
		catch (Exception e)
		{
			LogFile.Log(e.getMessage(), 20);
			throw e;
		}
		// Both archive variants are removed whichever one was used; removeZipFile only logs when a
		// file is absent or cannot be deleted.
		removeZipFile(m_TomcatDir + File.separator + m_TomcatVersion + ".zip");
		removeZipFile(m_TomcatDir + File.separator + m_TomcatVersion
				+ "-windows-x64.zip");
		LogFile.Log("Extraction succeeded", 0);
		LogFile.Log(GeneralUtils.endLine(), 0);
	}

	/**
	 * Deletes one archive and reports failure only in the log, so a leftover archive never stops
	 * the install.
	 */
	private void removeZipFile(String zipPath)
	{
		File zipFile = new File(zipPath);
		if (zipFile.isFile())
		{
			String label = InstallerUtils.getLabel1(m_support, "M_DELETING",
					zipPath);
			m_support.setProgressStatusText(label);
			if (!zipFile.delete())
			{
				LogFile.Log("Zip file cannot be deleted: " + zipPath,
						0);
			}
		}
		else
		{
			LogFile.Log("Zip file is no file: " + zipPath,
					0);
		}
	}
	
	/**
	 * Does nothing if the bin folder is missing. If the named service exists, the action is passed
	 * to InstallerUtils.handleService. Otherwise, when shutdownTomcat.bat exists, a temporary
	 * shutdown1.bat is written and run. Only IOExceptions are logged here before being rethrown.
	 */
	private static void stopTomcatWindows(String dir, String version,
			String tomcatServiceName, String action, String portNumber,
			InstallerSupport localSupport) throws Exception
	{
		try
		{
			String binDir = dir + File.separator + version + File.separator
					+ "bin";
			if (new File(binDir).exists())
			{
				if (GeneralUtils.serviceExists(tomcatServiceName,
						localSupport))
				{
					InstallerUtils.handleService(localSupport, binDir,
							tomcatServiceName, action);
				}
				else
				{
					String scriptDir = dir + File.separator + version
							+ File.separator + "bin";
					if (new File(scriptDir + File.separator + "shutdownTomcat.bat")
							.exists())
					{
						new File(scriptDir).mkdirs();
						// Temporary batch file that runs shutdownTomcat.bat from the bin directory
						String batchFile = scriptDir + File.separator + "shutdown1.bat";
						FileWriter writer = new FileWriter(batchFile);
						// The cd makes bin the working folder of the called script, and "exit"
						// closes the command shell afterwards.
						String script = "cd " + scriptDir + GeneralUtils.endLine();
						script += "call shutdownTomcat.bat"
								+ GeneralUtils.endLine();
						script += "exit" + GeneralUtils.endLine();
						writer.write(script);
						writer.close();
						File batch = new File(batchFile);
						if (batch.exists())
						{
							// Quoted so a path containing spaces stays one command argument;
							// failures of the run are ignored so the temporary file is still
							// deleted.
							String command = "\"" + batchFile + "\"";
							try
							{
								stopTomcat(command, true, 0, portNumber,
										localSupport);
							}
							catch (Exception ignored)
							{
							}
							batch.delete();
						}
					}
				}
			}
		}
		catch (IOException e)
		{
			LogFile.Log(e.getMessage(), 20);
			throw e;
		}
	}

	/**
	 * Logs and executes the command line through GeneralUtils.executeCmd with the given wait flag
	 * and timeout; callers pass true and 0.
	 */
	private static void stopTomcat(String cmdLine, boolean waitFor,
			long timeout, String portNumber, InstallerSupport support)
			throws Exception
	{
		LogFile.Log("Stop Tomcat. Command: " + cmdLine, 0);
		GeneralUtils.executeCmd(cmdLine, null, null, waitFor, timeout);
	}

	/**
	 * Reads one port from server.xml and returns it as text, or "" when the key is unknown,
	 * nothing matches, or parsing fails.
	 */
	public static String getPortNumber(String serverXmlPath,
			String portKey)
	{
		String port = "";
		InstallerXML xml = new InstallerXML();
		try
		{
			Document document = xml
					.readDocument(serverXmlPath);
			document.getDocumentElement().normalize();
			NodeList servers = document
					.getElementsByTagName("Server");
			Node portNode = null;

			for (int i = 0; i < servers.getLength(); i++)
			{

				Node server = servers.item(i);

				// TC_SHUTDOWN_PORT takes the port of the first Server with a shutdown attribute
				// and leaves both loops. For the connector keys, break leaves only the connector
				// loop, so a match under a later Server replaces an earlier one.
				if (portKey.equals("TC_SHUTDOWN_PORT"))
				{
					NamedNodeMap attributes = server.getAttributes();
					if (attributes.getNamedItem("shutdown") != null)
					{
						portNode = attributes.getNamedItem("port");
						break;
					}
				}
				else if (portKey.equals("TC_HTTP_PORT"))
				{
					NodeList connectors = ((Element) server)
							.getElementsByTagName("Connector");
					for (int j = 0; j < connectors.getLength(); j++)
					{
						NamedNodeMap attributes = connectors.item(j)
								.getAttributes();
						Node protocol = attributes
								.getNamedItem("protocol");
						if (protocol != null)
						{
							// Case-insensitive match: "HTTP/1.1" and
							// "org.apache.coyote.http11.Http11NioProtocol" both count as HTTP.
							if (protocol.getTextContent().toLowerCase()
									.contains("http"))
							{
								portNode = attributes
										.getNamedItem("port");
								break;
							}
						}
						else
						{
							// A Connector without a protocol attribute counts as HTTP only when
							// the file path contains "5.5.23".
							if (serverXmlPath.contains("5.5.23"))
							{
								portNode = attributes
										.getNamedItem("port");
								break;
							}
						}
					}
				}
				else if (portKey.equals("TC_AJP_PORT"))
				{
					NodeList connectors = ((Element) server)
							.getElementsByTagName("Connector");
					for (int j = 0; j < connectors.getLength(); j++)
					{
						NamedNodeMap attributes = connectors.item(j)
								.getAttributes();
						Node protocol = attributes
								.getNamedItem("protocol");
						// Case-sensitive match, so "AJP/1.3" qualifies and a lower-case "ajp"
						// value does not.
						if ((protocol != null)
								&& (protocol.getTextContent().contains("AJP")))
						{
							portNode = attributes.getNamedItem("port");
							break;
						}
					}
				}
			}
			if (portNode != null)
			{
				port = portNode.getTextContent();
			}
		}
		catch (Exception e)
		{
			LogFile.Log(e.getMessage(), 20,
					e.getStackTrace());
		}
		return port;
	}

	/*
	 * @param serverXmlPath Path of server xml file
	 */
	private void updateServerXML(String serverXmlPath) throws Exception
	{
		// Sets the shutdown, HTTP and AJP ports, adds maxHttpHeaderSize to HTTP connectors, and
		// swaps the commented-out SSL connector for the backup's one. The file's modification time
		// is kept. Errors are logged and not rethrown, so the install continues.
		try
		{
			// Read from the backup's server.xml; null when no backup exists or it has no connector
			// with keystoreFile.
			Node sslNode = getSSLNode();
			File file = new File(serverXmlPath);
			// Saved before rewriting and restored after writing, so the file keeps the timestamp
			// it had before this edit.
			long lastModified = file.lastModified();
			InstallerXML xml = new InstallerXML();

			Document document = xml
					.readDocument(serverXmlPath);
			document.getDocumentElement().normalize();

			Node importedSslNode = null;
			if (sslNode != null)
			{
				// importNode is needed because the SSL node belongs to another Document; the deep
				// copy also takes its children.
				importedSslNode = document.importNode(sslNode, true);
			}
			NodeList servers = document
					.getElementsByTagName("Server");
			String portName = "";
			// Every Server element that has a shutdown attribute gets m_ShutDown_Port in its port
			// attribute.
			for (int i = 0; i < servers.getLength(); i++)
			{
				NamedNodeMap attributes = servers.item(i)
						.getAttributes();
				if (attributes.getNamedItem("shutdown") != null)
				{
					attributes.getNamedItem("port").setTextContent(
							m_ShutDown_Port);
					portName = "Shutdown";
					String port = m_ShutDown_Port;
					LogFile.Log(portName + " portnumber set to " + port + " in "
							+ serverXmlPath, 0);
				}
			}
			NodeList services = document
					.getElementsByTagName("Service");
			for (int i = 0; i < services.getLength(); i++)
			{
				Node service = services.item(i);
				// Only direct children of each Service are inspected, so only connectors placed
				// directly under a Service are changed.
				NodeList children = ((Element) service).getChildNodes();
				String port = "";
				for (int j = 0; j < children.getLength(); j++)
				{
					Node child = children.item(j);
					// Node type 1 is a DOM element node.
					if (child.getNodeType() == 1)
					{
						NamedNodeMap attributes = child
								.getAttributes();
						Node protocol = attributes
								.getNamedItem("protocol");
						boolean isHttp = false;
						if (protocol != null)
						{
							if (protocol.getTextContent().toLowerCase()
									.contains("http"))
							{
								port = m_HTTP_Port;
								portName = "HTTP";
								isHttp = true;
							}
							// Checked after the HTTP test, so a protocol value containing both
							// "http" and "AJP" ends up with the AJP port.
							if (protocol.getTextContent().contains("AJP"))
							{
								port = m_AJP_Port;
								portName = "AJP";
							}
						}
						else
						{
							if (serverXmlPath.contains("5.5.23"))
							{
								port = m_HTTP_Port;
								portName = "HTTP";
							}
						}
						Node portNode = attributes.getNamedItem("port");
						if (portNode != null)
						{
							portNode.setTextContent(port);
							LogFile.Log(portName + " portnumber set to " + port
									+ " in " + serverXmlPath,
									0);
							Node redirectPortNode = attributes
									.getNamedItem("redirectPort");
							if ((redirectPortNode != null) && (!m_RedirectPort.equals("")))
							{
								redirectPortNode.setTextContent(m_RedirectPort);
								LogFile.Log("Redirect portnumber set to " + m_RedirectPort
										+ " in " + serverXmlPath,
										0);
							}
						}
						// Added only when missing, so an existing value is kept. The new value is
						// 16 * 1024 = 16384.
						if ((isHttp)
								&& (attributes
										.getNamedItem("maxHttpHeaderSize") == null))
						{
							((Element) child).setAttribute(
									"maxHttpHeaderSize", String
											.valueOf(MAX_HTTP_HEADER_SIZE));
							LogFile.Log("maxHttpHeaderSize set to "
									+ MAX_HTTP_HEADER_SIZE + " in "
									+ serverXmlPath, 0);
						}
					}
					// Replace the commented-out SSL connector with the one from the backup
					if (child.getNodeType() == 8)
					{
						// Node type 8 is a DOM comment. Only a comment containing all three SSL
						// attributes is replaced: the imported connector is inserted at its
						// position and the comment removed.
						String comment = child.getTextContent();
						if ((importedSslNode != null)
								&& (comment.contains("SSLEnabled=\"true\""))
								&& (comment.contains("scheme=\"https\"")) && (comment.contains("secure=\"true\"")))
						{
							service.insertBefore(importedSslNode, child);
							service.removeChild(child);
						}
					}
				}
			}
			// The InstallerXML instance that read the document serializes it, so the edits above
			// are what gets written.
			String xmlString = xml.createXMLString();
			xml.writeXMLtoFile(serverXmlPath, xmlString);

			file.setLastModified(lastModified);
			LogFile.Log("Webserver ports updated", 0);
		}
		catch (Exception e)
		{
			LogFile.Log(e.getMessage(), 20,
					e.getStackTrace());
		}
	}

	/**
	 * Returns the first Connector in the backup's conf/server.xml that has a keystoreFile
	 * attribute, or null when there is none or the file cannot be read.
	 */
	private Node getSSLNode()
	{
		Node sslNode = null;
		try
		{
			String backupServerXml = m_BackupDir + File.separator + "conf"
					+ File.separator + "server.xml";
			InstallerXML xml = new InstallerXML();
			Document document = xml.readDocument(backupServerXml);
			document.getDocumentElement().normalize();
			NodeList connectors = document
					.getElementsByTagName("Connector");
			Node connector = null;
			for (int i = 0; i < connectors.getLength(); i++)
			{
				connector = connectors.item(i);
				NamedNodeMap attributes = connector.getAttributes();
				Node keystoreFile = attributes.getNamedItem("keystoreFile");
				if (keystoreFile != null)
				{
					sslNode = connector;
					break;
				}
			}
		}
		catch (Exception e)
		{
			LogFile.Log(e.getMessage(), 20,
					e.getStackTrace());
		}
		return sslNode;
	}

	/**
	 * Starts from the backup's tomcat-users.xml, ensures the admin and manager roles exist and the
	 * tomcat and manager users carry them, and converts legacy "name" attributes. Errors are
	 * logged and rethrown to install().
	 */
	private void createTomcatUsersFile(String usersFilePath) throws Exception
	{
		String backupUsersFile = m_BackupDir + File.separator + "conf" + File.separator
				+ "tomcat-users.xml";
		GeneralUtils.copyFile(backupUsersFile, usersFilePath, true);
		try
		{
			String message = "Adding user \"manager\" in " + usersFilePath;
			LogFile.Log(message, 0);

			String tomcatUser = "tomcat";
			String managerUser = "manager";
			String xmlString = null;
			File file = new File(usersFilePath);
			long lastModified = file.lastModified();

			InstallerXML xml = new InstallerXML();
			Document document = xml
					.readDocument(usersFilePath);
			Element root = document
					.getDocumentElement();
			NodeList users = document
					.getElementsByTagName("user");
			Node firstUser = null;
			// With no users, firstUser stays null and insertBefore(role, null) appends the role at
			// the end of the root, as DOM defines.
			if (users.getLength() > 0)
			{
				firstUser = users.item(0);
			}
			NodeList roles = document
					.getElementsByTagName("role");
			String adminRole;
			String managerRole;
			if (m_mainVersion == TOMCAT6)
			{
				adminRole = "tomcat";
				managerRole = "manager";
			}
			else
			{
				adminRole = "admin-gui";
				managerRole = "manager-gui";

			}
			// With no roles, both are added. Otherwise only the missing ones are added, by exact
			// rolename match. For version 7, an existing "manager-gui" role means only "admin-gui"
			// is added.
			if (roles.getLength() == 0)
			{
				Element role = document.createElement("role");
				role.setAttribute("rolename", adminRole);
				root.insertBefore(role, firstUser);

				Element role2 = document
						.createElement("role");
				role2.setAttribute("rolename", managerRole);
				root.insertBefore(role2, firstUser);
			}
			else
			{
				boolean hasAdminRole = false;
				boolean hasManagerRole = false;
				for (int k = 0; k < roles.getLength(); k++)
				{
					NamedNodeMap attributes = roles.item(k)
							.getAttributes();
					Node roleName = attributes
							.getNamedItem("rolename");
					if (roleName != null)
					{
						if (roleName.getTextContent().equals(adminRole))
						{
							hasAdminRole = true;
						}
						if (roleName.getTextContent().equals(managerRole))
						{
							hasManagerRole = true;
						}
					}
				}
				if (!hasAdminRole)
				{
					Element role = document.createElement("role");
					role.setAttribute("rolename", adminRole);
					root.insertBefore(role, firstUser);
				}
				if (!hasManagerRole)
				{
					Element role = document.createElement("role");
					role.setAttribute("rolename", managerRole);
					root.insertBefore(role, firstUser);
				}
			}
			// A manager is found either by username or by the legacy name attribute; this decides
			// both the conversion below and whether new users are created.
			boolean managerExists = false;
			for (int i = 0; i < users.getLength(); i++)
			{
				Node user = users.item(i);
				NamedNodeMap attributes = user
						.getAttributes();
				Node userName = attributes.getNamedItem("username");
				if ((userName != null)
						&& (userName.getTextContent().equals("manager")))
				{
					managerExists = true;
					break;
				}
				Node name = attributes
						.getNamedItem("name");
				if ((name != null)
						&& (name.getTextContent().equals("manager")))
				{
					managerExists = true;
					break;
				}
			}
			// Old "name" attributes become "username", or the users are dropped
			for (int i = 0; i < users.getLength(); i++)
			{
				Node user = users.item(i);
				if (user.getNodeType() == 1)
				{
					Node name = user.getAttributes()
							.getNamedItem("name");
					if (name != null)
					{
						if (!managerExists)
						{
							user.getParentNode().removeChild(
									user);
							// getElementsByTagName returns a live list, so removing a user shifts
							// later items down; i-- makes the next pass read the item now at the
							// same index.
							i--;
						}
						else
						{
							((Element) user).setAttribute("username",
									name.getTextContent());
							((Element) user).removeAttribute("name");
						}
					}
				}
			}
			// Any user named "tomcat" or "manager" gets its roles attribute replaced by the single
			// role for this version.
			for (int i = 0; i < users.getLength(); i++)
			{
				Node user = users.item(i);
				if (user.getNodeType() == 1)
				{
					Node userName = user
							.getAttributes().getNamedItem("username");
					if (userName != null)
					{
						String userNameText = userName
								.getTextContent();
						Element userElement = (Element) user;
						if (userNameText.equals("tomcat"))
						{
							userElement.setAttribute("roles", adminRole);
						}
						if (userNameText.equals("manager"))
						{
							userElement.setAttribute("roles", managerRole);
						}
					}
				}
			}
			// With no manager, two users get random UUID passwords. Version 6 grants manager
			// "manager" and tomcat "manager,tomcat"; other versions grant "manager-gui" and
			// "admin-gui".
			if (!managerExists)
			{
				Element managerElement = document.createElement("user");
				managerElement.setAttribute("username", "manager");
				managerElement.setAttribute("password", UUID.randomUUID().toString());
				root.appendChild(managerElement);

				Element tomcatElement = document
						.createElement("user");
				tomcatElement.setAttribute("username", "tomcat");
				tomcatElement.setAttribute("password", UUID.randomUUID().toString());
				root.appendChild(tomcatElement);
				if (m_mainVersion == TOMCAT6)
				{
					managerElement.setAttribute("roles", "manager");
					tomcatElement.setAttribute("roles",
							"manager,tomcat");
				}
				else
				{
					managerElement
							.setAttribute("roles", "manager-gui");
					tomcatElement.setAttribute("roles",
							"admin-gui");
				}
			}
			xmlString = xml.createXMLString();
			xml.writeXMLtoFile(usersFilePath, xmlString);

			file.setLastModified(lastModified);
			LogFile.Log("User \"manager\" added successfully",
					0);
		}
		catch (Exception e)
		{
			LogFile.Log(e.getMessage(), 20);
			throw e;
		}
	}

	/**
	 * Removes earlier backups, copies the old Tomcat folder into m_BackupDir, and for an upgrade
	 * deletes the old folder. The backup later feeds the SSL connector, tomcat-users.xml, Catalina
	 * config and the shortcut list.
	 */
	private void createBackup() throws Exception
	{
		File backupDir = new File(m_BackupDir);
		if (!backupDir.exists())
		{
			backupDir.mkdir();
		}
		// Built without a parent directory, so this path is resolved against the process's working
		// directory.
		String oldBackup = m_OldTomcatVersion + "_backup";
		File oldBackupFile = new File(oldBackup);
		if (oldBackupFile.exists())
		{
			String label = InstallerUtils
					.getLabel(m_support, "L_REMOVE_BACKUP");
			m_support.setProgressStatusText(label);
			LogFile.Log("Remove old backup in " + oldBackup, 0);
			GeneralUtils.removeAllFilesAndFolders(oldBackup, false);
		}
		if (new File(m_BackupDir).exists())
		{
			String label = InstallerUtils
					.getLabel(m_support, "L_REMOVE_BACKUP");
			m_support.setProgressStatusText(label);
			LogFile.Log("Remove old backup in " + m_BackupDir,
					0);
			GeneralUtils.removeAllFilesAndFolders(m_BackupDir, false);
		}
		String label = InstallerUtils
				.getLabel(m_support, "L_CREATE_BACKUP");
		m_support.setProgressStatusText(label);
		LogFile.Log("Create backup in " + m_BackupDir, 0);
		InstallerUtils.copyAllFilesAndFolders(m_support, m_OldTomcatDir,
				m_BackupDir, true);
		// After deleting a different old folder, the installed list is reset, because its entries
		// pointed at files that no longer exist; the copy and unpack steps then refill it.
		if (!m_OldTomcatDir.equals(m_TomcatDir))
		{
			GeneralUtils.removeAllFilesAndFolders(m_OldTomcatDir, false);
			m_InstalledFiles = new Vector<String>();
		}
		m_support.setProgressStatusText("");
	}

	/**
	 * Rewrites each listed script that exists in the new bin folder, line by line. A matched line
	 * keeps its text up to the first '=' and gets the new value. Example: "set
	 * CATALINA_HOME=C:\old" becomes "set CATALINA_HOME=" followed by m_TomcatDir. Each rewritten
	 * script is added to the installed list once.
	 */
	private void updateBatchFiles() throws Exception
	{
		String[] batchFiles = new String[] { "startupTomcat.bat",
				"shutdownTomcat.bat", "installTomcatService.bat",
				"uninstallTomcatService.bat", "startService.bat",
				"stopService.bat", "setenv.bat", "setenv.sh" };

		int count = batchFiles.length;
		String line;
		int valueStart;
		for (int m = 0; m < count; m++)
		{
			String batchPath = m_TomcatDir + File.separator + "bin"
					+ File.separator + batchFiles[m];
			if (new File(batchPath).exists())
			{
				BufferedReader reader = null;
				try
				{
					reader = new BufferedReader(new FileReader(
							batchPath));
					line = reader.readLine();
					String content = "";
					while (line != null)
					{
						// Checks run in order and only the first match applies, so a line
						// containing both CATALINA_HOME= and JAVA_HOME= only gets the Tomcat
						// folder. Every line is rejoined with GeneralUtils.endLine(), whatever
						// ending it had.
						if (line.contains("CATALINA_HOME="))
						{
							valueStart = line.indexOf("=") + 1;
							content = content + line.substring(0, valueStart);
							content = content + m_TomcatDir;
							content = content + GeneralUtils.endLine();
						}
						else if (line.contains("JAVA_HOME="))
						{
							// JAVA_HOME gets the JDK home when known. Otherwise it gets the JRE
							// home, except in setenv.bat and setenv.sh, which keep their original
							// line.
							if (!m_JDK_Home.equals(""))
							{
								valueStart = line.indexOf("=") + 1;
								content = content + line.substring(0, valueStart);
								content = content + m_JDK_Home;
								content = content + GeneralUtils.endLine();
							}
							else if ((!batchFiles[m].equals("setenv.bat"))
									&& (!batchFiles[m].equals("setenv.sh")))
							{
								valueStart = line.indexOf("=") + 1;
								content = content + line.substring(0, valueStart);
								content = content + m_JRE_Home;
								content = content + GeneralUtils.endLine();
							}
							else
							{
								content = content + line;
								content = content + GeneralUtils.endLine();
							}
						}
						else if (line.contains("JRE_HOME="))
						{
							if (!m_JRE_Home.equals(""))
							{
								valueStart = line.indexOf("=") + 1;
								content = content + line.substring(0, valueStart);
								content = content + m_JRE_Home;
								content = content + GeneralUtils.endLine();
							}
							else
							{
								content = content + line;
								content = content + GeneralUtils.endLine();
							}
						}
						else if (line.contains("SERVICE_NAME="))
						{
							valueStart = line.indexOf("=") + 1;
							content = content + line.substring(0, valueStart);
							content = content + m_support.substitute("TC_SERVICE_NAME");
							content = content + GeneralUtils.endLine();
						}
						else if (line.contains("SERVICE_DISPLAYNAME="))
						{
							valueStart = line.indexOf("=") + 1;
							content = content + line.substring(0, valueStart);
							content = content
									+ m_support
											.substitute("TC_SERVICE_DISPLAYNAME");
							content = content + GeneralUtils.endLine();
						}
						else if (line.contains("SERVICE_DESCRIPTION="))
						{
							valueStart = line.indexOf("=") + 1;
							content = content + line.substring(0, valueStart);
							content = content
									+ m_support
											.substitute("TC_SERVICE_DESCRIPTION");
							content = content + GeneralUtils.endLine();
						}
						else
						{
							content = content + line;
							content = content + GeneralUtils.endLine();
						}
						line = reader.readLine();
					}
					// Closed before the FileWriter reopens the same path; the finally block then
					// closes it again without effect.
					reader.close();
					FileWriter writer = new FileWriter(
							batchPath);
					writer.write(content);
					writer.close();
					GeneralUtils
							.addToVectorIfNotExists(m_InstalledFiles,
									batchPath);
				}
				catch (IOException e)
				{
					LogFile.Log(e.getMessage(),
							20);
					throw e;
				}
				finally
				{
					try
					{
						if (reader != null)
						{
							reader.close();
						}
					}
					catch (IOException e)
					{
						LogFile.Log("Cannot close " + batchPath,
								30);
					}
				}
			}
		}
	}

	private void createShortcuts()
	{
		String shortcutDir = m_ShortCutDir + File.separator + m_TomcatVersion;
		shortcutDir = GeneralUtils.fixFileName(shortcutDir);

		String label = InstallerUtils.getLabel(m_support, "S_TOMCAT_MANAGER");
		String url = "http://localhost:" + m_HTTP_Port + "/manager/html";
		LogFile.Log("Create shortcut: " + shortcutDir + " to " + url,
				0);
		new File(shortcutDir).mkdirs();
		GeneralUtils.CreateInternetShortcut(shortcutDir + File.separator + label, url,
				m_iconFile);
		String binDir = m_DestinationDirectory + File.separator + m_TomcatVersion
				+ File.separator + "bin";
		Hashtable<String, String> shortcutFiles;
		if (GeneralUtils.isWindows())
		{
			shortcutFiles = getShortcutFiles();
		}
		else
		{
			shortcutFiles = getLinkFiles();
		}
		Enumeration<String> keys = shortcutFiles.keys();
		while (keys.hasMoreElements())
		{
			String fileName = (String) keys.nextElement();
			label = (String) shortcutFiles.get(fileName);
			label = InstallerUtils.getLabel(m_support, label);
			String target = binDir + File.separator + fileName;
			File urlFile = new File(shortcutDir + File.separator + label + ".url");
			GeneralUtils.deleteFile(urlFile, false);
			String linkPath = shortcutDir + File.separator + label + ".lnk";

			String installDir = m_support.substitute("BI_USER_INSTALL_DIR");
			String productKey = m_support.substitute("BI_PRODUCT_KEY");
			// <install dir>/Uninstall_<product key>/resources is passed to
			// GeneralUtils.CreateShortcut as its first argument.
			String resourcesDir = installDir + File.separator + "Uninstall_" + productKey
					+ File.separator + "resources";

			GeneralUtils.CreateShortcut(resourcesDir, linkPath, "C", target,
					binDir, "1", m_iconFile, null, null, null);
		}
	}

	/**
	 * Maps the six Windows scripts to their shortcut labels; Hashtable order is unspecified, so
	 * shortcuts are created in no fixed order.
	 */
	private Hashtable<String, String> getShortcutFiles()
	{
		Hashtable<String, String> shortcutFiles = new Hashtable<String, String>();

		shortcutFiles.put("installTomcatService.bat",
				InstallerUtils.getLabel(m_support, "S_INSTALL_SERVICE"));
		shortcutFiles.put("uninstallTomcatService.bat",
				InstallerUtils.getLabel(m_support, "S_UNINSTALL_SERVICE"));
		shortcutFiles.put("startService.bat",
				InstallerUtils.getLabel(m_support, "S_START_SERVICE"));
		shortcutFiles.put("stopService.bat",
				InstallerUtils.getLabel(m_support, "S_STOP_SERVICE"));
		shortcutFiles.put("startupTomcat.bat",
				InstallerUtils.getLabel(m_support, "S_STARTUP_TOMCAT"));
		shortcutFiles.put("shutdownTomcat.bat",
				InstallerUtils.getLabel(m_support, "S_SHUTDOWN_TOMCAT"));
		return shortcutFiles;
	}

	/**
	 * Non-Windows counterpart with only startup.sh and shutdown.sh.
	 */
	private Hashtable<String, String> getLinkFiles()
	{
		Hashtable<String, String> linkFiles = new Hashtable<String, String>();
		linkFiles.put("startup.sh",
				InstallerUtils.getLabel(m_support, "S_STARTUP"));
		linkFiles.put("shutdown.sh",
				InstallerUtils.getLabel(m_support, "S_SHUTDOWN"));
		return linkFiles;
	}

	/**
	 * Deletes the script shortcuts and the manager shortcut (.url on Windows, .lnk elsewhere) for
	 * the given version, then empty folders. Returns false if any existing file or folder could
	 * not be removed.
	 */
	private boolean removeShortcuts(String version)
	{
		String shortcutDir = m_ShortCutDir + File.separator + version;
		boolean success = true;
		Hashtable<String, String> shortcutFiles;
		if (GeneralUtils.isWindows())
		{
			shortcutFiles = getShortcutFiles();
		}
		else
		{
			shortcutFiles = getLinkFiles();
		}
		Enumeration<String> keys = shortcutFiles.keys();
		while (keys.hasMoreElements())
		{
			String label = (String) keys.nextElement();
			label = (String) shortcutFiles.get(label);
			String linkPath = shortcutDir + File.separator + label + ".lnk";
			LogFile.Log("Remove shortcut: " + linkPath, 0);
			File file = new File(linkPath);
			if ((file.exists()) && (!GeneralUtils.deleteFile(file, false)))
			{
				LogFile.Log("Cannot delete " + linkPath, 30);
				success = false;
			}
		}
		String managerShortcut = InstallerUtils.getLabel(m_support, "S_TOMCAT_MANAGER");
		managerShortcut = shortcutDir + File.separator + managerShortcut;
		if (GeneralUtils.isWindows())
		{
			managerShortcut += ".url";
		}
		else
		{
			managerShortcut += ".lnk";
		}
		File file = new File(managerShortcut);
		LogFile.Log("Remove shortcut: " + managerShortcut, 0);
		if ((file.exists()) && (!GeneralUtils.deleteFile(file, false)))
		{
			LogFile.Log("Cannot delete " + managerShortcut, 30);
			success = false;
		}
		if (!GeneralUtils.removeAllEmptyFolders(shortcutDir, false))
		{
			success = false;
		}
		return success;
	}

	/**
	 * Logs the exception and picks the first applicable message: missing support, missing
	 * destination, missing version, or the localized install error. It then always calls
	 * InstallerUtils.abort.
	 */
	private void handleException(Exception exception) throws Exception
	{
		LogFile.Log(exception.getMessage(), 10);
		String message = "";
		if (m_support == null)
		{
			message = "Support instance is null";
			LogFile.Log(message, 10);
		}
		else if ((m_DestinationDirectory == null)
				|| (m_DestinationDirectory.equals("")))
		{
			message = "Destination directorty not set";
			LogFile.Log(message, 10);
		}
		else if ((m_TomcatVersion == null) || (m_TomcatVersion.equals("")))
		{
			message = "Tomcat version not set";
			LogFile.Log(message, 10);
		}
		else
		{
			message = InstallerUtils.getLabel(m_support,
					"E_TOMCAT_INSTALL_ERROR");
		}
		InstallerUtils.abort(m_support, message + "; " + exception.getMessage(),
				exception);
	}

	/**
	 * Copies the backup's conf/Catalina tree into the new folder. It then copies localhost/<unit
	 * name in lower case>.xml again for each existing unit of type "adapter", e.g. "Foo" gives
	 * foo.xml, and records it in the installed list. Failures show a message instead of aborting.
	 */
	private void copyCatalinaConf()
	{
		String backupCatalinaDir = m_BackupDir + File.separator + "conf" + File.separator
				+ "Catalina";
		String catalinaDir = m_TomcatDir + File.separator + "conf"
				+ File.separator + "Catalina";
		InstallableUnits existingUnits = FindExistingIUs
				.getExistingIUs();
		// Declared outside the try so the error message names the pair that failed; both are ""
		// when the first bulk copy throws.
		String source = "";
		String target = "";
		try
		{
			InstallerUtils.copyAllFilesAndFolders(m_support, backupCatalinaDir, catalinaDir, true);
			for (int i = 0; i < existingUnits.size(); i++)
			{
				InstallableUnit unit = (InstallableUnit) existingUnits
						.elementAt(i);
				if (unit.getType().equals("adapter"))
				{
					source = backupCatalinaDir + File.separator + "localhost" + File.separator
							+ unit.getName().toLowerCase()
							+ ".xml";
					source = GeneralUtils.fixFileName(source);
					target = catalinaDir + File.separator + "localhost"
							+ File.separator
							+ unit.getName().toLowerCase()
							+ ".xml";
					target = GeneralUtils.fixFileName(target);
					GeneralUtils.copyFile(source, target, true);
					GeneralUtils
							.addToVectorIfNotExists(m_InstalledFiles, target);
					LogFile.Log(source + " copied to " + target,
							0);
				}
			}
		}
		catch (Exception e)
		{
			String message = InstallerUtils.getLabeln(m_support,
					"E_COPY_FROM_TO", new String[] { source, target });
			LogFile.Log("Error copying from " + source + " to " + target,
					20, e.getStackTrace());
			if (m_support != null)
			{
				String title = InstallerUtils.getLabel(m_support, "L_ERROR");
				InstallerUtils.ShowMessage(m_support, title,
						message);
			}
		}
	}

	/**
	 * When the old shortcut folder exists, writes UninstallBackup.txt in the backup folder. It
	 * lists the manager shortcut first, then one path per script label with .url on Windows and
	 * .lnk elsewhere, and finally the folder itself. IO errors are only logged.
	 */
	protected void backupOldShortcuts()
	{
		FileWriter writer = null;
		String backupFile = m_BackupDir + File.separator + "UninstallBackup.txt";
		try
		{
			String oldShortcutDir = m_ShortCutDir + File.separator + m_OldTomcatVersion;
			oldShortcutDir = GeneralUtils.fixFileName(oldShortcutDir);
			File oldShortcutFolder = new File(oldShortcutDir);
			if (oldShortcutFolder.exists())
			{
				String line = null;
				writer = new FileWriter(backupFile);

				String managerLabel = InstallerUtils.getLabel(m_support,
						"S_TOMCAT_MANAGER");
				Hashtable<String, String> shortcutFiles;
				if (GeneralUtils.isWindows())
				{
					line = oldShortcutDir + File.separator + managerLabel + ".url";
					shortcutFiles = getShortcutFiles();
				}
				else
				{
					line = oldShortcutDir + File.separator + managerLabel + ".lnk";
					shortcutFiles = getLinkFiles();
				}
				line = line + GeneralUtils.endLine();
				writer.write(line);
				Enumeration<String> keys = shortcutFiles.keys();
				while (keys.hasMoreElements())
				{
					String label = (String) keys.nextElement();
					label = (String) shortcutFiles.get(label);
					if (GeneralUtils.isWindows())
					{
						line = oldShortcutDir + File.separator + label + ".url";
					}
					else
					{
						line = oldShortcutDir + File.separator + label + ".lnk";
					}
					line = line + GeneralUtils.endLine();
					writer.write(line);
				}
				line = oldShortcutDir + GeneralUtils.endLine();
				writer.write(line);
			}
		}
		catch (IOException e)
		{
			LogFile.Log(e.getMessage(), 30);
		}
		finally
		{
			try
			{
				if (writer != null)
				{
					writer.close();
				}
			}
			catch (IOException e)
			{
				LogFile.Log(e.getMessage(), 30);
			}
		}
	}
}
