/*
 * Configures an installable unit hosted on Tomcat: it generates its context XML and properties XML
 * from template files, creates and removes desktop URL shortcuts, and copies selected folders back
 * from a backup after an upgrade. getXMLConfigFileContent produces the context file. postInstall
 * branches on whether FindExistingIUs reports an earlier unit with the same key: a first install
 * builds WebtopProperties.xml from its template, while an upgrade edits the existing files in
 * place. Most XML edits read a file into DOM through InstallerXML, change attributes or text, back
 * up any existing target under a name ending in its modification time, write the file and reset
 * its timestamp. Shared state comes from inherited fields such as m_iu, m_support,
 * m_DestinationDirectory, m_HTTP_PortNo, m_ShortcutDir and m_BackupDir.
 */
package com.branerix.install.webtop;

import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.crypto.SE;
import com.branerix.install.tomcat.TomcatAdapterAction;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallableUnits;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.InstallerXML;
import com.branerix.install.utils.LogFile;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class InstallWebtopAction extends TomcatAdapterAction {

	/**
	 * Builds the context XML from the <key>.tpl template in <install dir>/<key>/config and returns
	 * the path of the written <config name>.xml. For example, install dir /opt/x, key "App" and
	 * config name "WebUI" read /opt/x/App/config/app.tpl and write /opt/x/App/config/webui.xml.
	 * Any exception raised during processing is logged at level 20 and rethrown, and the timestamp
	 * step is then skipped.
	 */
	@Override
	protected String getXMLConfigFileContent() throws Exception {
		// Retrieve the required parameters
		String Key = m_iu.getKey();
		String baseDir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
		String adminPassword = "Webtop";

		// Define the various file paths
		String configPath = GeneralUtils.fixFileName(baseDir + "/" + Key);
		String configFilesPath = GeneralUtils.fixFileName(configPath + "/config");
		String customConfigFilePathAndName = GeneralUtils.fixFileName(configFilesPath + "/" + getXMLConfigFileName().toLowerCase() + ".xml");
		String stdConfigFilePathAndName = GeneralUtils.fixFileName(configFilesPath + "/" + Key.toLowerCase() + ".tpl");

		// Start processing
		LogFile.Log("Configuring " + customConfigFilePathAndName, 0);
		// Only its existence is checked later; the object is created before the output is written.
		File cf = new File(customConfigFilePathAndName); // Used later in the code

		// Backup the last modified date of the tpl file as this is used to set the last modified date of our outputted XML file
		File templateFile = new File(stdConfigFilePathAndName);
		// File.lastModified returns 0 when the template is missing, which is the case the check
		// before setLastModified guards against.
		long tplModifiedDate = templateFile.lastModified(); 

		try {
			// Process the template file
			InstallerXML xmlUtils = new InstallerXML();
			org.w3c.dom.Document document = xmlUtils.readDocument(stdConfigFilePathAndName);
			document.getDocumentElement().normalize();

			// Find each Context Node
			org.w3c.dom.NodeList contextEntries = document.getElementsByTagName("Context");
			Attr attr = null;
			
			// A non-null result means an earlier install with this key exists; below, it decides
			// whether the default admin password is written.
			InstallableUnit previousWebtopInstallation = FindExistingIUs.getExistingIU(m_support, m_iu.getKey());
			
			for ( int counter1 = 0; counter1 < contextEntries.getLength(); counter1++ ) {
				Node contextNode = contextEntries.item(counter1);
				// The cast holds because getElementsByTagName returns only elements.
				Element contextElement = (Element) contextNode;
				NamedNodeMap contextAttrib = contextNode.getAttributes();
				
				// Remove the path attribute of the Context Element
				Node namedItem = contextAttrib.getNamedItem("path");
				if (namedItem != null) {
					contextElement.removeAttribute(namedItem.getNodeName());
				}
				// Modify the docBase attribute of the Context
				namedItem = contextAttrib.getNamedItem("docBase");
				if (namedItem != null) {
					// On an attribute node, setTextContent replaces its value; configPath
					// /opt/x/App gives docBase /opt/x/App/web on Unix.
					namedItem.setTextContent(configPath + File.separator + "web");
				}
				
				// Then find each Parameter Element
				org.w3c.dom.NodeList paramElementEntries = contextElement.getElementsByTagName("Parameter");
					
				// Called on the Context element, so it finds Parameter elements at any depth below
				// that Context only.
				for ( int counter2 = 0; counter2 < paramElementEntries.getLength(); counter2++ ) {
					Element paramElement = (Element) paramElementEntries.item(counter2);
					NamedNodeMap paramAttrib = paramElement.getAttributes();
						
					namedItem = paramAttrib.getNamedItem("name");
					if (namedItem != null) {
							
						// On an upgrade the value attribute is left as the template has it; only a
						// first install gets the default password.
						if  (namedItem.getNodeValue().equals("WebtopAdminPassword")) {
							Node valueItem = paramAttrib.getNamedItem("value");
							// only set the default password when there is no previous installation
							if (previousWebtopInstallation == null) {								
								valueItem.setTextContent(adminPassword);
							}
						}
						if  (namedItem.getNodeValue().equals("WebtopConfigPath")) {
							Node valueItem = paramAttrib.getNamedItem("value");
							// Points the application at its config folder, for example
							// /opt/x/App/config.
							valueItem.setTextContent(configFilesPath);
						}
					}
				}
			}

			// Back up an existing file before overwriting it
			if (cf.exists()) {
				// The copy is named after the old file's own modification time, so webui.xml last
				// modified at 12345 ms becomes webui.xml_12345.
				String timestamp = Long.toString(cf.lastModified());
				GeneralUtils.copyFile(customConfigFilePathAndName, customConfigFilePathAndName + "_" + timestamp, true);
			}
			
			// The XML string is produced by the same InstallerXML instance that read the template,
			// with no document passed in. The path is then added to m_InstalledFiles, the list
			// that onError hands to InstallerUtils.rollback.
			xmlUtils.writeXMLtoFile(customConfigFilePathAndName, xmlUtils.createXMLString(4,65));			
			GeneralUtils.addToVectorIfNotExists(m_InstalledFiles, customConfigFilePathAndName);
			LogFile.Log(customConfigFilePathAndName + " created", 0);
		}
		catch (Exception exc) {
			LogFile.Log(exc.getMessage(), 20);
			throw exc;
		}
		
		// Restore the last modified date of the xml file
		File xmlFile = new File(customConfigFilePathAndName);
		// Gives the output the template's timestamp instead of the write time; skipped when the
		// template reported 0.
		if (tplModifiedDate != 0) {
			xmlFile.setLastModified(tplModifiedDate);
		}
		// Return the result
		return customConfigFilePathAndName;
	}

	/**
	 * Overrides the inherited pre-install step with nothing.
	 */
	@Override
	protected void preInstall() throws Exception {
		
	}

	/**
	 * Runs the base post-install step first. An IU that already existed with this key selects the
	 * upgrade branch; otherwise properties are built from their template. Template files are
	 * deleted only after both branches, because createWebtopProperties still reads
	 * WebtopProperties.tpl. Old shortcuts are removed before the new ones are made, and the
	 * folders from the backup are copied last.
	 */
	@Override
	protected void postInstall() throws Exception {
		super.postInstall();
		
		InstallableUnit previousWebtopInstallation = FindExistingIUs.getExistingIU(m_support, m_iu.getKey());
		if ( previousWebtopInstallation == null )
			// First installation
			setWebtopProperties();
		else {
			// Get the installation directory
			String baseDir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
			// Configure Webtop 
			renameWebtopXML();
			// Both of these calls throw on failure, which leaves postInstall early, so no template
			// cleanup, shortcuts or backup copies happen.
			updateWebtopProperties(baseDir);
			updateWebUIxml(baseDir);
		}
		// Cleanup
		removeTplFiles();
		
		// remove old shortcuts if any
		removeShortcuts();
		
		// Create shortcut urls
		String iconPath = GeneralUtils.fixFileName(m_DestinationDirectory + "/" + m_TomcatVersion + "/webapps/ROOT/favicon.ico");

		String appendStr = "Admin (on port " + m_HTTP_PortNo + ")";
		if (!GeneralUtils.isWindows()) {
			appendStr = appendStr.replace(' ', '_');
		}
		String _AdminName  = m_ShortcutDir + File.separator + m_iu.getName() + appendStr;
		String _AdminURL = "http://localhost:" + m_HTTP_PortNo + "/" + m_iu.getName().toLowerCase() + "/servlet/admin";

		LogFile.Log("Create shortcut: " + _AdminName  + "URL: " + _AdminURL + "Icon file: " + iconPath , 0);
		GeneralUtils.CreateInternetShortcut(_AdminName,_AdminURL,iconPath);
			
		// Same naming scheme for the help shortcut, whose URL ends in /servlet/webhelp.
		appendStr = "Help (on port " + m_HTTP_PortNo + ")";
		if (!GeneralUtils.isWindows()) {
			appendStr = appendStr.replace(' ', '_');
		}
		String _HelpName   = m_ShortcutDir + File.separator + m_iu.getName() + appendStr;
		String _HelpURL = "http://localhost:" + m_HTTP_PortNo + "/" + m_iu.getName().toLowerCase() + "/servlet/webhelp";
		
		LogFile.Log("Create shortcut: " + _HelpName   + "URL: " + _HelpURL + "Icon file: " + iconPath , 0);
		GeneralUtils.CreateInternetShortcut(_HelpName ,_HelpURL ,iconPath);

		// Called on both branches, after the shortcuts are in place.
		renameWebtopXML();

		// copy directories from backup
		copyHelpDirFromBackup("/web/help");
		copyDirFromBackup("/web/applets/com/ssaglobal/homepages/client/language");
		copyDirFromBackup("/web/images/ssa/header");
	}
	
	// rename <iu key>.xml to <config file name>.xml
	private void renameWebtopXML() throws Exception {
		
		// Renames both the config-folder copy and the Tomcat conf/Catalina/localhost copy, using
		// lower-cased names. Key "App" and config name "WebUI" turn app.xml into webui.xml in both
		// places.
		String webtopRoot = m_iu.getKey();
		String baseDir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");

		String oldXmlFileName = GeneralUtils.fixFileName(baseDir + "/" + webtopRoot + "/config/" + webtopRoot.toLowerCase() + ".xml");
		String newXmlFileName = GeneralUtils.fixFileName(baseDir + "/" + webtopRoot + "/config/" + getXMLConfigFileName().toLowerCase() + ".xml");
		
		InstallerUtils.renameFile(m_support, oldXmlFileName, newXmlFileName);
		LogFile.Log(oldXmlFileName + "renamed to " + newXmlFileName, 0);
		
		oldXmlFileName = GeneralUtils.fixFileName(m_DestinationDirectory + File.separator + m_TomcatVersion + File.separator + "conf/Catalina/localhost/" + webtopRoot.toLowerCase() + ".xml");
		newXmlFileName = GeneralUtils.fixFileName(m_DestinationDirectory + File.separator + m_TomcatVersion + File.separator + "conf/Catalina/localhost/" + getXMLConfigFileName().toLowerCase() + ".xml");

		// Rename the file
		InstallerUtils.renameFile(m_support, oldXmlFileName, newXmlFileName);
		LogFile.Log(oldXmlFileName + "renamed to " + newXmlFileName, 0);

	}
	
	@Override
	protected void postUninstall() throws Exception {
		// Removes shortcuts only; removeShortcuts acts only when an existing IU with this key is
		// found.
		removeShortcuts();
	}
	
	private void removeShortcuts() {
		String ShortcutName = "";
		
		// Nothing is removed without a previous IU. With previous name "App" and port 8080, it
		// tries AppAdmin and AppAdmin (on port 8080), the same two forms for Help, and then three
		// fixed names.
		InstallableUnit webtopExistingVersion = FindExistingIUs.getExistingIU(m_support, m_iu.getKey());
		if (webtopExistingVersion != null) {
			// remove shortcuts named after the previous version
	        ShortcutName = webtopExistingVersion.getName() + "Admin";
	        removeWebtopShortcut(ShortcutName);
			removeWebtopShortcut(ShortcutName + " (on port " + m_HTTP_PortNo +")");
			
			ShortcutName = webtopExistingVersion.getName() + "Help";
			removeWebtopShortcut(ShortcutName);
			removeWebtopShortcut(ShortcutName + " (on port " + m_HTTP_PortNo +")");
			
			// fixed shortcut names
			removeWebtopShortcut("Webtop");
			removeWebtopShortcut("WebtopAdmin");
			removeWebtopShortcut("WebtopHelp");
		}
	}
	
	/**
	 * Adds .url on Windows and .lnk elsewhere to the name under m_ShortcutDir. A missing file is
	 * skipped without a log entry; a failed delete is only logged.
	 */
	private void removeWebtopShortcut(String shortcutname) {
		String FullFilePath = "";
		
        if ( GeneralUtils.isWindows() ) {
        	FullFilePath = m_ShortcutDir + File.separator + shortcutname + ".url"; 
        }
        else {
			FullFilePath = m_ShortcutDir + File.separator + shortcutname + ".lnk";
		}
	
		File file = new File(FullFilePath);
		
	    if ( file.exists() ) {
	    	if (file.delete())
	    		LogFile.Log(FullFilePath + " deleted", 0);
	    	else
	    		LogFile.Log(FullFilePath + " not deleted", 0);
	    }
	}

	private void setWebtopProperties() {
		// Reads the backend answers from installer variables and builds one datasource entry for
		// createWebtopProperties. The two named protocol choices are mapped to login handler
		// names, and the SSO URL is read only for the first of them; other values pass through
		// unchanged. Failures are logged with the stack trace and not rethrown, so postInstall
		// continues.
		String baseDir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
		String erpHost = m_support.substitute("WEBTOP_U_ERPBACKEND_HOST");
		String erpVersion = m_support.substitute("WEBTOP_U_ERPBACKEND_ERPVERSION");
		String bse = m_support.substitute("WEBTOP_U_ERPBACKEND_BSE");
		String ssoPt = m_support.substitute("WEBTOP_U_ERPBACKEND_PROTOCOL");
		String ssoUrl = "";
		if (ssoPt.equals("Infor SSO")) {
			ssoUrl = m_support.substitute("WEBTOP_U_ERPBACKEND_PROTOCOL_URL");
			ssoPt = "jca.baanlogin.sso";
		}
		if (ssoPt.equals("Federation Services")) {
			ssoPt = "jca.baanlogin.ssl";
		}
		String port = m_support.substitute("WEBTOP_U_ERPBACKEND_PORT");
		String bshell = m_support.substitute("WEBTOP_U_ERPBACKEND_BSHELL");
		String bOrg = m_support.substitute("WEBTOP_U_ERPBACKEND_COMMAND");
		// An empty or null backend command becomes a single space, so its slot in the comma list
		// is not empty.
		if ((bOrg == null) || (bOrg.equals(""))) {
			bOrg = " ";
		}
		// build the datasource properties
		String dsName = "";
		String dsVal = "";
		// The entry is built only when host, bse and bshell are all non-empty; otherwise dsName
		// stays "" and DS_NAME is left alone. Host srv1, bse b1, protocol p, port 7000, bshell sh,
		// an empty command and version v give the name ds.connection.srv1 and the value
		// srv1,b1,p,7000,sh, ,v,enabled,60,.
		if ( (erpHost != null) && (erpHost.length() > 0) && (bse != null) && (bse.length() > 0) && (bshell != null) && (bshell.length() > 0) ) {
			dsName = "ds.connection." + erpHost;
			dsVal = "" + erpHost + "," + bse + "," + 
					ssoPt + "," + port + 
					"," + bshell + "," + bOrg + "," + erpVersion + ",enabled,60,";
		}
		try{
			createWebtopProperties(baseDir, dsName, dsVal, ssoUrl);
		}
		catch(Exception exc){
			LogFile.Log("WebtopProperties.xml not updated " + exc.getMessage(), 20, exc.getStackTrace());
		}
	}

	private void createWebtopProperties(String baseDir, String dsName,
			String dsVal, String ssoUrl) throws Exception{
		// Define the various file paths
		String configPath = GeneralUtils.fixFileName(baseDir + "/" + m_iu.getKey());
		// Fills WebtopProperties.xml from WebtopProperties.tpl: the SSO URL in Login, the forms,
		// dumps and cache folders and the datasource entry in the backend category, and the admin
		// password in General. Each CATEGORY and PROPERTY needs a NAME attribute. A CATEGORY name
		// outside the three expected ones throws, and nothing is written.
		String formsPath = GeneralUtils.fixFileName(configPath + "/config/forms");
		String xfedumpsPath = GeneralUtils.fixFileName(configPath + "/config/XFEdumps");
		String cachePath = GeneralUtils.fixFileName(configPath + "/config/formcache");
		String xmlPath = GeneralUtils.fixFileName(configPath + "/config/WebtopProperties.xml");
		String tplPath = GeneralUtils.fixFileName(configPath + "/config/WebtopProperties.tpl");
		
		// Start processing
		LogFile.Log("Modifying " + tplPath, 0);

		// Backup the last modified date of the tpl file as this is used to set the last modified date of our outputted XML file
		File templateFile = new File(tplPath);
		long tplModifiedDate = templateFile.lastModified(); 

		// Process the template file
		InstallerXML xmlUtils = new InstallerXML();
		org.w3c.dom.Document document = xmlUtils.readDocument(tplPath);

		// Find each CATEGORY Node
		org.w3c.dom.NodeList categories = document.getElementsByTagName("CATEGORY");
		Attr attr = null;

		for (int idx1=0; idx1 < categories.getLength(); idx1++) {
			Node node = categories.item(idx1);
			Node namedItem = node.getAttributes().getNamedItem("NAME");
			String catName = namedItem.getTextContent();
			if (catName.equals("Login")) {
				org.w3c.dom.NodeList properties = ((Element)node).getElementsByTagName("PROPERTY");
				for (int idx2 = 0; idx2 < properties.getLength(); idx2++) {
					Node property = properties.item(idx2);
					namedItem = property.getAttributes().getNamedItem("NAME");
					String attrib = namedItem.getTextContent();
					if (attrib.equals("infor.sso.url")) {
						// setTextContent on the PROPERTY element replaces all of its children with
						// this text; an empty ssoUrl leaves the element empty.
						property.setTextContent(ssoUrl);
						LogFile.Log("Changed infor.sso.url to " + ssoUrl, 0);
					}
				}
			}
			else if (catName.equals("BaanERP")) {
				org.w3c.dom.NodeList properties = ((Element)node).getElementsByTagName("PROPERTY");
				for (int idx2 = 0; idx2 < properties.getLength(); idx2++) {
					Node property = properties.item(idx2);
					namedItem = property.getAttributes().getNamedItem("NAME");
					String attrib = namedItem.getTextContent();
					if (attrib.equals("java.forms.dir")) {
						property.setTextContent(formsPath);
						LogFile.Log("Changed java.forms.dir to " + formsPath, 0);
					}
					else if (attrib.equals("form.source.dir")) {
						property.setTextContent(xfedumpsPath);
						LogFile.Log("Changed form.source.dir to " + xfedumpsPath, 0);
					}
					else if (attrib.equals("form.temp.dir")) {
						property.setTextContent(cachePath);
						LogFile.Log("Changed form.temp.dir to " + cachePath, 0);
					}
					else if (attrib.equals("DS_NAME") && !dsName.equals("")) {
						// The DS_NAME property acts as a placeholder: its NAME attribute becomes
						// ds.connection.<host> and its text becomes the comma list. It is skipped
						// when no datasource was built.
						namedItem.setTextContent(dsName);
						property.setTextContent(dsVal);
						LogFile.Log("Changed DS_NAME: " + dsName + " to " + dsVal, 0);
					}
				}
			}
			else if (catName.equals("General")) {
				org.w3c.dom.NodeList properties = ((Element)node).getElementsByTagName("PROPERTY");
				for (int idx2 = 0; idx2 < properties.getLength(); idx2++) {
					Node property = properties.item(idx2);
					namedItem = property.getAttributes().getNamedItem("NAME");
					String attrib = namedItem.getTextContent();
					if (attrib.equals("webtop.admin.password")) {
						property.setTextContent(getEncyptedPassword());
						LogFile.Log("Changed adminPassword", 0);
					}
				}
			}
			else { // unknown category
				String errMsg = "Corrupt file: " + tplPath;
		        Exception ex = new Exception(errMsg);
		        ex.fillInStackTrace();
		        LogFile.Log(errMsg, 20);
		        throw ex;
			}

		}

		// Back up an existing file before overwriting it
		File xmlFile = new File(xmlPath);
		if (xmlFile.exists()) {
			String timestamp = Long.toString(xmlFile.lastModified());
			// The backup keeps the old file under a name ending in its modification time, as for
			// the context file.
			GeneralUtils.copyFile(xmlPath, xmlPath + "_" + timestamp, true);
		}
		xmlUtils.writeXMLtoFile(xmlPath, xmlUtils.createXMLString(4,65));
		
		// Restore the last modified date of the xml file
		xmlFile.setLastModified(tplModifiedDate);
		// Only this first-install path adds the properties file to m_InstalledFiles; the upgrade
		// path does not.
		GeneralUtils.addToVectorIfNotExists(m_InstalledFiles, xmlPath);
		LogFile.Log("WebtopProperties.xml modified successfully" + GeneralUtils.endLine(), 0);
	}

	// no need to create WebtopProperties.xml, it should be already in config folder
	protected void updateWebtopProperties(String baseDir) throws Exception {
		// Define the various file paths
		String configPath = GeneralUtils.fixFileName(baseDir + "/" + m_iu.getKey());
		// For an upgrade, edits the existing file in place and changes only the admin password in
		// General; other categories, whatever their name, are left untouched and do not throw.
		// After the rewrite the file gets back its old modification time.
		String xmlPath = GeneralUtils.fixFileName(configPath + "/config/WebtopProperties.xml");
		
		// Start processing
		LogFile.Log("Modifying " + xmlPath, 0);

		// Backup the last modified date of the xml file as this is used to set the last modified date of our outputted XML file
		File modifiedFile = new File(xmlPath);
		// Read before the write so it can be restored afterwards; the backup copy below is named
		// with the same value.
		long xmlModifiedDate = modifiedFile.lastModified(); 

		// Process the existing file
		InstallerXML xmlUtils = new InstallerXML();
		org.w3c.dom.Document document = xmlUtils.readDocument(xmlPath);

		// Find each CATEGORY Node
		org.w3c.dom.NodeList categories = document.getElementsByTagName("CATEGORY");
		Attr attr = null;
		
		for (int idx1=0; idx1 < categories.getLength(); idx1++) {
			Node node = categories.item(idx1);
			Node namedItem = node.getAttributes().getNamedItem("NAME");
			String catName = namedItem.getTextContent();
			if (catName.equals("General")) {
				org.w3c.dom.NodeList properties = ((Element)node).getElementsByTagName("PROPERTY");
				for (int idx2 = 0; idx2 < properties.getLength(); idx2++) {
					Node property = properties.item(idx2);
					namedItem = property.getAttributes().getNamedItem("NAME");
					String attrib = namedItem.getTextContent();
					if (attrib.equals("webtop.admin.password")) {
						property.setTextContent(getEncyptedPassword());
						LogFile.Log("Changed adminPassword", 0);
					}
				}
			}
		}

		// Back up an existing file before overwriting it
		if (modifiedFile.exists()) {
			String timestamp = Long.toString(modifiedFile.lastModified());
			GeneralUtils.copyFile(xmlPath, xmlPath + "_" + timestamp, true);
		}
		xmlUtils.writeXMLtoFile(xmlPath, xmlUtils.createXMLString(4,65));
		
		// Restore the last modified date of the xml file
		File xmlFile = new File(xmlPath);
		xmlFile.setLastModified(xmlModifiedDate);
		LogFile.Log("WebtopProperties.xml modified successfully" + GeneralUtils.endLine(), 0);
	}    

	
	/**
	 * Sets useHttpOnly="false" on every Context element of webui.xml in the config folder,
	 * rewrites the file with its old timestamp, then copies it into Tomcat's
	 * conf/Catalina/localhost. If there is no Context element, it throws before writing or
	 * copying, and postInstall stops there. No backup copy is made here.
	 */
	protected void updateWebUIxml(String baseDir) throws Exception {
		// Define the various file paths
		String webuipath = GeneralUtils.fixFileName(baseDir + "/Webtop/config/webui.xml");
		String webuipath2 = GeneralUtils.fixFileName(m_DestinationDirectory + "/" + m_TomcatVersion + "/conf/Catalina/localhost/webui.xml");
		
		File webuiFile = new File(webuipath);
		long webuiModifiedDate = webuiFile.lastModified(); 

		InstallerXML xmlUtils = new InstallerXML();
		org.w3c.dom.Document document = xmlUtils.readDocument(webuipath);
		document.getDocumentElement().normalize();

		// Find each Context Node
		org.w3c.dom.NodeList contextEntries = document.getElementsByTagName("Context");
		Element contextElement;
		boolean changed = false;
		
		for ( int counter1 = 0; counter1 < contextEntries.getLength(); counter1++ ) {
			Node contextNode = contextEntries.item(counter1);
			if (contextNode.getNodeType() == Node.ELEMENT_NODE) {
				contextElement = (Element) contextNode;
				// Modify the Context Element
				Attr attr = document.createAttribute("useHttpOnly");
				attr.setTextContent( "false");
				// setAttributeNode replaces any useHttpOnly attribute already present, so a
				// repeated run gives the same file.
				contextElement.setAttributeNode(attr);
				changed = true;
			}
		}

		if (changed) {
			// Overwrite the existing file
			xmlUtils.writeXMLtoFile(webuipath, xmlUtils.createXMLString(4,65));
			// Restore the last modified date
			File xmlFile = new File(webuipath);
			xmlFile.setLastModified(webuiModifiedDate);

			LogFile.Log("Context updated with useHttpOnly=\"true\"", 0);
		} else {
			String errMsg = "Context section not found";
		    Exception ex = new Exception(errMsg);
		    ex.fillInStackTrace();
		    LogFile.Log(errMsg, 20);
		    throw ex;
		}

		// copy webui.xml to Tomcat/conf/Catalina/localhost:
		GeneralUtils.copyFile(webuipath,webuipath2, true);
		
	}

	/**
	 * Returns null unless the list of existing IUs holds one whose Key equals this IU's key. On an
	 * upgrade it returns eight image paths, passed through fixFileName, each mapped to "1".
	 */
	protected Hashtable<String, String> getIgnoreTable() throws Exception {
		
		Hashtable<String, String> IgnoreTable = null;
		InstallableUnits ius = FindExistingIUs.getExistingIUs();
		
		if ((ius != null) && (ius.containsValue("Key", m_iu.getKey()) != null)) {
			LogFile.Log("creating hashtable...", 0);
			IgnoreTable = new Hashtable<String, String>(); 
			IgnoreTable.put(GeneralUtils.fixFileName("images\\ssa\\header\\companylogo.gif"),"1");
			IgnoreTable.put(GeneralUtils.fixFileName("images\\corporate\\header\\companylogo.gif"),"1");
			IgnoreTable.put(GeneralUtils.fixFileName("images\\ms\\header\\companylogo.gif"),"1");
			IgnoreTable.put(GeneralUtils.fixFileName("images\\purple\\header\\companylogo.gif"),"1");
			IgnoreTable.put(GeneralUtils.fixFileName("images\\ssa\\header\\erphomebackground.jpg"),"1");
			IgnoreTable.put(GeneralUtils.fixFileName("images\\purple\\webback.jpg"),"1");
			IgnoreTable.put(GeneralUtils.fixFileName("images\\corporate\\webback.jpg"),"1");
			IgnoreTable.put(GeneralUtils.fixFileName("images\\ms\\webback.jpg"),"1");
			
			LogFile.Log("The following files are ignored: ", 0);

			Enumeration<String> elemSet = IgnoreTable.keys();
			while ( elemSet.hasMoreElements() )
				LogFile.Log(elemSet.nextElement(), 0);	// debug messages
		}
		return IgnoreTable;
	}

	@Override
	protected void preUninstall() throws Exception {
	}

	@Deprecated
	protected void preRollback() throws Exception {
	}

	@Deprecated
	protected void postRollback() throws Exception {
	}
	
	/**
	 * Copies backed-up files back into <destination>/<key> when m_rollback is set. Then, if the
	 * re-read list holds an IU keyed "Webtop" whose version contains "8.6" (for example 8.6.2), it
	 * renames the Tomcat context file from the config name back to the key name. This undoes
	 * renameWebtopXML for that copy only. It returns the E_ADAPTER_INSTALL_ERROR label for the
	 * key.
	 */
	protected String onError() throws Exception {
		String installDir = m_DestinationDirectory + File.separator + m_iu.getKey();
		if ( m_rollback ) {
			InstallerUtils.rollback(installDir, m_BackupDir, m_InstalledFiles);
		}
		
		// re-read the existing IUs before looking up the installed Webtop
		FindExistingIUs.readExistingIUs(m_support, m_DestinationDirectory);
		InstallableUnit webtopExistingVersion = FindExistingIUs.getExistingIU(m_support, "Webtop");	
		if ( webtopExistingVersion != null) {
			String ver = webtopExistingVersion.getVersion();
			if (ver.contains("8.6")) {
				// for an 8.6 version - rename the context xml back to the IU key name
				String oldXmlFileName = GeneralUtils.fixFileName(m_DestinationDirectory + File.separator + m_TomcatVersion + File.separator + "conf/Catalina/localhost/" + getXMLConfigFileName().toLowerCase() + ".xml");
				String  newXmlFileName = GeneralUtils.fixFileName(m_DestinationDirectory + File.separator + m_TomcatVersion + File.separator + "conf/Catalina/localhost/" + m_iu.getKey().toLowerCase() + ".xml");
		
				// Rename the file
				InstallerUtils.renameFile(m_support, oldXmlFileName, newXmlFileName);
				LogFile.Log(oldXmlFileName + "renamed to " + newXmlFileName, 0);
			}
		}
		
		return InstallerUtils.getLabel1(m_support, "E_ADAPTER_INSTALL_ERROR", m_iu.getKey());	
	}
	
	/**
	 * Left empty, so nothing is added to the given backup vector.
	 */
	protected void addPathToBackupFilter( String aPath, Vector<String> backup ) throws Exception{  
	}
	
	// setup redirection to go to login page:
	protected String getRedirection() {
		// A config name of "WebUI" gives webui/defaultlogin.html.
		String redirection = getXMLConfigFileName().toLowerCase() + "/" + "defaultlogin.html";
	    LogFile.Log("Redirection: " + redirection, 0);
	    return redirection;
	}

	// Remove temporary/obsolete files
	private void removeTplFiles() {
		// Runs after both postInstall branches. Delete results are ignored, so a template that
		// cannot be deleted stays in place without an error.
		String baseDir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
		String Key = m_iu.getKey();
		String configPath = GeneralUtils.fixFileName(baseDir + "/" + Key  +"/config");
		String stdConfigFilePathAndName = GeneralUtils.fixFileName(configPath + "/" + Key.toLowerCase() + ".tpl");

		File tf = new File(stdConfigFilePathAndName);
		if ( tf.exists() ) {
				tf.delete();
		}
		// remove WebtopProperties.tpl file
		stdConfigFilePathAndName = GeneralUtils.fixFileName(baseDir + "/"  + Key + "/config" + "/" + "WebtopProperties.tpl");		
		tf = new File(stdConfigFilePathAndName);
		if ( tf.exists() ) {
				tf.delete();
		}
	}
    
	private String getEncyptedPassword() {
		// The value of WEBTOP_U_PASSWORD is passed through se.es. The first-install and upgrade
		// paths both write that result.
		String pwd = m_support.substitute("WEBTOP_U_PASSWORD");
		SE se = SE.getInstance();
		String encrypted_pwd = se.es(pwd); // encrypt it for the installer
		return encrypted_pwd;
	}
	
	// copies a directory from the backup into the installation, ignoring errors
	private void copyDirFromBackup(String path) {
		// m_BackupDir is joined without a separator because each path starts with "/". For
		// example, /web/images/ssa/header is copied into
		// <destination>/<key>/web/images/ssa/header. Any exception is swallowed.
		String srcDir =  m_BackupDir + path;
		String dstDir = m_DestinationDirectory + File.separator + m_iu.getKey() + path;

        try{
	        InstallerUtils.copyAllFilesAndFolders(m_support, srcDir, dstDir, true);	
		}
		catch(Exception e){
			// do nothing
		}
	}

	// copies the help subdirectories from the backup, except "webtop", ignoring errors
	private void copyHelpDirFromBackup(String path) {
		// listFiles returns null when srcDir is missing or is not a folder; the loop then throws
		// NullPointerException inside the try, which is ignored like copy errors. Any failure
		// stops the remaining subfolders from being copied.
		String srcDir =  m_BackupDir + path;
		String dstDir = m_DestinationDirectory + File.separator + m_iu.getKey() + path;

		File fileList[] = new File(srcDir).listFiles();
		try{
			for(File f : fileList){
				String fileName = f.getName();
				
				if (!(fileName.equals("webtop"))){
					InstallerUtils.copyAllFilesAndFolders(m_support, f.getCanonicalPath(), dstDir + File.separator + fileName, true);	
				}
			}
		}
		catch(Exception e){
			// do nothing
		}
	}
	
	protected String getLoginURL(InstallableUnit iu){
		return "http://localhost:" + m_HTTP_PortNo + "/" + iu.getName().toLowerCase();
	}

	@Override
	protected String getSelectedDependency() {
		return "";
	}

	@Override
	protected boolean doBackup() {
		return true;		
	}
}
