/*
 * Installs and uninstalls a web adapter inside an existing Tomcat installation that an earlier
 * installer step recorded. The abstract class supplies the fixed sequence, and subclasses fill in
 * hooks for the adapter-specific parts. init() must run first: it reads the recorded units and
 * fills the shared path, port and version fields that every other method builds paths from.
 * install() stops Tomcat, backs up any previous adapter, copies files and unpacks the WAR, then
 * writes the context XML, shortcuts, redirect page and installed-files list. uninstall() removes
 * either everything or only the listed non-config files. Failures in either path end in
 * InstallerUtils.abort.
 */
package com.branerix.install.tomcat;

import com.branerix.install.InstallerAction;
import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;
import com.branerix.install.utils.Unpack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public abstract class BaseAdapterAction extends InstallerAction
{
  /**
   * All path fields start as empty strings, not null; m_BackupDir stays empty when no earlier
   * version of this unit exists, and install() checks for that to skip the backup steps.
   */
  protected String m_DestinationDirectory = "", m_BackupDir = "";
  protected String m_TomcatVersion = "", m_ProductKey = "";
  protected String m_AJP_Port = "";
  protected String m_configDir = "";
  protected String m_HTTP_PortNo = "";
  protected String m_ShortcutDir = "";
  /**
   * Static, so every instance of every subclass shares this one list. init() replaces it on each
   * call, and uninstall() sets it to null after use.
   */
  protected static Vector<String> m_InstalledFiles = null;
  protected String m_iconFile = "";
  protected InstallableUnit m_iu = null;
  /**
   * Never assigned in this class; the static InstallTomcatAction helpers are called directly
   * instead.
   */
  protected Class<?> m_InstallTomcatAction = null;
  /**
   * Set to true just before files are copied and back to false once deployWARFile returns, so it
   * stays true only if a failure happens in that window.
   */
  protected boolean m_rollback = false;
  
  /**
   * Runs after Tomcat has been stopped and before any backup or file copy.
   */
  protected abstract void preInstall() throws Exception;
  protected abstract void postInstall() throws Exception;
  protected abstract void preUninstall() throws Exception;
  protected abstract void postUninstall() throws Exception;
  /**
   * The returned string is used as the path of the source context XML file, not as its content, by
   * createXMLConfigFile.
   */
  protected abstract String getXMLConfigFileContent() throws Exception;
  /**
   * Passed unchanged to Unpack.deflate while the WAR is unpacked.
   */
  protected abstract Hashtable<String, String> getIgnoreTable() throws Exception;
  /**
   * An empty string makes setRedirection leave ROOT/index.html untouched.
   */
  protected abstract String getRedirection();
  @Deprecated
  protected abstract void preRollback() throws Exception;
  @Deprecated
  protected abstract void postRollback() throws Exception;
  /**
   * Called only from handleException; its return value becomes the first part of the abort
   * message.
   */
  protected abstract String onError() throws Exception;

  public boolean skip()
  {
    return false;
  }

  public void init() throws Exception
  {
    // The current unit must be set on m_support before init runs, because every later path uses
    // its key.
    m_iu = m_support.getCurrentIU();

    m_DestinationDirectory = m_support.substitute("BI_USER_INSTALL_DIR");
    
    // Loads the units recorded in the destination before this run, so the lookups below describe
    // the state before installation.
    FindExistingIUs.readExistingIUs(m_support, m_DestinationDirectory);
    // A non-null result means an earlier version of this same unit is installed, and only then is
    // a backup directory name derived.
    InstallableUnit oldIU = FindExistingIUs.getExistingIU(m_support, m_iu.getKey());
    if (oldIU != null)
    {
      // Example: key "Adapter", old version "2.1" build "5", product version "7.0" build "12"
      // gives <dest>/Backups/Adapter_2.1_5_7.0_12.
      m_BackupDir = m_DestinationDirectory + File.separator + "Backups" + 
                    File.separator + m_iu.getKey() + "_" + 
                    oldIU.getVersion() + "_" + oldIU.getBuild() + "_" +
                    m_support.substitute("BI_PRODUCT_VERSION_NUMBER") + "_" +
                    m_support.substitute("BI_PRODUCT_BUILD_NUMBER");
    }

    InstallableUnit existingIU = FindExistingIUs.getExistingIU(m_support, "Tomcat");
    if (existingIU != null)
    {
      // A two-part version gets the build appended: version "9.0" build "85" gives
      // apache-tomcat-9.0.85. Version "9.0.85" is used as it stands and gives the same folder
      // name.
      if (existingIU.getVersion().split("\\.").length < 3)
        m_TomcatVersion = "apache-tomcat-" + existingIU.getVersion() + "." + existingIU.getBuild();
      else
        m_TomcatVersion = "apache-tomcat-" + existingIU.getVersion();

      m_ProductKey = m_support.substitute("BI_PRODUCT_KEY");
      String server_xml_Name = GeneralUtils.fixFileName(m_DestinationDirectory + "/" + m_TomcatVersion + "/conf/server.xml");
      // Both ports are read from the server.xml of the recorded Tomcat folder, so shortcuts and
      // shutdown use the ports actually configured there.
      m_AJP_Port = InstallTomcatAction.getPortNumber(server_xml_Name, "TC_AJP_PORT");
      m_HTTP_PortNo = InstallTomcatAction.getPortNumber(server_xml_Name, "TC_HTTP_PORT");
      m_ShortcutDir = m_support.substitute("BI_USER_SHORTCUTS");
      // A fresh list is created on every init, which drops any entries collected earlier through
      // the shared static field.
      m_InstalledFiles = new Vector<String>();
      m_iconFile = GeneralUtils.fixFileName(m_DestinationDirectory + "/" + m_TomcatVersion + "/webapps/ROOT/favicon.ico");
    }
    else
    {
      // Without a recorded Tomcat unit none of the Tomcat paths can be built, so init fails, and
      // install or uninstall then route the failure to their error handling.
      String errorTxt = "Tomcat not found";
      LogFile.Log(errorTxt, 10);
      Exception err = new Exception(errorTxt);
      err.fillInStackTrace();
      throw err;
    }
    return;
  }

  public void install() throws Exception
  {
    try
    {
      init();
      
      LogFile.Log("------", 0);
      LogFile.Log("Start Adapter installation", 0);
      LogFile.Log("Init adapter install: " + m_iu.getExtendedDesc(), 0);
      LogFile.Log("Short name Adapter: " + m_iu.getKey(), 0);
      LogFile.Log("Type adapter: " + m_iu.getType(), 0);
      LogFile.Log("Adapter dir: " + m_iu.getDir(), 0);

      // <dest>/<key>/InstalledFiles holds the list of files from an earlier install; it is read
      // here and rewritten at the end with the new entries added.
      String installedFilesName = m_DestinationDirectory + File.separator + 
                                  m_iu.getKey() + File.separator + "InstalledFiles";
      
      m_support.setProgressStatusText(InstallerUtils.getLabel(m_support, "L_READ_INSTALLED_FILES"));
      InstallerUtils.readInstalledFiles(installedFilesName, m_InstalledFiles);
      // The count is taken before anything is added. Zero means no earlier install left a list,
      // and the backup and the XML backup are then both skipped.
      int numberOfFiles = m_InstalledFiles.size();
      m_support.setProgressStatusText("");

      //if service is running must be stopped before install.
      m_support.setProgressStatusText(InstallerUtils.getLabel(m_support, "L_STOP_TOMCAT"));
      // Tomcat is stopped before any file is touched, so the running server does not hold the
      // files being replaced.
      stopTomcat();

      preInstall();

      //create backup before install but don't remove files from destination
      //if there was no existing installation
      if (numberOfFiles != 0 && !m_BackupDir.equals(""))
      {
        m_support.setProgressStatusText(InstallerUtils.getLabel(m_support, "L_CREATE_BACKUP"));
        // The web directory is deleted only after the backup copy exists, so the old unpacked
        // files survive in the backup.
        createBackup();
        m_support.setProgressStatusText(InstallerUtils.getLabel(m_support, "L_REMOVE_WEBDIR"));
        removeWebDir();
        m_support.setProgressStatusText("");
      }

      m_rollback = true;

      //copy config data and language files to customer directory
      String srcDir = m_iu.getDir();
      String destDir = m_DestinationDirectory + File.separator + m_iu.getKey();
      // The copy helpers receive the shared list and can add the files they copy to it.
      InstallerUtils.copyFilesFromCopyList(m_support, srcDir, destDir, m_InstalledFiles);
      InstallerUtils.installLanguage(m_support, srcDir, destDir);

      //deploy war file from <destination>/<installable unit>
      String content = InstallerUtils.getLabel1(m_support, "M_INSTALLING", m_iu.getExtendedDesc());
      m_support.setProgressStatusText(content);

      LogFile.Log("Installing: " + m_iu.getExtendedDesc(), 0);

      deployWARFile();

      m_rollback = false;
      
      //create <destination>/<installable unit>/config dir
      m_configDir = createConfigDir();

      //create <tomcat home>/conf/Catalina/localhost/<config file>.xml
      //if there is no existing installation
      InstallableUnit existingIU = 
        FindExistingIUs.getExistingIU(m_support, m_iu.getKey());
      // The lookup uses the state read in init, so an existing context XML is kept on upgrade and
      // written only on a first install.
      if (existingIU == null)
        createXMLConfigFile();

      postInstall();

      //shortcuts in start menu
      createAdapterShortcut();
      
      //save path to new xml remote file
      if (numberOfFiles != 0 && !m_BackupDir.equals(""))
        createBackupXMLForTomcat();

      String contextRoot = getRedirection();
      setRedirection(m_DestinationDirectory, m_TomcatVersion, contextRoot);
      m_support.setProgressStatusText(InstallerUtils.getLabel(m_support, "L_LIST_INSTALLED_FILES"));
      // Saved last, so the list on disk includes everything added by copying, unpacking and the
      // context XML.
      InstallerUtils.saveInstalledFiles(installedFilesName, m_InstalledFiles);
      m_support.setProgressStatusText("");
    
      LogFile.Log(m_iu.getExtendedDesc() + " installed successfully.", 0);
    }
    catch(Exception e)
    {
      // Every failure in the steps above, init included, ends in handleException, which runs
      // onError when it can and then aborts.
      handleException(e);
    }
  }
  
  public void uninstall() throws Exception
  {
    try
    {
      init();
      // Stopped before any deletion, the same as in install.
      stopTomcat();

      LogFile.Log("Init adapter uninstall: " + m_iu.getExtendedDesc(), 0);

      String installedFiles = m_DestinationDirectory + File.separator + 
                              m_iu.getKey() + File.separator + "InstalledFiles";
      
      preUninstall();

      //remove shortcuts of older installers
      removeOldStyleShortcut();
      //delete shortcuts
      removeSmartLinks();
      
      // "1" removes the whole adapter folder, its Tomcat work folder and its context XML. Any
      // other value removes only the listed files and keeps the config folder.
      if (m_support.substitute("BI_U_UNINST_ALL").equals("1"))
      {
        String content = InstallerUtils.getLabel1(m_support, "M_REMOVING_ADAPTER", m_iu.getExtendedDesc());
        m_support.setProgressStatusText(content);
        
        String destination = m_DestinationDirectory + File.separator + m_iu.getKey();

        // Waits one second before the first deletion.
        Thread.sleep(1 * 1000);
        
        //delete dest\<anyadapter>\ 
        GeneralUtils.removeAllFilesAndFolders(GeneralUtils.fixFileName(destination), false);
        
        //apache-tomcat-x\work\Catalina\localhost\<adaptername>
        GeneralUtils.removeAllFilesAndFolders(
          GeneralUtils.fixFileName(
              m_DestinationDirectory 
            + File.separatorChar 
            + m_TomcatVersion
            + File.separatorChar
            + "work/Catalina/localhost"
            + File.separatorChar
            + m_iu.getKey()
            ), false);
        
        //remove <tomcat home>/conf/Catalina/localhost/<xmlConfigFileName>.xml
        String confKey = getXMLConfigFileName().toLowerCase();
        GeneralUtils.removeAllFilesAndFolders(GeneralUtils.fixFileName(
                          m_DestinationDirectory + 
                          File.separatorChar + m_TomcatVersion + 
                          File.separatorChar + 
                          "conf/Catalina/localhost" + 
                          File.separatorChar + confKey + ".xml"), false);
      }
      else
      {
        //read InstalledFiles
        String errorMessage = InstallerUtils.getLabel(m_support, "M_READ_INSTALLED_FILES");
        m_support.setProgressStatusText(errorMessage);
        InstallerUtils.readInstalledFiles(installedFiles, m_InstalledFiles);
        m_support.setProgressStatusText("");

        //remove all files except config files
        errorMessage = InstallerUtils.getLabel1(m_support, "M_REMOVING_ADAPTER", m_iu.getExtendedDesc());
        m_support.setProgressStatusText(errorMessage);

        String configDir = m_DestinationDirectory + File.separator + m_iu.getKey() + File.separator + "config";
        int numberOfFiles = m_InstalledFiles.size();
        // Works on a copy, so m_InstalledFiles keeps the full list while entries are removed from
        // filesToDelete.
        Vector<String> filesToDelete = (Vector<String>)m_InstalledFiles.clone();
        // After a removal ix is stepped back and the count shrinks, so the element that moved into
        // the freed slot is checked too. Example: [a, cfg/x, b] removes cfg/x at 1, then checks b
        // at 1.
        for (int ix = 0; ix < numberOfFiles; ix++)
        {
          // A plain substring test, so any listed path containing <dest>/<key>/config in any
          // position is kept.
          if (filesToDelete.elementAt(ix).contains(configDir))
          {
            filesToDelete.removeElementAt(ix);
            ix--;
            numberOfFiles--;
          }
        }
        InstallerUtils.removeInstalledFiles(m_support.substitute("INSTALLER_USER_INSTALL_DIR"), filesToDelete, m_ProductKey, true);
        m_InstalledFiles = null;
        
        //remove installed files list
        File instFilesFile = new File(installedFiles);
        // A failed delete is only logged; uninstall carries on.
        if (instFilesFile.exists() && !instFilesFile.delete())
          LogFile.Log("Cannot remove " + installedFiles, 30);
      }

      //remove backup directory
      GeneralUtils.removeAllFilesAndFolders(
        GeneralUtils.fixFileName(m_DestinationDirectory + File.separator + 
                                 m_iu.getKey() + "_backup"), false);

      //remove customer folders if empty
      GeneralUtils.removeAllEmptyFolders(m_DestinationDirectory + File.separator + 
                                         m_iu.getKey(), false);

      postUninstall();

      LogFile.Log(m_iu.getExtendedDesc() + " uninstalled successfully", 0);
    }
    catch (Exception e)
    {
      // Unlike install, uninstall does not call onError; it logs and aborts with the E_UNINSTALL
      // label.
      String content = InstallerUtils.getLabel1(m_support, "E_UNINSTALL", m_iu.getExtendedDesc());
      LogFile.Log("Error uninstalling " + m_iu.getExtendedDesc(), 10);
      InstallerUtils.abort(m_support, content + "; " + e.getMessage(), e);
    }
  }
  
  protected void stopTomcat() throws Exception
  {
    // Returns without stopping anything when no Tomcat unit was recorded.
    InstallableUnit tcIU = (InstallableUnit)FindExistingIUs.getExistingIUs()
                                .containsValue("Key", "Tomcat");
    if (tcIU == null)
      return;
    
    // The current unit is swapped to Tomcat while TomcatProperties.install runs against it, then
    // the adapter unit is restored, and only after that is TC_SERVICE_NAME substituted.
    InstallableUnit tempIU = m_support.getCurrentIU();
    m_support.setCurrentIU(tcIU);
    TomcatProperties tcProperties = new TomcatProperties();
    tcProperties.setSupport(m_support);
    tcProperties.install();
    m_support.setCurrentIU(tempIU);
    
    String serviceName = m_support.substitute("TC_SERVICE_NAME");
    // Uses the AJP port read from server.xml in init together with the service name.
    InstallTomcatAction.stopTomcat(m_DestinationDirectory, m_TomcatVersion,
        serviceName, m_AJP_Port, m_support); 
  }

  public void deployWARFile() throws Exception
  {
    // Ensures <dest>/<key> exists, since the WAR is read from there and the web folder is created
    // under it.
    String destDir = createAdapterDir();

    //create temp web dir
    String tmpDirName = destDir + File.separator + "web";
    File destDirFile = new File(tmpDirName);
    destDirFile.mkdirs();
    // The WAR is expected as the lowercased key plus .war, e.g. key "Adapter" gives
    // <dest>/Adapter/adapter.war.
    String warFileName = GeneralUtils.fixFileName(destDir + File.separatorChar + 
                                                  m_iu.getKey().toLowerCase() + ".war");
    LogFile.Log("Deploying " + warFileName + " to adapterDir", 0);
    // The shared installed-files list is handed to Unpack.
    Unpack unpack = new Unpack(m_support, warFileName, m_InstalledFiles);
  
    Hashtable<String, String> ignoreTable = getIgnoreTable();
  
    unpack.deflate(m_support, tmpDirName, ignoreTable, m_ProductKey);
    // Closed before the delete below, so the archive file is released.
    unpack.closeArchiveFile();
    
    File warFile = new File(warFileName);
    if (warFile.isFile())
    {
      String content = InstallerUtils.getLabel1(m_support, "M_DELETING", warFileName);
      m_support.setProgressStatusText(content);
      // A failed delete is logged and does not stop the installation.
      if (!warFile.delete())
        LogFile.Log("War file cannot be deleted: " + warFileName, 0);
      m_support.setProgressStatusText("");
    }
    else
      LogFile.Log("War file is no file: " + warFileName, 0);

    LogFile.Log("Deployment succeeded", 0);
  }

  /**
   * setRedirection
   * @param destinationDirectory String
   * @param tomcatVersion String
   * @param contextRoot String
   */
  private void setRedirection(String destinationDirectory, String tomcatVersion, String contextRoot)
  {
    // Empty context root means no redirect, and index.html is left as it is.
    if (contextRoot.equals(""))
      return;
  
    String tomcatHome = GeneralUtils.fixFileName(destinationDirectory + "/" + tomcatVersion);
    String indexFile = GeneralUtils.fixFileName(tomcatHome + "/webapps/ROOT/index.html");
    File f = new File(indexFile);
    
    // Only these two keys write a redirect page; for other keys the method does nothing.
    if (m_iu.getKey().equals("Webtop") || m_iu.getKey().equals("lnui"))
    {
      String content = "<html>" + GeneralUtils.endLine();
      content += "<head>" + GeneralUtils.endLine();
      // With contextRoot "app" the refresh target is /app, so the Tomcat root page forwards there
      // at once.
      content += "<meta http-equiv=\"Refresh\" content=\"0; url=/" + contextRoot + "\" />" + GeneralUtils.endLine();
      content += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">" + GeneralUtils.endLine();
      content += "<title>" + m_iu.getExtendedDesc() + "</title>" + GeneralUtils.endLine();
      content += "</head>" + GeneralUtils.endLine();
      content += "<body>" + GeneralUtils.endLine();
      
      content += InstallerUtils.getLabel1(m_support, "M_REDIRECT", m_iu.getName()) + "<br>" + GeneralUtils.endLine();
      String startCode = "<a href=\"/" + contextRoot + "\">";
      content += InstallerUtils.getLabeln(m_support, "M_CLICKHERE", new String[]{startCode, "</a>"}) + GeneralUtils.endLine();
      content += "</body>" + GeneralUtils.endLine();
      content += "</html>" + GeneralUtils.endLine();
  
      try
      {
        // Overwrites any existing ROOT/index.html.
        FileWriter fw = new FileWriter(f);
        fw.write(content);
        fw.close();
      }
      catch (IOException e)
      {
        // Write errors are logged and not rethrown, so a failed redirect page does not abort
        // installation.
        LogFile.Log(e.getMessage(), 20, e.getStackTrace());
      }
    }
  }

  /**
   * copy the context xml file to <tomcat home>/conf/Catalina/localhost/
   * @throws Exception
   */
  private void createXMLConfigFile() throws Exception
  {
    String confDir = GeneralUtils.fixFileName(m_DestinationDirectory + File.separator + 
                                              m_TomcatVersion +
                                              File.separator + "conf/Catalina/localhost/");
    String localhostDir = GeneralUtils.fixFileName(m_DestinationDirectory + File.separator + 
                                              m_TomcatVersion +
                                              File.separator + 
                                              "conf/Catalina/localhost/");
    GeneralUtils.createDirectory(confDir);
    try
    {
      // Zero means no earlier copy existed, so no timestamp is restored below.
      long destinationModifyTime = 0;
      String sourceFileName = getXMLConfigFileContent();
      String destinationFileName = getXMLConfigFileName();
      // The default target is the lowercased unit name plus .xml.
      destinationFileName = destinationFileName.toLowerCase() + ".xml";
      int pathdelim = sourceFileName.lastIndexOf(File.separator);
      // When the source path holds a separator, its own file name wins over the default; e.g.
      // source .../ctx.xml becomes localhost/ctx.xml.
      if (pathdelim >= 0)
      {
        destinationFileName = sourceFileName.substring(pathdelim + 1);
      }
      destinationFileName = localhostDir + destinationFileName;
      File destinationFile = new File(destinationFileName);
      if (destinationFile != null && destinationFile.exists())
      {
        // The previous timestamp is recorded so that it can be put back after the copy overwrites
        // the file.
        destinationModifyTime = destinationFile.lastModified();
      }
      GeneralUtils.copyFile(sourceFileName, destinationFileName, true);
      
      LogFile.Log("File: " + sourceFileName, 0);
      
      // Recorded in the installed-files list, so the partial uninstall removes this context file
      // too.
      GeneralUtils.addToVectorIfNotExists(m_InstalledFiles, destinationFileName);
      if (destinationModifyTime != 0)
      {
        destinationFile.setLastModified(destinationModifyTime);
      }
    }
    catch (Exception e)
    {
      LogFile.Log(e.getMessage(), 20);
      // Logged and rethrown, so install treats a failed context file as a failure.
      throw e;
    }
  }

  protected void createAdapterShortcut()
  {
    // Shortcuts from older installers are cleared before the new one is written.
    removeOldStyleShortcut();
    
    String shortcutName = GeneralUtils.fixFileName(m_ShortcutDir + File.separator + m_iu.getName() + " (on port " + m_HTTP_PortNo + ")");
    String adapterStartName = "http://localhost:" + m_HTTP_PortNo + "/" + m_iu.getName().toLowerCase();
    
    LogFile.Log("Create shortcut: " + shortcutName + " to " + adapterStartName, 0);
    GeneralUtils.createDirectory(shortcutName);
    GeneralUtils.CreateInternetShortcut(shortcutName, adapterStartName, m_iconFile);
  }
  
  /**
   * remove the shortcut m_ShortcutDir + File.separator + m_iu.getName(). 
   * On Windows the .url shortcut is only removed if its URL contains the HTTP port.
   */
  protected void removeOldStyleShortcut()
  {
    if (GeneralUtils.isWindows())
    {
      String shortcutFile = GeneralUtils.fixFileName(m_ShortcutDir + File.separator + m_iu.getName());
      shortcutFile += ".url";
      File f = new File(shortcutFile);
      String url = GeneralUtils.getURLFromInternetShortcut(f);
      // The shortcut is deleted only when its URL points at the current HTTP port; one for another
      // port stays.
      if (url.contains(":" + m_HTTP_PortNo))
        f.delete();
    }
    else
    {
      String shortcutFile = GeneralUtils.fixFileName(m_ShortcutDir + File.separator + m_iu.getName());
      shortcutFile += ".lnk";
      File f = new File(shortcutFile);
      if (f.exists())
        f.delete();
    }
  }
  
  /**
   * create destination directory
   * @return String
   */
  private String createAdapterDir() 
  {
    // <dest>/<key> is the adapter folder, which holds the WAR, the web folder and the config
    // folder.
    String destDir = m_DestinationDirectory + File.separator + 
                     m_iu.getKey();
    File destDirFile = new File(destDir);
    if (!destDirFile.exists())
      destDirFile.mkdirs();
    return destDir;
  }

  /**
   * create <destination>/<shortname>/config directory
   * @return String
   */
  private String createConfigDir()
  {
    // Returns <dest>/<key>/config and creates it when missing.
    String newConfigDir = m_DestinationDirectory + File.separatorChar +
                          m_iu.getKey() + File.separatorChar + 
                          "config";
    File newConfigDirFile = new File(newConfigDir + File.separator);
    if (!newConfigDirFile.exists())
      newConfigDirFile.mkdirs();
    int length = newConfigDir.length() - 1;
    String delim = "";
    if (length >= 0)
      delim += newConfigDir.charAt(length);
    if (delim != File.separator)
      newConfigDir += File.separator;
    return newConfigDir;
  }

  /**
   * remove shortcuts
   * @return boolean
   */
  private boolean removeSmartLinks()
  {
    // The file name uses the lowercased unit name with the same "(on port N)" suffix that
    // createAdapterShortcut writes, plus .url on Windows or .lnk elsewhere.
    String smartLinkFileName = "";
    if (GeneralUtils.isWindows())
      smartLinkFileName = m_ShortcutDir + File.separator + 
                          m_iu.getName().toLowerCase() + " (on port " + 
                          m_HTTP_PortNo + ")" + ".url";
    else
      smartLinkFileName = m_ShortcutDir + File.separator + 
                          m_iu.getName().toLowerCase() + " (on port " + 
                          m_HTTP_PortNo + ")" + ".lnk";
    LogFile.Log("Remove shortcut: " + smartLinkFileName, 0);
    // The result is returned but not checked by uninstall.
    return GeneralUtils.deleteFile(new File(smartLinkFileName), false);
  }
  
  private void createBackup() throws Exception
  {
    //create backup directory
    String backupDir = m_DestinationDirectory + File.separator + "Backups";
    File destDirFile = new File(backupDir);
    // mkdir creates only the last level, so <dest> must already exist.
    if (!destDirFile.exists())
      destDirFile.mkdir();
    
    //create backup path
    String destDir = m_DestinationDirectory + File.separator + m_iu.getKey();
    // <key>_backup is the older backup location; it is removed so only the versioned backup under
    // Backups remains.
    String oldBackupDir = m_DestinationDirectory + File.separator + m_iu.getKey() + "_backup";
    
    File oldBackupDirFile = new File(oldBackupDir);
    if (oldBackupDirFile.exists())
    {
      String content = InstallerUtils.getLabel(m_support, "L_REMOVE_BACKUP");
      m_support.setProgressStatusText(content);
      LogFile.Log("Remove backup in " + oldBackupDir, 0);
      GeneralUtils.removeAllFilesAndFolders(oldBackupDir, false);
    }
    
    // A backup left from an earlier run with the same version numbers is removed first, so the
    // copy below starts empty.
    File backupDirFile = new File(m_BackupDir);
    if (backupDirFile.exists())
    {
      String content = InstallerUtils.getLabel(m_support, "L_REMOVE_BACKUP");
      m_support.setProgressStatusText(content);
      LogFile.Log("Remove backup in " + m_BackupDir, 0);
      GeneralUtils.removeAllFilesAndFolders(m_BackupDir, false);
    }
    
    if (!m_BackupDir.equals(""))
    {
      String content = InstallerUtils.getLabel(m_support, "L_CREATE_BACKUP");
      m_support.setProgressStatusText(content);
      LogFile.Log("Create backup in " + m_BackupDir, 0);
      // Copies the whole current adapter folder, web folder included, before install deletes web.
      InstallerUtils.copyAllFilesAndFolders(m_support, destDir, m_BackupDir, true);
    }
  }

  /**
   * Copy the Catalina/localhost xml file to a backup copy (.xm_),
   * replace the adapter path in it with the backup directory and
   * record the backup files in UninstallBackup.txt
   */
  protected void createBackupXMLForTomcat()
  {
    createBackupXMLForTomcat(m_iu, m_BackupDir);
  }
  
  protected void createBackupXMLForTomcat(InstallableUnit _iu, String backupDir)
  {
    String oldXmlFile = "";
    String newXmlFile = "";
    String confDir = m_DestinationDirectory + File.separator + 
                     m_TomcatVersion + 
                     File.separator + "conf/Catalina/localhost/";
    String xmlConfigFileName = getXMLConfigFileName();
    // Example: name "Adapter", version "2.1" build "5", product "7.0" build "12" gives
    // adapter_2.1_5_7.0_12.
    String xmlBackupFileName = 
      xmlConfigFileName.toLowerCase() + "_" + 
      _iu.getVersion() + "_" + _iu.getBuild() + "_" +
      m_support.substitute("BI_PRODUCT_VERSION_NUMBER") + "_" +
      m_support.substitute("BI_PRODUCT_BUILD_NUMBER");
    
    oldXmlFile = GeneralUtils.fixFileName(confDir + xmlConfigFileName.toLowerCase() + ".xml");
    newXmlFile = GeneralUtils.fixFileName(confDir + xmlBackupFileName + ".xm_");
    // Every occurrence of the live adapter path <dest>/<key> in the copied XML is replaced with
    // the backup path, so the .xm_ copy points at the backed-up files.
    String originalBackupDir =  m_DestinationDirectory + File.separator + _iu.getKey(); 
    
    BufferedReader fr = null;
    FileWriter fw = null;
    try
    {
      // The .xm_ extension keeps the copy apart from the .xml context files in that folder.
      GeneralUtils.copyFile(oldXmlFile, newXmlFile, true);

      fr = new BufferedReader(new FileReader(newXmlFile));
      StringBuffer inputText = new StringBuffer();
      String line;
      while ((line = fr.readLine()) != null)
      {
        inputText.append(line + GeneralUtils.endLine());
      }
      fr.close();
      
      line = GeneralUtils.replaceAllOccInString(
              inputText.toString(), originalBackupDir, backupDir);
      
      fw = new FileWriter(newXmlFile);
      fw.write(line);
      fw.close();
      LogFile.Log(newXmlFile + " created", 0);

      // UninstallBackup.txt holds two lines: the .xm_ backup path and the matching .xml path built
      // from the same backup name.
      String backupLogFile = backupDir + File.separator + "UninstallBackup.txt";
      fw = new FileWriter(backupLogFile);
      fw.write(newXmlFile + GeneralUtils.endLine());
      fw.write(GeneralUtils.fixFileName(confDir 
        + xmlBackupFileName + ".xml"));
      fw.close();
    }
    catch (IOException e)
    {
      // IO errors are logged at level 30 and not rethrown, so a failed XML backup does not stop
      // installation.
      LogFile.Log(e.getMessage(), 30);
    }
    finally
    {
      // Closes whatever is still open if an error came before the explicit close calls.
      try
      {
        if (fr != null)
          fr.close();
        if (fw != null)
          fw.close();
      }
      catch (IOException ex)
      {
        LogFile.Log(ex.getMessage(), 20, ex.getStackTrace());
      }
    }
  }
  
  private void removeWebDir()
  {
    String destDir = m_DestinationDirectory + File.separator + 
                     m_iu.getKey() + File.separator + "web";
    GeneralUtils.removeAllFilesAndFolders(destDir, false);
  }
  
  private void handleException(Exception e) throws Exception
  {
    String content = "";
    LogFile.Log(e.getMessage(), 20);
    
    //Rollback
    try
    {
      // The checks run in order, and onError is called only when support, destination and unit key
      // are all set.
      if (m_support == null)
        LogFile.Log("support instance is null", 10);
      else if (m_DestinationDirectory == null || m_DestinationDirectory.equals(""))
        LogFile.Log("destination directorty not set", 10);
      else if (m_iu == null || m_iu.getKey().equals(""))
        LogFile.Log("IU not set", 10);
      else
      {
        content = onError();
        LogFile.Log("Error installing " + m_iu.getKey(), 10);
      }
    }
    catch (Exception ex)
    {
      LogFile.Log("Rollback error" + ex.getMessage(), 10, ex.getStackTrace());
      // If onError itself fails, a generic error label takes its place.
      content = InstallerUtils.getLabel1(m_support, "E_ADAPTER_INSTALL_ERROR", "");
    }
    // Always aborts; if onError was not reached, content is empty and the message starts with ";
    // ".
    InstallerUtils.abort(m_support, content + "; " + e.getMessage(), e);
  }
  
  /**
   * Lowercased by callers to name the context XML, its backup copy and the file removed on full
   * uninstall.
   */
  protected String getXMLConfigFileName()
  {
    return m_iu.getName();
  }
}
