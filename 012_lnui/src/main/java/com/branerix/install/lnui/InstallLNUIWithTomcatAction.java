/*
 * Installs and removes the LN UI web application on Tomcat through the hooks of
 * TomcatAdapterAction. preInstall looks for an installed Webtop unit. When a backup directory is
 * returned for it, preInstall backs up the Webtop folder and its XML file and then removes Webtop.
 * m_WebtopIU and m_BackupWebtopDir carry that state into postInstall. postInstall updates the
 * properties file, runs the adapter's post-install, and then runs the shared LNUIUtils
 * post-install with the Tomcat version.
 */
package com.branerix.install.lnui;

import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.tomcat.TomcatAdapterAction;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class InstallLNUIWithTomcatAction extends TomcatAdapterAction {
	private String m_BackupWebtopDir = "";
	private InstallableUnit m_WebtopIU = null;

	protected String getXMLConfigFileContent() throws Exception {
		return LNUIUtils.getXMLConfigFileContent(m_support, m_iu, m_InstalledFiles, m_TomcatVersion);
	}
	
	protected void preInstall() throws Exception {
		String webtopName = "Webtop";
		m_WebtopIU = FindExistingIUs.getExistingIU(m_support, webtopName);
		
		//check if upgrade and backup Webtop.xml 
		m_BackupWebtopDir = LNUIUtils.checkBackupAndRemoveWebtop(m_support, m_WebtopIU, m_DestinationDirectory, webtopName);
		// An empty backup directory means there is no Webtop to upgrade from, so the backup and
		// removal are skipped. Otherwise both backups are made before removeWebtop runs.
		if (!m_BackupWebtopDir.equals("")) {
			//take full backup of Webtop folder
			LNUIUtils.createWebtopBackup(m_support, m_WebtopIU, m_DestinationDirectory, webtopName, m_BackupWebtopDir);
			
			//if upgrading, create backup of the Webtop*.xml file if there is one
			createBackupXMLForTomcat(m_WebtopIU, m_BackupWebtopDir);
			
			//remove Webtop
			LNUIUtils.removeWebtop(m_support, m_WebtopIU, m_DestinationDirectory, webtopName);
		}
	}
	
	protected void postInstall() throws Exception {
		LNUIUtils.updatePropertiesFile(m_support, m_DestinationDirectory, m_iu);
		
		super.postInstall();
		String rootDir = this.getWebDir();
		// This is the last segment of getWebDir's path, which is passed to LNUIUtils as the web UI
		// directory name.
		String webUIdir = rootDir.substring(rootDir.lastIndexOf(File.separator)+1);
		LNUIUtils.postInstall(m_support, m_iu, m_WebtopIU, m_InstalledFiles, m_BackupWebtopDir,
				m_HTTP_PortNo, m_ShortcutDir, m_iconFile, m_BackupDir, m_DestinationDirectory, webUIdir, m_TomcatVersion);
	}

	@Override
	protected String getSelectedDependency() {
		return "Tomcat";
	}

	@Override
	protected void postUninstall() throws Exception {
		// Unlike the JBoss action, this does not call super.postUninstall and only removes
		// shortcuts.
		LNUIUtils.removeShortcuts(m_support, m_iu, m_HTTP_PortNo, m_ShortcutDir);
	}

	@Override
	protected Hashtable<String, String> getIgnoreTable() throws Exception {
		return LNUIUtils.getIgnoreTable(m_iu);
	}

	@Override
	protected String getRedirection() {
		// "webui" matches the context used in getLoginURL and the name returned by
		// getXMLConfigFileName.
		String redirection = "webui";
		LogFile.Log("Redirection: " + redirection, 0);
		return redirection;
	}

	@Deprecated
	@Override
	protected void preRollback() throws Exception {
	}

	@Deprecated
	@Override
	protected void postRollback() throws Exception {
	}
	
	@Override
	protected void preUninstall() throws Exception {
		
	}
	
	@Override
	protected String onError() throws Exception {
		// Files are rolled back only when m_rollback is set, and the error label is returned
		// either way.
		if (m_rollback) {
			String adapterDir = m_DestinationDirectory + File.separator + m_iu.getKey();
			InstallerUtils.rollback(adapterDir, this.m_BackupDir, this.m_InstalledFiles);			
		}		
		return InstallerUtils.getLabel1(m_support, "E_ADAPTER_INSTALL_ERROR", m_iu.getKey());
	}
	
	@Override
	protected String getXMLConfigFileName() {
		return "webui";
	}
	   
	@Override
	protected String getLoginURL(InstallableUnit iu) {
		StringBuilder loginURL = new StringBuilder();
		loginURL.append("http://localhost:").append(m_HTTP_PortNo);
		loginURL.append("/").append("webui");
		loginURL.append("/servlet/login");	
		return loginURL.toString();
	}
	  

	@Override
	protected void addPathToBackupFilter(String dir, Vector<String> filterVector) throws Exception {
		// Adds <dir>/config/help to the backup filter list.
		String path = dir + File.separator + "config" + File.separator + "help";
		filterVector.add(path);
	}
	
	@Override
	protected boolean doBackup() {
		return true;
	}



	   
}
