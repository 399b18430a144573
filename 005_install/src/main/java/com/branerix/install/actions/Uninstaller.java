/*
 * Builds a product's uninstaller during installation and, during uninstall, decides whether that
 * shared uninstaller must itself be removed. On install it empties and refills an
 * Uninstall_<product key> directory under the user install directory with copied files, the chosen
 * language and each unit's lib jars, and records the copied files. On Windows it also adds an
 * entry under the registry's Uninstall key and a Properties.txt holding the key name, then writes
 * a launcher script (uninstall.bat or Uninstall.sh) that runs MainProgram with -u and afterwards
 * runs finalRemove.bat or finalRemove.sh if one exists. On uninstall, units with no matching
 * uninstall action are dropped, and only when none remain is the finalRemove script written and,
 * on Windows, the registry key deleted. When a marker file from an earlier installer is present,
 * that installer's XML registry file is cleaned of entries for this directory before the copy.
 */
package com.branerix.install.actions;

import at.jta.Key;
import at.jta.RegistryErrorException;
import at.jta.Regor;

import com.branerix.install.BaseFrame;
import com.branerix.install.ESEAction;
import com.branerix.install.InstallerAction;
import com.branerix.install.InstallerSupport;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallableUnits;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * Installer action whose install step builds the uninstall directory and launcher and whose
 * uninstall step prepares the final cleanup; m_InstalledFiles is the list handed to
 * copyFilesFromCopyList and then saved to the InstalledFiles file, so it belongs to one install
 * run.
 */
public class Uninstaller  extends InstallerAction {

    //------------------------------------------------------------------------
    //---------------------------------------------------- Member Variables
    //------------------------------------------------------------------------
    
    Vector<String> m_InstalledFiles = new Vector<String>();

    //------------------------------------------------------------------------
    //---------------------------------------------------- skip
    //------------------------------------------------------------------------

    public boolean skip() {
        // Never skipped, so both install and uninstall run this action whenever the framework
        // reaches it.
        return false;
    }

    //------------------------------------------------------------------------
    //---------------------------------------------------- Install
    //------------------------------------------------------------------------

    @Override
    public void install() throws Exception {
        // All settings come from the support object's substitution table; the product key names
        // the Uninstall_ directory and the uninstall key names the registry subkey.
        String installerExtractDir = m_support.substitute("INSTALLER_EXTRACTOR_DIR");
        String userInstallDir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
        String productKey = m_support.substitute("INSTALLER_PRODUCT_KEY");
        String productDescription = m_support.substitute("INSTALLER_PRODUCT_DESCRIPTION");
        String productUninstallKey = m_support.substitute("INSTALLER_UNINSTALLKEY");

        // dirToRemove and dirToCopy are taken from the extractor directory at depths 2 and 1, and
        // String.replace rebases dirToCopy into the uninstall directory, e.g. dirToRemove /tmp/x,
        // dirToCopy /tmp/x/y and installDir /opt/p/Uninstall_K give /opt/p/Uninstall_K/y.
        String dirToRemove = GeneralUtils.getParentDir(installerExtractDir, 2);
        String dirToCopy = GeneralUtils.getParentDir(installerExtractDir, 1);
        String installDir = userInstallDir + File.separator + "Uninstall_" + productKey;
        dirToCopy = dirToCopy.replace(dirToRemove, installDir);

        // Clears the rebased subdirectory inside the uninstall directory before anything is copied
        // into it.
        GeneralUtils.removeAllFilesAndFolders(dirToCopy, false);

        //Remove the existing InstallAnywhere registry entries for this product
        removeInstallAnywhere(userInstallDir, installDir);

        // Must come after removeInstallAnywhere: when the old marker file is found, that method
        // ends by emptying installDir, which would delete freshly copied files; here dirToCopy is
        // reset so it equals dirToRemove and becomes the copy source.
        dirToCopy = GeneralUtils.getParentDir(installerExtractDir, 2);
        installDir = userInstallDir + File.separator + "Uninstall_" + productKey;
        InstallerUtils.copyFilesFromCopyList(m_support, dirToCopy, installDir, m_InstalledFiles);
        
        //Update the Saved Files List to have all the copied files 
        String fileName = installDir + File.separator + "InstalledFiles";
        InstallerUtils.saveInstalledFiles(fileName, m_InstalledFiles);

        //save language chosen
        InstallerUtils.installLanguage(m_support, dirToRemove, installDir);
        
        //Copy lib directory from each directory that was installed
        //to a new lib directory in the Uninstall directory.
        copyJarFiles(installDir);

        // Only Windows gets the registry entry, Properties.txt and uninstall.bat; other systems
        // get only Uninstall.sh.
        if (GeneralUtils.isWindows())
        {
            Regor regor = null;
            Key   uninstallERootKey = null;
            Key   productKeyE = null;
            try
            {
                regor = new Regor();
                // When the Uninstall root key cannot be opened, the product key and its values are
                // skipped, but Properties.txt and uninstall.bat are still written.
                uninstallERootKey = regor.openKey(Regor.HKEY_LOCAL_MACHINE, 
                                                   "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\");
                
                if (uninstallERootKey != null)
                {
                    // createKey returns a key, but the subkey is then reopened by its full path
                    // and that handle is the one used to write the values.
                    productKeyE = regor.createKey(uninstallERootKey, productUninstallKey);
                    productKeyE = regor.openKey(Regor.HKEY_LOCAL_MACHINE,
                                                "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\"+productUninstallKey);
                    if(productKeyE != null)
                    {
                        String productVersion  = m_support.substitute("INSTALLER_PRODUCT_VERSION_NUMBER");
                        String publisher       = m_support.substitute("INSTALLER_PUBLISHER");
                        String installLoc      = userInstallDir;
                        String URLInfo         = m_support.substitute("INSTALLER_URL_INFO");
                        // The default pattern is used, so InstallDate follows the JVM's default
                        // locale format rather than a fixed one.
                        SimpleDateFormat sdf    = new SimpleDateFormat();

                        // DisplayIcon points into the uninstall directory's resources, while
                        // UninstallString points at the launcher in the user install directory
                        // that createUninstallBat writes.
                        String displayIconPath = installDir+"\\resources\\ESE.ico";
                        String uninstallPath   = installLoc+"\\Uninstall.bat";

                        regor.saveValue(productKeyE, "ProductKey", productKey);
                        regor.saveValue(productKeyE, "DisplayIcon", displayIconPath);
                        // The install directory is appended to DisplayName, e.g. "Product
                        // (C:\Apps\P)", so separate installs of the same product in different
                        // directories get distinct names.
                        regor.saveValue(productKeyE, "DisplayName", productDescription+" "+"("+userInstallDir+")");
                        regor.saveValue(productKeyE, "DisplayVersion", productVersion);
                        regor.saveValue(productKeyE, "InstallDate", sdf.format(new Date()));
                        regor.saveValue(productKeyE, "InstallLocation", installLoc);
                        regor.saveValue(productKeyE, "Publisher", publisher);
                        regor.saveValue(productKeyE, "UninstallString", uninstallPath);
                        regor.saveValue(productKeyE, "URLInfoAbout", URLInfo);
                        LogFile.Log("Registry key: " + productKeyE.toString() + " created", 0);
                        regor.closeKey(productKeyE);
                        regor.flushKey(productKeyE);
                        // Handles are nulled after closing so the finally block does not close
                        // them a second time.
                        productKeyE = null;
                    }
                    regor.closeKey(uninstallERootKey);
                    uninstallERootKey = null;
                    
                }

                // Create Properties.txt file for the uninstaller
                String fileToCheck = "Properties.txt";
                // Records the registry subkey name as UninstallKey in Properties.txt inside
                // installDir; updatePropertiesFile is given installDir as both of its directories.
                Properties properties = new Properties();
                properties.put("UninstallKey", productUninstallKey);

                if (properties != null)
                {
                    InstallerUtils.updatePropertiesFile(fileToCheck, installDir, installDir, properties);
                }
            }
            catch (RegistryErrorException e)
            {
                // Registry failures are logged and swallowed, so the launcher below is still
                // created and install() does not fail.
                LogFile.Log(e.getMessage(), 20, e.getStackTrace());
            }
            finally
            {
                try
                {
                    // Closes handles left open by an exception; errors raised while closing are
                    // ignored.
                    if (uninstallERootKey != null)
                    {
                        regor.closeKey(uninstallERootKey);
                    }

                    if (productKeyE != null) 
                    {
                        regor.closeKey(productKeyE);
                    }
                } catch (Exception e) {}
            }

            //
            // Create Uninstall.bat file
            //
            createUninstallBat(installDir, userInstallDir);
        }
        else
        {
            //
            //Create Uninstall.sh file
            //
            createUninstallSh(installDir, userInstallDir);
        }
    }

    /**
     * Writes uninstall.bat to the user install directory. The script changes to installDir and
     * stops with a message unless it can create and delete a fixed marker file in %WINDIR%, which
     * needs administrator rights. It may point JAVA_HOME at the bundled JRE, runs MainProgram in
     * uninstall mode with up to three passed arguments, then returns to installDir and calls
     * finalRemove.bat if uninstall() created one.
     */
    private void createUninstallBat(String installDir, String userInstallDir)
    {
        // Classpath entries are relative to installDir, which the script makes current first, and
        // are separated by ';' as Windows classpaths require.
        String jars = "./lib/BaseInstaller.jar;./lib/WinRegistry.jar";
        jars = GeneralUtils.fixFileName(jars, false);

        String splash = "./resources/"+"Setup.jpg";
        splash = GeneralUtils.fixFileName(splash, false);

        File uDir = new File(installDir);
        uDir.mkdirs();

        String fileToCreate = userInstallDir + File.separator + "uninstall.bat";

        try 
        {
            String line = "echo off" + GeneralUtils.endLine();
            line += "cd /d ";
            line += installDir + GeneralUtils.endLine();

            line += GeneralUtils.endLine();
            // Creating the marker succeeds only with write access to %WINDIR%; errorlevel 0 jumps
            // to :admin, where the marker is deleted again.
            line += "copy /b/y NUL %WINDIR%\\06CF2EB6-94E6-4a60-91D8-AB945AE8CF39 >NUL 2>&1"+GeneralUtils.endLine();
            line += "if NOT errorlevel 1 goto admin"+GeneralUtils.endLine();
            line += "set message=You must run this program as an administrator"+GeneralUtils.endLine();
            line += "echo %message%"+GeneralUtils.endLine();
            line += "msg %USERNAME% %message%"+GeneralUtils.endLine();
            line += "goto:eof"+GeneralUtils.endLine();
            line += ":admin"+GeneralUtils.endLine();
            line += "del %WINDIR%\\06CF2EB6-94E6-4a60-91D8-AB945AE8CF39 >NUL 2>&1"+GeneralUtils.endLine();
            line += GeneralUtils.endLine();

            //
            //If JRE was used then execute within context of JRE vs using existing Java
            //
            boolean boolWithJRE = m_support.substitute("INSTALLER_WITHJRE").equals("1");
            
            // Only an INSTALLER_WITHJRE value of exactly "1" adds this block; an existing
            // %JAVA_HOME%\bin wins, otherwise JAVA_HOME becomes
            // userInstallDir\Bundled_JRE_<version>, e.g. version 8 gives ...\Bundled_JRE_8, and
            // its bin is put first on PATH.
            if (boolWithJRE)
            {
                line += "IF EXIST %JAVA_HOME%\\bin GOTO GOTJAVAHOME"+GeneralUtils.endLine();
                line += "Set JAVA_HOME="+userInstallDir+File.separator;
                String jreVersion = m_support.substitute("INSTALLER_JRE_VERSION");
                line += "Bundled_JRE_"+jreVersion+GeneralUtils.endLine();
                line += ":GOTJAVAHOME"+GeneralUtils.endLine();
                line += "set PATH=%JAVA_HOME%\\bin;%PATH%"+GeneralUtils.endLine();
            }

            // javaw is found through PATH, so without the JRE block whichever Java is first on
            // PATH runs the uninstaller.
            line += "javaw -cp "+jars;
            line += " -splash:"+splash;
            line += " com.branerix.install.MainProgram -u %1 %2 %3";
            line += GeneralUtils.endLine();
            line += "cd ";
            line += GeneralUtils.fixFileName(installDir, true);
            line += GeneralUtils.endLine();
            // finalRemove.bat exists only after uninstall() finds no units left, so this step
            // removes the uninstall files only on the last uninstall.
            line += "if EXIST finalRemove.bat call finalRemove.bat";  
            line += GeneralUtils.endLine();
            
            //Write output
            FileWriter oFile = new FileWriter(fileToCreate);
            // Write failures are logged, not rethrown, so install() carries on without the
            // launcher.
            oFile.write(line);
            oFile.close();
            LogFile.Log(fileToCreate+" created", 0);
        }
        catch(Exception ex)
        {
            LogFile.Log(ex.getMessage(), 20, ex.getStackTrace());
        }
    }

    /**
     * Unix counterpart that writes Uninstall.sh: same flow, but with a ':' classpath separator, a
     * quoted installDir, a JAVA_HOME fallback used only when $JAVA_HOME/bin is missing, java run
     * from $JAVA_HOME/bin, and finalRemove.sh run with ksh; it has no administrator check.
     */
    private void createUninstallSh(String installDir, String userInstallDir)
    {
        String jars = "./lib/BaseInstaller.jar:./lib/WinRegistry.jar";
        jars = GeneralUtils.fixFileName(jars, false);

        String splash = "./resources/"+"Setup.jpg";
        splash = GeneralUtils.fixFileName(splash, false);

        String fileToCreate = userInstallDir + "/Uninstall.sh";
        fileToCreate = GeneralUtils.fixFileName(fileToCreate, true);

        File uDir = new File(installDir);
        uDir.mkdirs();

        try 
        {
            String line = "echo off" + GeneralUtils.endLine();
            line += "cd \"";
            line += installDir + "\"" + GeneralUtils.endLine();

            //
            //If JRE was used then execute within context of JRE vs using existing Java
            //
            boolean boolWithJRE = m_support.substitute("INSTALLER_WITHJRE").equals("1");
            
            // The fallback JAVA_HOME is exported so the java call below uses it; without a bundled
            // JRE the script relies on JAVA_HOME being set by the caller.
            if (boolWithJRE)
            {
                line += "if [[ ! -d $JAVA_HOME/bin ]]"+GeneralUtils.endLine();
                line += "    then"+GeneralUtils.endLine();
                line += "        JAVA_HOME=\""+userInstallDir+"/"+"Bundled_JRE_";
                String jreVersion = m_support.substitute("INSTALLER_JRE_VERSION");
                line += jreVersion+"\""+GeneralUtils.endLine();
                line += "        export JAVA_HOME"+GeneralUtils.endLine();
                line += "    fi"+GeneralUtils.endLine();
            }

            line += "\"$JAVA_HOME/bin/java\" -cp "+jars;
            line += " -splash:"+splash;
            line += " com.branerix.install.MainProgram -u $1 $2 $3";
            line += GeneralUtils.endLine();
            line += "cd ";
            line += GeneralUtils.fixFileName(installDir, true);
            line += GeneralUtils.endLine();
            line += "if [[ -f finalRemove.sh ]];"+GeneralUtils.endLine();
            line += "then"+GeneralUtils.endLine();
            line += "ksh ./finalRemove.sh"+GeneralUtils.endLine();
            line += "fi"+GeneralUtils.endLine();
            
            //Write output
            FileWriter oFile = new FileWriter(fileToCreate);
            oFile.write(line);
            oFile.close();
            // Mode 775 makes the launcher executable for owner and group.
            GeneralUtils.chmod(new File(fileToCreate), "775");
            LogFile.Log(fileToCreate+" created", 0);
        }
        catch(Exception ex)
        {
            LogFile.Log(ex.getMessage(), 20, ex.getStackTrace());
        }
    }

    //------------------------------------------------------------------------
    //---------------------------------------------------- Uninstall
    //------------------------------------------------------------------------

    @Override
    public void uninstall() throws Exception {
        // Reloads the units already present in the user install directory; the iterator's remove
        // below edits that collection directly.
        String userInstallDir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
        FindExistingIUs.readExistingIUs(m_support, userInstallDir);
        InstallableUnits existingIUs = FindExistingIUs.getExistingIUs();
        InstallableUnit iu;
        
        String productKey = m_support.substitute("INSTALLER_PRODUCT_KEY");
        String installDirName = "Uninstall_"+productKey;
        for (Iterator<InstallableUnit> it = existingIUs.iterator(); it.hasNext(); )
        {
            iu = it.next();
            // A unit stays counted only if its UninstallActionList.txt names an action class the
            // frame knows; the others are dropped and so do not stop the final cleanup.
            if (!this.checkUninstallActionsExist(m_support, iu))
            {
               it.remove();
            }
        }
        
        String finalRemoveWindows = "";
        String finalRemoveUnix = "";
        File fdel;
        // Any finalRemove script left by an earlier uninstall is deleted first, so the launcher
        // only runs one written by this call.
        if (GeneralUtils.isWindows())
        {
            finalRemoveWindows = userInstallDir+File.separator+installDirName+File.separator+"finalRemove.bat";
            fdel = new File(finalRemoveWindows);
            if (fdel.exists())
            {
                fdel.delete();
                fdel = null;
            }
        }
        else
        {
            finalRemoveUnix = userInstallDir+File.separator+installDirName+File.separator+"finalRemove.sh";
            fdel = new File(finalRemoveUnix);
            if (fdel.exists())
            {
                fdel.delete();
                fdel = null;
            }
        }

        //
        //If there are no apps currently installed, then remove the entry in the registry
        //
        if (existingIUs!=null && existingIUs.size()==0)
        {
           // Runs only when no units remain; a null unit list skips cleanup altogether.
           if (GeneralUtils.isWindows())
           {
              // The cleanup script is written before the registry work, so it exists even if
              // deleting the key throws.
              createFinalRemoveBat(userInstallDir, installDirName, finalRemoveWindows);
              
               Regor regor = null;
               Key parentKey = null;
               Key productKeyE = null;

               try
               {
                  regor = new Regor();
                  // The subkey name comes from getUninstallKeyFromReg rather than
                  // INSTALLER_UNINSTALLKEY, and the subkey is opened first only to check that it
                  // exists.
                  String productUninstallKey = InstallerUtils.getUninstallKeyFromReg(userInstallDir, m_support);
                
                  parentKey = regor.openKey(Regor.HKEY_LOCAL_MACHINE,
                                            "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\"+productUninstallKey);
                  if (parentKey != null)
                  {
                     regor.closeKey(parentKey);
                     parentKey = null;
                     // The subkey is deleted through its parent Uninstall key.
                     productKeyE = regor.openKey(Regor.HKEY_LOCAL_MACHINE, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\");
                     regor.delKey(productKeyE, productUninstallKey);
                     LogFile.Log(productKeyE.toString() + " removed", 0);
                  }
                  else
                  {
                     LogFile.Log("productUninstallKey: " + productKey + " not found", 30);
                  }
               }  
               catch (Exception e)
               {
                  // Failures are rethrown to the caller once the finally block has closed any open
                  // key.
                  throw (e);
               }
               finally
               {
                  if (parentKey != null)
                  {
                     regor.closeKey(parentKey);
                  }
               
                  if (productKeyE != null) 
                  {
                     regor.closeKey(productKeyE);
                  }
               }
           }
           else
           {
              //Create finalRemove.sh
              createFinalRemoveSH(userInstallDir, installDirName, finalRemoveUnix);
           }
        
        }
    }
    
    /**
     * Writes finalRemove.bat, which uninstall.bat calls after MainProgram returns. The script
     * pauses, then deletes every Bundled_JRE* directory, the Backups directory if it existed when
     * the script was generated, uninstall.bat, and finally the Uninstall_ directory, named
     * relative to userInstallDir.
     */
    private void createFinalRemoveBat(String userInstallDir, String installDirName, String fileToCreate)
    {
       if (GeneralUtils.isWindows())
       {
          String uninstall = userInstallDir+File.separator+"uninstall.bat";        
          String line = "cd /d ";
          line += userInstallDir + GeneralUtils.endLine();
          line += "echo wait for uninstalling the uninstall files"+GeneralUtils.endLine();
          // One ping with a 3000 ms timeout serves as a pause of up to about three seconds before
          // files are removed.
          line += "@ping -n 1 -w 3000 0.0.0.1 > NUL"+GeneralUtils.endLine();
          // Inside a batch file the loop variable needs its percent sign doubled.
          line += "for /d %%a in (Bundled_JRE*) do rmdir /s /q %%a"+GeneralUtils.endLine();

          //
          //If Backups directory exists, then remove it
          //
          String backups = userInstallDir + "\\Backups";
          // The check runs while the script is generated, so a Backups directory created later is
          // not removed by it.
          if((new File(backups)).exists())
          {
              line += "cd \"" + userInstallDir + "\"" + GeneralUtils.endLine();
              line += "rmdir /Q /S \"" + backups + "\"" + GeneralUtils.endLine();
          }
          
          line += "del \""+uninstall+"\""+GeneralUtils.endLine();
          // installDirName is relative, which works because the script has already changed to
          // userInstallDir.
          line += "rmdir /Q /S "+installDirName + GeneralUtils.endLine();
          
          try
          {
              FileWriter oFile = new FileWriter(fileToCreate);
              oFile.write(line);
              oFile.close();
              LogFile.Log(fileToCreate+": created", 0);
          }
          catch (Exception ex)
          {
              LogFile.Log(ex.getMessage(), 20, ex.getStackTrace());
          }
       }
    }
    
    /**
     * Unix counterpart that writes finalRemove.sh: it pauses ten seconds and removes Bundled_JRE*,
     * Backups if present at generation time, Uninstall.sh and the Uninstall_ directory; the script
     * is made executable with mode 775.
     */
    private void createFinalRemoveSH(String userInstallDir, String installDirName, String fileToCreate)
    {
       if (!GeneralUtils.isWindows())
       {
          String uninstall = userInstallDir+File.separator+"Uninstall.sh";        
          String line = "cd \""+userInstallDir+"\""+GeneralUtils.endLine();
          line += "echo wait for uninstalling the uninstall files"+GeneralUtils.endLine();
          line += "sleep 10"+GeneralUtils.endLine();
          line += "rm -r -f Bundled_JRE*"+GeneralUtils.endLine();
          
          //
          //If Backups directory exists, then remove it
          //
          String backups = userInstallDir + "/Backups";
          if((new File(backups)).exists())
          {
              line += "rm -r -f \"" + backups + "\"" + GeneralUtils.endLine();
          }
          
          line += "rm \""+uninstall+"\""+GeneralUtils.endLine();
          line += "rm -r -f "+installDirName + GeneralUtils.endLine();
          
          try
          {
              FileWriter oFile = new FileWriter(fileToCreate);
              oFile.write(line);
              oFile.close();
              GeneralUtils.chmod(new File(fileToCreate), "775");
              LogFile.Log(fileToCreate+": created", 0);
          }
          catch (Exception ex)
          {
              LogFile.Log(ex.getMessage(), 20, ex.getStackTrace());
          }
       }
    }
    
    /**
     * Acts only when the marker .lax file exists in uninstallDir; it then edits the earlier
     * installer's XML registry file, checked at two fixed Program Files paths on Windows or in the
     * user's home directory elsewhere, and finally empties uninstallDir.
     */
    private void removeInstallAnywhere(String productDir, String uninstallDir)
    {
        //
        //Product was previously installed using InstallAnywhere so remove
        //all InstallAnywhere entries.
        //
        File ExtensionUninstALL = new File(uninstallDir + File.separator + "Uninstall_Infor_Enterprise_Server_Extensions.lax");
        if (!ExtensionUninstALL.exists())
        {
            return;
        }
        
        String IAHomeDir = "";

        // On Windows, neither, one or both files may exist, and each one found is edited.
        if (GeneralUtils.isWindows())
        {
            File f = new File("C:\\Program Files (x86)\\Zero G Registry\\.com.zerog.registry.xml");
            boolean boolFoundIAReg = f.exists();
            if (boolFoundIAReg)
            {
                IAHomeDir = "C:\\Program Files (x86)\\Zero G Registry\\.com.zerog.registry.xml";
                removeInstallAnywhereRegistry(productDir, IAHomeDir);
            }
            
            f = new File("C:\\Program Files\\Zero G Registry\\.com.zerog.registry.xml");
            boolFoundIAReg = f.exists();
            if (boolFoundIAReg)
            {
                IAHomeDir = "C:\\Program Files\\Zero G Registry\\.com.zerog.registry.xml";
                removeInstallAnywhereRegistry(productDir, IAHomeDir);
            }
        }
        else
        {
            String userHomeDir = System.getProperty("user.home");
            // A home directory of "/" is replaced with /var as the location of the registry file.
            if (userHomeDir.equals("/"))
            {
                IAHomeDir = "/var" + "/.com.zerog.registry.xml";
            }
            else
            {
                IAHomeDir = userHomeDir + "/.com.zerog.registry.xml";
            }
            removeInstallAnywhereRegistry(productDir, IAHomeDir);
        }

        //Delete all files in InstallAnywhere uninstall directory
        GeneralUtils.removeAllFilesAndFolders(uninstallDir, false);
    }
    
    /**
     * Copies each to-be-installed unit's lib directory into installDir/lib, the directory the
     * launcher scripts' ./lib classpath entries point at.
     */
    private void copyJarFiles(String installDir) throws Exception
    {
       //Add jar files from each installable unit's lib directory to the uninstall lib directory
       String dir = installDir+File.separator+"lib";
       InstallableUnit iu;
       InstallableUnits units = FindIUs.getIUs();
       
       for (int i=0; i<units.size(); i++)
       {
            iu = units.elementAt(i);
            
            String dirs = iu.getDir() + File.separator + "lib";
            GeneralUtils.copyDir(dirs, dir, true, 1);
            LogFile.Log(dirs +" copied to "+dir, 0);
       }
    }
    
    /**
     * Reads the whole registry file into sBuffer and then writes it back over the original. The
     * block of one named product is kept whole unless a line in it names installDir without a
     * separator-ese-separator segment after it. Inside <components>, each line naming installDir
     * is kept only when that segment follows it, and all other lines pass through unchanged.
     */
    private void removeInstallAnywhereRegistry(String installDir, String IARegistryFile)
    {
        //The registry is structured as follows:
        //    <xml>
        //      <product>
        //          <component></component>
        //          <component>
        //                 <sub-component></sub-component>
        //                 <sub-component></sub-component>
        //          </component>
        //      </product>
        //      <components>
        //          <component></component>
        //      </components>
        //    </xml>
        //
        //If the installdirectory exists in the product
        //    then delete entire product
        //    else
        //in components sections remove component if the installation directory matches
        
        BufferedReader bufLines = null;
        FileWriter fWriter = null;
        String line;
        String product = "";
        StringBuffer sBuffer;
        boolean boolProduct = false;
        boolean boolComponent = false; 
        String endlines = GeneralUtils.endLine();

        try 
        {
           bufLines = new BufferedReader(new FileReader(IARegistryFile));
           sBuffer = new StringBuffer();
           while((line = bufLines.readLine()) != null) 
           {
              // The named product's opening tag starts buffering into product; blocks of other
              // products are copied straight through by the final check below.
              if (line.contains("<product name=\"Infor_Enterprise_Server_Extensions\""))
              {
                  product = line + endlines;
                  continue;
              }
              
              // While product is non-empty, each line belongs to the named product's block.
              if (!product.equals(""))
              {
                  //in products
                  if (line.toLowerCase().contains(installDir.toLowerCase()))
                  {
                      //If /ese/ does not follow installDir then the product is dropped
                      int pos = line.toLowerCase().indexOf(installDir.toLowerCase())+installDir.length();
                      // Example with installDir /opt/app on Unix: a line holding /OPT/APP/bin
                      // matches case-insensitively and has no /ese/ after it, so the product is
                      // dropped, while /opt/app/ese/lib keeps it; the ese search itself is
                      // case-sensitive.
                      if (line.indexOf(File.separator+"ese"+File.separator, pos) < 0)
                      {
                          boolProduct = true;
                      }
                  }

                  // Lines are still collected after a drop is decided; at </product> the block is
                  // appended only if nothing marked it, and the flag resets for the next block.
                  product += line + endlines;
                  if (line.contains ("</product>"))
                  {
                      if (!boolProduct)
                      {
                          sBuffer.append(product);
                      }
                      boolProduct = false;
                      product = "";
                      continue;
                 }
              }

              //determine if in component section
              if (line.contains("<components"))
              {
                  // The <components and </components> lines themselves are always kept.
                  boolComponent = true;
                  sBuffer.append(line + endlines);
                  continue;
              }

              if (line.contains("</components>"))
              {
                  boolComponent = false;  
                  sBuffer.append(line + endlines);
                  continue;
              }

              if (boolComponent && line.toLowerCase().contains(installDir.toLowerCase()))
              {
                  //The line is kept only if /ese/ is found at or after this position
                  int pos = line.toLowerCase().indexOf(installDir.toLowerCase())+installDir.length();
                  // A component line naming installDir stays only when separator-ese-separator
                  // follows it, so entries for the directory itself are removed.
                  if (line.indexOf(File.separator+"ese"+File.separator, pos) >= 0)
                  {
                      sBuffer.append(line + endlines);
                  }
              }
              else if (boolComponent)
              {
                  sBuffer.append(line + endlines);
              }

               // Lines outside both a buffered product and the components section are copied
               // unchanged.
               if (product.equals("") && !boolComponent)
              {
                  sBuffer.append(line + endlines);

              }
           }

           //Write the file
           fWriter = new FileWriter(IARegistryFile);
           // Writing happens only after a complete read, so an IOException while reading leaves
           // the file as it was.
           fWriter.write(sBuffer.toString());
           fWriter.close();
           LogFile.Log(IARegistryFile+" updated", 0);
        }
        catch (IOException ex) 
        { 
                LogFile.Log(ex.getMessage(), 20, ex.getStackTrace());
        }
        finally
        {
            try
            {
                if (bufLines != null)
                {
                    bufLines.close();
                }
                if (fWriter != null)
                {
                    fWriter.close();
                }
            }
            catch (IOException ex) 
            {
                LogFile.Log(ex.getMessage(), 30, ex.getStackTrace());
            }
        }

    }
    
    //------------------------------------------------------------------------
    //---------------------------------------------------- checkUninstallActionsExist
    //------------------------------------------------------------------------

    public static boolean checkUninstallActionsExist(InstallerSupport m_support, InstallableUnit iu) {

        // Takes the first non-blank line after a bracketed header containing "Uninstall" in the
        // unit's UninstallActionList.txt, and returns true only when some frame action reports
        // exactly that class name.
        boolean bFound = false;
        BufferedReader bufInput = null;
        String classname = "";
        String listfile = iu.getDir() + File.separator + "UninstallActionList.txt";
        try {
            //Open the listfile to see if ready to process
            bufInput= new BufferedReader(new FileReader(listfile));
            String line = null;
            boolean boolUninstall = false;
            line = bufInput.readLine();
            while (line != null) {
                // Example: "[Install]", "A", "[Uninstall]", "", "com.x.Remove" skips A and the
                // blank line and yields com.x.Remove; a later header before any class line ends
                // the search, and "[PreUninstall]" also counts because contains is used.
                if (line.startsWith("[") && line.endsWith("]")) {
                    if (line.contains("Uninstall")){
                        boolUninstall = true;
                    }else {
                        if (boolUninstall) {
                            break;
                        }
                    }
                    line = bufInput.readLine();
                    continue;
                }
                // Lines before the Uninstall header and blank lines are skipped; the class line
                // itself is not trimmed, so trailing spaces would prevent a match.
                if (!boolUninstall || line.trim().equals("")) {
                    line = bufInput.readLine();
                } else {
                    classname = line;
                    break;
                }
            }
            bufInput.close();
        }
        catch(Exception ex)
        {
            // A missing or unreadable list file is logged, and the comparison below still runs
            // with classname unchanged.
            LogFile.Log(ex.getMessage(), 20, ex.getStackTrace());
            bFound = false;
        }
        finally
        {
            try 
            {
              if (bufInput != null)
              {
                  bufInput.close();
              }
            }
            catch (IOException ex) 
            {
               LogFile.Log("Cannot close " + listfile, 30);
            }
        }
          
        ESEAction action = null;
        Iterator<ESEAction> enumActions;
        BaseFrame frame = (BaseFrame)m_support.getFrame();
        // Frame actions are matched by getActionClassName with exact, case-sensitive equals.
        enumActions = frame.getActions().iterator();
        String className = null;
        while (enumActions.hasNext()) {
          action = enumActions.next();
          className = action.getActionClassName();
          if (className.equals(classname)) {
              bFound = true;
              break;
          }
      }
      
     return bFound;

    }

}
