/*
 * Schedules the Tomcat manager shortcut to be opened on Windows when the
 * TC_U_STARTOPTIONS_TOMCATMANAGER variable is "1". install() calls startTomcatManager only on
 * Windows. That method resolves the Tomcat directory name, reads the HTTP port from that install's
 * server.xml, builds the .url shortcut path and appends a command for it to the support object's
 * delayed command list. getFinalActionName and getFinalActionDesc give the variable and label keys
 * for this final option, and showFinalAction offers it only on Windows.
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
	/**
	 * Return true if this action is to be skipped
	 * @return True if this action is to be skipped
	 */
	public boolean skip()
	{
		return false;
	}
	
	/**
	 * No need to have an uninstall - uninstalls nothing
	 */
	public void uninstall()
	{
	}
	
	/**
	 * Enables start option of Tomcat manager
	 * @throws Exception not required
	 */
	public void install() throws Exception {
		if(GeneralUtils.isWindows())
		{
			startTomcatManager();
		}
	}	
	
	private void startTomcatManager() {
		try {
			Vector commands = null;
			ESCommand command;
			if(m_support.substitute("TC_U_STARTOPTIONS_TOMCATMANAGER").equals("1")
					&& GeneralUtils.isWindows()) {
				String tomcatdir = m_support.substitute("TC_TOMCATVERSION");
				// An empty TC_TOMCATVERSION falls back to the installed Tomcat unit, e.g. version
				// 9.0 gives "apache-tomcat-9.0"; if no unit is found, tomcatdir stays empty and
				// the paths skip that level.
				if(tomcatdir.equals("")){
					InstallableUnit iu = FindExistingIUs.getExistingIU(m_support, "Tomcat");
					if( iu != null )
						tomcatdir = "apache-tomcat-" + iu.getVersion();
				}
				String installDir = m_support.substitute("BI_USER_INSTALL_DIR");
				String shortcutsDir = m_support.substitute("BI_USER_SHORTCUTS");
				String configFile = installDir + "/" + tomcatdir + "/conf/server.xml";
				String serverXML =  GeneralUtils.fixFileName(configFile);
				String portValue = InstallTomcatAction.getPortNumber(serverXML,"TC_HTTP_PORT");
				// The shortcut name is the localized manager label plus the port, e.g. " (on port
				// 8080)".
				String startFileSuffix = InstallerUtils.getLabel(m_support,"S_TOMCAT_MANAGER") + " (on port " + portValue + ")";
				String cmdsuffix = "";
				
			    String cmdName = shortcutsDir + File.separator + tomcatdir + File.separator + 
			    		startFileSuffix + ".url";            
				commands = m_support.getDelayedCommands();
				// Running the .url file through cmd /c with doubled quotes keeps a path containing
				// spaces together as one argument.
				cmdName = "cmd /c \"\"" + cmdName + "\"\"";
				
				LogFile.Log("Delayed command: " + cmdName, 0);
			    command = new ESCommand(cmdName, null, null,true, 0L);
			    commands.add(command);
									
			}
		} catch (Exception e) {
			// Failures are only logged, so install() does not throw from this step.
			LogFile.Log(e.getMessage(), 20, e.getStackTrace());
		}
		
	}
	
	public String getFinalActionName()
	{
		return "TC_U_STARTOPTIONS_TOMCATMANAGER";
	}

	public String getFinalActionDesc()
	{
		return "L_STARTOPTIONS_TOMCATMANAGER";
	}
	
	public boolean showFinalAction()
	{
		if(GeneralUtils.isWindows())
			return true;			
		else
			return false;
	}
}
