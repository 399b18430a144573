/*
 * Final installer action that, on Windows and when TC_U_STARTOPTIONS_TOMCATMANAGER is 1, queues a
 * delayed command opening the Tomcat Manager internet shortcut. install only schedules it, and
 * uninstall does nothing.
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

public class StartTomcatManagerAction extends InstallerAction implements IFinalAction{
	
	/**
	 * If skip return true, install and uninstall is ignored
	 * @return default is false
	 */
	public boolean skip () {
		return false;
	}

	/**
	 * Start tomcat manager in browser
	 */
	public void install () throws Exception {
		if (GeneralUtils.isWindows())
			startTomcatManager ();
	}
	
	/**
	 * Nothing to do
	 */
	public void uninstall () {		
	}
	
	/**
	 * When TC_TOMCATVERSION is empty the folder falls back to apache-tomcat-<version> of the
	 * Tomcat unit, without the build, e.g. <shortcuts>/apache-tomcat-9.0/<label>.url opened
	 * through cmd /c. Failures are only logged.
	 */
	private void startTomcatManager () {
		try {
			if (!m_support.substitute ("TC_U_STARTOPTIONS_TOMCATMANAGER").equals ("1"))
				return;
			if (!GeneralUtils.isWindows())
				return;
			String tomcatVersion = m_support.substitute ("TC_TOMCATVERSION");
			if (tomcatVersion.equals (""))
			{
				InstallableUnit tomcatIU = FindExistingIUs.getExistingIU (m_support, "Tomcat");
				if (tomcatIU != null)
					tomcatVersion = "apache-tomcat-" + tomcatIU.getVersion ();
			}
			String shortcutDir = m_support.substitute ("BI_USER_SHORTCUTS");
			String tomcatManager = InstallerUtils.getLabel (m_support, "S_TOMCAT_MANAGER");
			String sCmdDelayed = "";
			String execApplication = shortcutDir + File.separator + tomcatVersion + File.separator + 
									 tomcatManager + ".url";
			String myCmd = "cmd /c \"" + execApplication + "\"";
			Vector v = m_support.getDelayedCommands ();
			LogFile.Log ("Delayed command: " + myCmd, 0);
			v.add (new ESCommand (myCmd, 
					null, null, true, 0L));
		} catch (Exception ex) {
			LogFile.Log (ex.getMessage(), 20, ex.getStackTrace());
		}
	}

	/**
	 * The same variable that startTomcatManager checks before queuing the command.
	 */
	public String getFinalActionName() {
		return "TC_U_STARTOPTIONS_TOMCATMANAGER";
	}

	public String getFinalActionDesc() {
		return "L_STARTOPTIONS_TOMCATMANAGER";
	}

	/**
	 * Offered only on Windows, matching install.
	 */
	public boolean showFinalAction() {
		if (GeneralUtils.isWindows())
			return true;
		else
			return false;
	}
}
