/*
 * Registers or removes the Tomcat Windows service by running batch scripts from the bin folder of
 * the Tomcat directory under the install directory. The skip method decides whether the action
 * runs at all. As a result, install is reached only on Windows when service mode was chosen, and
 * uninstall only on Windows. A failing install script is only logged, while a failing or timed-out
 * uninstall script raises an exception.
 */
package com.branerix.install.tomcat;

import com.branerix.install.InstallerAction;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.LogFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InstallServiceAction extends InstallerAction { 

	@Override
	public boolean skip() {
		// Returning false means the action runs. On uninstall this holds for any Windows system;
		// on install it also needs TOMCAT_U_TOMCATASSERVICE to be exactly "1", so "0" or an empty
		// value skips.
		if (m_support.isUninstall()) {
			if(GeneralUtils.isWindows()) {
				return false;
			}
		} else {
			String installAsService = m_support.substitute("TOMCAT_U_TOMCATASSERVICE");
			if(installAsService.equals("1") && GeneralUtils.isWindows()) {
				return false;
			}
		}
		return true;
	}


	@Override
	public void install() throws Exception {
		String installDir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
		String version = m_support.substitute("TOMCAT_TOMCATVERSION");
		String tomcatDir = installDir + File.separator + version;
		File currentDir = new File(tomcatDir + File.separator + "bin");
		
		
		String cmd = GeneralUtils.fixFileName(tomcatDir + "\\bin\\installTomcatService.bat");
		LogFile.Log("Command: " + cmd, 0);			
		List output = new ArrayList();
		// The output list is filled by executeCmd and read below only when the return code is
		// non-zero.
		int rc = GeneralUtils.executeCmd(cmd, null, currentDir, true, 0L, output);
			
		if (rc != 0) {
			String str = cmd;
			// The first two captured output lines are added to the log text only when at least two
			// exist and the second is non-empty; the method still returns normally.
			if ((output != null) && (output.size() > 1) && (!((String)output.get(1)).isEmpty())) {
				str = cmd + " " + (String)output.get(0) + " " + (String)output.get(1);
			}

			LogFile.Log("Command failed:" + str, 30);
		}
	}


	@Override
	public void uninstall() throws Exception {
		String serviceName = m_support.substitute("TOMCAT_SERVICE_NAME");
		// When the service is not registered, no script runs and no error is raised.
		if (GeneralUtils.serviceExists(serviceName, m_support)) {
			String installDir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
			String version = m_support.substitute("TOMCAT_TOMCATVERSION");

			String cmd = GeneralUtils.fixFileName(installDir + "/" + version + "/bin/uninstallTomcatService.bat");
			LogFile.Log("Command: " + cmd, 0);			
			// The timeout is 5 × 60 × 1000 = 300000 ms, which is the 300 seconds quoted in the
			// message below.
			int rc = GeneralUtils.executeCmd(cmd, null, null, true, 5L * 60 * 1000);
			// -10001 is returned when the command timed out
			if (rc == -10001) {
				String msg = "Waited more than 300 seconds for command to complete. " + cmd;
				LogFile.Log(msg, 20);
				throw new Exception(msg);
			} else if (rc != 0) {
				String msg = "Error in command " + cmd;
				LogFile.Log(msg, 20);
				throw new Exception(msg);
			}

		}
	}
}
