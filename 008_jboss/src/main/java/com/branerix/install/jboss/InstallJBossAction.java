package com.branerix.install.jboss;

import com.branerix.install.InstallerAction;
import com.branerix.install.InstallerSupport;
import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.actions.FindIUs;
import com.branerix.install.utils.ChoiceDialog;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallableUnits;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.InstallerXML;
import com.branerix.install.utils.LogFile;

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
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InstallJBossAction extends InstallerAction {
	private String m_DestinationDirectory = "";
	private String m_eseStartPath = "";
	private String m_eseStopPath = "";
	/**
	 * Installer-owned directory (destination plus the IU key) that receives the copied files and
	 * the eseJBoss scripts, as opposed to m_ExternJBossDir, the JBoss server home whose bin and
	 * standalone.xml the scripts and port updates use.
	 */
	private String m_JBossDir = "";
	private String m_ExternJBossDir = "";
	private String m_BackupDir = "";
	private String m_HTTP_Port = "";
	private String m_Java_Home = "";
	private String m_ShortCutDir = "";
	private String m_iconFile = "";

	private String m_ProductKey = "";
	private String m_configPath = "";
	
	/**
	 * Static, so the list is shared by every instance of this action; init() and install() read
	 * entries into it, createBackup() replaces it with an empty vector, and saveInstalledFiles()
	 * writes it back out.
	 */
	private static Vector<String> m_InstalledFiles = new Vector<String>();

	private InstallableUnit m_iu = null;

	public boolean skip() {
		return false;
	}

	/**
	 * Must run before any other instance method, because every path below is derived here and the
	 * other methods read these fields without checking them.
	 */
	private void init() throws Exception {
		m_iu = m_support.getCurrentIU();
		m_DestinationDirectory = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
		m_ExternJBossDir = m_support.substitute("JBOSS_INSTALL_DIR");
		// An empty JBOSS_INSTALL_DIR falls back to the directory recorded in the Properties.txt of
		// an existing JBoss IU; if none is found this stays empty and the config path becomes
		// relative.
		if(m_ExternJBossDir.isEmpty()){
			m_ExternJBossDir = getJBossDir(m_support);
		}		
		// For example, a destination of /opt/app and an IU key of JBoss give /opt/app/JBoss, which
		// is also where the start and stop scripts are written.
		m_JBossDir = m_DestinationDirectory + File.separator + m_iu.getKey();
		m_ProductKey = m_support.substitute("INSTALLER_PRODUCT_KEY");
		m_eseStartPath = m_JBossDir + File.separator + "eseJBoss_start";
		m_eseStopPath = m_JBossDir + File.separator + "eseJBoss_stop";
		if (GeneralUtils.isWindows()) {
			m_eseStartPath += ".bat";
			m_eseStopPath += ".bat";
		} else {
			m_eseStartPath += ".sh";
			m_eseStopPath += ".sh";
		}
		m_Java_Home = m_support.substitute("INSTALLER_JAVA_HOME");
		m_configPath = m_ExternJBossDir + File.separator + "standalone" + File.separator + "configuration" + File.separator + "standalone.xml";
		m_HTTP_Port = m_support.substitute("JBOSS_HTTP_PORT");
		m_ShortCutDir = m_support.substitute("INSTALLER_USER_SHORTCUTS");
		m_iconFile = GeneralUtils.fixFileName(m_DestinationDirectory + "/JBoss/resources/favicon.ico");
		
		InstallerUtils.readInstalledFiles(m_DestinationDirectory + File.separator + "JBoss" + File.separator + "InstalledFiles", m_InstalledFiles);
	}

	public void install() throws Exception {
		try {
			init();
			LogFile.Log("Init JBoss installation", 0);

			String progstatus = InstallerUtils.getLabel(m_support, "L_READ_INSTALLED_FILES"); //$NON-NLS-1$
			m_support.setProgressStatusText(progstatus);
			String instFileName = m_DestinationDirectory + File.separator
					+ "JBoss" + File.separator + "InstalledFiles";
			// An IU already registered under Key "JBoss" is preferred as the source of the
			// installed-files list; otherwise the list under the destination's JBoss folder is
			// used.
			InstallableUnits ius = FindExistingIUs.getExistingIUs();
			InstallableUnit ju = null;

			if (ius != null) {
				ju = ius.containsValue("Key", "JBoss");
			}

			progstatus = InstallerUtils.getLabel(m_support, "L_READ_INSTALLED_FILES"); //$NON-NLS-1$
			m_support.setProgressStatusText(progstatus);

			if (ju != null) {
				InstallerUtils.readInstalledFiles(ju.getDir() + File.separator
						+ "InstalledFiles", m_InstalledFiles);
			} else {
				InstallerUtils.readInstalledFiles(instFileName, m_InstalledFiles);
			}
			// Taken after both reads into the shared list, so a non-zero count means an earlier
			// install left files behind and triggers the backup below.
			int existingInstFiles = m_InstalledFiles.size();
			m_support.setProgressStatusText(""); //$NON-NLS-1$

			InstallableUnits sius = FindIUs.getIUs();
			String srcFolder = sius.getPropertyValueForKeyValue("JBoss", "Dir");

			InstallerUtils.installLanguage(m_support, srcFolder, m_JBossDir);
			LogFile.Log("Stop Jboss", 0);
			progstatus = InstallerUtils.getLabel(m_support, "L_STOP_JBOSS"); //$NON-NLS-1$
			m_support.setProgressStatusText(progstatus);
			// The server is stopped before backing up or copying, so files held by a running
			// server are not touched; stopServer keeps asking the user until the stop script
			// reports success.
			stopServer(m_support);
			m_support.setProgressStatusText(""); //$NON-NLS-1$

			if (existingInstFiles != 0) {
				// For example, version 5.1 and build 20 give <destination>/Backups/JBoss_5.1_20.
				m_BackupDir = m_DestinationDirectory + File.separator + "Backups"
						+ File.separator + "JBoss_"
						+ m_support.substitute("INSTALLER_PRODUCT_VERSION_NUMBER") + "_"
						+ m_support.substitute("INSTALLER_PRODUCT_BUILD_NUMBER");
				createBackup();
			}

			// Runs after createBackup, which has emptied m_JBossDir and reset m_InstalledFiles, so
			// the list saved below holds only this installation's files.
			InstallerUtils.copyFilesFromCopyList(m_support, srcFolder, m_JBossDir, m_InstalledFiles);
			createJBossStart();
			createJBossStop(m_support);
			LogFile.Log("Number of existing installed files: "
					+ existingInstFiles, 0);
			updateProperties();

			// The port rewrite comes before the address rewrite, so updateIP edits the file that
			// setPortNumber has just written.
			updatePorts(m_support, m_configPath);
			updateIP(m_support, m_configPath);

			InstallerUtils.saveInstalledFiles(instFileName, m_InstalledFiles);
			createShortcuts();
			LogFile.Log("JBoss installed successfully", 0);
		} catch (IOException e) {
			handleException(e);
		}
	}

	public void uninstall() throws Exception {
		try {
			init();
			LogFile.Log("Init JBoss uninstall", 0);

			String instFileName = m_DestinationDirectory + File.separator
					+ "JBoss" + File.separator + "InstalledFiles";
			// Read from standalone.xml before anything is removed, because removeShortcuts builds
			// shortcut names from this port and must match the names createShortcuts used.
			m_HTTP_Port = getPortNumber(m_configPath, WebserverPorts.HTTP_PORT);
			String progstatus = InstallerUtils.getLabel(m_support, "L_STOP_JBOSS"); //$NON-NLS-1$
			m_support.setProgressStatusText(progstatus);
			stopServer(m_support);
			m_support.setProgressStatusText(""); //$NON-NLS-1$
			String uninstall_all = m_support
					.substitute("INSTALLER_U_UNINST_ALL"); //$NON-NLS-1$
			// A value of "1" wipes the whole m_JBossDir; any other value removes only the paths
			// listed in the installed-files list and then deletes that list file.
			if (uninstall_all.equals("1")) {
				progstatus = InstallerUtils.getLabel(m_support, "M_REMOVING_ALL"); //$NON-NLS-1$
				m_support.setProgressStatusText(progstatus);
				GeneralUtils.removeAllFilesAndFolders(GeneralUtils.fixFileName(m_JBossDir), false);
				m_support.setProgressStatusText(""); //$NON-NLS-1$
			} else {
				progstatus = InstallerUtils.getLabel(m_support, "L_READ_INSTALLED_FILES"); //$NON-NLS-1$
				m_support.setProgressStatusText(progstatus); 
				InstallerUtils.readInstalledFiles(instFileName, m_InstalledFiles);
				progstatus = InstallerUtils.getLabel(m_support, "M_REMOVING_ALL"); //$NON-NLS-1$
				m_support.setProgressStatusText(progstatus);
				InstallerUtils.removeInstalledFiles(m_support.substitute("INSTALLER_USER_INSTALL_DIR"), m_InstalledFiles, m_ProductKey, true);
				m_InstalledFiles = null;
				File instFile = new File(instFileName);
				if (instFile.exists()) {
					if (!instFile.delete()) {
						LogFile.Log("Cannot delete " + instFileName, 30);
					}
				}
			}
			// Accepts any entry whose name starts with "JBoss_", matching the naming used for
			// backup folders.
			class BackupFilter implements FilenameFilter { 
				   public boolean accept(File dir, String name) { 
				      if(name.startsWith("JBoss_")){
				         return true;
				      }
				      return false;
				   } 
				}
			// Only direct entries of the destination directory are listed and filtered; each match
			// is then removed recursively.
			String[] fileList = (new File(m_DestinationDirectory)).list(new BackupFilter());
			progstatus = InstallerUtils.getLabel(m_support, "L_REMOVE_BACKUP"); //$NON-NLS-1$
			m_support.setProgressStatusText(progstatus);
			for (int i = 0; i < fileList.length; i++){
				GeneralUtils.removeAllFilesAndFolders(GeneralUtils.fixFileName(m_DestinationDirectory + File.separator + fileList[i]), false);
			}
			GeneralUtils.removeAllEmptyFolders(m_JBossDir, false);
			m_support.setProgressStatusText(""); //$NON-NLS-1$
			// JBoss shortcuts
			removeShortcuts();
			LogFile.Log("JBoss uninstalled successfully", 0);
		} catch (IOException e) {
			handleException(e);
		}
	}

	/**
	 * Returns the port attribute text of the socket-binding named after the requested enum value,
	 * or "" when the file cannot be read or no binding matches; errors are logged, not thrown.
	 */
	public static String getPortNumber(String configPath, WebserverPorts webserverport) {
		String port = "";
		InstallerXML xmlService = new InstallerXML();
		try {
			Document doc = xmlService.readDocument(configPath);
			// optional, but recommended
			doc.getDocumentElement().normalize();
			NodeList socketBindingAttr = doc.getElementsByTagName("socket-binding-group");
			Node portValue = null;
			// Each socket-binding-group overwrites portValue, so with several groups the result
			// comes from the last group, even when that group has no match.
			for (int i = 0; i < socketBindingAttr.getLength(); i++) {
				Node nNode = socketBindingAttr.item(i);
				switch (webserverport) {
				case MANAGEMENT_NATIVE_PORT:
					portValue = getPort((Element)nNode, "management-native");
					break;
				case MANAGEMENT_HTTP_PORT:
					portValue = getPort((Element)nNode, "management-http");
					break;
				case MANAGEMENT_HTTPS_PORT:
					portValue = getPort((Element)nNode, "management-https");
					break;
				case AJP_PORT:
					portValue = getPort((Element)nNode, "ajp");
					break;
				case HTTP_PORT:
					portValue = getPort((Element)nNode, "http");
					break;
				case HTTPS_PORT:
					portValue = getPort((Element)nNode, "https");
					break;
				case REMOTING_PORT:
					portValue = getPort((Element)nNode, "remoting");
					break;
				case RECOVERY_ENVIRONMENT_PORT:
					portValue = getPort((Element)nNode, "txn-recovery-environment");
					break;
				case STATUS_MANAGER_PORT:
					portValue = getPort((Element)nNode, "txn-status-manager");
					break;

				default:
					break;
				}
			}
			if (portValue != null) {
				port = portValue.getTextContent();
				// Management ports hold an expression with a default;
				// "${jboss.management.http.port:9990}" is cut between the first ':' and the last
				// '}' to give "9990".
				if(port.contains("jboss.management")){
					port = port.substring(port.indexOf(":") + 1, port.lastIndexOf("}"));
				}				
				LogFile.Log("Found port for " + webserverport + ": " + portValue, 0);
			}
		} catch (Exception e) {
			LogFile.Log(e.getMessage(), 20, e.getStackTrace());
		}		
		return port;
	}
	
	/**
	 * Reads the file, sets the port attribute of the matching socket-binding in every
	 * socket-binding-group, and writes the whole document back; any failure is logged and the file
	 * is left as it was.
	 */
	public static void setPortNumber(String configPath, WebserverPorts webserverport, String portNumber) {
		InstallerXML xmlService = new InstallerXML();
		try {
			Document doc = xmlService.readDocument(configPath);
			// optional, but recommended
			doc.getDocumentElement().normalize();
			NodeList socketBindingAttr = doc.getElementsByTagName("socket-binding-group");
			String portValueStr = "";
			for (int i = 0; i < socketBindingAttr.getLength(); i++) {
				Node nNode = socketBindingAttr.item(i);
				switch (webserverport) {
				case MANAGEMENT_NATIVE_PORT:
					// Management ports keep the expression form so a system property can still
					// override them; for example, portNumber "8999" yields
					// "${jboss.management.native.port:8999}".
					portValueStr ="${jboss.management.native.port:9999}";
					portValueStr = portValueStr.replace("9999", portNumber);
					setPort((Element)nNode, "management-native", portValueStr);
					break;
				case MANAGEMENT_HTTP_PORT:
					portValueStr = "${jboss.management.http.port:9990}";
					portValueStr = portValueStr.replace("9990", portNumber);
					setPort((Element)nNode, "management-http", portValueStr);
					break;
				case MANAGEMENT_HTTPS_PORT:
					portValueStr = "${jboss.management.https.port:9443}";
					portValueStr = portValueStr.replace("9443", portNumber);
					setPort((Element)nNode, "management-https", portValueStr);
					break;
				case AJP_PORT:
					setPort((Element)nNode, "ajp", portNumber);
					break;
				case HTTP_PORT:
					setPort((Element)nNode, "http", portNumber);
					break;
				case HTTPS_PORT:
					setPort((Element)nNode, "https", portNumber);
					break;
				case REMOTING_PORT:
					setPort((Element)nNode, "remoting", portNumber);
					break;
				case RECOVERY_ENVIRONMENT_PORT:
					setPort((Element)nNode, "txn-recovery-environment", portNumber);
					break;
				case STATUS_MANAGER_PORT:
					setPort((Element)nNode, "txn-status-manager", portNumber);

				default:
					break;
				}
			}
			// createXMLString takes no document, so it serialises what xmlService read in
			// readDocument; the setPort edits above must be made on that document before this
			// call.
			xmlService.writeXMLtoFile(configPath, xmlService.createXMLString(4, 65));
			LogFile.Log("Set port for " + webserverport + " to " + portNumber, 0);
		} catch (Exception e) {
			LogFile.Log(e.getMessage(), 20, e.getStackTrace());
		}
	}
	
	/**
	 * Each enum name forms a substitution key, such as JBOSS_HTTP_PORT for HTTP_PORT, and each
	 * port triggers its own full read and write of the config file.
	 */
	private static void updatePorts(InstallerSupport m_support, String configPath) {
		for (WebserverPorts port : WebserverPorts.values()) {
			String portNumber = m_support.substitute("JBOSS_" + port.toString());
			setPortNumber(configPath, port, portNumber);
		}
	}

	/**
	 * Loops until checkServerRunning reports no server or the stop script exits 0 with "SUCCESS"
	 * on its first output line; on any other result it shows an info dialog with only an OK button
	 * and then checks again.
	 */
	protected static void stopServer(InstallerSupport support) throws Exception {
		String cmd = ""; //$NON-NLS-1$
		List<String> output  = new ArrayList<String>();
		int status;
		int retries = 1;
		try {
			boolean jboss_running = true;
			while (jboss_running) {
				boolean running = checkServerRunning(support);
				if (running) {
					cmd = createJBossStop(support);
					status = GeneralUtils.executeCmd(cmd, null, null, true, 0L, output);
					// The Unix stop script prints "SUCCESS" only when it signalled at least one
					// process, so a server seen as running whose process the script did not find
					// still leads to the dialog.
					if(status !=0 || (! output.get(0).contains("SUCCESS"))){
						ChoiceDialog dialog = new ChoiceDialog();
						String msg = InstallerUtils.getLabeln(support,
								"M_JBOSS_RUNNING", new String[0]);
						String lbl = InstallerUtils.getLabel(support, "L_INFO");
						String lblStop = InstallerUtils.getLabel(support, "L_OK");
						Vector<String> vect = new Vector<String>();
						vect.addElement(lblStop);
						dialog.create(lbl, msg, vect);
					}else{
						jboss_running = false;
					}
				} else {
					jboss_running = false;
				}
			}
		} catch (Exception ex) {
			LogFile.Log("Stopping JBoss server failed: " + ex.getMessage(), 20, ex.getStackTrace());
			throw ex;
		}
	}

	/**
	 * Writes a small script into the installer's JBoss folder that prints the id of a java process
	 * started from the server's modules directory, runs it, and returns true when the printed id
	 * parses to a number above zero.
	 */
	protected static boolean checkServerRunning(InstallerSupport support) throws Exception {
		String extern_jboss_dir = support.substitute("JBOSS_INSTALL_DIR");
		String jboss_dir = support.substitute("INSTALLER_USER_INSTALL_DIR") + File.separator + "JBoss";
		int rc = 0;
		String rv = "";
		String cmd = "";
		List<String> output  = new ArrayList<String>();
		String pid = "0";
		try{
			if (extern_jboss_dir.isEmpty()) {
				extern_jboss_dir = getJBossDir(support);
			}
			File dir = new File(jboss_dir);
			// Created here because the check script is written into this folder and the command is
			// run with it as the working directory.
			if (!dir.exists()) {
				dir.mkdirs();
			}

			String bin_path = extern_jboss_dir + File.separator + "bin";
			String scriptName = "checkrunning.bat";
			if (!GeneralUtils.isWindows()) {
				scriptName = jboss_dir + File.separator + "checkrunning.sh";
				StringBuffer script = new StringBuffer();
				FileWriter fw = new FileWriter(scriptName);
				script.append("#!/bin/sh")
					.append(GeneralUtils.endLine());
				// Keeps only processes whose command line contains <JBoss home>/modules and
				// "-server", and prints their second ps column, the process id.
				script.append("ps -ef | grep " + extern_jboss_dir + "/modules | grep -server | awk '{print $2}'")
					.append(GeneralUtils.endLine());
				fw.write(script.toString());
				fw.close();
				LogFile.Log("File created: " + scriptName, 0);
				cmd = "ksh " + scriptName;
			} else {
				StringBuffer script = new StringBuffer();
				scriptName = jboss_dir + File.separator + scriptName;
				FileWriter fw = new FileWriter(scriptName);
				script.append("@echo off").append(GeneralUtils.endLine());
				script.append("cd ").append(bin_path).append(GeneralUtils.endLine());
				// WMIC's LIKE takes WQL string literals, where a backslash must be doubled, and %%
				// becomes a single % wildcard when the batch file runs.
				script.append("WMIC process where (Name = \"java.exe\" AND CommandLine LIKE \"%%" + doubleBackslash(extern_jboss_dir) + "\\\\modules%%\" ) get ProcessId /VALUE")
					.append(GeneralUtils.endLine());
				fw.write(script.toString());
				fw.close();
				LogFile.Log("File created: " + scriptName, 0);
				// Only the bare script name is given; it is found because executeCmd runs with
				// jboss_dir as its working directory.
				cmd = "cmd /c " + "checkrunning.bat";
			}
		} catch (Exception ex) {
			LogFile.Log(ex.getMessage(), 20, ex.getStackTrace());
			throw ex;
		}
		try {
			rc = GeneralUtils.executeCmd(cmd, null, new File(jboss_dir), true, 0L, output);
			// A non-zero exit with an empty second output entry means not running; a non-zero exit
			// with text there is rethrown as an error.
			if (rc != 0) {
				if (output.get(1).isEmpty()) {
					return false;
				} else {
					//Error executing check for running JBoss
					rv = "Error executing " + cmd;
					LogFile.Log(rv, 20);
					throw new Exception(rv);
				}
			} else {
				// On Windows the id is the text after "ProcessId=" on the first output entry;
				// elsewhere the whole trimmed first entry, so "  4321 " becomes pid 4321, and an
				// empty entry leaves pid at "0", meaning not running.
				if (GeneralUtils.isWindows()) {
					String procid = "ProcessId=";
					int idx = output.get(0).indexOf(procid);
					if (idx > 0) {
						idx += procid.length(); 
						pid = output.get(0).substring(idx).trim();
					}
				} else {
					if (! output.get(0).isEmpty()) {
						pid = output.get(0).trim();
					}
				}
				if(Integer.parseInt(pid) <=0){
					return false;
				}
				//JBoss is running
				return true;
			}
		} catch (Exception e) {
			LogFile.Log("Check for running JBoss failed: " + e.getMessage(), 20, e.getStackTrace());
			throw e;
		}
	}

	/**
	 * Returns the install_dir_w or install_dir_u value, chosen by platform, from the
	 * Properties.txt of an existing JBoss IU, or "" when no such IU exists or the file cannot be
	 * read.
	 */
	protected static String getJBossDir(InstallerSupport support) {
		String result = "";
		InstallableUnit iu1 = FindExistingIUs.getExistingIU(support, "JBoss");
		if (iu1 != null) {
			String propfName = iu1.getDir() + File.separator + "Properties.txt";
			try {
				if (GeneralUtils.isWindows()) {
					result = GeneralUtils.readPropertyFromFile("install_dir_w", propfName);
				} else {
					result = GeneralUtils.readPropertyFromFile("install_dir_u", propfName);
				}
			} catch (IOException e) {
				LogFile.Log(e.getMessage(), 30, e.getStackTrace());
			}
		}
		return result;
	}

	/**
	 * Regenerates the platform stop script under <install dir>/JBoss on each call and returns the
	 * command that runs it; the script is rewritten even when it already exists.
	 */
	private static String createJBossStop(InstallerSupport support) throws Exception {
		String cmd = "";
		try {
			String jboss_dir = support.substitute("INSTALLER_USER_INSTALL_DIR") + File.separator + "JBoss";
			if (jboss_dir.isEmpty()) {
				InstallableUnit iu = FindExistingIUs.getExistingIU(support, "JBoss");
				if (iu != null) {
					jboss_dir = iu.getDir();
				}
			}
			File dir = new File(jboss_dir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String shFile = "";
			String batFile = "";
			if(!GeneralUtils.isWindows()){
				// Unix scripts are started through ksh, so the script needs no execute permission.
				shFile = jboss_dir + File.separator + "eseJBoss_stop.sh";
				createEseJBossStopForU(shFile);
				cmd = "ksh " + shFile;
			}else{
				batFile = "eseJBoss_stop.bat";
				shFile = jboss_dir + File.separator + batFile;
				createEseJBossStopForW(shFile,jboss_dir);
				cmd = "cmd /c" + jboss_dir + File.separator + batFile;
			}			
		} catch (Exception ex) {
			LogFile.Log(ex.getMessage(), 20, ex.getStackTrace());
			throw ex;
		}
		return cmd;
	}

	/**
	 * Create eseJBoss_stop.sh file
	 * 
	 * @param shFile
	 * @throws Exception
	 */
	private static void createEseJBossStopForU(String shFile) throws Exception {
		
		// The generated script escalates through three passes over the standalone server
		// processes, sending HUP, then TERM, then KILL with a one-second pause between passes; _id
		// keeps the last id signalled so the closing message can tell whether any process was
		// found.
		StringBuffer script = new StringBuffer();
		FileWriter fw = new FileWriter(shFile);
		script.append("#!/bin/sh").append(GeneralUtils.endLine());
		//Assign global variable whose value represent the Process ID with clean/empty value
		script.append("_id=").append(GeneralUtils.endLine());
		//Traverse "ps -ef" ProcessID and issue an kill signal type as "HUP"
		script.append("for die1 in `ps -ef | grep standalone | grep -server | awk '{print $2}'`").append(GeneralUtils.endLine());
		script.append("do").append(GeneralUtils.endLine());
		script.append("kill -1 ${die1} >>/dev/null 2>&1").append(GeneralUtils.endLine());
		script.append("_id=${die1}").append(GeneralUtils.endLine());
		script.append("done").append(GeneralUtils.endLine());
		//sleep for a second to ensure that kill signal has been properly processed
		script.append("sleep 1").append(GeneralUtils.endLine());
		//Check to the process ID if killed successfully, else issue an kill signal type as "SIGTERM"
		script.append("for die2 in `ps -ef | grep standalone | grep -server | awk '{print $2}'`").append(GeneralUtils.endLine());
		script.append("do").append(GeneralUtils.endLine());
		script.append("kill -15 ${die2} >>/dev/null 2>&1").append(GeneralUtils.endLine());
		script.append("_id=${die2}").append(GeneralUtils.endLine());
		script.append("done").append(GeneralUtils.endLine());
		//sleep for a second to ensure that kill signal has been properly processed
		script.append("sleep 1").append(GeneralUtils.endLine());
		//Check to the process ID if killed successfully, else issue an kill signal type as "SIGKILL"
		script.append("for die3 in `ps -ef | grep standalone | grep -server | awk '{print $2}'`").append(GeneralUtils.endLine());
		script.append("do").append(GeneralUtils.endLine());
		script.append("kill -9 ${die3} >>/dev/null 2>&1").append(GeneralUtils.endLine());
		script.append("_id=${die3}").append(GeneralUtils.endLine());
		script.append("done").append(GeneralUtils.endLine());
		//Display message base on shell output
		script.append("if [ \"x$_id\" = \"x\" ]; then").append(GeneralUtils.endLine());
		script.append("echo \"No Instance(s) Available.\"").append(GeneralUtils.endLine());
		script.append("else").append(GeneralUtils.endLine());
		script.append("echo \"SUCCESS: Sent termination signal to the process with PID $_id .\"").append(GeneralUtils.endLine());
		script.append("fi").append(GeneralUtils.endLine());
		// The script always exits 0, so stopServer relies on the SUCCESS text, not the exit code,
		// to know whether a process was signalled.
		script.append("exit 0");

		fw.write(script.toString());
		fw.close();
		LogFile.Log("File created: " + shFile, 0);
	}

	/**
	 * Create eseJBoss_stop.bat file
	 * 
	 * @param batFile
	 * @param jboss_dir
	 * @throws Exception
	 */
	private static void createEseJBossStopForW(String batFile, String jboss_dir) throws Exception {
		// The two temp file names are random UUIDs fixed when the script is generated, so every
		// run of a given script writes to the same pair of files.
		String tempDir = System.getProperty("java.io.tmpdir");
		String unsorted = tempDir + File.separator +  UUID.randomUUID();
		String sorted = tempDir + File.separator + UUID.randomUUID();
		StringBuffer script = new StringBuffer();
		FileWriter fw = new FileWriter(batFile);
		
		// The script finds the cmd.exe window running standalone.bat rather than the java process,
		// reverse-sorts the WMIC output so the for loop ends holding a ProcessId line, and kills
		// that window's process.
		script.append("@echo off").append(GeneralUtils.endLine());
		script.append("cd ").append(jboss_dir).append(GeneralUtils.endLine());
		//Obtain the list of Process ID same to command prompt (standalone.bat)
		script.append("WMIC process where ^(Name = \"cmd.exe\" AND CommandLine LIKE \"%%standalone.bat%%\" ^) get ProcessId /VALUE >" + unsorted).append(GeneralUtils.endLine());
		//Sort the content of the file and get the latest command prompt
		script.append("sort /R <" + unsorted + " >" + sorted).append(GeneralUtils.endLine());
		//Take the process entry from the sorted file
		script.append("for /f %%x in (" + sorted  + ") do set VAR=%%x").append(GeneralUtils.endLine());
		//Strip the "ProcessId=" prefix to get the numeric Process ID
		script.append("set pid=%VAR:~10%").append(GeneralUtils.endLine());
		//Delete temporary files
		script.append("del " + unsorted).append(GeneralUtils.endLine());
		script.append("del " + sorted).append(GeneralUtils.endLine());
		//Terminate JBoss application using Process ID
		script.append("TASKKILL /PID %pid%").append(GeneralUtils.endLine());

		fw.write(script.toString());
		fw.close();
		LogFile.Log("File created: " + batFile, 0);
	}

	private static void updateIP(InstallerSupport support, String configPath) throws IOException {
		BufferedReader br = null;
		String line = null;
		String newFile = "";
		try {
			br = new BufferedReader(new FileReader(configPath));
			line = br.readLine();
			while (line != null) {
				if (line.contains("127.0.0.1")) {
					line = line.replace("127.0.0.1", "0.0.0.0");
				}
				// The file is built up in memory so the reader can be closed before the same path
				// is reopened for writing.
				newFile += line;
				newFile += GeneralUtils.endLine();
				line = br.readLine();
			}
			br.close();
			FileWriter fw = new FileWriter(configPath);
			fw.write(newFile);
			fw.close();
			LogFile.Log(configPath + ". ip address 127.0.0.1 replaced with 0.0.0.0", 0);
		} catch (IOException e) {
			LogFile.Log(e.getMessage(), 20, e.getStackTrace());
			throw e;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				LogFile.Log("Cannot close " + configPath, 30);
			}
		}
	}

	/**
	 * Searches every socket-binding element below the group and returns the port attribute node of
	 * the first one whose name, in lower case, equals key; returns null when none matches or the
	 * match has no port attribute.
	 */
	private static Node getPort(Element element, String key) {
		Node nVal = null;
		NodeList kids = element.getElementsByTagName("socket-binding");
		Element keyValue = null;
		for (int j = 0; j < kids.getLength(); j++) {
			Node bNode = kids.item(j);
			NamedNodeMap bAttr = bNode.getAttributes();
			Node keyNode = bAttr.getNamedItem("name");
			if (keyNode != null && keyNode.getTextContent().toLowerCase().equals(key)) {
				nVal = bAttr.getNamedItem("port");
				break;
			}
		}
		return nVal;
	}

	/**
	 * A matching binding that has no port attribute makes getNamedItem return null and throws
	 * NullPointerException, which setPortNumber's catch logs, so the file is then not written.
	 */
	private static void setPort(Element element, String key, String portNumber) {
		Element keyValue = null;
		NodeList kids = element.getElementsByTagName("socket-binding");
		Element keyValueElement = null;
		for (int j = 0; j < kids.getLength(); j++) {
			Node bNode = kids.item(j);
			NamedNodeMap bAttr = bNode.getAttributes();
			Node keyNode = bAttr.getNamedItem("name");
			if (keyNode != null && keyNode.getTextContent().toLowerCase().equals(key)) {
				bAttr.getNamedItem("port").setNodeValue(portNumber);
				break;
			}
		}
	}

	/**
	 * The start script changes into the JBoss home bin directory, sets JAVA_HOME to the
	 * installer's Java, and starts standalone in the background (nohup on Unix, start on Windows),
	 * so running it does not block.
	 */
	private void createJBossStart() throws Exception {
		StringBuffer script = new StringBuffer();
		BufferedReader br = null;
		try {
			if (!GeneralUtils.isWindows()) {
				script.append("#!/bin/sh").
						append(GeneralUtils.endLine());
				script.append("cd ").append(m_ExternJBossDir).append("/bin").
						append(GeneralUtils.endLine());
				script.append("JAVA_HOME=").append(m_Java_Home).append(";export JAVA_HOME").
						append(GeneralUtils.endLine());
				script.append("nohup ./standalone.sh >/dev/null 2>&1 &");
			} else {
				script.append("cd ").append(m_ExternJBossDir).append("\\bin").
						append(GeneralUtils.endLine());
				script.append("set JAVA_HOME=").append(m_Java_Home).
						append(GeneralUtils.endLine());
				script.append("start standalone.bat").
						append(GeneralUtils.endLine());
			}
			FileWriter fw = new FileWriter(m_eseStartPath);
			fw.write(script.toString());
			fw.close();
			LogFile.Log(m_eseStartPath + ". JAVA_HOME set to " + m_Java_Home, 0);
		} catch (IOException e) {
			LogFile.Log(e.getMessage(), 20, e.getStackTrace());
			throw e;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				LogFile.Log("Cannot close " + m_eseStartPath, 30);
			}
		}
	}

	/**
	 * An existing backup folder of the same version and build is emptied first, then m_JBossDir is
	 * copied into it and cleared, and the installed-files list is reset so the new copy step
	 * starts with no entries.
	 */
	private void createBackup() throws Exception {
		File backupDir = new File(m_BackupDir);
		if (!backupDir.exists()) {
			backupDir.mkdir();
		}
		if (backupDir.exists()) {
			String progstatus = InstallerUtils.getLabel(m_support, "L_REMOVE_BACKUP"); //$NON-NLS-1$
			m_support.setProgressStatusText(progstatus);
			LogFile.Log("Remove old backup in " + m_BackupDir, 0);
			GeneralUtils.removeAllFilesAndFolders(m_BackupDir, false);
		}
		String progstatus = InstallerUtils.getLabel(m_support, "L_CREATE_BACKUP"); //$NON-NLS-1$
		m_support.setProgressStatusText(progstatus);
		LogFile.Log("Create backup in " + m_BackupDir, 0);
		InstallerUtils.copyAllFilesAndFolders(m_support, m_JBossDir, m_BackupDir, true);
		GeneralUtils.removeAllFilesAndFolders(m_JBossDir, false);
		m_InstalledFiles = new Vector<String>();
		m_support.setProgressStatusText(""); //$NON-NLS-1$
	}

	/**
	 * Picks the first unset piece of state (support, destination, JBoss dir) as the message, else
	 * the localised E_JBOSS_INSTALL_ERROR label, appends the exception text, and aborts through
	 * InstallerUtils.
	 */
	private void handleException(Exception e) throws Exception {
		String exMsg = "";
		LogFile.Log(e.getMessage(), 10);
		if (m_support == null) {
			exMsg = "Support instance is null";
			LogFile.Log(exMsg, 10);
		} else if (m_DestinationDirectory == null || m_DestinationDirectory.equals("")) {
			exMsg = "Destination directorty not set";
			LogFile.Log(exMsg, 10);
		} else if (m_JBossDir == null || m_JBossDir.equals("")) {
			exMsg = "JBoss dir not set";
			LogFile.Log(exMsg, 10);
		} else {
			exMsg = InstallerUtils.getLabel(m_support, "E_JBOSS_INSTALL_ERROR"); //$NON-NLS-1$
		}
		InstallerUtils.abort(m_support, exMsg + "; " + e.getMessage(), e);
	}

	/**
	 * Each value in the JBossProperties map is run through substitute() before being written into
	 * Properties.txt in m_JBossDir; a write failure is only logged, so installation continues.
	 */
	private void updateProperties() {
		String propFName = "Properties.txt";
		Properties propFile = JBossProperties.definePropertiesMap();
		Properties loaded = new Properties();
		Enumeration e = propFile.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String value = (String) propFile.get(key);
			String value1 = m_support.substitute(value);
			loaded.put(key, value1);
		}
		try {
			InstallerUtils.updatePropertiesFile(propFName, m_JBossDir, m_JBossDir, loaded);
		} catch (Exception e1) {
			LogFile.Log(e1.getMessage(), 20, e1.getStackTrace());
		}
	}

	/**
	 * Declaration order sets the order in which updatePorts applies ports, and each name forms a
	 * JBOSS_<name> substitution key, so renaming a constant changes which installer variable is
	 * read.
	 */
	public enum WebserverPorts {
		MANAGEMENT_NATIVE_PORT,
		MANAGEMENT_HTTP_PORT,
		MANAGEMENT_HTTPS_PORT,
		AJP_PORT,
		HTTP_PORT,
		HTTPS_PORT,
		REMOTING_PORT,
		RECOVERY_ENVIRONMENT_PORT,
		STATUS_MANAGER_PORT;
	}
	
	/**
	 * Maps the Windows script file names to the labels used as shortcut names; getLinkFiles is the
	 * same map for the .sh scripts.
	 */
	private Hashtable<String, String> getShortcutFiles() {
		Hashtable<String, String> files = new Hashtable<String, String>();
		files.put("eseJBoss_start.bat", InstallerUtils.getLabel(m_support, "S_STARTUP"));
		files.put("eseJBoss_stop.bat", InstallerUtils.getLabel(m_support, "S_SHUTDOWN"));
		return files;
	}

	private Hashtable<String, String> getLinkFiles() {
		Hashtable<String, String> files = new Hashtable<String, String>();
		files.put("eseJBoss_start.sh", InstallerUtils.getLabel(m_support, "S_STARTUP"));
		files.put("eseJBoss_stop.sh", InstallerUtils.getLabel(m_support, "S_SHUTDOWN"));
		return files;
	}
	
	private void createShortcuts() {
		String linkDir = GeneralUtils.fixFileName(m_ShortCutDir + File.separator + "JBoss");
		String portnum = getPortNumber(m_configPath, WebserverPorts.MANAGEMENT_HTTP_PORT);
		String lnkName = InstallerUtils.getLabel(m_support, "S_JBOSS_MANAGER") + " (on port " + portnum + ")";
		String httpURL = "http://localhost:" + portnum +"/console";
		LogFile.Log("Create shortcut: " + linkDir + " to " + httpURL, 0);
		(new File(linkDir)).mkdirs();
		GeneralUtils.CreateInternetShortcut(linkDir + File.separator + lnkName, httpURL, m_iconFile);
		Hashtable<String, String> links;
		if (GeneralUtils.isWindows()) {
			links = getShortcutFiles();
		} else {
			links = getLinkFiles();
		}
		Enumeration<String> linkEnum = links.keys();
		while (linkEnum.hasMoreElements()) {
			String lnkFile = linkEnum.nextElement();
			lnkName = links.get(lnkFile);
			lnkName = InstallerUtils.getLabel(m_support, lnkName) + " (on port " + m_HTTP_Port + ")";
			String target = m_JBossDir + File.separator + lnkFile;
			// remove old internet shortcut
			GeneralUtils.deleteFile(new File(linkDir + File.separator + lnkName + ".url"), false);
			lnkName = linkDir + File.separator + lnkName + ".lnk";
			String instDir =  m_support.substitute("INSTALLER_USER_INSTALL_DIR");
			String prodKey = m_support.substitute("INSTALLER_PRODUCT_KEY");
			String uninstallDir = instDir + File.separator + "Uninstall_" + prodKey + File.separator +
					"resources";
			GeneralUtils.CreateShortcut(uninstallDir, lnkName, "C", target, m_JBossDir, "1", m_iconFile, null, null, null);
		}
	}

	/**
	 * Rebuilds the names createShortcuts used and deletes them, then removes empty folders below
	 * the shortcut directory; returns false if any existing shortcut or folder could not be
	 * removed, without stopping early.
	 */
	private boolean removeShortcuts() {
		String linkDir = m_ShortCutDir + File.separator + "JBoss";
		String lnkName = "";
		boolean success = true;
		Hashtable<String, String> links;
		if (GeneralUtils.isWindows()) {
			links = getShortcutFiles();
		} else {
			links = getLinkFiles();
		}
		Enumeration<String> linkEnum = links.keys();
		while (linkEnum.hasMoreElements()) {
			String lnkFile = linkEnum.nextElement();
			lnkFile = links.get(lnkFile);
			lnkName = linkDir + File.separator + lnkFile + " (on port " + m_HTTP_Port + ")";
			lnkFile = lnkName + ".lnk";
			LogFile.Log("Remove shortcut: " + lnkFile, 0);
			File linkFile = new File(lnkFile);
			if (linkFile.exists() && !GeneralUtils.deleteFile(linkFile, false)) {
				LogFile.Log("Cannot delete " + lnkFile, 30);
				success = false;
			}
		}
		// The manager shortcut name is rebuilt from the management HTTP port read from
		// standalone.xml, so removal depends on that file still existing at this point.
		lnkName = InstallerUtils.getLabel(m_support, "S_JBOSS_MANAGER");
		// the manager shortcut is named after the management port
		String lnkFile = linkDir + File.separator + lnkName + " (on port "
				+ getPortNumber(m_configPath, WebserverPorts.MANAGEMENT_HTTP_PORT) + ")";
		if (GeneralUtils.isWindows()) {
			lnkFile += ".url";
		} else {
			lnkFile += ".lnk";
		}
		File linkFile = new File(lnkFile);
		LogFile.Log("Remove shortcut: " + lnkFile, 0);
		if (linkFile.exists() && !GeneralUtils.deleteFile(linkFile, false)) {
			LogFile.Log("Cannot delete " + lnkFile, 30);
			success = false;
		}
		if (!GeneralUtils.removeAllEmptyFolders(linkDir, false)) {
			success = false;
		}
		return success;
	}
	
	/*
	 * double backslash -- used in the Windows check for a running JBoss server
	 */
	private static String doubleBackslash(String source) {
		// Each backslash is written twice, so C:\jboss becomes C:\\jboss; other characters are
		// copied unchanged.
		StringBuffer dbBackslash = new StringBuffer();
		
		for (int i = 0; i < source.length(); i++) {
			char logChar = source.charAt(i);
			if (logChar == '\\') {
				dbBackslash.append('\\');
			}
			dbBackslash.append(logChar);
		}
		return dbBackslash.toString();
	}
}
