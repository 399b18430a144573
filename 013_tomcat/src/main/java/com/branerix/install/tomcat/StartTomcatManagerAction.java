/*
 * Offers a final option that queues a command on the Tomcat Manager shortcut, on Windows only.
 * Both skip and install depend on the platform and on showFinalAction, so nothing happens
 * elsewhere, and uninstall does nothing. When the option is ticked, startTomcatManager builds the
 * path of a .url file named after the HTTP port read from server.xml. It then adds a cmd /c
 * command for that file to the delayed commands of the support object instead of running it now.
 */
package com.branerix.install.tomcat;

import com.branerix.install.IFinalAction;
import com.branerix.install.InstallerAction;
import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.utils.ESCommand;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.io.File;
import java.util.Vector;

public class StartTomcatManagerAction extends InstallerAction implements IFinalAction {

	@Override
	public boolean skip() {
		// Windows only
		if (!showFinalAction()) {
			return true;
		}
		return false;
	}

	@Override
	public void install() throws Exception {
		if (GeneralUtils.isWindows()) {
			startTomcatManager();
		}
	}

	@Override
	public void uninstall() {
	}

	@Override
	public String getFinalActionName() {
		return "TOMCAT_U_STARTOPTIONS_TOMCATMANAGER";
	}

	@Override
	public String getFinalActionDesc() {
		return "L_STARTOPTIONS_TOMCATMANAGER";
	}

	@Override
	public boolean showFinalAction() {

		if (GeneralUtils.isWindows()) {// Windows only
			String opt = m_support.substitute("INSTALLER_CHOSEN_INSTALL_FEATURE_LIST");
			boolean showTomcat = false;
			String[] features = opt.split(",");
			for (int i = 0; i < features.length; i++) {
				// This is the same rule as for the Tomcat start option: an exact feature-name
				// match, or an existing Tomcat unit.
				if ("Tomcat".equals(features[i])) {
					showTomcat = true;
					break;
				}
			}
			if (FindExistingIUs.getExistingIUs().containsValue("Key", "Tomcat") != null) {
				showTomcat = true;
			}

			return showTomcat;
		}
		return false;
	}

	private void startTomcatManager() {
		try {
			String startTomcatManagerOnReboot = m_support.substitute("TOMCAT_U_STARTOPTIONS_TOMCATMANAGER");

			// Only the exact value "1" enables it; the Windows test repeats the guard in install.
			if (startTomcatManagerOnReboot.equals("1") && (GeneralUtils.isWindows())) {
				String version = m_support.substitute("TOMCAT_TOMCATVERSION");
				if (version.equals("")) {
					InstallableUnit iu = FindExistingIUs.getExistingIU(m_support, "Tomcat");
					if (iu != null) {
						version = "apache-tomcat-" + iu.getVersion();
					}
				}

				String installDir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
				String programGroup = m_support.substitute("INSTALLER_USER_SHORTCUTS");

				String xmlFileName = GeneralUtils
						.fixFileName(installDir + "/" + version + "/conf/server.xml");
				// The port is read from server.xml on disk, so with port 8080 the link name ends
				// in " (on port 8080)".
				String httpPort = InstallTomcatAction.getPortNumber(
						xmlFileName, InstallTomcatAction.WebserverPorts.HTTP_PORT);

				
				String linkName = InstallerUtils.getLabel(m_support, "S_TOMCAT_MANAGER") +  " (on port " + httpPort + ")";

				String home = "";

				String uriFileName = programGroup + File.separator + version
						+ File.separator + linkName + ".url";
				// The doubled quotes wrap the whole path, so a path with spaces stays one item for
				// cmd /c.
				String cmd = "cmd /c \"\"" + uriFileName + "\"\"";
				
				Vector delayedCommands = m_support.getDelayedCommands();
				LogFile.Log("Delayed command: " + cmd, 0);		
				// The command goes into a list held by m_support, so it runs only when that list
				// is processed later, not here.
				delayedCommands.add(new ESCommand(cmd, null, null, true, 0L));
			}
		} catch (Exception e) {
			LogFile.Log(e.getMessage(), 20, e.getStackTrace());
		}
	}
}
