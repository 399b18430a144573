/*
 * Static helpers that install or update a web UI unit. They rewrite its webui.xml context
 * descriptor, write its webuiProperties.xml, back up or delete a previous adapter folder, and
 * replace desktop shortcuts. Whether FindExistingIUs already knows the unit's key decides the path
 * taken: a new install reads templates (lnui.tpl, webuiProperties.tpl), while an update rewrites
 * the existing files in place. When an archive name is given, the config folder is taken from the
 * ConfigPath parameter in that server's conf/Catalina/localhost/webui.xml. Each rewrite first
 * copies the current target to a name with its modification time appended, and adds the written
 * path to the caller's vector.
 */
package com.branerix.install.lnui;

import com.branerix.erpln.util.encryption.PasswordEncryption;
import com.branerix.install.InstallerSupport;
import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallableUnits;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.InstallerXML;
import com.branerix.install.utils.LogFile;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 The utility functions for LNUI.
   
 */

public class LNUIUtils
{
   
   /**
    * Passes an empty archive name, so the config folder is always
    * INSTALLER_USER_INSTALL_DIR/<key>/config.
    */
   protected static String getXMLConfigFileContent(InstallerSupport is,
                                                  InstallableUnit iu, 
                                                  Vector<String> v) 
     throws Exception
   {
      return getXMLConfigFileContent(is, iu, v, "");
   }
   /**
    * Writes webuiProperties' sibling webui.xml and returns its path. A new install builds it from
    * lnui.tpl; an update rewrites the existing webui.xml. The written path is added to v only if
    * it is not already present, and errors are logged and rethrown.
    */
   protected static String getXMLConfigFileContent(InstallerSupport is,
                                                   InstallableUnit iu, 
                                                   Vector<String> v,
                                                   String archiveName) 
      throws Exception
   {
      // Starts true and is cleared below when no existing unit with this key is registered.
      boolean isUpdate = true;
      // Stays 0 unless the source file has a timestamp; File.lastModified also returns 0 for a
      // missing file, and then no timestamp is restored at the end.
      long lastModifiedVal = 0;
      File dest = null;
      
      String destPath        = is.substitute("INSTALLER_USER_INSTALL_DIR");
      // For example, an install dir "/opt/inst" and key "webui" give "/opt/inst/webui" before
      // fixFileName, and "/opt/inst/webui/config" on the next line.
      String iuDir           = GeneralUtils.fixFileName(destPath + "/" + iu.getKey());
      String configFilesPath = GeneralUtils.fixFileName(iuDir + "/config");
      // An archive name makes the server's ConfigPath value replace the default folder, but only
      // when that lookup returns a non-empty string.
      if(!archiveName.isEmpty())
      {
         // Check if the value of ConfigPath exists in webui.xml in MccServerManager
         // instead of webui/config folder.
         String configDirValue = getConfigDirFromServerWebuiXml(is, iu, archiveName);
         if(!configDirValue.isEmpty())
            configFilesPath = configDirValue;
      }
      // The output is always webui.xml in the chosen folder; only the source file changes between
      // install and update.
      String   contentWriteToFile = GeneralUtils.fixFileName(configFilesPath + "/" + "webui.xml");
      String   fName         = contentWriteToFile;

      LogFile.Log( "Configuring " + fName,0);
  
      // Created before anything is written, so the exists() check further down tells whether an
      // earlier webui.xml must be backed up.
      File       f = new File(fName);
      InstallerXML iXML = new InstallerXML();
      String    fType = "xml";
      // a new installation reads the template instead of the existing webui.xml
      if(FindExistingIUs.getExistingIU(is,iu.getKey())==null) {
        isUpdate = false;
        // The template sits beside webui.xml, so a new install both reads and writes in
        // configFilesPath.
        contentWriteToFile = GeneralUtils.fixFileName(configFilesPath + "/" + "lnui.tpl");
        fType = "tpl";
      }

      Document        xmlDoc = null;
      try {
           // The timestamp comes from the source (template or old file), not from the output, and
           // is put back on the output after writing.
           lastModifiedVal = new File(contentWriteToFile).lastModified();
           xmlDoc = iXML.readDocument(contentWriteToFile);
           xmlDoc.getDocumentElement().normalize();
           
           // Only the first Context element is edited; a document without one fails with a message
           // naming the file type read.
           NodeList nodeList = xmlDoc.getElementsByTagName("Context");
           if (nodeList==null || (nodeList.getLength()==0)) {
               String errMsg = "Context node not found in lnui."+fType;
               throw new Exception (errMsg);
           }
           Element context    = (Element)nodeList.item(0);
           NamedNodeMap attrs = context.getAttributes();
           // New install: docBase is pointed at <iuDir>/web, but only if the template already has
           // that attribute; it is never added.
           if (isUpdate == false){
               Node docBase = attrs.getNamedItem("docBase");
               if (docBase != null) {
                   docBase.setTextContent(iuDir + File.separator + "web");
               }
               // Both branches force logEffectiveWebXml to "true", adding the attribute when it is
               // missing.
               Node logEffectiveWebXml = attrs.getNamedItem("logEffectiveWebXml");
               if (logEffectiveWebXml != null)
                   logEffectiveWebXml.setTextContent("true");
               else 
                  context.setAttribute("logEffectiveWebXml", "true");
           }
           else {
               Node logEffectiveWebXml = attrs.getNamedItem("logEffectiveWebXml");
               if (logEffectiveWebXml != null)
                   logEffectiveWebXml.setTextContent("true");
               else 
                  context.setAttribute("logEffectiveWebXml", "true");
               
               // Update only: if the Context has no JarScanFilter anywhere beneath it, a
               // JarScanner holding a comment and a JarScanFilter with defaultTldScan and
               // defaultPluggabilityScan set to false is appended. An existing filter is left as
               // it is.
               NodeList jarScanFilterElements = context.getElementsByTagName("JarScanFilter");
               if (jarScanFilterElements == null || (jarScanFilterElements.getLength() == 0))      {
                     Element jarScanner = xmlDoc.createElement("JarScanner");
                     context.appendChild(jarScanner);
                     Comment comment = xmlDoc.createComment("Skip JAR scanning to save start-up time. See https://wiki.apache.org/tomcat/HowTo/FasterStartUp");
                     jarScanner.appendChild(comment);        
                     Element jarScanFilter = xmlDoc.createElement("JarScanFilter");
                     jarScanner.appendChild(jarScanFilter);
                     jarScanFilter.setAttribute("defaultTldScan", "false");
                     jarScanFilter.setAttribute("defaultPluggabilityScan", "false");
              }   
              // Update only: a Manager element with an empty pathname is appended when none
              // exists; an existing Manager is not touched.
              NodeList managerElements = context.getElementsByTagName("Manager");
              if (managerElements == null || (managerElements.getLength() == 0))        {
                   Element managerElement = xmlDoc.createElement("Manager");
                   context.appendChild(managerElement);
                   managerElement.setAttribute("pathname", "");                
              }
           }   
           // Every Parameter named ConfigPath gets its value set to configFilesPath, so the web
           // app finds the same folder that this method chose. The value attribute is expected to
           // exist.
           nodeList = context.getElementsByTagName("Parameter");
           for(int i = 0;i<nodeList.getLength();i++) {
               Element parameterElement = (Element)nodeList.item(i);
               NamedNodeMap map = parameterElement.getAttributes();
               Node name = map.getNamedItem("name");
               if (name != null) {                   
                  if (name.getNodeValue().equals("ConfigPath")) {
                     Node value = map.getNamedItem("value");
                     value.setTextContent(configFilesPath);
                  }
               }
           }
           // The old output is kept under a name ending in its modification time in milliseconds;
           // for example 123456 gives "webui.xml_123456".
           if(f.exists()) {
              String curDate = new Long(f.lastModified()).toString();

              GeneralUtils.copyFile(fName, fName+"_"+curDate,true);
           }

           dest = new File(fName);
           iXML.writeXMLtoFile(xmlDoc, dest);
           GeneralUtils.addToVectorIfNotExists(v, fName);
           LogFile.Log( fName + " created",0);
      }
      catch(Exception e) {
          // Logged at level 20 with the stack trace and rethrown, so callers see the failure.
          LogFile.Log(e.getMessage(),20,e.getStackTrace());
          throw e;
      }

      // Reached only when nothing was thrown, so dest has been set. This makes the new file carry
      // the source's timestamp.
      if (lastModifiedVal != 0)
          dest.setLastModified(lastModifiedVal);
      return fName;
   }
   
   // Retrieves the ConfigPath parameter value from the MccServerManager webui.xml
   private static String getConfigDirFromServerWebuiXml(InstallerSupport is, InstallableUnit iu, String serverName) 
      throws Exception  {
      // An empty string tells callers to keep their default config folder.
      String returnValue = "";
      String destPath = is.substitute("INSTALLER_USER_INSTALL_DIR");
      String stringInstallDirMCC = GeneralUtils.fixFileName(destPath + "/" + serverName);
      // For a server name "mcc" and install dir "/opt/inst", the file read is
      // /opt/inst/mcc/conf/Catalina/localhost/webui.xml.
      String pathname = GeneralUtils.fixFileName(stringInstallDirMCC + "/conf/Catalina/localhost");
      String contentWriteToFile = GeneralUtils.fixFileName(pathname + "/" + "webui.xml");
      File webuiFile = new File(contentWriteToFile);
      // A missing server webui.xml is not an error; the default folder is used.
      if (!webuiFile.exists())
         return returnValue;
      InstallerXML iXML = new InstallerXML();
      Document        xmlDoc = null;
      try {
           xmlDoc = iXML.readDocument(contentWriteToFile);
           xmlDoc.getDocumentElement().normalize();
           NodeList nodeList = xmlDoc.getElementsByTagName("Context");
           // A file that exists but has no Context element throws, and that exception reaches the
           // callers through the rethrow below.
           if (nodeList==null || (nodeList.getLength()==0)) {
               String errMsg = "Context node not found in webui.xml";
               throw new Exception (errMsg);
           }
           Element context    = (Element)nodeList.item(0);
           NamedNodeMap attrs = context.getAttributes();
           nodeList = context.getElementsByTagName("Parameter");
           for(int i = 0;i<nodeList.getLength();i++) {
               Element parameterElement = (Element)nodeList.item(i);
               NamedNodeMap map = parameterElement.getAttributes();
               Node name = map.getNamedItem("name");
               if (name != null) {                   
                  // The first ConfigPath parameter wins; the loop stops there.
                  if (name.getNodeValue().equals("ConfigPath")) {
                     Node value = map.getNamedItem("value");
                     returnValue = value.getNodeValue();
                     break;
                  }
               }
           }
      }
      catch(Exception e)
      {
        LogFile.Log("Cannot read ConfigPath parameter in "+contentWriteToFile,20
                                                                     ,e.getStackTrace());
        throw e;
      }
      return returnValue;
   }   
  
   /**
    * Only computes a folder name and does not back up or delete anything. It returns "" unless a
    * unit is registered under adapterFolderName and that folder's InstalledFiles record lists at
    * least one file. Callers pass the result to createWebtopBackup and removeWebtop.
    */
   protected static String checkBackupAndRemoveWebtop(InstallerSupport is, InstallableUnit iu, 
                                                      String ssaInstallDir, String adapterFolderName)
      throws Exception                                             
   {
      // check for previous installs and backup
      String backupDir = getBackupWebtopDir(is, iu, adapterFolderName, ssaInstallDir);
      if(backupDir.equals(""))
         return "";
      else
      {
        // A registered unit with an empty InstalledFiles list still yields "", so no backup is
        // made of a folder with no recorded files.
        if(getNumWebtopInstalledFiles(ssaInstallDir, adapterFolderName)==0 ||
           backupDir.equals(""))
             backupDir = "";
      }
     
      return backupDir;
   }
  
   /**
    * Replaces any earlier backup at backupDir with a fresh copy of
    * ssaInstallDir/adapterFolderName. The copy reports progress against the file count of the
    * source folder.
    */
   protected static void createWebtopBackup(InstallerSupport is, InstallableUnit iu, 
                                            String ssaInstallDir, String adapterFolderName,
                                            String backupDir) 
       throws Exception
   {
      String adapterDir = ssaInstallDir + File.separator + adapterFolderName;
      File f = new File(backupDir);
      // An existing backup folder is emptied first, so files from an older backup do not mix into
      // the new one.
      if(f.exists())
      {
         // remove the old backup
         is.setProgressStatusText(InstallerUtils.getLabel(is,"L_REMOVE_BACKUP"));
         LogFile.Log("Remove backup in " + backupDir,0);
         GeneralUtils.removeAllFilesAndFolders(backupDir,false); 
      }
      // Recreates the folder, whether it was just removed or never existed, before copying starts.
      f.mkdirs();
                        
      is.setProgressStatusText(InstallerUtils.getLabel1(is,"L_CREATE_BACKUP_WEBUI", iu.getExtendedDesc()));
      LogFile.Log("Create backup in " + backupDir,0);
                        
      // paths to leave out of the backup
      Vector<String> configFiles = new Vector<String>();
      // skip the help folder unless its backup was requested
      if(!is.substitute("LNUI_U_BKHELP").equals("1"))
         configFiles.add(adapterDir + File.separator + "config" + File.separator + "help");
      // copy all from adapterDir to backupDir
      InstallerUtils.copyAllFilesAndFoldersWithFilterAndProgress(is,adapterDir, backupDir, configFiles,true,
                                InstallerUtils.getNumFilesInPath(adapterDir),0);
   }  
   
   /**
    * Deletes the whole adapter folder, then clears the progress text so no stale message stays on
    * screen.
    */
   protected static void removeWebtop(InstallerSupport is, InstallableUnit iu, 
                                      String ssaInstallDir, String adapterFolderName)
   {
      is.setProgressStatusText(InstallerUtils.getLabel1(is,"M_REMOVING_ADAPTER", iu.getExtendedDesc()));
      GeneralUtils.removeAllFilesAndFolders(GeneralUtils.fixFileName(ssaInstallDir + File.separator + adapterFolderName), false);
      is.setProgressStatusText("");
   }
                                      
   /**
    * Passes an empty archive name, so webuiProperties.xml is handled in the unit's own config
    * folder.
    */
   protected static void postInstall(InstallerSupport is, 
                                     InstallableUnit iuLNUI, 
                                     InstallableUnit iuEclipse,
                                     Vector<String> v,
                                     String backupDir,
                                     String port, 
                                     String ssaInstallDir, 
                                     String ejaqURL,
                                     String destExp,
                                     String backupDirExp, 
                                     String previousWebApp)
   {
      postInstall(is,iuLNUI,iuEclipse,v,backupDir,port,ssaInstallDir,ejaqURL,destExp,backupDirExp, previousWebApp,"");
   }
   /**
    * Runs after files are in place. It creates or updates webuiProperties.xml, deletes leftover
    * templates, swaps old shortcuts for new Admin and Help ones, and restores PDF.properties.
    * Failures in the properties step are logged and never stop the rest.
    */
   protected static void postInstall(InstallerSupport is, 
                                     InstallableUnit iuLNUI, 
                                     InstallableUnit iuEclipse,
                                     Vector<String> v,
                                     String backupDir,
                                     String port, 
                                     String ssaInstallDir, 
                                     String ejaqURL,
                                     String destExp,
                                     String backupDirExp, 
                                     String previousWebApp,
                                     String archiveName)
   {            
      //modify the lnuiProperties.xml file:
      InstallableUnit exLNUI = FindExistingIUs.getExistingIU(is,iuLNUI.getKey());
      // No registered unit means a fresh install, so the file is built from webuiProperties.tpl.
      // Otherwise only the admin password of the existing file is touched.
      if (exLNUI == null) {
        try {
           createWebuiProperties(is, iuLNUI, iuEclipse, v, backupDir,archiveName);
        } catch(Exception e) {
            // prevent an error to stop the program running
            LogFile.Log("lnuiProperties.xml not updated " + e.getMessage(),20,e.getStackTrace());
        }
      }
      else {
         try {
           updateWebuiProperties(is, iuLNUI, iuEclipse, v, backupDir,archiveName);
         } catch(Exception e) {
            // prevent an error to stop the program running
            LogFile.Log("lnuiProperties.xml not updated " + e.getMessage(),20,e.getStackTrace());
         }
      
      }
      //remove the old tpl files if any.
      removeTplFiles(is, iuLNUI);
      // remove shortcuts from old installations.
      removeShortcuts(is,iuLNUI,port,ssaInstallDir);
      
      // create the admin shortcut in the install dir
      String LNURL = ssaInstallDir + File.separator + iuLNUI.getName() + "Admin"+" (on port "+port+")";
      String LNURLname = "http://localhost:"+port+"/"+"webui"+"/servlet/admin";
      LogFile.Log("Create shortcut: " +LNURL + "URL: " + LNURLname + "Icon file: " + ejaqURL,0);
      GeneralUtils.CreateInternetShortcut(LNURL,
                                          LNURLname,
                                          ejaqURL);
 
      // create the help shortcut in the install dir
      LNURL = ssaInstallDir + File.separator + iuLNUI.getName() + "Help"+" (on port "+port+")";
      LNURLname = "http://localhost:"+port+"/"+"webui"+"/servlet/webhelp";
      LogFile.Log("Create shortcut: " +LNURL + "URL: " + LNURLname + "Icon file: " + ejaqURL,0);
      GeneralUtils.CreateInternetShortcut(LNURL,
                                          LNURLname,
                                          ejaqURL);
      
      // Copies <backupDir>/<previousWebApp>/WEB-INF/lib/PDF.properties to backupDirExp/<key>/
      // followed by the same relative path, skipping silently if backupDir or previousWebApp is
      // empty.
      if (backupDir != null && !backupDir.isEmpty()) {
        if (previousWebApp != null && !previousWebApp.isEmpty()) {
            copyFileFromBackup(is,iuLNUI,backupDir,"/" + previousWebApp + "/WEB-INF/lib/PDF.properties",backupDirExp,false);
        }
      }
      // Same target as the copy above but read from destExp. It runs second, and copy failures are
      // not logged because reportFailure is false.
      if (destExp != null && !destExp.isEmpty()) {      
        if (previousWebApp != null && !previousWebApp.isEmpty()) {
            copyFileFromBackup(is,iuLNUI,destExp,"/" + previousWebApp + "/WEB-INF/lib/PDF.properties",backupDirExp,false);
         }
      }
      is.setProgressStatusText("");
   }
   /**
    * Deletes shortcut files in ssaInstallDir. For a registered previous unit it removes its Admin
    * and Help names, each with and without the port suffix. A fixed set of WebUI and Webtop names
    * is removed whether or not a unit is registered.
    */
   protected static void removeShortcuts(InstallerSupport is, 
                                         InstallableUnit iuLNUI,
                                         String port, 
                                         String ssaInstallDir)
   {
      //Remove shortcuts from old installations if any.
      InstallableUnit exLNUI = FindExistingIUs.getExistingIU(is,iuLNUI.getKey());
      String webuiDir = "";
      if(exLNUI != null) {
         String aName = exLNUI.getName() + "Admin";
         removelnuiShortcut(aName,ssaInstallDir);
         
         aName += " (on port "+port+")";
         removelnuiShortcut(aName,ssaInstallDir);
         
         aName = exLNUI.getName() + "Help";
         removelnuiShortcut(aName,ssaInstallDir);
         
         aName += " (on port "+port+")";
         removelnuiShortcut(aName,ssaInstallDir);
      }
      // These fixed names are tried on every run; removelnuiShortcut ignores names whose file is
      // absent.
      String aName = "WebUI (on port "+port+")";
      removelnuiShortcut(aName,ssaInstallDir);
      
      aName = "WebUIAdmin (on port "+port+")";
      removelnuiShortcut(aName,ssaInstallDir);
      
      aName = "WebUIHelp (on port "+port+")";
      removelnuiShortcut(aName,ssaInstallDir);
      
      aName = "WebUI";
      removelnuiShortcut(aName,ssaInstallDir);
      
      aName = "WebUIAdmin";
      removelnuiShortcut(aName,ssaInstallDir);
      
      aName = "WebUIHelp";
      removelnuiShortcut(aName,ssaInstallDir);
      
      aName = "Webtop";
      removelnuiShortcut(aName,ssaInstallDir);
      
      aName = "WebtopAdmin";
      removelnuiShortcut(aName,ssaInstallDir);
      
      aName = "WebtopHelp";
      removelnuiShortcut(aName,ssaInstallDir);
   }
   
   /**
    * Passes an empty archive name, so the default config folder under the install dir is used.
    */
   protected static void createWebuiProperties(InstallerSupport is, 
                                               InstallableUnit ssaLNUIiu,
                                               InstallableUnit webtupiu,
                                               Vector<String> v, String backupDir)  throws Exception
   {
      createWebuiProperties(is, ssaLNUIiu, webtupiu, v, backupDir,"");
   }
   /**
    * Builds webuiProperties.xml from webuiProperties.tpl. It fills adminpassword, webtopconfig and
    * cloud.synchronizer.enabled. Any failure, including a missing element, is logged here and is
    * not passed on to the caller.
    */
   protected static void createWebuiProperties(InstallerSupport is, 
                                               InstallableUnit ssaLNUIiu,
                                               InstallableUnit webtupiu,
                                               Vector<String> v, String backupDir,
                                               String archiveName)  throws Exception
   {
   
      String  wtConfig     = "";

      try 
      {
         String destPath = is.substitute("INSTALLER_USER_INSTALL_DIR");
         // Copied verbatim into cloud.synchronizer.enabled.
         String cloudSync = is.substitute("LNUI_U_CLDEXSYN");
         String stringInstallDir = GeneralUtils.fixFileName(destPath + "/" + ssaLNUIiu.getKey());
         String pathname = GeneralUtils.fixFileName(stringInstallDir + "/config");
         if(!archiveName.isEmpty())
         {
            // Check if the value of ConfigPath exists in webui.xml in MccServerManager
            // instead of webui/config folder.
            String configDirValue = getConfigDirFromServerWebuiXml(is, ssaLNUIiu, archiveName);
            if(!configDirValue.isEmpty())
               pathname = configDirValue;
         }
         String contentWriteToFile = GeneralUtils.fixFileName(pathname + "/" + "webuiProperties.xml");
         String contentWriteToTplFile = GeneralUtils.fixFileName(pathname + "/" + "webuiProperties.tpl");
         // Yields "" when no backup folder is given, and then webtopconfig is written empty.
         wtConfig = getConfigDir(is, webtupiu, destPath, backupDir);
        
         LogFile.Log("Modifying " + contentWriteToTplFile,0);
            
         // The template's timestamp is kept and set on the generated file after writing.
         long lastModifiedVal = new File(contentWriteToTplFile).lastModified();
         // load xml from template file.
         InstallerXML iXML = new InstallerXML();
         Document        xmlDoc = iXML.readDocument(contentWriteToTplFile);
         boolean adminOK = false;
         boolean wtOK    = false;
         boolean cloudOK = false;
         NodeList list = xmlDoc.getElementsByTagName("general");
         // Only direct children of each general element are checked; a flag set under any one
         // general element counts.
         for(int i = 0;i<list.getLength(); i++)
         {
            Node general         = list.item(i);
            NodeList childNodes = general.getChildNodes();
            for(int j=0; j<childNodes.getLength(); j++)
            {
               Node node = childNodes.item(j);
               String nodeName = node.getNodeName();
               if(nodeName.equals("adminpassword"))
               {
                  // set the encrypted password, or an empty string if none was entered
                  node.setTextContent(getEncyptedPassword(is));
                  LogFile.Log("Changed adminPassword",0);
                  adminOK = true;
               }
               else
               if(nodeName.equals("webtopconfig"))
               {
                  node.setTextContent(wtConfig);
                  wtOK = true;
               }
               else
               if(nodeName.equals("cloud.synchronizer.enabled"))
               {
                  node.setTextContent(cloudSync);
                  cloudOK = true;
               }
            }
         }
         // All three elements must be present in the template, or nothing is written.
         if(!adminOK || !wtOK || !cloudOK)
         {
            String errMsg = "Corrupt file: " + contentWriteToTplFile;
            Exception e = new Exception(errMsg);
            LogFile.Log(errMsg,20);
            throw e;
         }
         File file = new File(contentWriteToFile);
         // Keeps any existing output as webuiProperties.xml_<millis> before it is overwritten.
         if(file.exists()) 
         {
            String curDate = new Long(file.lastModified()).toString();
            GeneralUtils.copyFile(contentWriteToFile, contentWriteToFile+"_"+curDate,true);
         }
         iXML.writeXMLtoFile(xmlDoc, file);
         file.setLastModified(lastModifiedVal);
         GeneralUtils.addToVectorIfNotExists(v, contentWriteToFile);
         LogFile.Log("lnuiProperties.xml modified successfully" + GeneralUtils.endLine(),0);  
     } catch(Exception e)
      {
         LogFile.Log("createWebuiProperties generated an error." + GeneralUtils.endLine(),20, e.getStackTrace());
      }
   }

   /**
    * Passes an empty archive name, so the unit's own config folder is used.
    */
   protected static void updateWebuiProperties(InstallerSupport is, 
                                               InstallableUnit ssaLNUIiu,
                                               InstallableUnit webtupiu,
                                               Vector<String> v, String backupDir)  throws Exception
   {
      updateWebuiProperties(is, ssaLNUIiu, webtupiu, v, backupDir,"");
   }
   /**
    * Rewrites the existing webuiProperties.xml in place. Only adminpassword can change; every
    * other value, including webtopconfig, keeps what is on disk. Errors are logged and not passed
    * to the caller.
    */
   protected static void updateWebuiProperties(InstallerSupport is, 
                                               InstallableUnit ssaLNUIiu,
                                               InstallableUnit webtupiu,
                                               Vector<String> v, String backupDir,
                                               String archiveName)  throws Exception
   {
   
      try 
      {
         String destPath = is.substitute("INSTALLER_USER_INSTALL_DIR");
         String stringInstallDir = GeneralUtils.fixFileName(destPath + "/" + ssaLNUIiu.getKey());
         String pathname = GeneralUtils.fixFileName(stringInstallDir + "/config");
         if(!archiveName.isEmpty())
         {
            // Check if the value of ConfigPath exists in webui.xml in MccServerManager
            // instead of webui/config folder.
            String configDirValue = getConfigDirFromServerWebuiXml(is, ssaLNUIiu, archiveName);
            if(!configDirValue.isEmpty())
               pathname = configDirValue;
         }
         String contentWriteToFile = GeneralUtils.fixFileName(pathname + "/" + "webuiProperties.xml");
            
         LogFile.Log("Modifying " + contentWriteToFile,0);
            
         File file = new File(contentWriteToFile);
         // Read before the rewrite and set again after it, so the file keeps its original
         // timestamp even though its content may change.
         long lastModifiedVal = file.lastModified();
         // load xml from the current file.
         InstallerXML iXML = new InstallerXML();
         Document        xmlDoc = iXML.readDocument(contentWriteToFile);
         boolean adminOK = false;
         NodeList list = xmlDoc.getElementsByTagName("general");
         for(int i = 0;i<list.getLength(); i++)
         {
            Node general         = list.item(i);
            NodeList childNodes = general.getChildNodes();
            for(int j=0; j<childNodes.getLength(); j++)
            {
               Node node = childNodes.item(j);
               String nodeName = node.getNodeName();
               if(nodeName.equals("adminpassword"))
               {
                  // keep the current password if none was entered
                  String enp = getEncyptedPassword(is);
                  if(!enp.isEmpty())
                  {
                     node.setTextContent(enp);
                     LogFile.Log("Changed adminPassword",0);
                  }
                  adminOK = true;
               }
            }
         }
         // The adminpassword element must exist, even when no new password was entered.
         if(!adminOK)
         {
            String errMsg = "Corrupt file: " + contentWriteToFile;
            Exception e = new Exception(errMsg);
            LogFile.Log(errMsg,20);
            throw e;
         }
         if(file.exists()) 
         {
            String curDate = new Long(file.lastModified()).toString();
            GeneralUtils.copyFile(contentWriteToFile, contentWriteToFile+"_"+curDate,true);
         }
         iXML.writeXMLtoFile(xmlDoc, file);
         file.setLastModified(lastModifiedVal);
         GeneralUtils.addToVectorIfNotExists(v, contentWriteToFile);
         LogFile.Log("lnuiProperties.xml modified successfully" + GeneralUtils.endLine(),0);  
     } catch(Exception e)
      {
         LogFile.Log("createWebuiProperties generated an error." + GeneralUtils.endLine(),20, e.getStackTrace());
      }
   }

   /**
    * Finds the WebtopConfigPath parameter in a backed-up config file and redirects it into the
    * backup folder. For key "webtop", unit version "10", build "5", product version "11" and build
    * "2", the file is <destPath>/Backups/webtop_10_5_11_2/config/<lower-case unit name>.xml. The
    * result is "" when backupDir is the "" literal.
    */
   protected static String getConfigDir(InstallerSupport is, InstallableUnit webtupiu,
                                        String destPath, String backupDir) throws Exception
   {
      String wtConfig  = "";
      // get the webconfig from old config file
      if(backupDir != "")
      {
         // build the backup folder name from the unit and product versions and builds.
         String vers     = webtupiu.getVersion();
         String blds     = webtupiu.getBuild();
         String vers1    = is.substitute("INSTALLER_PRODUCT_VERSION_NUMBER");
         String blds1    = is.substitute("INSTALLER_PRODUCT_BUILD_NUMBER");
         String versionAndBuild = vers + "_" + blds + "_" + vers1 + "_" + blds1;
         String backupPath = GeneralUtils.fixFileName(destPath + "/Backups/" + 
                                              webtupiu.getKey() + "_" + versionAndBuild);
         String contentWriteToFile = GeneralUtils.fixFileName(backupPath + "/"
                                                              + "config" + "/" + 
                                                              webtupiu.getName().toLowerCase() + ".xml");
         // open up the old config file and get WebtopConfigPath from parameter
         InstallerXML iXML2 = new InstallerXML();
         Document  xmlDoc2 = iXML2.readDocument(contentWriteToFile);
         xmlDoc2.getDocumentElement().normalize();
         NodeList nodeList = xmlDoc2.getElementsByTagName("Parameter");
         Element parameterElement=null;
         // The loop does not stop at a match, so the last WebtopConfigPath parameter wins; each
         // Parameter is expected to have a name attribute.
         for(int i = 0;i<nodeList.getLength();i++) 
         {
            parameterElement = (Element)nodeList.item(i);
            NamedNodeMap map = parameterElement.getAttributes();
            // check that the name of config path has 'webtopConfigPath'
            Node name = map.getNamedItem("name");
            String nodeValue = name.getTextContent();
            if(nodeValue.equals("WebtopConfigPath"))
            {
               // get the value of this node
               Node value = map.getNamedItem("value");
               wtConfig = value.getTextContent();
               String realDir = destPath + File.separator + webtupiu.getKey();
               
               String ssaInstallDir = GeneralUtils.fixFileName(destPath + "/Backups/" + webtupiu.getKey() + 
                                                               "_" + versionAndBuild);
             
               // Example: with realDir "/i/webtop" and a value of "/i/webtop/config", the result
               // is "/i/Backups/webtop_10_5_11_2/config". A value outside realDir is returned
               // unchanged.
               if(wtConfig.startsWith(realDir))
               {
                  // point to the backup copy instead of the install dir
                  String newPath = ssaInstallDir;
                  wtConfig = wtConfig.replace(realDir, newPath);
               }
            }
         }
      }
      return wtConfig;
   }
   // Returns the files to ignore when a previous installation exists, otherwise null.
   protected static Hashtable<String, String> getIgnoreTable(InstallableUnit LNUIiu) throws Exception
   {
      // Stays null when no registry of existing units is available or this key is not in it;
      // callers then ignore nothing.
      Hashtable<String, String> ignoreTable = null;
      InstallableUnits xmlIUs = FindExistingIUs.getExistingIUs();
      if(xmlIUs != null)
      {
         Object xmlLNUIiu = xmlIUs.containsValue("Key",LNUIiu.getKey());
         if(xmlLNUIiu != null)
         {
            LogFile.Log("creating hashtable...",0);
            ignoreTable = new Hashtable<String, String>();
            // Keys are image paths relative to the web content; the value "1" only marks presence.
            ignoreTable.put(GeneralUtils.fixFileName("images\\ssa\\header\\companylogo.gif"),"1");
            ignoreTable.put(GeneralUtils.fixFileName("images\\corporate\\header\\companylogo.gif"),"1");
            ignoreTable.put(GeneralUtils.fixFileName("images\\ms\\header\\companylogo.gif"),"1");
            ignoreTable.put(GeneralUtils.fixFileName("images\\purple\\header\\companylogo.gif"),"1");
            ignoreTable.put(GeneralUtils.fixFileName("images\\ssa\\header\\erphomebackground.jpg"),"1");
            ignoreTable.put(GeneralUtils.fixFileName("images\\purple\\webback.jpg"),"1");
            ignoreTable.put(GeneralUtils.fixFileName("images\\corporate\\webback.jpg"),"1");
            ignoreTable.put(GeneralUtils.fixFileName("images\\ms\\webback.jpg"),"1");
            LogFile.Log("The following files are ignored: ",0);
            Enumeration<String> en = ignoreTable.keys();
            while(en.hasMoreElements())
               LogFile.Log(en.nextElement(),0);
         }
      }
      return ignoreTable;
   }
   
   /**
    * Copies expBase+ssaInstallDir to ssaInstallDirBAK/<key>+ssaInstallDir, where ssaInstallDir is
    * a relative path starting with "/". Errors never leave this method: a false result is logged
    * only when reportFailure is set, and exceptions are always logged.
    */
   protected static void copyFileFromBackup(InstallerSupport is, InstallableUnit iu, 
                                            String expBase, 
                                            String ssaInstallDir, 
                                            String ssaInstallDirBAK,
                                            boolean reportFailure) {
      String exp = expBase + ssaInstallDir;
      // Example: expBase "/b", relative "/app/WEB-INF/lib/PDF.properties", target base "/x" and
      // key "webui" copy /b/app/... to /x/webui/app/....
      String backupExp = ssaInstallDirBAK + File.separator + iu.getKey() + ssaInstallDir;
      String msg = InstallerUtils.getLabel(is,"L_RESTORE "+exp);
      is.setProgressStatusText(msg);
      try {
         boolean b = GeneralUtils.copyFile(exp,
                                           backupExp,
                                           true);            
         if (!b && reportFailure) {
           LogFile.Log("Couldn't copy " + exp + " to " + backupExp,20);
         }
       } catch (Exception e) {
            LogFile.Log("Error copying " + exp + " to " + backupExp + ". "+e.getMessage(),
                        20,e.getStackTrace());
       }    
   }
   
   /**
    * Counts the entries that InstallerUtils.readInstalledFiles reads from
    * <ssaInstallDir>/<name>/InstalledFiles; callers treat 0 as nothing recorded.
    */
   private static int getNumWebtopInstalledFiles(String ssaInstallDir, String name) throws Exception
   {
      Vector<String> oldInstalledFiles = new Vector<String>();
      InstallerUtils.readInstalledFiles(ssaInstallDir + File.separator + 
                                        name + File.separator + "InstalledFiles", 
                                        oldInstalledFiles);
      return oldInstalledFiles.size();
   }
   /**
    * Returns "" when no unit is registered under name. Otherwise it returns
    * <ssaInstallDir>/Backups/<name>_<unit version>_<unit build>_<product version>_<product build>.
    */
   private static String getBackupWebtopDir(InstallerSupport is, InstallableUnit iu, 
                                            String name, String ssaInstallDir)             
   {
      String backupDir = "";
      InstallableUnit webtopiu = FindExistingIUs.getExistingIU(is,name);
      if(webtopiu != null)
      {
         backupDir = ssaInstallDir + File.separator + "Backups" + 
         File.separator + name + "_" + webtopiu.getVersion() + "_" + webtopiu.getBuild() +
         "_" + is.substitute("INSTALLER_PRODUCT_VERSION_NUMBER") + "_" + 
         is.substitute("INSTALLER_PRODUCT_BUILD_NUMBER");
      }
      return backupDir;
   }                          
   
   private static void removelnuiShortcut(String aName,String ssaInstallDir)
   {
      String shortCutName = "";
      // Windows shortcuts end in .url and others in .lnk; only the file with the matching
      // extension is looked for.
      if (GeneralUtils.isWindows())
      {
         aName = ssaInstallDir+ File.separator + aName + ".url";                              
      }
      else
      {
        aName = ssaInstallDir+ File.separator + aName + ".lnk";                              
      }
      File f = new File(aName);          
      if (f.exists())
      {
         // A failed delete is only logged, so old shortcuts can remain without stopping the
         // install.
         if (f.delete())
         {
            LogFile.Log(aName + " deleted",0);   
         }
         else
         {
            LogFile.Log(aName + " not deleted",0);   
         }
      
      }
   }
   
   /**
    * Deletes <lower-case unit name>.tpl and webuiProperties.tpl from the unit's own config folder,
    * ignoring delete results. For a unit named "LNUI", the first is lnui.tpl, the template
    * getXMLConfigFileContent reads on a fresh install.
    */
   private static void removeTplFiles(InstallerSupport is, InstallableUnit iu)
   {
      String destPath = is.substitute("INSTALLER_USER_INSTALL_DIR");
      String stringInstallDir = GeneralUtils.fixFileName(destPath + "/" + iu.getKey());
      String pathname = GeneralUtils.fixFileName(stringInstallDir + "/config");
      String contentWriteToFile = null;
      
      contentWriteToFile = GeneralUtils.fixFileName(pathname + "/" + iu.getName().toLowerCase() + ".tpl");
      
      File f = new File(contentWriteToFile);
      if(f.exists()) {
        f.delete();
      }
      contentWriteToFile = GeneralUtils.fixFileName(stringInstallDir + "/config/webuiProperties" + ".tpl");
      f = new File(contentWriteToFile);
      if(f.exists()) {
        f.delete();
      }
   }

   /**
    * Returns "" when LNUI_U_PASSWORD is empty, which lets the update path keep the stored
    * password. Otherwise it returns the encrypted form, and encryption errors are logged and
    * rethrown.
    */
   private static String getEncyptedPassword(InstallerSupport is)
      throws Exception 
   {
      // get the admin password entered by the user.
      String encryptedpassword = "";
      String decryptedpassword = is.substitute("LNUI_U_PASSWORD");
      if(decryptedpassword.isEmpty()) return "";

      // change the user entered password to the encrypted password.
      try
      {
         return PasswordEncryption.getEncryptionPassword(decryptedpassword);
      }
      catch(Exception e)
      {
         LogFile.Log(e.getMessage(),20,e.getStackTrace());
         throw e;
      }
   }

   /**
    * Writes the substituted installer values into Properties.txt in <s>/<key>, with that folder
    * given as both of the directory arguments.
    */
   protected static void updatePropertiesFile(InstallerSupport is, 
                                              String s,
                                              InstallableUnit tcpiu)
      throws Exception
   {
      String propFile = "Properties.txt";
      String dir = s + File.separator + tcpiu.getKey();
      // write installer properties to the properties file.
      Properties vars = getProperties(is);
      if(vars != null)
      {
         InstallerUtils.updatePropertiesFile(propFile,
                                             dir,
                                             dir,
                                             vars );   
      }
   }
   
   /**
    * Builds a Properties object with the same keys as LNUIProperties.defineUserPropertiesMap. Each
    * value is the map's entry passed through is.substitute; for example, a key mapped to
    * "LNUI_U_PASSWORD" gets whatever the installer holds for that variable.
    */
   private static Properties getProperties(InstallerSupport is)
   throws Exception {
   
      Properties pgwProps = LNUIProperties.defineUserPropertiesMap();
      Properties vars = new Properties();
      Enumeration<Object> en = pgwProps.keys();
      while(en.hasMoreElements()) 
         {
            String key = (String)en.nextElement();
            vars.put(key,is.substitute((String)pgwProps.get(key)));
         }
      return vars;
   }
   
}
