/*
 * Builds the HTML block that this feature adds to the install summary. It does so only when the
 * current unit's key appears in the chosen feature list. It reads a fixed set of installer
 * variables, mostly the LNDBC_U_* values, and pairs each one with its localized label, one summary
 * line per value.
 */
package com.branerix.install.lndbc;

import com.branerix.install.base.BaseSummaryAction;
import com.branerix.install.panels.InstallSummaryPanel;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallerUtils;

public class SummaryAction extends BaseSummaryAction
{
	public String getSummaryText(String fontColor)
	{
		String features = m_support.substitute("INSTALLER_CHOSEN_INSTALL_FEATURE_LIST");
		String text = "";
		String display = "";
		// The feature list is a single string, so this is a substring test on the current unit's
		// key; an empty string is returned when it fails.
		if (features.contains(getKey()))
		{
			final String sum_lndbc = InstallerUtils.getLabel(m_support, "L_SUM_LNDBC");
			final String configure32 = InstallerUtils.getLabel(m_support, "L_CONFIGURE_32");
			final String bse_protocol = InstallerUtils.getLabel(m_support, "L_HOSTMAS_BSE_PROTOCOL");
			final String bse_Port = InstallerUtils.getLabel(m_support, "L_HOSTMAS_BSE_PORT");
			final String bse_hostname = InstallerUtils.getLabel(m_support, "L_HOSTMAS_BSE_HOSTNAME");
			final String bse = InstallerUtils.getLabel(m_support, "L_HOSTMAS_BSE");
			final String osuser = InstallerUtils.getLabel(m_support, "L_HOSTMAS_BSE_OSUSER");
			final String key_store = InstallerUtils.getLabel(m_support, "L_HOSTMAS_KEY_STORE");
			final String trust_store = InstallerUtils.getLabel(m_support, "L_HOSTMAS_TRUST_STORE");
			final String multiple_domains = InstallerUtils.getLabel(m_support, "L_HOSTMAS_MULTIPLE_DOMAINS");
			final String properties = InstallerUtils.getLabel(m_support, "L_HOSTMAS_PROPERTIES");
			final String dsn = InstallerUtils.getLabel(m_support, "L_DSN");
			final String userhome = InstallerUtils.getLabel(m_support, "L_SETTINGS_USERHOME");
			final String jvm64 = InstallerUtils.getLabel(m_support, "L_SETTINGS_JVM64");
			final String jvm32 = InstallerUtils.getLabel(m_support, "L_SETTINGS_JVM32");

			// This holds "1" or "0" as written by the settings panel's JVM check, and the summary
			// shows that raw value against the 32-bit configuration label.
			final String jvmDll32Found = m_support.substitute("LNDBC_JVMDLL32FOUND");
			final String bse_protocol_value = m_support.substitute("LNDBC_U_BSE_PROTOCOL");
			final String bse_port_value = m_support.substitute("LNDBC_U_BSE_PORT");
			final String bse_hostname_value = m_support.substitute("LNDBC_U_BSE_HOSTNAME");
			final String bse_value = m_support.substitute("LNDBC_U_BSE");
			final String osuser_value = m_support.substitute("LNDBC_U_BSE_OSUSER");
			final String key_store_value = m_support.substitute("LNDBC_U_KEY_STORE");
			final String trust_store_value = m_support.substitute("LNDBC_U_TRUST_STORE");
			final String multiple_domains_value = m_support.substitute("LNDBC_U_MULTIPLE_DOMAINS");
			final String dsn_value = m_support.substitute("LNDBC_U_DSN");
			final String properties_value = m_support.substitute("LNDBC_U_PROPERTIES");
			final String userhome_value = m_support.substitute("LNDBC_U_USERHOME");
			final String jvm64_value = m_support.substitute("LNDBC_U_JVM64");
			final String jvm32_value = m_support.substitute("LNDBC_U_JVM32");

			// The feature heading is rendered separately with its own formatting flags, followed
			// by a line break before the detail lines.
			text += GeneralUtils.getHTMLText(sum_lndbc, fontColor, InstallerUtils.GENFONTFACE, InstallerUtils.NORMAL, true, false, true);

			text += "<br>";
			// The order of these calls is the order of the lines shown on the summary page.
			display += InstallSummaryPanel.addLine(configure32, jvmDll32Found);
			display += InstallSummaryPanel.addLine(bse_protocol, bse_protocol_value);
			display += InstallSummaryPanel.addLine(bse_Port, bse_port_value);
			display += InstallSummaryPanel.addLine(bse_hostname, bse_hostname_value);
			display += InstallSummaryPanel.addLine(bse, bse_value);
			display += InstallSummaryPanel.addLine(osuser, osuser_value);
			display += InstallSummaryPanel.addLine(key_store, key_store_value);
			display += InstallSummaryPanel.addLine(trust_store, trust_store_value);
			display += InstallSummaryPanel.addLine(multiple_domains, multiple_domains_value);
			display += InstallSummaryPanel.addLine(properties, properties_value);
			display += InstallSummaryPanel.addLine(dsn, dsn_value);
			display += InstallSummaryPanel.addLine(userhome, userhome_value);
			display += InstallSummaryPanel.addLine(jvm64, jvm64_value);
			display += InstallSummaryPanel.addLine(jvm32, jvm32_value);
			// All detail lines are wrapped in one HTML fragment so they share the same font and
			// color.
			text += GeneralUtils.getHTMLText(display, fontColor, InstallerUtils.GENFONTFACE, InstallerUtils.NORMAL, false, false, false);
		}
		return text;
	}

	public String getKey()
	{
		// Uses the same current-unit key that the settings panel looks up, so the summary matches
		// the unit being configured.
		return (m_support.getCurrentIU().getKey());
	}
}// SummaryAction
