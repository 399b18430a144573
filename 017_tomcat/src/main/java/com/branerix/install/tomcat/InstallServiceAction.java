/*
 * Runs the Tomcat Windows service scripts: installTomcatService.bat on install and
 * uninstallTomcatService.bat on uninstall, both found in the bin folder under
 * INSTALLER_USER_INSTALL_DIR plus TOMCAT_TOMCATVERSION. skip limits both paths to Windows, and
 * limits install to runs where the user chose a service installation.
 */
package com.branerix.install.tomcat;

import com.branerix.install.InstallerAction;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.LogFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InstallServiceAction extends InstallerAction {

    /**
     * Returns false (run) in two cases only: any uninstall on Windows, or an install on Windows
     * with TOMCAT_U_TOMCATASSERVICE exactly "1". Every other case returns true, including all
     * non-Windows runs.
     */
    public boolean skip() {
        if (m_support.isUninstall()) {
            if (GeneralUtils.isWindows()) { // uninstalling on Windows
                return false;
            }
        }
        else {
            if (m_support.substitute("TOMCAT_U_TOMCATASSERVICE").equals("1")) { // is this a service installation
                if (GeneralUtils.isWindows()) {
                    return false;
                }
            }
        }
        return true;
    }

    public void install() throws Exception {
        String cmd = "";
        String iFolder = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
        String tomcatVersion = m_support.substitute("TOMCAT_TOMCATVERSION");
        String tomcatDir = iFolder + File.separator + tomcatVersion;
        File cmdDir = new File(tomcatDir + File.separator + "bin");

        // call installTomcatService.bat
        cmd = GeneralUtils.fixFileName(tomcatDir + "\\bin\\installTomcatService.bat");
        LogFile.Log("Command: " + cmd, 0);
        // executeCmd fills this list. On failure its first two entries join the log message only
        // when there are at least two and the second is non-empty.
        List result = new ArrayList();
        int ret = GeneralUtils.executeCmd(cmd, null, cmdDir, true, 0L, result);
        // A non-zero exit is only logged and install does not throw, so the installer goes on
        // after a failed service registration.
        if (ret != 0) {
            String msg = cmd;
            if (result != null && result.size() > 1 && !((String) (result.get(1))).isEmpty()) {
                msg = cmd + " " + (String) (result.get(0)) + " " + (String) (result.get(1));
            }
            LogFile.Log("Command failed:" + msg, 30);
        }
    }

    public void uninstall() throws Exception {
        String serviceName = m_support.substitute("TOMCAT_SERVICE_NAME");
        // With no service under TOMCAT_SERVICE_NAME, uninstall does nothing.
        if (GeneralUtils.serviceExists(serviceName, m_support)) {
            String iFolder = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
            String tomcatVersion = m_support.substitute("TOMCAT_TOMCATVERSION");
            String cmd = GeneralUtils.fixFileName(iFolder + "/" + tomcatVersion + "/bin/uninstallTomcatService.bat");
            LogFile.Log("Command: " + cmd, 0);
            // The 300000 limit matches the 300 seconds named in the timeout message.
            int iRet = GeneralUtils.executeCmd(cmd, null, null, true, 300000L);
            // -10001 signals that the command timed out
            if (iRet == -10001) {
                String strLog = "Waited more than 300 seconds for command to complete. " + cmd;
                Exception exc = new Exception(strLog);
                LogFile.Log(strLog, 20, exc.getStackTrace());
                throw exc;
            }
            else if (iRet != 0) {
                String strLog = "Error in command " + cmd;
                Exception exc = new Exception(strLog);
                LogFile.Log(strLog, 20, exc.getStackTrace());
                throw exc;
            }
        }
    }
}
