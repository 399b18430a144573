/*
 * Starts Tomcat at the end of both install and uninstall, as a final option the user can tick. The
 * showFinalAction method decides whether the option is offered, and startTomcat reads the user's
 * choice and the service setting to pick how to start. On Windows it runs a batch file directly;
 * elsewhere it writes a small ksh wrapper into bin and runs that. Any exception is logged inside
 * startTomcat and never reaches the caller, so install and uninstall do not fail because of it.
 */
package com.branerix.install.tomcat;

import com.branerix.install.IFinalAction;
import com.branerix.install.InstallerAction;
import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.LogFile;

import java.io.File;
import java.io.FileWriter;

public class StartTomcatAction extends InstallerAction implements IFinalAction {

	@Override
	public boolean skip() {
		return false;
	}

	@Override
	public void install() throws Exception {
		startTomcat();
	}

	@Override
	public void uninstall() {
		startTomcat();
	}

	@Override
	public String getFinalActionName() {
		return "TOMCAT_STARTOPTIONS_TOMCAT";
	}

	@Override
	public String getFinalActionDesc() {
		return "L_STARTOPTIONS_TOMCAT";
	}

	@Override
	public boolean showFinalAction() {
		String opt = m_support.substitute("INSTALLER_CHOSEN_INSTALL_FEATURE_LIST");
		boolean showTomcat = false;
		// Each comma-separated feature is compared exactly and case-sensitively; an existing unit
		// keyed Tomcat found by FindExistingIUs also turns the option on.
		String[] features = opt.split(",");
		for (int i = 0; i < features.length; i++) {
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

	private void startTomcat() {
		String startTomcatOnReboot = m_support.substitute("TOMCAT_STARTOPTIONS_TOMCAT");
		// An empty or "0" choice means no start was requested.
		if (startTomcatOnReboot.isEmpty() || startTomcatOnReboot.equals("0")) {
			return;
		}

		String installDir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
		try {
			String version = m_support.substitute("TOMCAT_TOMCATVERSION");
			// An empty version falls back to the stored unit, so unit version V gives the folder
			// apache-tomcat-V; with no unit the version part of the path stays empty.
			if (version.equals("")) {
				InstallableUnit iu = FindExistingIUs.getExistingIU(m_support, "Tomcat");
				if (iu != null) {
					version = "apache-tomcat-" + iu.getVersion();
				}
			}
				
			String binDir = installDir + File.separator + version + File.separator + "bin";
			String value = m_support.substitute("TOMCAT_U_TOMCATASSERVICE");
			String cmd = "";
			if (GeneralUtils.isWindows()) {
				// "0" runs startupTomcat.bat and "1" runs startService.bat; any other value runs
				// nothing. The quotes keep a path with spaces as one argument.
				if (value.equals("0")) {
					String fileName = binDir + File.separator + "startupTomcat.bat";
					cmd = "\"" + fileName + "\"";
					LogFile.Log("Command: " + cmd, 0);					
					GeneralUtils.executeCmd(cmd, null, null, true, 0L);
				} else if (value.equals("1")) {
					String fileName = binDir + File.separator + "startService.bat";
					cmd = "\"" + fileName + "\"";
					LogFile.Log("Command: " + cmd, 0);					
					GeneralUtils.executeCmd(cmd, null, null, true, 0L);
				}
			} else {
				String dSpaceScriptName = binDir + File.separator + "esestartup.sh";
				String tomcatStartupScriptName = binDir + File.separator + "startup.sh";
				// The wrapper changes into bin, runs startup.sh with ksh, and then deletes itself
				// with its last line.
				FileWriter fw = new FileWriter(dSpaceScriptName);
				String line = "cd " + binDir + GeneralUtils.endLine();
				line = line + "ksh " + tomcatStartupScriptName + GeneralUtils.endLine();
				line = line + "rm " + dSpaceScriptName + GeneralUtils.endLine();

				fw.write(line);
				fw.close();

				cmd = "ksh " + dSpaceScriptName;
				LogFile.Log("Command: " + cmd, 0);				
				GeneralUtils.executeCmd(cmd, null, null, true, 0L);
			}
		} catch (Exception e) {
			LogFile.Log(e.getMessage(), 20, e.getStackTrace());
		}
	}
}
