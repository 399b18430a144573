package com.branerix.install.base;

import com.branerix.install.InstallerAction;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.LogFile;

import java.io.File;

/**
 * The summary of a unit's settings shown before the install (see InstallSummaryPanel); run as
 * an action it logs where the unit is installed.
 */
public abstract class BaseSummaryAction extends InstallerAction {

	/** The HTML text of the unit's settings, "" when the unit is not installed. */
	public abstract String getSummaryText(String color);

	/** The Key of the unit the summary is for. */
	public abstract String getKey();

	/** The folder the unit is installed to. */
	protected String getInstallFolder(InstallableUnit iu) {
		return m_support.substitute("INSTALLER_USER_INSTALL_DIR") + File.separator + iu.getKey();
	}

	@Override
	public boolean skip() {
		return false;
	}

	@Override
	public void install() throws Exception {
		LogFile.Log(getKey() + " installed to " + getInstallFolder(m_support.getCurrentIU()), 0);
	}

	@Override
	public void uninstall() throws Exception {
		LogFile.Log(getKey() + " removed from " + getInstallFolder(m_support.getCurrentIU()), 0);
	}
}
