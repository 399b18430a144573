/*
 * Installs, upgrades and uninstalls a Tomcat web server as one installer action. install() loads
 * settings through init() and looks for an earlier Tomcat unit, carrying its service name and
 * ports forward. It then stops or removes the old service, backs up the old directory, copies and
 * unpacks the new files, rewrites the bin scripts, server.xml and tomcat-users.xml, and creates
 * shortcuts. uninstall() removes the service, deletes either the whole directory or only the
 * recorded files, and clears backups and shortcuts. Instance fields carry state between these
 * steps, so init() must run first, and the backup directory must be set before the XML files are
 * rebuilt from it.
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
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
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
	 * Selects which port getPortNumber looks up: the Server element's shutdown port, or the port
	 * of the first matching HTTP or AJP Connector.
	 */
	public enum WebserverPorts {HTTP_PORT, AJP_PORT, SHUTDOWN_PORT}

	/**
	 * Major version whose tomcat-users.xml gets the role names "tomcat" and "manager"; every other
	 * major version gets "admin-gui" and "manager-gui".
	 */
	private static final int TOMCAT6 = 6;
	private static final String MAX_HTTP_HEADER = "maxHttpHeaderSize";
	private static final String KEEP_ALIVE_TIMEOUT = "keepAliveTimeout";
	/**
	 * Written as the keepAliveTimeout attribute on HTTP connectors that lack one, both on real
	 * elements and inside the commented-out HTTPS sample.
	 */
	private static final int KEEP_ALIVE_TIMEOUT_SIZE = 100000;
	/**
	 * Written as the maxHttpHeaderSize attribute only where a connector has none, so values
	 * already present in server.xml are kept.
	 */
	private static final int MAX_HTTP_HEADER_SIZE = 16384;
	private static final String COMPMIMETYPE = "compressableMimeType";
	private static final String COMPMIMETYPEVALUE = "text/html,text/xml,text/plain,application/javascript,text/css";
	private static final String COMPRESSION = "compression";
	private static final String COMPRESSIONVALUE = "on";
	private static final String USESENDFILE = "useSendfile";
	private static final String USESENDFILEVALUE = "false";
	private static final String REDIRECTPORT = "redirectPort";
	private static final String PROTOCOL = "protocol";
	private static final String ENABLELOOKUPS = "enableLookups";

	private String m_TomcatZipFile;
	private String m_TomcatVersion;
	private String m_OldTomcatVersion = "";
	/**
	 * Major version number parsed from the version string in init(); it chooses role names when
	 * tomcat-users.xml is built.
	 */
	private int m_mainVersion = 0;
	private String m_DestinationDirectory = "";
	/**
	 * Stays empty unless createBackup is about to run; getSSLNode reads an empty value as "no
	 * backup" and returns null.
	 */
	private String m_BackupDir = "";
	private String m_HTTP_Port = "";
	private String m_AJP_Port = "";
	private String m_ShutDown_Port = "";
	/**
	 * Written as redirectPort only when it is non-empty; handleConnection skips the redirect
	 * update while it stays empty.
	 */
	private String m_RedirectPort = "";
	private String m_ShortCutDir = "";
	private String m_JDK_Home = "";
	private String m_JRE_Home = "";
	private String m_Java_Home = "";
	private String m_ProductKey = "";
	protected String m_iconFile = "";
	protected String m_TomcatService = "";
	/**
	 * Target folder for the new version: the destination directory plus the version string, for
	 * example <install dir>/apache-tomcat-9.0.41.
	 */
	protected String m_TomcatDir = "";
	/**
	 * Folder of the installed version during an upgrade; on a first install it is set equal to
	 * m_TomcatDir, so createBackup copies that folder but does not remove it.
	 */
	protected String m_OldTomcatDir = "";

	/**
	 * Static, so one list of installed file paths is shared by every instance; reading, copying,
	 * unpacking and batch-file rewriting all add to it before install() saves it.
	 */
	private static Vector<String> m_InstalledFiles = new Vector<String>();

	/**
	 * Always returns false, so the installer never skips this action.
	 */
	@Override
	public boolean skip()
	{
		return false;
	}

	/**
	 * Loads all paths, ports and Java locations from installer variables; install() and
	 * uninstall() call it first, because every other method reads these fields.
	 */
	private void init()
	{
		m_DestinationDirectory = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
		m_TomcatVersion = m_support.substitute("TOMCAT_TOMCATVERSION");
		// Worked example: for "apache-tomcat-9.0.41", iPos points at the '9' after the last hyphen
		// and iPos2 at the following dot, so the substring is "9". If no dot follows the last
		// hyphen, indexOf returns -1 and substring throws, which ends in handleException.
		int iPos = m_TomcatVersion.lastIndexOf("-") + 1;
		int iPos2 = m_TomcatVersion.indexOf(".", iPos);
		m_mainVersion = new Integer(m_TomcatVersion.substring(iPos, iPos2)).intValue();
		m_TomcatDir = m_DestinationDirectory + File.separator + m_TomcatVersion;

		m_HTTP_Port = m_support.substitute("TOMCAT_U_HTTP_PORT");
		m_ShutDown_Port = m_support.substitute("TOMCAT_U_SHUTDOWN_PORT");
		m_AJP_Port = m_support.substitute("TOMCAT_U_AJP_PORT");

		m_ShortCutDir = m_support.substitute("INSTALLER_USER_SHORTCUTS");
		m_ProductKey = m_support.substitute("INSTALLER_PRODUCT_KEY");
		m_Java_Home = m_support.substitute("INSTALLER_JAVA_HOME");

		// Checks for a jre folder with a java executable under the Java home, adding ".exe" on
		// Windows.
		String jreHome = m_Java_Home + File.separator + "jre";
		String javaExePath = jreHome + File.separator + "bin" + File.separator + "java";
		if (GeneralUtils.isWindows())
			javaExePath += ".exe";

		// If that executable exists, or the path contains "Bundled_JRE_", the Java home is treated
		// as a JDK. Otherwise m_JDK_Home stays empty, and updateBatchFiles writes the JRE home
		// into JAVA_HOME lines.
		if (new File(javaExePath).exists() || javaExePath.contains("Bundled_JRE_"))
		{
			m_JDK_Home = m_Java_Home;
			m_JRE_Home = jreHome;
		}
		else
		{
			m_JRE_Home = m_support.substitute("INSTALLER_JRE_HOME");
		}

		// Points at the favicon inside the unpacked ROOT webapp; unzipTomcatFiles leaves that file
		// out of extraction, and the shortcuts use this path as their icon.
		m_iconFile = GeneralUtils.fixFileName(m_DestinationDirectory + "/" + m_TomcatVersion + "/webapps/ROOT/favicon.ico");
	}

	@Override
	public void install() throws Exception
	{
		try
		{
			LogFile.Log("Init tomcat installation", 0);

			init();
			LogFile.Log("Java home: " + m_Java_Home, 0);

			m_support.setProgressStatusText(InstallerUtils.getLabel(m_support, "L_READ_INSTALLED_FILES"));
			// Record of installed files for the new version folder; it is read on a first install
			// and written back near the end of install().
			String installedFilesTxt = m_DestinationDirectory + File.separator + m_TomcatVersion + File.separator + "InstalledFiles";

			// The existing units are searched for a Tomcat entry by its "Key" property; a hit
			// means an earlier Tomcat is installed and this run is an upgrade.
			InstallableUnits existingIUs = FindExistingIUs.getExistingIUs();
			InstallableUnit iu = null;
			if (existingIUs != null)
				iu = existingIUs.containsValue("Key", "Tomcat");
			m_support.setProgressStatusText(InstallerUtils.getLabel(m_support, "L_READ_INSTALLED_FILES"));

			if (iu != null)
			{
				// Tomcat is already installed:
				String verstr[] = iu.getVersion().split("\\.");
				// Builds the old folder name from the unit version: version "8.5" with build "41"
				// gives "apache-tomcat-8.5.41", while a three-part version such as "8.5.41" is
				// used as it is.
				if (verstr.length < 3)
					m_OldTomcatVersion = "apache-tomcat-" + iu.getVersion() + "." + iu.getBuild();
				else
					m_OldTomcatVersion = "apache-tomcat-" + iu.getVersion();
				m_OldTomcatDir = m_DestinationDirectory + File.separator + m_OldTomcatVersion;

				// Read existing name of service:
				String[] names = getServiceNames(m_support, m_OldTomcatDir);
				// names[0] is the SERVICE_NAME value from the old install script; when that script
				// is missing, getServiceNames returns a single empty string, so the service name
				// is empty.
				m_TomcatService = names[0];

				InstallerUtils.readInstalledFiles(m_OldTomcatDir + File.separator + "InstalledFiles", m_InstalledFiles);
				// The old server.xml supplies the shutdown, AJP and HTTP ports; checkPorts throws
				// if any of them is missing, and handleException then aborts the install.
				String serverXML = m_OldTomcatDir + File.separator + "conf" + File.separator + "server.xml";
				// Read existing portnumbers:
				checkPorts(serverXML);
			}
			else
			{
				// Read new name of service:
				m_TomcatService = m_support.substitute("TOMCAT_SERVICE_NAME");
				// On a first install the old and new folders are the same, so the backup, shortcut
				// and cleanup steps all work on the target folder itself.
				m_OldTomcatDir = m_TomcatDir;
				// Read existing files:
				InstallerUtils.readInstalledFiles(installedFilesTxt, m_InstalledFiles);
			}

			// A non-zero count means files from a previous install are present, and only then is a
			// backup made.
			int nrOfFilesToReplace = m_InstalledFiles.size();

			LogFile.Log("Number of existing installed files: " + nrOfFilesToReplace, 0);

			m_support.setProgressStatusText("");

			String srcDir = FindIUs.getIUs().getPropertyValueForKeyValue("Tomcat", "Dir");
			// Language files are copied from the unit's source directory into the new Tomcat
			// folder before any service is touched.
			InstallerUtils.installLanguage(m_support, srcDir, m_TomcatDir);

			// The service must be gone or stopped before the files it runs from are backed up,
			// removed or overwritten.
			m_support.setProgressStatusText(InstallerUtils.getLabel(m_support, "L_STOP_WEBSERVER"));
			// Remove the older service and stop server
			if (iu != null)
			{
				LogFile.Log("Remove old Tomcat service", 0);
				removeTomcatService(m_DestinationDirectory, m_OldTomcatVersion, m_TomcatService, "", m_support);
			}
			else
			{
				// With no Tomcat unit found but other units present, a service is still removed
				// for the new version's folder, in case a Tomcat is already there.
				if (existingIUs.size() > 0)
				{
					LogFile.Log("Remove Tomcat service", 0);
					removeTomcatService(m_DestinationDirectory, m_TomcatVersion, m_TomcatService, "", m_support);
				}
			}
			m_support.setProgressStatusText("");

			// Make a backup when needed: 
			if (nrOfFilesToReplace != 0)
			{
				// Example backup path: <install dir>/Backups/apache-tomcat-9.0.41_<product
				// version>_<product build>.
				m_BackupDir = m_DestinationDirectory + File.separator + "Backups" + File.separator + m_OldTomcatVersion + "_" + m_support.substitute("INSTALLER_PRODUCT_VERSION_NUMBER") + "_" + m_support.substitute("INSTALLER_PRODUCT_BUILD_NUMBER");
				createBackup();
			}

			// Copies the listed source files into the new folder and records them. The batch
			// files, the unpacked archive and the XML files that follow all depend on this copy.
			InstallerUtils.copyFilesFromCopyList(m_support, srcDir, m_TomcatDir, m_InstalledFiles);

			LogFile.Log("Number of existing installed files: " + nrOfFilesToReplace, 0);

			// Update batchfiles, so they can be executed from this new place:
			updateBatchFiles();
			LogFile.Log("Batch files updated", 0);

			// Unpack tomcat:
			unzipTomcatFiles();

			// Create server.xml:
			updateServerXML(GeneralUtils.fixFileName(m_DestinationDirectory + File.separator + m_TomcatVersion + File.separator + "conf/server.xml"));

			// Create tomcat-users.xml
			createTomcatUsersFile(GeneralUtils.fixFileName(m_DestinationDirectory + File.separator + m_TomcatVersion + File.separator + "conf/tomcat-users.xml"));

			// Saving happens after unpacking and the XML rewrite, because Unpack appends the
			// extracted files to the same shared list.
			InstallerUtils.saveInstalledFiles(installedFilesTxt, m_InstalledFiles);

			// createShortcuts first removes the shortcuts of the old version, then builds new ones
			// using the HTTP port that is now in effect.
			createShortcuts();

			// Runs only on an upgrade to a different version; a reinstall of the same version
			// keeps its Catalina configuration and shortcuts.
			if ((m_OldTomcatVersion != "") && !m_OldTomcatVersion.equals(m_TomcatVersion))
			{
				copyCatalinaConf();

				// Remove old backup dir:
				String backupDir = GeneralUtils.fixFileName(m_DestinationDirectory + File.separator + m_OldTomcatVersion + "_backup");
				// An "<old version>_backup" folder directly in the install directory is deleted
				// here; uninstall() deletes the same pattern.
				File f = new File(backupDir);
				if (f.exists())
				{
					String cmd = InstallerUtils.getLabel(m_support, "L_REMOVE_OLD_TOMCAT_BACKUP");
					m_support.setProgressStatusText(cmd);
					GeneralUtils.removeAllFilesAndFolders(backupDir, false);
				}

				LogFile.Log("Old shortcut names written to " + m_BackupDir + File.separator + "UninstallBackup.txt", 0);

				// Shortcut names contain the HTTP port, and checkPorts read that port from the old
				// server.xml, so the old names can still be matched.
				removeShortcuts(m_OldTomcatVersion);
				m_support.setProgressStatusText("");
			}

			LogFile.Log("Tomcat installed successfully", 0);
		}
		catch (Exception ex)
		{
			handleException(ex);
		}
	}

	@Override
	public void uninstall() throws Exception
	{
		try
		{
			init();
			LogFile.Log("Init tomcat uninstall", 0);
			LogFile.Log("Java home: " + m_Java_Home, 0);

			// On uninstall the file list is read only when the user chose not to remove
			// everything.
			String installedFilesTxt = m_DestinationDirectory + File.separator + m_TomcatVersion + File.separator + "InstalledFiles";

			// bootstrap.jar marks an existing install; without it uninstall returns at once and
			// touches no service, files or shortcuts.
			File bootstrap = new File(m_DestinationDirectory + File.separator + m_TomcatVersion + File.separator + "bin" + File.separator + "bootstrap.jar");
			// Is tomcat installed
			if (!bootstrap.exists())
				return;

			// Read existing name of service:
			String[] names = getServiceNames(m_support, m_TomcatDir);
			m_TomcatService = names[0];

			// The ports are read before the service is removed, because removeShortcuts later
			// builds shortcut names from the HTTP port.
			String serverXML = GeneralUtils.fixFileName(m_DestinationDirectory + "/" + m_TomcatVersion + "/conf/server.xml");
			// Read existing portnumbers:
			checkPorts(serverXML);

			m_support.setProgressStatusText(InstallerUtils.getLabel(m_support, "L_REMOVE_TOMCAT_SERVICE"));
			removeTomcatService(m_DestinationDirectory, m_TomcatVersion, m_TomcatService, "", m_support);
			m_support.setProgressStatusText("");

			// A value of "1" removes the whole Tomcat folder; any other value removes only the
			// files recorded in InstalledFiles and then deletes that list file.
			String all = m_support.substitute("INSTALLER_U_UNINST_ALL");
			String instDir = m_DestinationDirectory + File.separatorChar + m_TomcatVersion;
			if (all.equals("1"))
			{
				String cmd = InstallerUtils.getLabel(m_support, "M_REMOVING_ALL");
				m_support.setProgressStatusText(cmd);
				GeneralUtils.removeAllFilesAndFolders(GeneralUtils.fixFileName(instDir), false);
				m_support.setProgressStatusText("");
			}
			else
			{
				m_support.setProgressStatusText(InstallerUtils.getLabel(m_support, "L_READ_INSTALLED_FILES"));
				InstallerUtils.readInstalledFiles(installedFilesTxt, m_InstalledFiles);

				// Delete the installed files
				String cmd = InstallerUtils.getLabel(m_support, "M_REMOVING_ALL");
				m_support.setProgressStatusText(cmd);

				// Removal is done against the product key, and the final true argument is passed
				// straight to InstallerUtils.
				InstallerUtils.removeInstalledFiles(m_support.substitute("INSTALLER_USER_INSTALL_DIR"), m_InstalledFiles, m_ProductKey, true);
				m_InstalledFiles = null;

				File file = new File(installedFilesTxt);
				if (file.exists())
					if (!file.delete())
						LogFile.Log("Cannot delete " + installedFilesTxt, 30);
			}

			// Remove backups:
			FilenameFilter filter = new FilenameFilter()
			{
				@Override
				public boolean accept(File dir, String name)
				{
					if (name.startsWith("apache-tomcat-") && name.endsWith("_backup"))
						return true;
					return false;
				}
			};

			// Only direct children of the install directory whose names start with
			// "apache-tomcat-" and end with "_backup" are removed, for example
			// "apache-tomcat-8.5.41_backup".
			File uninstallDir = new File(m_DestinationDirectory);
			String[] backupDirs = uninstallDir.list(filter);

			m_support.setProgressStatusText(InstallerUtils.getLabel(m_support, "L_REMOVE_BACKUP"));
			for (int i = 0; i < backupDirs.length; i++)
			{
				String backupDir = GeneralUtils.fixFileName(m_DestinationDirectory + File.separator + backupDirs[i]);
				GeneralUtils.removeAllFilesAndFolders(backupDir, false);
			}

			// Clears folders that were left empty after the selective removal above.
			GeneralUtils.removeAllEmptyFolders(m_TomcatDir, false);
			m_support.setProgressStatusText("");

			removeShortcuts(m_TomcatVersion);
			LogFile.Log("Tomcat uninstalled successfully", 0);
		}
		catch (Exception ex)
		{
			// Any uninstall failure is reported with the E_UNINSTALL label and handed to
			// InstallerUtils.abort.
			String msg1 = InstallerUtils.getLabel1(m_support, "E_UNINSTALL", "Tomcat");
			LogFile.Log("Error uninstalling Tomcat", 20);
			InstallerUtils.abort(m_support, msg1 + "; " + ex.getMessage(), ex);
		}
	}

	protected void backupOldShortcuts()
	{
	}

	/**
	* This method stops the Tomcat service
	* @param destinationDir The directory where Tomcat is installed
	* @param tomcatVersion The version of tomcat
	* @param serviceName The name of the Tomcat service
	* @param key Unused
	* @param support The tool for getting variable values
	*/
	public static void stopTomcat(String destinationDir, String tomcatVersion, String serviceName, String key, InstallerSupport support) throws Exception
	{
		String cmd;
		try
		{
			// On Windows the key "Stop" is passed on to the service handler. Elsewhere shutdown.sh
			// runs only if it exists, so a missing script is skipped quietly here, while
			// removeTomcatService throws.
			if (GeneralUtils.isWindows())
				stopTomcatWindows(destinationDir, tomcatVersion, serviceName, "Stop", support);
			else
			{
				// stop tomcat:
				cmd = destinationDir + File.separator + tomcatVersion + File.separator + "bin" + File.separator + "shutdown.sh";
				if (new File(cmd).exists())
				{
					LogFile.Log("Stop Tomcat. Command: " + cmd, 0);
					stopTomcat(cmd, true, support);
				}
			}
		}
		catch (Exception ex)
		{
			LogFile.Log(ex.getMessage(), 20);
			throw ex;
		}
	}

	/**
	 * Same flow as stopTomcat, with the key "uninstallTomcat" for the Windows service handler; on
	 * other systems a missing shutdown.sh is an error.
	 */
	public static void removeTomcatService(String destinationDir, String tomcatVersion, String serviceName, String key, InstallerSupport support) throws Exception
	{
		String cmd;
		try
		{
			if (GeneralUtils.isWindows())
				stopTomcatWindows(destinationDir, tomcatVersion, serviceName, "uninstallTomcat", support);
			else
			{
				// stop tomcat:
				String scriptDir = destinationDir + File.separator + tomcatVersion + File.separator + "bin";
				cmd = scriptDir + File.separator + "shutdown.sh";
				File file = new File(cmd);
				// Running shutdown.sh only stops the server; nothing else in this branch removes a
				// service.
				if (file.exists())
					stopTomcat(cmd, true, support);
				else
				{
					String message = cmd + " not found.";
					throw new Exception(message);
				}
			}
		}
		catch (Exception ex)
		{
			LogFile.Log(ex.getMessage(), 20, ex.getStackTrace());
			throw ex;
		}
	}

	/**
	 * Returns the port as text, or "" when nothing matches or the file cannot be read; checkPorts
	 * turns "" into an error. The Server elements are searched one by one, and the search stops
	 * after the first Server that yields a match.
	 */
	public static String getPortNumber(String xmlFileName, WebserverPorts portType)
	{
		String portnumber = "";
		InstallerXML installerXML = new InstallerXML();
		try
		{
			Document doc = installerXML.readDocument(xmlFileName);
			doc.getDocumentElement().normalize();
			NodeList nList = doc.getElementsByTagName("Server");

			NamedNodeMap nnm = null;
			Node item = null;
			Node protocol = null;
			Node port = null;

			boolean bFound = false;
			for (int s = 0; s < nList.getLength(); s++)
			{
				Node fstNode = nList.item(s);

				switch (portType)
				{
					// The Server element is identified by its "shutdown" attribute, and its "port"
					// attribute is taken.
					case SHUTDOWN_PORT:
						nnm = fstNode.getAttributes();
						item = nnm.getNamedItem("shutdown");
						if (item != null) // Shutdown is a server element
						{
							port = nnm.getNamedItem("port");
							bFound = true;
						}
						break;
					// The connector loop does not stop at a hit, so the last non-SSL HTTP
					// connector inside that Server gives the port.
					case HTTP_PORT:
						Element element = (Element)fstNode;
						NodeList connections = element.getElementsByTagName("Connector");
						for (int con = 0; con < connections.getLength(); con++)
						{
							nnm = connections.item(con).getAttributes();
							protocol = nnm.getNamedItem(PROTOCOL);
							Node SSLEnabled = nnm.getNamedItem("SSLEnabled");
							if (protocol != null)
							{
								// A connector with SSLEnabled containing "true" is skipped, so an
								// HTTPS connector such as port 8443 is never taken as the HTTP
								// port.
								if ((SSLEnabled == null) || !SSLEnabled.getTextContent().toLowerCase().contains("true"))
								{
									// The match ignores case: "HTTP/1.1" and
									// "org.apache.coyote.http11.Http11NioProtocol" both count as
									// HTTP.
									if (protocol.getTextContent().toLowerCase().contains("http"))
									{
										port = nnm.getNamedItem("port");
										bFound = true;
									}
								}
							}
							else if ( xmlFileName.contains("5.5.23"))	// Old style server.xml
							{
								port = nnm.getNamedItem("port");
								bFound = true;
							}
						}
						break;
					case AJP_PORT:
						Element el = (Element)fstNode;
						NodeList connects = el.getElementsByTagName("Connector");
						for (int con = 0; con < connects.getLength(); con++)
						{
							nnm = connects.item(con).getAttributes();
							protocol = nnm.getNamedItem(PROTOCOL);
							if (protocol != null)
							{
								// This test is case-sensitive, so "AJP/1.3" matches but "ajp/1.3"
								// does not.
								if (protocol.getTextContent().contains("AJP"))
								{
									port = nnm.getNamedItem("port");
									bFound = true;
								}
							}
						}
						break;
				}
				if (bFound == true)
					break;
			}
			// port may still be null when a Server element was found without a matching connector;
			// the empty default is returned then.
			if (port != null)
				portnumber = port.getTextContent();
		}
		catch (Exception ex)
		{
			LogFile.Log(ex.getMessage(), 20, ex.getStackTrace());
		}
		return portnumber;
	}

	/**
	 * Reads the three ports from a server.xml in the order shutdown, AJP, HTTP, and stops at the
	 * first missing one. Ports already read stay in the fields when it throws.
	 */
	protected void checkPorts(String xmlFileName) throws Exception
	{
		// shutdown port: 
		m_ShutDown_Port = getPortNumber(xmlFileName, WebserverPorts.SHUTDOWN_PORT);
		if (m_ShutDown_Port.equals(""))
		{
			String msg = InstallerUtils.getLabeln(m_support, "E_TOMCAT_PORT", new String[] { "Shutdown", xmlFileName });
			throw new Exception(msg);
		}

		// AJP port:
		m_AJP_Port = getPortNumber(xmlFileName, WebserverPorts.AJP_PORT);
		if (m_AJP_Port.equals(""))
		{
			String msg = InstallerUtils.getLabeln(m_support, "E_TOMCAT_PORT", new String[] { "AJP", xmlFileName });
			throw new Exception(msg);
		}

		// HTTP port: 
		m_HTTP_Port = getPortNumber(xmlFileName, WebserverPorts.HTTP_PORT);
		if (m_HTTP_Port.equals(""))
		{
			String msg = InstallerUtils.getLabeln(m_support, "E_TOMCAT_PORT", new String[] { "HTTP", xmlFileName });
			throw new Exception(msg);
		}
	}

	/**
	 * Scans installTomcatService.bat for SERVICE_NAME= and SERVICE_DISPLAYNAME= lines and returns
	 * their values split on commas. Example: "SERVICE_NAME=Tomcat9" followed by
	 * "SERVICE_DISPLAYNAME=Apache Tomcat" gives {"Tomcat9", "Apache Tomcat"}.
	 */
	public static String[] getServiceNames(InstallerSupport support, String tomcatDir) throws Exception
	{
		String fullName = tomcatDir + File.separator + "bin" + File.separator + "installTomcatService.bat";
		BufferedReader br = null;
		File infile = new File(fullName);
		String names = "";
		// A missing script yields a one-element array holding "", so callers can read names[0]
		// without a length check.
		if (!infile.exists())
			return names.split(",");
		try
		{
			String sCurrentLine;
			br = new BufferedReader(new FileReader(fullName));
			while ((sCurrentLine = br.readLine()) != null)
			{
				// A later SERVICE_NAME line replaces everything gathered so far, so a display name
				// is kept only if its line follows the name line. A display name containing a
				// comma adds more elements.
				if (sCurrentLine.contains("SERVICE_NAME="))
				{
					names = sCurrentLine.substring(sCurrentLine.indexOf("=") + 1).trim();
				}
				if (sCurrentLine.contains("SERVICE_DISPLAYNAME="))
				{
					names += "," + sCurrentLine.substring(sCurrentLine.indexOf("=") + 1).trim();
				}
			}
			br.close();
		}
		catch (IOException ex)
		{
			LogFile.Log(ex.getMessage(), 20);
			throw ex;
		}
		finally
		{
			try
			{
				if (br != null)
					br.close();
			}
			catch (IOException e)
			{
				LogFile.Log("Cannot close " + fullName, 30);
			}
		}
		return names.split(",");
	}

	/**
	 * Extracts the Tomcat archive that the copy step placed in the new folder. Extraction goes
	 * into the destination directory, because the archive's paths start with the version folder,
	 * as the skip-list keys show.
	 */
	private void unzipTomcatFiles() throws Exception
	{
		// Find the files to unzip
		String srcDirBase = FindIUs.getIUs().getPropertyValueForKeyValue("Tomcat", "Dir");
		LogFile.Log("Tomcat directory: " + srcDirBase, 0);

		// On Windows the archive is "<version>-windows-x64.zip", elsewhere "<version>.zip".
		m_TomcatZipFile = m_TomcatVersion + ".zip";
		if (GeneralUtils.isWindows())
			m_TomcatZipFile = m_TomcatVersion + "-windows-x64.zip";

		// These four entries are not extracted; the favicon in particular is kept as copied, since
		// every shortcut uses it as its icon.
		Hashtable<String, Object> skipList = new Hashtable<String, Object>();
		skipList.put(GeneralUtils.fixFileName(m_TomcatVersion + "/LICENSE"), "1");
		skipList.put(GeneralUtils.fixFileName(m_TomcatVersion + "/NOTICE"), "1");
		skipList.put(GeneralUtils.fixFileName(m_TomcatVersion + "/RELEASE-NOTES"), "1");
		skipList.put(GeneralUtils.fixFileName(m_TomcatVersion + "/webapps/ROOT/favicon.ico"), "1");

		m_support.setProgressStatusText(InstallerUtils.getLabel1(m_support, "L_INSTALLING", m_TomcatZipFile));

		String unzipZipFile1 = m_TomcatDir + File.separator + m_TomcatZipFile;
		LogFile.Log("Extracting " + unzipZipFile1 + " to " + m_DestinationDirectory, 0);
		try
		{
			// Unpack receives the shared file list, so every extracted file is recorded for saving
			// and for a later uninstall.
			Unpack zip = new Unpack(m_support, unzipZipFile1, m_InstalledFiles);
			zip.deflate(m_support, m_DestinationDirectory, skipList, m_ProductKey);
			zip.closeArchiveFile();
		}
		catch (Exception ex)
		{
			LogFile.Log(ex.getMessage(), 20);
			throw ex;
		}
		// Both archive names are deleted whatever the platform; a missing one only writes a log
		// entry.
		removeZipFile(m_TomcatDir + File.separator + m_TomcatVersion + ".zip");
		removeZipFile(m_TomcatDir + File.separator + m_TomcatVersion + "-windows-x64.zip");
		LogFile.Log("Extraction succeeded", 0);
		LogFile.Log(GeneralUtils.endLine(), 0);
	}

	private void removeZipFile(String fileName)
	{
		File zipFile = new File(fileName);
		if (zipFile.isFile())
		{
			String msg = InstallerUtils.getLabel1(m_support, "M_DELETING", fileName);
			m_support.setProgressStatusText(msg);
			if (zipFile.delete() == false)
				LogFile.Log("Zip file cannot be deleted: " + fileName, 0);
		}
		else
			LogFile.Log("Zip file is no file: " + fileName, 0);
	}

	/**
	 * Writes a small script into the Tomcat bin folder, runs it, and reads a process ID from its
	 * output; any ID above zero means Tomcat is running. The script is created again on each call.
	 */
	protected static boolean checkServerRunning(InstallerSupport support, String tomcatDir) throws Exception
	{
		int ret = 0;
		String cmd = "";
		String ID = "0";
		List<String> output = new ArrayList<String>();
		String result = "";
		String scriptname = "";
		String scriptDir;
		try
		{
			scriptDir = tomcatDir + File.separator + "bin";
			String batScriptName = "checkrunning.bat";
			if (!GeneralUtils.isWindows())
			{
				scriptname = scriptDir + File.separator + "checkrunning.sh";
				StringBuffer text = new StringBuffer();
				FileWriter fw = new FileWriter(scriptname);
				text.append("#!/bin/sh").append(GeneralUtils.endLine());
				// The Unix script lists the PIDs of processes whose command line contains "<tomcat
				// dir>/bin" and "-server", and prints one PID per line.
				text.append("ps -ef | grep " + tomcatDir + "/bin | grep -server | awk '{print $2}'").append(GeneralUtils.endLine());
				fw.write(text.toString());
				fw.close();

				LogFile.Log("File created: " + scriptname, 0);
				cmd = "ksh " + scriptname;
			}
			else
			{
				StringBuffer text = new StringBuffer();
				scriptname = scriptDir + File.separator + batScriptName;
				FileWriter fw = new FileWriter(scriptname);
				text.append("@echo off").append(GeneralUtils.endLine());
				text.append("cd ").append(scriptDir).append(GeneralUtils.endLine());
				// The WMIC query looks for java.exe processes whose command line contains "<tomcat
				// dir>\bin". "%%" gives a literal percent inside a batch file, and doubleBackslash
				// escapes the path for the LIKE pattern.
				text.append("WMIC process where (Name = \"java.exe\" AND CommandLine LIKE \"%%" + doubleBackslash(tomcatDir) + "\\\\bin%%\" ) get ProcessId /VALUE").append(GeneralUtils.endLine());
				fw.write(text.toString());
				fw.close();

				LogFile.Log("File created: " + scriptname, 0);
				cmd = "cmd /c " + batScriptName;
			}
		}
		catch (Exception ex)
		{
			LogFile.Log(ex.getMessage(), 20, ex.getStackTrace());
			throw ex;
		}

		try
		{
			// The script runs with the bin folder as working directory, which lets the Windows
			// command use a bare file name; 300 * 1000 is a 300000 ms limit.
			ret = GeneralUtils.executeCmd(cmd, null, new File(scriptDir), true, 300 * 1000, output);
			// -10001 is the return value this code treats as the 300-second timeout, as its
			// message says.
			if (ret == -10001)
			{
				result = "Waited more than 300 seconds for command to complete. " + cmd;
				LogFile.Log(result, 20);
				throw new Exception(result);
			}
			else
			{
				if (ret != 0)
				{
					// A non-zero exit with an empty second output line counts as "not running";
					// any other non-zero exit throws.
					if (output.get(1).isEmpty())	// tomcat is not running and no error has occurred
						return false;	// server not running
					result = "Error executing " + cmd;
					LogFile.Log(result, 20);
					throw new Exception(result);
				}
				else
				{
					// On Unix the first output line is taken as the PID, for example "4711";
					// non-numeric text makes parseInt throw, and the outer catch rethrows it.
					if (!GeneralUtils.isWindows())
					{
						if (!output.get(0).isEmpty())
							ID = output.get(0).trim();
					}
					else
					{
						// On Windows the text after "ProcessId=" in the first output line is used;
						// the marker is used only when it is found past position 0, otherwise the
						// ID stays "0".
						String ProcessId = "ProcessId=";
						int temp = output.get(0).indexOf(ProcessId);
						if (temp > 0)
							ID = output.get(0).substring(temp + ProcessId.length()).trim();
					}

					if (Integer.parseInt(ID) > 0)	// tomcat is running:
						return true;	// Server running

					return false;	// server not running
				}
			}
		}
		catch (Exception ex)
		{
			LogFile.Log("Check for running Tomcat failed: " + ex.getMessage(), 20, ex.getStackTrace());
			throw ex;
		}
	}

	/**
	 * Does nothing when the bin folder is missing. A registered service is handed to
	 * InstallerUtils.handleService with the given key. Otherwise a running Tomcat is stopped
	 * through its shutdownTomcat.bat, if that script exists.
	 */
	private static void stopTomcatWindows(String destinationDir, String tomcatVersion, String serviceName, String key, InstallerSupport support) throws Exception
	{
		String tomcatDir;
		String shutdownTomcat;
		try
		{
			tomcatDir = destinationDir + File.separator + tomcatVersion + File.separator + "bin";
			if (!new File(tomcatDir).exists())
				return;

			if (GeneralUtils.serviceExists(serviceName, support))
				InstallerUtils.handleService(support, tomcatDir, serviceName, key);
			else
			{
				String tomcatversion = support.substitute("TOMCAT_TOMCATVERSION");

				if (checkServerRunning(support, destinationDir + File.separator + tomcatVersion))
				{
					// Stop Tomcat
					shutdownTomcat = destinationDir + File.separator + tomcatVersion + File.separator + "bin";
					if (new File(shutdownTomcat + File.separator + "shutdownTomcat.bat").exists())
					{
						(new File(shutdownTomcat)).mkdirs();
						// A wrapper script changes into the bin folder first, so
						// shutdownTomcat.bat runs from its own folder, and then exits.
						String filePath = shutdownTomcat + File.separator + "shutdown1.bat";
						FileWriter fw = new FileWriter(filePath);
						String cmd1 = "cd " + shutdownTomcat + GeneralUtils.endLine();
						String cmd2 = cmd1 + "call shutdownTomcat.bat" + GeneralUtils.endLine();

						fw.write(cmd2 + "exit" + GeneralUtils.endLine());
						fw.close();

						File f = new File(filePath);
						if (!f.exists())
							return;
						// The path is quoted so that folders with spaces still run as one command.
						String cmd3 = "\"" + filePath + "\"";
						try
						{
							stopTomcat(cmd3, true, support);
						}
						catch (Exception ex)
						{
							throw ex;
						}
						finally
						{
							// The wrapper is deleted in finally, so it is removed whether the
							// shutdown succeeds or throws.
							f.delete();
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			LogFile.Log(ex.getMessage(), 20, ex.getStackTrace());
			throw ex;
		}
	}

	/**
	 * Runs a stop command with the 300-second limit and no set working directory; a timeout and
	 * any non-zero exit code both throw with a logged message.
	 */
	private static void stopTomcat(String cmd, boolean displayMessage, InstallerSupport support) throws Exception
	{
		String msg;
		LogFile.Log("Stop Tomcat. Command: " + cmd, 0);
		List<String> output = new ArrayList<String>();
		int ret = GeneralUtils.executeCmd(cmd, null, null, displayMessage, 300 * 1000, output);
		if (ret == -10001)
		{
			msg = "Waited more than 300 seconds for command to complete. " + cmd;
			LogFile.Log(msg, 20);
			throw new Exception(msg);
		}
		else if (ret != 0)
		{
			msg = "Error in command " + cmd;
			LogFile.Log(msg, 20);
			throw new Exception(msg);
		}
	}

	/**
	 * Rewrites the freshly unpacked server.xml: it sets the shutdown port, updates every Connector
	 * element that is a direct child of a Service, and edits or replaces the commented-out HTTPS
	 * sample. Errors are only logged, so install() carries on with the file as unpacked.
	 */
	private void updateServerXML(String serverXML) throws Exception
	{
		try
		{
			// Read SSL before changing the server.xml:
			Node SSLNode = getSSLNode();

			File file = new File(serverXML);
			// The original modification time is restored after the write.
			long time = file.lastModified();

			InstallerXML installerXML = new InstallerXML();
			Document doc = installerXML.readDocument(serverXML);
			doc.getDocumentElement().normalize();
			Node sslNode = null;
			// A DOM node belongs to the document it came from, so the backup connector is
			// deep-copied into this document before it can be inserted.
			if (SSLNode != null)
				sslNode = doc.importNode(SSLNode, true);

			NodeList nList = doc.getElementsByTagName("Server");

			NamedNodeMap nnm = null;
			Node item = null;
			String name = "";

			for (int s = 0; s < nList.getLength(); s++)
			{
				Node fstNode = nList.item(s);

				nnm = fstNode.getAttributes();

				// Only the Server element contains "shutdown"
				item = nnm.getNamedItem("shutdown");
				// Only the Server element carries a "shutdown" attribute; its "port" attribute
				// receives the shutdown port read earlier.
				if (item != null)
				{
					item = nnm.getNamedItem("port");
					name = "Shutdown";
					item.setTextContent(m_ShutDown_Port);
					LogFile.Log(name + " portnumber set to " + m_ShutDown_Port + " in " + serverXML, 0);
				}
			}

			// Update the Connectors:
			nList = doc.getElementsByTagName("Service");

			// Loop now for all "Service" parents of "Connector"
			for (int s = 0; s < nList.getLength(); s++)
			{
				Node serviceNode = nList.item(s);
				Element element = (Element)serviceNode;
				NodeList connections = element.getChildNodes();
				for (int con = 0; con < connections.getLength(); con++)
				{
					Node connection = connections.item(con);
					// Element children are real connectors that get port updates; comment children
					// may hold the HTTPS sample, which handleConnectionText edits or swaps for the
					// saved SSL connector.
					if (connection.getNodeType() == Node.ELEMENT_NODE)
						handleConnection(connection, serverXML);
					if (connection.getNodeType() == Node.COMMENT_NODE)
						handleConnectionText(serviceNode, connection, serverXML, sslNode);
				}
			}

			// Write the updated XML:
			installerXML.writeXMLtoFile(serverXML, installerXML.createXMLString(4, 65));
			// The file keeps its old modification time, so it looks unchanged by date after the
			// rewrite.
			file.setLastModified(time);
			LogFile.Log("Webserver ports updated", 0);
		}
		catch (Exception ex)
		{
			LogFile.Log(ex.getMessage(), 20, ex.getStackTrace());
		}

	}

	/**
	 * Returns the first Connector in the backed-up server.xml that has any SSLEnabled attribute,
	 * whatever its value, or null when no backup exists or the file cannot be read.
	 */
	private Node getSSLNode()
	{
		if (m_BackupDir.equals(""))	// nothing to backup:
			return null;

		Node SSLNode = null;
		try
		{
			String backupFile = m_BackupDir + File.separator + "conf" + File.separator + "server.xml";
			InstallerXML installerXML = new InstallerXML();
			Document doc = installerXML.readDocument(backupFile);
			doc.getDocumentElement().normalize();

			NodeList nList = doc.getElementsByTagName("Connector");
			NamedNodeMap nnm = null;
			Node item = null;

			for (int s = 0; s < nList.getLength(); s++)
			{
				Node fstNode = nList.item(s);
				nnm = fstNode.getAttributes();
				item = nnm.getNamedItem("SSLEnabled");
				if (item != null)
				{
					SSLNode = fstNode;
					break;
				}
			}

		}
		catch (Exception ex)
		{
			LogFile.Log(ex.getMessage(), 20, ex.getStackTrace());
		}

		return SSLNode;
	}

	/**
	 * Classifies one connector and writes the matching port. A non-SSL connector whose protocol
	 * contains "http" in any case gets the HTTP port, while "AJP" gets the AJP port. Example:
	 * protocol "AJP/1.3" with m_AJP_Port "8009" sets port="8009".
	 */
	private void handleConnection(Node node, String serverXML)
	{
		NamedNodeMap nnm = node.getAttributes();
		String name = "";
		String portnumber = "";
		Node protocol = null;
		Node port = null;

		boolean bHTTP = false;

		protocol = nnm.getNamedItem(PROTOCOL);
		Node SSLEnabled = nnm.getNamedItem("SSLEnabled");
		if (protocol != null)
		{
			if (protocol.getTextContent().toLowerCase().contains("http"))
			{
				if ((SSLEnabled == null) || !SSLEnabled.getTextContent().toLowerCase().contains("true"))
				{
					name = "HTTP";
					portnumber = m_HTTP_Port;
					bHTTP = true;
				}
			}
			// Checked after the HTTP test, so a protocol matching both gets the AJP port, but its
			// bHTTP flag stays set.
			if (protocol.getTextContent().contains("AJP"))
			{
				name = "AJP";
				portnumber = m_AJP_Port;
			}
		}
		else if ( serverXML.contains("5.5.23"))	// Old style server.xml
		{
				name = "HTTP";
				portnumber = m_HTTP_Port;
		}

		// Update the port number:
		port = nnm.getNamedItem("port");
		// The port is changed only when the connector has a port attribute and a port value was
		// chosen; a connector matching neither protocol is left as it is.
		if ((port != null) && !portnumber.isEmpty())
		{
			port.setTextContent(portnumber);
			LogFile.Log(name + " portnumber set to " + portnumber + " in " + serverXML, 0);
			// Add redirect port:
			Node redirect = nnm.getNamedItem(REDIRECTPORT);
			if (redirect != null && !m_RedirectPort.isEmpty())
			{
				redirect.setTextContent(m_RedirectPort);
				LogFile.Log(REDIRECTPORT + " set to " + m_RedirectPort + " in " + serverXML, 0);
			}
		}

		// Add maxHttpHeaderSize and keepAliveTimeout:
		if (bHTTP)
		{
			// The header size, keep-alive timeout and enableLookups are added only when absent, so
			// values already in server.xml are kept.
			Node maxHttpHeaderSize = nnm.getNamedItem(MAX_HTTP_HEADER);
			if (maxHttpHeaderSize == null)
			{
				((Element)node).setAttribute(MAX_HTTP_HEADER, String.valueOf(MAX_HTTP_HEADER_SIZE));
				LogFile.Log(MAX_HTTP_HEADER + " set to " + MAX_HTTP_HEADER_SIZE + " in " + serverXML, 0);
			}
			Node keepAliveTimeout = nnm.getNamedItem(KEEP_ALIVE_TIMEOUT);
			if (keepAliveTimeout == null)
			{
				((Element)node).setAttribute(KEEP_ALIVE_TIMEOUT, String.valueOf(KEEP_ALIVE_TIMEOUT_SIZE));
				LogFile.Log(KEEP_ALIVE_TIMEOUT + " set to " + KEEP_ALIVE_TIMEOUT_SIZE + " in " + serverXML, 0);
			}
			Node enableLookups = nnm.getNamedItem(ENABLELOOKUPS);
			if (enableLookups == null)
			{
				((Element)node).setAttribute(ENABLELOOKUPS, "false");
				LogFile.Log(ENABLELOOKUPS + " set to true in " + serverXML, 0);
			}

			// Compression attributes are added only to plain HTTP connectors; AJP connectors never
			// get them.
			addCompressionData(nnm, node);
		}
	}

	/**
	 * The first parameter is the Service node that owns the comment. With a saved SSL connector, a
	 * comment that matches isSSLNode is replaced by that connector. Without one, the comment text
	 * is edited so the sample gains the same extra attributes.
	 */
	private void handleConnectionText(Node doc, Node connection, String serverXML, Node sslNode)
	{
		// The example https element has this data:
		/*
		<!--
		<Connector port="8443" protocol="org.apache.coyote.http11.Http11Protocol"
		SSLEnabled="true" maxThreads="150" scheme="https" secure="true"
		clientAuth="false" sslProtocol="TLS" />
		-->
		*/
		String text = connection.getTextContent();
		if (sslNode != null)
		{
			NamedNodeMap nnm = sslNode.getAttributes();
			if (isSSLNode(text))
			{
				addCompressionData(nnm, sslNode);
				// Inserting the connector before the comment and then removing the comment keeps
				// the connector at the sample's position.
				doc.insertBefore(sslNode, connection);
				doc.removeChild(connection);
			}
		}
		else
		{
			if (isSSLNode(text))
			{
				// Example: the sample ending in sslProtocol="TLS" /> is cut at "/>", attributes
				// missing from the text are appended on new lines, and "/>" is added back. Text
				// without "/>" is written back unchanged.
				int pos = text.indexOf("/>");
				if (pos >= 0)
				{
					text = text.substring(0, pos);

					// Each attribute is tested by its name followed by "=", so one already in the
					// sample is not added twice.
					if (!text.contains("compression="))
						text += "\n\t\tcompression=\"" + COMPRESSIONVALUE + "\"";
					if (!text.contains("compressableMimeType="))
						text += "\n\t\tcompressableMimeType=\"" + COMPMIMETYPEVALUE + "\"";

					if (!text.contains(USESENDFILE + "="))
						text += "\n\t\t" + USESENDFILE + "=\"" + USESENDFILEVALUE + "\"";

					if (!text.contains(MAX_HTTP_HEADER + "="))
						text += "\n\t\t" + MAX_HTTP_HEADER + "=\"" + MAX_HTTP_HEADER_SIZE + "\"";
					if (!text.contains(KEEP_ALIVE_TIMEOUT + "="))
						text += "\n\t\t" + KEEP_ALIVE_TIMEOUT + "=\"" + KEEP_ALIVE_TIMEOUT_SIZE + "\"";
					if (!text.contains(ENABLELOOKUPS + "="))
						text += "\n\t\t" + ENABLELOOKUPS + "=\"" + USESENDFILEVALUE + "\"";

					text += "/>";
				}
				LogFile.Log("compression settings added to " + text, 0);
				connection.setTextContent(text);
			}
		}
	}

	/**
	 * True only when all three exact texts SSLEnabled="true", scheme="https" and secure="true"
	 * appear; single quotes or spaces around "=" prevent a match.
	 */
	private boolean isSSLNode(String text)
	{
		if (text.contains("SSLEnabled=\"true\"") && text.contains("scheme=\"https\"") && text.contains("secure=\"true\""))
			return true;
		else
			return false;
	}

	/**
	 * Only the presence of the compression attribute is tested: when it is missing, compression,
	 * compressableMimeType and useSendfile are all set; when it exists, none of them is touched.
	 */
	private void addCompressionData(NamedNodeMap nnm, Node node)
	{
		Node check = nnm.getNamedItem(COMPRESSION);
		if (check == null)
		{
			((Element)node).setAttribute(COMPRESSION, COMPRESSIONVALUE);
			LogFile.Log(COMPRESSION + " set to " + COMPRESSIONVALUE, 0);
			((Element)node).setAttribute(COMPMIMETYPE, COMPMIMETYPEVALUE);
			LogFile.Log(COMPMIMETYPE + " set to " + COMPMIMETYPEVALUE, 0);
			((Element)node).setAttribute(USESENDFILE, USESENDFILEVALUE);
			LogFile.Log(USESENDFILE + " set to " + USESENDFILEVALUE, 0);
		}
	}

	/**
	 * Copies the backed-up tomcat-users.xml over the unpacked one and edits it. The
	 * version-dependent roles are made sure of, legacy "name" attributes are converted or their
	 * users dropped, roles are assigned, and a manager and a tomcat user are added when no manager
	 * exists.
	 */
	private void createTomcatUsersFile(String tomcat_userXML) throws Exception
	{
		String sourceDir = m_BackupDir + File.separator + "conf" + File.separator + "tomcat-users.xml";
		GeneralUtils.copyFile(sourceDir, tomcat_userXML, true);
		LogFile.Log("Copied " + sourceDir + " to " + tomcat_userXML, 0);
		try
		{
			String msg = "Adding user \"manager\" in " + tomcat_userXML;
			String name = "manager";
			// A random UUID is the password, and the new manager and tomcat users share it.
			String value = UUID.randomUUID().toString();
			String grouprole = null;
			String parentRole = null;

			LogFile.Log(msg, 0);

			File file = new File(tomcat_userXML);
			long time = file.lastModified();
			InstallerXML installerXML = new InstallerXML();
			Document doc = installerXML.readDocument(tomcat_userXML);
			Element el = doc.getDocumentElement();
			NodeList users = doc.getElementsByTagName("user");
			Node parent = null;
			// New role elements go before the first user; when there is no user, parent is null
			// and insertBefore appends them at the end of the root.
			if (users.getLength() > 0)
				parent = users.item(0);

			NodeList roles = doc.getElementsByTagName("role");

			// Example: major version 6 uses roles "tomcat" and "manager"; any other version, such
			// as 9, uses "admin-gui" and "manager-gui".
			if (m_mainVersion == TOMCAT6)
			{
				grouprole = "tomcat";
				parentRole = "manager";
			}
			else
			{
				grouprole = "admin-gui";
				parentRole = "manager-gui";
			}
			if (roles.getLength() == 0)
			{
				Element newlyCreatedElement = doc.createElement("role");
				newlyCreatedElement.setAttribute("rolename", grouprole);
				el.insertBefore(newlyCreatedElement, parent);

				newlyCreatedElement = doc.createElement("role");
				newlyCreatedElement.setAttribute("rolename", parentRole);
				el.insertBefore(newlyCreatedElement, parent);
			}
			else
			{
				// Check if both roles are there
				boolean lookForAdmin = false;
				boolean lookForManager = false;
				// Only the role elements that are missing are added, so running this again does
				// not create duplicate roles.
				for (int i = 0; i < roles.getLength(); i++)
				{
					Node role = roles.item(i);
					NamedNodeMap nnm = role.getAttributes();
					Node found = nnm.getNamedItem("rolename");
					if (found != null)
					{
						if (found.getTextContent().equals(grouprole))
							lookForAdmin = true;
						if (found.getTextContent().equals(parentRole))
							lookForManager = true;
					}
				}
				if (!lookForAdmin)
				{
					Element newlyCreatedElement = doc.createElement("role");
					newlyCreatedElement.setAttribute("rolename", grouprole);

					el.insertBefore(newlyCreatedElement, parent);
				}
				if (!lookForManager)
				{
					Element newlyCreatedElement = doc.createElement("role");
					newlyCreatedElement.setAttribute("rolename", parentRole);

					el.insertBefore(newlyCreatedElement, parent);
				}
			}

			// Look for the manager user:
			boolean tomcatUserExists = false;
			// A user counts as the manager when either its "username" or its legacy "name"
			// attribute equals "manager".
			for (int i = 0; i < users.getLength(); i++)
			{
				Node user = users.item(i);
				NamedNodeMap nnm = user.getAttributes();
				Node found = nnm.getNamedItem("username");

				if (found != null)
				{
					if (found.getTextContent().equals(name))
					{
						tomcatUserExists = true;
						break;
					}
				}
				found = nnm.getNamedItem("name");
				if (found != null)
				{
					if (found.getTextContent().equals(name))
					{
						tomcatUserExists = true;
						break;
					}
				}
			}

			Element newlyCreatedElement;

			for (int i = 0; i < users.getLength(); i++)
			{
				Node user = users.item(i);
				if (user.getNodeType() == Node.ELEMENT_NODE)
				{
					NamedNodeMap nnm = user.getAttributes();
					Node found = nnm.getNamedItem("name");	// "name" is incorrect, and will be changed to "username"
					if (found != null)
					{
						// Without a manager user, every user that has a legacy "name" attribute is
						// removed; with one, such users are kept and their attribute is renamed to
						// "username".
						if (!tomcatUserExists)	// Remove obsolete users, if manager user does not exist
						{
							user.getParentNode().removeChild(user);
							// getElementsByTagName returns a live list, so removing a user shifts
							// the next one into index i; stepping back keeps it from being
							// skipped.
							i--;
						}
						else
						{
							// Change attribute name from "name" to "username"
							Element userEl = (Element)user;
							userEl.setAttribute("username", found.getTextContent());
							userEl.removeAttribute("name");
						}
					}
				}
			}

			// Set the roles of the users:
			for (int i = 0; i < users.getLength(); i++)
			{
				Node user = users.item(i);
				if (user.getNodeType() == Node.ELEMENT_NODE)
				{
					NamedNodeMap nnm = user.getAttributes();
					Node found = nnm.getNamedItem("username");
					if (found != null)
					{
						String fname = found.getTextContent();
						Element userEl = (Element)user;
						// Users named "tomcat" and "manager" get their roles replaced by the group
						// role and the manager role of this version; other users keep their roles.
						if (fname.equals("tomcat"))
							userEl.setAttribute("roles", grouprole);

						if (fname.equals("manager"))
							userEl.setAttribute("roles", parentRole);
					}
				}

			}

			// The users are appended after all loops have run, so the live list scans above never
			// see them.
			if (!tomcatUserExists)
			{
				newlyCreatedElement = doc.createElement("user");
				newlyCreatedElement.setAttribute("username", name);
				newlyCreatedElement.setAttribute("password", value);
				el.appendChild(newlyCreatedElement);

				Element tomcat = doc.createElement("user");
				tomcat.setAttribute("username", "tomcat");
				tomcat.setAttribute("password", value);
				el.appendChild(tomcat);

				if (m_mainVersion == TOMCAT6)
				{
					newlyCreatedElement.setAttribute("roles", "manager");
					tomcat.setAttribute("roles", "manager,tomcat");
				}
				else
				{
					newlyCreatedElement.setAttribute("roles", "manager-gui");
					tomcat.setAttribute("roles", "admin-gui");
				}
			}

			installerXML.writeXMLtoFile(tomcat_userXML, installerXML.createXMLString(4, 65));
			file.setLastModified(time);

			LogFile.Log("User \"manager\" added successfully", 0);
		}
		catch (Exception ex)
		{
			LogFile.Log(ex.getMessage(), 20);
			throw ex;
		}
	}

	/**
	 * Creates the backup folder, clears earlier backup content, and copies the old Tomcat folder
	 * into it. On a version change it then removes the old folder and starts a new file list.
	 */
	private void createBackup() throws Exception
	{
		String cmd;
		File backupDir = new File(m_BackupDir);
		if (!backupDir.exists())
			backupDir.mkdir();

		// The name is relative, so the "<old version>_backup" folder is looked up against the
		// process working directory.
		String earBackup = m_OldTomcatVersion + "_backup";
		File catalinaBackup = new File(earBackup);
		if (catalinaBackup.exists())
		{
			cmd = InstallerUtils.getLabel(m_support, "L_REMOVE_BACKUP");
			m_support.setProgressStatusText(cmd);
			LogFile.Log("Remove old backup in " + earBackup, 0);
			GeneralUtils.removeAllFilesAndFolders(earBackup, false);
		}

		if (new File(m_BackupDir).exists())
		{
			cmd = InstallerUtils.getLabel(m_support, "L_REMOVE_BACKUP");
			m_support.setProgressStatusText(cmd);
			LogFile.Log("Remove old backup in " + m_BackupDir, 0);
			GeneralUtils.removeAllFilesAndFolders(m_BackupDir, false);
		}

		// Make backup:
		cmd = InstallerUtils.getLabel(m_support, "L_CREATE_BACKUP");
		m_support.setProgressStatusText(cmd);

		LogFile.Log("Create backup in " + m_BackupDir, 0);
		// updateServerXML, createTomcatUsersFile and copyCatalinaConf later read the server.xml,
		// tomcat-users.xml and conf/Catalina saved here.
		InstallerUtils.copyAllFilesAndFolders(m_support, m_OldTomcatDir, m_BackupDir, true);

		// Only on a version change does the old folder go; the file list is emptied because the
		// files it names have just been removed.
		if (!m_OldTomcatDir.equals(m_TomcatDir))
		{
			GeneralUtils.removeAllFilesAndFolders(m_OldTomcatDir, false);
			m_InstalledFiles = new Vector<String>();
		}

		m_support.setProgressStatusText("");
	}

	/**
	 * Rewrites assignment lines in the known bin scripts that exist. Everything after the first
	 * "=" is replaced, and the first matching key in the chain below wins. Each rewritten file is
	 * added to the installed-file list once.
	 */
	private void updateBatchFiles() throws Exception
	{
		String[] batchFiles = { "startupTomcat.bat", "shutdownTomcat.bat", "installTomcatService.bat", "uninstallTomcatService.bat", "startService.bat", "stopService.bat", "setenv.bat", "setenv.sh" };

		for (String element : batchFiles)
		{
			String fullName = m_TomcatDir + File.separator + "bin" + File.separator + element;

			// Scripts that were not copied are skipped, since not every platform ships every file.
			if (!new File(fullName).exists())
				continue;

			BufferedReader br = null;
			try
			{
				String sCurrentLine;
				br = new BufferedReader(new FileReader(fullName));
				String newtextline = "";
				int pos;
				String values = "";
				sCurrentLine = br.readLine();
				while (sCurrentLine != null)
				{
					if (sCurrentLine.contains("CATALINA_HOME="))
					{
						pos = sCurrentLine.indexOf("=") + 1;
						newtextline += sCurrentLine.substring(0, pos);
						newtextline += m_TomcatDir;
						newtextline += GeneralUtils.endLine();
					}
					else if (sCurrentLine.contains("JAVA_HOME="))
					{
						// A known JDK location always replaces JAVA_HOME. Without one, setenv
						// files keep their line and the other scripts get the JRE home.
						if (!m_JDK_Home.equals(""))
						{
							pos = sCurrentLine.indexOf("=") + 1;
							newtextline += sCurrentLine.substring(0, pos);
							newtextline += m_JDK_Home;
							newtextline += GeneralUtils.endLine();
						}
						else // JRE home:
						{
							// For the setenv scripts the original JAVA_HOME line is kept as it is.
							if (element.equals("setenv.bat") || element.equals("setenv.sh"))
							{
								newtextline += sCurrentLine;
								newtextline += GeneralUtils.endLine();
							}
							else
							{
								pos = sCurrentLine.indexOf("=") + 1;
								newtextline += sCurrentLine.substring(0, pos);
								newtextline += m_JRE_Home;
								newtextline += GeneralUtils.endLine();
							}
						}
					}
					else if (sCurrentLine.contains("JRE_HOME="))
					{
						// An empty JRE home leaves the JRE_HOME line as it is.
						if (!m_JRE_Home.equals(""))
						{
							pos = sCurrentLine.indexOf("=") + 1;
							newtextline += sCurrentLine.substring(0, pos);
							newtextline += m_JRE_Home;
							newtextline += GeneralUtils.endLine();
						}
						else
						{
							newtextline += sCurrentLine;
							newtextline += GeneralUtils.endLine();
						}
					}
					else if (sCurrentLine.contains("SERVICE_NAME="))
					{
						// "SERVICE_DISPLAYNAME=" does not contain "SERVICE_NAME=", so the
						// display-name line reaches its own branch further down.
						pos = sCurrentLine.indexOf("=") + 1;
						newtextline += sCurrentLine.substring(0, pos);
						newtextline += m_support.substitute("TOMCAT_SERVICE_NAME");
						newtextline += GeneralUtils.endLine();
					}
					else if (sCurrentLine.contains("TOMCATVERSION="))
					{
						pos = sCurrentLine.indexOf("=") + 1;
						values = m_support.substitute("TOMCAT_TOMCATVERSION");
						// Writes only the major version, for example "9" for
						// "apache-tomcat-9.0.41", parsed the same way as in init().
						int iPos = values.lastIndexOf("-");
						int iPos2 = values.indexOf(".", iPos);
						values = values.substring(iPos + 1, iPos2);

						newtextline += sCurrentLine.substring(0, pos);
						newtextline += values;
						newtextline += GeneralUtils.endLine();
					}
					else if (sCurrentLine.contains("SERVICE_DISPLAYNAME="))
					{
						pos = sCurrentLine.indexOf("=") + 1;
						newtextline += sCurrentLine.substring(0, pos);
						newtextline += m_support.substitute("TOMCAT_SERVICE_DISPLAYNAME");
						newtextline += GeneralUtils.endLine();
					}
					else if (sCurrentLine.contains("SERVICE_DESCRIPTION="))
					{
						pos = sCurrentLine.indexOf("=") + 1;
						newtextline += sCurrentLine.substring(0, pos);
						newtextline += m_support.substitute("TOMCAT_SERVICE_DESCRIPTION");
						newtextline += GeneralUtils.endLine();
					}
					else
					{
						newtextline += sCurrentLine;
						newtextline += GeneralUtils.endLine();
					}

					sCurrentLine = br.readLine();
				}
				// Each line was written back with endLine(), so the rewritten file uses the
				// platform's line endings throughout.
				br.close();
				FileWriter fw = new FileWriter(fullName);
				fw.write(newtextline);
				fw.close();
				GeneralUtils.addToVectorIfNotExists(m_InstalledFiles, fullName);
			}
			catch (IOException ex)
			{
				LogFile.Log(ex.getMessage(), 20);
				throw ex;
			}
			finally
			{
				try
				{
					if (br != null)
						br.close();
				}
				catch (IOException e)
				{
					LogFile.Log("Cannot close " + fullName, 30);
				}
			}
		}
	}

	/**
	 * Removes the old version's shortcuts, then creates a manager web-page shortcut and one
	 * shortcut per control script under a folder named after the version. Each label ends with "
	 * (on port <HTTP port>)".
	 */
	private void createShortcuts()
	{
		// Remove the shortcuts for the old version (e.g. different tomcat version)
		removeShortcuts(m_OldTomcatVersion);

		String scriptname;
		String Linkpath = GeneralUtils.fixFileName(m_ShortCutDir + File.separator + m_TomcatVersion);
		// Example label: "<manager label> (on port 8080)"; removeShortcuts rebuilds the same text
		// to find these files again.
		String label = InstallerUtils.getLabel(m_support, "S_TOMCAT_MANAGER") + " (on port " + m_HTTP_Port + ")";
		String option;

		boolean isWindows = GeneralUtils.isWindows();
		// On non-Windows systems a spaced .lnk of that name is deleted first, and the label's
		// spaces become underscores.
		if (!isWindows)
		{
			// Delete existing shortcut:
			scriptname = GeneralUtils.fixFileName(Linkpath + File.separator + label);
			File f = new File(scriptname + ".lnk");
			if (f.exists())
				f.delete();
			label = label.replace(' ', '_');
		}

		// Top shortcut: 
		option = "http://localhost:" + m_HTTP_Port + "/manager/html";

		LogFile.Log("Create shortcut: " + Linkpath + " to " + option, 0);

		(new File(Linkpath)).mkdirs();
		// Older unsuffixed manager shortcuts are removed only if their URL points at the current
		// HTTP port.
		removeOldStyleShortcut(Linkpath, InstallerUtils.getLabel(m_support, "S_TOMCAT_MANAGER"), true);
		GeneralUtils.CreateInternetShortcut(Linkpath + File.separator + label, option, m_iconFile);

		String scriptsDir = m_DestinationDirectory + File.separator + m_TomcatVersion + File.separator + "bin";

		Hashtable<String, String> shortcutFiles;
		// Windows gets the six service and start/stop batch files; other systems get only
		// startup.sh and shutdown.sh.
		if (isWindows)
			shortcutFiles = getShortcutFiles();
		else
			shortcutFiles = getLinkFiles();

		Enumeration<String> keys = shortcutFiles.keys();
		while (keys.hasMoreElements())
		{
			String shortcutFile = (String)keys.nextElement();
			String labelKey = (String)shortcutFiles.get(shortcutFile);

			// Hashtable order is unspecified, so shortcuts may be created in any order.
			label = InstallerUtils.getLabel(m_support, labelKey) + " (on port " + m_HTTP_Port + ")";

			// Remove the old versions of the shortcuts: 
			removeOldStyleShortcut(Linkpath, InstallerUtils.getLabel(m_support, labelKey), false);

			option = scriptsDir + File.separator + shortcutFile;

			// Delete old url file: 
			File f = new File(Linkpath + File.separator + label + ".url");
			GeneralUtils.deleteFile(f, false);

			label += ".lnk";

			scriptname = Linkpath + File.separator + label;

			// The shortcut helper is given the resources folder of this product's uninstaller.
			String productlabel = "Uninstall_" + m_support.substitute("INSTALLER_PRODUCT_KEY");
			String resourceDir = m_support.substitute("INSTALLER_USER_INSTALL_DIR") + File.separator + productlabel + File.separator + "resources";
			GeneralUtils.CreateShortcut(resourceDir, scriptname, "C", option, scriptsDir, "1", m_iconFile, null, null, null);
		}

		return;
	}

	/**
	 * Deletes an unsuffixed shortcut only if it belongs to this installation. On Windows with
	 * bUrl, a .url file is deleted when its URL contains ":<HTTP port>"; otherwise a .lnk is
	 * deleted when its target starts with the install directory.
	 */
	private void removeOldStyleShortcut(String Linkpath, String label, boolean bUrl)
	{
		String scriptname = GeneralUtils.fixFileName(Linkpath + File.separator + label);
		File f;
		if (GeneralUtils.isWindows() && bUrl)
		{
			f = new File(scriptname + ".url");
			String url = GeneralUtils.getURLFromInternetShortcut(f);
			if (url.contains(":" + m_HTTP_Port))
				f.delete();
		}
		else
		{
			String instdir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
			f = new File(scriptname + ".lnk");
			String target = GeneralUtils.getTargetDirFromShortcut(f);
			if (target.startsWith(instdir))
				f.delete();
		}
	}

	/**
	 * Maps each Windows batch file name to the shortcut label found for it.
	 */
	private Hashtable<String, String> getShortcutFiles()
	{
		Hashtable<String, String> shortcutFiles = new Hashtable<String, String>();

		shortcutFiles.put("installTomcatService.bat", InstallerUtils.getLabel(m_support, "S_INSTALL_SERVICE"));
		shortcutFiles.put("uninstallTomcatService.bat", InstallerUtils.getLabel(m_support, "S_UNINSTALL_SERVICE"));
		shortcutFiles.put("startService.bat", InstallerUtils.getLabel(m_support, "S_START_SERVICE"));
		shortcutFiles.put("stopService.bat", InstallerUtils.getLabel(m_support, "S_STOP_SERVICE"));
		shortcutFiles.put("startupTomcat.bat", InstallerUtils.getLabel(m_support, "S_STARTUP_TOMCAT"));
		shortcutFiles.put("shutdownTomcat.bat", InstallerUtils.getLabel(m_support, "S_SHUTDOWN_TOMCAT"));

		return shortcutFiles;
	}

	/**
	 * Maps each Unix shell script name to its shortcut label.
	 */
	private Hashtable<String, String> getLinkFiles()
	{
		Hashtable<String, String> shortcutFiles = new Hashtable<String, String>();

		shortcutFiles.put("startup.sh", InstallerUtils.getLabel(m_support, "S_STARTUP"));
		shortcutFiles.put("shutdown.sh", InstallerUtils.getLabel(m_support, "S_SHUTDOWN"));

		return shortcutFiles;
	}

	/**
	 * Removes the shortcuts of the given version: the script shortcuts, the manager shortcut, and
	 * then empty folders. It returns false if any deletion or the folder cleanup failed, and
	 * carries on after a failure.
	 */
	private boolean removeShortcuts(String version)
	{
		boolean ret = true;

		String scriptname;

		String Linkpath = m_ShortCutDir + File.separator + version;
		Hashtable<String, String> shortcutFiles;

		if (GeneralUtils.isWindows())
			shortcutFiles = getShortcutFiles();
		else
			shortcutFiles = getLinkFiles();

		Enumeration<String> keys = shortcutFiles.keys();
		while (keys.hasMoreElements())
		{
			String shortcutFile = (String)keys.nextElement();
			String label = (String)shortcutFiles.get(shortcutFile);
			// Remove the old versions of the shortcuts: 
			removeOldStyleShortcut(Linkpath, label, false);

			// The name must match what createShortcuts made, including the current HTTP port; a
			// changed port leaves the old shortcut in place.
			scriptname = Linkpath + File.separator + label + " (on port " + m_HTTP_Port + ")" + ".lnk";

			// Delete shortcut:
			LogFile.Log("Remove shortcut: " + scriptname, 0);
			File f = new File(scriptname);
			if (f.exists())
				if (!GeneralUtils.deleteFile(f, false))
				{
					LogFile.Log("Cannot delete " + scriptname, 30);
					ret = false;
				}
		}

		// Remove old shortcut:
		String label = InstallerUtils.getLabel(m_support, "S_TOMCAT_MANAGER");
		removeOldStyleShortcut(Linkpath, label, true);

		// The manager shortcut is a .url file on Windows and a .lnk file elsewhere.
		scriptname = Linkpath + File.separator + label + " (on port " + m_HTTP_Port + ")";
		if (GeneralUtils.isWindows())
			scriptname += ".url";
		else
			scriptname += ".lnk";

		// Delete shortcut:
		File f = new File(scriptname);
		LogFile.Log("Remove shortcut: " + scriptname, 0);
		if (f.exists())
			if (!GeneralUtils.deleteFile(f, false))
			{
				LogFile.Log("Cannot delete " + scriptname, 30);
				ret = false;
			}

		// The version's shortcut folder is removed only once the deletions have left it empty.
		boolean tmp = GeneralUtils.removeAllEmptyFolders(Linkpath, false);
		if (!tmp)
			ret = false;

		return ret;
	}

	/**
	 * Doubles every backslash, so "C:\tc" becomes "C:\\tc", as the WMIC LIKE pattern in
	 * checkServerRunning expects.
	 */
	private static String doubleBackslash(String cmd)
	{
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < cmd.length(); i++)
		{
			char c = cmd.charAt(i);
			if (c == '\\')
				result.append('\\');
			result.append(c);
		}
		return result.toString();
	}

	/**
	 * Chooses the most specific message: no support object, then no destination directory, then no
	 * Tomcat version, otherwise the generic install-error label. Whichever is chosen goes with the
	 * exception text to InstallerUtils.abort.
	 */
	private void handleException(Exception ex) throws Exception
	{
		String msg = "";
		LogFile.Log(ex.getMessage(), 10);

		if (m_support == null)
		{
			msg = "Support instance is null";
			LogFile.Log(msg, 10);
		}
		else if ((m_DestinationDirectory == null) || m_DestinationDirectory.equals(""))
		{
			msg = "Destination directorty not set";
			LogFile.Log(msg, 10);
		}
		else if ((m_TomcatVersion == null) || m_TomcatVersion.equals(""))
		{
			msg = "Tomcat version not set";
			LogFile.Log(msg, 10);
		}
		else
		{
			msg = InstallerUtils.getLabel(m_support, "E_TOMCAT_INSTALL_ERROR");
		}

		InstallerUtils.abort(m_support, msg + "; " + ex.getMessage(), ex);
	}

	/**
	 * On a version upgrade, copies conf/Catalina from the backup into the new folder. For every
	 * unit of type "adapter" it also copies localhost/<unit name in lower case>.xml, so a unit
	 * named "Reports" maps to reports.xml, and records the copied file.
	 */
	private void copyCatalinaConf()
	{
		String backupCatalinaConf = m_BackupDir + File.separator + "conf" + File.separator + "Catalina";

		String tomcatCatalinaConf = m_TomcatDir + File.separator + "conf" + File.separator + "Catalina";

		InstallableUnits listOfIUs = FindExistingIUs.getExistingIUs();
		InstallableUnit iu;
		String sourceFile = "";
		String destFile = "";
		String msg;
		try
		{
			// The whole Catalina tree is copied first, and the per-unit files are copied again
			// afterwards.
			InstallerUtils.copyAllFilesAndFolders(m_support, backupCatalinaConf, tomcatCatalinaConf, true);
			for (int i = 0; i < listOfIUs.size(); i++)
			{
				iu = (InstallableUnit)listOfIUs.elementAt(i);
				if (iu.getType().equals("adapter"))
				{
					sourceFile = GeneralUtils.fixFileName(backupCatalinaConf + File.separator + "localhost" + File.separator + iu.getName().toLowerCase() + ".xml");
					destFile = GeneralUtils.fixFileName(tomcatCatalinaConf + File.separator + "localhost" + File.separator + iu.getName().toLowerCase() + ".xml");
					GeneralUtils.copyFile(sourceFile, destFile, true);
					GeneralUtils.addToVectorIfNotExists(m_InstalledFiles, destFile);
					LogFile.Log(sourceFile + " copied to " + destFile, 0);
				}
			}
		}
		catch (Exception ex)
		{
			msg = InstallerUtils.getLabeln(m_support, "E_COPY_FROM_TO", new String[] { sourceFile, destFile });
			LogFile.Log("Error copying from " + sourceFile + " to " + destFile, 20, ex.getStackTrace());
			// A copy error is shown in a message box but not rethrown, so install() goes on to
			// remove the old backup and shortcuts.
			if (m_support != null)
			{
				String title = InstallerUtils.getLabel(m_support, "L_ERROR");
				InstallerUtils.ShowMessage(m_support, title, msg);
			}
		}

	}

}
