/*
 * Builds the HTML block for the DB connector on the installer's summary screen. When the current
 * install unit's key occurs in the chosen feature list, it fetches a localized label and a
 * substituted value for each connection setting. It then renders a bold header followed by a
 * label/value table. Otherwise it returns an empty string, so the section is omitted.
 */
package com.branerix.install.dbconnection;

import com.branerix.install.base.BaseSummaryAction;
import com.branerix.install.panels.InstallSummaryPanel;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallerUtils;

/**
 * The SummaryAction class produces the HTML to configure the Summary Screen's
 * display during installation.
 *
 */
public class SummaryAction extends BaseSummaryAction {

	/**
	 * Overridden to write out the DB Connection settings to be displayed
	 * to the user.
	 */
	@Override
	public String getSummaryText(String title) {
		// The feature list is a single string, so contains() is a substring test and any feature
		// name that contains the key also matches.
		String features = m_support.substitute("INSTALLER_CHOSEN_INSTALL_FEATURE_LIST");
		String htmlText = "";

		// Verify that the current install unit is among the chosen features
		if (features.contains(getKey())) {
			// Get values to generate text with
			String header = InstallerUtils.getLabel(m_support, "L_SUM_DBCSETTINGS");
			String l_envName = InstallerUtils.getLabel(m_support, "L_ENVIRONMENT_NAME");
			String l_destDir = InstallerUtils.getLabel(m_support, "L_DESTINATION_DIR");
			String l_masHost = InstallerUtils.getLabel(m_support, "L_HOSTMAS_MAS_HOST");
			String l_masUser = InstallerUtils.getLabel(m_support, "L_HOSTMAS_MAS_USER");
			String l_masBse = InstallerUtils.getLabel(m_support, "L_HOSTMAS_MAS_BSE");
			String l_erpUser = InstallerUtils.getLabel(m_support, "L_HOSTMAS_ERP_USER");
			String l_protocol = InstallerUtils.getLabel(m_support, "L_HOSTMAS_PROTOCOL");
			String l_port = InstallerUtils.getLabel(m_support, "L_HOSTMAS_PORT");
			String l_dsn = InstallerUtils.getLabel(m_support, "L_DSN");
			String envName = m_support.substitute("DBCONNECTOR_U_ENVIRONMENT_NAME");
			String destDir = m_support.substitute("DBCONNECTOR_U_DESTINATION_DIR");
			String masHost = m_support.substitute("DBCONNECTOR_U_HOSTMAS_MAS_HOST");
			String masUser = m_support.substitute("DBCONNECTOR_U_HOSTMAS_MAS_USER");
			String masBse = m_support.substitute("DBCONNECTOR_U_HOSTMAS_MAS_BSE");
			String erpUser = m_support.substitute("DBCONNECTOR_U_HOSTMAS_ERP_USER");
			String protocol = m_support.substitute("DBCONNECTOR_U_HOSTMAS_PROTOCOL");
			String port = m_support.substitute("DBCONNECTOR_U_HOSTMAS_PORT");
			String dsn = m_support.substitute("DBCONNECTOR_DSN_INT");

			// Start this section with a bold font header
			String startText = GeneralUtils.getHTMLText(header, title,InstallerUtils.GENFONTFACE,
					InstallerUtils.NORMAL, true, false, true);
			startText += "<br>";

			// Append the table
			String tableText = InstallSummaryPanel.addLine(l_envName, envName);
			tableText += InstallSummaryPanel.addLine(l_destDir, destDir);
			tableText += InstallSummaryPanel.addLine(l_masHost, masHost);
			tableText += InstallSummaryPanel.addLine(l_masUser, masUser);
			tableText += InstallSummaryPanel.addLine(l_masBse, masBse);
			tableText += InstallSummaryPanel.addLine(l_erpUser, erpUser);
			tableText += InstallSummaryPanel.addLine(l_protocol, protocol);
			tableText += InstallSummaryPanel.addLine(l_port, port);
			tableText += InstallSummaryPanel.addLine(l_dsn, dsn);

			// The header and table are rendered separately and joined, so the table gets normal
			// weight while the header stays bold.
			htmlText = startText + GeneralUtils.getHTMLText(tableText, title, InstallerUtils.GENFONTFACE,
					InstallerUtils.NORMAL, false, false, false);
		}

		return htmlText;
	}

	/**
	 * The key comes from whichever install unit the support object marks as current when the
	 * summary is generated.
	 */
	public String getKey() {
		return m_support.getCurrentIU().getKey();
	}
}
