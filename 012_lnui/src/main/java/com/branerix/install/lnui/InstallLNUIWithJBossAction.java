/*
 * Installs and removes the LN UI web application on JBoss by filling in the hooks of the generic
 * JBoss adapter. postInstall first updates the properties file and runs the adapter's own
 * post-install. It then either points ConfigPath in configuration.properties at the configured
 * directory or, on an upgrade, restores that file from the backup. Next it registers a
 * bouncycastle module by copying module.xml and the jar that module.xml names out of WEB-INF/lib.
 * It ends with the shared LNUIUtils post-install steps.
 */
package com.branerix.install.lnui;

import com.branerix.install.InstallerSupport;
import com.branerix.install.jboss.JBossAdapterAction;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.InstallerXML;
import com.branerix.install.utils.LogFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InstallLNUIWithJBossAction extends JBossAdapterAction {
	/**
	 * Both fields keep their initial empty and null values in this class and are passed unchanged
	 * to LNUIUtils.postInstall.
	 */
	private String m_BackupWebtopDir = "";
	private InstallableUnit m_WebtopIU = null;

	@Override
	protected String getXMLConfigFileContent() throws Exception {
		// The substituted directory becomes the ConfigPath value that
		// updateConfigurationProperties writes.
		return m_support.substitute("LNUI_U_CONFIG_DIR");
	}
	
	@Override
	protected void postInstall() throws Exception {
		LNUIUtils.updatePropertiesFile(m_support, m_DestinationDirectory, m_iu);
		
		super.postInstall();
		
		String rootDir = this.getWebDir();
		// getWebDir ends in "webui.war", so webUIdir is "webui.war", and the backup file path
		// below becomes "/webui.war/configuration.properties".
		String webUIdir = rootDir.substring(rootDir.lastIndexOf(File.separator)+1);
		// No previously installed files is treated as a fresh install, which rewrites ConfigPath.
		// Otherwise the earlier configuration.properties is restored from the backup into the new
		// web folder.
		if (this.m_orgNumInstalledFiles==0)
			this.updateConfigurationProperties();
		else //will put the backup in the new subfolder
			InstallLNUIWithJBossAction.copyConfigPropsFromBackup(m_support, m_iu, m_BackupDir, File.separator+webUIdir+File.separator+"configuration.properties", m_DestinationDirectory);
		
		// mkdirs also creates any missing parent directories of the module path under the external
		// JBoss directory.
		File bcDir = new File(GeneralUtils.fixFileName(m_ExternJBossDir+"/modules/org/bouncycastle/main"));
		if (!bcDir.exists()) {
			bcDir.mkdirs();
		}
		String from = GeneralUtils.fixFileName(m_iuDestDir+"/config/module.xml");
		String to = GeneralUtils.fixFileName(bcDir+"/module.xml");
		GeneralUtils.copyFile(from, to, true);
		
		InstallerXML x = new InstallerXML();
		Document doc = x.readDocument(from);
		NodeList nodes = doc.getElementsByTagName("resource-root");
		Node node = null;
		String pathVal = "";
		
		// Takes the path attribute of the first resource-root element that has one, and ignores
		// any later ones.
		for (int i=0; i<nodes.getLength(); i++) {
			node = nodes.item(i);
			NamedNodeMap attributes = node.getAttributes();
			node = attributes.getNamedItem("path");
			if (node!=null) {
				pathVal = node.getTextContent();
				break;
			}
		}
		// A missing path is only logged, and the jar copy below still runs.
		if (pathVal.isEmpty()) {
			LogFile.Log("Couldn't find path in resource-root in "+from, 
					20, new Throwable().getStackTrace()); 
		}
		// The jar named by the module is taken from the deployed war's WEB-INF/lib and placed next
		// to module.xml.
		from = GeneralUtils.fixFileName(rootDir+"/WEB-INF/lib/"+pathVal);
		to = GeneralUtils.fixFileName(bcDir + File.separator + pathVal);
		if (GeneralUtils.copyFile(from, to, true))
			LogFile.Log("Copied "+from+" to "+to, 0);
		else
			LogFile.Log("Couldn't copy "+from+" to "+to, 
					20, new Throwable().getStackTrace()); 

		LNUIUtils.postInstall(m_support, m_iu, m_WebtopIU, m_InstalledFiles, m_BackupWebtopDir,
							m_HTTP_PortNo, m_ShortcutDir, m_iconFile, m_BackupDir, m_DestinationDirectory, "web"+File.separator+webUIdir);
	}
	
	private static void copyConfigPropsFromBackup(InstallerSupport support, InstallableUnit iu, String Directory, String fileName, String destinationDir) {
		// With Directory "B" and destinationDir "D", the file is copied from
		// B/web/webui.war/configuration.properties to
		// D/<key>/web/webui.war/configuration.properties. Any exception is swallowed, which leaves
		// the installed file in place.
		String from = Directory + File.separator + new StringBuilder("web").append(fileName).toString();
		String destDir = destinationDir + File.separator + iu.getKey()+ File.separator + "web"+fileName;
		try {
			GeneralUtils.copyFile(from, destDir, true);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Rewrites every line that contains "ConfigPath=" and copies all other lines unchanged. Each
	 * line ends with GeneralUtils.endLine(). If the file does not exist, nothing happens.
	 */
	private void updateConfigurationProperties() throws Exception {
		String xmldir = this.getXMLConfigFileContent();
		// Backslashes become forward slashes, so a value of C:\cfg is written as C:/cfg.
		xmldir = xmldir.replace("\\", "/");
		String fileName = this.m_warDir + File.separator + "configuration.properties";
		File file = new File(fileName);
		if (file.exists()) {			
	        BufferedReader rdr = null;
			try {
				rdr = new BufferedReader(new FileReader(fileName));
	            String line = rdr.readLine();		             
	            String content = "";
	            while (line != null) {
	                if (line.contains("ConfigPath=")) {
	                	// Keeps the text up to and including the first '=', so "ConfigPath=old"
	                	// becomes "ConfigPath=C:/cfg".
	                	content += line.substring(0, line.indexOf("=")+1);
	                	content += xmldir;
	                	content += GeneralUtils.endLine();
	                	LogFile.Log("ConfigPath in "+fileName+"set to "+xmldir, 0);                	
	                } else {
	                	content += line;
	                	content += GeneralUtils.endLine();
	                }
	                line = rdr.readLine();
	            }
	            rdr.close();
	            // The reader is closed before the same file is reopened for writing.
	            FileWriter writer = new FileWriter(fileName);
	            writer.write(content);
	            writer.close();
			} catch (IOException x) {
				LogFile.Log(x.getMessage(), 20, x.getStackTrace());
				// The exception is logged and then rethrown, so the install step fails.
				throw x;
			} finally {
				try {
					if(rdr!=null)
						rdr.close();			
				} catch (IOException e) {
					LogFile.Log("Cannot close "+fileName, 30);
				}
			}
		}
	}
	
	@Override
	protected void postUninstall() throws Exception {
		super.postUninstall();
		// Shortcuts are removed after the adapter's own post-uninstall step.
		LNUIUtils.removeShortcuts(m_support, m_iu, m_HTTP_PortNo, m_ShortcutDir);
	}

	@Override
	protected Hashtable<String, String> getIgnoreTable() throws Exception {
		return LNUIUtils.getIgnoreTable(m_iu);
	}

	@Override
	protected void preInstall() throws Exception {
		super.preInstall();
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
	protected String getWebDir() {
        // Builds <destination>/<key>/web/webui.war, and postInstall derives webUIdir from the last
        // segment of this path.
        String adapterDir = m_DestinationDirectory + File.separator + m_iu.getKey();
        String webDir = new StringBuilder(adapterDir).append(File.separator).append("web").toString();
        return new StringBuilder(webDir).append(File.separator).append("webui.war").toString();
	}
	
	@Override
	protected String onError() throws Exception {
        // Files are rolled back only when m_rollback is set, but the error label is returned in
        // either case.
        if(m_rollback) {
			String adapterDir = m_DestinationDirectory+File.separator+m_iu.getKey();
			InstallerUtils.rollback(adapterDir, this.m_BackupDir, this.m_InstalledFiles);			
        }
		return InstallerUtils.getLabel1(m_support, "E_ADAPTER_INSTALL_ERROR", m_iu.getKey());		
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
	protected String getSelectedDependency() {
		// This is the same text that InstallLNUIAction.uninstall looks for in the unit's
		// dependencies.
		return "JBoss";
	}
	
	@Override
	protected boolean doBackup() {
		return true;
	}

	@Override
	protected void addPathToBackupFilter(String dir, Vector<String> backupFilterVector) throws Exception {
		// Adds <dir>/config/help to the filter list the adapter uses during backup.
		String path = dir + File.separator + "config" + File.separator + "help";
		backupFilterVector.add(path);
	}

}
