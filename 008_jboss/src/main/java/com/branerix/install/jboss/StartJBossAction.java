/*
 * Final installer action that runs the JBoss start script when the start-option flag is set.
 * showFinalAction decides visibility from the chosen feature list and already installed units, and
 * skip inverts it. Both install and uninstall go through startJBoss. That method picks a batch or
 * ksh script by platform and runs it from the JBoss folder under the user install directory,
 * logging failures instead of throwing them.
 */
package com.branerix.install.jboss;

import com.branerix.install.IFinalAction;
import com.branerix.install.InstallerAction;
import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.LogFile;

import java.io.File;

public class StartJBossAction extends InstallerAction implements IFinalAction
{
	public boolean skip()
	{
		if (! showFinalAction())
		{
			return true;
		}
		return false;
	}

	public StartJBossAction()
	{
	}

	public void install() throws Exception
	{
		startJBoss();
	}

	public void uninstall()
	{
		startJBoss();
	}

	@Override
	public String getFinalActionName()
	{
		return JBossProperties.STARTOPTIONS_JBOSS;
	}

	@Override
	public String getFinalActionDesc()
	{
		return "L_STARTOPTIONS_JBOSS";
	}

	@Override
	public boolean showFinalAction()
	{
		// The list is split on commas and compared exactly, so only a feature named JBoss, not one
		// merely containing it, turns the action on.
		String features = m_support.substitute("INSTALLER_CHOSEN_INSTALL_FEATURE_LIST");

		String[] chosenFeatures = features.split(",");
		boolean showAction = false;
		for (int i = 0; i < chosenFeatures.length; i++) {
			if ("JBoss".equals(chosenFeatures[i]))
			{
				showAction = true;
				break;
			}
		}
		// Also show the action if JBoss is already installed
		if (FindExistingIUs.getExistingIUs().containsValue("Key", "JBoss") != null)
		{
			showAction = true;
		}
		return showAction;
	}

	private void startJBoss()
	{
		// An empty or 0 flag returns here without running anything.
		String startJBoss = m_support.substitute(JBossProperties.STARTOPTIONS_JBOSS);
		if (startJBoss.isEmpty() || startJBoss.equals("0"))
		{
			return;
		}
		
		// Example: an install directory of /opt/app gives /opt/app/JBoss as the script's working
		// directory, using the platform's separator.
		String installJBossDir = m_support.substitute("INSTALLER_USER_INSTALL_DIR") + File.separator + "JBoss";

		try {
			if (GeneralUtils.isWindows())
			{
				String command = "cmd /c eseJBoss_start.bat";
				
				LogFile.Log("Command: " + command, 0);
				GeneralUtils.executeCmd(command, null, new File(installJBossDir), false, 0);	
			}
			else
			{
				String command = "ksh " + "eseJBoss_start.sh";
				
				LogFile.Log("Command: " + command, 0);
				GeneralUtils.executeCmd(command, null, new File(installJBossDir), false, 0);
			}
		} 
		catch (Exception e) {
			// Errors from running the script are logged at level 20 with the stack trace and
			// swallowed, so a failing script does not abort install or uninstall.
			LogFile.Log(e.getMessage(), 20, e.getStackTrace());
		}
		return;
	}
}
