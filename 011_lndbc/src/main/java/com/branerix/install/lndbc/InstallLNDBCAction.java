/*
 * Installs and uninstalls the unit registered under the current installable-unit key, driven by
 * the InstallerAction framework through install() and uninstall(). Both entry points first call
 * init(), which reads installer variables into the path fields and rebuilds the CLASSPATH and PATH
 * item lists that later steps add or remove. Install backs up any previous copy, copies files,
 * runs the bundled VC++ redistributables, writes a properties file, registers the ODBC driver in
 * HKLM, and edits environment variables. Uninstall reverses these steps, using the saved
 * InstalledFiles list unless a full removal is requested.
 */
package com.branerix.install.lndbc;

import at.jta.Key;
import at.jta.Regor;

import com.branerix.install.InstallerAction;
import com.branerix.install.InstallerSupport;
import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallableUnits;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class InstallLNDBCAction extends InstallerAction {

	/**
	 * Name of the machine-level environment variable that setUserHome sets and uninstall clears.
	 */
	private static final String LNDBC_USERHOME = "LNDBC_USERHOME";
	/**
	 * Static, so every instance shares it; install and uninstall fill it from the InstalledFiles
	 * list, and install saves it back after copying.
	 */
	private static Vector<String> m_InstalledFiles = new Vector<String>();
	private String m_DestinationDirectory = "";
	private String m_BackupDir = "";
	private String m_key = "";
	/**
	 * The unit folder, install dir plus key; for dir D and key K this is D\K, the root for
	 * copying, backups and the redistributables.
	 */
	private String m_iuDest = "";
	/**
	 * Application folder one level deeper, D\K\K; it holds the jars and DLLs that the CLASSPATH,
	 * PATH and registry entries point to.
	 */
	private String m_AppDest = "";
	private String m_ProductKey = "";
	/**
	 * Set by init(); when true, install also runs the x86 redistributable, writes the Wow6432Node
	 * registry keys and fixes the 32-bit JRE entry in PATH.
	 */
	private boolean m_jvmdll32 = false;
	private Vector<String>	m_classpathItems = new Vector<String>();
	private Vector<String>	m_pathItems = new Vector<String>();
	
	protected InstallableUnit m_iu = null;
			
	@Override
	public boolean skip() {
		return (false);
	}
	
	/**
	 * Must run before any other method because every path built elsewhere depends on the fields
	 * set here.
	 */
	private void init() throws Exception {
       	// check if a 32 bit jvm.dll was found
       	String jvmDll32Found = m_support.substitute("LNDBC_JVMDLL32FOUND");
        // A missing variable counts the same as "1", so the 32-bit steps run unless the installer
        // explicitly sets another value.
        if (jvmDll32Found == null || jvmDll32Found.equals("1"))
        	m_jvmdll32 = true;
        
        // The lists are cleared first so a second init() on the same instance does not add
        // duplicate items.
        m_classpathItems.clear();
        m_pathItems.clear();
        
  		m_DestinationDirectory = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
		m_iu = m_support.getCurrentIU();
		m_key = m_iu.getKey();
		m_iuDest = m_DestinationDirectory + File.separator + m_key;
		m_AppDest = m_DestinationDirectory + File.separator + m_key + File.separator + m_key;
		m_ProductKey = m_support.substitute("INSTALLER_PRODUCT_KEY");
		// For example, install dir D, key K, version 10 and build 3 give D\Backups\K_10_3;
		// uninstall later lists D\Backups for names starting with K.
		m_BackupDir = m_DestinationDirectory + File.separator + "Backups" + File.separator + m_key + "_"
				+ m_support.substitute("INSTALLER_PRODUCT_VERSION_NUMBER")
				+ "_" + m_support.substitute("INSTALLER_PRODUCT_BUILD_NUMBER");
		
		m_classpathItems.add(m_AppDest);
		m_classpathItems.add(m_AppDest + File.separator + "lndbc.jar");
		m_classpathItems.add(m_AppDest + File.separator + "lndbc3p.jar");
		m_classpathItems.add(m_AppDest + File.separator + "jbdb2.jar");
				
		m_pathItems.add(m_AppDest);
	}
	
	@Override
	public void install() throws Exception {
		// Any exception from the steps below goes to handleException, which aborts the
		// installation with a localized message.
		try {
			init();
			LogFile.Log("Init " + m_iu.getExtendedDesc() + " installation",
					0);
			m_support.setProgressStatusText(InstallerUtils.getLabel(m_support,
					"L_READ_INSTALLED_FILES"));
			String installedFilesPath = m_DestinationDirectory
					+ File.separator + m_key + File.separator + "InstalledFiles";
			InstallableUnits ius = FindExistingIUs.getExistingIUs();
			InstallableUnit iu = null;
			// Previously installed files are read only when an existing unit with the same key is
			// found, so a fresh install starts from an empty list.
			if (ius != null)
				iu = ius.containsValue(
						"Key", m_key);
			m_support.setProgressStatusText(InstallerUtils.getLabel(m_support,
					"L_READ_INSTALLED_FILES"));
			if (iu != null) {
				InstallerUtils.readInstalledFiles(installedFilesPath,
						m_InstalledFiles);
			}
			m_support.setProgressStatusText("");
			int size = m_InstalledFiles.size();
			LogFile.Log("Number of existing installed files: " + size,
					0);
			// The backup is taken before the copy so the earlier files are preserved before they
			// are overwritten.
			if (size != 0)
				createBackup();
			String dir = m_iu.getDir();
			InstallerUtils.copyFilesFromCopyList(m_support, dir, m_iuDest,
					m_InstalledFiles);
			m_support.setProgressStatusText(InstallerUtils.getLabel(m_support,
					"L_INSTALL_CONFIGURL"));
			// The x64 redistributable always runs; installRedist only logs its failures, so
			// installation continues either way.
			installRedist(false);
			if (m_jvmdll32)
				installRedist(true);			
			updatePropertiesFile();
			// Saved after the copy and the properties update, so the list that uninstall reads
			// reflects this install.
			InstallerUtils.saveInstalledFiles(installedFilesPath,
					m_InstalledFiles);
			m_support.setProgressStatusText(InstallerUtils.getLabel(m_support,
					"L_INSTALL_REGISTRY"));
			// The 32-bit registration is written before the native one; both use the same driver
			// name under different registry roots.
			if (m_jvmdll32)
				createRegistrySettings(true);
			createRegistrySettings(false);
			m_support.setProgressStatusText(InstallerUtils.getLabel(m_support,
					"L_INSTALL_CLASSPATH"));

			LogFile.Log("Set system classpath items " + m_classpathItems, 0);
			// "-m" is used for the machine store and "-u" for the user store; the user CLASSPATH
			// is touched only if it already has a value, so no new user variable is created.
			InstallerUtils.setEnvVar(m_support, "CLASSPATH", true, "-m", ";", m_classpathItems);
			// check user level CLASSPATH, set only if it exists
			String envp = InstallerUtils.getEnvVar(m_support, "CLASSPATH", "-u");
			if (envp != null && !envp.isEmpty())
			{
				LogFile.Log("Set user classpath items " + m_classpathItems, 0);
				InstallerUtils.setEnvVar(m_support, "CLASSPATH", true, "-u", ";", m_classpathItems);
				
			}
			
			LogFile.Log("Set path items " + m_pathItems, 0);
			InstallerUtils.setEnvVar(m_support, "PATH", true, "-m", ";", m_pathItems);
			// Runs after the PATH items are added, because updateJavaInPath reads the current PATH
			// back and rewrites it as a whole.
			updateJavaInPath(m_support, "PATH", "-m", ";", false);
			if (m_jvmdll32)
				updateJavaInPath(m_support, "PATH", "-m", ";", true);
			setUserHome();
			postInstall();
			m_support.setProgressStatusText("");
			LogFile.Log(m_iu.getExtendedDesc() + " installed successfully",	0);
		} catch (Exception e) {
			handleException(e);
		}
	}

	@Override
	public void uninstall() throws Exception {
		try {
			init();
			LogFile.Log("Init " + m_iu.getExtendedDesc() + " uninstall",
					0);
			String installedFilesPath = m_DestinationDirectory
					+ File.separator + m_key + File.separator + "InstalledFiles";
			// When the full-removal flag is "1", the whole unit folder is deleted without reading
			// the InstalledFiles list.
			if (m_support.substitute("INSTALLER_U_UNINST_ALL")
					.equals("1")) {
				String label = InstallerUtils.getLabel(m_support,
						"M_REMOVING_ALL");
				m_support.setProgressStatusText(label);
				GeneralUtils.removeAllFilesAndFolders(
						GeneralUtils.fixFileName(m_iuDest), false);
				m_support.setProgressStatusText("");
			} else {
				m_support.setProgressStatusText(InstallerUtils.getLabel(
						m_support, "L_READ_INSTALLED_FILES"));
				InstallerUtils.readInstalledFiles(installedFilesPath,
						m_InstalledFiles);
				String label = InstallerUtils.getLabel(m_support,
						"M_REMOVING_ALL");
				m_support.setProgressStatusText(label);
				InstallerUtils.removeInstalledFiles(m_support.substitute("INSTALLER_USER_INSTALL_DIR"), m_InstalledFiles,
						m_ProductKey, true);
				// The shared static list is dropped here; only the install path reads the list
				// again, and it does so through readInstalledFiles.
				m_InstalledFiles = null;
				File iff= new File(installedFilesPath);
				if (iff.exists() && !iff.delete())
					LogFile.Log("Cannot delete " + installedFilesPath, 30);
			}
			// Accepts any entry whose name starts with the key, so backups from every version and
			// build of this unit match, e.g. K_10_3 and K_11_0.
			class BackupFilter implements FilenameFilter {
				@Override
				public boolean accept(File dir, String name) {
					if (name.startsWith(m_key)) {
						return true;
					}
					return false;
				}
			}

			// The parent of m_BackupDir is the Backups folder; list() returns null if that folder
			// does not exist, and then no backups are removed.
			String[] backupList = new File(m_BackupDir + File.separator
					+ "..").list(new BackupFilter());
			if (backupList != null) {
				m_support.setProgressStatusText(InstallerUtils.getLabel(
						m_support, "L_REMOVE_BACKUP"));
				for (int i = 0; i < backupList.length; i++) {
					GeneralUtils.removeAllFilesAndFolders(GeneralUtils
							.fixFileName(m_DestinationDirectory
									+ File.separator + "Backups"
									+ File.separator + backupList[i]), false);
				}
			}

			// Removing empty folders happens after file and backup removal, so folders emptied by
			// those steps are also deleted.
			GeneralUtils.removeAllEmptyFolders(m_iuDest, false);
			m_support.setProgressStatusText(InstallerUtils.getLabel(m_support,
					"L_REMOVE_REGISTRY_SETTINGS"));
			// Both registry views are cleaned regardless of m_jvmdll32; removeRegistrySettings
			// does nothing for keys that cannot be opened.
			removeRegistrySettings(false);
			removeRegistrySettings(true);
			m_support.setProgressStatusText(InstallerUtils.getLabel(m_support,
					"L_REMOVE_CLASSPATH"));
			InstallerUtils.resetEnvVar(m_support, "CLASSPATH", true, "-m", ";", m_classpathItems);
			
			// check user level CLASSPATH
			InstallerUtils.resetEnvVar(m_support, "CLASSPATH", true, "-u", ";", m_classpathItems);
			InstallerUtils.resetEnvVar(m_support, "PATH", true, "-m", ";", m_pathItems);
			
			// LNDBC_USERHOME is cleared as a whole, with no separator and no item list, because it
			// holds a single value.
			InstallerUtils.resetEnvVar(m_support, LNDBC_USERHOME, false, "-m", "", null);
			m_support.setProgressStatusText("");
			LogFile.Log(m_iu.getExtendedDesc() + " uninstalled successfully",
					0);
		} catch (Exception e) {
			// Uninstall errors are reported with their own label instead of going through
			// handleException, then the process is aborted.
			String errorMsg = InstallerUtils.getLabel1(m_support,
					"E_UNINSTALL", m_key);
			LogFile.Log("Error uninstalling " + m_iu.getExtendedDesc(),
					20);
			InstallerUtils.abort(m_support, errorMsg + "; " + e.getMessage(), e);
        }
	}

	/**
	 * An existing backup for the same version and build is deleted first, so each version and
	 * build keeps exactly one backup, taken from the unit folder.
	 */
	private void createBackup() throws Exception {
		File backDir = new File(m_BackupDir);
		if (backDir.exists()) {
			String label = InstallerUtils.getLabel(m_support,
					"L_REMOVE_BACKUP");
			m_support.setProgressStatusText(label);
			LogFile.Log("Remove old backup in " + m_BackupDir,
					0);
			GeneralUtils.removeAllFilesAndFolders(m_BackupDir, false);
		} else
			backDir.mkdir();
		String label = InstallerUtils.getLabel(m_support,
				"L_CREATE_BACKUP");
		m_support.setProgressStatusText(label);
		LogFile.Log("Create backup in " + m_BackupDir, 0);
		InstallerUtils.copyAllFilesAndFolders(m_support, m_iuDest, m_BackupDir,
				true);
		m_support.setProgressStatusText("");
	}
	
	/**
	 * Runs vcredist_x86 or vcredist_x64 from the unit folder in quiet mode, writing its log to
	 * D\Log\redist_x86.log or redist_x64.log.
	 */
	private void installRedist(boolean x86) {
		try {
			String cmd = "";
			if (x86) {
				m_support.setProgressStatusText(InstallerUtils.getLabel(m_support, "L_INSTALL_REDIST_X86"));
				String LogPath = m_DestinationDirectory + File.separator + "Log" + File.separator + "redist_x86.log";

				cmd = "\"" + m_iuDest + File.separator + "vcredist_x86\" /install /quiet /log \"" + LogPath + "\"";
			} else {
				m_support.setProgressStatusText(InstallerUtils.getLabel(m_support, "L_INSTALL_REDIST_X64"));
				String LogPath = m_DestinationDirectory + File.separator + "Log" + File.separator + "redist_x64.log";
				cmd = "\"" + m_iuDest + File.separator + "vcredist_x64\" /install /quiet /log \"" + LogPath + "\"";
			}
			List<String> messageBuffer = new ArrayList<String>();
			// messageBuffer collects the command's output; the second entry is used below as the
			// error text.
			int rc = GeneralUtils.executeCmd(cmd, null, null, true, 0L, messageBuffer);
			if (messageBuffer.size() > 0 && ((String)messageBuffer.get(1)).length() > 0) {
				String msg = "Error executing " + cmd;
				LogFile.Log(msg + " " + ((String)messageBuffer.get(1)), 20);
			}
			if (rc != 0) {
				LogFile.Log("Error executing " + cmd, 20);
			}
		} catch (Exception ex) {
			LogFile.Log(ex.getMessage(), 20, ex.getStackTrace());
		}
	}
	
	/**
	 * Writes a batch file that saves PATH and CLASSPATH, puts JAVA_HOME\bin and the application
	 * jars in front, runs the config file editor on configFileName, and then restores both
	 * variables.
	 */
	protected void createConfigURLBat(String batPathName, String configFileName) throws Exception {
		// Despite its name, this holds the line ending that GeneralUtils supplies, appended after
		// each batch line.
		String fileSeparator = GeneralUtils.endLine();
		String javaHome = m_support.substitute("INSTALLER_JAVA_HOME");

		StringBuffer content = new StringBuffer();
		content.append("set JAVA_HOME=" + javaHome + fileSeparator);
		content.append("set OldPATH=%PATH%" + fileSeparator);
		content.append("set PATH=%PATH%;%JAVA_HOME%\\bin" + fileSeparator);
		content.append("set OldCP=%CLASSPATH%" + fileSeparator);
		content.append("set CLASSPATH=");
		
		content.append(m_AppDest + ";");
		content.append(m_AppDest + "\\lndbc.jar;");
		content.append(m_AppDest + "\\lndbc3p.jar;");

		content.append("%CLASSPATH%;");
		content.append(fileSeparator);

		content.append("java com.branerix.ln.dbc.tools.ccf.ConfigFileEditor " + configFileName + fileSeparator);
		content.append("set CLASSPATH=%OldCP%" + fileSeparator);
		content.append("set PATH=%OldPATH%" + fileSeparator);
		
		LogFile.Log(content.toString(), 0);
		// Any old batch file is deleted before the FileWriter recreates it.
		GeneralUtils.deleteFile(new File(batPathName), false);
		FileWriter fq = new FileWriter(batPathName);
		fq.write(content.toString());
		fq.close();
	}
	
	/**
	 * Registers the ODBC driver under HKLM\SOFTWARE\ODBC\ODBCINST.INI, or under Wow6432Node when
	 * the flag is set; the 32-bit view points at lnodbc32.dll and the native one at lnodbc.dll.
	 */
	private void createRegistrySettings(boolean wow6432Node) throws Exception {
		Regor reg = null;
		Key key = null;
		String driver =  m_support.substitute("LNDBC_DRIVERNAME");
		String keyPathStr = "";
		String keyDriverStr = "";
		String lndbcDll = "";
		if (wow6432Node) {
			keyPathStr = "SOFTWARE\\Wow6432Node\\ODBC\\ODBCINST.INI\\" + driver;
			keyDriverStr = "SOFTWARE\\Wow6432Node\\ODBC\\ODBCINST.INI\\ODBC DRIVERS";
			lndbcDll = "lnodbc32.dll";
		}
		else {
			keyPathStr = "SOFTWARE\\ODBC\\ODBCINST.INI\\" + driver;
			keyDriverStr = "SOFTWARE\\ODBC\\ODBCINST.INI\\ODBC DRIVERS";
			lndbcDll = "lnodbc.dll";
		}
		try {
			reg = new Regor();
			// check if the key exists and is readable
			key = reg.openKey(Regor.HKEY_LOCAL_MACHINE, keyPathStr);
			if (key == null) {
				key = reg.createKey(Regor.HKEY_LOCAL_MACHINE, keyPathStr);
			}
			if (key != null) {
				reg.closeKey(key);	
				// reopen it
				key = reg.openKey(Regor.HKEY_LOCAL_MACHINE, keyPathStr);
				if (key != null) {
					// Each saveValue result is summed into rc, so one combined log entry is
					// written if the total is negative; the writes are not retried.
					int rc = reg.saveValue(key, "APILEvel", "1");
					rc+= reg.saveValue(key, "ConnectFunctions", "YYY");
					rc+= reg.saveValue(key, "Driver", m_AppDest + File.separator + lndbcDll);
					rc+= reg.saveValue(key, "DriverODBCVer", "03.50");
					rc+= reg.saveValue(key, "FileUsage", "0");
					rc+= reg.saveValue(key, "Setup", m_AppDest + File.separator + lndbcDll);
					rc+= reg.saveValue(key, "SQLLevel", "1");
					if (rc < 0) LogFile.Log("Error writing data to " + key, 30, new Throwable().getStackTrace());
					reg.saveDword(key, "UsageCount", "1");
					LogFile.Log("Registry key: " + keyPathStr.toString() + " created", 0);
					reg.closeKey(key);
					reg.flushKey(key);
					key = null;
				}
			}
			// update driver list ODBC DRIVERS
			key = reg.openKey(Regor.HKEY_LOCAL_MACHINE, keyDriverStr);
			if (key == null)
				key = reg.createKey(Regor.HKEY_LOCAL_MACHINE, keyDriverStr);
			if (key != null)
			{
				// Adds the driver name with value "Installed" to the ODBC DRIVERS list so the
				// driver is listed alongside the other installed drivers.
				int rc = reg.saveValue(key, driver, "Installed");
			if (rc < 0) LogFile.Log("Error writing data to " + key, 30, new Throwable().getStackTrace());
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (key != null) reg.closeKey(key);
			} catch (Exception e) {
			}
		}
		
		
	}
	
	/**
	 * Removes the driver key and its ODBC DRIVERS entry from the chosen view; failures are logged
	 * but not thrown, so uninstall continues.
	 */
	private void removeRegistrySettings(boolean wow6432Node) throws Exception {
		Regor reg = null;
		int rc = 0;
		Key key = null;
		String driver =  m_support.substitute("LNDBC_DRIVERNAME");
		String keyPathStr = "";
		String keyDriverStr = "";

		if (wow6432Node) {
			keyPathStr = "SOFTWARE\\Wow6432Node\\ODBC\\ODBCINST.INI\\" + driver;
			keyDriverStr = "SOFTWARE\\Wow6432Node\\ODBC\\ODBCINST.INI\\ODBC DRIVERS";
		}
		else {
			keyPathStr = "SOFTWARE\\ODBC\\ODBCINST.INI\\" + driver;
			keyDriverStr = "SOFTWARE\\ODBC\\ODBCINST.INI\\ODBC DRIVERS";
		}
		try {
			reg = new Regor();
			key = reg.openKey(Regor.HKEY_LOCAL_MACHINE, keyPathStr);
			// delete the key with all values
			if (key != null) {
				reg.closeKey(key);
				rc = reg.delKey(Regor.HKEY_LOCAL_MACHINE, keyPathStr);
				if (rc != 0)
					LogFile.Log("Cannot remove " + keyPathStr + " from registry.", 0);
				
				reg.closeKey(key);
				key = null;
			}
			// open driver list ODBC DRIVERS
			key = reg.openKey(Regor.HKEY_LOCAL_MACHINE, keyDriverStr);
			if (key != null)
			{
				// delete the driver from that list
				rc = reg.deleteEntry(key, driver); 
				if (rc != 0)
					LogFile.Log("Cannot remove " + driver + " from " + keyDriverStr + " in registry.", 0);
				reg.closeKey(key);
				key = null;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (key != null) reg.closeKey(key);
			} catch (Exception e) {
			}
		}
	}	

	
	/**
	 * Returns the folder holding the registered JRE's RuntimeLib (jvm.dll) for the 32- or 64-bit
	 * view, or an empty string if the key, version or value is missing or the version is below
	 * 1.8.
	 */
	protected static String getJvmDllFolder(boolean wow6432Node) throws Exception {
		String dllServer = "";
		Regor reg = null;
		Key key = null;
		Key key2 = null;
		String keyStr = "";
		String fullName = "";
		if (wow6432Node)
			keyStr = "SOFTWARE\\Wow6432Node\\JavaSoft\\Java Runtime Environment";
		else
			keyStr = "SOFTWARE\\JavaSoft\\Java Runtime Environment";
		
		try {
			reg = new Regor();
			// check if the key exists and is readable
			key = reg.openKey(Regor.HKEY_LOCAL_MACHINE, keyStr);
			if (key != null) {
				// read the JRE version 
				byte[] ptr = reg.readValue(key, "CurrentVersion");
				if (ptr != null && ptr.length != 0) {
					// get the version
					String jreVersion = Regor.parseValue(ptr);
					if (wow6432Node)
						LogFile.Log("JRE 32 bits version: " + jreVersion, 0);
					else
						LogFile.Log("JRE 64 bits version: " + jreVersion, 0);
					
					// Turns the version into an integer by scaling and rounding: "1.8" gives 18.5
					// and then 18, which passes; "1.7" gives 17; a value that is not a number
					// throws NumberFormatException.
					int jreVersionKey = (int) ((Double.parseDouble(jreVersion) * 10) + 0.5);
					// check jre version
					if (jreVersionKey < 18) {
						LogFile.Log("Current JRE version: " + jreVersion + " should be > 1.8", 0);
					}
					else {
						key2 = reg.openKey(Regor.HKEY_LOCAL_MACHINE, keyStr + "\\"
									+ jreVersion);
						if (key2 != null) {
							// get the RunTime Lib from the string
							ptr = reg.readValue(key2, "RuntimeLib");
							if (ptr != null && ptr.length != 0) {
								// get the jvm.dll path and strip the file name
								fullName = Regor.parseValue(ptr);
								// Cuts off the file name at the last separator, e.g.
								// C:\jre\bin\server\jvm.dll gives C:\jre\bin\server.
								dllServer = fullName.substring(0, fullName.lastIndexOf(File.separator));
								LogFile.Log("JRE server dir: " + dllServer, 0);
							}
							reg.closeKey(key2);
							key2 = null;
						}
					}
				}
				reg.closeKey(key);
				key = null;
			}
			if (dllServer.equals( "")) {
				LogFile.Log("jvm.dll folder not found", 0);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (key != null)
					reg.closeKey(key);
				if (key2 != null)
					reg.closeKey(key2);
			} catch (Exception e) {
			}
		}
		return dllServer;
	}

	/**
	 * Writes Properties.txt in the unit folder D\K from the substituted values supplied by
	 * getProperties.
	 */
	protected void updatePropertiesFile() throws Exception {
		String propertiesPanel = "Properties.txt";
		String installDir = m_DestinationDirectory + File.separator
				+ m_iu.getKey();
		String confDir = installDir;
		Properties properties = getProperties();

		if (properties != null)
			InstallerUtils.updatePropertiesFile(propertiesPanel, installDir,
					confDir, properties);
	}

	/**
	 * Each value in the LNDBCProperties map is a template that is run through
	 * m_support.substitute, so the file holds the values the user entered in the installer rather
	 * than the variable names.
	 */
	protected Properties getProperties() throws Exception {
		Properties resourceMap = LNDBCProperties.definePropertiesMap();
		Properties properties = new Properties(); // install properties
		for (Enumeration<Object> e = resourceMap.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			String value = (String) resourceMap.get(key);
			value = m_support.substitute(value);
			properties.put(key, value);
		}
		return properties;
	}

	/**
	 * Picks the most specific message: a missing support object, then a missing destination
	 * directory, otherwise the localized install error naming the unit; every case ends in abort.
	 */
	private void handleException(Exception e) throws Exception {
		String msg = "";
		LogFile.Log(e.getMessage(), 10);
		if (m_support == null) {
			msg = "Support instance is null";
			LogFile.Log(msg, 10);
		} else if (m_DestinationDirectory == null
				|| m_DestinationDirectory.equals("")) {
			msg = "Destination directorty not set";
			LogFile.Log(msg, 10);
		} else
			msg = InstallerUtils.getLabel1(m_support,
					"E_LNDBC_INSTALL_ERROR",
					m_iu.getExtendedDesc());
		InstallerUtils.abort(m_support, msg + "; " + e.getMessage(), e);
	}
	
	/**
	 * Rewrites the given variable so its JRE entry points at the registered jvm.dll folder;
	 * Windows only, and nothing changes when no JRE folder was found.
	 */
	private void updateJavaInPath(InstallerSupport support, String env, String store, String separator, boolean wow6432Node)  throws Exception {
		if (!GeneralUtils.isWindows())
			return;
		try {
			// locate the jvm.dll
			String jvmDllFolder = getJvmDllFolder(wow6432Node);
			if (jvmDllFolder.isEmpty())
				return;
			
			String envp = InstallerUtils.getEnvVar(support, env, store);
			// A value made only of a line break counts as empty, and a trailing "\r\n" is cut at
			// its first occurrence before splitting on the separator.
			if (envp == null || envp.equals("\r\n"))
				envp = "";
			// get rid of the last eol
			if (envp.endsWith("\r\n"))
				envp = envp.substring(0, envp.indexOf("\r\n"));
			String[] values = envp.split(separator);

			boolean oracleServer = false;
			String newPath = "";
			// Entries are compared in lower case; a Java jre\bin\client path (32-bit) or
			// jre\bin\server path (64-bit) that differs from the registry folder is replaced by
			// it, while any other entry is kept as is.
			for (String item : values) {
				String item1 = item.trim().toLowerCase();
				if (wow6432Node) {
					if (item1.contains(":\\program files (x86)\\java\\jre") && item1.contains("\\bin\\client")) {
						if (!item1.equalsIgnoreCase(jvmDllFolder.toLowerCase()))
							newPath += jvmDllFolder + separator;
						else {
							newPath += item + separator;
							LogFile.Log("Updated in path: " + jvmDllFolder + " to " + item, 0);
						}
						oracleServer = true;
					} else newPath += item + separator;
				}
				else {
					if (item1.contains(":\\program files\\java\\jre") && item1.contains("\\bin\\server")) {
						if (!item1.equalsIgnoreCase(jvmDllFolder.toLowerCase()))
							newPath += jvmDllFolder + separator;
						else {
							newPath += item + separator;
							LogFile.Log("Updated in path: " + jvmDllFolder + " to " + item, 0);
						}
						oracleServer = true;
					} else newPath += item + separator;
				}
			}
			// append java server dir if entry not found
			if (!oracleServer) {
				if (newPath.length() != 0 && !newPath.endsWith(separator))
					newPath += separator;
				newPath += jvmDllFolder;
			}
			LogFile.Log("Updated path: " + newPath, 0);
			InstallerUtils.executeSetEnv(support, env, store, newPath); 
		} catch (Exception ex) {
			LogFile.Log(ex.getMessage(), 20, ex.getStackTrace());
			throw ex;
		}
	}
	
	/**
	 * Creates the folder in LNDBC_U_USERHOME if needed and stores it in LNDBC_USERHOME; an empty
	 * or missing value skips both steps.
	 */
	private void setUserHome() throws Exception {
		String userHome = m_support.substitute("LNDBC_U_USERHOME");
		LogFile.Log("Set " + LNDBC_USERHOME + "=" + userHome, 0);
		if (userHome == null || userHome.isEmpty())
			return;
		try {
			// create if not exists
			File f = new File(userHome);
			if (!f.exists()) {
				f.mkdirs();
			}
		} catch (SecurityException e) {
			LogFile.Log("Cannot create " + userHome + " or set it to writable for all users. "
					+ e.getMessage(), 20, e.getStackTrace());
		} catch (Exception ex) {
			LogFile.Log(ex.getMessage(), 20, ex.getStackTrace());
		}
		// The variable is set even if creating the folder failed, because those errors are only
		// logged.
		Vector<String> envitems = new Vector<String>();
		envitems.add(userHome);
		InstallerUtils.setEnvVar(m_support, LNDBC_USERHOME, false, "-m", "", envitems);
	}
	
	/**
	 * Deletes the two test executables from the application folder after the copy, so they are not
	 * left in the installed product.
	 */
	private void postInstall() {
		File f = new File(m_AppDest + File.separator + "odbctest.exe");
		if (f.exists())
			f.delete();
		
		
		File f1 = new File(m_AppDest + File.separator + "odbctestA.exe");
		if (f1.exists())
			f1.delete();
	}
	
}
