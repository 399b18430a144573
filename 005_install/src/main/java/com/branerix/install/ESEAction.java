package com.branerix.install;

import com.branerix.install.utils.InstallableUnit;

/**
 * An action of the installer definition: the class to run and the unit it belongs to.
 */
public class ESEAction {

	private final String m_actionClassName;
	private final InstallableUnit m_iu;

	public ESEAction(String actionClassName, InstallableUnit iu) {
		m_actionClassName = actionClassName;
		m_iu = iu;
	}

	public String getActionClassName() {
		return m_actionClassName;
	}

	public InstallableUnit getIU() {
		return m_iu;
	}
}
