/*
 * Hands the installation and removal of the LN UI unit to an action for one web server. install
 * reads the LNUI_U_WEBSERVER variable, falling back to the installer's web server selection, and
 * runs the Tomcat or JBoss action on the same support object. uninstall instead chooses the action
 * from the current unit's dependency string.
 */
package com.branerix.install.lnui;

import com.branerix.install.InstallerAction;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.webserver.WebserverSelection;

public class InstallLNUIAction extends InstallerAction {
	private String webserver = "";

	@Override
	public boolean skip() {		
		return false;
	}

	
	@Override
	public void install() throws Exception {	
		
		webserver = m_support.substitute("LNUI_U_WEBSERVER"); 
		if (webserver.isEmpty()) webserver = String.valueOf(WebserverSelection.GetSelectedWebserver(m_support));
			
		// The comparisons are exact string matches, so any value other than these two leaves
		// install doing nothing.
		if (webserver.equals("WEBSERVER_TOMCAT")) {
			InstallLNUIWithTomcatAction installLNUIWithTomcatAction = new InstallLNUIWithTomcatAction();
			// setSupport has to come before install, because the delegate's hooks read m_support.
			installLNUIWithTomcatAction.setSupport(m_support);
			installLNUIWithTomcatAction.install();
		}
		if (webserver.equals("WEBSERVER_JBOSS")) {
			InstallLNUIWithJBossAction installLNUIWithJBossAction = new InstallLNUIWithJBossAction();
			installLNUIWithJBossAction.setSupport(m_support);	        
			installLNUIWithJBossAction.install();
		}
	}		
	
	@Override
	public void uninstall() throws Exception {
		InstallableUnit iu = m_support.getCurrentIU();
		String dependencies = iu.getDepends();		
		// JBoss is tested first, so a dependency string that names both servers is uninstalled as
		// JBoss.
		if (dependencies.contains("JBoss")) {
			InstallLNUIWithJBossAction installLNUIWithJBossAction = new InstallLNUIWithJBossAction();
			installLNUIWithJBossAction.setSupport(m_support);	  
			installLNUIWithJBossAction.uninstall();
		} else if (dependencies.contains("Tomcat")) {
			InstallLNUIWithTomcatAction installLNUIWithTomcatAction = new InstallLNUIWithTomcatAction();
			installLNUIWithTomcatAction.setSupport(m_support);	  
			installLNUIWithTomcatAction.uninstall();  
		}
	}
}
