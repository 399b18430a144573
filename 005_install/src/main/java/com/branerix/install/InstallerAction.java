package com.branerix.install;

/**
 * Base of the actions the installer runs for a unit: skip() first, then install() or, when
 * uninstalling, uninstall().
 */
public abstract class InstallerAction {

	/**
	 * null until setSupport is called.
	 */
	protected InstallerSupport m_support;

	public void setSupport(InstallerSupport support) {
		m_support = support;
	}

	/** @return true when the action has nothing to do */
	public abstract boolean skip();

	public abstract void install() throws Exception;

	public abstract void uninstall() throws Exception;
}
