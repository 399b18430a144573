/*
 * Registers or removes the Tomcat Windows service by running the batch scripts in the Tomcat bin
 * folder under the install directory. skip limits it to Windows, and for installation also to
 * TC_U_TOMCATASSERVICE being "1".
 */
package com.branerix.install.tomcat;

import com.branerix.install.InstallerAction;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.LogFile;

import java.io.File;

public class InstallServiceAction extends InstallerAction
{
  @Override
  public boolean skip()
  {
    // On uninstall it runs on any Windows system, and uninstall then checks whether the service
    // exists.
    if (m_support.isUninstall())
    {
      if (GeneralUtils.isWindows())
      {
        return false;
      }
    }
    else if (m_support.substitute("TC_U_TOMCATASSERVICE").equals("1") && GeneralUtils.isWindows())
    {
      return false;
    }
    return true;
  }

  /**
   * Installs the Windows service.
   * @throws Exception
   */
  @Override
  public void install() throws Exception
  {
    String command = "";
    String tomcatDirExe = "";
    String destinationDirectory = m_support.substitute("BI_USER_INSTALL_DIR");
    String tomcatVersion = m_support.substitute("TC_TOMCATVERSION");
    String tomcatDir = destinationDirectory + File.separator + tomcatVersion;
    // The script path is <install dir>/<TC_TOMCATVERSION>/bin/installTomcatService.bat.
    tomcatDirExe = GeneralUtils.fixFileName(tomcatDir + "\\bin\\installTomcatService.bat");
    command = tomcatDirExe;
    LogFile.Log("Command: " + command, 0);
    GeneralUtils.executeCmd(command, null, null, true, 0L);
  }
  @Override
  public void uninstall() throws Exception
  {
    String uninstallArgs = "";
    String tomcatDirExe = "";
    boolean serviceRegistered = GeneralUtils.serviceExists(
                                  m_support.substitute("TC_SERVICE_NAME"), m_support);
    // No script runs when no service named TC_SERVICE_NAME is registered.
    if (serviceRegistered)
    {
      String destinationDirectory = m_support.substitute("BI_USER_INSTALL_DIR");
      String tomcatVersion = m_support.substitute("TC_TOMCATVERSION");
      tomcatDirExe = GeneralUtils.fixFileName(destinationDirectory + "/" + tomcatVersion + "/bin/uninstallTomcatService.bat");
      uninstallArgs = tomcatDirExe;
      LogFile.Log("Command: " + uninstallArgs, 0);
      GeneralUtils.executeCmd(uninstallArgs, null, null, true, 0L);
    }
  }
}
