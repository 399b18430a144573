package com.branerix.install.base;

import com.branerix.install.InstallerAction;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.io.File;
import java.util.Properties;
import java.util.Vector;

/**
 * Installs a unit with the product's own setup program, run silent on a silent properties file:
 * the unit's files of its CopyList.txt are copied to &lt;install dir&gt;/&lt;Key&gt;, its Properties.txt
 * there gets the values of setProperties(), the template getSilentPropertiesFile() of
 * getInstallScriptDir() is written there with the values of setSilentInstallProperties(), and
 * the setup program is run with it ("/s /f1&lt;file&gt;"). A unit that restarts the installer after
 * a reboot asks for the reboot afterwards. Uninstalling runs getUninstallString().
 */
public abstract class BaseInstallScriptAction extends InstallerAction {

	protected InstallableUnit m_iu = null;
	protected String m_DestinationDirectory = "";
	protected Vector<String> m_InstalledFiles = new Vector<String>();
	protected boolean m_restartInstallAfterReboot = false;

	protected abstract void beforeInstall() throws Exception;

	protected abstract void afterInstall() throws Exception;

	protected abstract void beforeUninstall() throws Exception;

	protected abstract void afterUninstall() throws Exception;

	/** The values written to the installed unit's Properties.txt, by key. */
	protected abstract Properties setProperties() throws Exception;

	/** The values written to the silent properties file, by key. */
	protected abstract Properties setSilentInstallProperties() throws Exception;

	/** The folder of the setup program and the silent properties templates. */
	protected abstract String getInstallScriptDir();

	/** The name of the silent properties file. */
	protected abstract String getSilentPropertiesFile();

	protected abstract String getSetupExeName();

	/** More arguments of the setup program. */
	protected abstract String getExtraInstallArgs();

	/** The command that uninstalls the product, "" when it is not installed. */
	protected abstract String getUninstallString() throws Exception;

	protected abstract void onInstallError();

	protected abstract void onUninstallError();

	@Override
	public boolean skip() {
		return false;
	}

	protected void init() throws Exception {
		m_iu = m_support.getCurrentIU();
		m_DestinationDirectory = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
		m_InstalledFiles = new Vector<String>();
		InstallerUtils.readInstalledFiles(getUnitDir() + File.separator + "InstalledFiles", m_InstalledFiles);
	}

	@Override
	public void install() throws Exception {
		init();
		try {
			String unitDir = getUnitDir();
			new File(unitDir).mkdirs();
			beforeInstall();
			if (new File(m_iu.getDir(), "CopyList.txt").exists()) {
				InstallerUtils.copyFilesFromCopyList(m_support, m_iu.getDir(), unitDir, m_InstalledFiles);
			}
			if (new File(unitDir, "Properties.txt").exists()) {
				InstallerUtils.updatePropertiesFile("Properties.txt", unitDir, unitDir, setProperties());
			}
			updateSilentPropertiesFile(getInstallScriptDir(), getSilentPropertiesFile());
			GeneralUtils.addToVectorIfNotExists(m_InstalledFiles, unitDir + File.separator + getSilentPropertiesFile());
			String setup = getInstallScriptDir() + File.separator + getSetupExeName();
			if (new File(setup).exists()) {
				String silentFile = unitDir + File.separator + getSilentPropertiesFile();
				String cmd = GeneralUtils.fixFileName(setup, true) + " /s /f1" + GeneralUtils.fixFileName(silentFile, true)
						+ " " + getExtraInstallArgs();
				run(cmd, getInstallScriptDir());
			} else {
				LogFile.Log(setup + " not found; the setup program is not run", 30);
			}
			afterInstall();
			InstallerUtils.saveInstalledFiles(unitDir + File.separator + "InstalledFiles", m_InstalledFiles);
		} catch (Exception e) {
			LogFile.Log(e.getMessage(), 20, e.getStackTrace());
			onInstallError();
			throw e;
		}
		if (m_restartInstallAfterReboot && InstallerUtils.askForReboot(m_support, m_iu, true, getClass())) {
			InstallerUtils.reboot(m_support, getClass());
		}
	}

	@Override
	public void uninstall() throws Exception {
		init();
		try {
			beforeUninstall();
			String cmd = getUninstallString();
			if (!cmd.equals("")) {
				run(cmd, null);
			}
			afterUninstall();
			InstallerUtils.removeInstalledFiles(m_support.substitute("INSTALLER_USER_INSTALL_DIR"), m_InstalledFiles, m_support.substitute("INSTALLER_PRODUCT_KEY"), true);
			GeneralUtils.deleteFile(new File(getUnitDir(), "InstalledFiles"), false);
			GeneralUtils.removeAllEmptyFolders(getUnitDir(), false);
		} catch (Exception e) {
			LogFile.Log(e.getMessage(), 20, e.getStackTrace());
			onUninstallError();
			throw e;
		}
	}

	/**
	 * Writes the silent properties template file of dir to the unit's folder in the install
	 * folder, with the values of setSilentInstallProperties().
	 */
	protected void updateSilentPropertiesFile(String dir, String file) throws Exception {
		String unitDir = getUnitDir();
		new File(unitDir).mkdirs();
		InstallerUtils.updatePropertiesFile(file, dir, unitDir, setSilentInstallProperties());
	}

	private String getUnitDir() {
		return m_DestinationDirectory + File.separator + m_iu.getKey();
	}

	private void run(String cmd, String dir) throws Exception {
		m_support.setProgressStatusText(InstallerUtils.getLabel1(m_support, "L_INSTALLING", m_iu.getName()));
		LogFile.Log("Command: " + cmd, 0);
		int exit = GeneralUtils.executeCmd(cmd, null, dir == null ? null : new File(dir), true, 0);
		m_support.setProgressStatusText("");
		if (exit != 0) {
			throw new Exception("Error in command " + cmd + ". Exit code: " + exit);
		}
	}
}
