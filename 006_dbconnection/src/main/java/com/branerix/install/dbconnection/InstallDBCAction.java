/*
 * Drives the silent setup program for the DB connection and checks its result. init reads
 * DBC_ENVIRONMENT_EXISTS, which chooses between the update and install silent files. beforeInstall
 * deletes leftover client run files, records the server info file's timestamp and captures the MAS
 * password for setSilentInstallProperties. afterInstall waits for the info file to report
 * InstallStatus 4000, clears the password and rewrites the silent file, then copies the client log
 * into the unit's Log directory and empties the logging directory.
 */
package com.branerix.install.dbconnection;

import com.branerix.install.base.BaseInstallScriptAction;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Properties;

public class InstallDBCAction extends BaseInstallScriptAction {
	private String m_mas_password = "";
	private String m_env_exists = "";
	
    /**
     * A value of 0 means no info file existed before the install, so any info file found later
     * counts as new.
     */
    private long m_lastModified = 0;
    
    protected void init() throws Exception {
        super.init();
        m_env_exists = m_support.substitute("DBC_ENVIRONMENT_EXISTS");
	}
    /**
     * Runs before DBC installation
     * @throws Exception
     */
	protected void beforeInstall() throws Exception {
	    String installDir = m_iu.getDir();
        String envName = m_support.substitute("DBC_U_ENVIRONMENT_NAME");
	    // removes BaanERPClient.run file from Logging files directory
	    String loggingDir = installDir + "\\..\\Logging Files" + "\\" + envName + "\\BaanERPClient.run";
	    File loggingFile = new File(loggingDir);
        loggingFile = loggingFile.getCanonicalFile();
        if (loggingFile.exists())
            loggingFile.delete();
        // removes BaanERPClient.run file from temp directory
        String temp = System.getenv("TMP");
        // This path is built from the TMP variable, while afterInstall's fallback uses TEMP.
        String tempDir = temp + "\\BaanERP Setup" + "\\" + envName + "\\BaanERPClient.run";
        loggingFile = new File(tempDir);
        loggingFile = loggingFile.getCanonicalFile();
        if (loggingFile.exists())
            loggingFile.delete();
        String destinationDir = m_support.substitute("DBC_U_DESTINATION_DIR");
        destinationDir = destinationDir + "\\lib\\install\\BaanERPServer.info";
        File flInfo = new File(destinationDir);
        if (flInfo.exists()) {
            // waitForInstall reads the info file only when it is newer than this baseline, so a
            // stale status from an earlier run is ignored.
            m_lastModified = flInfo.lastModified();
        }
        // The password is captured here because afterInstall clears this field once the setup
        // finishes.
        m_mas_password = m_support.substitute("DBC_U_HOSTMAS_MAS_PASSWORD");
	}
	/**
     * Runs after DBC installation.
     * After successful DBC installation copies Logging File to IU Log directory.
     * After DBC installation clears the mas_password variable and property.
     * @throws Exception
     */
    public void afterInstall() throws Exception {
        String scriptDir = getInstallScriptDir();
        String propertiesFile = getSilentPropertiesFile();
        // The finally block clears the password and rewrites the silent file even when waiting
        // times out or fails. The exception then propagates, and the log copy below is skipped.
        try {
            waitForInstall();
        } finally {
            // clear property m_mas_password variable and properties.
            m_mas_password = "";
            // This call runs after m_mas_password is emptied, and setSilentInstallProperties reads
            // MASPassword from that field.
            updateSilentPropertiesFile(scriptDir, propertiesFile);
        }
        try {
            String envName = m_support.substitute("DBC_U_ENVIRONMENT_NAME");
            String loggingDir = m_iu.getDir() + "\\..\\Logging Files";
            loggingDir = (new File(loggingDir)).getCanonicalPath();
            File dirLogging = new File(loggingDir);
            // When the logging directory is missing and TEMP exists, the code falls back to a
            // "BaanERP Setup" folder under TEMP.
            if (!dirLogging.exists()) {
                String temp = System.getenv("TEMP");
                File tir = new File(temp);
                if (tir.exists()) {
                    if (!temp.endsWith("\\"))
                        temp += "\\";
                    temp += "BaanERP Setup";
                    loggingDir = (new File(temp)).getCanonicalPath();
                    dirLogging = new File(loggingDir);
                }
            }
            // copying log file from temp location
            if (dirLogging.exists()) {
                // Copies <logging>/<env>/BaanERPClient.log to <dest>/Log/<env>.log, then deletes
                // the logging directory's contents. Any failure here is logged at level 20, not
                // rethrown.
                GeneralUtils.copyFile(
                        GeneralUtils.fixFileName(loggingDir + "/" + envName + "/BaanERPClient.log"),
                        GeneralUtils.fixFileName(m_DestinationDirectory + "/Log/") + envName + ".log",
                        false);
                GeneralUtils.removeAllFilesAndFolders(loggingDir, false);
            }
        } catch (Exception e) {
            LogFile.Log(e.getMessage(), 20, e.getStackTrace());
        }
    }
    
    /**
     * Polls every 5 s. With nloops starting at 1, the loop exits when nloops*5000 exceeds 300000,
     * at nloops 61, after 60 sleeps (300 s). It returns as soon as a newer info file holds
     * InstallStatus 4000; otherwise it throws. A read error is logged and rethrown at once.
     */
    protected void waitForInstall() throws Exception {
        String destinationDir = m_support.substitute("DBC_U_DESTINATION_DIR");
        destinationDir += "\\lib\\install\\BaanERPServer.info";
        String installStatus = "";
        File file = new File(destinationDir);
        int sleepTime = 5000;
        int maxTime = 300000;
        int nloops = 1;
        while (true) {
            if (!"4000".equals(installStatus)) {
                File flInfo = new File(destinationDir);
                if ((nloops * sleepTime) > maxTime)
                    break;
                if (flInfo.exists() && (flInfo.lastModified() > m_lastModified)) {
                    try {
                        installStatus = GeneralUtils.readPropertyFromFile("InstallStatus", destinationDir);
                        if ((installStatus != null) && (installStatus.equals("4000"))) {
                            LogFile.Log("DB Connection InstallStatus is 4000", 0);
                            return;
                        }
                    } catch (Exception e) {
                        LogFile.Log(e.getMessage(), 20, e.getStackTrace());
                        throw e;
                    }
                }
                Thread.sleep(sleepTime);
                nloops++;
            } else {
                break;
            }
        }
        Exception ex = new Exception("DB Connection not completely installed. ");
        ex.fillInStackTrace();
        LogFile.Log(ex.getMessage(), 20, ex.getStackTrace());
        throw ex;
    } 

	protected void beforeUninstall() throws Exception {
    }

	protected void afterUninstall() throws Exception {
	}

    protected Properties setProperties() throws Exception {
		// Each map value is passed through substitute, so the resulting properties hold resolved
		// installer values.
		Properties dynamaicProps = DBCProperties.definePropertiesMap();
		Properties properties = new Properties();

		Enumeration<?> enu = dynamaicProps.keys();
		while (enu.hasMoreElements()) {
			String key = (String) enu.nextElement();
			String value = (String) dynamaicProps.get(key);
			properties.put(key, m_support.substitute(value));
		}

		return properties;
	}

    protected Properties setSilentInstallProperties() throws Exception {
        Properties p = new Properties();     
        
        p.put("Environment", m_support.substitute("DBC_U_ENVIRONMENT_NAME"));
        try {
            // A failure to resolve the local host name is logged and rethrown, so no properties
            // are returned.
            p.put("Hostname", InetAddress.getLocalHost().getHostName());
        } catch (UnknownHostException e) {
            LogFile.Log(e.getMessage(), 20, e.getStackTrace());
            throw e;
        }
        p.put("User", System.getProperty("user.name"));
        p.put("Directory", m_support.substitute("DBC_U_DESTINATION_DIR"));
        
        p.put("MASHostname", m_support.substitute("DBC_U_HOSTMAS_MAS_HOST"));
        p.put("MASUser", m_support.substitute("DBC_U_HOSTMAS_MAS_USER"));
        // MASPassword comes from the field captured in beforeInstall, not from the variable.
        p.put("MASPassword", m_mas_password);
        p.put("MASBsePath", m_support.substitute("DBC_U_HOSTMAS_MAS_BSE"));
        p.put("ERPUser", m_support.substitute("DBC_U_HOSTMAS_ERP_USER"));
 
        return p;
    }

	protected String getInstallScriptDir() {
	    return m_iu.getDir() + "/ERPInstaller/setup/";
	}

	protected String getSilentPropertiesFile() {
	    String nameScriptFile = "";
		// A "1" from init means an existing environment, so the update script is used instead of
		// the install script.
		if (m_env_exists.equals("1")) {
            nameScriptFile = "silentupdate.txt";
        } else {
            nameScriptFile = "silentinstall.txt";
        }
	    
	    return nameScriptFile;
	}

	protected String getSetupExeName() {
	    return "Setup.exe";
	}

	protected String getUninstallString() throws Exception {
		String dsn = m_support.substitute("DBC_DSN");
        String uninstallStr = InstallerUtils.getStringFromUninstallInReg(m_support, false, dsn, "UninstallString");
        // The search for "setup.exe" is case-sensitive. Only the path before it is passed to
        // fixFileName, and a match at position 0 leaves the string unchanged.
        int loc = uninstallStr.indexOf("setup.exe");
        if (loc > 0) {
            String begin = uninstallStr.substring(0, loc);
            String end = uninstallStr.substring(loc);
            begin = GeneralUtils.fixFileName(begin, true);
            uninstallStr = begin + end;
        }

        return uninstallStr;
	}

	/**
	 * Running afterInstall on error still clears the password and collects logs. Any exception it
	 * throws is discarded.
	 */
	protected void onInstallError() {
        try {
            afterInstall();
        } catch (Exception e2) {
        }
    }

    protected void onUninstallError() {
    }

    protected String getExtraInstallArgs() {
        return "";
    }

}
