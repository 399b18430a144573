/*
 * Builds the Tomcat section of the install summary as HTML from labels and the values the user
 * entered. The getKey method names the section. The getSummaryText method returns an empty string
 * when Tomcat is absent from the chosen features.
 */
package com.branerix.install.tomcat;

import com.branerix.install.base.BaseSummaryAction;
import com.branerix.install.panels.InstallSummaryPanel;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallerUtils;

public class SummaryAction extends BaseSummaryAction {

	@Override
	public String getKey() {
		return "Tomcat";
	}

	@Override
	public String getSummaryText(String separator) {
		String opt = m_support.substitute("INSTALLER_CHOSEN_INSTALL_FEATURE_LIST");
		String result = "";
		
		// This is a substring test on the raw comma-separated list, so any feature name containing
		// Tomcat also produces the section.
		if (opt.contains("Tomcat")) {
			String lblSettings = InstallerUtils.getLabel(m_support, "L_SUM_TOMCATSETTINGS");
			String lblService = InstallerUtils.getLabel(m_support, "L_SUM_TOMCATSERVICE");
			String lblDispService = InstallerUtils.getLabel(m_support, "L_SUM_TOMCATSERVICEDISP");
			String lblInstallAsService = InstallerUtils.getLabel(m_support, "L_SUM_TOMCATASSERVICE");
			
			String lblHttp = InstallerUtils.getLabel(m_support, "L_SUM_HTTP_PORT");
			String lblAjp = InstallerUtils.getLabel(m_support, "L_SUM_AJP_PORT");
			String lblShutdown = InstallerUtils.getLabel(m_support, "L_SUM_SHUTDOWN_PORT");

			String strService = m_support.substitute("TOMCAT_SERVICE_NAME");
			String dispService = m_support.substitute("TOMCAT_SERVICE_DISPLAYNAME");
			String installAsService = m_support.substitute("TOMCAT_U_TOMCATASSERVICE");
			// Only "0" shows no; any other value, including an empty one, shows yes.
			if (installAsService.equals("0")) {
				installAsService = "no";
			} else {
				installAsService = "yes";
			}

			String httpPort = m_support.substitute("TOMCAT_U_HTTP_PORT");
			String ajxPort = m_support.substitute("TOMCAT_U_AJP_PORT");
			String shutdownPort = m_support.substitute("TOMCAT_U_SHUTDOWN_PORT");
						
			// The heading is rendered at LARGE size and followed by a line break; the lines below
			// are wrapped separately at NORMAL size.
			String settingsSummary = GeneralUtils.getHTMLText(lblSettings, separator, InstallerUtils.GENFONTFACE, InstallerUtils.LARGE, true, false, true);
			settingsSummary = settingsSummary + "<br>";
			
			String settingsList = "";

			// Service name, display name and the service choice appear only on Windows, while the
			// three port lines always appear.
			if (GeneralUtils.isWindows()) {
				settingsList += InstallSummaryPanel.addLine(lblService, strService);
				settingsList += InstallSummaryPanel.addLine(lblDispService, dispService);
				settingsList += InstallSummaryPanel.addLine(lblInstallAsService, installAsService);
			}

			settingsList += InstallSummaryPanel.addLine(lblHttp, httpPort);
			settingsList += InstallSummaryPanel.addLine(lblAjp, ajxPort);
			settingsList += InstallSummaryPanel.addLine(lblShutdown, shutdownPort);

			settingsList = GeneralUtils.getHTMLText(settingsList, separator, InstallerUtils.GENFONTFACE, InstallerUtils.NORMAL, false, false, false);

			result = settingsSummary + settingsList;
		}

		return result;
	}
}
