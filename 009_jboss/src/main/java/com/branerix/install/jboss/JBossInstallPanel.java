/*
 * Prompts for the JBoss installation folder and accepts it only if `bin/standalone.bat` (Windows)
 * or `bin/standalone.sh` (other systems) exists under it. In interactive use a failed check shows
 * a one-button dialog and keeps the user on the panel; in silent mode `checkSilent` throws
 * instead. On success the folder is stored in the `JBOSS_INSTALL_DIR` installer variable and in
 * the silent properties. `skip` looks up the default folder that `getDefaultFolder` offers.
 */
package com.branerix.install.jboss;

import com.branerix.install.actions.SilentAction;
import com.branerix.install.base.BaseFolderPanel;
import com.branerix.install.utils.ChoiceDialog;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.awt.event.FocusEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFileChooser;

/**
 * This panel is used to prompt for the JBoss installation directory.
 */
public class JBossInstallPanel extends BaseFolderPanel {
	/**
	 * One folder field; `getLabels` sizes its label array from this count.
	 */
	private int m_NumDirs = 1;
	/**
	 * Folder currently chosen; it stays empty until `getFolders` fills it with the default or
	 * `okToContinue` reads the text field.
	 */
	private String m_dir = "";
	private String m_defaultDir = "";

	/**
	 * Never skipped; looks up the default JBoss directory.
	 */
	public boolean skip() {
		// Side effect: if `skip` has not run, `getDefaultFolder` falls back to the
		// `JBOSS_INSTALL_DIR` variable.
		m_defaultDir = InstallJBossAction.getJBossDir(m_support);
		return false;
	}

	protected String[] getLabels() {
		String sInstallDirPath = InstallerUtils.getLabel(m_support, "L_INSTALL_DIR");
		String[] labelStrings = new String[m_NumDirs];
		String labelHtml = "<html>"
				+ GeneralUtils.getHTMLText(sInstallDirPath, "#303000",
						InstallerUtils.GENFONTFACE, InstallerUtils.LARGE, true, false, false);
		labelStrings[0] = labelHtml + "</html>";
		return labelStrings;
	}

	protected String getTopPanelText() {
		return "";
	}

	protected String getBottomPanelText() {
		return "";
	}

	public String getTitle() {
		return InstallerUtils.getLabel(m_support, "L_INSTALL_DIR_TITLE");
	}

	/**
	 * Validates the folder already set in `JBOSS_INSTALL_DIR` and throws if the start script is
	 * missing; unlike `okToContinue`, it does not call `writeData`.
	 */
	public void checkSilent() throws Exception {
		m_dir = m_support.substitute("JBOSS_INSTALL_DIR");
		String standalone = m_dir + File.separator + "bin" + File.separator + "standalone";
		if (GeneralUtils.isWindows()) {
			standalone += ".bat";
		} else {
			standalone += ".sh";
		}
		File f = new File(standalone);
		if (!f.exists()) {
			String msg = InstallerUtils.getLabeln(m_support, "M_JBOSS_NOT_EXIST", new String[] { m_dir });
			Exception e = new Exception(msg);
			LogFile.Log(msg, 10, e.getStackTrace());
			throw e;
		}
	}

	public boolean okToContinue() {
		// Trimmed text of the single field; for example "/opt/jboss " is checked as
		// /opt/jboss/bin/standalone.sh on Linux.
		m_dir = m_tf[0].getText().trim();
		String standalone = m_dir + File.separator + "bin" + File.separator + "standalone";
		if (GeneralUtils.isWindows()) {
			standalone += ".bat";
		} else {
			standalone += ".sh";
		}
		File f = new File(standalone);
		if (!f.exists()) {
			ChoiceDialog opDial = new ChoiceDialog();
			String msgString = InstallerUtils.getLabeln(m_support, "M_JBOSS_NOT_EXIST", new String[] { m_dir });
			String infoString = InstallerUtils.getLabel(m_support, "L_INFO");
			String okStr = InstallerUtils.getLabel(m_support, "L_OK");
			Vector<String> options = new Vector<String>();
			options.addElement(okStr);
			opDial.create(infoString, msgString, options);
			// Returning false keeps the user on this panel until a valid folder is entered.
			return false;
		}
		writeData();
		return true;
	}

	protected void writeData() {
		Hashtable<String, String> options = new Hashtable<String, String>();

		String root = "JBOSS_INSTALL_DIR";
		// Setting the variable lets later substitutions of `JBOSS_INSTALL_DIR`, such as in
		// `JBossAdapterAction.init`, see the chosen folder.
		m_support.setVariable(root, m_dir);
		options.put(root, m_dir);
		SilentAction.writeSilentProperties(m_support, options);
	}

	public boolean okToGoPrevious() {
		return true;
	}

	protected Vector<String> getFolders() throws Exception {
		// The default is used only when nothing is chosen yet, so a folder entered earlier is kept
		// when the user comes back to this panel.
		if (m_dir.equals("")) {
			m_dir = getDefaultFolder(0);
		}
		Vector<String> v = new Vector<String>();
		v.addElement(m_dir);
		return v;
	}

	protected String getCurrentFolder(int index) {
		return m_support.substitute("JBOSS_INSTALL_DIR");
	}

	/**
	 * The `index` argument is ignored; the folder found by `skip` takes precedence over the
	 * variable.
	 */
	protected String getDefaultFolder(int index) {
		String retval = m_support.substitute("JBOSS_INSTALL_DIR");
		if (!m_defaultDir.equals("")) {
			retval = m_defaultDir;
		}
		return retval;
	}

	protected String getSelectedItem(int index) {
		return "";
	}

	protected int getSelectionMode(int index) {
		return JFileChooser.DIRECTORIES_ONLY;
	}

	/**
	 * Focus listener methods
	 */
	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
	}

	private static final long serialVersionUID = 1L;

}
