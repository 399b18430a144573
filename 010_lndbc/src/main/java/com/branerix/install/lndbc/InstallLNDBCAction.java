/*
 * Installs and uninstalls one installable unit on Windows. install backs up an existing copy,
 * copies the install set and runs the redistributable installers. It then writes Properties.txt,
 * registers the ODBC driver under HKEY_LOCAL_MACHINE and sets the CLASSPATH, PATH, JVM and
 * user-home variables; uninstall undoes these steps. init must run first, because every path field
 * starts empty and is derived from installer variables. m_jvmdll32 decides whether the 32-bit
 * steps (x86 redistributable, Wow6432Node keys, LNDBC_JVM32) run. The static m_InstalledFiles
 * vector is filled from the InstalledFiles list, passed to the copy step and saved back, so
 * uninstall knows what to delete.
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

/**
* Install file set for WINDOWS<br/>
*/
public class InstallLNDBCAction extends InstallerAction {

	/**
	 * Machine variable holding the user home directory; set by setUserHome and deleted at the end
	 * of uninstall.
	 */
	private static final String LNDBC_USERHOME = "LNDBC_USERHOME";
	/**
	 * Literal reference, percent signs included, that updateJavaInPath puts into PATH so it
	 * expands to the 32-bit JVM directory; removeJvmFromPath matches PATH entries against this
	 * exact text.
	 */
	private static final String LNDBC_JVM32 = "%LNDBC_JVM32%";
	private static final String LNDBC_JVM64 = "%LNDBC_JVM64%";
	/** Vector keeping track of installed files */
	private static Vector<String> m_InstalledFiles = new Vector<String>();
	/** Destination drive */
	private String m_DestinationDirectory = "";
	/** Backup directory */
	private String m_BackupDir = "";
	/** IU Key */
	private String m_key = "";
	/** Destination directory for this IU */
	private String m_iuDest = "";
	/** Product application directory */
	private String m_AppDest = "";
	/** Product key (ex. LNDBC) */
	private String m_ProductKey = "";
	/**
	 * True when a 32-bit JVM DLL was found. install reads it from LNDBC_JVMDLL32FOUND and
	 * uninstall from whether LNDBC_JVM32 is set. It gates the x86 redistributable, the Wow6432Node
	 * keys and the 32-bit JVM variable.
	 */
	private boolean m_jvmdll32 = false;
	/** Contains items that should be added to the classpath */
	private Vector<String> m_classpathItems = new Vector<String>();		
	/** Contains items that should be added to the path */
	private Vector<String> m_pathItems = new Vector<String>();		
	/** IU definition in the configuration file */
	protected InstallableUnit m_iu = null;
			
    @Override
    public boolean skip() {
    	// The action is never skipped.
    	return false;
    }
    
	/**
	 * Derives every path from installer variables. Example: install dir C:\Inst and key LNDBC give
	 * m_iuDest C:\Inst\LNDBC, m_AppDest C:\Inst\LNDBC\LNDBC and backup dir
	 * C:\Inst\Backups\LNDBC_<version>_<build>.
	 */
	private void init() throws Exception {
		// Clearing first keeps the lists from collecting duplicates when init runs again on the
		// same instance.
		m_classpathItems.clear();
		m_pathItems.clear();
		m_DestinationDirectory = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
		m_iu = m_support.getCurrentIU();
		m_key = m_iu.getKey();
		m_iuDest = m_DestinationDirectory + File.separator
				+ m_key;
		m_AppDest = m_DestinationDirectory + File.separator + m_key + 
				File.separator + m_key;
		m_ProductKey = m_support.substitute("INSTALLER_PRODUCT_KEY");
	    // e.g.: <install dir>\Backups\<key>_<version>_<build>
		m_BackupDir = m_DestinationDirectory + File.separator +"Backups" + File.separator + m_key +
						"_" + m_support.substitute("INSTALLER_PRODUCT_VERSION_NUMBER") + "_" +
						m_support.substitute("INSTALLER_PRODUCT_BUILD_NUMBER");

		// These exact strings are later deleted by removeClassPathItems, so changing them here
		// also changes what uninstall removes.
		m_classpathItems.add(m_AppDest);
		m_classpathItems.add(m_AppDest + File.separator + "lndbc.jar");
		m_classpathItems.add(m_AppDest + File.separator + "lndbc3p.jar");
		m_classpathItems.add(m_AppDest + File.separator + "jbdb2.jar");
		m_pathItems.add(m_AppDest);
	}
	
    /**
     * Runs the installation of LNDBC
     * <ul>
     * <li>Makes a backup of the existing installation</li>
     * <li>Copies the files from the source directory to the destination</li>
     * <li>Installs the Visual C++ redistributables</li>
     * <li>Updates the Properties.txt</li>
     * <li>Creates the ODBC registry settings</li>
     * <li>Sets the CLASSPATH, PATH, JVM and user home environment variables</li>
     * </ul>
     */
    public void install() throws Exception {

		try {
			init();
			// Any value other than null or "0" counts as a found 32-bit JVM DLL.
			String jvmDll32Found = m_support.substitute("LNDBC_JVMDLL32FOUND");
			if(jvmDll32Found != null && !jvmDll32Found.equals("0"))
				m_jvmdll32  = true;
			LogFile.Log("Init "+m_iu.getExtendedDesc() +" installation",0);
			m_support.setProgressStatusText(InstallerUtils.getLabel(m_support, "L_READ_INSTALLED_FILES"));
			String installedFiles = m_DestinationDirectory + File.separator + m_key
					+ File.separator + "InstalledFiles";
			// Look up an existing installation of this IU
	        InstallableUnits ius = FindExistingIUs.getExistingIUs();
	        InstallableUnit iu = null;
	        if (ius!=null) {
	        	// Matches an existing installation by its Key value; null means this unit is not
	        	// installed yet.
	        	iu = ius.containsValue("Key", m_key);
	        }
			// If this IU is already installed,
			// read files from the InstalledFiles
			m_support.setProgressStatusText(InstallerUtils.getLabel(m_support, "L_READ_INSTALLED_FILES"));
			// Only an existing installation has an InstalledFiles list to read. Otherwise the
			// vector stays as it is, and with no entries no backup is made.
			if (iu != null) {
				InstallerUtils.readInstalledFiles(installedFiles, m_InstalledFiles);
			}
			m_support.setProgressStatusText("");

			// Set status -->Create Backup
			int nInstalledFiles = m_InstalledFiles.size();
			LogFile.Log("Number of existing installed files: "+nInstalledFiles,0);
			if (nInstalledFiles != 0) {
				createBackup();
			}

			String sourceDir = m_iu.getDir();
			//	Copy files from the install set to the destination device
			InstallerUtils.copyFilesFromCopyList(m_support, sourceDir, m_iuDest, m_InstalledFiles);

			m_support.setProgressStatusText(InstallerUtils.getLabel(m_support, "L_INSTALL_CONFIGURL"));
			
			// The 64-bit redistributable runs on every install; the x86 one only when a 32-bit JVM
			// DLL was found.
			installRedist(false);
			if(m_jvmdll32)
				installRedist(true);
			
			updatePropertiesFile();

			// Save the InstalledFiles file
			InstallerUtils.saveInstalledFiles(installedFiles, m_InstalledFiles);
			m_support.setProgressStatusText(InstallerUtils.getLabel(m_support, "L_INSTALL_REGISTRY"));
			// The Wow6432Node settings are written first when needed, then the native ones.
			if(m_jvmdll32)
				createRegistrySettings(true);
			createRegistrySettings(false);
			setClassPathItems();
			setPathItems();
			setUserHome();
			postInstall();
			
			m_support.setProgressStatusText("");
			LogFile.Log(m_iu.getExtendedDesc() + " installed successfully",0);
		} catch (Exception e) {
            // Any failure in the steps above is logged, and handleException aborts the installer.
            handleException(e);
		}
    }
  
    /**
     * Remove product.
     * <ul>
     * <li>Removes all files that have been installed</li>
     * <li>Removes the backups</li>
     * <li>Removes the ODBC registry settings</li>
     * <li>Removes the environment variable settings</li>
     * </ul>
     */
    @Override
    public void uninstall() throws Exception {
    	
    	try {
    		init();
			// Reads the machine variable LNDBC_JVM32, which may end in CRLF. Example:
			// "C:\jre\bin\client\r\n" is cut to "C:\jre\bin\client"; it is not empty and not "0",
			// so the 32-bit removal steps run.
			String sval = InstallerUtils.executeSetEnv1(m_support, "LNDBC_JVM32",
					"-m"/* scope */, "v"/* action */, "");
			if(sval !=null) {
				int i = sval.indexOf("\r\n");
				if(i>=0)
					sval=sval.substring(0, i);
				if(!sval.isEmpty() && !sval.equals("0"))
					m_jvmdll32  = true;
				}
			LogFile.Log("Init "+m_iu.getExtendedDesc() +" uninstall",0);
			String installedFiles = m_DestinationDirectory + File.separator + m_key
					+ File.separator + "InstalledFiles";
			// "1" deletes the whole unit directory; any other value removes only the files named
			// in InstalledFiles.
			if (m_support.substitute("INSTALLER_U_UNINST_ALL").equals("1")) {
				String msg = InstallerUtils.getLabel(m_support, "M_REMOVING_ALL");
				m_support.setProgressStatusText(msg);
				GeneralUtils.removeAllFilesAndFolders(GeneralUtils.fixFileName(m_iuDest), false);
				m_support.setProgressStatusText("");
			} else {
				m_support.setProgressStatusText(InstallerUtils.getLabel(m_support, "L_READ_INSTALLED_FILES"));
				InstallerUtils.readInstalledFiles(installedFiles, m_InstalledFiles);
			
				// Remove installed files from the list
				String msg = InstallerUtils.getLabel(m_support, "M_REMOVING_ALL");
				m_support.setProgressStatusText(msg);
				// Paths in the list are resolved against the install root, not the unit directory.
				InstallerUtils.removeInstalledFiles(m_support.substitute("INSTALLER_USER_INSTALL_DIR"), m_InstalledFiles, m_ProductKey, true);
				m_InstalledFiles = null;
				// Remove installedFiles
				File installedFilesF = new File(installedFiles);
				if(installedFilesF.exists()) {
					boolean b = installedFilesF.delete();
					if(!b)
						LogFile.Log("Cannot delete "+installedFiles, 30);
				}
			}
			// Accepts any name starting with the unit key, so backups of every version and build
			// of this unit are removed, not just the current one.
			class BackupFilter implements FilenameFilter {				
				public boolean accept(File dir, String name) {
					if(name.startsWith(m_key))
					   return true;
					return false;
				}				
			};
			/** Remove folder with backup */
			String[] backupFolders = (new File(m_BackupDir + File.separator + "..")).list(new BackupFilter());
			if(backupFolders != null) {
				m_support.setProgressStatusText(InstallerUtils.getLabel(m_support, "L_REMOVE_BACKUP"));
				for(int i=0; i<backupFolders.length; i++)
				  GeneralUtils.removeAllFilesAndFolders(GeneralUtils.fixFileName(m_DestinationDirectory + File.separator + "Backups" + File.separator + backupFolders[i]), false);
			}
			// Remove empty folders
			GeneralUtils.removeAllEmptyFolders(m_iuDest, false);
			// Remove installation key and all values
			m_support.setProgressStatusText(InstallerUtils.getLabel(m_support, "L_REMOVE_REGISTRY_SETTINGS"));
			// Both the native and the Wow6432Node settings are handled regardless of m_jvmdll32;
			// removeRegistrySettings only deletes keys it can open.
			removeRegistrySettings(false);
			removeRegistrySettings(true);
			removeClassPathItems();
			removePathItems();
			InstallerUtils.executeSetEnv1(m_support, LNDBC_USERHOME,
					"-m"/* scope */, "d"/* action */, "");
			m_support.setProgressStatusText("");
			LogFile.Log(m_iu.getExtendedDesc() + " uninstalled successfully",0);
		} catch (Exception e) {
			// Uninstall failures abort with the labelled message followed by the exception text.
			String mm = InstallerUtils.getLabel1(m_support, "E_UNINSTALL", m_key);
			LogFile.Log("Error uninstalling "+m_iu.getExtendedDesc(), 20, e.getStackTrace());
			InstallerUtils.abort(m_support, mm+"; "+e.getMessage(), e);
		}
    }

    /**
     * Backup existing files: 
     * copies the files of the IU destination directory to m_BackupDir
     *
     * @throws Exception
     */
    private void createBackup() throws Exception {
        // A backup for the same version and build is emptied and reused; otherwise the folder is
        // created before the copy.
        File dbf = new File(m_BackupDir);
        // Make sure backup directory exists and is empty
		if (dbf.exists()) {
			String msg = InstallerUtils.getLabel(m_support, "L_REMOVE_BACKUP");
			m_support.setProgressStatusText(msg);
			LogFile.Log("Remove old backup in "+m_BackupDir,0);
			GeneralUtils.removeAllFilesAndFolders(m_BackupDir, false);
		} else {
			dbf.mkdir();
		}

		String msg = InstallerUtils.getLabel(m_support, "L_CREATE_BACKUP");
		m_support.setProgressStatusText(msg);
		LogFile.Log("Create backup in "+m_BackupDir,0);
		// Copies the whole current unit directory, not only the files named in InstalledFiles.
		InstallerUtils.copyAllFilesAndFolders(m_support, m_iuDest, m_BackupDir, true);
		m_support.setProgressStatusText("");
	}
    
	/**
	 * Runs vcredist_x86 or vcredist_x64 from the unit directory quietly, logging to <install
	 * dir>\Log\redist_x86.log or redist_x64.log. Errors, including exceptions, are only logged, so
	 * a failed redistributable never stops the install.
	 */
	private void installRedist(boolean x86) {
		try {
			String command = "";
			if (x86) {
				m_support.setProgressStatusText(InstallerUtils.getLabel(m_support, "L_INSTALL_REDIST_X86"));
				String logPathName = m_DestinationDirectory + File.separator 
						+ "Log" + File.separator + "redist_x86.log";
				command = "\"" + m_iuDest + File.separator 
						+ "vcredist_x86\" /install /quiet /log \"" + logPathName + "\"";
			} else {
				m_support.setProgressStatusText(InstallerUtils.getLabel(m_support, "L_INSTALL_REDIST_X64"));
				String logPathName = m_DestinationDirectory + File.separator
						+ "Log" + File.separator + "redist_x64.log";
				command = "\"" + m_iuDest + File.separator 
						+ "vcredist_x64\" /install /quiet /log \"" + logPathName + "\"";
			}
			String cwd = "";
			List result = new ArrayList<String>();
			int rc;
			rc = GeneralUtils.executeCmd(command, null, null, true, 0L, result);
			// Element 1 of the command result is treated as error output and logged when it is not
			// empty.
			if(result.size() > 0 && ((String) result.get(1)).length() > 0) { // error log exists
				String msg = "Error executing " + command;
				LogFile.Log(msg + " " + (String) result.get(1), 20);
			}		
			// A non-zero return code is logged too, independently of the output check.
			if(rc != 0) {
				String msg = "Error executing " + command;
				LogFile.Log(msg, 20);
			}		
		} catch (Exception e) {
			LogFile.Log(e.getMessage(), 20, e.getStackTrace());
		}		
	}

	/**
	 * Creates the batch file configURLBat that starts the config file editor
	 * for configFile.
	 */
    protected void createConfigURLBat(String configURLBat, String configFile) throws Exception {
    	// Builds a batch file that sets JAVA_HOME and saves PATH and CLASSPATH. It puts the app
    	// dir and both jars in front of CLASSPATH, runs the config editor on configFile, then
    	// restores the saved values.
    	String NL = GeneralUtils.endLine();
    	String javaHome = m_support.substitute("INSTALLER_JAVA_HOME");
		StringBuffer sb = new StringBuffer();
		sb.append("set JAVA_HOME="+javaHome+ NL);
		sb.append("set OldPATH=%PATH%"+ NL); 
		sb.append("set PATH=%PATH%;%JAVA_HOME%\\bin"+NL);
		sb.append("set OldCP=%CLASSPATH%"+ NL); 
		sb.append("set CLASSPATH="); 
		sb.append(m_AppDest+";");
		sb.append(m_AppDest+"\\lndbc.jar;"); 
		sb.append(m_AppDest+"\\lndbc3p.jar;"); 
		sb.append("%CLASSPATH%;"); 
		sb.append(NL);
		sb.append("java com.branerix.ln.dbc.tools.ccf.ConfigFileEditor " + configFile + NL);
		sb.append("set CLASSPATH=%OldCP%" + NL);
		sb.append("set PATH=%OldPATH%"+ NL); 
		LogFile.Log(sb.toString(), 0);
		File configURLBatF = new File(configURLBat);
		// Any existing batch file is deleted first; FileWriter then writes the new content.
		GeneralUtils.deleteFile(configURLBatF, false);
		
		FileWriter fstream = new FileWriter(configURLBat);
		fstream.write(sb.toString());
		fstream.close();
	}
    
    /**
	 * Add the ODBC driver registry settings of the IU
	 * @param wow6432 true to write the settings under the Wow6432Node (32-bit driver)
	 * @throws Exception
	 */
	private void createRegistrySettings(boolean wow6432) throws Exception {
		// Opens or creates the driver key under HKEY_LOCAL_MACHINE, writes the driver values, then
		// lists the driver under ODBC DRIVERS. With wow6432 the keys sit under Wow6432Node and
		// point at lnodbc32.dll, otherwise at lnodbc.dll.
		Regor regor = null;
		Key hk = null;
		String ODBCDriver = m_support.substitute("LNDBC_DRIVERNAME");
		String keystr = "";
		String odbcDriverKey = "";
		/** ODBCDriver file */
		String odbcDriversDLL = "";
		if(wow6432) {
			/** ODBC file */
			odbcDriverKey = "SOFTWARE\\Wow6432Node\\ODBC\\ODBCINST.INI\\" + ODBCDriver;
			/** ODBC drivers key */
			keystr = "SOFTWARE\\Wow6432Node\\ODBC\\ODBCINST.INI\\ODBC DRIVERS";
			/** ODBCDriver file */
			odbcDriversDLL = "lnodbc32.dll";
		}else {
			/** ODBC file */
			odbcDriverKey = "SOFTWARE\\ODBC\\ODBCINST.INI\\" + ODBCDriver;
			/** ODBC drivers key */
			keystr = "SOFTWARE\\ODBC\\ODBCINST.INI\\ODBC DRIVERS";
			/** ODBCDriver file */
			odbcDriversDLL = "lnodbc.dll";
		}
		/** Condition for reporting error */
		int c=0;
	    try {
		    regor = new Regor();
			hk = regor.openKey(Regor.HKEY_LOCAL_MACHINE, odbcDriverKey);
	        if(hk == null) {
	        	hk = regor.createKey(Regor.HKEY_LOCAL_MACHINE, odbcDriverKey);
	        }
	        if(hk != null) {
	        	// A key that was just created is closed and reopened before any values are written
	        	// to it.
	        	regor.closeKey(hk);
				hk = regor.openKey(Regor.HKEY_LOCAL_MACHINE, odbcDriverKey);			
		        if(hk != null) {
					// The saveValue results are summed into c; a negative sum is logged as a write
					// error, but the method goes on.
					c = regor.saveValue(hk, "APILEvel", "1");
					c += regor.saveValue(hk, "ConnectFunctions", "YYY");
					// Driver and Setup both point at the same DLL inside m_AppDest.
					c += regor.saveValue(hk, "Driver", m_AppDest + File.separator + odbcDriversDLL);	
					c += regor.saveValue(hk, "DriverODBCVer", "03.50");	
					c += regor.saveValue(hk, "FileUsage", "0");	
					c += regor.saveValue(hk, "Setup", m_AppDest + File.separator + odbcDriversDLL);	
					c += regor.saveValue(hk, "SQLLevel", "1");	
					if(c<0)
						LogFile.Log("Error writing data to " +hk,30, (new Throwable()).getStackTrace());
					// UsageCount is written as a DWORD, unlike the other values.
					regor.saveDword(hk, "UsageCount", "1");
	        		LogFile.Log("Registry key: "+odbcDriverKey.toString()+ " created",0);
		            regor.closeKey(hk);
		            regor.flushKey(hk);
		            hk = null;
		        }
	        }
	        hk = null;
			hk = regor.openKey(Regor.HKEY_LOCAL_MACHINE, keystr);
		    if(hk == null) {
		    	hk = regor.createKey(Regor.HKEY_LOCAL_MACHINE, keystr);
		    }
		    if(hk != null) {
		    	// Lists the driver name with the value "Installed" under the ODBC DRIVERS key.
		    	c = regor.saveValue(hk, ODBCDriver, "Installed");
	    		if(c<0)
	    			LogFile.Log("Error writing data to " +hk,30, (new Throwable()).getStackTrace());
		    }       	
		}
	    catch(Exception e) {
	    	// Exceptions propagate to install; the finally block still closes any key left open.
	    	throw e;
		}
	    finally {
	    	try {
	    		if(hk != null)regor.closeKey(hk);
	    	}catch (Exception e2) {}
	    }
	}
	
	/**
	 * Deletes the driver key and the driver's entry under ODBC DRIVERS for the chosen view. A
	 * non-zero result is only logged, and a missing key is skipped.
	 */
	private void removeRegistrySettings(boolean wow6432) throws Exception {
		Regor regor = null;
	   	int c =0;
	    Key hk = null;
		String ODBCDriver = m_support.substitute("LNDBC_DRIVERNAME");
		String keystr = "";
		String odbcDriverKey = "";
		if(wow6432) {
			/** ODBC file */
			odbcDriverKey = "SOFTWARE\\Wow6432Node\\ODBC\\ODBCINST.INI\\" + ODBCDriver;
			/** ODBC drivers key */
			keystr = "SOFTWARE\\Wow6432Node\\ODBC\\ODBCINST.INI\\ODBC DRIVERS";
		}else {
			/** ODBC file */
			odbcDriverKey = "SOFTWARE\\ODBC\\ODBCINST.INI\\" + ODBCDriver;
			/** ODBC drivers key */
			keystr = "SOFTWARE\\ODBC\\ODBCINST.INI\\ODBC DRIVERS";
		}
	    try {
		    regor = new Regor();
			hk = regor.openKey(Regor.HKEY_LOCAL_MACHINE, odbcDriverKey);
	        if(hk != null) {
	        	// The key is closed before delKey removes it by path.
	        	regor.closeKey(hk);
	        	c =  regor.delKey(Regor.HKEY_LOCAL_MACHINE, odbcDriverKey);
	        	if(c != 0)
	        		LogFile.Log("Cannot remove " +odbcDriverKey + " from registry.", 0);
	            regor.closeKey(hk);
	            hk = null;
	        }
	        hk = null;
			hk = regor.openKey(Regor.HKEY_LOCAL_MACHINE, keystr);
	        if(hk != null) {
	        	/** Delete the value of the driver under the ODBC drivers key */  
	    		c = regor.deleteEntry(hk, ODBCDriver);
	    		if(c != 0) 
	    			LogFile.Log("Cannot remove "+ODBCDriver + " from " + keystr + " in registry.",0);
	            regor.closeKey(hk);
	            hk = null;
	        }
	    }
	    catch(Exception e) {
	    	throw e;
		}
	    finally {
	    	try {
	    		if(hk != null)regor.closeKey(hk);
	    	}catch (Exception e2) {}
	    }
	}        
    
	/**
     * Gathers and resolves the properties for the current IU
     * and writes them to the Properties.txt file of the saved IU
     * @throws Exception
     */
    protected void updatePropertiesFile() throws Exception {
    	// Properties.txt lives in <install dir>\<key>, the unit destination directory.
    	String propFile = "Properties.txt";
    	String dir = m_DestinationDirectory + File.separator + m_iu.getKey();
        Properties customProps = getProperties();
    	// A null map skips the update.
    	if(customProps != null)
    		InstallerUtils.updatePropertiesFile(propFile,dir, dir, customProps);
    }

    /**
     * Copies the map from LNDBCProperties, keeping each key and resolving each value through
     * m_support.substitute, the way init resolves installer variable names.
     */
    protected Properties getProperties()  throws Exception {
        Properties props = LNDBCProperties.definePropertiesMap();
        Properties copyProps = new Properties();
        Enumeration enum_ = props.keys();
        while (enum_.hasMoreElements()) {
        	String key = (String) enum_.nextElement();
            String curVal = (String) props.get(key);
        	String newVal = m_support.substitute(curVal);
        	copyProps.put(key, newVal);
        }  	
        return copyProps;
    }
    
  
    /**
     * Handle error with installation. Log the exception message
     * and throw Exception
     * @param e
     * @throws Exception
     */
    private void handleException(Exception e) throws Exception  {
    	// Picks the message: a null support instance, an empty destination (init failed before
    	// setting it), or the labelled install error with the unit description. It then aborts
    	// with that message followed by the exception text.
    	String m = "";
    	LogFile.Log(e.getMessage(), 10);
    	if (m_support == null) {
    		m = "Support instance is null";
    		LogFile.Log(m, 10);
    	}else {
    		if (m_DestinationDirectory == null || m_DestinationDirectory.equals("")) {
    			m = "Destination directorty not set";
    			LogFile.Log(m, 10);
    		} else {
    			m = InstallerUtils.getLabel1(m_support, "E_LNDBC_INSTALL_ERROR", m_iu.getExtendedDesc());
    		} 
    	}
		InstallerUtils.abort(m_support, m+"; "+e.getMessage(), e);
    }
    
	/**
	 * Reads the variable, strips the trailing CRLF and splits it on symbol. It deletes bundled JRE
	 * entries under Program Files (x86) ... bin\client for 32-bit, or Program Files ... bin\server
	 * for 64-bit. It then appends the matching JVM reference if it is not yet present. Example:
	 * PATH "C:\Windows;C:\Program Files\Java\jre8\bin\server" with jvm32 false deletes the second
	 * entry and adds %LNDBC_JVM64%.
	 */
	private void updateJavaInPath(InstallerSupport m_support1, String varName, String scope, String action, String symbol, boolean jvm32)
			throws Exception {
		if (!GeneralUtils.isWindows())
			return;
		try {
			String olditem = InstallerUtils.executeSetEnv1(m_support1, varName, scope, "v", null);
			// A value of only CRLF counts as empty.
			if(olditem == null || olditem.equals("\r\n")) olditem = "";
			if(olditem.endsWith("\r\n"))
				olditem=olditem.substring(0, olditem.indexOf("\r\n"));
			String[] oldPath = olditem.split(symbol);
			String item2Add = "";
			for (int i = 0; i < oldPath.length; i++) {
				// Lower-casing makes the match case-insensitive; the delete call still passes the
				// original entry.
				String item = oldPath[i].trim().toLowerCase();
				if(jvm32) {
					if(item.contains(":\\program files (x86)\\java\\jre") && item.contains("\\bin\\client"))
						InstallerUtils.executeSetEnv1(m_support1, varName, "-m", "d", "%" + oldPath[i]);
				}else{
					if(item.contains(":\\program files\\java\\jre") && item.contains("\\bin\\server"))
						InstallerUtils.executeSetEnv1(m_support1, varName, "-m", "d", "%" + oldPath[i]);
				}
			}
			if(jvm32) {
				// The check uses the value read before the deletions; item2Add ends up holding
				// only the reference.
				if (!olditem.contains(LNDBC_JVM32)) { //add the new item
					if (item2Add.length() != 0 && !item2Add.endsWith(symbol))
						item2Add += symbol;
					item2Add = LNDBC_JVM32;
				}
			}else {
				if (!olditem.contains(LNDBC_JVM64)) { //add the new item
					if (item2Add.length() != 0 && !item2Add.endsWith(symbol))
						item2Add += symbol;
					item2Add = LNDBC_JVM64;
				}
			}
			if(!item2Add.isEmpty()) {
				String retv = InstallerUtils.executeSetEnv1(m_support1, varName, scope, action, "%" + item2Add);
				// Reads the variable back only to log its new value.
				retv = InstallerUtils.executeSetEnv1(m_support1, varName, "-m", "v", "%" + item2Add);
				LogFile.Log("Updated path: " + retv, 0);
			}
		} catch (Exception e) {
			LogFile.Log(e.getMessage(), 20, e.getStackTrace());
			throw e;
		}
	}

	/**
	 * Sets LNDBC_JVM32 or LNDBC_JVM64 from the user-chosen JVM path; an empty path is logged as
	 * not found but is still written.
	 */
	private void setJVMVariable(boolean jvm32) throws Exception {
		String JavaPath = "";
		if(jvm32)
			JavaPath = m_support.substitute("LNDBC_U_JVM32");
		else
			JavaPath = m_support.substitute("LNDBC_U_JVM64");
		if(JavaPath.isEmpty()) {
			if(jvm32) {
				LogFile.Log("Path for jvm 32 bit not found. " +JavaPath, 20);
			}else {
				LogFile.Log("Path for jvm 64 bit not found. " +JavaPath, 20);
			}
		}
		if(jvm32) {
			LogFile.Log("Set LNDBC_JVM32="+JavaPath, 0);
			InstallerUtils.executeSetEnv1(m_support, "LNDBC_JVM32", "-m"/*scope*/, "a"/*action*/,JavaPath);
		}else {
			LogFile.Log("Set LNDBC_JVM64="+JavaPath, 0);
			InstallerUtils.executeSetEnv1(m_support, "LNDBC_JVM64", "-m"/*scope*/, "a"/*action*/,JavaPath);
		}
	}

	private void setUserHome() throws Exception {
			// When the path is set, the directory is created if missing. Failures are only logged,
			// and the variable is set either way.
			String Path = m_support.substitute("LNDBC_U_USERHOME");
			LogFile.Log("Set LNDBC_USERHOME="+Path, 0);
			if(Path != null && !Path.isEmpty()) {
				try {
					File userHomeDir = new File(Path);
					if(!userHomeDir.exists())
						userHomeDir.mkdirs();
				} catch (SecurityException e1) {
					LogFile.Log(
							"Cannot create " + Path + " or set it to writable for all users. " + e1.getMessage(),
							20, e1.getStackTrace());
				} catch (Exception e) {
					LogFile.Log(e.getMessage(), 20, e.getStackTrace());
				}
			InstallerUtils.executeSetEnv1(m_support, LNDBC_USERHOME, "-m"/*scope*/, "a"/*action*/,Path);
		}
	}
	/**
	 * Deletes two test executables from the app directory once install has finished.
	 */
	private void postInstall() {
		File filef = new File(m_AppDest+File.separator+"odbctest.exe");
		if(filef.exists())
			filef.delete();
		File filef2 = new File(m_AppDest+File.separator+"odbctestA.exe");
		if(filef2.exists())
			filef2.delete();
	}
	/**
	 * Appends each item to the machine CLASSPATH, and to the user CLASSPATH only when that already
	 * has a value.
	 */
	private void setClassPathItems() throws Exception {
		m_support.setProgressStatusText(InstallerUtils.getLabel(m_support, "L_INSTALL_CLASSPATH"));
		LogFile.Log("Set system classpath items "+m_classpathItems, 0);
		for(int i=0; i<m_classpathItems.size(); i++) {
			InstallerUtils.executeSetEnv1(m_support, "CLASSPATH", "-m"/*scope*/, "a"/*action*/,"%"+m_classpathItems.get(i));
		}
		// Add the items to the user classpath too if it is set
		String retVal = null;
		retVal = InstallerUtils.executeSetEnv1(m_support, "CLASSPATH", "-u"/*scope*/, "v"/*action*/, null);
		if(retVal != null && !retVal.isEmpty()) {
			LogFile.Log("Set user classpath items "+m_classpathItems, 0);
			for(int i=0; i<m_classpathItems.size(); i++) {
				retVal = InstallerUtils.executeSetEnv1(m_support, "CLASSPATH", "-u"/*scope*/, "a"/*action*/,"%"+m_classpathItems.get(i));
			}
		}
	}
	/**
	 * Appends the PATH items, then swaps in the JVM references. The 64-bit reference and variable
	 * are set on every install, the 32-bit ones only when m_jvmdll32 is set.
	 */
	private void setPathItems() throws Exception {
		LogFile.Log("Set path items "+m_pathItems, 0);
		for(int i=0; i<m_pathItems.size(); i++) {
			InstallerUtils.executeSetEnv1(m_support, "PATH", "-m"/*scope*/, "a"/*action*/,"%"+m_pathItems.get(i));
		}
		String varName = "PATH";
		String symbol = ";";
		updateJavaInPath(m_support, varName, "-m", "a", symbol, false);
		setJVMVariable(false);
		if(m_jvmdll32) {
			updateJavaInPath(m_support, varName, "-m", "a", symbol, true);
			setJVMVariable(true);
		}
	}
	/**
	 * Removes each item from both machine and user CLASSPATH, whether or not the user scope was
	 * set during install.
	 */
	private void removeClassPathItems() throws Exception {
		m_support.setProgressStatusText(InstallerUtils.getLabel(m_support, "L_REMOVE_CLASSPATH"));
		LogFile.Log("Remove system classpath items "+m_classpathItems, 0);
		for(int i=0; i<m_classpathItems.size(); i++) {
			InstallerUtils.executeSetEnv1(m_support, "CLASSPATH", "-m"/*scope*/, "d"/*action*/,m_classpathItems.get(i));
			InstallerUtils.executeSetEnv1(m_support, "CLASSPATH", "-u"/*scope*/, "d"/*action*/,m_classpathItems.get(i));
		}
	}
	private void removePathItems() throws Exception {
		LogFile.Log("Remove path items "+m_pathItems, 0);
		for(int i=0; i<m_pathItems.size(); i++) {
			InstallerUtils.executeSetEnv1(m_support, "PATH", "-m"/*scope*/, "d"/*action*/,m_pathItems.get(i));
		}		
		removeJVMVariable(false);
		if(m_jvmdll32) 
			removeJVMVariable(true);
	}

	/**
	 * Reads LNDBC_JVM32 or LNDBC_JVM64 and removes the variable and its PATH reference only when
	 * that directory lacks jvm.dll or the path contains "Bundled_JRE_". Example:
	 * C:\Java\jre\bin\server that still holds jvm.dll is kept.
	 */
	private void removeJVMVariable(boolean jvm32) throws Exception {
		String JavaPath = "";
		if(jvm32)
			JavaPath = InstallerUtils.executeSetEnv1(m_support, "LNDBC_JVM32", "-m"/*scope*/, "v"/*action*/,"");
		else
			JavaPath = InstallerUtils.executeSetEnv1(m_support, "LNDBC_JVM64", "-m"/*scope*/, "v"/*action*/,"");
		if(!JavaPath.isEmpty()) {
			if(JavaPath.endsWith("\r\n"))
				JavaPath=JavaPath.substring(0, JavaPath.indexOf("\r\n"));
			File fp = new File(JavaPath+File.separator +"jvm.dll");
			if(!fp.exists() || JavaPath.contains("Bundled_JRE_")) {
				if(jvm32) {
					LogFile.Log("Remove LNDBC_JVM32="+JavaPath, 0);
					InstallerUtils.executeSetEnv1(m_support, "LNDBC_JVM32", "-m"/*scope*/, "d"/*action*/,JavaPath);
				}else {
					LogFile.Log("Remove LNDBC_JVM64="+JavaPath, 0);
					InstallerUtils.executeSetEnv1(m_support, "LNDBC_JVM64", "-m"/*scope*/, "d"/*action*/,JavaPath);
				}
				removeJvmFromPath(m_support, "PATH", "-m", "d", ";", jvm32);
			}
		}
	}
	
	/**
	 * Splits PATH and deletes each entry that, once trimmed, equals the JVM reference exactly;
	 * non-Windows systems return at once.
	 */
	private void removeJvmFromPath(InstallerSupport m_support1, String varName, String scope, String action,
			String symbol, boolean jvm32) throws Exception {
		if (!GeneralUtils.isWindows())
			return;
		try {
			String olditem = InstallerUtils.executeSetEnv1(m_support1, varName, scope, "v", null);
			if (olditem == null || olditem.equals("\r\n"))
				olditem = "";
			if (olditem.endsWith("\r\n"))
				olditem = olditem.substring(0, olditem.indexOf("\r\n"));
			String[] oldPath = olditem.split(symbol);
			String item2Add = "";
			for (int i = 0; i < oldPath.length; i++) {
				String item = oldPath[i].trim();
				if (jvm32) {
					if(item.equals(LNDBC_JVM32))
						InstallerUtils.executeSetEnv1(m_support1, varName, "-m", "d", "%" + oldPath[i]);
				} else {
					if (item.equals(LNDBC_JVM64))
						InstallerUtils.executeSetEnv1(m_support1, varName, "-m", "d", "%" + oldPath[i]);
				}
			}

			// item2Add stays empty here; the call reads PATH back only for the log.
			String retv = InstallerUtils.executeSetEnv1(m_support1, varName, "-m", "v", "%" + item2Add);
			LogFile.Log("Updated path: " + retv, 0);
		} catch (Exception e) {
			LogFile.Log(e.getMessage(), 20, e.getStackTrace());
			throw e;
		}
	}
}
