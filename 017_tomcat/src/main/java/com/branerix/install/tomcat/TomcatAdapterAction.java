/*
 * Base for web adapters deployed into an existing Tomcat install. init finds the Tomcat unit under
 * the install folder and stores its folder name in m_TomcatVersion. Later steps build paths under
 * conf/Catalina/localhost, work and webapps/ROOT from m_DestinationDirectory and m_TomcatVersion,
 * so init must run first. postInstall copies the adapter's context XML into Tomcat, may write a
 * backup copy that points at the backup folder, and may overwrite the root index page with a
 * redirect. removeAll deletes the adapter folder, its Tomcat work folder and its context XML.
 * getContextParam is a static helper that reads one Parameter value from an installed context XML.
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
     * A folder name such as apache-tomcat-9.0.37. It stays empty until init succeeds, and every
     * Tomcat path built below depends on it.
     */
    protected String m_TomcatVersion = "";
    /**
     * Tag name of the elements searched by getContextParam.
     */
    private static final String PARAM_NAME = "Parameter";

    /**
     * Context path the Tomcat root page should redirect to. An empty string turns redirection off
     * in setRedirection.
     */
    protected abstract String getRedirection();

    public boolean skip() {
        return false;
    }

    @Override
    public void init() throws Exception {
        m_DestinationDirectory = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
        // The units must be read from the install folder before getExistingIU can find Tomcat.
        FindExistingIUs.readExistingIUs(m_support, m_DestinationDirectory);
        InstallableUnit ius = FindExistingIUs.getExistingIU(m_support, "Tomcat");

        if (ius != null) {
            String[] strArray = ius.getVersion().split("\\.");
            // Same naming rule as in the summary: a version with fewer than three dot parts gets
            // the build appended.
            if (strArray.length < 3) {
                m_TomcatVersion = "apache-tomcat-" + ius.getVersion() + "." + ius.getBuild();
            }
            else {
                m_TomcatVersion = "apache-tomcat-" + ius.getVersion();
            }
            // set the icon
            m_iconFile = GeneralUtils.fixFileName(m_DestinationDirectory + "/" + m_TomcatVersion + "/webapps/ROOT/favicon.ico");

            // super.init runs only after the folder name and icon path are set.
            super.init();
        }
        else {
            // With no Tomcat found, init logs and throws, so the adapter action cannot continue.
            String strLog = "Tomcat not found";
            LogFile.Log(strLog, 10);
            throw new Exception(strLog);
        }
    }

    protected String getPortNumber(String portType) {
        String strPort = "";
        String filePath = GeneralUtils.fixFileName(m_DestinationDirectory + "/" + m_TomcatVersion + "/conf/server.xml");
        // Only these two port types are handled. Any other portType returns "". Both read
        // conf/server.xml in the Tomcat folder.
        if (portType.equals("WEBSERVER_AJP_PORT")) {
            strPort = InstallTomcatAction.getPortNumber(filePath, InstallTomcatAction.WebserverPorts.AJP_PORT);
        }
        else if (portType.equals("WEBSERVER_HTTP_PORT")) {
            strPort = InstallTomcatAction.getPortNumber(filePath, InstallTomcatAction.WebserverPorts.HTTP_PORT);
        }

        return strPort;
    }

    // stop the server
    protected void stopServer() throws Exception {
        InstallableUnit tomcatIU = FindExistingIUs.getExistingIUs().containsValue("Key", "Tomcat");
        // Without an existing Tomcat unit there is nothing to stop, and the method returns
        // quietly.
        if (tomcatIU == null) {
            return;
        }

        // read the tomcat properties
        InstallableUnit oldIU = m_support.getCurrentIU();
        // Tomcat is made the current unit while TomcatProperties.install runs, so that the
        // properties are read for Tomcat. The adapter's own unit is restored afterwards.
        m_support.setCurrentIU(tomcatIU);
        TomcatProperties tomcatProp = new TomcatProperties();
        tomcatProp.setSupport(m_support);
        tomcatProp.install();
        m_support.setCurrentIU(oldIU);

        String serviceName = "";
        // On Windows, names read from Tomcat's installTomcatService.bat override the service
        // variables. An empty result leaves the earlier value in place.
        if (GeneralUtils.isWindows()) {
            // with SERVICE_NAME
            serviceName = getCorrectServiceName(tomcatIU, "SERVICE_NAME");
            if (!serviceName.isEmpty()) {
                m_support.setVariable("TOMCAT_SERVICE_NAME", serviceName);
            }
            // with SERVICE_DISPLAYNAME
            serviceName = getCorrectServiceName(tomcatIU, "SERVICE_DISPLAYNAME");
            if (!serviceName.isEmpty()) {
                m_support.setVariable("TOMCAT_SERVICE_DISPLAYNAME", serviceName);
            }
        }

        // On other platforms the name is whatever TOMCAT_SERVICE_NAME already holds.
        serviceName = m_support.substitute("TOMCAT_SERVICE_NAME");
        InstallTomcatAction.stopTomcat(m_DestinationDirectory, m_TomcatVersion, serviceName, "", m_support);
    }

    protected void postInstall() throws Exception {
        // The count is taken before createXMLConfigFile adds its entry to m_InstalledFiles, so the
        // backup test looks only at files installed earlier.
        int filesSize = m_InstalledFiles.size();

        // This is the earlier installed unit under this adapter's key, used to name the backup
        // XML.
        InstallableUnit tomcatIU = FindExistingIUs.getExistingIU(m_support, m_iu.getKey());
        // create xml file in tomcatroot/conf/catalina/localhost
        createXMLConfigFile();
        // A backup XML is written only when files were installed and a backup folder is set.
        if (filesSize != 0 && !m_BackupDir.equals("")) {
            createBackupXMLForTomcat(tomcatIU, m_BackupDir);

        }

        String redirectTo = getRedirection();
        setRedirection(m_DestinationDirectory, m_TomcatVersion, redirectTo);
    }

    protected void removeAll() throws Exception {
        String statusText = InstallerUtils.getLabel1(m_support, "M_REMOVING_ADAPTER", m_iu.getExtendedDesc());
        m_support.setProgressStatusText(statusText);
        // remove the adapter folder and its tomcat work folder
        String iFolder = m_DestinationDirectory + File.separator + m_iu.getKey();
        Thread.sleep(1000);
        GeneralUtils.removeAllFilesAndFolders(GeneralUtils.fixFileName(iFolder), false);
        // Also clears Tomcat's work folder for this adapter's key.
        GeneralUtils.removeAllFilesAndFolders(GeneralUtils.fixFileName(m_DestinationDirectory + File.separatorChar + m_TomcatVersion
                + File.separatorChar + "work/Catalina/localhost" + File.separatorChar + m_iu.getKey()), false);
        // delete the xml from the tomcat conf directory
        String xmlFileName = getXMLConfigFileName();
        // This XML name is getXMLConfigFileName plus ".xml" in conf/Catalina/localhost.
        String filename = GeneralUtils.fixFileName(m_DestinationDirectory + File.separatorChar + m_TomcatVersion + File.separatorChar
                + "conf/Catalina/localhost" + File.separatorChar + xmlFileName + ".xml");
        GeneralUtils.removeAllFilesAndFolders(filename, false);
    }

    protected String getWebDir() {
        // Gives <install folder>/<adapter key>/web.
        String iFolder = m_DestinationDirectory + File.separator + m_iu.getKey();
        // folder location of the web application
        iFolder += File.separator + "web";
        return iFolder;
    }

    /**
     * Does nothing when no earlier unit exists under this adapter's key.
     */
    protected void createBackupXMLForTomcat() {
        InstallableUnit iu = FindExistingIUs.getExistingIU(m_support, m_iu.getKey());
        if (iu != null) {
            createBackupXMLForTomcat(iu, m_BackupDir);
        }
    }

    /**
     * Copies the live context XML to a .xm_ file and rewrites that copy. The live XML is left as
     * it is.
     */
    protected void createBackupXMLForTomcat(InstallableUnit iu, String backupDir) {

        String filePath = m_DestinationDirectory + File.separator + m_TomcatVersion + File.separator + "conf/Catalina/localhost/";
        String originalFileName = getXMLConfigFileName();
        // Name "MyApp", unit 2.1 build 5 and product 3.0 build 7 give "myapp_2.1_5_3.0_7".
        String backupFileName = originalFileName.toLowerCase() + "_" + iu.getVersion() + "_" + iu.getBuild() + "_"
                + m_support.substitute("INSTALLER_PRODUCT_VERSION_NUMBER") + "_" + m_support.substitute("INSTALLER_PRODUCT_BUILD_NUMBER");

        String originalXML = GeneralUtils.fixFileName(filePath + originalFileName.toLowerCase() + ".xml");
        String backupXMLFile = GeneralUtils.fixFileName(filePath + backupFileName + ".xm_");
        // This .xml path is only written into UninstallBackup.txt and is not created here.
        String updatedXMLFilePath = GeneralUtils.fixFileName(filePath + backupFileName + ".xml");

        String oldIUDirectory = m_DestinationDirectory + File.separator + iu.getKey();
        BufferedReader fileScanner = null;
        FileWriter writer = null;
        try {
            // copy the xml file in tomcat conf directory to xm_
            GeneralUtils.copyFile(originalXML, backupXMLFile, true);

            // read the content of xm_, replace the old directory with the backup directory and save it back
            fileScanner = new BufferedReader(new FileReader(backupXMLFile));
            // Lines are joined back with GeneralUtils.endLine.
            StringBuffer content = new StringBuffer();
            String line = "";
            while ((line = fileScanner.readLine()) != null) {
                content.append(line + GeneralUtils.endLine());
            }
            fileScanner.close();
            // search for the old directory .. replace with new directory and update
            String componentXMLStr = content.toString();

            // Every occurrence of <install folder>/<unit key> becomes backupDir, so the copy
            // points at the backed-up files.
            String newString = GeneralUtils.replaceAllOccInString(componentXMLStr, oldIUDirectory, backupDir);

            writer = new FileWriter(backupXMLFile);
            writer.write(newString);
            writer.close();
            LogFile.Log(backupXMLFile + " created", 0);

            // also save the file names to UninstallBackup.txt in the backup directory

            String uninstallTxtFile = backupDir + File.separator + "UninstallBackup.txt";
            // UninstallBackup.txt is overwritten with exactly two lines: the .xm_ path, then the
            // .xml path.
            writer = new FileWriter(uninstallTxtFile);
            writer.write(backupXMLFile + GeneralUtils.endLine());
            writer.write(updatedXMLFilePath);
            writer.close();

        }
        catch (IOException e) {
            // log error
            LogFile.Log(e.getMessage(), 30);
        }
        finally {
            try {
                if (fileScanner != null) {
                    fileScanner.close();
                }
                if (writer != null) {
                    writer.close();
                }
            }
            catch (IOException e1) {
                LogFile.Log(e1.getMessage(), 20, e1.getStackTrace());
            }
        }
    }

    protected String getXMLConfigFileName() {
        return m_iu.getName();
    }

    /**
     * Returns the value from the first line of the unit's installTomcatService.bat that starts
     * with "set <propertyName>", compared without case. Returns "" if no line matches or the file
     * cannot be read. Only an error while closing the file reaches the caller.
     */
    private String getCorrectServiceName(InstallableUnit iu, String propertyName) throws IOException {
        String serviceName = "";
        String iFolder = iu.getDir();
        String tomcatInstallFName = iFolder + File.separator + "bin" + File.separator + "installTomcatService.bat";

        BufferedReader fReader = null;
        try {
            fReader = new BufferedReader(new FileReader(tomcatInstallFName));
            String textRead = fReader.readLine();
            while (textRead != null) {
                if (textRead.toLowerCase().startsWith("set " + propertyName.toLowerCase())) {
                    serviceName = GeneralUtils.getPropertyValueFromLine(propertyName, textRead);
                    break;
                }
                textRead = fReader.readLine();
            }
        }
        catch (IOException e) {
            LogFile.Log("couldn't read " + propertyName + " from " + tomcatInstallFName, 20);
        }
        finally {
            if (fReader != null) {
                fReader.close();
            }
        }

        return serviceName;
    }

    private void setRedirection(String destinationDirectory, String tomcatVersion, String redirectTo) {
        // An empty redirect target leaves index.html untouched.
        if (redirectTo.equals("")) {
            return;
        }
        String file = GeneralUtils.fixFileName(destinationDirectory + "/" + tomcatVersion);
        file = GeneralUtils.fixFileName(file + "/webapps/ROOT/index.html");
        File indexFile = new File(file);

        // Only the Webtop and lnui keys rewrite ROOT/index.html, and the whole file is replaced.
        if (m_iu.getKey().equals("Webtop") || m_iu.getKey().equals("lnui")) {
            String indexContent = "<html>" + GeneralUtils.endLine();
            indexContent += "<head>" + GeneralUtils.endLine();
            // A refresh delay of 0 sends the browser to /redirectTo at once. The link below is a
            // fallback.
            indexContent += "<meta http-equiv=\"Refresh\" content=\"0; url=/" + redirectTo + "\" />" + GeneralUtils.endLine();
            indexContent += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">" + GeneralUtils.endLine();
            indexContent += "<title>" + m_iu.getExtendedDesc() + "</title>" + GeneralUtils.endLine();
            indexContent += "</head>" + GeneralUtils.endLine();
            indexContent += "<body>" + GeneralUtils.endLine();
            String msg = InstallerUtils.getLabel1(m_support, "M_REDIRECT", m_iu.getName());
            indexContent += msg + "<br>" + GeneralUtils.endLine();

            msg = "<a href=\"/" + redirectTo + "\">";
            // The M_CLICKHERE label gets the opening and closing anchor tags as its two arguments.
            indexContent += InstallerUtils.getLabeln(m_support, "M_CLICKHERE", new String[] { msg, "</a>" }) + GeneralUtils.endLine();

            indexContent += "</body>" + GeneralUtils.endLine();
            indexContent += "</html>" + GeneralUtils.endLine();

            FileWriter writer;
            try {
                writer = new FileWriter(indexFile);
                writer.write(indexContent);
                writer.close();
            }
            catch (IOException e) {
                // A write failure is logged, not thrown.
                LogFile.Log(e.getMessage(), 20, e.getStackTrace());
            }

        }
    }

    // creating xml config file for each webapplication
    @SuppressWarnings("null")
    protected void createXMLConfigFile() throws Exception {
        String strPath = GeneralUtils.fixFileName(m_DestinationDirectory + File.separator + m_TomcatVersion + File.separator
                + "conf/Catalina/localhost/");
        // The folder is created first so the copy has somewhere to go.
        GeneralUtils.createDirectory(strPath);
        try {
            long dateToUse = 0;
            // The value is used as a file path: it is the source copied below.
            String file = getXMLConfigFileContent();
            String xmlName = getXMLConfigFileName().toLowerCase() + ".xml";
            // If the path contains a separator, its last segment names the target, so
            // ".../myapp.xml" gives "myapp.xml". The lowercased default is used only when there is
            // no separator.
            int index = file.lastIndexOf(File.separator);
            if (index >= 0) {
                xmlName = file.substring(index + 1);
            }
            String newFile = strPath + xmlName;
            File xmlFile = new File(newFile);
            // get created date of destination xml file if it exists, else use default
            if (xmlFile.exists()) {
                dateToUse = xmlFile.lastModified();
            }
            GeneralUtils.copyFile(file, newFile, true);
            LogFile.Log("File: " + file, 0);
            // Records the source path, not the copied target, and adds it only once.
            GeneralUtils.addToVectorIfNotExists(m_InstalledFiles, file);
            if (dateToUse != 0) {
                xmlFile.setLastModified(dateToUse);
            }
        }
        catch (Exception e) {
            LogFile.Log(e.getMessage(), 20);
            throw e;
        }
    }

    // get a parameter value from an existing xml
    public static String getContextParam(InstallerSupport support, String paramName) throws Exception {
        FindExistingIUs.readExistingIUs(support, support.substitute("INSTALLER_USER_INSTALL_DIR"));
        InstallableUnit tomcatIU = FindExistingIUs.getExistingIU(support, "Tomcat");
        String tomcatVersion = "";
        String paramValue = "";
        if (tomcatIU != null) {
            // tomcatVersion holds Tomcat's full folder from getDir here.
            tomcatVersion = tomcatIU.getDir();
            String xmlFile = tomcatVersion + File.separator + "conf" + File.separator + "Catalina" + File.separator + "localhost"
                    + File.separator + support.getCurrentIU().getKey() + ".xml";
            File xml = new File(xmlFile);
            // A missing XML returns "" without error.
            if (!xml.exists()) {
                LogFile.Log("Xml file : " + xmlFile + " not found", 0);
                return "";
            }
            InstallerXML installerXML = new InstallerXML();
            try {
                Document doc = installerXML.readDocument(xmlFile);
                doc.getDocumentElement().normalize();
                // look for the Parameter element with the given name
                Element rootElement = doc.getDocumentElement();
                boolean found = false;
                NodeList paramList = rootElement.getElementsByTagName(PARAM_NAME);
                int paramCount = 0;
                // Stops at the first Parameter whose name attribute equals paramName exactly. DOM
                // getAttribute returns "" for an absent attribute.
                while ((paramCount < paramList.getLength()) && !found) {
                    Element paramElem = (Element) paramList.item(paramCount);
                    // read the name
                    String name = paramElem.getAttribute("name");
                    if (name != null && name.equals(paramName)) {
                        paramValue = paramElem.getAttribute("value");
                        LogFile.Log(paramName + " in " + xmlFile + " = " + paramValue, 0);
                        found = true;
                    }
                    paramCount += 1;
                }
                // If no element matches, this is logged and "" is returned.
                if (!found) {
                    LogFile.Log(paramName + " in " + xmlFile + " = not found", 30);
                }
            }
            catch (Exception e) {
                LogFile.Log(e.getMessage(), 20);
                throw e;
            }
        }
        else {
            // Without Tomcat the result is "".
            LogFile.Log("Tomcat not found", 0);
        }
        return paramValue;
    }

}
