/*
 * Implements InstallerSupport over a plain Properties so that panels and actions can run without
 * the real installer. substitute yields "" for any variable never set, both setVariable forms
 * write straight into vars, and the current unit is only what setCurrentIU stored. It always
 * reports a silent, non-uninstall run, ignores progress updates and has no frame.
 */
package com.branerix.install;

import com.branerix.install.utils.ESCommand;
import com.branerix.install.utils.InstallableUnit;

import java.util.Properties;
import java.util.Vector;

import javax.swing.JFrame;

/** An InstallerSupport over a Properties, for the tests. */
public class TestSupport implements InstallerSupport {
	/**
	 * Public so that tests can read or check the variables directly.
	 */
	public final Properties vars = new Properties();
	private InstallableUnit m_iu;

	/** A support whose media root (two levels above INSTALLER_EXTRACTOR_DIR) is media, with an empty Labels_en.txt. */
	public static TestSupport onMedia(java.io.File media) throws java.io.IOException {
		// Only writes Labels_en.txt when it is missing, so a label file a test prepared first is
		// kept.
		TestSupport support = new TestSupport();
		java.io.File extractor = new java.io.File(media, "Installer/bin");
		extractor.mkdirs();
		java.io.File labels = new java.io.File(media, "Labels_en.txt");
		if (!labels.exists()) {
			java.nio.file.Files.write(labels.toPath(), "L_OK=OK\n".getBytes("UTF-8"));
		}
		support.setVariable("INSTALLER_EXTRACTOR_DIR", extractor.getPath());
		support.setVariable("INSTALLER_INSTALLER_LOCALE", "en");
		support.setVariable("INSTALLER_SILENT_FILE", new java.io.File(media, "silent.properties").getPath());
		return support;
	}

	public String substitute(String variable) {
		return vars.getProperty(variable, "");
	}

	public void setVariable(String variable, String value) {
		vars.setProperty(variable, value);
	}

	/**
	 * The save flag is ignored; the value is set the same as in the two-argument form.
	 */
	public void setVariable(String variable, String value, boolean save) {
		vars.setProperty(variable, value);
	}

	public Properties getProperties() {
		return vars;
	}

	public InstallableUnit getCurrentIU() {
		return m_iu;
	}

	public void setCurrentIU(InstallableUnit iu) {
		m_iu = iu;
	}

	public boolean isUninstall() {
		return false;
	}

	public boolean isSilent() {
		return true;
	}

	public void setProgressPercentage(float percentage) {
	}

	public void setProgressStatusText(String text) {
	}

	public JFrame getFrame() {
		return null;
	}

	/**
	 * Each call returns a new empty vector, so anything a caller adds to it is lost.
	 */
	public Vector<String> getAllKnownInstallSets() {
		return new Vector<String>();
	}

	public Vector<ESCommand> getDelayedCommands() {
		return new Vector<ESCommand>();
	}
}
