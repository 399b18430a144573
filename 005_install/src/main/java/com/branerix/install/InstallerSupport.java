package com.branerix.install;

import com.branerix.install.utils.ESCommand;
import com.branerix.install.utils.InstallableUnit;

import java.util.Properties;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * What the installer offers its panels and actions: the installer variables, the unit being
 * handled, the progress display and the frame.
 */
public interface InstallerSupport {

	/**
	 * @param variable - name of an installer variable
	 * @return its value, or "" when it is not set
	 */
	public String substitute(String variable);

	/** Sets an installer variable; it is saved with the other answers. */
	public void setVariable(String variable, String value);

	/**
	 * Sets an installer variable.
	 * @param save - false for a value (a password) that must never be written to disk
	 */
	public void setVariable(String variable, String value, boolean save);

	/** All installer variables. */
	public Properties getProperties();

	public InstallableUnit getCurrentIU();

	public void setCurrentIU(InstallableUnit iu);

	/** true when the installer runs as uninstaller */
	public boolean isUninstall();

	/** true when the installer runs without user interface, on the answers of a properties file */
	public boolean isSilent();

	/** @param percentage - 0.0 to 1.0; -1 hides the progress bar */
	public void setProgressPercentage(float percentage);

	public void setProgressStatusText(String text);

	public JFrame getFrame();

	/** The names of the install sets of the installer definition. */
	public Vector<String> getAllKnownInstallSets();

	/** Commands run when the installer has finished; actions add to it. */
	public Vector<ESCommand> getDelayedCommands();
}
