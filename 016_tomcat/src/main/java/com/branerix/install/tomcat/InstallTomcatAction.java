/*
 * Installs, upgrades and removes a Tomcat server unpacked into the installer's destination
 * directory, using substitution variables from the shared InstallerSupport. install() runs init()
 * and looks for an earlier Tomcat unit. If one exists, it takes over that unit's service name,
 * ports and installed-file list, removes its service and backs it up. It then copies files,
 * rewrites the start scripts, unpacks the archive, edits server.xml and tomcat-users.xml, saves
 * the file list and creates shortcuts. uninstall() reads the service name and ports from the
 * installed copy, removes the service, then deletes files, backups and shortcuts. Instance fields
 * carry state between these steps, so init() runs first, and ports read by checkPorts() replace
 * those set by init().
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
 * Both install() and uninstall() wrap their work in a try block and end in InstallerUtils.abort
 * when any exception reaches them.
 */
public class InstallTomcatAction extends InstallerAction 
{
	/**
	 * Major version that selects the old role names in createTomcatUsersFile; every other major
	 * version gets the admin-gui and manager-gui roles.
	 */
	private final static int TOMCAT6 = 6;

	/**
	 * Value written as maxHttpHeaderSize on an HTTP connector that does not already declare that
	 * attribute.
	 */
	private static final int MAX_HTTP_HEADER_SIZE =16384;

	/**
	 * Attribute names and values added by addCompressionData to DOM connectors and by
	 * handleConnectionText to commented-out SSL connectors; each value is written verbatim, so
	 * COMPMIMETYPEVALUE stays a single comma-separated attribute string.
	 */
	private static final String COMPMIMETYPE = "compressableMimeType";

	private static final String COMPMIMETYPEVALUE="text/html,text/xml,text/plain,application/javascript,text/css";

	private static final String COMPRESSION = "compression";

	private static final String COMPRESSIONVALUE = "on";
	private static final String USESENDFILE = "useSendfile";

	private static final String USESENDFILEVALUE = "false";

	private static final String REDIRECTPORT = "redirectPort";

	/**
	 * Connector attribute whose text decides the kind: it counts as HTTP when it contains "http"
	 * in any case, and as AJP when it contains "AJP" exactly as written.
	 */
	private static final String PROTOCOL = "protocol";

	/**
	 * Archive name chosen in unzipTomcatFiles, e.g. "apache-tomcat-7.0.42.zip" or its
	 * "-windows-x64.zip" variant.
	 */
	private String m_TomcatZipFile;
	private String m_TomcatVersion;
	/**
	 * Stays empty on a fresh install; install() sets it to the directory name of the Tomcat unit
	 * already present, and it gates copying the Catalina configuration and removing the old
	 * shortcuts.
	 */
	private String m_OldTomcatVersion = "";
	/**
	 * Major version parsed by init() from TC_TOMCATVERSION.
	 */
	private int m_mainVersion = 0;
	private String m_DestinationDirectory = "";
	/**
	 * Empty until install() finds recorded installed files; getSSLNode treats the empty value as
	 * having no earlier server.xml and returns null.
	 */
	private String m_BackupDir = "";

	/**
	 * Ports start from the TC_U_* substitutions in init(). checkPorts() overwrites them with the
	 * values found in an existing server.xml, so an upgrade or uninstall uses the ports the
	 * existing server was configured with.
	 */
	private String m_HTTP_Port = "";
	private String m_AJP_Port = "";
	private String m_ShutDown_Port = "";
	private String m_RedirectPort = "";
	private String m_ShortCutDir = "";
	private String m_JDK_Home = "";
	/**
	 * JDK home stays empty unless init() finds a jre/bin/java executable below BI_JAVA_HOME;
	 * updateBatchFiles uses that empty value to leave JAVA_HOME untouched in the setenv scripts.
	 */
	private String m_JRE_Home = "";
	private String m_Java_Home = "";
	private String m_ProductKey = "";
	
	/**
	 * Icon path given to every shortcut created in createShortcuts.
	 */
	protected String m_iconFile = "";
	
	/**
	 * Windows service name: taken from the old installation's installTomcatService.bat on upgrade,
	 * otherwise from TC_SERVICE_NAME.
	 */
	protected String m_TomcatService = "";
	protected String m_TomcatDir = "";
	protected String m_OldTomcatDir = "";
	
	/**
	 * Static list of file paths belonging to the installation, shared by all instances. It is read
	 * from and written to an InstalledFiles file, and the copy and script-rewrite steps add to it
	 * so uninstall can remove those files.
	 */
	private static Vector<String> m_InstalledFiles = new Vector<String>();

	/**
	 * Always reports that the action should run.
	 */
	@Override
	public boolean skip()
	{
		return false;
	}
	
	/**
	 * Initialize installation, Tomcat version and ports.
	 */
	private void init()
	{
		// Every value here comes from installer substitution variables, so init() must run before
		// any other method reads these fields.
		m_DestinationDirectory = m_support.substitute("BI_USER_INSTALL_DIR");
		m_TomcatVersion= m_support.substitute("TC_TOMCATVERSION");
		// The major version is the text between the last '-' and the next '.'. For
		// "apache-tomcat-7.0.42", pos1 = 14 and pos2 = 15, giving "7". A version with no '.' after
		// its last '-' makes substring throw.
		int pos1 = m_TomcatVersion.lastIndexOf("-")+1;
		int pos2 = m_TomcatVersion.indexOf(".",pos1);
		m_mainVersion = new Integer(m_TomcatVersion.substring(pos1,pos2));
		
		// New Tomcat root, e.g. <install dir>/apache-tomcat-7.0.42; most later paths are built
		// from it.
		m_TomcatDir = m_DestinationDirectory + File.separator + m_TomcatVersion;
		m_HTTP_Port = m_support.substitute("TC_U_HTTP_PORT");
		m_ShutDown_Port = m_support.substitute("TC_U_SHUTDOWN_PORT");
		m_AJP_Port = m_support.substitute("TC_U_AJP_PORT");
		m_ShortCutDir = m_support.substitute("BI_USER_SHORTCUTS");
		m_ProductKey = m_support.substitute("BI_PRODUCT_KEY");
		m_Java_Home = m_support.substitute("BI_JAVA_HOME");		
		// Decides between JDK and JRE. If <BI_JAVA_HOME>/jre/bin/java (java.exe on Windows)
		// exists, BI_JAVA_HOME is taken as a JDK and its jre subfolder as the JRE home. Otherwise
		// BI_JAVA_HOME itself is the JRE home and m_JDK_Home stays empty.
		String jreDir = m_Java_Home + File.separator + "jre";
		String java = jreDir +  File.separator + "bin" + File.separator + "java";
		if(GeneralUtils.isWindows())
			java += ".exe";
		if( new File(java).exists())
		{
			m_JDK_Home = m_Java_Home;
			m_JRE_Home = jreDir;
		}
		else
			m_JRE_Home = m_Java_Home;
		// Favicon of the ROOT web app; the path is built with '/' separators and then passed
		// through GeneralUtils.fixFileName.
		m_iconFile = GeneralUtils.fixFileName(m_DestinationDirectory + "/" + m_TomcatVersion +"/webapps/ROOT/favicon.ico");
	}
	
	@Override
	public void install() throws Exception
	{
		try
		{
			init();

			LogFile.Log("Init tomcat installation",0);
			LogFile.Log("Java home: " + m_Java_Home,0);

			m_support.setProgressStatusText(InstallerUtils.getLabel(m_support,"L_READ_INSTALLED_FILES"));

			// List file of the new installation; install() saves to it at the end even when the
			// list was read from an older directory.
			String installedFilesFilename = m_DestinationDirectory + File.separator + m_TomcatVersion + File.separator + "InstalledFiles";

			// An existing unit with Key "Tomcat" marks an upgrade; its version and build rebuild
			// the old directory name.
			InstallableUnits runningIUs = FindExistingIUs.getExistingIUs();
			InstallableUnit tomcatIU = null;
			if (runningIUs != null)
				tomcatIU = runningIUs.containsValue("Key","Tomcat");

			if(tomcatIU != null)
			{

				// Versions with fewer than three parts get the build appended: version "7.0" with
				// build "42" gives "apache-tomcat-7.0.42", while "7.0.42" is used as it is.
				if(tomcatIU.getVersion().split("\\.").length < 3)
					m_OldTomcatVersion =  "apache-tomcat-" + tomcatIU.getVersion() + "." + tomcatIU.getBuild();
				else
					m_OldTomcatVersion =  "apache-tomcat-" + tomcatIU.getVersion();

				m_OldTomcatDir = m_DestinationDirectory + File.separator + m_OldTomcatVersion;
				// Only the first entry is kept, which is the SERVICE_NAME value when the old
				// installTomcatService.bat sets one.
				m_TomcatService = getServiceNames(m_support,m_OldTomcatDir)[0];
				InstallerUtils.readInstalledFiles(m_OldTomcatDir + File.separator + "InstalledFiles",m_InstalledFiles);
				// Reading the ports from the old server.xml carries them over to the new
				// server.xml and to the shortcut names; a missing port throws and aborts the
				// install.
				checkPorts(m_OldTomcatDir + File.separator + "conf" + File.separator + "server.xml");
			}
			else
			{
				m_TomcatService = m_support.substitute("TC_SERVICE_NAME");
				InstallerUtils.readInstalledFiles(installedFilesFilename,m_InstalledFiles);
			}

			// Number of files recorded before this run; a non-zero count is what triggers the
			// backup below.
			int previx = m_InstalledFiles.size();

			LogFile.Log("Number of existing installed files: " + previx,0);

			// Source folder of the Tomcat unit's payload, used by both installLanguage and
			// copyFilesFromCopyList.
			String tomcatDir = FindIUs.getIUs().getPropertyValueForKeyValue("Tomcat","Dir");

			//install language independent stuff if available
			InstallerUtils.installLanguage(m_support,tomcatDir,m_TomcatDir);

			// The service is removed before files are replaced: in the old version's directory on
			// upgrade, or in the target version's directory when other units exist but no Tomcat
			// unit.
			if(tomcatIU != null)
			{
				LogFile.Log("Remove old Tomcat service",0);
				removeTomcatService(m_DestinationDirectory,m_OldTomcatVersion,m_TomcatService,m_AJP_Port,m_support);
			}
			else if(runningIUs.size() > 0)
			{
				LogFile.Log("Remove Tomcat service",0);
				removeTomcatService(m_DestinationDirectory,m_TomcatVersion,m_TomcatService,m_AJP_Port,m_support);
			}

			// Backup folder joins the old Tomcat directory name with the product version and
			// build, e.g. Backups/apache-tomcat-7.0.42_<version>_<build>. getSSLNode,
			// createTomcatUsersFile and copyCatalinaConf read m_BackupDir later, so it has to be
			// set here first.
			if(previx != 0)
			{
				m_BackupDir = m_DestinationDirectory + File.separator + "Backups" + File.separator + m_OldTomcatVersion + 
						"_" + m_support.substitute("BI_PRODUCT_VERSION_NUMBER") + "_" +m_support.substitute("BI_PRODUCT_BUILD_NUMBER");
				createBackup();
			}

			InstallerUtils.copyFilesFromCopyList(m_support, tomcatDir, m_TomcatDir,m_InstalledFiles);
			
			LogFile.Log("Number of existing installed files: " + previx,0);

			// Scripts are rewritten after the copy list has placed them, and the XML files are
			// edited only after copying and unpacking.
			updateBatchFiles();
			LogFile.Log("Batch files updated",0);
			unzipTomcatFiles();

			updateServerXML(GeneralUtils.fixFileName(m_DestinationDirectory + File.separator + 
					m_TomcatVersion + File.separator + "conf/server.xml"));

			createTomcatUsersFile(GeneralUtils.fixFileName(m_DestinationDirectory + File.separator + 
					m_TomcatVersion + File.separator + "conf/tomcat-users.xml"));

			// Saves the accumulated list into the new directory's InstalledFiles file, which
			// uninstall() reads back.
			InstallerUtils.saveInstalledFiles(installedFilesFilename,m_InstalledFiles);
			createShortcuts();

			// Runs on an upgrade into a differently named directory: it restores the Catalina
			// configuration from the backup, removes a leftover <old version>_backup folder and
			// deletes the old version's shortcuts.
			if(m_OldTomcatVersion != "" && !m_OldTomcatVersion.equals(m_TomcatVersion))
			{
				copyCatalinaConf();

				String oldTomcatBackupDir = GeneralUtils.fixFileName(m_DestinationDirectory + File.separator +
						m_OldTomcatVersion + "_backup");
				if(new File(oldTomcatBackupDir).exists())
				{
					String message = InstallerUtils.getLabel(m_support,"L_REMOVE_OLD_TOMCAT_BACKUP");
					m_support.setProgressStatusText(message);

					GeneralUtils.removeAllFilesAndFolders(oldTomcatBackupDir,false);
				}
				LogFile.Log("Old shortcut names written to " + m_BackupDir + File.separator + "UninstallBackup.txt",0);
				removeShortcuts(m_OldTomcatVersion);
				m_support.setProgressStatusText("");
			}
			LogFile.Log("Tomcat installed successfully",0);
		}
		catch(Exception e)
		{
			handleException(e);
		}
	}

	@Override
	public void uninstall() throws Exception
	{
		try
		{

			init();

			LogFile.Log("Init tomcat uninstall",0);
			LogFile.Log("Java home: " + m_Java_Home,0);

			String installedFilesFilename = m_DestinationDirectory + File.separator + m_TomcatVersion + File.separator + "InstalledFiles";


			// bootstrap.jar in bin marks an installed Tomcat; without it uninstall returns at
			// once, without removing shortcuts either.
			File testFile = new File(m_DestinationDirectory + File.separator + m_TomcatVersion + File.separator + "bin" + File.separator + "bootstrap.jar");
			// if tomcat is not present, return
			if (!testFile.exists())
				return;

			// Service name from the installed installTomcatService.bat; it is the empty string
			// when that script is missing, because getServiceNames then splits "".
			m_TomcatService = getServiceNames(m_support,m_TomcatDir)[0];

			// Ports must be known before the service and shortcuts are removed, since both use
			// them; a missing port aborts the uninstall.
			checkPorts(GeneralUtils.fixFileName(m_DestinationDirectory + "/" + m_TomcatVersion + "/conf/server.xml"));

			m_support.setProgressStatusText(InstallerUtils.getLabel(m_support,"L_REMOVE_TOMCAT_SERVICE"));

			removeTomcatService(m_DestinationDirectory,m_TomcatVersion,m_TomcatService,m_AJP_Port,m_support);
			m_support.setProgressStatusText("");

			String uninstall_all = m_support.substitute("BI_U_UNINST_ALL");

			String tomcatInstallDir = m_DestinationDirectory + File.separatorChar + m_TomcatVersion;

			// "1" removes the whole Tomcat directory; any other value removes only the files
			// recorded in InstalledFiles and then the list file itself.
			if(uninstall_all.equals("1"))
			{
				String message = InstallerUtils.getLabel(m_support,"M_REMOVING_ALL");
				m_support.setProgressStatusText(message);

				GeneralUtils.removeAllFilesAndFolders(GeneralUtils.fixFileName(tomcatInstallDir),false);
				m_support.setProgressStatusText("");

			}
			else
			{
				m_support.setProgressStatusText(InstallerUtils.getLabel(m_support,"L_READ_INSTALLED_FILES"));	
				InstallerUtils.readInstalledFiles(installedFilesFilename,m_InstalledFiles);

				String message = InstallerUtils.getLabel(m_support,"M_REMOVING_ALL");
				m_support.setProgressStatusText(message);
				
				InstallerUtils.removeInstalledFiles(m_support.substitute("INSTALLER_USER_INSTALL_DIR"), m_InstalledFiles,m_ProductKey,true);

				m_InstalledFiles = null;

				File delObject = new File(installedFilesFilename);
				if(delObject.exists())
				{
					if(!delObject.delete())
						LogFile.Log("Cannot delete " + installedFilesFilename,30);
				}
			}

			// Matches leftover backup folders in the destination directory, such as
			// "apache-tomcat-7.0.42_backup".
			class BackupFilter implements FilenameFilter
			{
				public boolean accept(File dir,String name)
				{	 	  
					if(name.startsWith("apache-tomcat-") && name.endsWith("_backup"))
						return true;
					else
						return false;

				}

			}

			String[] backup = new File(m_DestinationDirectory).list(new BackupFilter());
			String message = InstallerUtils.getLabel(m_support,"L_REMOVE_BACKUP");
			m_support.setProgressStatusText(message);

			for(int ix = 0; ix < backup.length;++ix)
			{
				GeneralUtils.removeAllFilesAndFolders(GeneralUtils.fixFileName(m_DestinationDirectory + File.separator + backup[ix]),false);
			}
			
			// Clears folders left empty by the file and backup removal above.
			GeneralUtils.removeAllEmptyFolders(m_TomcatDir,false);

			m_support.setProgressStatusText("");
			
			// The shortcut names include the HTTP port that checkPorts read above.
			removeShortcuts(m_TomcatVersion);
			LogFile.Log("Tomcat uninstalled successfully",0);
		}
		catch(Exception e)
		{
			// Any failure aborts with the localized E_UNINSTALL message followed by the exception
			// text.
			String errorMessage = InstallerUtils.getLabel1(m_support,"E_UNINSTALL","Tomcat");
			LogFile.Log("Error uninstalling Tomcat",20);
			InstallerUtils.abort(m_support,errorMessage + "; " + e.getMessage(),e);
		}
	}
	
	
	/**
	 * Stops Tomcat without removing its service. On Windows it calls stopTomcatWindows with
	 * "Stop"; elsewhere it runs bin/shutdown.sh when that exists and otherwise does nothing.
	 * Errors are logged and rethrown.
	 */
	public static void stopTomcat(String destDir,String TomcatVersion,String serviceName,String AJP_PORT,InstallerSupport support) throws Exception
	{
		try 
		{
			if(GeneralUtils.isWindows())
			{
				stopTomcatWindows(destDir,TomcatVersion,serviceName,"Stop",AJP_PORT,support);		
			}
			else
			{
				String shutDown_sh = destDir + File.separator + TomcatVersion + File.separator + "bin"
						+ File.separator + "shutdown.sh";
				if(new File(shutDown_sh).exists())
				{
					String command =shutDown_sh;

					LogFile.Log("Stop Tomcat. Command: " + command,0);
					stopTomcat(command,true,0,AJP_PORT,support);
				}	
			}
		} 
		catch(Exception e)
		{
			LogFile.Log(e.getMessage(),20);
			throw e;
		}
	}
	
	/**
	 * Same path as stopTomcat, but passes "uninstallTomcat" to the Windows service handling; on
	 * other systems it only runs shutdown.sh.
	 */
	public static void removeTomcatService(String destDir,String TomcatVersion,String serviceName,String AJP_PORT,InstallerSupport support) throws Exception	
	{
		try 
		{
			if(GeneralUtils.isWindows())
			{
				stopTomcatWindows(destDir,TomcatVersion,serviceName,"uninstallTomcat",AJP_PORT,support);		
			}
			else
			{
				String shutDown_sh = destDir + File.separator + TomcatVersion + File.separator + "bin"
						+ File.separator + "shutdown.sh";
				if(new File(shutDown_sh).exists())
				{
					String command =shutDown_sh;

					stopTomcat(command,true,0,AJP_PORT,support);
				}	
			}
		}
		catch(Exception e)
		{
			LogFile.Log(e.getMessage(),20);
			throw e;
		}
	}

	/**
	 * Picks the archive variant, unpacks it into the destination directory and then deletes both
	 * archive variants.
	 */
	private void unzipTomcatFiles() throws Exception
	{
		String tomcatDir = FindIUs.getIUs().getPropertyValueForKeyValue("Tomcat","Dir");
		LogFile.Log("Tomcat directory: " + tomcatDir,0);

		m_TomcatZipFile = m_TomcatVersion + ".zip";

		// For version "apache-tomcat-7.0.42", 64-bit Windows unpacks
		// apache-tomcat-7.0.42-windows-x64.zip and every other system apache-tomcat-7.0.42.zip.
		if(GeneralUtils.isWindows() && InstallerUtils.isWindows_x64(m_support))
			m_TomcatZipFile = m_TomcatVersion + "-windows-x64.zip";		

		// Keys are archive paths under the version folder, handed to deflate as its table of
		// ignored entries; the "1" values are only markers.
		Hashtable<String,String> ignoredFiles = new Hashtable<String,String>();

		ignoredFiles.put(GeneralUtils.fixFileName(m_TomcatVersion + "/LICENSE"),"1");
		ignoredFiles.put(GeneralUtils.fixFileName(m_TomcatVersion + "/NOTICE"),"1");
		ignoredFiles.put(GeneralUtils.fixFileName(m_TomcatVersion + "/RELEASE-NOTES"),"1");
		ignoredFiles.put(GeneralUtils.fixFileName(m_TomcatVersion + "/webapps/ROOT/favicon.ico"),"1");

		String message = InstallerUtils.getLabel1(m_support,"L_INSTALLING",m_TomcatZipFile);
		m_support.setProgressStatusText(message);

		// The archive is expected inside m_TomcatDir. Its entries start with the version folder,
		// as the ignore keys show, so they are extracted against the destination directory rather
		// than m_TomcatDir.
		String archiveFilename = m_TomcatDir + File.separator + m_TomcatZipFile;
		LogFile.Log("Extracting " + archiveFilename + " to " + m_DestinationDirectory,0);

		try
		{
			Unpack unpack = new Unpack(m_support,archiveFilename,m_InstalledFiles);

			unpack.deflate(m_support,this.m_DestinationDirectory,ignoredFiles,m_ProductKey);

			unpack.closeArchiveFile();
		}
		catch(Exception e)
		{
			LogFile.Log(e.getMessage(),20);
			throw e;
		}

		// Both variants are removed whichever one was unpacked; a missing file is only logged.
		removeZipFile(m_TomcatDir + File.separator + m_TomcatVersion + ".zip");		

		removeZipFile(m_TomcatDir + File.separator + m_TomcatVersion + "-windows-x64.zip");	

		LogFile.Log("Extraction succeeded",0);
		LogFile.Log(GeneralUtils.endLine(),0);
	}

	/**
	 * Deletes one archive file and logs, instead of failing, when it is absent or cannot be
	 * deleted.
	 */
	private void removeZipFile(String zipfilename)
	{
		File zipFile = new File(zipfilename);

		if (zipFile.isFile())
		{
			String message = InstallerUtils.getLabel1(m_support,"M_DELETING",zipfilename);
			m_support.setProgressStatusText(message);

			if (!zipFile.delete())
				LogFile.Log("Zip file cannot be deleted: " + zipfilename,0);
		}
		else
			LogFile.Log("Zip file is no file: " + zipfilename,0);
	}


	/**
	 * Prefers the registered Windows service: if it exists, handleService gets cmd ("Stop" or
	 * "uninstallTomcat"). Otherwise it runs shutdownTomcat.bat through a temporary wrapper script.
	 * Nothing happens when the bin folder is missing.
	 */
	private static void stopTomcatWindows(String destDir,String TomcatVersion,String serviceName,String cmd,String AJP_PORT,InstallerSupport support) throws Exception	
	{
		try
		{
			String binDir = destDir + File.separator + TomcatVersion + File.separator + "bin";

			if(new File(binDir).exists())
			{
				if(GeneralUtils.serviceExists(serviceName,support))
				{
					InstallerUtils.handleService(support,binDir,serviceName,cmd);
				}
				else
				{
					binDir = destDir + File.separator + TomcatVersion + File.separator + "bin";
					if(new File(binDir + File.separator + "shutdownTomcat.bat").exists())
					{
						new File(binDir).mkdirs();
						// The wrapper changes into bin before calling shutdownTomcat.bat by its
						// relative name, and ends with exit.
						String batchFile = binDir + File.separator + "shutdown1.bat";
						FileWriter out = new FileWriter(batchFile);

						String content = "cd " + binDir + GeneralUtils.endLine();
						content += "call shutdownTomcat.bat" + GeneralUtils.endLine(); 
						content += "exit" + GeneralUtils.endLine();
						out.write(content);
						out.close();
						File objBatchFile = new File(batchFile);
						if(objBatchFile.exists())
						{
							// bat file is in quotation marks because of blanks in the path
							batchFile = "\"" + batchFile + "\"";
							try 
							{
								// A failing shutdown is ignored here, so the temporary script is
								// still deleted and the caller continues.
								stopTomcat(batchFile,true,0,AJP_PORT,support);
							}
							catch(Exception e)
							{}	
							objBatchFile.delete();
						}
					}
				}
			}

		}
		catch(IOException e)
		{
			LogFile.Log(e.getMessage(),20);
			throw e;
		}
	}

	/**
	 * Every caller in this class passes wait = true and timeout 0 to executeCmd.
	 */
	private static void stopTomcat(String command,boolean wait,long timeout,String AJP_Port,InstallerSupport support) throws Exception
	{
		LogFile.Log("Stop Tomcat. Command: " + command,0);

		GeneralUtils.executeCmd(command,null,null,wait,timeout);
	}

	/**
	 * Reads one port from a server.xml. TC_SHUTDOWN_PORT takes the port of a Server element with a
	 * shutdown attribute. TC_HTTP_PORT takes the first Connector under a Server whose protocol
	 * contains "http" in any case (e.g. "HTTP/1.1"), and TC_AJP_PORT the first containing "AJP"
	 * (e.g. "AJP/1.3"). Returns "" on no match, on an unknown portType, or when reading fails;
	 * failures are only logged.
	 */
	public static String getPortNumber(String serverPath,String portType)
	{
		String portNumber = "";

		InstallerXML installerXML = new InstallerXML();

		try
		{
			Document doc = installerXML.readDocument(serverPath);
			doc.getDocumentElement().normalize();

			NodeList nodeListServer = doc.getElementsByTagName("Server");

			Node child = null;
			Node port = null;
			for(int i = 0; i < nodeListServer.getLength(); i++)
			{   
				Node server = nodeListServer.item(i);

				if(portType.equals("TC_SHUTDOWN_PORT"))
				{
					NamedNodeMap attrs = server.getAttributes();
					Node shutdown = attrs.getNamedItem("shutdown");
					if(null != shutdown)
					{
						port = attrs.getNamedItem("port");
						break;
					}
				}
				else if(portType.equals("TC_HTTP_PORT"))
				{
					NodeList connectors = ((Element)server).getElementsByTagName("Connector");  
					for(int ix = 0; ix < connectors.getLength(); ix++)
					{
						child = connectors.item(ix);

						NamedNodeMap attrs  = child.getAttributes();

						Node protocol = attrs.getNamedItem(PROTOCOL);
						if (protocol != null)
						{
							if(protocol.getTextContent().toLowerCase().contains("http"))
							{
								port = attrs.getNamedItem("port");
								break;
							}
						}
						else
						/* for Tomcat 5.5.23*/
						{
							if (serverPath.contains("5.5.23"))
							{
								port = attrs.getNamedItem("port");
								break;
							}
						}

					}
				}
				else if(portType.equals("TC_AJP_PORT"))
				{					
					NodeList connectors = ((Element)server).getElementsByTagName("Connector");  
					for(int ix = 0; ix < connectors.getLength(); ix++)
					{
						child = connectors.item(ix);

						NamedNodeMap attrs  = child.getAttributes();

						Node protocol = attrs.getNamedItem(PROTOCOL);
						if (protocol != null)
						{
							if(protocol.getTextContent().contains("AJP"))
							{
								port = attrs.getNamedItem("port");
								break;
							}
						}
					}
				}
			}

			if(port != null)
				portNumber = port.getTextContent();

		}
		catch(Exception e)
		{
			LogFile.Log(e.getMessage(),20,e.getStackTrace());
		}

		return portNumber;
	}

	/**
	 * Reads all three ports from the given server.xml into the fields, in the order shutdown, AJP,
	 * HTTP. The first missing one throws with the localized E_TOMCAT_PORT text naming the port and
	 * the file, and the ports after it keep their previous values.
	 */
	protected void checkPorts(String serverXMLFilename) throws Exception
	{
		m_ShutDown_Port = getPortNumber(serverXMLFilename,"TC_SHUTDOWN_PORT");
		if(m_ShutDown_Port.equals(""))
		{
			String shutdown = "Shutdown";
			String error = InstallerUtils.getLabeln(m_support,"E_TOMCAT_PORT",new String[]{shutdown,serverXMLFilename});
			throw new Exception(error);
		}

		m_AJP_Port = getPortNumber(serverXMLFilename,"TC_AJP_PORT");
		if(m_AJP_Port.equals(""))
		{
			String ajp = "AJP";
			String error = InstallerUtils.getLabeln(m_support,"E_TOMCAT_PORT",new String[]{ajp,serverXMLFilename});
			throw new Exception(error);
		}

		m_HTTP_Port = getPortNumber(serverXMLFilename,"TC_HTTP_PORT");
		if(m_HTTP_Port.equals(""))
		{
			String http = "HTTP";
			String error = InstallerUtils.getLabeln(m_support,"E_TOMCAT_PORT",new String[]{http,serverXMLFilename});
			throw new Exception(error);
		}
	}

	/**
	 * Parses installTomcatService.bat line by line: a SERVICE_NAME= line sets the first entry and
	 * a SERVICE_DISPLAYNAME= line appends a second after a comma. "set SERVICE_NAME=Tomcat7" and
	 * "set SERVICE_DISPLAYNAME=Apache Tomcat 7" give {"Tomcat7", "Apache Tomcat 7"}. Without the
	 * script the result is {""}, and a later SERVICE_NAME= line replaces everything collected
	 * before it.
	 */
	public static String[] getServiceNames(InstallerSupport support,String tomcat_dir) throws Exception
	{
		String installBat = tomcat_dir + File.separator + "bin" + File.separator + "installTomcatService.bat";
		String serviceNames = "";

		if(new File(installBat).exists())
		{
			BufferedReader in = null;

			try
			{
				in = new BufferedReader(new FileReader(installBat));

				String s;

				for(s = in.readLine(); s != null; s = in.readLine())
				{
					if (s.contains("SERVICE_NAME="))
					{
						// The value is everything after the first '=' on the line, trimmed.
						serviceNames = s.substring(s.indexOf("=") + 1).trim();
					}
					if(s.contains("SERVICE_DISPLAYNAME="))
					{
						serviceNames += "," + s.substring(s.indexOf("=") + 1).trim();
					}
				}

				in.close();

			}
			catch(IOException e)
			{
				LogFile.Log(e.getMessage(),20);
				throw e;
			}
			finally
			{
				try
				{
					if(null != in)
						in.close();
				}
				catch(IOException e)
				{
					LogFile.Log("Cannot close " + installBat,30);
				}
			}
		}

		return serviceNames.split(",");
	}

	/**
	 * Edits the newly installed server.xml in place. It sets the shutdown port, passes each
	 * element child of every Service to handleConnection and each comment child to
	 * handleConnectionText, then writes the file back with its old modification time. Errors are
	 * logged and not rethrown, so a failure here does not stop the install.
	 */
	private void updateServerXML(String serverXMLFilename) throws Exception
	{
		try
		{
			Node sslNode = getSSLNode();

			File objServerXMLFile = new File(serverXMLFilename);
			long lastModified = objServerXMLFile.lastModified();

			InstallerXML installerXML = new InstallerXML();

			Document doc = installerXML.readDocument(serverXMLFilename);
			doc.getDocumentElement().normalize();

			Node sslNode2 = null;
			// The SSL connector belongs to the backup's document; importNode copies it, with its
			// children, into this document, because DOM refuses to insert a node owned by another
			// Document.
			if (sslNode != null)
				sslNode2 =  doc.importNode(sslNode, true);

			NodeList nodeListServer = doc.getElementsByTagName("Server");

			Node child = null;
			Node port = null;
			String portNumber = "";
			for(int i = 0; i < nodeListServer.getLength(); i++)
			{   
				Node server = nodeListServer.item(i);

				NamedNodeMap attrs = server.getAttributes();

				Node shutdown = attrs.getNamedItem("shutdown");
				if(shutdown != null)
				{
					port = attrs.getNamedItem("port");
					port.setTextContent(this.m_ShutDown_Port);

					LogFile.Log("Shutdown" + " portnumber set to " + m_ShutDown_Port + " in " + serverXMLFilename,0);
				}                        
			}

			NodeList nodeListService = doc.getElementsByTagName("Service");

			for(int i = 0; i < nodeListService.getLength(); i++)
			{   
				Node service = nodeListService.item(i);
				NodeList childs = ((Element)service).getChildNodes();

				// getChildNodes is live. When handleConnectionText inserts the imported connector
				// before a comment and removes the comment, the length stays the same and ix moves
				// on to the node after the inserted connector.
				for(int ix = 0; ix < childs.getLength(); ix++)
				{
					child = childs.item(ix);

					if(child.getNodeType() == Node.ELEMENT_NODE)
					{
						handleConnection(child, serverXMLFilename);

					}
					if(child.getNodeType() == Node.COMMENT_NODE)
						handleConnectionText(service, child, serverXMLFilename, sslNode2);                        
				}
			}

			// Serializes through the same InstallerXML instance that read the file, then restores
			// the earlier modification time.
			installerXML.writeXMLtoFile(serverXMLFilename, installerXML.createXMLString(4, 65));
			objServerXMLFile.setLastModified(lastModified);

			LogFile.Log("Webserver ports" + " updated",0);
		}
		catch(Exception e)
		{
			LogFile.Log(e.getMessage(),20,e.getStackTrace());
		}
	}

	/**
	 * Read server.xml from backup directory to get ssl config
	 * @return the Connector node with a keystoreFile attribute, or null
	 */
	private Node getSSLNode()
	{
		// An empty m_BackupDir, set only when install() found recorded files, means there is no
		// earlier server.xml to read.
		if(m_BackupDir.equals(""))
			return null;

		Node sslNode = null;

		try
		{
			String serverXMLFilename = m_BackupDir + File.separator + "conf" + File.separator + "server.xml";
			InstallerXML installerXML = new InstallerXML();

			Document doc = installerXML.readDocument(serverXMLFilename);
			doc.getDocumentElement().normalize();

			NodeList nodeListConnectors = doc.getElementsByTagName("Connector");

			Node connector = null;
			// Returns the first Connector with a keystoreFile attribute; read errors are logged
			// and yield null.
			for(int i = 0; i < nodeListConnectors.getLength(); i++)
			{   				
				connector = nodeListConnectors.item(i);
				NamedNodeMap attrs  = connector.getAttributes();
				Node keyStoreFile = attrs.getNamedItem("keystoreFile");
				if(keyStoreFile != null)
				{
					return connector;
				}
			}								
		}
		catch(Exception e)
		{
			LogFile.Log(e.getMessage(),20,e.getStackTrace());
		}

		return sslNode;
	}


	/**
	 * Update Connector with new port and add compression data
	 * @param child
	 */
	private void handleConnection(Node child,String serverXMLFilename)
	{
		// The protocol text picks the port: "HTTP/1.1" takes m_HTTP_Port and marks the connector
		// as HTTP, while "AJP/1.3" takes m_AJP_Port. The AJP test runs second, so it wins if both
		// match.
		NamedNodeMap attrs = child.getAttributes();

		Node portNode = null;
		String portNumber = "";
		String msg = "";
		Node maxHttpNode = null;
		boolean isHTTPConnection = false;

		Node protocol = attrs.getNamedItem(PROTOCOL);

		if(protocol != null)
		{
			if(protocol.getTextContent().toLowerCase().contains("http"))
			{				
				portNumber = this.m_HTTP_Port;								
				msg = "HTTP";
				isHTTPConnection = true;
			}
			if(protocol.getTextContent().contains("AJP"))
			{				
				portNumber = this.m_AJP_Port;
				msg = "AJP";
			}
		}
		else
		/* for Tomcat 5.5.23*/
		{
			if (serverXMLFilename.contains("5.5.23"))
			{
				portNumber = this.m_HTTP_Port;				
				msg = "HTTP";
			}
		}
		
		// Only a connector that already has a port attribute gets the new port; its redirect port
		// is rewritten only when m_RedirectPort is set.
		portNode = attrs.getNamedItem("port");
		if(portNode != null)
		{
			portNode.setTextContent(portNumber);

			LogFile.Log(msg + " portnumber set to " + portNumber + " in " + serverXMLFilename,0);

			Node node = attrs.getNamedItem(REDIRECTPORT);
			if(null != node && !m_RedirectPort.equals(""))
			{
				node.setTextContent(m_RedirectPort);
				LogFile.Log(REDIRECTPORT + " set to " + m_RedirectPort + " in " + serverXMLFilename,0);
			}
		}

		// HTTP connectors get maxHttpHeaderSize 16384 unless they already declare one, plus the
		// compression attributes.
		if (isHTTPConnection)
		{
			maxHttpNode = attrs.getNamedItem("maxHttpHeaderSize");
			if(maxHttpNode == null)
			{
				((Element) child).setAttribute("maxHttpHeaderSize", String.valueOf(MAX_HTTP_HEADER_SIZE));
				LogFile.Log("maxHttpHeaderSize set to " + MAX_HTTP_HEADER_SIZE + " in " + serverXMLFilename,0);
			}

			addCompressionData(attrs, child);
		}
	}

	/**
	 * Handles a comment under a Service that holds a commented-out SSL connector, as judged by
	 * isSSLNode. With an SSL connector from the backup, that connector gets compression settings
	 * and takes the comment's place. Otherwise the compression attributes are written into the
	 * comment text itself.
	 */
	private void handleConnectionText(Node service, Node child,String serverXMLFilename,Node sslNode)
	{
		String text = child.getTextContent();

		if(sslNode != null)
		{
			NamedNodeMap attrs = sslNode.getAttributes();

			if(isSSLNode(text))
			{
				addCompressionData(attrs, sslNode);

				service.insertBefore(sslNode, child);
				service.removeChild(child);
			}
		}
		else // no ssl connector found in backup, add default compression settings to the commented one
		{
			if(isSSLNode(text))
			{
				// Attributes go just before the first "/>". A comment ending in secure="true" />
				// gets newline-and-tab-indented compression="on", compressableMimeType and
				// useSendfile="false" lines, then "/>". Attributes already present in the text are
				// skipped; without "/>" the text stays as it was.
				int pos = text.indexOf("/>");
				if(pos >=  0)
				{
					String oldText = text.substring(0,pos);

					if(!oldText.contains(COMPRESSION + "="))
						oldText += "\n\t\t" + COMPRESSION + "=\"" + COMPRESSIONVALUE + "\"";

					if(!oldText.contains(COMPMIMETYPE + "="))
						oldText += "\n\t\t" + COMPMIMETYPE + "=\"" + COMPMIMETYPEVALUE + "\"";

					if(!oldText.contains(USESENDFILE+"="))
						oldText += "\n\t\t" + USESENDFILE + "=\"" + USESENDFILEVALUE + "\"";

					text = oldText + "/>";
				}

				LogFile.Log(COMPRESSION + " settings added to " + text,0);
				child.setTextContent(text);
			}
		}
	}

	/**
	 * True only when the text contains all three of SSLEnabled="true", scheme="https" and
	 * secure="true", written exactly so with double quotes.
	 */
	private boolean isSSLNode(String text)
	{
		if(text.contains("SSLEnabled=\"true\"") && text.contains("scheme=\"https\"") && text.contains("secure=\"true\""))
			return true;
		else
			return false;
	}

	/**
	 * Adds compression, compressableMimeType and useSendfile together, and only when compression
	 * is absent; a connector that already has compression keeps its other attributes as they are.
	 * attrs has to be child's own attribute map, because it is tested while child is changed.
	 */
	private void addCompressionData(NamedNodeMap attrs,Node child)
	{
		if(attrs.getNamedItem(COMPRESSION) == null)
		{
			
			((Element) child).setAttribute(COMPRESSION,COMPRESSIONVALUE);
			LogFile.Log(COMPRESSION +" set to " + COMPRESSIONVALUE,0);
			((Element) child).setAttribute(COMPMIMETYPE,COMPMIMETYPEVALUE);
			LogFile.Log(COMPMIMETYPE +" set to " +COMPMIMETYPEVALUE,0);
			((Element) child).setAttribute(USESENDFILE,USESENDFILEVALUE);
			LogFile.Log(USESENDFILE +" set to " + USESENDFILEVALUE,0);
				
		}
	}

	/**
	 * Read existing tomcat-users.xml and add new role or update existing role.
	 * If configured manager already exists then adjust roles but keep 
	 * password unchanged.
	 * If there is no user manager then all users still using the attribute name
	 * are removed and the default users tomcat and manager will be created with
	 * a generated password.
	 * 
	 * @param tomcat_users
	 * @throws Exception
	 */
	private void createTomcatUsersFile(String tomcat_users) throws Exception
	{
		// Starts from the backed-up tomcat-users.xml, so existing users and their passwords carry
		// over on an upgrade.
		GeneralUtils.copyFile(m_BackupDir + File.separator + "conf" + File.separator + "tomcat-users.xml",tomcat_users,true);

		try
		{				
			String manager = "manager";
			// One random UUID becomes the password of both generated users, manager and tomcat; it
			// is used only when no manager user exists.
			String password = UUID.randomUUID().toString();
			String userText = "Adding user " + "\"" + manager  + "\" in " + tomcat_users;
			String userExists = null;
			LogFile.Log(userText,0);

			File objTomcatUsersFile = new File(tomcat_users);
			long lastModified = objTomcatUsersFile.lastModified();

			InstallerXML installerXML = new InstallerXML();

			Document doc = installerXML.readDocument(tomcat_users);
			Node tomcat_usersNode = doc.getDocumentElement();
			NodeList userNodes = doc.getElementsByTagName("user");
			Node firstUserNode = null;

			if(userNodes.getLength() > 0)
				firstUserNode = userNodes.item(0);

			NodeList roleNodes = doc.getElementsByTagName("role");
			Node roleNode = null;

			// check if tomcat and manager role are already there

			String tomcatRole;
			String managerRole;
			
			
			// Tomcat 6 uses the roles "tomcat" and "manager"; later versions use "admin-gui" and
			// "manager-gui".
			if (m_mainVersion == TOMCAT6)
			{			
				tomcatRole = "tomcat";
				managerRole = "manager";
			}
			else
			{
				tomcatRole = "admin-gui";
				managerRole = "manager-gui";
			}
			// New role elements go before the first user element; with no users, insertBefore with
			// a null reference appends them at the end of the root.
			if(roleNodes.getLength() == 0)
			{
				roleNode = doc.createElement("role");
				((Element) roleNode).setAttribute("rolename",tomcatRole);
				tomcat_usersNode.insertBefore(roleNode, firstUserNode);

				roleNode = doc.createElement("role");
				((Element) roleNode).setAttribute("rolename",managerRole);
				tomcat_usersNode.insertBefore(roleNode, firstUserNode);
			}
			else
			{
				// Only missing roles are added, so running this again on the same file creates no
				// duplicate roles.
				boolean tomcatExists = false;
				boolean managerExists = false;
				
				for(int ix = 0; ix < roleNodes.getLength(); ++ix)
				{
					roleNode = roleNodes.item(ix);
					NamedNodeMap attrs = roleNode.getAttributes();

					Node role = attrs.getNamedItem("rolename");
					if (role != null)
					{
	
						if(role.getTextContent().equals(tomcatRole))
							tomcatExists = true;
	
						if(role.getTextContent().equals(managerRole))
							managerExists= true;
					}
				}
				
				if(!tomcatExists)
				{
					roleNode = doc.createElement("role");
					((Element) roleNode).setAttribute("rolename",tomcatRole);
					tomcat_usersNode.insertBefore(roleNode, firstUserNode);				
				}

				if(!managerExists)
				{
					roleNode = doc.createElement("role");
					((Element) roleNode).setAttribute("rolename",managerRole);
					tomcat_usersNode.insertBefore(roleNode, firstUserNode);				
				}				
			}

			Node userNode = null;

			// check if manager is already defined

			boolean managerExists = false;

			// A manager user is recognised by either its username attribute or the older name
			// attribute.
			for(int ix = 0; ix < userNodes.getLength(); ++ix)
			{
				userNode = userNodes.item(ix);

				NamedNodeMap attrs = userNode.getAttributes();

				Node user = attrs.getNamedItem("username");

				if (user!= null && user.getTextContent().equals(manager))
				{
					managerExists = true;
					break;
				}

				user = attrs.getNamedItem("name");
				if (user != null && user.getTextContent().equals(manager))
				{
					managerExists = true;
					break;					
				}
			}

			// if user manager exists set attribute username and remove attribute name if used before
			// if no manager user exists all users using attribute name will be removed

			for(int ix = 0; ix < userNodes.getLength(); ++ix)
			{
				// The NodeList from getElementsByTagName is live, so removing a user shifts the
				// next one into the current index; --ix makes the loop visit that index again.
				userNode = userNodes.item(ix);
				if(userNode.getNodeType() == Node.ELEMENT_NODE)
				{
					NamedNodeMap attrs = userNode.getAttributes();

					Node user = attrs.getNamedItem("name");

					if (user != null)
					{
						if(!managerExists)
						{
							userNode.getParentNode().removeChild(userNode);
							--ix;
						}
						else
						{
							((Element) userNode).setAttribute("username",user.getTextContent());
							((Element) userNode).removeAttribute("name");
						}
					}
				}
			}

			// set roles for user manager and tomcat

			for(int ix = 0; ix < userNodes.getLength(); ++ix)
			{
				// Existing tomcat and manager users get this version's role. The roles attribute
				// is replaced rather than merged, and the password is left as it is.
				userNode = userNodes.item(ix);
				if(userNode.getNodeType() == Node.ELEMENT_NODE)
				{
					NamedNodeMap attrs = userNode.getAttributes();

					Node user = attrs.getNamedItem("username");

					if (user != null)
					{
						String username = user.getTextContent();

						// set new roles but keep existing password
						if(username.equals("tomcat"))
							((Element) userNode).setAttribute("roles",tomcatRole);
						if(username.equals(manager))
							((Element) userNode).setAttribute("roles",managerRole);
					}
				}
			}

			// Both new users are appended to the root. On Tomcat 6 the tomcat user gets
			// "manager,tomcat"; on later versions manager gets "manager-gui" and tomcat gets
			// "admin-gui".
			if(!managerExists)
			{
				// create manager user				
				Node node = doc.createElement("user");
				((Element) node).setAttribute("username",manager);
				((Element) node).setAttribute("password",password);
				tomcat_usersNode.appendChild(node);

				Node tomcat_node = doc.createElement("user");
				((Element) tomcat_node).setAttribute("username","tomcat");
				((Element) tomcat_node).setAttribute("password",password);
				tomcat_usersNode.appendChild(tomcat_node);

				if (m_mainVersion == TOMCAT6)
				{
					((Element) node).setAttribute("roles",managerRole);
					((Element) tomcat_node).setAttribute("roles",managerRole + "," + tomcatRole);
				}
				else
				{
					((Element) node).setAttribute("roles",managerRole);
					((Element) tomcat_node).setAttribute("roles",tomcatRole);					
				}
			}

			// Written back with the original modification time; any failure is logged and
			// rethrown, which aborts install().
			installerXML.writeXMLtoFile(tomcat_users, installerXML.createXMLString(4, 65));
			objTomcatUsersFile.setLastModified(lastModified);

			LogFile.Log("User " + "\"" + manager  + "\" added successfully",0);
		}
		catch(Exception e)
		{
			LogFile.Log(e.getMessage(),20);
			throw e;
		}
	}

	/**
	 * Copies the old Tomcat directory into m_BackupDir, keeping file dates, after clearing earlier
	 * backups. When the new version lives in another directory, the old directory is deleted and
	 * m_InstalledFiles is emptied, since its entries pointed into the removed tree.
	 */
	private void createBackup() throws Exception
	{
		File backupDir = new File(m_BackupDir);

		if(! backupDir.exists())
			backupDir.mkdir();

		String oldTomcatBackupDir  = m_OldTomcatVersion + "_backup";
		if (new File(oldTomcatBackupDir).exists())
		{
			String message = InstallerUtils.getLabel(m_support,"L_REMOVE_BACKUP");
			m_support.setProgressStatusText(message);
			LogFile.Log("Remove old backup in " + oldTomcatBackupDir,0); 
			GeneralUtils.removeAllFilesAndFolders(oldTomcatBackupDir,false);
		}

		if (new File(m_BackupDir).exists())
		{
			String message = InstallerUtils.getLabel(m_support,"L_REMOVE_BACKUP");
			m_support.setProgressStatusText(message);
			LogFile.Log("Remove old backup in " + m_BackupDir,0);
			GeneralUtils.removeAllFilesAndFolders(m_BackupDir,false);
		}

		String message = InstallerUtils.getLabel(m_support,"L_CREATE_BACKUP");
		m_support.setProgressStatusText(message);
		LogFile.Log("Create backup in " + m_BackupDir,0);

		// copy with preserving the file date
		// backup to new directory
		InstallerUtils.copyAllFilesAndFolders(m_support, m_OldTomcatDir, m_BackupDir, true);

		// On a same-version reinstall the old and new directories are one and the same, so the
		// files stay in place and the list is kept for the copy steps that follow.
		if(!m_OldTomcatDir.equals(m_TomcatDir))
		{
			GeneralUtils.removeAllFilesAndFolders(m_OldTomcatDir,false);
			m_InstalledFiles = new Vector<String>();
		}

		m_support.setProgressStatusText("");
	}


	/** Set CATALINA_HOME, JAVA_HOME, JRE_HOME and the service names in the Tomcat scripts
	 */
	private void updateBatchFiles() throws Exception
	{
		// Each listed script found in bin is rewritten line by line and added to m_InstalledFiles;
		// missing scripts are skipped.
		String[] batFiles = {"startupTomcat.bat","shutdownTomcat.bat","installTomcatService.bat","uninstallTomcatService.bat","startService.bat","stopService.bat","setenv.bat","setenv.sh"};

		for(int ix = 0,length = batFiles.length;ix < length;++ix)
		{
			String batFile = m_TomcatDir + File.separator + "bin" + File.separator + batFiles[ix];

			if (new File(batFile).exists())
			{
				BufferedReader in = null;

				try
				{
					in = new BufferedReader(new FileReader(batFile));

					String s;
					String fileText = "";

					// The tests run in the order CATALINA_HOME=, JAVA_HOME=, JRE_HOME=,
					// SERVICE_NAME=, SERVICE_DISPLAYNAME=, SERVICE_DESCRIPTION=, and the first
					// match wins. A matching line keeps everything up to its first '=' and gets
					// the new value, so "set CATALINA_HOME=C:\old" becomes "set CATALINA_HOME="
					// plus m_TomcatDir. Every line, matched or not, ends with
					// GeneralUtils.endLine().
					for(s = in.readLine(); s != null; s = in.readLine())
					{
						if (s.contains("CATALINA_HOME="))
						{
							int pos = s.indexOf("=") + 1;
							fileText += s.substring(0,pos);

							fileText += m_TomcatDir;
							fileText += GeneralUtils.endLine();
						}
						else
						{
							// With a JDK, JAVA_HOME points at it. Without one, setenv.bat and
							// setenv.sh keep their JAVA_HOME line and the other scripts get the
							// JRE home.
							if (s.contains("JAVA_HOME="))
							{
								if(!m_JDK_Home.equals(""))
								{
									int pos = s.indexOf("=") + 1;
									fileText += s.substring(0,pos);
									fileText += m_JDK_Home;
									fileText += GeneralUtils.endLine();
								}
								else
								{
									if(batFiles[ix].equals("setenv.bat") || batFiles[ix].equals("setenv.sh"))
									{
										fileText +=s;
										fileText += GeneralUtils.endLine();
									}
									else
									{
										int pos = s.indexOf("=") + 1;
										fileText += s.substring(0,pos);
										fileText += m_JRE_Home;
										fileText += GeneralUtils.endLine();
									}
								}
							}
							else
							{
								// JRE_HOME gets m_JRE_Home, or stays unchanged when that is empty.
								if (s.contains("JRE_HOME="))
								{
									if(!m_JRE_Home.equals(""))
									{
										int pos = s.indexOf("=") + 1;
										fileText += s.substring(0,pos);
										fileText += m_JRE_Home;
										fileText += GeneralUtils.endLine();
									}
									else
									{
										fileText +=s;
										fileText += GeneralUtils.endLine();
									}
								}
								else
								{
									// Service values come from the TC_SERVICE_* substitutions, not
									// from the service name taken over from an older installation.
									if(s.contains("SERVICE_NAME="))
									{
										int pos = s.indexOf("=") + 1;
										fileText += s.substring(0,pos);
										fileText += m_support.substitute("TC_SERVICE_NAME");
										fileText += GeneralUtils.endLine();
									}
									
									else
									{
										if(s.contains("SERVICE_DISPLAYNAME="))
										{
											int pos = s.indexOf("=") + 1;
											fileText += s.substring(0,pos);
											fileText += m_support.substitute("TC_SERVICE_DISPLAYNAME");
											fileText += GeneralUtils.endLine();
										}
										else
										{
											if(s.contains("SERVICE_DESCRIPTION="))
											{
												int pos = s.indexOf("=") + 1;
												fileText += s.substring(0,pos);
												fileText += m_support.substitute("TC_SERVICE_DESCRIPTION");
												fileText += GeneralUtils.endLine();
											}

											else
											{												
												fileText += s;
												fileText += GeneralUtils.endLine();
											}
										}
									}
								}
							}
						}
					}

					in.close();

					// The whole text is built in memory, and the file is overwritten only after
					// reading has finished.
					FileWriter out = new FileWriter(batFile);
					out.write(fileText);
					out.close();
					GeneralUtils.addToVectorIfNotExists(m_InstalledFiles,batFile);
				}
				catch(IOException e)
				{
					LogFile.Log(e.getMessage(),20);
					throw e;
				}
				finally
				{
					try
					{
						if(null != in)
							in.close();
					}
					catch(IOException e)
					{
						LogFile.Log("Cannot close " + batFile,30);
					}
				}
			}
		}
	}
	
	private void createShortcuts()
	{
		String shortCutsDir = GeneralUtils.fixFileName(m_ShortCutDir + File.separator + m_TomcatVersion);
		String shortcutName = InstallerUtils.getLabel(m_support,"S_TOMCAT_MANAGER");


		// append http port number
		shortcutName += " (on port " + m_HTTP_Port + ")";

		String shortcutURL = "http://localhost:" + m_HTTP_Port + "/manager/html";

		LogFile.Log("Create shortcut: " + shortCutsDir + " to " + shortcutURL ,0);

		new File(shortCutsDir).mkdirs();

		// The old-style shortcut without the port suffix is removed first.
		removeOldStyleShortcut(shortCutsDir,InstallerUtils.getLabel(m_support,"S_TOMCAT_MANAGER"),true);

		GeneralUtils.CreateInternetShortcut(shortCutsDir + File.separator + shortcutName ,shortcutURL,m_iconFile);

		String binDir = m_DestinationDirectory + File.separator + m_TomcatVersion + File.separator + "bin";

		Hashtable<String,String> shortcutFiles;

		// Windows gets shortcuts for the .bat scripts, other systems for startup.sh and
		// shutdown.sh; the Hashtable's enumeration order is unspecified, and each entry is handled
		// on its own.
		if (GeneralUtils.isWindows())
			shortcutFiles = getShortcutFiles();
		else
			shortcutFiles = getLinkFiles();

		Enumeration<String> enumHashMap = shortcutFiles.keys();

		while(enumHashMap.hasMoreElements())
		{
			String file = enumHashMap.nextElement();
			String key = shortcutFiles.get(file);

			shortcutName = InstallerUtils.getLabel(m_support,key);

			// append http port number
			shortcutName += " (on port " + m_HTTP_Port + ")";

			removeOldStyleShortcut(shortCutsDir,InstallerUtils.getLabel(m_support,key),false);

			String executable_fullpath = binDir + File.separator + file;

			// A .url file of the same name is removed before the .lnk is written.
			File urlFile = new File(shortCutsDir + File.separator + shortcutName + ".url"); 
			GeneralUtils.deleteFile(urlFile,false);

			String shortcut = shortCutsDir + File.separator + shortcutName + ".lnk";
			String workingdir = m_support.substitute("BI_USER_INSTALL_DIR");
			String productKey = m_support.substitute("BI_PRODUCT_KEY");
			// The first argument points at the resources folder of the product's uninstaller
			// directory, Uninstall_<BI_PRODUCT_KEY>.
			GeneralUtils.CreateShortcut(workingdir + File.separator + "Uninstall_" + productKey + File.separator + "resources",
					shortcut, "C", executable_fullpath, binDir, "1",  m_iconFile, null,null,null);
		}		
	}

	/**
	 * Deletes a shortcut named shortcutNameOhne, without the port suffix. On Windows with
	 * checkURL, the .url file is deleted only if its URL contains ":<HTTP port>". Otherwise the
	 * .lnk is deleted only if its target directory starts with BI_USER_INSTALL_DIR, so shortcuts
	 * to other locations are kept.
	 */
	private void removeOldStyleShortcut(String shortCutsDir,String shortcutNameOhne,boolean checkURL)
	{
		String shortcutNameDelete = GeneralUtils.fixFileName(shortCutsDir + File.separator + shortcutNameOhne);

		if(GeneralUtils.isWindows() && checkURL)
		{
			// delete the old shortcut if it points to the http port

			String oldfullPathName = shortcutNameDelete + ".url";
			File oldUrlFile = new File(oldfullPathName);

			String url = GeneralUtils.getURLFromInternetShortcut(oldUrlFile);

			if(url.contains(":" + m_HTTP_Port))
				oldUrlFile.delete();
		}
		else
		{
			String instdir = m_support.substitute("BI_USER_INSTALL_DIR");
			String oldfullPathName = shortcutNameDelete + ".lnk";
			File link = new File(oldfullPathName);
			String dir = GeneralUtils.getTargetDirFromShortcut(link);

			if(dir.startsWith(instdir))
			{
				link.delete();
			}
		}
	}

	/**
	 * Maps each Windows script in bin to its localized shortcut label.
	 */
	private Hashtable<String,String> getShortcutFiles()
	{
		Hashtable<String,String>shortcutFiles = new Hashtable<String,String>();

		shortcutFiles.put("installTomcatService.bat",InstallerUtils.getLabel(m_support,"S_INSTALL_SERVICE"));
		shortcutFiles.put("uninstallTomcatService.bat",InstallerUtils.getLabel(m_support,"S_UNINSTALL_SERVICE"));
		shortcutFiles.put("startService.bat",InstallerUtils.getLabel(m_support,"S_START_SERVICE"));
		shortcutFiles.put("stopService.bat",InstallerUtils.getLabel(m_support,"S_STOP_SERVICE"));
		shortcutFiles.put("startupTomcat.bat",InstallerUtils.getLabel(m_support,"S_STARTUP_TOMCAT"));
		shortcutFiles.put("shutdownTomcat.bat",InstallerUtils.getLabel(m_support,"S_SHUTDOWN_TOMCAT"));

		return shortcutFiles;
	}

	/**
	 * Maps each Unix start/stop script to its localized label.
	 */
	private Hashtable<String,String> getLinkFiles()
	{
		Hashtable<String,String> linkFiles = new Hashtable<String,String>();

		linkFiles.put("startup.sh",InstallerUtils.getLabel(m_support,"S_STARTUP"));
		linkFiles.put("shutdown.sh",InstallerUtils.getLabel(m_support,"S_SHUTDOWN"));

		return linkFiles;
	}

	protected void backupOldShortcuts()
	{
	}

	/**
	 * Removes the shortcuts in the given version folder, under both the old-style name and the
	 * "(on port N)" name, with N from m_HTTP_Port; on an upgrade that port came from the old
	 * server.xml. Returns false if any deletion or the empty-folder cleanup fails.
	 */
	private boolean removeShortcuts(String tomcatDir)
	{
		String shortCutsDir = m_ShortCutDir + File.separator + tomcatDir;
		String shortCutName = "";
		boolean shortCutsRemoved = true;

		Hashtable<String,String> shortcutFiles;

		if (GeneralUtils.isWindows())
			shortcutFiles = getShortcutFiles();
		else
			shortcutFiles = this.getLinkFiles();

		Enumeration<String> enumHashMap = shortcutFiles.keys();

		while(enumHashMap.hasMoreElements())
		{
			String key = enumHashMap.nextElement();
			String name = shortcutFiles.get(key);

			removeOldStyleShortcut(shortCutsDir,name,false);
			shortCutName = shortCutsDir + File.separator + name + " (on port " + m_HTTP_Port + ")";

			shortCutName += ".lnk";
			LogFile.Log("Remove shortcut: " + shortCutName,0);
			File objShortcutFile = new File(shortCutName);
			if(objShortcutFile.exists())
			{
				if(!GeneralUtils.deleteFile(objShortcutFile,false))
				{
					LogFile.Log("Cannot delete " + shortCutName,30);
					shortCutsRemoved = false;
				}
			}
		}


		// The manager shortcut is looked for as a .url file on Windows and as a .lnk elsewhere.
		String name = "S_TOMCAT_MANAGER";

		removeOldStyleShortcut(shortCutsDir,InstallerUtils.getLabel(m_support,name),true);
		shortCutName = shortCutsDir + File.separator + InstallerUtils.getLabel(m_support,name) + " (on port " + m_HTTP_Port + ")";

		if (GeneralUtils.isWindows())
			shortCutName += ".url";
		else
			shortCutName += ".lnk";

		File objShortcutFile = new File(shortCutName);

		LogFile.Log("Remove shortcut: " + shortCutName,0);

		if(objShortcutFile.exists())
		{
			if(!GeneralUtils.deleteFile(objShortcutFile,false))
			{
				LogFile.Log("Cannot delete " + shortCutName,30);				
				shortCutsRemoved = false;
			}
		}

		if(!GeneralUtils.removeAllEmptyFolders(shortCutsDir,false))
			shortCutsRemoved = false;

		return shortCutsRemoved;
	}

	/**
	 * Picks the message by the first unmet precondition: no support instance, then no destination
	 * directory, then no Tomcat version; otherwise the localized E_TOMCAT_INSTALL_ERROR. abort
	 * receives that text joined with the exception message.
	 */
	private void handleException(Exception e) throws Exception
	{
		String errorText = "";
		LogFile.Log(e.getMessage(),10);

		if(m_support == null)
		{
			errorText = "Support instance is null"; 
			LogFile.Log(errorText,10);
		}
		else if(m_DestinationDirectory == null || m_DestinationDirectory.equals(""))
		{
			errorText = "Destination directorty not set"; 
			LogFile.Log(errorText,10);
		}
		else if(m_TomcatVersion == null || m_TomcatVersion.equals(""))
		{
			errorText = "Tomcat version not set"; 
			LogFile.Log(errorText,10);
		}
		else
		{
			errorText = InstallerUtils.getLabel(m_support, "E_TOMCAT_INSTALL_ERROR");
		}

		InstallerUtils.abort(m_support, errorText + "; " + e.getMessage(),e);
	}
	
	/**
	 * Restores conf/Catalina from the backup into the new Tomcat, then copies localhost/<name>.xml
	 * for each installed unit of type "adapter". The unit name is lower-cased, so a unit "Reports"
	 * gives localhost/reports.xml, and each destination is recorded in m_InstalledFiles.
	 */
	private void copyCatalinaConf()
	{
		String backupConfCatalinaDir = m_BackupDir + File.separator + "conf" + File.separator + "Catalina";
		String CatalinaDir = m_TomcatDir + File.separator + "conf" + File.separator + "Catalina";
		InstallableUnits runningIUs = FindExistingIUs.getExistingIUs();
		String srcFile = "";
		String dstFile = "";
		InstallableUnit iu;
		
		try
		{
			InstallerUtils.copyAllFilesAndFolders(m_support, backupConfCatalinaDir, CatalinaDir, true);
			
			for(int ix = 0; ix < runningIUs.size();++ix)
			{
				iu = (InstallableUnit)runningIUs.elementAt(ix);
				
				if (iu.getType().equals("adapter"))
				{
					srcFile = GeneralUtils.fixFileName(backupConfCatalinaDir + File.separator + "localhost" + File.separator +
							iu.getName().toLowerCase() + ".xml");
					dstFile = GeneralUtils.fixFileName(CatalinaDir + File.separator + "localhost" + File.separator +
							iu.getName().toLowerCase() + ".xml");
					
					GeneralUtils.copyFile(srcFile,dstFile,true);
					
					GeneralUtils.addToVectorIfNotExists(m_InstalledFiles,dstFile);
					LogFile.Log(srcFile + " copied to " + dstFile,0);
				}
			}
			
		}
		catch(Exception e)
		{
			// Copy errors are logged and shown to the user but not rethrown, so the install still
			// finishes. srcFile and dstFile name the last pair attempted, or are empty when the
			// directory copy itself failed.
			String errorMessage = InstallerUtils.getLabeln(m_support,"E_COPY_FROM_TO",new String[]{srcFile,dstFile});
			LogFile.Log("Error copying from " + srcFile + " to " + dstFile,20,e.getStackTrace());
			
			if (m_support != null)
			{
				String title = InstallerUtils.getLabel(m_support,"L_ERROR");				
				InstallerUtils.ShowMessage(m_support,title,errorMessage);
			}
		}
	}	
}
