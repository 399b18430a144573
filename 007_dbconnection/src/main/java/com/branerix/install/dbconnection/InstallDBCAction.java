/*
 * Runs an external setup program for the DB connector and handles what lies around it.
 * beforeInstall deletes old client run files, records the modification time of BaanERPServer.info
 * and caches the MAS password. afterInstall polls that info file until it reports InstallStatus
 * 4000, then clears the cached password, rewrites the silent properties file, copies the client
 * log into the Log folder and empties the logging directory. setSilentInstallProperties reads the
 * cached password, so it only yields a real password between beforeInstall and the end of
 * waitForInstall.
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
	/**
	 * m_env_exists holds the substituted DBCONNECTOR_ENVIRONMENT_EXISTS value, and only "1" counts
	 * as an existing environment.
	 */
	private String m_mas_password = "", m_env_exists = "";

	/**
	 * Zero until beforeInstall finds the info file, so a file that existed before the install is
	 * not taken as proof of completion.
	 */
	private long m_lastModified = 0;

	@Override
	protected void init() throws Exception {
		super.init();
		m_env_exists = m_support.substitute("DBCONNECTOR_ENVIRONMENT_EXISTS");
	}

	/**
	 * Before install do some cleanup and initializations
	 */
	@Override
	protected void beforeInstall() throws Exception {
		String dir = m_iu.getDir();

		// Delete the run files for the environment
		String envName = m_support.substitute("DBCONNECTOR_U_ENVIRONMENT_NAME");
		String loggingPath = dir + "\\..\\Logging Files\\" + envName
				+ "\\BaanERPClient.run";
		// Canonicalising resolves the "\..\" segment, so the delete targets the real file.
		File loggingRunFile = new File(loggingPath).getCanonicalFile();
		if (loggingRunFile.exists())
			loggingRunFile.delete();

		String tmpDir = System.getenv("TMP");
		String tmpRunPath = tmpDir + "\\BaanERP Setup\\" + envName
				+ "\\BaanERPClient.run";
		File tmpRunFile = new File(tmpRunPath).getCanonicalFile();
		if (tmpRunFile.exists())
			tmpRunFile.delete();

		// Get last modified date from BaanERPServer.info
		String destDir = m_support.substitute("DBCONNECTOR_U_DESTINATION_DIR");
		String infoPath = destDir + "\\lib\\install\\BaanERPServer.info";
		File infoFile = new File(infoPath);
		if (infoFile.exists()) {
			// waitForInstall only reads status from a file newer than this timestamp; if the file
			// is absent, 0 lets any later file count.
			m_lastModified = infoFile.lastModified();
		}

		// MAS password may not be saved within the installer
		m_mas_password = m_support.substitute("DBCONNECTOR_U_HOSTMAS_MAS_PASSWORD");
	}

	/**
	 * Move the logfile from the selected environment to the Log folder
	 */
	@Override
	public void afterInstall() throws Exception {
		// Delete the MAS_Password from the silentproperties file
		String installScriptDir = getInstallScriptDir();
		String silentPropertiesFile = getSilentPropertiesFile();
		try {
			// The finally block runs even if waiting fails, so the password is wiped and the
			// properties file is rewritten on every path.
			waitForInstall();
		} finally {
			m_mas_password = "";
			updateSilentPropertiesFile(installScriptDir, silentPropertiesFile);
		}

		try {
			String envName = m_support
					.substitute("DBCONNECTOR_U_ENVIRONMENT_NAME");
			String loggingDirPath = m_iu.getDir() + "\\..\\Logging Files";

			String canonicalPath = new File(loggingDirPath).getCanonicalPath();
			File logDir = new File(canonicalPath);
			// If "Logging Files" is missing, the fallback is TEMP\BaanERP Setup; if TEMP itself is
			// missing, logDir stays absent and nothing is copied or removed.
			if (!logDir.exists()) {
				// When there is no "Logging Files" directory present,
				// a standard location is used for the logfile retrieval:
				// $(TEMP)\BaanERP Setup
				String tempDir = System.getenv("TEMP");
				logDir = new File(tempDir);
				if (logDir.exists()) {
					if (!tempDir.endsWith("\\"))
						tempDir = tempDir + "\\";

					String setupDirPath = tempDir + "BaanERP Setup";
					canonicalPath = new File(setupDirPath).getCanonicalPath();
					logDir = new File(canonicalPath);
				}
			}
			if (logDir.exists()) {
				// Copies <logDir>/<env>/BaanERPClient.log to <destination>/Log/<env>.log, e.g. env
				// "PROD" gives Log/PROD.log, and then clears the whole log directory.
				GeneralUtils.copyFile(GeneralUtils.fixFileName(canonicalPath
						+ "/" + envName + "/BaanERPClient.log"),
						GeneralUtils.fixFileName(m_DestinationDirectory
								+ "/Log/")
								+ envName + ".log", false);
				GeneralUtils.removeAllFilesAndFolders(canonicalPath, false);
			}
		} catch (Exception e) {
			// Any failure in the log step is only logged at level 20 and never makes afterInstall
			// fail.
			LogFile.Log(e.getMessage(), 20, e.getStackTrace());
		}
	}

	/**
	 * Wait until BaanERPServer.info reports that the DB Connection
	 * install has completed.
	 */
	protected void waitForInstall() throws Exception {
		String destDir = m_support.substitute("DBCONNECTOR_U_DESTINATION_DIR");
		//read property from BaanERPServer.info
		String infoPath = destDir + "\\lib\\install\\BaanERPServer.info";
		String installStatus = "";

		File infoFile = new File(infoPath);

		// set time out to 5 minutes
		int timeout = 300000;
		int counter = 1;

		// poll the install status once every 5 seconds for up to 5 minutes
		while (!"4000".equals(installStatus) && (counter * 5000 <= timeout)) {
			infoFile = new File (infoPath);
			// An info file that is unchanged since beforeInstall is skipped, so a stale 4000
			// status from an earlier run is ignored.
			if (infoFile.exists() &&
					infoFile.lastModified() > m_lastModified) {
				try {
					installStatus = GeneralUtils.readPropertyFromFile(
							"InstallStatus", infoPath);
					if (installStatus != null &&
							installStatus.equals("4000")) {
						LogFile.Log("DB Connection InstallStatus is 4000",
								0);
						break;
					}
				}
				catch (Exception e) {
					LogFile.Log(e.getMessage(),
							20, e.getStackTrace());
					throw e;
				}

			}
			Thread.sleep(5000);
			counter++;
		}
		// Reached after a timeout or a null or non-4000 status; the caller gets an exception,
		// which afterInstall lets propagate after its finally block.
		if (installStatus == null ||
				installStatus.equals("")
				|| !installStatus.equals("4000")) {
			String message = "DB Connection not completely installed. ";
			Exception e = new Exception(message);
			e.fillInStackTrace();
			LogFile.Log(message, 20, e.getStackTrace());
			throw e;
		}

		return;
	}

	@Override
	protected void beforeUninstall() throws Exception {

	}

	@Override
	protected void afterUninstall() throws Exception {

	}

	@Override
	protected Properties setProperties() throws Exception {
		// The map's values are installer variable names, and each one is replaced by its
		// substituted value under the same key.
		Properties p1 = DBCProperties.definePropertiesMap();
		Properties p2 = new Properties();
		Enumeration e = p1.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String subst = (String) p1.get(key);
			p2.put(key, m_support.substitute(subst));
		}
		return p2;
	}

	@Override
	protected Properties setSilentInstallProperties() throws Exception {
		Properties dbcProperties = new Properties();
		dbcProperties.put("Environment", m_support
				.substitute("DBCONNECTOR_U_ENVIRONMENT_NAME"));
		try {
			dbcProperties.put("Hostname", InetAddress.getLocalHost()
					.getHostName());
		} catch (UnknownHostException e) {
			LogFile.Log(e.getMessage(), 20, e.getStackTrace());
			throw e;
		}
		dbcProperties.put("User", System.getProperty("user.name"));

		dbcProperties.put("Directory", m_support
				.substitute("DBCONNECTOR_U_DESTINATION_DIR"));
		dbcProperties.put("MASHostname", m_support
				.substitute("DBCONNECTOR_U_HOSTMAS_MAS_HOST"));
		dbcProperties.put("MASUser", m_support
				.substitute("DBCONNECTOR_U_HOSTMAS_MAS_USER"));
		// Empty once afterInstall has cleared the field, so any later call writes a blank
		// MASPassword.
		dbcProperties.put("MASPassword", m_mas_password);
		dbcProperties.put("MASBsePath", m_support
				.substitute("DBCONNECTOR_U_HOSTMAS_MAS_BSE"));
		dbcProperties.put("ERPUser", m_support
				.substitute("DBCONNECTOR_U_HOSTMAS_ERP_USER"));

		return dbcProperties;
	}

	@Override
	protected String getInstallScriptDir() {
		return m_iu.getDir() + "/ERPInstaller/setup/";
	}

	@Override
	protected String getSilentPropertiesFile() {
		String fileName = "";
		// Picks silentupdate.txt when the environment already exists ("1") and silentinstall.txt
		// for any other value.
		if (m_env_exists.equals("1")) {
			fileName = "silentupdate.txt";
		} else {
			fileName = "silentinstall.txt";
		}

		return fileName;
	}

	@Override
	protected String getExtraInstallArgs() {
		return "";
	}

	@Override
	protected String getSetupExeName() {
		return "Setup.exe";
	}

	@Override
	protected String getUninstallString() throws Exception {
		String uninstallName = m_support.substitute("DBCONNECTOR_UNINSTALLNAME");
		String uninstallString = InstallerUtils.getStringFromUninstallInReg(
				m_support, false, uninstallName, "UninstallString");

		// The match is case-sensitive. For "C:\dir\setup.exe -x", the prefix "C:\dir\" is
		// normalised by fixFileName and "setup.exe -x" is appended unchanged; a match at index 0
		// or no match leaves the string as read from the registry.
		int setupIndex = uninstallString.indexOf("setup.exe");
		if (setupIndex > 0) {
			String prefix = uninstallString.substring(0, setupIndex);
			String suffix = uninstallString.substring(setupIndex);

			prefix = GeneralUtils.fixFileName(prefix, true) + suffix;
			uninstallString = prefix;
		}

		return uninstallString;
	}

	/*
	 * When an error occurs with regards to installing the DBC, we need
	 * the Logfile.
	 */
	@Override
	protected void onInstallError() {
		try {
			// Reuses afterInstall so the log is gathered on failure, though this can wait the full
			// polling timeout again; any exception is discarded.
			afterInstall();
		} catch (Exception e) {
			// Nothing can be done for it
		}
	}

	/*
	 * In this case, do nothing with an uninstall error.
	 */
	@Override
	protected void onUninstallError() {
		// there is nothing to be done here
	}
}
