/*
 * Installs and removes an adapter web application in an external JBoss standalone server. It edits
 * `context-param` entries in a deployment descriptor, adds or removes a `deployment-scanner` in
 * `standalone.xml` that points at the adapter's web folder, and manages the deployment marker
 * files next to the WAR. `init` must run first: it sets the JBoss home, the adapter folder and the
 * WAR path that every later step reads. The hooks pair up: `preInstall` clears markers and adds
 * the scanner, `postInstall` writes `.dodeploy`, `preUninstall` clears markers, and
 * `postUninstall` removes the scanner.
 */
package com.branerix.install.jboss;

import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.InstallerXML;
import com.branerix.install.utils.LogFile;
import com.branerix.install.webserver.BaseAdapterAction;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class JBossAdapterAction extends BaseAdapterAction {
	// web.xml context param names
	public static final String CONFIGLOCATION = "configLocation";
	public static final String LOG4J_CONFIGLOCATION = "log4jConfigLocation";
	public static final String DATAFOLDER = "dataFolder";

	private final static String PARAM_NAME = "param-name";
	private final static String PARAM_VALUE = "param-value";
	private final static String CONTEXT_PARAM = "context-param";

	/**
	 * Full path of the adapter's WAR file, set by `init` through `getWebDir`; each marker file is
	 * this path plus a suffix from `m_modes`.
	 */
	protected String m_warDir = "";
	/**
	 * JBoss home folder; every `standalone.xml` path below is built from it.
	 */
	protected String m_ExternJBossDir = "";
	protected String m_iuDestDir = "";
	/**
	 * Suffixes of JBoss deployment marker files; `createDodeploy` relies on `.dodeploy` being at
	 * index 0, so the order matters.
	 */
	private String[] m_modes = {".dodeploy", ".skipdeploy", ".isdeploying", ".deployed", ".failed", ".isundeploying",
			".undeployed", ".pending"};

	/**
	 * Sets the `param-value` of the first `context-param` whose `param-name` text equals
	 * `paramName` exactly, and stops there; if none matches, a new `context-param` is appended as
	 * the last child of the root. Errors are logged and rethrown to the caller.
	 */
	protected static void setContextParam(String xmlFilename, String paramName, String paramValue) throws Exception {
		File xmlFile = new File(xmlFilename);
		InstallerXML installerXML = new InstallerXML();
		try {
			// load the xml file
			Document doc = installerXML.readDocument(xmlFilename);
			doc.getDocumentElement().normalize();
			// get the parent element nodes
			NodeList nList = doc.getElementsByTagName(CONTEXT_PARAM);
			boolean bFound = false;
			// find parent with name param-name
			// that has value param-value
			for (int i = 0; i < nList.getLength(); i++) {
				Node nNode = nList.item(i);
				Element element = (Element) nNode;
				NodeList children = element.getElementsByTagName(PARAM_NAME);
				if (children.getLength() > 0) {
					Element name = (Element) children.item(0);
					if (name.getTextContent().equals(paramName)) {
						Element eval = (Element) element.getElementsByTagName(PARAM_VALUE).item(0);
						eval.setTextContent(paramValue);
						LogFile.Log(paramName + " in " + xmlFilename + " = " + paramValue, 0);
						bFound = true;
						break;
					}
				}
			}
			// make new node if not found
			if (!bFound) {
				Node pNode = doc.createElement(CONTEXT_PARAM);
				doc.getDocumentElement().appendChild(pNode);

				Node pcNode = doc.createElement(PARAM_NAME);
				pcNode.setTextContent(paramName);
				pNode.appendChild(pcNode);

				pcNode = doc.createElement(PARAM_VALUE);
				pcNode.setTextContent(paramValue);
				pNode.appendChild(pcNode);

				LogFile.Log("New node created: " + paramName + " in " + xmlFilename + " = " + paramValue,
						0);
			}
			// write to file
			long lastModTime = xmlFile.lastModified();
			// No document is passed here, so the edited tree is serialized through the same
			// `InstallerXML` instance that read it.
			String newString = installerXML.createXMLString(4, 65);
			installerXML.writeXMLtoFile(xmlFilename, newString);
			if (lastModTime > 0) {
				xmlFile.setLastModified(lastModTime);
			}
			LogFile.Log(xmlFilename + " updated", 0);

		} catch (Exception ex) {
			LogFile.Log(ex.getMessage(), 20, ex.getStackTrace());
			throw ex;
		}
	}

	/**
	 * A missing file is not an error: it is logged and "" is returned. Otherwise this returns the
	 * `param-value` text of the first matching `context-param` (the loop condition ends at the
	 * first match), or "" with a level-30 log entry when no name matches.
	 */
	public static String getContextParam(String xmlFilename, String paramName) throws Exception {
		String value = "";
		InstallerXML installerXML = new InstallerXML();
		File xmlFile = new File(xmlFilename);
		if (!xmlFile.exists()) {
			LogFile.Log("Xml file : " + xmlFilename + " not found", 0);
			return "";
		}
		try {
			// load the xml file
			Document doc = installerXML.readDocument(xmlFilename);
			doc.getDocumentElement().normalize();
			// get the parent element nodes
			NodeList nList = doc.getElementsByTagName("context-param");
			boolean bFound = false;
			// find parent with name param-name
			// and read its param-value
			for (int i = 0; i < nList.getLength() && !bFound; i++) {
				Node nNode = nList.item(i);
				Element ePNode = (Element) nNode;
				NodeList childNodes = ePNode.getElementsByTagName(PARAM_NAME);
				bFound = false;
				if (childNodes.getLength() > 0) {
					Element namenode = (Element) childNodes.item(0);
					if (namenode.getTextContent().equals(paramName)) {
						bFound = true;
						NodeList children = ePNode.getElementsByTagName(PARAM_VALUE);
						Element eval = (Element) children.item(0);
						value = eval.getTextContent();
						LogFile.Log(paramName + " in " + xmlFilename + " = " + value, 0);
					}
				}
			}
			// log a warning if not found
			if (!bFound) {
				LogFile.Log(paramName + " in " + xmlFilename + " = not found", 30);
			}

		} catch (Exception ex) {
			LogFile.Log(ex.getMessage(), 20, ex.getStackTrace());
			throw ex;
		}

		return value;
	}

	@Override
	public void init() throws Exception {
		// Order matters: the destination folder and `m_iu` must be set before `m_iuDestDir` and
		// `getWebDir` use them. For example, folder /opt/inst and key ABC give `m_iuDestDir`
		// /opt/inst/ABC and `m_warDir` /opt/inst/ABC/web/ABC.war.
		m_DestinationDirectory = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
		m_iconFile = GeneralUtils.fixFileName(m_DestinationDirectory + "/" + "JBoss" + "/resources/favicon.ico");
		m_ExternJBossDir = m_support.substitute("JBOSS_INSTALL_DIR");
		if (m_ExternJBossDir.isEmpty()) {
			// Fall back to the JBoss directory determined by InstallJBossAction
			m_ExternJBossDir = InstallJBossAction.getJBossDir(m_support);
		}
		m_iu = m_support.getCurrentIU();
		m_iuDestDir = m_DestinationDirectory + File.separator + m_iu.getKey();
		m_warDir = getWebDir();
		super.init();
	}

	/**
	 * Only the two port variable names are recognized; any other `portType` returns "". Both ports
	 * are read from `standalone.xml` under the JBoss home.
	 */
	protected String getPortNumber(String portType) {
		String port = "";
		String jbossxml = m_ExternJBossDir + File.separator + "standalone" + File.separator + "configuration"
				+ File.separator + "standalone.xml";
		if (portType.equals("WEBSERVER_AJP_PORT")) {
			port = InstallJBossAction.getPortNumber(jbossxml, InstallJBossAction.WebserverPorts.AJP_PORT);
		} else if (portType.equals("WEBSERVER_HTTP_PORT")) {
			port = InstallJBossAction.getPortNumber(jbossxml, InstallJBossAction.WebserverPorts.HTTP_PORT);
		}
		return port;
	}	
	
	protected void stopServer() throws Exception {
		InstallJBossAction.stopServer(m_support);
	}

	/**
	 * Old marker files are removed before the scanner is registered, so results from an earlier
	 * deployment do not carry over.
	 */
	protected void preInstall() throws Exception {
		removeDeploymentModes();
		addScannerToJBoss();
	}

	/**
	 * Scanners are added with auto-deploy turned off, so the `.dodeploy` marker is what asks JBoss
	 * to deploy the WAR.
	 */
	protected void postInstall() throws Exception {
		createDodeploy();
	}

	protected void preUninstall() throws Exception {
		removeDeploymentModes();
	}

	protected void postUninstall() throws Exception {
		removeScannerFromJBoss();
	}

	/**
	 * Deletes the whole adapter folder under the destination folder, after showing a progress
	 * message and waiting one second.
	 */
	protected void removeAll() throws Exception {
		String msg = InstallerUtils.getLabel1(m_support, "M_REMOVING_ADAPTER", m_iu.getExtendedDesc());
		m_support.setProgressStatusText(msg);
		String iuDestDir = m_DestinationDirectory + File.separator + m_iu.getKey();
		Thread.sleep(1000);
		GeneralUtils.removeAllFilesAndFolders(GeneralUtils.fixFileName(iuDestDir), false);
	}

	protected String getWebDir() {
		// Gives <dest>/<key>/web/<key>.war; its folder is the same `web` path that the deployment
		// scanner watches.
		String destDir = m_DestinationDirectory + File.separator + m_iu.getKey() + File.separator + "web";
		String destFile = destDir + File.separator + m_iu.getKey() + ".war";
		return destFile;
	}

	/**
	 * Deletes each marker file that exists; the result of `delete` is ignored, so a file that
	 * cannot be removed is left without an error.
	 */
	private void removeDeploymentModes() {
		for (String str : m_modes) {
			File f = new File(m_warDir + str);
			if (f.exists()) {
				LogFile.Log("Found: " + m_warDir + str, 0);
				f.delete();
			}
		}
	}

	/**
	 * In each profile, finds the first subsystem whose `xmlns` contains the deployment-scanner
	 * namespace. It then looks in that profile for a scanner whose `path` matches the adapter's
	 * web folder, ignoring case. If none matches, it adds one with a random UUID name, a 10000 ms
	 * scan interval and both auto-deploy flags off. The file is rewritten even when nothing
	 * changed. Errors are logged only, so the install goes on.
	 */
	private void addScannerToJBoss() {
		Element element = null;
		String jbossxml = m_ExternJBossDir + File.separator + "standalone" + File.separator + "configuration"
				+ File.separator + "standalone.xml";
		final String domain = "urn:jboss:domain:deployment-scanner";
		String scannerPath = m_iuDestDir + File.separator + "web";
		Boolean bFound = false;
		InstallerXML installerXML = new InstallerXML();
		try {
			// load the xml file
			Document doc = installerXML.readDocument(jbossxml);
			doc.getDocumentElement().normalize();
			// Get the profiles.
			NodeList children = doc.getElementsByTagName("profile");
			Element profile = null;
			for (int p = 0; p < children.getLength(); p++) {
				profile = (Element) children.item(p);
				NodeList childNodes = profile.getElementsByTagName("subsystem");
				for (int proc = 0; proc < childNodes.getLength(); proc++) {
					Node child = childNodes.item(proc);
					Node attrs = child.getAttributes().getNamedItem("xmlns");
					if (!attrs.getTextContent().toLowerCase().contains(domain)) {
						continue;
					}
					// Reset for each matching subsystem, so one profile's result does not stop a
					// scanner being added to another profile.
					bFound = false;
					NodeList deployChildren = profile.getElementsByTagName("deployment-scanner");
					for (int i = 0; i < deployChildren.getLength(); i++) {
						Node deployChild = deployChildren.item(i);
						Node nNode = deployChild.getAttributes().getNamedItem("path");
						if (nNode != null) {
							if (nNode.getTextContent().toLowerCase().equals(scannerPath.toLowerCase())) {
								LogFile.Log("Deployment scanner found for path = " + scannerPath, 0);
								bFound = true;
							}
						}
					}
					if (!bFound) {
						UUID id = UUID.randomUUID();
						element = doc.createElement("deployment-scanner");
						element.setAttribute("name", id.toString());
						element.setAttribute("path", scannerPath);
						element.setAttribute("scan-interval", "10000");
						element.setAttribute("auto-deploy-zipped", "false");
						element.setAttribute("auto-deploy-exploded", "false");
						child.appendChild(element);
						LogFile.Log("Deployment scanner added for path = " + m_iuDestDir, 0);
					}
					// Only the first deployment-scanner subsystem in each profile is handled.
					break;
				}
			}
			// write to file
			String newString = installerXML.createXMLString(4, 65);
			installerXML.writeXMLtoFile(jbossxml, newString);
		} catch (Exception ex) {
			LogFile.Log(ex.getMessage(), 20, ex.getStackTrace());
		}
	}

	/**
	 * Mirrors `addScannerToJBoss`. Every scanner in the matching profile whose `path` equals the
	 * adapter's web folder, ignoring case, is removed from that subsystem. The file is rewritten
	 * either way, and errors are logged but not rethrown.
	 */
	private void removeScannerFromJBoss() {
		String scannerPath = m_iuDestDir + File.separator + "web";
		final String domain = "urn:jboss:domain:deployment-scanner";
		String jbossxml = m_ExternJBossDir + File.separator + "standalone" + File.separator + "configuration"
				+ File.separator + "standalone.xml";
		InstallerXML installerXML = new InstallerXML();
		try {
			// load the xml file
			Document doc = installerXML.readDocument(jbossxml);
			doc.getDocumentElement().normalize();
			// Get the profiles.
			NodeList children = doc.getElementsByTagName("profile");
			Element profile = null;
			for (int p = 0; p < children.getLength(); p++) {
				profile = (Element) children.item(p);
				NodeList childNodes = profile.getElementsByTagName("subsystem");
				for (int proc = 0; proc < childNodes.getLength(); proc++) {
					Node child = childNodes.item(proc);
					Node attrs = child.getAttributes().getNamedItem("xmlns");
					if (!attrs.getTextContent().toLowerCase().contains(domain)) {
						continue;
					}
					NodeList deployChildren = profile.getElementsByTagName("deployment-scanner");
					for (int i = 0; i < deployChildren.getLength(); i++) {
						Node deployChild = deployChildren.item(i);
						Node nNode = deployChild.getAttributes().getNamedItem("path");
						if (nNode != null) {
							if (nNode.getTextContent().toLowerCase().equals(scannerPath.toLowerCase())) {
								child.removeChild(deployChild);
								LogFile.Log("Deployment scanner removed for path = " + scannerPath, 0);
							}
						}
					}
					break;
				}
			}
			// write to file
			String newString = installerXML.createXMLString(4, 65);
			installerXML.writeXMLtoFile(jbossxml, newString);
		} catch (Exception ex) {
			LogFile.Log(ex.getMessage(), 20, ex.getStackTrace());
		}
	}

	/**
	 * `createNewFile` leaves an existing marker in place, yet "Created" is still logged. An
	 * `IOException` is logged and not thrown.
	 */
	private void createDodeploy() {
		File dodeploy = new File(m_warDir + m_modes[0]);
		try {
			dodeploy.createNewFile();
			LogFile.Log("Created: " + m_warDir + m_modes[0], 0);
		} catch (IOException e) {
			LogFile.Log("Cannot create " + dodeploy.getAbsolutePath() + ": " + e.getMessage(), 20,
					e.getStackTrace());
		}
	}

}
