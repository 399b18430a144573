/*
 * Builds the HTML summary entry for the Tomcat feature, shown only when the chosen feature list
 * mentions "Tomcat". It reads localized labels and the current substituter values, writes a bold
 * underlined heading, then adds one line per setting through InstallSummaryPanel.addLine. Service
 * name, display name and the run-as-service flag appear only on Windows; the HTTP, AJP and
 * shutdown ports always appear.
 */
package com.branerix.install.tomcat;

import com.branerix.install.base.BaseSummaryAction;
import com.branerix.install.panels.InstallSummaryPanel;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallerUtils;

public class SummaryAction extends BaseSummaryAction
{
	/**
	* Returns the html text for this feature's summary entry.
	* @param szFontColor The color to use for the fonts.
	* @return The summary string for this feature.
	*/
	public String getSummaryText( String szFontColor )
	{
		String chosenIUs = m_support.substitute( "BI_CHOSEN_INSTALL_FEATURE_LIST" );
		String szHTMLText = "";
		
		// This is a substring test, so any feature name containing "Tomcat" matches; with no match
		// the method returns an empty string.
		if(chosenIUs.contains("Tomcat"))
		{
			String szLabel1 = InstallerUtils.getLabel( m_support, "L_SUM_TOMCATSETTINGS" );
			String szServiceId = InstallerUtils.getLabel(m_support,"L_SUM_TOMCATSERVICE");
			String szServiceDispId = InstallerUtils.getLabel(m_support,"L_SUM_TOMCATSERVICEDISP");
			String szAsService = InstallerUtils.getLabel(m_support,"L_SUM_TOMCATASSERVICE");
			String szHttpPort = InstallerUtils.getLabel(m_support,"L_SUM_HTTP_PORT");
			String szAjpPort = InstallerUtils.getLabel(m_support,"L_SUM_AJP_PORT");
			String szShutdownPort = InstallerUtils.getLabel(m_support,"L_SUM_SHUTDOWN_PORT");
			
			String szServiceIdVal = m_support.substitute( "TC_SERVICE_NAME" );
			String szServiceDispIdVal = m_support.substitute( "TC_SERVICE_DISPLAYNAME" );
			String szAsServiceVal = m_support.substitute( "TC_U_TOMCATASSERVICE" );
			// Only "0" shows as "no"; any other value, including an empty one, shows as "yes".
			if (szAsServiceVal.equals("0"))
				szAsServiceVal = "no";
			else
				szAsServiceVal = "yes";
			String szHttpPortVal = m_support.substitute( "TC_U_HTTP_PORT" );
			String szAjpPortVal = m_support.substitute( "TC_U_AJP_PORT" );
			String szShutdownPortVal = m_support.substitute( "TC_U_SHUTDOWN_PORT" );
	
			szHTMLText = "<font size=\"4\" color=\"" + szFontColor + "\" face=" + InstallerUtils.GENFONTFACE + "\"><b><u>" + szLabel1 + "</u></b></font>" + "<br>";
			if(GeneralUtils.isWindows())
			{
				szHTMLText += InstallSummaryPanel.addLine(szServiceId,szServiceIdVal);
				szHTMLText += InstallSummaryPanel.addLine(szServiceDispId,szServiceDispIdVal);
				szHTMLText += InstallSummaryPanel.addLine(szAsService,szAsServiceVal);
			}
			szHTMLText += InstallSummaryPanel.addLine(szHttpPort,szHttpPortVal);
			szHTMLText += InstallSummaryPanel.addLine(szAjpPort,szAjpPortVal);
			szHTMLText += InstallSummaryPanel.addLine(szShutdownPort,szShutdownPortVal);
	
		}
		return szHTMLText;
	}

	public String getKey()
	{
		return "Tomcat";
	}
}
