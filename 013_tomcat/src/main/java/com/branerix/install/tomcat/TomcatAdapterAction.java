/*
 * Installs and removes a web adapter inside a Tomcat that is already among the installed units.
 * init finds that Tomcat unit and builds the "apache-tomcat-..." folder name that the later paths
 * here use, so it has to run first. postInstall copies the adapter's context XML into
 * conf/Catalina/localhost, may back up the previous context file, and may replace the ROOT
 * index.html with a redirect page. removeAll deletes the adapter folder, its work folder and its
 * context file, and getContextParam reads one Parameter value back from an installed context file.
 */
package com.branerix.install.tomcat;

import com.branerix.install.InstallerSupport;
import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.InstallerXML;
import com.branerix.install.utils.LogFile;
import com.branerix.install.webserver.BaseAdapterAction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class TomcatAdapterAction extends BaseAdapterAction {

	/**
	 * Tomcat folder name under the destination directory, for example "apache-tomcat-7.0.42". It
	 * stays empty until init finds Tomcat, so paths built before then lack this folder.
	 */
	protected String m_TomcatVersion = "";

	static private final String PARAM_NAME = "Parameter";

	/**
	 * Subclasses return the URL path that the ROOT page should redirect to. An empty string means
	 * setRedirection writes nothing.
	 */
	protected abstract String getRedirection();

	public boolean skip() {
		return false;
	}

	@Override
	public void init() throws Exception {
		m_DestinationDirectory = m_support
				.substitute("INSTALLER_USER_INSTALL_DIR");
		// read existing IUs
		FindExistingIUs.readExistingIUs(m_support, m_DestinationDirectory);

		InstallableUnit tomcatIU = FindExistingIUs.getExistingIU(m_support,
				"Tomcat");
		if (tomcatIU != null) {
			// The build is appended only when the version has fewer than three dot-separated
			// parts. Version "7.0" with build "42" gives "apache-tomcat-7.0.42", while version
			// "7.0.42" is used as it stands.
			if (tomcatIU.getVersion().split("\\.").length < 3)
				m_TomcatVersion = "apache-tomcat-" + tomcatIU.getVersion()
						+ "." + tomcatIU.getBuild();
			else
				m_TomcatVersion = "apache-tomcat-" + tomcatIU.getVersion();

			m_iconFile = GeneralUtils.fixFileName(m_DestinationDirectory + "/"
					+ m_TomcatVersion + "/webapps/ROOT/favicon.ico");
			// super.init is called only after the destination, Tomcat folder and icon path are
			// set.
			super.init();
		} else {
			// Without a Tomcat unit the adapter has nowhere to go, so the error is logged and
			// thrown to stop init.
			String errString = "Tomcat not found";
			LogFile.Log(errString, 10);
			Exception e = new Exception(errString);
			e.fillInStackTrace();
			throw e;
		}
	}

	/**
	 * Maps an installer property name to the matching port read from server.xml. Any name other
	 * than the AJP or HTTP property returns an empty string.
	 */
	protected String getPortNumber(String TomcatPortPropertyName) {
		String result = "";
		String TomcatConfigFileName = GeneralUtils.fixFileName(m_DestinationDirectory
				+ "/" + m_TomcatVersion + "/conf/server.xml");
		if (TomcatPortPropertyName.equals("WEBSERVER_AJP_PORT")) {
			result = InstallTomcatAction.getPortNumber(TomcatConfigFileName,
					InstallTomcatAction.WebserverPorts.AJP_PORT);
		} else {
			if (TomcatPortPropertyName.equals("WEBSERVER_HTTP_PORT")) {
				result = InstallTomcatAction.getPortNumber(
						TomcatConfigFileName, InstallTomcatAction.WebserverPorts.HTTP_PORT);
			}
		}
		return result;
	}

	/**
	 * Looks the Tomcat unit up by its "Key" value and returns quietly when none is installed.
	 */
	protected void stopServer() throws Exception {
		InstallableUnit tomcatIU = FindExistingIUs.getExistingIUs()
				.containsValue("Key", "Tomcat");

		if (tomcatIU == null)
			return;

		// The current unit is swapped to Tomcat while TomcatProperties installs, then the previous
		// one is put back. TOMCAT_SERVICE_NAME is substituted only after those properties are
		// installed.
		InstallableUnit oldTomcatIU = this.m_support.getCurrentIU();
		m_support.setCurrentIU(tomcatIU);
		TomcatProperties tomcatProperties = new TomcatProperties();
		tomcatProperties.setSupport(m_support);
		tomcatProperties.install();
		m_support.setCurrentIU(oldTomcatIU);
		String serviceName = this.m_support.substitute("TOMCAT_SERVICE_NAME");
		InstallTomcatAction.stopTomcat(this.m_DestinationDirectory,
				this.m_TomcatVersion, serviceName, "", this.m_support);
	}

	protected void postInstall() throws Exception {
		// The count is taken before createXMLConfigFile, which adds the context source to
		// m_InstalledFiles. The backup check below therefore depends only on files installed
		// before this call.
		int numOfInstalledFiles = m_InstalledFiles.size();
		InstallableUnit existIU = FindExistingIUs.getExistingIU(m_support,
				m_iu.getKey());

		createXMLConfigFile();

		// A backup is made only when earlier files were installed and a backup folder is set.
		if (numOfInstalledFiles != 0 && !m_BackupDir.equals("")) {
			// take a backup of old XML
			createBackupXMLForTomcat(existIU, m_BackupDir);
		}

		String redirection = getRedirection();
		setRedirection(m_DestinationDirectory, m_TomcatVersion, redirection);
	}

	protected void removeAll() throws Exception {

		String info = InstallerUtils.getLabel1(m_support,
				"M_REMOVING_ADAPTER", m_iu.getExtendedDesc());

		m_support.setProgressStatusText(info);
		String destFullPath = this.m_DestinationDirectory + File.separator
				+ m_iu.getKey();
		Thread.sleep(1000);
		GeneralUtils
				.removeAllFilesAndFolders(
						GeneralUtils.fixFileName(destFullPath), false);
		// also remove the work dir and the context xml file from localhost
		GeneralUtils.removeAllFilesAndFolders(GeneralUtils
				.fixFileName(m_DestinationDirectory + File.separatorChar
						+ m_TomcatVersion + File.separatorChar
						+ "work/Catalina/localhost" + File.separatorChar
						+ m_iu.getKey()), false);

		// The context file is removed under the config name plus ".xml", exactly as
		// getXMLConfigFileName returns it.
		String xmlFileName = getXMLConfigFileName();

		GeneralUtils.removeAllFilesAndFolders(GeneralUtils
				.fixFileName(m_DestinationDirectory + File.separatorChar
						+ m_TomcatVersion + File.separatorChar
						+ "conf/Catalina/localhost" + File.separatorChar
						+ xmlFileName + ".xml"), false);
	}

	/**
	 * For a destination of /opt/app and the key "Webtop" this returns /opt/app/Webtop/web.
	 */
	protected String getWebDir() {
		// [adapter]/web directory
		String adapterName = m_iu.getKey();
		String destFullPath = this.m_DestinationDirectory + File.separator
				+ adapterName;
		return destFullPath + File.separator + "web";
	}

	protected void createBackupXMLForTomcat() {
		InstallableUnit existIU = FindExistingIUs.getExistingIU(m_support,
				m_iu.getKey());

		// With no earlier installation of this adapter there is nothing to back up.
		if (existIU == null) {
			// something went wrong
			return;
		}

		createBackupXMLForTomcat(existIU, m_BackupDir);
	}

	/**
	 * Copies the live context file to a ".xm_" file whose name records the old and new versions
	 * and builds. For a config name "Webtop", old version 2.1 build 5 and product 3.0 build 7, it
	 * writes "webtop_2.1_5_3.0_7.xm_". Inside the copy, each occurrence of the old adapter folder
	 * path is replaced by the backup folder.
	 */
	protected void createBackupXMLForTomcat(InstallableUnit existIU,
			String backupFolder) {
		// localhost
		String localhostDir = this.m_DestinationDirectory + File.separator
				+ this.m_TomcatVersion + File.separator
				+ "conf/Catalina/localhost/";
		String xmlFileName = this.getXMLConfigFileName();
		String backupConfFileNameOld = xmlFileName.toLowerCase() + "_"
				+ (existIU.getVersion()) + "_" + (existIU.getBuild()) + "_"
				+ m_support.substitute("INSTALLER_PRODUCT_VERSION_NUMBER")
				+ "_" + m_support.substitute("INSTALLER_PRODUCT_BUILD_NUMBER");

		String myXMLFile = GeneralUtils.fixFileName(localhostDir
				+ xmlFileName.toLowerCase() + ".xml");

		String backupConfFile = GeneralUtils.fixFileName(localhostDir
				+ backupConfFileNameOld + ".xm_");

		// This is the path that the old context file uses for the adapter, and it is the text
		// replaced inside the copy.
		String previousContextPath = this.m_DestinationDirectory
				+ File.separator + existIU.getKey();

		BufferedReader br = null;
		FileWriter fstream = null;
		try {
			GeneralUtils.copyFile(myXMLFile, backupConfFile, true);

			br = new BufferedReader(new FileReader(backupConfFile));

			// Lines are joined again with GeneralUtils.endLine, so the rewritten copy uses that
			// line ending throughout.
			StringBuffer strFileContents = new StringBuffer();
			String strLine = "";

			while ((strLine = br.readLine()) != null) {
				strFileContents.append(strLine + GeneralUtils.endLine());
			}
			br.close();

			strLine = strFileContents.toString();

			strLine = GeneralUtils.replaceAllOccInString(strLine,
					previousContextPath, backupFolder);

			fstream = new FileWriter(backupConfFile);
			fstream.write(strLine);
			fstream.close();
			LogFile.Log(backupConfFile + " created", 0);

			// UninstallBackup.txt is opened without append, so it holds only the latest pair. That
			// pair is the ".xm_" backup path followed by the same name with ".xml".
			fstream = new FileWriter(backupFolder + File.separator
					+ "UninstallBackup.txt");
			fstream.write(backupConfFile + GeneralUtils.endLine());
			fstream.write(GeneralUtils.fixFileName(localhostDir
					+ backupConfFileNameOld + ".xml"));
			fstream.close();

		} catch (IOException ioE) {
			LogFile.Log(ioE.getMessage(), 30);
		} finally {
			// On the normal path both streams are already closed. These closes matter when an
			// exception left one open.
			try {
				if (br != null)
					br.close();
				if (fstream != null)
					fstream.close();
			} catch (IOException ioE) {
				LogFile.Log(ioE.getMessage(), 20, ioE
						.getStackTrace());
			}
		}
	}

	/**
	 * The returned name is lowercased when the context file is created or backed up.
	 */
	protected String getXMLConfigFileName() {
		// need to override this method in derived classes, if we don't want the
		// context file to be named item name
		return m_iu.getName();
	}

	private void setRedirection(String destinationDir, String tomcatVersion,
			String redirection) {
		if (redirection.equals(""))
			return;

		String filePath = GeneralUtils.fixFileName(destinationDir + "/"
				+ tomcatVersion);
		filePath = GeneralUtils.fixFileName(filePath
				+ "/webapps/ROOT/index.html");

		File file = new File(filePath);

		// Only the "Webtop" and "lnui" adapters replace ROOT/index.html. The new page refreshes at
		// once to "/" plus the redirection and also shows text and a link.
		if (m_iu.getKey().equals("Webtop") || m_iu.getKey().equals("lnui")) {
			String html = "<html>" + GeneralUtils.endLine();
			html += "<head>" + GeneralUtils.endLine();
			html += ("<meta http-equiv=\"Refresh\" content=\"0; url=/"
					+ redirection + "\" />" + GeneralUtils.endLine());

			html += ("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">" + GeneralUtils
					.endLine());
			html += ("<title>" + m_iu.getExtendedDesc() + "</title>" + GeneralUtils
					.endLine());
			html += ("</head>" + GeneralUtils.endLine());
			html += "<body>" + GeneralUtils.endLine();

			// fallback text and link for browsers without meta refresh
			String notify = InstallerUtils.getLabel1(m_support, "M_REDIRECT",
					m_iu.getName());
			html += (notify + "<br>" + GeneralUtils.endLine());

			String hrefRedirect = "<a href=\"/" + redirection + "\">";
			// The M_CLICKHERE label gets the opening anchor and the closing tag as its two
			// arguments, so they wrap the label's link text.
			notify = InstallerUtils.getLabeln(m_support, "M_CLICKHERE",
					new String[] { hrefRedirect, "</a>" });
			html += (notify + GeneralUtils.endLine());

			html += ("</body>" + GeneralUtils.endLine());
			html += ("</html>" + GeneralUtils.endLine());

			// A failed write is logged and the install continues.
			try {
				FileWriter fstream = new FileWriter(file);
				fstream.write(html);
				fstream.close();
			} catch (IOException ioE) {
				LogFile.Log(ioE.getMessage(), 20, ioE
						.getStackTrace());
			}
		}
	}

	protected void createXMLConfigFile() throws Exception {
		// localhost

		String myXMLFile = GeneralUtils.fixFileName(this.m_DestinationDirectory
				+ File.separator + this.m_TomcatVersion + File.separator
				+ "conf/Catalina/localhost/");
		GeneralUtils.createDirectory(myXMLFile);

		try {
			boolean overwrite = true;
			long lastTimeModified = 0;

			// an existing xml file is overwritten, but keeps its
			// modification time
			String srcFile = getXMLConfigFileContent();
			// The target name defaults to the lowercased config name plus ".xml". When the source
			// path contains a separator, the source file's own name is used instead:
			// "/tmp/a/Webtop.xml" gives "Webtop.xml".
			String srcFileName = getXMLConfigFileName().toLowerCase() + ".xml";
			int iSlashPos = srcFile.lastIndexOf(File.separator);
			if (iSlashPos >= 0) {
				srcFileName = srcFile.substring(iSlashPos + 1);
			}

			String destFile = myXMLFile + srcFileName;
			File destf = new File(destFile);
			// The old modification time is kept so that a replaced context file keeps its original
			// timestamp after the copy.
			if (destf.exists()) {
				lastTimeModified = destf.lastModified();
			}
			GeneralUtils.copyFile(srcFile, destFile, overwrite);
			LogFile.Log("File: " + srcFile, 0);

			// The source path, not the destination, is recorded, and only once.
			GeneralUtils.addToVectorIfNotExists(m_InstalledFiles, srcFile);

			// A value of zero means no file existed before, so the new copy keeps its fresh
			// timestamp.
			if (lastTimeModified != 0) {
				destf.setLastModified(lastTimeModified);
			}

		} catch (Exception e) {
			LogFile.Log(e.getMessage(), 20);
			throw e;
		}
	}

	/**
	 * Reads conf/Catalina/localhost/<current unit key>.xml under the Tomcat unit's directory and
	 * returns the value of the first Parameter whose name matches. It returns an empty string when
	 * Tomcat, the file or the parameter is missing.
	 */
	public static String getContextParam(InstallerSupport support,
			String paramName) throws Exception {
		// read existing IUs
		FindExistingIUs.readExistingIUs(support, support
				.substitute("INSTALLER_USER_INSTALL_DIR"));

		InstallableUnit tomcatIU = FindExistingIUs.getExistingIU(support,
				"Tomcat");
		String retValue = "";
		if (tomcatIU != null) {
			String destinationDir = tomcatIU.getDir();
			int found = 0;
			String destFile = (destinationDir + File.separator + "conf"
					+ File.separator + "Catalina" + File.separator
					+ "localhost" + File.separator + support.getCurrentIU()
					.getKey()) + ".xml";

			File contextFile = new File(destFile);
			if (contextFile.exists() == false) {
				String errString = "Xml file : " + destFile + " not found";
				LogFile.Log(errString, 0);
				return retValue;
			}

			InstallerXML docManager = new InstallerXML();
			try {
				Document doc = docManager.readDocument(destFile);

				// normalize text representation
				doc.getDocumentElement().normalize();

				Element documentElement = doc.getDocumentElement();

				NodeList propertyList = documentElement
						.getElementsByTagName(PARAM_NAME);

				// The found flag ends the loop after the first match, so later duplicates are
				// ignored. Under DOM, getAttribute returns an empty string for a missing
				// attribute.
				for (int index = 0; index < propertyList.getLength(); index++) {
					if (found == 1) {
						break;
					}

					Element propElem = (Element) propertyList.item(index);

					String nameAttrValue = propElem
							.getAttribute("name");

					if (nameAttrValue != null
							&& nameAttrValue.equals(paramName)) {
						String valueAttr = propElem
								.getAttribute("value");
						retValue = valueAttr;
						found = 1;
						LogFile.Log(paramName + " in " + destFile + " = "
								+ valueAttr, 0);
					}
				}

				if (found == 0) {
					LogFile.Log(paramName + " in " + destFile + " = "
							+ "not found", 30);
				}

			} catch (Exception e) {
				// Read or parse errors are logged and thrown again, unlike a missing file, which
				// only returns an empty string.
				LogFile.Log(e.getMessage(), 20);
				throw e;
			}
		} else {

			LogFile.Log("Tomcat not found", 0);
		}
		return retValue;
	}
}
