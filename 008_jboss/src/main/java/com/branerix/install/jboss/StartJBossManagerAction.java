/*
 * Final action, on Windows only, that opens the JBoss manager shortcut after installation.
 * showFinalAction offers it when JBoss is chosen or already installed. install then checks the
 * user's flag and reads the management HTTP port from standalone.xml. From that it derives the
 * name of the .url shortcut under the JBoss shortcuts folder and queues a command that opens the
 * shortcut on the support object's delayed-command list rather than running it at once. Uninstall
 * does nothing.
 */
package com.branerix.install.jboss;

import com.branerix.install.IFinalAction;
import com.branerix.install.InstallerAction;
import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.utils.ESCommand;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.io.File;
import java.util.Vector;

public class StartJBossManagerAction extends InstallerAction implements IFinalAction
{
	public boolean skip()
	{
		if (! showFinalAction())
		{
			return true;
		}
		return false;
	}

	public StartJBossManagerAction()
	{
	}

	public void install() throws Exception
	{
		// Other platforms get no action, and startJBossManager checks the platform again itself.
		if (GeneralUtils.isWindows())
		{
			startJBossManager();
		}
	}

	public void uninstall()
	{
	}

	private void startJBossManager()
	{
		try
		{
			String startJBossManager = m_support.substitute(JBossProperties.U_STARTOPTIONS_JBOSS_MANAGER);
			// Only the exact value 1 enables the step; any other value, including empty, leaves
			// the delayed list untouched.
			if (startJBossManager.equals("1") && GeneralUtils.isWindows())
			{
				String shortCutsDir = m_support.substitute("INSTALLER_USER_SHORTCUTS");
				String installDir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");

				// Make sure we have the names of our installed IUs
				FindExistingIUs.readExistingIUs(m_support, installDir);

				String installJBossDir = InstallJBossAction.getJBossDir(m_support);
				String standaloneFile = installJBossDir +
						File.separator + "standalone" +
						File.separator + "configuration" +
						File.separator + "standalone.xml";
				// The port read here is part of the shortcut's file name, so a different port in
				// standalone.xml gives a different target file.
				String managementHttpPort = InstallJBossAction.getPortNumber(standaloneFile, InstallJBossAction.WebserverPorts.MANAGEMENT_HTTP_PORT);

				String linkName = InstallerUtils.getLabel(m_support, "S_JBOSS_MANAGER")
						+ " (on port " + managementHttpPort + ")";
				String linkType = "";

				// Example: a shortcuts dir of C:\Menu and a label of JBoss Manager with port 9990
				// give C:\Menu\JBoss\JBoss Manager (on port 9990).url.
				String targetFile = shortCutsDir
						+ File.separator + "JBoss"
						+ File.separator + linkName + ".url";

				String command = "cmd /c " + "\"\"" + targetFile + "\"\""; //Double quoted so paths containing spaces and special characters work.

				// The command is only appended to the vector returned by getDelayedCommands;
				// nothing is executed in this method.
				Vector<ESCommand> eseCommandVector = m_support.getDelayedCommands();
				LogFile.Log("Delayed command: " + command, 0);
				eseCommandVector.add(new ESCommand(command, null, null, true, 0));
			}
		} 
		catch (Exception e)
		{
			LogFile.Log(e.getMessage(), 20, e.getStackTrace());
		}
		return;
	}

	@Override
	public String getFinalActionName()
	{
		return JBossProperties.U_STARTOPTIONS_JBOSS_MANAGER;
	}

	@Override
	public String getFinalActionDesc()
	{
		return "L_STARTOPTIONS_JBOSSMANAGER";
	}

	@Override
	public boolean showFinalAction()
	{
		// Non-Windows always answers false, which makes skip return true there.
		if (GeneralUtils.isWindows())
		{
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
			if (FindExistingIUs.getExistingIUs().containsValue("Key", "JBoss") != null)
			{
				showAction = true;
			}
			return showAction;
		}
		return false;
	}
}
