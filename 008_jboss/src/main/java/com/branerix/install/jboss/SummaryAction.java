/*
 * Builds the JBoss section of the installation summary as HTML: a heading, the install directory,
 * then one line per web server port except SHUTDOWN_PORT. Labels come from L_ keys and values from
 * JBOSS_ installer variables, both built from each port's name. An empty string is returned when
 * JBoss is not in the chosen feature list.
 */
package com.branerix.install.jboss;

import com.branerix.install.base.BaseSummaryAction;
import com.branerix.install.panels.InstallSummaryPanel;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallerUtils;

public class SummaryAction extends BaseSummaryAction
    {
	public String getKey()
	{
	    return m_support.getCurrentIU().getKey();
	}

	@Override
    public String getSummaryText(String backgroundColor)
    {
		String features = m_support.substitute("INSTALLER_CHOSEN_INSTALL_FEATURE_LIST");
		String summaryText = "";

		// A plain substring test on the raw list, unlike the exact comma-split match in the start
		// actions.
		if (features.contains("JBoss"))
		{
			String summaryLabel = InstallerUtils.getLabel(m_support, "L_SUM_JBOSSETTINGS");

			String directoryLabel = InstallerUtils.getLabel(m_support, "L_INSTALL_DIR");
			String directoryValue = m_support.substitute(JBossProperties.INSTALL_DIR);

			// Both arrays are indexed by i rather than by enum position, so labels and values stay
			// paired after a skipped entry.
			String[] portLabels = new String[InstallJBossAction.WebserverPorts.values().length];
			String[] portValues = new String[InstallJBossAction.WebserverPorts.values().length];
			int i = 0;
			for (InstallJBossAction.WebserverPorts port : InstallJBossAction.WebserverPorts.values())
			{
				if (port.name().equals("SHUTDOWN_PORT"))
				{
					continue;
				}
				// toString supplies both keys; if it yields the constant name, HTTP_PORT reads
				// label L_WEBSERVERPORTS_HTTP_PORT and variable JBOSS_HTTP_PORT, matching
				// JBossProperties.HTTP_PORT.
				String string = port.toString();
				portLabels[i] = InstallerUtils.getLabel(m_support, "L_WEBSERVERPORTS_" + string);
				portValues[i] = m_support.substitute("JBOSS_" + string);
				i++;
			}

			summaryText += GeneralUtils.getHTMLText(summaryLabel, backgroundColor, InstallerUtils.GENFONTFACE, InstallerUtils.NORMAL, true, false, true)
					+ "<br>";

			// The directory line and then the port lines are appended in order, each wrapped with
			// the same font and background.
			String summaryDirectoryText = InstallSummaryPanel.addLine(directoryLabel, directoryValue);

			summaryText += GeneralUtils.getHTMLText(summaryDirectoryText, backgroundColor, InstallerUtils.GENFONTFACE, InstallerUtils.NORMAL, false, false, false);

			// Only the filled entries; skipped ports leave trailing slots empty
			for (int j=0; j < i ; j++)
			{
				String sumLine = InstallSummaryPanel.addLine(portLabels[j], portValues[j]);
				summaryText += GeneralUtils.getHTMLText(sumLine, backgroundColor, InstallerUtils.GENFONTFACE, InstallerUtils.NORMAL, false, false,	false);
			}
		} 
		return summaryText;
    }
}
