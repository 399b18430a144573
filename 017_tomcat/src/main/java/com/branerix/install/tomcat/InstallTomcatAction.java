/*
 * Installs, upgrades and uninstalls a Tomcat server as one installer step, driven by substitution
 * variables read through m_support. install() looks for a previously installed Tomcat unit and,
 * when it finds one, takes its service name, installed-file list, ports and SSL connector from the
 * old directory. It then removes the old service, backs the old tree up when it has recorded
 * files, unpacks the new archive and rewrites its batch files, server.xml and tomcat-users.xml,
 * and finally saves the installed-file list and creates shortcuts. uninstall() removes the service
 * and deletes either the whole version directory or only the listed files, plus every backup
 * directory. The instance fields are shared state filled by init() and checkPorts(), so both must
 * run before the XML and shortcut methods that read ports and directories.
 */
package com.branerix.install.tomcat;

import com.branerix.install.InstallerAction;
import com.branerix.install.InstallerSupport;
import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.actions.FindIUs;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallableUnits;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.InstallerXML;
import com.branerix.install.utils.LogFile;
import com.branerix.install.utils.Unpack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InstallTomcatAction extends InstallerAction {

    /**
     * Main version number that selects the Tomcat 6 role names in createTomcatUsersFile; every
     * other main version gets the admin-gui and manager-gui roles.
     */
    private static final int TOMCAT6 = 6;
    /**
     * Attribute names and default values used when editing Connector elements; handleHttpConnector
     * and addCompressionData write a default only when the attribute is absent, so values already
     * present in server.xml are kept.
     */
    private final static String MAX_HTTP_HEADER = "maxHttpHeaderSize";
    private final static String KEEP_ALIVE_TIMEOUT = "keepAliveTimeout";
    private final static int KEEP_ALIVE_TIMEOUT_SIZE = 100000;
    /**
     * 16 * 1024 = 16384, the value written for maxHttpHeaderSize.
     */
    private final static int MAX_HTTP_HEADER_SIZE = 16 * 1024;
    private final static String COMPRESSION = "compression";
    private final static String COMPRESSIONVALUE = "on";
    private final static String USESENDFILE = "useSendfile";
    private final static String USESENDFILEVALUE = "false";
    private final static String REDIRECTPORT = "redirectPort";
    private final static String PROTOCOL = "protocol";
    private final static String ENABLELOOKUPS = "enableLookups";
    private final static String CONNECTOR = "Connector";

    /**
     * Archive file name, chosen in unzipTomcatFiles: <version>.zip, or <version>-windows-x64.zip
     * on Windows.
     */
    private String m_TomcatZipFile;
    private String m_TomcatVersion;
    /**
     * Directory name of the previously installed Tomcat, such as apache-tomcat-5.5.23. It stays
     * empty when no Tomcat unit is found, and the conf-copy and shortcut-removal steps at the end
     * of install() run only when it is set and differs from the new version.
     */
    private String m_OldTomcatVersion = "";
    /**
     * Text between the last hyphen and the next dot of the version string, parsed in init(); for
     * apache-tomcat-5.5.23 it is 5.
     */
    private int m_mainVersion = 0;
    /**
     * Install root, which holds one directory per Tomcat version, the Backups tree and the
     * *_backup directories.
     */
    private String m_DestinationDirectory = "";
    /**
     * Set only when the old installation has recorded files. It holds the copy of the old Tomcat
     * tree that createTomcatUsersFile and copyCatalinaConf read from.
     */
    private String m_BackupDir = "";
    /**
     * Port values start from substitution variables in init(). checkPorts replaces them with the
     * values found in an existing server.xml, updateServerXML writes them into the new file, and
     * the shortcut names embed the HTTP port.
     */
    private String m_HTTP_Port = "";
    private String m_AJP_Port = "";
    private String m_ShutDown_Port = "";
    /**
     * Stays empty unless checkPorts finds a redirectPort on an HTTP connector. While it is empty,
     * redirectPort attributes are left as they are and the SSL connector keeps its old port.
     */
    private String m_Redirect_Port = "";
    private String m_ShortCutDir = "";
    /**
     * m_JDK_Home is set only when a jre/bin/java is found below the Java home, or when that path
     * contains Bundled_JRE_. updateBatchFiles prefers it for JAVA_HOME and otherwise uses
     * m_JRE_Home.
     */
    private String m_JDK_Home = "";
    private String m_JRE_Home = "";
    private String m_Java_Home = "";
    private String m_ProductKey = "";
    protected String m_iconFile = "";
    protected String m_TomcatService = "";
    /**
     * m_TomcatDir is the new version's directory. m_OldTomcatDir is the old version's directory
     * or, on a first install, that same new directory.
     */
    protected String m_TomcatDir = "";
    protected String m_OldTomcatDir = "";

    /**
     * Paths recorded as installed by this action. Because the field is static, it is shared by
     * every instance in the process. install() fills it from a saved list, createBackup replaces
     * it with an empty vector when the old directory is deleted, and uninstall() sets it to null
     * after the files are removed.
     */
    private static Vector<String> m_InstalledFiles = new Vector<String>();

    /**
     * First SSL-enabled Connector of the old server.xml. It is captured before the backup step can
     * delete the old tree. addHttpsConnector rebuilds or copies it into the new server.xml, and
     * null means no SSL connector is added.
     */
    private Node m_oldServerSSLConnectionNode = null;
    
    
    
    /**
     * Returns false, so the installer always runs this action.
     */
    @Override
    public boolean skip() {
        return false;
    }

    /**
     * Loads paths, ports and the Java location from substitution variables. install() and
     * uninstall() call it first because every later step reads these fields.
     */
    private void init() {
        m_DestinationDirectory = m_support
                .substitute("INSTALLER_USER_INSTALL_DIR");
        m_TomcatVersion = m_support.substitute("TOMCAT_TOMCATVERSION");

        // The main version is the text between the last hyphen and the following dot. For
        // apache-tomcat-5.5.23, idx1 is 14, idx2 is 15 and m_mainVersion becomes 5. A version
        // string with no dot after the last hyphen makes substring throw, and a non-numeric part
        // makes the Integer conversion throw.
        int idx1 = m_TomcatVersion.lastIndexOf("-") + 1;
        int idx2 = m_TomcatVersion.indexOf(".", idx1);
        m_mainVersion = new Integer(m_TomcatVersion.substring(idx1, idx2));
        m_TomcatDir = m_DestinationDirectory + File.separator
                + m_TomcatVersion;
        m_HTTP_Port = m_support.substitute("TOMCAT_U_HTTP_PORT");
        m_ShutDown_Port = m_support
                .substitute("TOMCAT_U_SHUTDOWN_PORT");
        m_AJP_Port = m_support.substitute("TOMCAT_U_AJP_PORT");
        m_ShortCutDir = m_support
                .substitute("INSTALLER_USER_SHORTCUTS");
        m_ProductKey = m_support.substitute("INSTALLER_PRODUCT_KEY");

        m_Java_Home = m_support.substitute("INSTALLER_JAVA_HOME");
        // Checks for jre/bin/java (java.exe on Windows) under the Java home. If it exists, the
        // Java home is treated as a JDK with an embedded JRE; a path containing Bundled_JRE_ is
        // accepted without the file check. Otherwise only the separately configured JRE home is
        // set and m_JDK_Home stays empty.
        String jre = m_Java_Home + File.separator + "jre";
        String java = jre + File.separator + "bin" + File.separator + "java";
        if (GeneralUtils.isWindows()) {
            java += ".exe";
        }
        if (new File(java).exists() || java.contains("Bundled_JRE_")) {
            m_JDK_Home = m_Java_Home;
            m_JRE_Home = jre;
        } else {
            m_JRE_Home = m_support.substitute("INSTALLER_JRE_HOME");
        }
        // Icon used for every shortcut this class creates; the path is built with forward slashes
        // and passed through fixFileName.
        m_iconFile = GeneralUtils.fixFileName(
                m_DestinationDirectory + "/" + m_TomcatVersion + "/" +
                        "webapps/ROOT/favicon.ico");
    }

    /**
     * Runs the whole install or upgrade inside one try block. Any exception goes to
     * handleException, which aborts with a message chosen by which fields are still unset.
     */
    @Override
    public void install() throws Exception {
        try {
            LogFile.Log("Init tomcat installation", 0);
            init();

            LogFile.Log("Java home: " + m_Java_Home, 0);
            m_support.setProgressStatusText(InstallerUtils.getLabel(this.m_support, "L_READ_INSTALLED_FILES"));
            // Installed-file list saved in the new version's directory; on a first install it is
            // also the list that is read back.
            String savedInstalledFiles = m_DestinationDirectory + File.separator + m_TomcatVersion + File.separator + "InstalledFiles";
            // Find existing Tomcat IU
            InstallableUnits existingIUs = FindExistingIUs.getExistingIUs();
            InstallableUnit iuTomcat = null;
            if (existingIUs != null) {
                iuTomcat = existingIUs.containsValue("Key", "Tomcat");
            }
            m_support.setProgressStatusText(InstallerUtils.getLabel(m_support, "L_READ_INSTALLED_FILES"));
            if (iuTomcat != null) {
                // Rebuilds the old directory name. A two-part version such as 5.5 plus build 23
                // gives apache-tomcat-5.5.23, while a version that already has three parts is used
                // as is.
                if (iuTomcat.getVersion().split("\\.").length < 3) {
                    m_OldTomcatVersion = "apache-tomcat-" + iuTomcat.getVersion() + "."
                            + iuTomcat.getBuild();
                } else {
                    m_OldTomcatVersion = "apache-tomcat-" + iuTomcat.getVersion();
                }
                m_OldTomcatDir = m_DestinationDirectory + File.separator + m_OldTomcatVersion;
                // Service name, installed-file list and ports all come from the old directory.
                // They must be read before removeTomcatService and createBackup, which remove the
                // service and may delete that directory. Element 0 of getServiceNames is empty
                // when the old installTomcatService.bat is missing. checkPorts throws when the
                // shutdown, AJP or HTTP port is missing, which ends the install.
                m_TomcatService = getServiceNames(m_support, m_OldTomcatDir)[0];
                InstallerUtils.readInstalledFiles(m_OldTomcatDir + File.separator + "InstalledFiles", m_InstalledFiles);
                checkPorts(m_OldTomcatDir + File.separator + "conf" + File.separator + "server.xml");
            } else {
                // Fresh install: the service name comes from the installer variable and the old
                // directory equals the new one, so any backup copies the current tree.
                m_TomcatService = m_support.substitute("TOMCAT_SERVICE_NAME");
                m_OldTomcatDir = m_TomcatDir;
                InstallerUtils.readInstalledFiles(savedInstalledFiles, m_InstalledFiles);
            }
            // A count of zero skips the SSL capture and the backup below.
            int iOldInstalledFiles = m_InstalledFiles.size();
            LogFile.Log("Number of existing installed files: "
                    + iOldInstalledFiles, 0);
            m_support.setProgressStatusText("");

            // Language files come from the Tomcat unit's Dir property and go into the new version
            // directory; the same source directory feeds the copy list further down.
            String sLangSrcDir = FindIUs.getIUs().getPropertyValueForKeyValue("Tomcat", "Dir");
            InstallerUtils.installLanguage(m_support, sLangSrcDir, m_TomcatDir);

            m_support.setProgressStatusText(InstallerUtils.getLabel(this.m_support, "L_STOP_WEBSERVER"));
            // An old Tomcat unit is stopped and its service removed under its own version
            // directory. Without one, the new directory is handled only when some other unit is
            // already installed. On Unix, removeTomcatService throws when shutdown.sh is missing.
            if (iuTomcat != null) {
                LogFile.Log("Remove old Tomcat service", 0);
                removeTomcatService(m_DestinationDirectory, m_OldTomcatVersion, m_TomcatService, "", m_support);
            } else {
                if (existingIUs != null && existingIUs.size() > 0) {
                    LogFile.Log("Remove Tomcat service", 0);
                    removeTomcatService(m_DestinationDirectory, m_TomcatVersion, m_TomcatService, "", m_support);
                }
            }
            m_support.setProgressStatusText("");

            // Order matters here: the SSL connector is read from the old server.xml before
            // createBackup copies the old tree and, when the directories differ, deletes it. The
            // backup path has the form <install root>/Backups/apache-tomcat-5.5.23_<product
            // version>_<build>.
            if (iOldInstalledFiles != 0) {
                m_oldServerSSLConnectionNode = getOldSSLConnectionSettings(GeneralUtils.fixFileName(
                        m_DestinationDirectory + File.separator + m_OldTomcatVersion
                                + File.separator + "conf/server.xml"));
                m_BackupDir = m_DestinationDirectory + File.separator + "Backups"
                        + File.separator + m_OldTomcatVersion + "_"
                        + m_support.substitute("INSTALLER_PRODUCT_VERSION_NUMBER") + "_"
                        + m_support.substitute("INSTALLER_PRODUCT_BUILD_NUMBER");
                createBackup();
            }

            InstallerUtils.copyFilesFromCopyList(m_support, sLangSrcDir, m_TomcatDir, m_InstalledFiles);
            LogFile.Log("Number of existing installed files: " + iOldInstalledFiles, 0);

            // Sequence after copying: rewrite the batch files, unpack the archive, adjust ports
            // and connectors in server.xml, and merge tomcat-users.xml from the backup. Then save
            // the installed-file list, create shortcuts with the final HTTP port and write
            // Properties.txt.
            updateBatchFiles();
            LogFile.Log("Batch files updated", 0);
            unzipTomcatFiles();
            updateServerXML(GeneralUtils.fixFileName(m_DestinationDirectory + File.separator
                    + m_TomcatVersion + File.separator + "conf/server.xml"));
            createTomcatUsersFile(GeneralUtils.fixFileName(m_DestinationDirectory + File.separator
                    + m_TomcatVersion + File.separator + "conf/tomcat-users.xml"));
            InstallerUtils.saveInstalledFiles(savedInstalledFiles, m_InstalledFiles);
            createShortcuts();
            updatePropertiesFile(m_support, m_DestinationDirectory, m_support.getCurrentIU());

            // Runs only when an older, different version was found. Its Catalina contexts are
            // restored from the backup, a leftover <old version>_backup directory is deleted, and
            // its shortcuts are removed.
            if (m_OldTomcatVersion != "" && !m_OldTomcatVersion.equals(m_TomcatVersion)) {
                copyCatalinaConf();
                String sTomcatBackupDir = GeneralUtils.fixFileName(
                        m_DestinationDirectory + File.separator + m_OldTomcatVersion
                                + "_backup");
                // The <old version>_backup directory in the install root is removed only if it is
                // present.
                if (new File(sTomcatBackupDir).exists()) {
                    String sProgressString = InstallerUtils.getLabel(m_support,
                            "L_REMOVE_OLD_TOMCAT_BACKUP");
                    m_support.setProgressStatusText(sProgressString);
                    GeneralUtils.removeAllFilesAndFolders(sTomcatBackupDir, false);
                }
                LogFile.Log("Old shortcut names written to " + m_BackupDir
                        + File.separator + "UninstallBackup.txt", 0);
                removeShortcuts(m_OldTomcatVersion);
                m_support.setProgressStatusText("");
            }
            LogFile.Log("Tomcat installed successfully", 0);
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Stops and removes the Tomcat service and deletes its files, and returns quietly when
     * bin/bootstrap.jar is absent. Errors abort with the E_UNINSTALL label followed by the
     * exception message.
     */
    @Override
    public void uninstall() throws Exception {
        try {
            init();

            LogFile.Log("Init tomcat uninstall", 0);
            LogFile.Log("Java home: " + m_Java_Home, 0);
            String savedInstalledFiles = m_DestinationDirectory + File.separator + m_TomcatVersion + File.separator + "InstalledFiles";
            if (!new File(m_DestinationDirectory + File.separator
                    + m_TomcatVersion + File.separator + "bin"
                    + File.separator + "bootstrap.jar").exists()) {
                return; // Tomcat not installed
            }
            // Ports are read from the installed server.xml so that removeShortcuts can rebuild the
            // '(on port N)' shortcut names; a missing port aborts the uninstall.
            m_TomcatService = getServiceNames(m_support, m_TomcatDir)[0];

            checkPorts(GeneralUtils.fixFileName(m_DestinationDirectory + "/" + m_TomcatVersion
                    + "/conf/server.xml"));

            m_support.setProgressStatusText(InstallerUtils.getLabel(m_support, "L_REMOVE_TOMCAT_SERVICE"));
            removeTomcatService(m_DestinationDirectory, m_TomcatVersion,
                    m_TomcatService, "", m_support);
            m_support.setProgressStatusText("");

            // A value of 1 for INSTALLER_U_UNINST_ALL deletes the whole version directory. Any
            // other value removes only the paths recorded in the InstalledFiles list and then the
            // list file itself.
            String doUninstallAll = m_support.substitute("INSTALLER_U_UNINST_ALL");
            String sTomcatDir = m_DestinationDirectory + File.separatorChar + m_TomcatVersion;
            if (doUninstallAll.equals("1")) {
                String sProgressString = InstallerUtils.getLabel(m_support, "M_REMOVING_ALL");
                m_support.setProgressStatusText(sProgressString);
                // The whole version directory goes, including files that were never recorded in
                // the list.
                GeneralUtils.removeAllFilesAndFolders(GeneralUtils.fixFileName(sTomcatDir), false);
                m_support.setProgressStatusText("");
            } else {
                m_support.setProgressStatusText(InstallerUtils.getLabel(m_support, "L_READ_INSTALLED_FILES"));
                InstallerUtils.readInstalledFiles(savedInstalledFiles, m_InstalledFiles);
                String sProgressString = InstallerUtils.getLabel(m_support, "M_REMOVING_ALL");
                m_support.setProgressStatusText(sProgressString);
                // Listed files are removed relative to the install root and tagged with the
                // product key. Deleting the list file afterwards may fail; that is only logged.
                InstallerUtils.removeInstalledFiles(m_support.substitute("INSTALLER_USER_INSTALL_DIR"), m_InstalledFiles, m_ProductKey, true);
                m_InstalledFiles = null;
                File f = new File(savedInstalledFiles);
                if (f.exists()) {
                    if (!f.delete()) {
                        LogFile.Log("Cannot delete " + savedInstalledFiles, 30);
                    }
                }
            }
            // Matches every apache-tomcat-*_backup entry in the install root, for example
            // apache-tomcat-5.5.23_backup, so backups of all versions are removed, not only the
            // current one.
            class BackupFilter implements FilenameFilter {
                @Override
                public boolean accept(File dir, String name)
                {
                    if (name.startsWith("apache-tomcat-")
                            && name.endsWith("_backup")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
            // File.list returns null when the install root is not a readable directory; the loop
            // below needs an array, so the root must exist here.
            String[] packages = new File(m_DestinationDirectory).list(new BackupFilter());
            m_support.setProgressStatusText(InstallerUtils.getLabel(m_support, "L_REMOVE_BACKUP"));
            for (int i = 0; i < packages.length; i++) {
                GeneralUtils.removeAllFilesAndFolders(GeneralUtils.fixFileName(
                        m_DestinationDirectory + File.separator + packages[i]), false);
            }
            // After the deletions, empty folders left in the version directory are removed,
            // followed by the shortcuts named with the current HTTP port.
            GeneralUtils.removeAllEmptyFolders(m_TomcatDir, false);
            m_support.setProgressStatusText("");
            removeShortcuts(m_TomcatVersion);
            LogFile.Log("Tomcat uninstalled successfully", 0);
        } catch (Exception e) {
            String sErrorString = InstallerUtils.getLabel1(m_support, "E_UNINSTALL",
                    "Tomcat");
            LogFile.Log("Error uninstalling Tomcat", 20);
            InstallerUtils.abort(m_support, sErrorString + "; " + e.getMessage(), e);
        }
    }

    /**
     * Stops a running Tomcat without removing its service. On Windows the service is stopped with
     * the handler action Stop, or a running server is shut down through shutdownTomcat.bat.
     * Elsewhere bin/shutdown.sh is run and waited for when present, and skipped when absent.
     * Failures are logged and rethrown.
     */
    public static void stopTomcat(String destinationDirectory,
                                  String tomcatVersion, String service, String runDir,
                                  InstallerSupport support) throws Exception {
        try {
            if (GeneralUtils.isWindows()) {
                stopTomcatWindows(destinationDirectory, tomcatVersion, service,
                        "Stop", support);
            } else {
                String shutdown = destinationDirectory + File.separator
                        + tomcatVersion + File.separator + "bin"
                        + File.separator + "shutdown.sh";
                if (new File(shutdown).exists()) {
                    String cmd = shutdown;
                    LogFile.Log("Stop Tomcat. Command: " + cmd, 0);
                    stopTomcat(cmd, true, support);
                }
            }
        } catch (Exception e) {
            LogFile.Log(e.getMessage(), 20);
            throw e;
        }
    }

    /**
     * Writes Properties.txt in the version directory named by TOMCAT_TOMCATVERSION. getProperties
     * never returns null, so the update always runs.
     */
    protected static void updatePropertiesFile(InstallerSupport support,
                                               String destinationDir, InstallableUnit iu) throws Exception {
        String propertyFileName = "Properties.txt";
        String sTomcatVersion = support.substitute("TOMCAT_TOMCATVERSION");
        String tomcatDir = destinationDir + File.separator + sTomcatVersion;
        Properties props = getProperties(support);
        if (props != null) {
            InstallerUtils.updatePropertiesFile(propertyFileName, tomcatDir,
                    tomcatDir, props);
        }
    }

    /**
     * The map from TomcatProperties holds substitution keys as values. Each one is resolved
     * through support.substitute, so the result keeps the property names and carries the
     * installer's current settings.
     */
    private static Properties getProperties(InstallerSupport support)
            throws Exception {
        Properties props = com.branerix.install.tomcat.TomcatProperties
                .defineUserPropertiesMap();
        Properties valueProps = new Properties();
        Enumeration propskeys = props.keys();
        while (propskeys.hasMoreElements()) {
            String key = (String) propskeys.nextElement();
            String propvalue = (String) props.get(key);

            propvalue = support.substitute(propvalue);
            valueProps.put(key, propvalue);
        }
        return valueProps;
    }

    /** Stop Tomcat; on Windows its service is uninstalled */
    public static void removeTomcatService(String destinationDirectory,
                                           String tomcatVersion, String service, String runDir,
                                           InstallerSupport support) throws Exception {
        // Unlike stopTomcat, a missing shutdown.sh is an error here. On Windows the service
        // handler is asked to uninstall the service rather than only stop it.
        try {
            if (GeneralUtils.isWindows()) {
                stopTomcatWindows(destinationDirectory, tomcatVersion,
                        service, "uninstallTomcat", support);
            } else {
                String shutdown = destinationDirectory + File.separator
                        + tomcatVersion + File.separator + "bin"
                        + File.separator + "shutdown.sh";
                if (!new File(shutdown).exists()) {
                    String mess = shutdown + " not found.";
                    Exception e = new Exception(mess);
                    throw e;
                }
                stopTomcat(shutdown, true, support);
            }
        } catch (Exception e) {
            LogFile.Log(e.getMessage(), 20, e.getStackTrace());
            throw e;
        }
    }

    /**
     * Returns the first Connector that has a protocol attribute and an SSLEnabled value containing
     * true in any letter case. An unreadable or missing file is logged and gives null, which
     * leaves the new server.xml without an added SSL connector.
     */
    private Node getOldSSLConnectionSettings(String sServerXMLFile) {
        
        InstallerXML iXML = new InstallerXML();
        try {
            
            Document doc = iXML.readDocument(sServerXMLFile);
            doc.getDocumentElement().normalize();
            NodeList nList = doc.getElementsByTagName(CONNECTOR);
            
            // Check if current server.xml file has SSL connection
            for (int iCon = 0; iCon < nList.getLength(); iCon++) {
                Node connectioneNode = nList.item(iCon);
                NamedNodeMap connectorAttributes = connectioneNode.getAttributes();
                Node protocolNode = connectorAttributes.getNamedItem(PROTOCOL);
                Node sslEnabled = connectorAttributes.getNamedItem("SSLEnabled");
                if (protocolNode != null && sslEnabled != null && sslEnabled.getTextContent().toLowerCase().contains("true")) { 
                	return connectioneNode;
                }	
            }
        } catch (Exception e) {
            LogFile.Log(e.getMessage(), 20, e.getStackTrace());
        }
        				
        return null;    
    }	
    
    /**
     * Reads one port from server.xml as text, or returns an empty string when nothing matches or
     * the file cannot be parsed. Server elements are examined in turn, and the scan stops at the
     * first one where a match was found.
     */
    public static String getPortNumber(String sServerXMLFile, WebserverPorts port) {

        String result = "";
        InstallerXML iXML = new InstallerXML();
        try {
            Document configDoc = iXML.readDocument(sServerXMLFile);
            configDoc.getDocumentElement().normalize();
            NodeList nList = configDoc.getElementsByTagName("Server");
            Node node = null;
            Node connectorNode = null;
            Node protocolNode = null;
            Node sslEnabled = null;
            boolean found = false;
            for (int temp = 0; temp < nList.getLength(); temp++) {
                node = nList.item(temp);
                switch (port) {
                    // Shutdown port: the port attribute of a Server element that also has a
                    // shutdown attribute.
                    case SHUTDOWN_PORT:
                        NamedNodeMap att = node.getAttributes();
                        if (att.getNamedItem("shutdown") != null) {
                            connectorNode = att.getNamedItem("port");
                            found = true;
                        }
                        break;
                    // HTTP port: the port of a connector whose protocol contains http in any case
                    // and that is not SSL-enabled. The inner loop does not stop at a match, so
                    // with two such connectors on 8080 and 8081 the later one, 8081, is returned.
                    case HTTP_PORT:
                        NodeList nList1 = ((Element) node).getElementsByTagName("Connector");
                        Node httpNode = null;
                        for (int temp1 = 0; temp1 < nList1.getLength(); temp1++) {
                            httpNode = nList1.item(temp1);
                            NamedNodeMap conatt = httpNode.getAttributes();
                            protocolNode = conatt.getNamedItem(PROTOCOL);
                            sslEnabled = conatt.getNamedItem("SSLEnabled");
                            if (protocolNode != null) {
                                if ((sslEnabled == null || !sslEnabled.getTextContent().toLowerCase().contains("true")) 
                                		&& protocolNode.getTextContent().toLowerCase().contains("http")) {
                                    connectorNode = conatt.getNamedItem("port");
                                    found = true;
                                }
                            } else {
                                // Workaround for tomcat 5 that doesnt have protocol defined for http connector
                                if (sServerXMLFile.contains("5.5.23")) {
                                    connectorNode = conatt.getNamedItem("port");
                                    found = true;
                                }
                            }
                        }
                        break;
                    // Uses the same connector test as the HTTP case but reads redirectPort; a
                    // matching connector without that attribute leaves the result empty.
                    case REDIRECT_PORT:
                        nList1 = ((Element) node).getElementsByTagName("Connector");
                        httpNode = null;
                        for (int temp1 = 0; temp1 < nList1.getLength(); temp1++) {
                            httpNode = nList1.item(temp1);
                            NamedNodeMap conatt = httpNode.getAttributes();
                            protocolNode = conatt.getNamedItem(PROTOCOL);
                            sslEnabled = conatt.getNamedItem("SSLEnabled");
                            if (protocolNode != null) {
                                if ((sslEnabled == null || !sslEnabled.getTextContent().toLowerCase().contains("true"))
                                		&& protocolNode.getTextContent().toLowerCase().contains("http")) {
                                    connectorNode = conatt.getNamedItem("redirectPort");
                                    found = true;
                                }
                            } else {
                                // Workaround for tomcat 5 that doesnt have protocol defined for http connector
                                if (sServerXMLFile.contains("5.5.23")) {
                                    connectorNode = conatt.getNamedItem("redirectPort");
                                    found = true;
                                }
                            }
                        }
                        break;
                    // AJP port: the connector whose protocol contains AJP in capitals, such as
                    // AJP/1.3. This test is case-sensitive, unlike the HTTP one.
                    case AJP_PORT:
                        nList1 = ((Element) node).getElementsByTagName("Connector");
                        httpNode = null;
                        for (int temp1 = 0; temp1 < nList1.getLength(); temp1++) {
                            httpNode = nList1.item(temp1);
                            NamedNodeMap conatt = httpNode.getAttributes();
                            protocolNode = conatt.getNamedItem(PROTOCOL);
                            if (protocolNode != null && protocolNode.getTextContent().contains("AJP")) {
                                connectorNode = conatt.getNamedItem("port");
                                found = true;
                            }
                        }
                        break;
                }
                if (found) {
                    break;
                }
            }
            // connectorNode can stay null even when found is set, if the matched element lacks the
            // attribute; the empty default is returned then.
            if (connectorNode != null)
                result = connectorNode.getTextContent();
            return result;
        } catch (Exception e) {
            LogFile.Log(e.getMessage(), 20, e.getStackTrace());
        }
        return result;
    }

    /**
     * Replaces the port fields with the values from the given server.xml. Shutdown, AJP and HTTP
     * are checked in that order, and the first empty one throws an E_TOMCAT_PORT message naming
     * the port and the file. An empty redirect port is accepted.
     */
    protected void checkPorts(String sServerXMLFile) throws Exception {
        m_ShutDown_Port = getPortNumber(sServerXMLFile, WebserverPorts.SHUTDOWN_PORT);
        if (m_ShutDown_Port.equals("")) {
            String sErrorString = InstallerUtils.getLabeln(m_support, "E_TOMCAT_PORT",
                    new String[] {"Shutdown", sServerXMLFile});
            throw new Exception(sErrorString);
        }
        m_AJP_Port = getPortNumber(sServerXMLFile, WebserverPorts.AJP_PORT);
        if (m_AJP_Port.equals("")) {
            String sErrorString = InstallerUtils.getLabeln(m_support, "E_TOMCAT_PORT",
                    new String[] {"AJP", sServerXMLFile});
            throw new Exception(sErrorString);
        }
        m_HTTP_Port = getPortNumber(sServerXMLFile, WebserverPorts.HTTP_PORT);
        if (m_HTTP_Port.equals("")) {
            String sErrorString = InstallerUtils.getLabeln(m_support, "E_TOMCAT_PORT",
                    new String[] {"HTTP", sServerXMLFile});
            throw new Exception(sErrorString);
        }
        m_Redirect_Port = getPortNumber(sServerXMLFile, WebserverPorts.REDIRECT_PORT);
    }

    /**
     * Reads SERVICE_NAME= and SERVICE_DISPLAYNAME= from bin/installTomcatService.bat, joins them
     * with a comma and splits them again. For the lines SERVICE_NAME=A and SERVICE_DISPLAYNAME=B
     * the result is [A, B]. A missing file yields [""], because splitting an empty string gives
     * one empty element, so callers reading element 0 get an empty service name.
     */
    public static String[] getServiceNames(InstallerSupport support,
                                           String tomcatDir) throws Exception
    {
        String installTomcatServiceBatch = tomcatDir + File.separator + "bin"
                + File.separator + "installTomcatService.bat";
        String servicenames = "";
        if (new File(installTomcatServiceBatch).exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(
                        installTomcatServiceBatch));
                String s = reader.readLine();
                while (s != null) {
                    // Only the text after the first = is kept. A later SERVICE_NAME line
                    // overwrites the name, while display names are appended; a display name that
                    // contains a comma splits into several elements.
                    if (s.contains("SERVICE_NAME=")) {
                        int idx = s.indexOf("=") + 1;
                        servicenames = s.substring(idx).trim();
                    }
                    if (s.contains("SERVICE_DISPLAYNAME=")) {
                        int idx = s.indexOf("=") + 1;
                        servicenames += "," + s.substring(idx).trim();
                    }
                    s = reader.readLine();
                }
                reader.close();
            } catch (IOException e) {
                LogFile.Log(e.getMessage(), 20, e.getStackTrace());
                throw e;
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    LogFile.Log("Cannot close " + installTomcatServiceBatch,
                            30);
                }
            }
        }
        return servicenames.split(",");
    }

    /**
     * Unpacks the version archive from the new version directory into the install root, so its
     * entries are expected to start with the version folder, as the skip keys do. Both archive
     * variants are then deleted, whichever exists.
     */
    private void unzipTomcatFiles() throws Exception {
        String zipFileDir = FindIUs.getIUs().getPropertyValueForKeyValue(
                "Tomcat", "Dir");
        LogFile.Log("Tomcat directory: " + zipFileDir, 0);
        m_TomcatZipFile = m_TomcatVersion + ".zip";
        if (GeneralUtils.isWindows()) {
            m_TomcatZipFile = m_TomcatVersion + "-windows-x64.zip";
        }
        // Entries listed here are not extracted: LICENSE, NOTICE, RELEASE-NOTES and the ROOT
        // favicon. Their paths are given relative to the install root.
        Hashtable<String, String> skipFiles = new Hashtable<String, String>();
        skipFiles.put(GeneralUtils.fixFileName(m_TomcatVersion + "/" + "LICENSE"), "1");
        skipFiles.put(GeneralUtils.fixFileName(m_TomcatVersion + "/" + "NOTICE"), "1");
        skipFiles.put(GeneralUtils.fixFileName(m_TomcatVersion + "/RELEASE-NOTES"), "1");
        skipFiles.put(GeneralUtils.fixFileName(m_TomcatVersion + "/webapps/ROOT/favicon.ico"), "1");

        String sProgressString = InstallerUtils.getLabel1(m_support, "L_INSTALLING",
                m_TomcatZipFile);
        m_support.setProgressStatusText(sProgressString);
        String sourceZipFile = m_TomcatDir + File.separator + m_TomcatZipFile;
        LogFile.Log("Extracting " + sourceZipFile + " to " + m_DestinationDirectory,
                0);
        try {
            // Unpack is handed m_InstalledFiles and the product key. The archive is closed only
            // after a successful deflate; on failure the exception is logged and rethrown.
            Unpack unpackTomcat = new Unpack(m_support, sourceZipFile, m_InstalledFiles);
            unpackTomcat.deflate(m_support, m_DestinationDirectory, skipFiles, m_ProductKey);
            unpackTomcat.closeArchiveFile();
        } catch (Exception e) {
            LogFile.Log(e.getMessage(), 20, e.getStackTrace());
            throw e;
        }
        removeZipFile(m_TomcatDir + File.separator + m_TomcatVersion + ".zip");
        removeZipFile(m_TomcatDir + File.separator + m_TomcatVersion
                + "-windows-x64.zip");
        LogFile.Log("Extraction succeeded", 0);
        LogFile.Log(GeneralUtils.endLine(), 0);
    }
    
    /**
     * Deletes one archive if it is a regular file. A missing archive or a failed delete is only
     * logged, never thrown.
     */
    private void removeZipFile(String zip)
    {
        File zipFile = new File(zip);
        if (zipFile.isFile()) {
            String sProgressString = InstallerUtils.getLabel1(m_support, "M_DELETING", zip);
            m_support.setProgressStatusText(sProgressString);
            if (!zipFile.delete()) {
                LogFile.Log("Zip file cannot be deleted: " + zip, 0);
            }
        } else {
            LogFile.Log("Zip file is no file: " + zip, 0);
        }
    }

    // Check if any java process is running the bin directory of Tomcat
    protected static boolean checkServerRunning(InstallerSupport support,
                                                String tomcatDir) throws Exception {
        // Writes a small script into bin that lists matching java processes and runs it with bin
        // as the working directory and a 300000 ms (300 s) limit. Returns true when a positive
        // process id is parsed from the first output entry.
        int pid = 0;
        String command = "";
        List<String> runningprocesses = new ArrayList<String>();
        String pids = "";
        String binDir;
        try {
            binDir = tomcatDir + File.separator + "bin";
            String scriptName = "checkrunning.bat";
            // On Unix the script is written with its full path and run by ksh. It filters ps -ef
            // lines containing the bin path and prints the process id column.
            if (!GeneralUtils.isWindows()) {
                scriptName = binDir + File.separator + "checkrunning.sh";
                StringBuffer content = new StringBuffer();
                FileWriter fw = new FileWriter(scriptName);
                content.append("#!/bin/sh").append(GeneralUtils.endLine());
                content.append("ps -ef | grep " + tomcatDir + "/bin | grep -server | awk '{print $2}'")
                        .append(GeneralUtils.endLine());
                fw.write(content.toString());
                fw.close();
                LogFile.Log("File created: " + scriptName, 0);
                command = "ksh " + scriptName;
            } else {
                // On Windows the WMIC query selects java.exe processes whose command line contains
                // <tomcatDir>\bin. Inside a batch file %% becomes a single % wildcard, and
                // doubleBackslash escapes each backslash in the pattern, so C:\App becomes
                // C:\\App.
                StringBuffer content = new StringBuffer();
                String scriptPath = binDir + File.separator + scriptName;
                FileWriter fw = new FileWriter(scriptPath);
                content.append("@echo off").append(GeneralUtils.endLine());
                content.append("cd ").append(binDir).append(GeneralUtils.endLine());
                content.append("WMIC process where (Name = \"java.exe\" AND CommandLine LIKE \"%%" + doubleBackslash(tomcatDir)
                        + "\\\\bin%%\" ) get ProcessId /VALUE").append(GeneralUtils.endLine());
                fw.write(content.toString());
                fw.close();
                LogFile.Log("File created: " + scriptPath, 0);
                // Run relative to the bin directory, which is the working directory
                command = "cmd /c " + scriptName;
            }
        } catch (Exception e) {
            LogFile.Log(e.getMessage(), 20, e.getStackTrace());
            throw e;
        }
        try {
            long maxtime = 300000;
            int retCode = GeneralUtils.executeCmd(command, null, new File(binDir), true, maxtime, runningprocesses);
            // This class treats -10001 from executeCmd as a timeout. Any other nonzero code means
            // not running when the second output entry is empty, and an error otherwise; this
            // relies on the list holding at least two entries.
            if (retCode == -10001) {
                String mess = "Waited more than " + maxtime / 1000 + " seconds for command to complete. "
                        + command;
                Exception e = new Exception(mess);
                LogFile.Log(mess, 20, e.getStackTrace());
                throw e;
            } else if (retCode != 0) {
                if (runningprocesses.get(1).isEmpty()) {
                    return false;
                } else {
                    String mess = "Error executing " + command;
                    Exception e = new Exception(mess);
                    LogFile.Log(mess, 20, e.getStackTrace());
                    throw e;
                }
            }
            // Windows output looks like ProcessId=1234, and the text after the marker is parsed;
            // the marker must occur after position 0 because the test is index > 0. Unix uses the
            // trimmed first entry. With no match pids stays 0, so the result is false. Text that
            // is not a single integer makes parseInt throw, which is logged and rethrown.
            String res = "ProcessId=";
            pids = "0";
            if (GeneralUtils.isWindows()) {
                int index = runningprocesses.get(0).indexOf(res);
                if (index > 0) {
                    index += res.length();
                    pids = runningprocesses.get(0).substring(index).trim();
                }
            } else {			
                if (!runningprocesses.get(0).isEmpty()) {
                    pids = runningprocesses.get(0).trim();
                }
            }
            pid = Integer.parseInt(pids);
            if (pid <= 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            LogFile.Log("Check for running Tomcat failed: " + e.getMessage(),
                    20, e.getStackTrace());
            throw e;
        }
    }

    // Stop Tomcat as a Windows service
    private static void stopTomcatWindows(String destinationDirectory,
                                          String tomcatVersion, String serviceName, String progressMess, InstallerSupport support) throws Exception
    {
        // Does nothing when the bin directory is missing. An installed service is passed to
        // handleService with progressMess as the requested action. Otherwise, if a java process
        // runs from bin, a temporary shutdown1.bat is written that changes into bin and calls
        // shutdownTomcat.bat, so that script runs with bin as its working directory.
        try {
            String binDir = destinationDirectory + File.separator
                    + tomcatVersion + File.separator + "bin";
            if (new File(binDir).exists()) {
                if (GeneralUtils.serviceExists(serviceName, support)) {
                    InstallerUtils.handleService(support, binDir, serviceName,
                            progressMess);
                } else {
                    if (checkServerRunning(support, destinationDirectory + File.separator
                            + tomcatVersion)) {
                        String binDir1 = destinationDirectory + File.separator
                                + tomcatVersion + File.separator + "bin";
                        if (new File(binDir1 + File.separator + "shutdownTomcat.bat").exists()) {
                            
                            new File(binDir1).mkdirs();
                            String shut = binDir1 + File.separator + "shutdown1.bat";
                            File shutbat = null;
                            FileWriter shutfw = new FileWriter(shut);
                            String cd = "cd " + binDir1 + GeneralUtils.endLine();
                            String content = cd + "call shutdownTomcat.bat" + GeneralUtils.endLine();
                            shutfw.write(content + "exit" + GeneralUtils.endLine());
                            shutfw.close();
                            shutbat = new File(shut);
                            if (shutbat.exists()) {
                                // The path is quoted so that spaces in the install directory
                                // survive the command line. The temporary batch file is deleted in
                                // finally, whether the shutdown succeeds or throws.
                                String cmd = "\"" + shut + "\"";
                                try {
                                    stopTomcat(cmd, true, support);
                                } catch (Exception e) {
                                    throw e;
                                } finally {
                                    shutbat.delete();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogFile.Log(e.getMessage(), 20, e.getStackTrace());
            throw e;
        }
    }
 
    /**
     * Runs the command without a working directory and with a 300000 ms limit (300 s in the
     * message). -10001 is reported as a timeout and any other nonzero code as a command error;
     * both are logged and thrown.
     */
    private static void stopTomcat(String command, boolean waitFor,
                                   InstallerSupport support) throws Exception {
        LogFile.Log("Stop Tomcat. Command: " + command, 0);
        int timeout = 300000;
        int result = GeneralUtils.executeCmd(command, null, null, waitFor, timeout, new ArrayList<String>());
        if (result == -10001) {
            String mess = "Waited more than " + timeout / 1000 + " seconds for command to complete. "
                    + command;
            Exception ex = new Exception(mess);
            LogFile.Log(mess, 20, ex.getStackTrace());
            throw ex;
        } else if (result != 0) {
            String mess = "Error in command " + command;
            Exception ex = new Exception(mess);
            LogFile.Log(mess, 20, ex.getStackTrace());
            throw ex;
        }
    }

    // Change the port numbers in server.xml file
    private void updateServerXML(String sServerXMLFile) throws Exception {
        // Edits server.xml in place and restores its previous modification time. Errors are logged
        // and not rethrown, so the install continues with the file unchanged when parsing or
        // writing fails.
        try {
            File srvFile = new File(sServerXMLFile);
            long modified = srvFile.lastModified();
            InstallerXML iXML = new InstallerXML();
            Document configDoc = iXML.readDocument(sServerXMLFile);
            configDoc.getDocumentElement().normalize();
            NodeList nList = configDoc.getElementsByTagName("Server");
            Node node = null;
            String labelString = "";
            // Every Server element with a shutdown attribute gets its port set to m_ShutDown_Port;
            // if such an element has no port attribute, the exception is caught below.
            for (int temp = 0; temp < nList.getLength(); temp++) {
                node = nList.item(temp);
                NamedNodeMap att = node.getAttributes();
                if (att.getNamedItem("shutdown") != null) {
                    labelString = "Shutdown";
                    Node connectorNode = att.getNamedItem("port");
                    connectorNode.setTextContent(m_ShutDown_Port);
                    LogFile.Log(labelString + " portnumber set to " + m_ShutDown_Port + " in "
                            + sServerXMLFile, 0);
                }
            }
            nList = configDoc.getElementsByTagName("Service");
            for (int temp = 0; temp < nList.getLength(); temp++) {
                node = nList.item(temp);
                NamedNodeMap att = node.getAttributes();
                // Only the Service named Catalina is edited. A Service without a name attribute
                // throws, which ends the whole update through the catch.
                if (att.getNamedItem("name").getTextContent().equals("Catalina")) {
                    boolean sslConnectionExists = false;
                    // childNodes is a live list. A connector inserted after a comment is visited
                    // on the next iteration and passed to handleConnection, which leaves it
                    // unchanged unless its protocol contains AJP, because its SSLEnabled value
                    // keeps it out of the HTTP case.
                    NodeList childNodes = ((Element)node).getChildNodes();
                    for (int temp1 = 0; temp1 < childNodes.getLength(); temp1++) {
                        Node conNode1 = childNodes.item(temp1);
                        // Get current connection nodes in server.xml
                        if (conNode1.getNodeType() == Node.ELEMENT_NODE) { 
                            if (conNode1.getNodeName().equals(CONNECTOR)) {                       
                                handleConnection(configDoc, conNode1, sServerXMLFile);
                            }
                        } else if (conNode1.getNodeType() == Node.COMMENT_NODE) {
                        // Insert the SSL connector after the first commented SSL connector
                        	if (isSSLNode(conNode1.getTextContent()) && !sslConnectionExists) {            
                           	Node newServerSSLConnectionNode = addHttpsConnector(sServerXMLFile, configDoc, att);
                           		if (newServerSSLConnectionNode != null) {
                                	node.insertBefore(newServerSSLConnectionNode, childNodes.item(temp1 + 1));
                               }	
                                sslConnectionExists = true;
                            }                  
                        }	
                    }
                    // No commented SSL connector found: append the SSL connector taken from the old server.xml
                    if (!sslConnectionExists) {
                    	Node newServerSSLConnectionNode = addHttpsConnector(sServerXMLFile, configDoc, att);
                        if (newServerSSLConnectionNode != null) {
                        	node.appendChild(newServerSSLConnectionNode);
                        }
                    }
                }
            }    
            // writeXMLtoFile overwrites the file, and then the saved timestamp is put back.
            iXML.writeXMLtoFile(configDoc, srvFile);
            srvFile.setLastModified(modified);
            LogFile.Log("Webserver ports updated", 0);
        } catch (Exception e) {
            LogFile.Log(e.getMessage(), 20, e.getStackTrace());
        }
    }
	
    /**
     * A comment counts as a commented-out SSL connector only if it contains SSLEnabled="true" and
     * the exact NIO protocol class, written with those quotes and no extra spaces.
     */
    private boolean isSSLNode(String nodeTextContent) {
    	// Check if commented connection setup is an SSL connector
		if(nodeTextContent.contains("SSLEnabled=\"true\"")
					&& nodeTextContent.contains("protocol=\"org.apache.coyote.http11.Http11NioProtocol\"")) {
			return true;
		}
		return false; 
	}

	/**
	 * Sets the port of one Connector from the fields. A protocol containing http in any case,
	 * without SSL, gets m_HTTP_Port and the HTTP defaults. A protocol containing AJP, checked
	 * afterwards, gets m_AJP_Port. A missing protocol counts as HTTP only for a 5.5.23 path, and
	 * then gets the port but not the defaults. SSL and other protocols get no value, so nothing
	 * changes.
	 */
	private void handleConnection(Document configDoc, Node conNode1, String sServerXMLFile) {
        NamedNodeMap conatt = conNode1.getAttributes();
        String extensionLab = "";
        String extensionPor = "";
        boolean isHTTP = false;
        Node protocolNode = conatt.getNamedItem(PROTOCOL);
        Node sslEnabled = conatt.getNamedItem("SSLEnabled");
        if (protocolNode != null) {
            if (protocolNode.getTextContent().toLowerCase().contains("http")) {
                if (sslEnabled == null || !sslEnabled.getTextContent().toLowerCase().contains("true")) {
                extensionLab = "HTTP";
                extensionPor = m_HTTP_Port;
                isHTTP = true;
                }
            }	
            if (protocolNode.getTextContent().contains("AJP")) {
                extensionLab = "AJP";
                extensionPor = m_AJP_Port;
            }
        } else {
            // Workaround for tomcat 5 that doesnt have protocol defined for http connector
            if (sServerXMLFile.contains("5.5.23")) {
                extensionLab = "HTTP";
                extensionPor = m_HTTP_Port;
            }
        }
        Node connectorNode = conatt.getNamedItem("port");
        // Port and redirectPort are updated only when a value was chosen. The redirect port also
        // needs a non-empty m_Redirect_Port, and it is set on AJP connectors too when they carry
        // redirectPort.
        if (connectorNode != null && !extensionPor.isEmpty()) {
            connectorNode.setTextContent(extensionPor);
            LogFile.Log(extensionLab + " portnumber set to " + extensionPor + " in " + sServerXMLFile,
                    0);
            Node redirectNode = conatt.getNamedItem("redirectPort");
            if (redirectNode != null && !m_Redirect_Port.isEmpty()) {
                redirectNode.setTextContent(m_Redirect_Port);
                LogFile.Log("redirectPort set to " + m_Redirect_Port + " in "
                        + sServerXMLFile, 0);
            }
        }
        if (isHTTP) {
            handleHttpConnector(sServerXMLFile, conNode1, conatt);
        }
    }

    /**
     * Adds maxHttpHeaderSize 16384, keepAliveTimeout 100000 and enableLookups false only where
     * each attribute is absent, so values set by hand survive an upgrade.
     */
    private void handleHttpConnector(String sServerXMLFile, Node conNode1, NamedNodeMap conatt) {
        if (conatt.getNamedItem(MAX_HTTP_HEADER) == null) {
            ((Element) conNode1).setAttribute(MAX_HTTP_HEADER,
                    String.valueOf(MAX_HTTP_HEADER_SIZE));
            LogFile.Log(MAX_HTTP_HEADER + " set to " + MAX_HTTP_HEADER_SIZE + " in " + sServerXMLFile,
                    0);
        }
        if (conatt.getNamedItem(KEEP_ALIVE_TIMEOUT) == null) {
            ((Element) conNode1).setAttribute(KEEP_ALIVE_TIMEOUT, String.valueOf(KEEP_ALIVE_TIMEOUT_SIZE));
            LogFile.Log(KEEP_ALIVE_TIMEOUT + " set to " + KEEP_ALIVE_TIMEOUT_SIZE + " in " + sServerXMLFile,
                    0);
        }
        if (conatt.getNamedItem(ENABLELOOKUPS) == null) {
            ((Element) conNode1).setAttribute(ENABLELOOKUPS, "false");
            LogFile.Log(ENABLELOOKUPS + " set to false in "
                    + sServerXMLFile, 0);
        }
        addCompressionData(conatt, conNode1);
    }
	    
    /**
     * Builds the SSL connector for the new server.xml from the one captured in the old file, or
     * returns null when none was captured. An old connector without children is converted. A new
     * NIO Connector receives selected attributes; a nested SSLHostConfig gets fixed settings plus
     * ciphers and sslProtocol; a Certificate child gets the keystore file and password under their
     * new attribute names.
     */
    private Node addHttpsConnector(String sServerXMLFile, Document configDoc, NamedNodeMap serviceatt) {
        Node newServerSSLConnectionNode = null;
        if (m_oldServerSSLConnectionNode == null) {
            return newServerSSLConnectionNode;
        }
        NamedNodeMap oldServerSSLConnectionAttributes = m_oldServerSSLConnectionNode.getAttributes();
        if (m_oldServerSSLConnectionNode.getFirstChild() == null) {
            // Attributes copied by name when the old connector has them; port is handled
            // separately below.
            List<String> vAttributes = new ArrayList<String>();
            vAttributes.add("SSLEnabled");
            vAttributes.add("compression");
            vAttributes.add("enableLookups");
            vAttributes.add("keepAliveTimeout");
            vAttributes.add("maxHttpHeaderSize");
            vAttributes.add("maxThreads");
            vAttributes.add("port");
            vAttributes.add("scheme");
            vAttributes.add("secure");
            vAttributes.add("useSendfile");

            // Written to every converted SSLHostConfig whatever the old connector held. Hashtable
            // iteration order is unspecified, but attribute order has no meaning in XML.
            Hashtable<String, String> requiredSSLHostConfigList = new Hashtable<String, String>();
            requiredSSLHostConfigList.put("certificateVerification", "false");
            requiredSSLHostConfigList.put("honorCipherOrder", "true");
            requiredSSLHostConfigList.put("protocols", "TLSv1.2+TLSv1.1");

            // Maps old Connector attribute names to SSLHostConfig attribute names; here both names
            // are the same.
            Hashtable<String, String> SSLHostConfigList = new Hashtable<String, String>();
            SSLHostConfigList.put("ciphers", "ciphers");
            SSLHostConfigList.put("sslProtocol", "sslProtocol");

            // The old keystoreFile and keystorePass become certificateKeystoreFile and
            // certificateKeystorePassword on the Certificate element.
            Hashtable<String, String> CertificateList = new Hashtable<String, String>();
            CertificateList.put("keystoreFile", "certificateKeystoreFile");
            CertificateList.put("keystorePass", "certificateKeystorePassword");

            newServerSSLConnectionNode = configDoc.createElement(CONNECTOR);
            ((Element)newServerSSLConnectionNode).setAttribute(PROTOCOL, "org.apache.coyote.http11.Http11NioProtocol");

            for (String attrName : vAttributes) {
                Node attrVal = oldServerSSLConnectionAttributes.getNamedItem(attrName);
                // The port prefers m_Redirect_Port, so it matches the redirectPort given to the
                // HTTP connector. With no redirect port the old port is kept, and with neither
                // value no port attribute is written.
                if (attrName.equals("port")) {
                    if (!m_Redirect_Port.isEmpty()) {
                        ((Element)newServerSSLConnectionNode).setAttribute(attrName, m_Redirect_Port);
                    } else if (attrVal != null) {
                        ((Element)newServerSSLConnectionNode).setAttribute(attrName, attrVal.getNodeValue());
                        LogFile.Log("Connector attribute " + attrName + " set to " + attrVal.getNodeValue(),
                                0);
                    } else {
                        LogFile.Log("Connector attribute " + attrName + " not found.", 0);
                    }
                } else {
                    if (attrVal != null) {
                        ((Element)newServerSSLConnectionNode).setAttribute(attrName, attrVal.getNodeValue());
                        LogFile.Log("Connector attribute " + attrName + " set to " + attrVal.getNodeValue(),
                                0);
                    }
                }
            }
            Node sslHostConfigNode = configDoc.createElement("SSLHostConfig");
            newServerSSLConnectionNode.appendChild(sslHostConfigNode);

            for (Map.Entry<String, String> entry : requiredSSLHostConfigList.entrySet()) {
                ((Element)sslHostConfigNode).setAttribute(entry.getKey(), entry.getValue());
                LogFile.Log("Host config attribute " + entry.getKey() + " added and set to " + entry.getValue(),
                        0);
            }

            for (Map.Entry<String, String> entry : SSLHostConfigList.entrySet()) {
                Node attrVal = oldServerSSLConnectionAttributes.getNamedItem(entry.getKey());
                if (attrVal != null) {
                    ((Element)sslHostConfigNode).setAttribute(entry.getValue(), attrVal.getNodeValue());
                    LogFile.Log("Host config attribute " + entry.getKey() + " set to " + entry.getValue(),
                            0);
                } else {
                    LogFile.Log("Host config attribute " + entry.getKey() + " not found", 0);
                }
            }

            Node CertificateNode = configDoc.createElement("Certificate");
            sslHostConfigNode.appendChild(CertificateNode);

            for (Map.Entry<String, String> entry : CertificateList.entrySet()) {
                Node attrVal = oldServerSSLConnectionAttributes.getNamedItem(entry.getKey());
                if (attrVal != null) {
                    ((Element)CertificateNode).setAttribute(entry.getValue(), attrVal.getNodeValue());
                    LogFile.Log("Certificate attribute " + entry.getValue() + " set to "
                            + oldServerSSLConnectionAttributes.getNamedItem(entry.getKey()).getNodeValue(),
                            0);
                } else {
                    LogFile.Log("Certificate attribute " + entry.getKey() + " not found", 0);
                }
            }
        } else {
        	// Old connector already has child elements: reuse a copy of it
        	newServerSSLConnectionNode = (Element) configDoc.adoptNode(m_oldServerSSLConnectionNode.cloneNode(true));
        }
        return newServerSSLConnectionNode;
    }
 		
    /**
     * useSendfile=false is added together with compression=on only when compression is absent; an
     * existing compression attribute leaves both alone.
     */
    private void addCompressionData(NamedNodeMap conatt, Node conNode1) {
       if (conatt.getNamedItem(COMPRESSION) == null) {
            ((Element) conNode1).setAttribute(COMPRESSION, COMPRESSIONVALUE);
            LogFile.Log(COMPRESSION + " set to " + COMPRESSIONVALUE, 0);
            ((Element) conNode1).setAttribute(USESENDFILE, USESENDFILEVALUE);
            LogFile.Log(USESENDFILE + " set to " + USESENDFILEVALUE, 0);
        }
    }
    
    /**
     * Replaces the new tomcat-users.xml with the one from the backup, then adjusts roles and users
     * and restores the file time. Both new users share one random UUID password. Failures inside
     * the try are logged and rethrown.
     */
    private void createTomcatUsersFile(String tomcatusers)
            throws Exception
    {
        String sLangFile = m_BackupDir + File.separator + "conf" + File.separator
                + "tomcat-users.xml";
        GeneralUtils.copyFile(sLangFile, tomcatusers, true);
        LogFile.Log("Copied " + sLangFile + " to " + tomcatusers, 0);
        try {
            String password;
            String userName;
            String userName2;
            String labelString = "Adding user \"manager\" in " + tomcatusers;
            password = UUID.randomUUID().toString();
            userName = "lntomcat";
            userName2 = "lnmanager";
            LogFile.Log(labelString, 0);
            File lastfile = new File(tomcatusers);
            long modified = lastfile.lastModified();
            InstallerXML iXML = new InstallerXML();
            Document configDoc = iXML.readDocument(tomcatusers);
            Element docElement = configDoc.getDocumentElement();
            NodeList nList = configDoc.getElementsByTagName("user");

            // Remove existing users tomcat and manager
            for (int i = 0; i < nList.getLength(); i++) {
                Node node1 = nList.item(i);
                if (node1.getNodeType() == Node.ELEMENT_NODE) {
                    NamedNodeMap att1 = node1.getAttributes();
                    Node uname = att1.getNamedItem("username");
                    if (uname != null) {
                        String rolestr = uname.getTextContent();
                        if (rolestr.equals("tomcat") || rolestr.equals("manager")) {
                            docElement.removeChild(node1);
                            i--;
                        }
                    }
                }
            }

            // Roles are inserted before the first user node
            Node firstNodeAfterUsers = null;
            if (nList.getLength() > 0) {
                firstNodeAfterUsers = nList.item(0);
            }

            // Create the tomcat and manager roles if they don't exist
            NodeList roleList = configDoc.getElementsByTagName("role");
            String tomcatString;
            String managerString;
            // Tomcat 6 uses the tomcat and manager roles; other versions use admin-gui and
            // manager-gui. These names later go into the roles attribute of the two accounts.
            if (m_mainVersion == TOMCAT6) {
                tomcatString = "tomcat";
                managerString = "manager";
            } else {
                tomcatString = "admin-gui";
                managerString = "manager-gui";
            }
            // Missing roles are created; with an empty role list both are inserted, the
            // tomcat-side role first.
            if (roleList.getLength() == 0) {
                Element tomcatelem = configDoc.createElement("role");
                tomcatelem.setAttribute("rolename", tomcatString);
                docElement.insertBefore(tomcatelem, firstNodeAfterUsers);
                Element managerelem = configDoc.createElement("role");
                managerelem.setAttribute("rolename", managerString);
                docElement.insertBefore(managerelem, firstNodeAfterUsers);
            } else {
                boolean tomcatexists = false;
                boolean managerexists = false;
                for (int i = 0; i < roleList.getLength(); i++) {
                    Node node1 = roleList.item(i);
                    NamedNodeMap att1 = node1.getAttributes();
                    Node uname = att1.getNamedItem("rolename");
                    if (uname != null) {
                        if (uname.getTextContent().equals(tomcatString)) {
                            tomcatexists = true;
                        }
                        if (uname.getTextContent().equals(managerString)) {
                            managerexists = true;
                        }
                    }
                }
                if (!tomcatexists) {
                    Element tomcatelem = configDoc.createElement("role");
                    tomcatelem.setAttribute("rolename", tomcatString);
                    docElement.insertBefore(tomcatelem, firstNodeAfterUsers);
                }
                if (!managerexists) {
                    Element tomcatelem = configDoc.createElement("role");
                    tomcatelem.setAttribute("rolename", managerString);
                    docElement.insertBefore(tomcatelem, firstNodeAfterUsers);
                }
            }

            // The lnmanager user may be stored under username or under a legacy name attribute.
            // Finding it means the accounts already exist, and no new users or password are
            // created.
            boolean managerUserExists = false;

            for (int i = 0; i < nList.getLength(); i++) {
                Node node1 = nList.item(i);
                NamedNodeMap att1 = node1.getAttributes();
                Node uname = att1.getNamedItem("username");
                if (uname != null) {
                    if (uname.getTextContent()
                            .equals(userName2)) {
                        managerUserExists = true;
                        break;
                    }
                }
                uname = att1.getNamedItem("name");
                if (uname != null) {
                    if (uname.getTextContent().equals(userName2))
                    {
                        managerUserExists = true;
                        break;
                    }
                }
            }

            // Users with a name attribute: rename it to username, or drop them when no manager user exists
            for (int i = 0; i < nList.getLength(); i++) {
                Node node1 = nList.item(i);
                if (node1.getNodeType() == Node.ELEMENT_NODE) {
                    NamedNodeMap att3 = node1.getAttributes();
                    Node uname = att3.getNamedItem("name");
                    if (uname != null) {
                        if (!managerUserExists) {
                        node1.getParentNode().removeChild(node1);
                            i--;
                        } else {
                            ((Element)node1).setAttribute("username", uname.getTextContent());
                            ((Element)node1).removeAttribute("name");
                        }
                    }
                }
            }

            // Existing lntomcat and lnmanager entries get their roles reset to the current role
            // names, replacing any other roles they had; on Tomcat 6 an existing lntomcat gets
            // tomcat only.
            for (int i = 0; i < nList.getLength(); i++) {
                Node node1 = nList.item(i);
                if (node1.getNodeType() == Node.ELEMENT_NODE) {
                    NamedNodeMap att3 = node1.getAttributes();
                    Node uname = att3.getNamedItem("username");
                    if (uname != null) {
                        String rolestr = uname.getTextContent();
                        if (rolestr.equals(userName)) {
                            ((Element)node1).setAttribute("roles", tomcatString);
                        }
                        if (rolestr.equals(userName2)) {
                            ((Element)node1).setAttribute("roles", managerString);
                        }
                    }
                }
            }

            // Creates lnmanager and lntomcat with the same password. On Tomcat 6 lntomcat gets
            // manager,tomcat; otherwise it gets admin-gui only. lnmanager gets its version's
            // manager role in both cases.
            if (!managerUserExists) {
                Element userLnManagerElement = configDoc.createElement("user");
                userLnManagerElement.setAttribute("username",
                        userName2);
                userLnManagerElement
                        .setAttribute("password", password);
                docElement.appendChild(userLnManagerElement);

                Element userLnTomcatElement = configDoc.createElement("user");
                userLnTomcatElement.setAttribute("username",
                        userName);
                userLnTomcatElement
                        .setAttribute("password", password);
                docElement.appendChild(userLnTomcatElement);

                if (m_mainVersion == TOMCAT6) {
                    userLnManagerElement.setAttribute("roles", managerString);
                    userLnTomcatElement.setAttribute("roles", managerString + "," + tomcatString);
                } else {
                    userLnManagerElement.setAttribute("roles", managerString);
                    userLnTomcatElement.setAttribute("roles", tomcatString);
                }
            }

            iXML.writeXMLtoFile(configDoc, lastfile);
            lastfile.setLastModified(modified);
            LogFile.Log("User \"manager\" added successfully", 0);
        } catch (Exception e) {
            LogFile.Log(e.getMessage(), 20, e.getStackTrace());
            throw e;
        }
    }

    /**
     * Copies the old Tomcat directory into m_BackupDir after emptying any earlier backup with the
     * same name.
     */
    private void createBackup() throws Exception {
        // Create backup of old version of Tomcat
        File bFile = new File(m_BackupDir);
        // mkdir creates only the last directory level. The directory, whether just created or
        // already there, is then emptied by the removal below, so a backup from an earlier run
        // with the same product version and build is cleared before copying.
        if (!bFile.exists()) {
            bFile.mkdir();
        }

        // This name has no directory part, so it is resolved against the process working
        // directory.
        String sFileName = m_OldTomcatVersion + "_backup";
        if (new File(sFileName).exists()) {
            String sProgressString = InstallerUtils.getLabel(m_support, "L_REMOVE_BACKUP");
            m_support.setProgressStatusText(sProgressString);
            LogFile.Log("Remove old backup in " + sFileName, 0);
            GeneralUtils.removeAllFilesAndFolders(sFileName, false);
        }

        if (new File(m_BackupDir).exists()) {
            String sProgressString = InstallerUtils.getLabel(m_support, "L_REMOVE_BACKUP");
            m_support.setProgressStatusText(sProgressString);
            LogFile.Log("Remove old backup in " + m_BackupDir, 0);
            GeneralUtils.removeAllFilesAndFolders(m_BackupDir, false);
        }

        String sProgressString = InstallerUtils.getLabel(m_support, "L_CREATE_BACKUP");
        m_support.setProgressStatusText(sProgressString);
        LogFile.Log("Create backup in " + m_BackupDir, 0);
        InstallerUtils.copyAllFilesAndFolders(m_support, m_OldTomcatDir, m_BackupDir, true);
        // On an upgrade the old directory is deleted after copying, and the installed-file list
        // read from it is replaced with an empty vector, so later steps start from an empty list.
        if (!m_OldTomcatDir.equals(m_TomcatDir)) {
            GeneralUtils.removeAllFilesAndFolders(m_OldTomcatDir, false);
            m_InstalledFiles = new Vector<String>();
        }
        m_support.setProgressStatusText("");
    }
    
    /**
     * Rewrites the listed scripts in the new bin directory line by line, replacing the text after
     * the first = on lines that set known variables, and records each rewritten file. Missing
     * scripts are skipped.
     */
    private void updateBatchFiles() throws Exception {
        String[] allBatchFiles = { "startupTomcat.bat", "shutdownTomcat.bat",
                "installTomcatService.bat", "uninstallTomcatService.bat",
                "startService.bat", "stopService.bat", "setenv.bat", "setenv.sh" };

        for (int i = 0, length = allBatchFiles.length; i < length; i++) {
            String batchFile = m_TomcatDir + File.separator + "bin" + File.separator + allBatchFiles[i];
            if (new File(batchFile).exists()) {
                BufferedReader reader = null;
                try {
                    String section = "";
                    reader = new BufferedReader(new FileReader(batchFile));
                    String s = reader.readLine();
                    while (s != null) {
                        // Branches are tested in this order, and each line matches at most one.
                        // For example, set CATALINA_HOME=anything becomes set CATALINA_HOME=
                        // followed by the new version directory. Lines are written back with
                        // GeneralUtils.endLine, whatever ending they had before.
                        if (s.contains("CATALINA_HOME=")) {
                            int idx = s.indexOf("=") + 1;
                            section += s.substring(0, idx);
                            section += m_TomcatDir;
                            section += GeneralUtils.endLine();
                        } else if (s.contains("JAVA_HOME=")) {
                            if (!m_JDK_Home.equals("")) {
                                int idx = s.indexOf("=") + 1;
                                section += s.substring(0, idx);
                                section += m_JDK_Home;
                                section += GeneralUtils.endLine();
                            } else if (allBatchFiles[i].equals("setenv.bat")
                                    || allBatchFiles[i].equals("setenv.sh")) {
                                section += s;
                                section += GeneralUtils.endLine();
                            } else {
                                int idx = s.indexOf("=") + 1;
                                section += s.substring(0, idx);
                                section += m_JRE_Home;
                                section += GeneralUtils.endLine();

                            }
                        } else if (s.contains("JRE_HOME=")) {
                            if (!m_JRE_Home.equals("")) {
                                int idx = s.indexOf("=") + 1;
                                section += s.substring(0, idx);
                                section += m_JRE_Home;
                                section += GeneralUtils.endLine();
                            } else {
                                section += s;
                                section += GeneralUtils.endLine();
                            }
                        } else if (s.contains("SERVICE_NAME=")) {
                            int idx = s.indexOf("=") + 1;
                            section += s.substring(0, idx);
                            section += m_support
                                    .substitute("TOMCAT_SERVICE_NAME");
                            section += GeneralUtils.endLine();
                        } else if (s.contains("TOMCATVERSION=")) {
                            int idx = s.indexOf("=") + 1;
                            section += s.substring(0, idx);
                            String version = m_support
                                    .substitute("TOMCAT_TOMCATVERSION");
                            int vst = version.lastIndexOf("-");
                            int ven = version.indexOf(".", vst);
                            version = version.substring(vst + 1, ven);
                            section += version;
                            section += GeneralUtils.endLine();
                        } else if (s.contains("SERVICE_DISPLAYNAME=")) {
                            int idx = s.indexOf("=") + 1;
                            section += s.substring(0, idx);
                            section += m_support
                                    .substitute("TOMCAT_SERVICE_DISPLAYNAME");
                            section += GeneralUtils.endLine();
                        } else if (s.contains("SERVICE_DESCRIPTION=")) {
                            int idx = s.indexOf("=") + 1;
                            section += s.substring(0, idx);
                            section += m_support
                                    .substitute("TOMCAT_SERVICE_DESCRIPTION");
                            section += GeneralUtils.endLine();
                        } else {
                            section += s;
                            section += GeneralUtils.endLine();
                        }
                        s = reader.readLine();
                    }
                    reader.close();
                    // The file is overwritten with the rebuilt text only after the whole file has
                    // been read.
                    FileWriter fw = new FileWriter(batchFile);
                    fw.write(section);
                    fw.close();
                    GeneralUtils.addToVectorIfNotExists(m_InstalledFiles, batchFile);
                } catch (IOException e) {
                    LogFile.Log(e.getMessage(), 20, e.getStackTrace());
                    throw e;
                } finally {
                    try {
                        if (reader != null) {
                            reader.close();}
                    } catch (IOException e) {
                        LogFile.Log("Cannot close " + batchFile,
                                30);
                    }
                }
            }
        }
    }

    protected void backupOldShortcuts() {
        return;
    }

    // Create shortcuts in startmenu/Applications
    private void createShortcuts() {
        // First removes the old version's shortcuts, whose names use the HTTP port now in the
        // fields. It then creates a manager page link built from the HTTP port and one shortcut
        // per bin script. On non-Windows the manager link name uses underscores, for example
        // <label>_(on_port_8080), after a .lnk with the spaced name is deleted.
        removeShortcuts(m_OldTomcatVersion);
        String shortcutDir = GeneralUtils.fixFileName(
                m_ShortCutDir + File.separator + m_TomcatVersion);
        String managerShortcutName = InstallerUtils.getLabel(m_support, "S_TOMCAT_MANAGER");
        managerShortcutName = managerShortcutName + " (on port " + m_HTTP_Port
                + ")";
        if (!GeneralUtils.isWindows()) {
            String sNewLNKName = GeneralUtils.fixFileName(shortcutDir + File.separator
                    + managerShortcutName);
            File newlnkfile = new File(sNewLNKName + ".lnk");
            if (newlnkfile.exists()) {
                newlnkfile.delete();
            }
            managerShortcutName = InstallerUtils.getLabel(m_support, "S_TOMCAT_MANAGER")
                    + "_(on_port_" + m_HTTP_Port + ")";
        }
        String sManagerString = "http://localhost:" + m_HTTP_Port + "/manager/html";
        LogFile.Log("Create shortcut: " + shortcutDir + " to " + sManagerString,
                0);
        new File(shortcutDir).mkdirs();
        removeOldStyleShortcut(shortcutDir, InstallerUtils.getLabel(m_support,
                "S_TOMCAT_MANAGER"), true);
        GeneralUtils.CreateInternetShortcut(shortcutDir + File.separator
                + managerShortcutName, sManagerString, m_iconFile);

        String tomcatbinDir = m_DestinationDirectory + File.separator
                + m_TomcatVersion + File.separator + "bin";

        Hashtable<String, String> fileSet = null;
        if (GeneralUtils.isWindows()) {
            fileSet = getShortcutFiles();
        } else {
            fileSet = getLinkFiles();
        }
        // Each script gets a shortcut named like 'Startup (on port 8080).lnk', with bin as its
        // working directory. Before that, any old-style shortcut without the port and a stale .url
        // of the same name are removed.
        Enumeration<String> keys = fileSet.keys();
        while (keys.hasMoreElements()) {
            String fileName = keys.nextElement();
            String value = fileSet.get(fileName);
            String labelString = InstallerUtils.getLabel(m_support, value);
            String name = labelString + " (on port " + m_HTTP_Port + ")";
            removeOldStyleShortcut(shortcutDir, InstallerUtils.getLabel(
                    m_support, value), false);
            String target = tomcatbinDir + File.separator + fileName;
            GeneralUtils.deleteFile(new File(shortcutDir + File.separator
                    + name + ".url"), false);
            String shortcutName = shortcutDir + File.separator + name + ".lnk";
            String installDir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
            String sProductKey = m_support.substitute("INSTALLER_PRODUCT_KEY");
            // The shortcut helper is given the resources folder of Uninstall_<product key> under
            // the install directory.
            String resourceDir = installDir + File.separator + "Uninstall_" +
                    sProductKey + File.separator + "resources";
            GeneralUtils.CreateShortcut(resourceDir, shortcutName,
                    "C", target, tomcatbinDir, "1",
                    m_iconFile, null, null, null);
        }
    }

    // Remove old style shortcut (without the portnumber in file name)
    private void removeOldStyleShortcut(String shortcutDir, String fileName,
                                        boolean isHTTPShortcut) {
        // Old-style names lack the port suffix. A Windows manager .url is deleted only when its
        // URL contains :<current HTTP port>. Other shortcuts are deleted only when their target
        // lies under the install directory, so shortcuts pointing elsewhere are kept.
        String oldName = GeneralUtils.fixFileName(shortcutDir + File.separator + fileName);
        if (GeneralUtils.isWindows() && isHTTPShortcut) {
            String oldURLName = oldName + ".url";
            File oldUrlFile = new File(oldURLName);
            String url = GeneralUtils
                    .getURLFromInternetShortcut(oldUrlFile);
            if (url.contains(":" + m_HTTP_Port)) {
                oldUrlFile.delete();
            }
        } else {
            String installDir = m_support
                    .substitute("INSTALLER_USER_INSTALL_DIR");
            String oldLNKName = oldName + ".lnk";
            File oldlnkfile = new File(oldLNKName);
            String targetDir = GeneralUtils.getTargetDirFromShortcut(
                    oldlnkfile);
            if (targetDir.startsWith(installDir)) {
                oldlnkfile.delete();
            }
        }
    }

    /**
     * Maps each Windows bin script to its resolved shortcut label; removeShortcuts uses these
     * labels directly as file names.
     */
    private Hashtable<String, String> getShortcutFiles() {
        Hashtable<String, String> ret = new Hashtable<String, String>();
        ret.put("installTomcatService.bat",
                InstallerUtils.getLabel(m_support, "S_INSTALL_SERVICE"));
        ret.put("uninstallTomcatService.bat",
                InstallerUtils.getLabel(m_support, "S_UNINSTALL_SERVICE"));
        ret.put("startService.bat",
                InstallerUtils.getLabel(m_support, "S_START_SERVICE"));
        ret.put("stopService.bat",
                InstallerUtils.getLabel(m_support, "S_STOP_SERVICE"));
        ret.put("startupTomcat.bat",
                InstallerUtils.getLabel(m_support, "S_STARTUP_TOMCAT"));
        ret.put("shutdownTomcat.bat",
                InstallerUtils.getLabel(m_support, "S_SHUTDOWN_TOMCAT"));
        return ret;
    }

    /**
     * Unix variant: only startup.sh and shutdown.sh get shortcuts.
     */
    private Hashtable<String, String> getLinkFiles() {
        Hashtable<String, String> ret = new Hashtable<String, String>();
        ret.put("startup.sh",
                InstallerUtils.getLabel(m_support, "S_STARTUP"));
        ret.put("shutdown.sh",
                InstallerUtils.getLabel(m_support, "S_SHUTDOWN"));
        return ret;
    }

    // Remove shortcuts in startmenu/Applications
    private boolean removeShortcuts(String sTomcatVersion) {
        
        // Deletes the shortcuts of one version folder. Returns false if any deletion or the final
        // empty-folder removal fails. Names are rebuilt with the current m_HTTP_Port, so the
        // fields must hold the port the shortcuts were created with.
        String shortcutDir = m_ShortCutDir
                + File.separator + sTomcatVersion;
        boolean noErrors = true;
        Hashtable<String, String> shortcutFiles = null;
        if (GeneralUtils.isWindows()) {
            shortcutFiles = getShortcutFiles();
        } else {
            shortcutFiles = getLinkFiles();
        }
        Enumeration<String> keys = shortcutFiles.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            String oldShortcutName = shortcutFiles.get(key);
            removeOldStyleShortcut(shortcutDir, oldShortcutName, false);
            String shortcutName = shortcutDir + File.separator + oldShortcutName
                    + " (on port " + m_HTTP_Port + ")";
            String oldShortcutPath = shortcutName + ".lnk";
            LogFile.Log("Remove shortcut: " + oldShortcutPath, 0);
            File f = new File(oldShortcutPath);
            if (f.exists()) {
                if (!GeneralUtils.deleteFile(f, false)) {
                    LogFile.Log("Cannot delete " + oldShortcutPath,
                            30);
                    noErrors = false;
                }
            }
        }
        String managerShortcutName = InstallerUtils.getLabel(m_support, "S_TOMCAT_MANAGER");
        removeOldStyleShortcut(shortcutDir, managerShortcutName, true);
        managerShortcutName = shortcutDir + File.separator + managerShortcutName +
                " (on port " + m_HTTP_Port + ")";
        String shortcutURLName;
        if (GeneralUtils.isWindows()) {
            shortcutURLName = managerShortcutName + ".url";
        } else {
            shortcutURLName = managerShortcutName + ".lnk";
        }

        File f = new File(shortcutURLName);
        LogFile.Log("Remove shortcut: " + shortcutURLName, 0);
        if (f.exists()) {
            if (!GeneralUtils.deleteFile(f, false)) {
                LogFile.Log("Cannot delete " + shortcutURLName, 30);
                noErrors = false;
            }
        }
        if (!GeneralUtils.removeAllEmptyFolders(shortcutDir, false)) {
            noErrors = false;
        }

        return noErrors;
    }
    
    /**
     * Doubles every backslash, so C:\App\tomcat becomes C:\\App\\tomcat; all other characters are
     * copied unchanged.
     */
    private static String doubleBackslash(String input) {
        StringBuffer output = new StringBuffer();
        char currentchar;
        for (int i = 0; i < input.length(); i++) {
            currentchar = input.charAt(i);

            if (currentchar == '\\') {
                // add an extra \ for each existing one
                output.append('\\');
            }
            output.append(currentchar);
      }
      return output.toString();
    }

    /**
     * Chooses the abort text by the first missing piece of state: no support object, no
     * destination directory, no Tomcat version, or otherwise the E_TOMCAT_INSTALL_ERROR label. The
     * exception message is appended after a semicolon.
     */
    private void handleException(Exception e) throws Exception {
        String strr = "";
        LogFile.Log(e.getMessage(), 10);
        if (m_support == null) {
            strr = "Support instance is null";
            LogFile.Log(strr, 10);
        } else if (m_DestinationDirectory == null
                || m_DestinationDirectory.equals("")) {
            strr = "Destination directorty not set";
            LogFile.Log(strr, 10);
        } else if (m_TomcatVersion == null || m_TomcatVersion.equals("")) {
            strr = "Tomcat version not set";
            LogFile.Log(strr, 10);
        } else {
            strr = InstallerUtils.getLabel(m_support, "E_TOMCAT_INSTALL_ERROR");
        }
        InstallerUtils.abort(m_support, strr + "; " + e.getMessage(), e);
    }

    /**
     * Selects which value getPortNumber reads from server.xml.
     */
    public enum WebserverPorts {
        HTTP_PORT, AJP_PORT, SHUTDOWN_PORT, REDIRECT_PORT
    }

    /**
     * Restores conf/Catalina from the backup into the new directory. Then, for every installed
     * adapter unit, it copies localhost/<lowercased name>.xml again and records the target in
     * m_InstalledFiles. Failures are logged and shown to the user but not thrown, so the install
     * goes on.
     */
    private void copyCatalinaConf() {
        String sTomcatBackupDir = m_BackupDir + File.separator + "conf"
                + File.separator + "Catalina";
        String sTomcatDir = m_TomcatDir + File.separator + "conf"
                + File.separator + "Catalina";
        // Copy contexts
        InstallableUnits existingIUs = FindExistingIUs.getExistingIUs();
        String fromFile = "";
        String toFile = "";
        try {
            InstallerUtils.copyAllFilesAndFolders(m_support, sTomcatBackupDir,
                    sTomcatDir, true);
            for (int i = 0; i < existingIUs.size(); i++) {
                InstallableUnit iu = existingIUs.elementAt(i);
                if (iu.getType().equals("adapter")) {
                    fromFile = GeneralUtils.fixFileName(sTomcatBackupDir
                            + File.separator + "localhost" + File.separator
                            + iu.getName().toLowerCase() + ".xml");
                    toFile = GeneralUtils.fixFileName(sTomcatDir
                            + File.separator + "localhost" + File.separator
                            + iu.getName().toLowerCase() + ".xml");
                    GeneralUtils.copyFile(fromFile, toFile, true);
                    GeneralUtils.addToVectorIfNotExists(m_InstalledFiles, toFile);
                    LogFile.Log(fromFile + " copied to " + toFile,
                            0);
                }
            }
        } catch (Exception e) {
            String sErrorString = InstallerUtils.getLabeln(m_support, "E_COPY_FROM_TO",
                    new String[] { fromFile, toFile });
            LogFile.Log("Error copying from " + fromFile + " to " + toFile,
                    20, e.getStackTrace());
            if (m_support != null) {
                String sTitleString = InstallerUtils.getLabel(m_support, "L_ERROR");
                InstallerUtils.ShowMessage(m_support, sTitleString, sErrorString);
            }
        }
    }
}
