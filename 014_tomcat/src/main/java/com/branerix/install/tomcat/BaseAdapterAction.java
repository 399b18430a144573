/*
 * Installs and removes a web module (an installable unit) inside an already installed Tomcat under
 * the user install directory, with subclasses supplying the module-specific hooks and content.
 * Both install and uninstall call init first, which resolves the current unit, the destination and
 * backup paths, the Tomcat folder name and the ports read from server.xml. Install then stops
 * Tomcat, backs up and clears an earlier deployment, copies files, unpacks the WAR, writes the
 * Tomcat context XML, shortcut and redirect page, and saves the list of written files. Uninstall
 * reads that list back and deletes either the listed files except configuration or the whole
 * module tree. The file list is a static Vector shared by every instance of every subclass.
 */
package com.branerix.install.tomcat;

import com.branerix.install.InstallerAction;
import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallableUnits;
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

/**
 *[m_DestinationDirectory]/[m_iu key]/web                          : web
 *[m_DestinationDirectory]/[m_TomcatVersion]/conf/Catalina/localhost    : XML file
 *
 *
 */

public abstract class BaseAdapterAction extends InstallerAction{

    /* Installer attributes */
    protected String                        m_DestinationDirectory  ="";
    /**
     * Stays empty unless init finds an earlier installation of this unit; install skips the backup
     * steps while it is empty.
     */
    protected String                        m_BackupDir             ="";
    /**
     * Folder name of the Tomcat installation below the destination directory, built by init from
     * the installed Tomcat unit's version and build.
     */
    protected String                        m_TomcatVersion         ="";

    protected String                        m_ProductKey            ="";
    protected String                        m_AJP_Port              ="";
    protected String                        m_configDir             ="";

    protected String                        m_HTTP_PortNo           ="";

    protected String                        m_ShortcutDir           ="";
    /**
     * Static, so all adapter instances share one list; init replaces it with a fresh Vector, and
     * uninstall sets it to null when it keeps configuration files.
     */
    protected static Vector<String>         m_InstalledFiles        = null;
    protected String                        m_iconFile              ="";

    protected InstallableUnit               m_iu                    =null;

    protected Class<?>                      m_InstallTomcatAction   = null;

    public BaseAdapterAction(){}

    protected abstract void preInstall() throws Exception;

    protected abstract void postInstall() throws Exception;

    protected abstract void preUninstall() throws Exception;

    protected abstract void postUninstall() throws Exception;

    /**
     * createXMLConfigFile passes the returned string to copyFile as the source path, and uses the
     * text after its last File.separator as the target file name.
     */
    protected abstract String getXMLConfigFileContent() throws Exception;

    /**
     * Handed to Unpack.deflate while the WAR is unpacked into the web folder.
     */
    protected abstract Hashtable<String,String> getIgnoreTable() throws Exception;

    /**
     * Path appended after "/" in the redirect page; an empty string makes setRedirection write
     * nothing.
     */
    protected abstract String getRedirection();

    @Deprecated
    protected abstract void preRollback() throws Exception;

    @Deprecated
    protected abstract void postRollback() throws Exception;

    /**
     * Called by handleException after an install failure; the returned text starts the abort
     * message.
     */
    protected abstract String onError() throws Exception;

    /**
     * Always false in this base class.
     */
    public boolean skip()
    {
        return false;
    }

    public void init() throws Exception
    {
        // Every path built later derives from the current unit and BI_USER_INSTALL_DIR, so init
        // has to run before any other step.
        m_iu = m_support.getCurrentIU();
        m_DestinationDirectory = m_support.substitute("BI_USER_INSTALL_DIR");

        // read installable units for the current install tree
        FindExistingIUs.readExistingIUs(m_support, m_DestinationDirectory);

        // if installed, create backupdir
        InstallableUnit existing_iu=FindExistingIUs.getExistingIU(m_support,m_iu.getKey());
        // Example: destination /opt/bi, key Webtop, installed version 2.1 build 5, product version
        // 3.0 build 7 gives /opt/bi/Backups/Webtop_2.1_5_3.0_7.
        if (existing_iu !=null)
        {
            m_BackupDir=m_DestinationDirectory + File.separator + "Backups"+ File.separator +m_iu.getKey()+"_"+existing_iu.getVersion()+"_"+existing_iu.getBuild()+"_"+m_support.substitute("BI_PRODUCT_VERSION_NUMBER")+"_"+m_support.substitute("BI_PRODUCT_BUILD_NUMBER");
        }

        // Get Tomcat install info
        existing_iu=FindExistingIUs.getExistingIU(m_support,"Tomcat");
        if (existing_iu !=null)
        {

            // Example: version 9.0 with empty build gives apache-tomcat-9.0; version 9.0 with
            // build 41 gives apache-tomcat-9.0.41.
            if (existing_iu.getBuild().equals(""))
            {
                m_TomcatVersion = "apache-tomcat-" + existing_iu.getVersion();
            }
            else
            {
                m_TomcatVersion = "apache-tomcat-" + existing_iu.getVersion() + "." + existing_iu.getBuild();
            }

            m_ProductKey  = m_support.substitute("BI_PRODUCT_KEY");

            // Both ports come from this server.xml under the keys TC_AJP_PORT and TC_HTTP_PORT;
            // the AJP port is later passed to stopTomcat.
            String configFile=GeneralUtils.fixFileName(m_DestinationDirectory+"/"+m_TomcatVersion+"/conf/server.xml");

            m_AJP_Port    = InstallTomcatAction.getPortNumber(configFile,"TC_AJP_PORT");
            m_HTTP_PortNo = InstallTomcatAction.getPortNumber(configFile,"TC_HTTP_PORT");
            m_ShortcutDir = m_support.substitute("BI_USER_SHORTCUTS");

            // Because the field is static, this discards whatever an earlier action left in the
            // list.
            m_InstalledFiles= new Vector<String>();

            m_iconFile=GeneralUtils.fixFileName(m_DestinationDirectory+"/"+m_TomcatVersion+"/webapps/ROOT/favicon.ico");

        }
        else
        {
            // Without an installed Tomcat unit nothing can be deployed, so init fails; install and
            // uninstall catch this in their own error handlers.
            String msg="Tomcat not found";
            LogFile.Log(msg,10);
            Exception e = new Exception(msg);
            e.fillInStackTrace();
            throw e;
        }

        return;
    }

    public void install() throws Exception
    {
        try
        {

            // A failure here reaches handleException like any later step; because m_iu and
            // m_DestinationDirectory are set before the Tomcat check, onError still runs.
            init();

            LogFile.Log("------",0);

            String msg="Start Adapter installation";
            LogFile.Log(msg,0);

            msg="Init adapter install: "+m_iu.getName();
            LogFile.Log(msg,0);

            msg="Short name Adapter: "+m_iu.getKey();
            LogFile.Log(msg,0);

            msg="Type adapter: "+m_iu.getType();
            LogFile.Log(msg,0);

            msg="Adapter dir: "+m_iu.getDir();
            LogFile.Log(msg,0);

            // Path of the record of files written by the last install:
            // <destination>/<key>/InstalledFiles.
            String file=m_DestinationDirectory+File.separator+m_iu.getKey() + File.separator + "InstalledFiles";

            // read installed files
            m_support.setProgressStatusText(InstallerUtils.getLabel(m_support,"L_READ_INSTALLED_FILES"));
            InstallerUtils.readInstalledFiles(file,m_InstalledFiles);
            // Taken before anything is added; a non-zero count together with a backup directory
            // marks a reinstall over an existing deployment.
            int numInstalledFiles=m_InstalledFiles.size();
            m_support.setProgressStatusText("");

            // stop Tomcat if running
            m_support.setProgressStatusText(InstallerUtils.getLabel(m_support,"L_STOP_TOMCAT"));
            stopTomcat();

            // pre Adapter install
            preInstall();

            // Create backup
            if (numInstalledFiles!=0 && !m_BackupDir.equals(""))
            {
                // Backup comes first because removeWebDir then deletes the old web folder, so the
                // WAR is unpacked into an empty folder.
                m_support.setProgressStatusText(InstallerUtils.getLabel(m_support,"L_CREATE_BACKUP"));
                createBackup();
                //remove webdirectory
                m_support.setProgressStatusText(InstallerUtils.getLabel(m_support,"L_REMOVE_WEBDIR"));
                removeWebDir();
                m_support.setProgressStatusText("");
            }

            //Install chosen items
            String srcDir=m_iu.getDir();
            String dstDir=m_DestinationDirectory+File.separator+m_iu.getKey();
            // Copied files are appended to m_InstalledFiles so they are recorded in InstalledFiles
            // at the end.
            InstallerUtils.copyFilesFromCopyList(m_support,srcDir,dstDir,m_InstalledFiles);

            // install language
            InstallerUtils.installLanguage(m_support,srcDir,dstDir);

            // deploy web application
            msg=InstallerUtils.getLabel1(m_support,"M_INSTALLING",m_iu.getName());
            m_support.setProgressStatusText(msg);
            LogFile.Log("Installing: " + m_iu.getName(),0);
            // Expects the WAR at <destination>/<key>/<lowercased key>.war and unpacks it into the
            // web subfolder.
            deployWARFile();

            // create directory where the configfiles will be saved
            m_configDir=createConfigDir();

            // create xml in Tomcat/conf/localhost
            InstallableUnit existing_iu=FindExistingIUs.getExistingIU(m_support,m_iu.getKey());
            // The unit list was read in init before this run, so a null result means a first
            // install; on a reinstall the existing context XML is left unchanged.
            if (existing_iu ==null)
            {
                createXMLConfigFile();
            }

            // create shortcuts
            createAdapterShortcut();

            // POST install
            postInstall();

            // create backup of the created xml for Tomcat
            if (numInstalledFiles!=0 && !m_BackupDir.equals(""))
            {
                // Runs only on a reinstall, after postInstall, so the backed-up descriptor is
                // based on the final XML.
                createBackupXMLForTomcat();
            }

            String url=getRedirection();

            // Set redirection
            setRedirection(m_DestinationDirectory,m_TomcatVersion,url);

            // list installed files into file InstalledFiles
            m_support.setProgressStatusText(InstallerUtils.getLabel(m_support,"L_LIST_INSTALLED_FILES"));
            // Saved last so the record includes files added by copying, unpacking and the context
            // XML.
            InstallerUtils.saveInstalledFiles(file,m_InstalledFiles);
            m_support.setProgressStatusText("");

            msg=m_iu.getName() + " installed successfully.";
            LogFile.Log(msg,0);

        }
        catch(Exception e)
        {
            // handleException logs, runs onError when the state allows, and passes the combined
            // message to InstallerUtils.abort.
            handleException(e);
        }

    }

    public void uninstall() throws Exception
    {
        try
        {

            init();

            // stop Tomcat if running
            stopTomcat();

            String msg="Init adapter uninstall: "+m_iu.getName();
            LogFile.Log(msg,0);

            // get installed files for module
            String installedFiles=m_DestinationDirectory + File.separator + m_iu.getKey() + File.separator + "InstalledFiles";

            msg=InstallerUtils.getLabel(m_support,"M_READ_INSTALLED_FILES");
            m_support.setProgressStatusText(msg);
            // Fills the Vector that init created with the paths recorded at install time.
            InstallerUtils.readInstalledFiles(installedFiles,m_InstalledFiles);
            m_support.setProgressStatusText("");

            // remove web module
            msg=InstallerUtils.getLabel1(m_support,"M_REMOVING_ADAPTER",m_iu.getName());
            m_support.setProgressStatusText(msg);

            preUninstall();

            // The returned success flag is ignored, so a missing shortcut does not stop the
            // uninstall.
            removeSmartLinks();

            // The value "1" removes the whole module folder, its Tomcat work folder and its
            // context XML; any other value deletes only the recorded files and keeps the config
            // folder.
            String all=m_support.substitute("BI_U_UNINST_ALL");
            if (!all.equals("1"))
            {
                // remove all config files from m_InstalledFiles
                String configFolder=m_DestinationDirectory+File.separator+m_iu.getKey()+File.separator+"config";
                int max=m_InstalledFiles.size();
                // Works on a clone so the shared list is unchanged; after a removal i and max step
                // back so the element shifted into slot i is checked too. Example: [a, cfg1, cfg2,
                // b] removes cfg1 at i=1, then rechecks i=1 and removes cfg2.
                Vector<?> instFiles = (Vector<?>) m_InstalledFiles.clone();
                for (int i=0;i<max;i++)
                {
                    String str=(String)instFiles.elementAt(i);
                    // contains matches the config folder path anywhere in the entry, so every file
                    // beneath it is kept.
                    if (str.contains(configFolder))
                    {
                        instFiles.removeElementAt(i);
                        i--;
                        max--;
                    }
                }

                // delete installed files
                InstallerUtils.removeInstalledFiles(m_support.substitute("INSTALLER_USER_INSTALL_DIR"), instFiles,m_ProductKey,true);

                // remove installedFiles
                m_InstalledFiles=null;

                // A failed delete of the record is only logged at level 30 and the uninstall
                // carries on.
                File f = new File(installedFiles);
                if(f.exists() && !f.delete())
                {
                    LogFile.Log("Cannot remove " + installedFiles,30);
                }
            }
            else
            {
                //delete web folder
                {
                    // Removes the entire <destination>/<key> tree, including config, so no file
                    // list is needed in this branch.
                    String webFolder=m_DestinationDirectory+File.separator+m_iu.getKey();
                    GeneralUtils.removeAllFilesAndFolders(GeneralUtils.fixFileName(webFolder),false);
                }

                //remove from Tomcat working directory (work/Catalina/localhost)
                {
                    String workFolder=m_DestinationDirectory+File.separatorChar+m_TomcatVersion+File.separatorChar+"work/Catalina/localhost"+File.separatorChar+m_iu.getKey();
                    GeneralUtils.removeAllFilesAndFolders(GeneralUtils.fixFileName(workFolder),false);
                }

                //remove from Tomcat/[version]/conf/Catalina/localhost/:name.xml
                {
                    // Lowercased to match the default name createXMLConfigFile gives the
                    // descriptor.
                    String configXMLFile=getXMLConfigFileName().toLowerCase();
                    String xmlFolder=m_DestinationDirectory+File.separatorChar+m_TomcatVersion+File.separatorChar+"conf/Catalina/localhost"+File.separatorChar+configXMLFile+".xml";
                    GeneralUtils.removeAllFilesAndFolders(GeneralUtils.fixFileName(xmlFolder),false);
                }
            }

            //remove backup
            String backupFolder=m_DestinationDirectory+File.separator+m_iu.getKey()+"_backup";
            // The <key>_backup folder is removed in both branches, and also by createBackup.
            GeneralUtils.removeAllFilesAndFolders(GeneralUtils.fixFileName(backupFolder),false);

            //delete empty folders
            {
                String folder=m_DestinationDirectory+File.separator+m_iu.getKey();
                // Clears folders left empty after the per-file deletes of the partial branch.
                GeneralUtils.removeAllEmptyFolders(folder,false);
            }

            postUninstall();

            msg=m_iu.getName() + " uninstalled successfully";
            LogFile.Log(msg,0);
        }
        catch (Exception e)
        {
            // Unlike install, no onError hook runs here; the localized E_UNINSTALL text and the
            // exception message go straight to abort.
            String msg=InstallerUtils.getLabel1(m_support,"E_UNINSTALL",m_iu.getName());

            LogFile.Log("Error uninstalling " + m_iu.getName(), 10);
            InstallerUtils.abort(m_support, msg+"; "+e.getMessage(), e);
        }
        return;
    }

    /**
     * Stop Tomcat
     */
    protected void stopTomcat() throws Exception
    {

        // get TomcatProperties
        InstallableUnits existingIUs = FindExistingIUs.getExistingIUs();
        // Relies on the unit list read by init; with no Tomcat unit there is nothing to stop.
        InstallableUnit iu = existingIUs.containsValue("Key", "Tomcat");

        if (iu==null)
        {
            return; //Return if no tomcat is installed
        }

        InstallableUnit currentIU = m_support.getCurrentIU();

        // Makes Tomcat the current unit while TomcatProperties runs, then restores the adapter's
        // unit; TC_SERVICE_NAME is substituted only after that run.
        m_support.setCurrentIU(iu);

        TomcatProperties tomcatProperties = new TomcatProperties();

        tomcatProperties.setSupport(m_support);

        tomcatProperties.install();

        m_support.setCurrentIU(currentIU);

        // stop service
        String service = m_support.substitute("TC_SERVICE_NAME");
        // Uses the folder name and AJP port resolved by init, so init must have run first.
        InstallTomcatAction.stopTomcat(m_DestinationDirectory,m_TomcatVersion,service,m_AJP_Port,m_support);
    }

    public void deployWARFile() throws Exception
    {
        String adapterDir=createAdapterDir();

        String webDir=adapterDir+ File.separator + "web";
        File f=new File(webDir);
        f.mkdirs();

        // Example: key Webtop gives <destination>/Webtop/webtop.war.
        String WARFile=GeneralUtils.fixFileName(adapterDir+File.separatorChar+m_iu.getKey().toLowerCase()+".war");

        String msg=new String("Deploying " + WARFile + " to adapterDir");
        LogFile.Log(msg,0);

        // Giving Unpack the shared list lets it record every extracted file for InstalledFiles.
        Unpack unpacker = new Unpack(m_support,WARFile,m_InstalledFiles);
        Hashtable<String,String> ignoreTable=getIgnoreTable();
        unpacker.deflate(m_support,webDir,ignoreTable, m_ProductKey);

        // close archive
        unpacker.closeArchiveFile();

        // remove WAR
        f=new File(WARFile);
        // The WAR is deleted after unpacking; failing to delete it, or finding no file, is only
        // logged and does not fail the deploy.
        if (f.isFile())
        {
            msg=InstallerUtils.getLabel1(m_support,"M_DELETING",WARFile);
            m_support.setProgressStatusText(msg);
            if (!f.delete())
            {
                msg="War file cannot be deleted: "+ WARFile;
                LogFile.Log(msg, 0);
            }
            m_support.setProgressStatusText("");
        }
        else
        {
            msg="War file is no file: "+ WARFile;
            LogFile.Log(msg, 0);
        }
        LogFile.Log("Deployment succeeded",0);

    }

    /**
     * Set the redirection
     * @param a_installDir
     * @param a_tomcatName
     * @param a_url
     */
    private void setRedirection(String a_installDir,String a_tomcatName,String a_url)
    {
        // An empty redirection from getRedirection leaves Tomcat's ROOT index.html untouched.
        if (a_url.equals(""))
        {
            return;
        }

        String tomcatDir=GeneralUtils.fixFileName(a_installDir+"/"+a_tomcatName);
        String indexFileName=GeneralUtils.fixFileName(tomcatDir+"/webapps/ROOT/index.html");
        File indexFile=new File(indexFileName);
        String result="";

        // Only the unit with key Webtop rewrites ROOT/index.html; for any other key a non-empty
        // URL has no effect.
        if (m_iu.getKey().equals("Webtop"))
        {
            result="<html>";
            result+=GeneralUtils.endLine();
            result+="<head>";
            result+=GeneralUtils.endLine();
            // Refresh after 0 seconds to the root-relative path; for example url webtop/login
            // sends the browser to /webtop/login.
            result+="<meta http-equiv=\"Refresh\" content=\"0; url=/"+a_url+"\" />";
            result+=GeneralUtils.endLine();
            result+="<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">";
            result+=GeneralUtils.endLine();
            result+="<title>"+m_iu.getName()+"</title>";
            result+=GeneralUtils.endLine();
            result+="</head>";
            result+=GeneralUtils.endLine();
            result+="<body>";
            result+=GeneralUtils.endLine();
            String msg=InstallerUtils.getLabel1(m_support,"M_REDIRECT",m_iu.getName());
            result+=msg+"<br>";
            result+=GeneralUtils.endLine();
            String href1="<a href=\"/"+a_url+"\">";
            String href2="</a>";
            // The M_CLICKHERE label receives the opening and closing anchor tags as its two
            // placeholder values.
            String msg1=InstallerUtils.getLabeln(m_support,"M_CLICKHERE",new String[]{href1,href2});
            result+=msg1;
            result+=GeneralUtils.endLine();
            result+="</body>";
            result+=GeneralUtils.endLine();
            result+="</html>";
            result+=GeneralUtils.endLine();

            FileWriter writer = null;
            try
            {
                // A write error is logged at level 20 and not rethrown, so install goes on without
                // the redirect page.
                writer = new FileWriter(indexFile);
                writer.write(result);
                writer.close();
            }
            catch(IOException e)
            {
                LogFile.Log(e.getMessage(), 20, e.getStackTrace());
            }
        }
    }

    /**
     * Create the configuration XML-file for the Adapter
     * @throws Exception
     */
    private void createXMLConfigFile() throws Exception
    {
        // Both variables hold the same localhost descriptor folder; the file name is appended
        // straight to dstDir.
        String folder = GeneralUtils.fixFileName(m_DestinationDirectory+File.separator+m_TomcatVersion+File.separator+"conf/Catalina/localhost/");
        String dstDir=GeneralUtils.fixFileName(m_DestinationDirectory+File.separator+m_TomcatVersion+File.separator+"conf/Catalina/localhost/");

        GeneralUtils.createDirectory(folder);

        long modifyDate=0;

        try
        {
            String src=getXMLConfigFileContent();
            String dstFile=getXMLConfigFileName().toLowerCase() + ".xml";

            // Example: content /tmp/webtop.xml gives the file name webtop.xml; without a separator
            // the lowercased unit name plus .xml is used.
            int pos=src.lastIndexOf(File.separator);

            if (pos>=0) //get filename from src
            {
                dstFile=src.substring(pos+1);
            }

            String dst=dstDir+dstFile;

            // save last modified if file already exists
            File f=new File(dst);

            // The old modification time is restored after the overwrite; modifyDate 0 means no
            // earlier file, so nothing is reset.
            if (f.exists())
            {
                modifyDate=f.lastModified();
            }

            // copy xml file
            GeneralUtils.copyFile(src,dst,true);
            LogFile.Log("File: "+ src, 0);


            // Added only once, so reinstalls do not duplicate the entry.
            GeneralUtils.addToVectorIfNotExists(m_InstalledFiles, dst);

            // set last modified if already exists
            if (modifyDate!=0)
            {
                f.setLastModified(modifyDate);
            }
        }
        catch(Exception e)
        {
            LogFile.Log(e.getMessage(), 20);
            // Logged and rethrown so install fails through handleException.
            throw e;
        }
    }

    /**
     * Create the shortcut for the Adapter
     */
    protected void createAdapterShortcut()
    {

        String shortcutFile = GeneralUtils.fixFileName(m_ShortcutDir+ File.separator+ m_iu.getName());

        String URLName="http://localhost:"+m_HTTP_PortNo+"/"+m_iu.getName().toLowerCase();

        String msg="Create shortcut: "+shortcutFile+" to "+URLName;
        LogFile.Log(msg, 0);

        GeneralUtils.createDirectory(shortcutFile);
        GeneralUtils.CreateInternetShortcut(shortcutFile,URLName,m_iconFile);
        return;
    }

    /**
     * Returns <destination>/<key> without a trailing separator, creating it when missing.
     */
    private String createAdapterDir()
    {
        String folder=m_DestinationDirectory+ File.separator + m_iu.getKey();

        File file=new File(folder);

        if(!file.exists())
        {
            file.mkdirs();
        }

        return folder;
    }

    /**
     * Create the directory where the configfiles will be saved
     * @return createds diretoryname
     */
    private String createConfigDir()
    {
        // Folder that configuration files go in; uninstall spares its contents unless everything
        // is removed.
        String configFolder=m_DestinationDirectory +File.separatorChar+ m_iu.getKey()+File.separatorChar+"config";

        // create directory
        File cf = new File(configFolder+File.separator);
        if(!cf.exists())
        {
            cf.mkdirs();
        }

        int pos=configFolder.length()-1;
        String lastChar="";
        if (pos>=0)
        {
            lastChar+=configFolder.charAt(pos);
        }
        if (lastChar!=File.separator)
        {
            configFolder+=File.separator;
        }

        return configFolder;
    }

    /**
     * Remove the shortcut of the Adapter
     * @return
     */
    private boolean removeSmartLinks()
    {
        String shortcutFile = "";
        // The file name is lowercased, with a .url extension on Windows and .lnk elsewhere.
        if (GeneralUtils.isWindows())
        {
            shortcutFile=m_ShortcutDir + File.separator + m_iu.getName().toLowerCase()+".url";
        }
        else
        {
            shortcutFile=m_ShortcutDir+ File.separator + m_iu.getName().toLowerCase()+".lnk";
        }

        String msg="Remove shortcut: "+shortcutFile;
        LogFile.Log(msg, 0);

        return GeneralUtils.deleteFile(new File(shortcutFile),false);
    }

    /**
     * Create backup
     */
    private void createBackup() throws Exception
    {
        // Created with mkdir, so only the last level is made; the destination directory has to
        // exist already.
        String backupsDir= m_DestinationDirectory + File.separator + "Backups";

        File f=new File(backupsDir);
        if (!f.exists())
        {
            f.mkdir();
        }

        String inputDir=m_DestinationDirectory + File.separator+m_iu.getKey();
        // The <key>_backup folder is removed whenever it exists, before the versioned backup is
        // made.
        String oldOutputDir=m_DestinationDirectory+File.separator+m_iu.getKey()+"_backup";

        // remove old backupdirectory
        f=new File(oldOutputDir);
        if (f.exists())
        {
            String msg=InstallerUtils.getLabel(m_support,"L_REMOVE_BACKUP");
            m_support.setProgressStatusText(msg);

            LogFile.Log("Remove backup in "+oldOutputDir, 0);
            GeneralUtils.removeAllFilesAndFolders(oldOutputDir,false);
        }

        // remove backupdir if exists
        f=new File(m_BackupDir);
        // A backup already present for the same version and build combination is replaced, not
        // merged.
        if (f.exists())
        {
            String msg=InstallerUtils.getLabel(m_support,"L_REMOVE_BACKUP");
            m_support.setProgressStatusText(msg);

            LogFile.Log("Remove backup in "+m_BackupDir, 0);
            GeneralUtils.removeAllFilesAndFolders(m_BackupDir,false);
        }

        // create backupdir
        if (!m_BackupDir.equals(""))
        {
            String msg=InstallerUtils.getLabel(m_support,"L_CREATE_BACKUP");
            m_support.setProgressStatusText(msg);

            LogFile.Log("Create backup in "+m_BackupDir, 0);
            // Copies the whole <destination>/<key> tree, config and InstalledFiles included;
            // install only calls this with a non-empty m_BackupDir.
            InstallerUtils.copyAllFilesAndFolders(m_support,inputDir,m_BackupDir,true);
        }
    }

    /**
     * Copies the context XML to a versioned .xm_ file in the localhost folder, repoints its paths
     * at the backup, and records the .xm_ path and the matching .xml name in UninstallBackup.txt
     * inside the backup.
     */
    protected void createBackupXMLForTomcat()
    {
        String localhostDir=m_DestinationDirectory+File.separator+m_TomcatVersion+File.separator+"conf/Catalina/localhost/";

        String configXMLFile=getXMLConfigFileName();

        // get backupname
        String backupName=configXMLFile.toLowerCase()+"_"+m_iu.getVersion()+"_"+m_iu.getBuild()+"_"+m_support.substitute("BI_PRODUCT_VERSION_NUMBER")+"_"+m_support.substitute("BI_PRODUCT_BUILD_NUMBER");

        // open iunit.xml
        String iuxml=GeneralUtils.fixFileName(localhostDir+configXMLFile.toLowerCase()+".xml");
        // The .xm_ extension keeps Tomcat from loading the copy, since it reads context
        // descriptors in that folder only from .xml files.
        String iuxmlbackup=GeneralUtils.fixFileName(localhostDir+backupName+".xm_");

        String iudir=m_DestinationDirectory+File.separator+m_iu.getKey();

        BufferedReader    br = null;
        FileWriter        fw = null;

        try
        {
            //copy file
            GeneralUtils.copyFile(iuxml, iuxmlbackup, true);
            //parse iuxml-file in backup dir, save as xm_
            br = new BufferedReader(new FileReader(iuxmlbackup));
            String line = "";
            StringBuffer buf = new StringBuffer();
            while((line = br.readLine()) != null)
            {
                // Lines are joined with GeneralUtils.endLine, so the copy's line endings may
                // differ from the source.
                buf.append(line + GeneralUtils.endLine());
            }
            br.close();

            //replace string destinationFolder - BackupDir
            String result=buf.toString();
            // Every occurrence of the module folder path is replaced with the backup folder, so
            // the saved descriptor points at the backed-up web files.
            result=GeneralUtils.replaceAllOccInString(result, iudir, m_BackupDir);

            //create file
            fw = new FileWriter(iuxmlbackup);
            fw.write(result);
            fw.close();
            LogFile.Log(iuxmlbackup+" created", 0);

            //write iu xml backup to UninstallBackup.txt
            String uninstallBackup=m_BackupDir+File.separator+"UninstallBackup.txt";
            // Overwrites any earlier UninstallBackup.txt with two lines; the second line has no
            // trailing line end.
            fw = new FileWriter(uninstallBackup);
            fw.write(iuxmlbackup+GeneralUtils.endLine());
            fw.write(GeneralUtils.fixFileName(localhostDir+backupName+".xml"));
            fw.close();

        }
        catch (IOException ioe)
        {
            // I/O errors are only logged at level 30, so a failed descriptor backup does not stop
            // install.
            LogFile.Log(ioe.getMessage(), 30);
        }
        finally
        {
            try
            {
                if (br != null)
                {
                    br.close();
                }
                if (fw != null)
                {
                    fw.close();
                }
            }
            catch (IOException ioe)
            {
                LogFile.Log(ioe.getMessage(), 20, ioe.getStackTrace());
            }
        }

    }

    private void removeWebDir()
    {
        String webDir=m_DestinationDirectory + File.separator + m_iu.getKey() + File.separator + "web";
        // Deletes only the web subfolder; config and InstalledFiles stay in place.
        GeneralUtils.removeAllFilesAndFolders(webDir,false);
        return;
    }

    /**
     * onError runs only when support, destination and unit key are all set; otherwise msg stays
     * empty and the abort text is "; " followed by the original message.
     */
    private void handleException(Exception e) throws Exception
    {
        String msg="";

        LogFile.Log(e.getMessage(), 20);

        try
        {
            if (m_support==null)
            {
                LogFile.Log("support instance is null", 10);
            }
            else if (m_DestinationDirectory==null || m_DestinationDirectory.equals(""))
            {
                LogFile.Log("destination directorty not set", 10);
            }
            else if (m_iu==null || m_iu.getKey().equals(""))
            {
                LogFile.Log("IU not set", 10);
            }
            else
            {
                // Rollback
                msg=onError();
                LogFile.Log("Error installing " + m_iu.getKey(), 10);
            }
        }
        catch(Exception e1)
        {
            LogFile.Log("Rollback error"+e1.getMessage(), 10, e1.getStackTrace());
            // If onError itself throws, the localized E_ADAPTER_INSTALL_ERROR label replaces its
            // message.
            msg=InstallerUtils.getLabel1(m_support,"E_ADAPTER_INSTALL_ERROR","");
        }
        InstallerUtils.abort(m_support,msg+"; "+e.getMessage(), e);
    }

    protected String getXMLConfigFileName()
    {
        // Defaults to the unit name; callers lowercase it to build the descriptor file name, for
        // example Webtop becomes webtop.xml.
        return m_iu.getName();
    }

}
