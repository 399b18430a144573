/*
 * Shows a settings page with three folder fields: the user home, and the folders holding the
 * 64-bit and 32-bit jvm.dll. Field values come from one of two sources. updateDefault derives
 * defaults from the environment, the installer's Java home and detection helpers. updateCurrent
 * reloads the values already stored in installer variables. Before moving on, okToContinue copies
 * the fields back and runs checkJVM, which may ask the user a yes/no question. writeData then
 * stores the result both as installer variables and as silent properties. checkSilent performs the
 * same checks without dialogs for unattended installs.
 */
package com.branerix.install.lndbc;

import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.actions.SilentAction;
import com.branerix.install.base.BaseCustomPanel;
import com.branerix.install.base.BaseTextPanel;
import com.branerix.install.utils.ChoiceDialog;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SettingsPanel extends BaseCustomPanel
{
	private static final long serialVersionUID = 1L;
	/**
	 * Modes for filling the fields: DEFAULT derives fresh values, CURRENT reuses the saved
	 * LNDBC_U_* variables.
	 */
	private static final int DEFAULT = 0;
	private static final int CURRENT = 1;

	private String m_userHome = "";
	private String m_jvm64 = "";
	private String m_jvm32 = "";

	/**
	 * m_iu is the unit being installed; m_existingIU is an installed unit with the same key, or
	 * null when there is none.
	 */
	private InstallableUnit m_iu = null;
	private InstallableUnit m_existingIU = null;
	/**
	 * Static, so the mode is shared by every instance of the panel and survives the panel being
	 * rebuilt; it starts as DEFAULT.
	 */
	private static int selectionMode = DEFAULT;

	/**
	 * Holds the user-home, 64-bit and 32-bit fields at indexes 0, 1 and 2; it is null until
	 * getComps runs, and okToContinue and actionPerformed rely on it.
	 */
	private JTextField m_tf[];

	/**
	 * Never skips the panel; its only job is to look up the current and existing units, which
	 * setupUI and updateDefault read afterwards.
	 */
	public boolean skip()
	{
		m_iu = m_support.getCurrentIU();
		m_existingIU = FindExistingIUs.getExistingIU(m_support, m_iu.getKey());
		return false;
	}

	public boolean setupUI() throws Exception
	{
		boolean ok = super.setupUI();
		// The two mode buttons appear only when an existing unit was found, because only then is
		// there an earlier setting to choose between.
		if (ok && m_existingIU != null)
		{
			addButton("L_SELECT_DEFAULT");
			addButton("L_SELECT_CURRENT");
			GeneralUtils.makeButtonsSameSize(getEastPane(), true, false);
		}
		return ok;
	}// setupUI

	public String getTitle()
	{
		return InstallerUtils.getLabel(m_support, "L_SETTINGS_PANEL");
	}

	/**
	 * Unattended path that reads the saved variables instead of the fields and throws on failure
	 * rather than showing a dialog; checkJVM gets a null map because silent mode never writes
	 * properties.
	 */
	public void checkSilent() throws Exception
	{
		String jvmDll32Found = m_support.substitute("LNDBC_JVMDLL32FOUND");
		m_userHome = m_support.substitute("LNDBC_U_USERHOME");
		m_jvm64 = m_support.substitute("LNDBC_U_JVM64");
		m_jvm32 = m_support.substitute("LNDBC_U_JVM32");
		// A "1" flag from an earlier run means a 32-bit jvm.dll was promised, so its absence is
		// fatal here even before checkJVM runs.
		if (jvmDll32Found.equals("1"))
		{
			String jvmDllPath = m_jvm32 + File.separator + "jvm.dll";
			if (!new File(jvmDllPath).exists())
			{
				String message = jvmDllPath + " does not exist";
				Exception e = new Exception(message);
				LogFile.Log(message, 10, e.getStackTrace());
				throw e;
			}
		}
		checkJVM(null, true /* silent */);
	}

	public boolean okToContinue()
	{
		// Field text replaces the members before validation, so checkJVM judges exactly what the
		// user typed.
		m_userHome = m_tf[0].getText();
		m_jvm64 = m_tf[1].getText();
		m_jvm32 = m_tf[2].getText();
		Hashtable<String, String> silentProperties = new Hashtable<String, String>();
		try
		{
			if (!checkJVM(silentProperties, false /* not silent */))
			{
				// stay on panel
				return false;
			}
		}
		catch (Exception e)
		{
			String label = InstallerUtils.getLabel(m_support, "L_ERROR");
			InstallerUtils.ShowMessage(m_support, label, e.getMessage());
			return false;
		}
		// Runs only after checkJVM, so any folder that checkJVM detected for an empty field is
		// stored, together with the LNDBC_JVMDLL32FOUND entry it put into the map.
		writeData(silentProperties);
		// Store selection mode so it works the same way
		// when user clicks Previous and returns to the panel.
		selectionMode = CURRENT;
		return true;
	}

	public boolean okToGoPrevious()
	{
		return true;
	}

	protected void writeData(Hashtable<String, String> silentProperties)
	{
		m_support.setVariable("LNDBC_U_USERHOME", m_userHome);
		m_support.setVariable("LNDBC_U_JVM64", m_jvm64);
		m_support.setVariable("LNDBC_U_JVM32", m_jvm32);

		silentProperties.put("LNDBC_U_USERHOME", m_userHome);
		silentProperties.put("LNDBC_U_JVM64", m_jvm64);
		silentProperties.put("LNDBC_U_JVM32", m_jvm32);

		SilentAction.writeSilentProperties(m_support, silentProperties);
	}

	public void panelIsDisplayed()
	{
	}

	protected String getTopPanelText()
	{
		return getHeaderHtml("L_SETTINGS_HEADER", BaseTextPanel.getDefaultFontColor(), InstallerUtils.LARGE);
	}

	protected String getBottomPanelText()
	{
		return getLabelHtml("L_SETTINGS_FOOTER", BaseTextPanel.getDefaultFontColor(), InstallerUtils.NORMAL, false, false, false);
	}

	protected String[] getLabels()
	{
		String labels[] = new String[3];
		labels[0] = getLabelHtml("L_SETTINGS_USERHOME", BaseTextPanel.getDefaultFontColor(), InstallerUtils.NORMAL);
		labels[1] = getLabelHtml("L_SETTINGS_JVM64", BaseTextPanel.getDefaultFontColor(), InstallerUtils.NORMAL);
		labels[2] = getLabelHtml("L_SETTINGS_JVM32", BaseTextPanel.getDefaultFontColor(), InstallerUtils.NORMAL);
		return labels;
	}

	/**
	 * Rebuilds the text fields on every call and fills them according to the shared selectionMode:
	 * fresh defaults the first time, stored values once the user has continued past this panel.
	 */
	protected Vector<Object> getComps()
	{
		m_comps = new Vector<Object>();
		m_tf = new JTextField[3];

		if (selectionMode == DEFAULT)
		{
			updateDefault();
		}
		if (selectionMode == CURRENT)
		{
			updateCurrent();
		}

		String label = InstallerUtils.getLabel(m_support, "L_INSTALLFOLDER_BROWSE");
		addFolderComp(0, m_userHome, label, "L_SETTINGS_USERHOME");
		addFolderComp(1, m_jvm64, label, "L_SETTINGS_JVM64");
		addFolderComp(2, m_jvm32, label, "L_SETTINGS_JVM32");

		return m_comps;
	}

	/**
	 * Each browse button carries the label key as its action command, and actionPerformed maps
	 * that key back to the field index.
	 */
	private void addFolderComp(int index, String value, String label, String command)
	{
		JPanel fileOptionPane = new JPanel();
		fileOptionPane.setLayout(new BorderLayout());
		m_tf[index] = new JTextField();
		m_tf[index].setText(value);
		fileOptionPane.add(m_tf[index], BorderLayout.CENTER);
		JButton folderButton = new JButton(label);
		folderButton.addActionListener(this);
		folderButton.setActionCommand(command);
		fileOptionPane.add(folderButton, BorderLayout.EAST);
		m_comps.addElement(fileOptionPane);
	}// addFolderComp

	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("L_SELECT_DEFAULT"))
		{
			updateDefault();
			selectionMode = DEFAULT;
			m_tf[0].setText(m_userHome);
			m_tf[1].setText(m_jvm64);
			m_tf[2].setText(m_jvm32);
		}
		else if (e.getActionCommand().equals("L_SELECT_CURRENT"))
		{
			updateCurrent();
			selectionMode = CURRENT;
			m_tf[0].setText(m_userHome);
			m_tf[1].setText(m_jvm64);
			m_tf[2].setText(m_jvm32);
		}
		else if (e.getActionCommand().equals("L_SETTINGS_USERHOME"))
		{
			chooseFolder(0);
		}
		else if (e.getActionCommand().equals("L_SETTINGS_JVM64"))
		{
			chooseFolder(1);
		}
		else if (e.getActionCommand().equals("L_SETTINGS_JVM32"))
		{
			chooseFolder(2);
		}
	}// actionPerformed

	private void chooseFolder(int index)
	{
		// Open the file chooser at this location.
		String dirPath = "";
		if (m_tf[index] != null)
		{
			dirPath = m_tf[index].getText();
		}
		JFileChooser fileChooser = new JFileChooser(new File(dirPath));
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// Cancelling the dialog leaves the field unchanged.
		if (fileChooser.showOpenDialog(new JFrame()) != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		String folder = fileChooser.getSelectedFile().getAbsolutePath();
		if (folder != null && m_tf[index] != null)
		{
			m_tf[index].setText(folder);
			m_tf[index].requestFocus();
		}
	}// chooseFolder

	private void updateDefault()
	{
		String bsep_protocol = m_support.substitute("LNDBC_U_BSE_PROTOCOL");
		String propertyName = "";
		final String PROPFILE = "Properties.txt";

		// With an existing unit, the three values are taken from the environment variables
		// LNDBC_USERHOME, LNDBC_JVM64 and LNDBC_JVM32; System.getenv gives null for an unset
		// variable, and the checks below handle that.
		if (m_existingIU != null)
		{
			String fileName = m_existingIU.getDir() + File.separator + PROPFILE;

			try
			{
				propertyName = "UserHome";
				m_userHome = System.getenv("LNDBC_USERHOME");

				propertyName = "jvm64";
				m_jvm64 = System.getenv("LNDBC_JVM64");

				propertyName = "jvm32";
				m_jvm32 = System.getenv("LNDBC_JVM32");
			}
			catch (Exception e)
			{
				String label = InstallerUtils.getLabel(m_support, "L_ERROR");
				String message = InstallerUtils.getLabeln(m_support, "E_PROPERTYREAD", new String[] { propertyName, fileName });
				InstallerUtils.ShowMessage(m_support, label, message);
			}
		}
		else
		{
			String javaHome = m_support.substitute("INSTALLER_JAVA_HOME");
			// Without an existing unit, only the 64-bit folder is derived; for example, a JRE home
			// of /opt/jre with an empty Java home gives /opt/jre/bin/server.
			if (javaHome.isEmpty())
			{
				String jreHome = m_support.substitute("INSTALLER_JRE_HOME");
				m_jvm64 = jreHome + File.separator + "bin" + File.separator + "server";
			}
			else
			{
				// use the jvm.dll in the java installation used for running the installer
				m_jvm64 = javaHome + File.separator + "jre" + File.separator + "bin" + File.separator + "server";
			}
		}

		// An empty user home is filled from the LNDBC_USERHOME installer variable only for the one
		// protocol value checked here.
		if ((m_userHome == null || m_userHome.isEmpty()) && bsep_protocol.equals("BaanLoginSSL"))
		{
			m_userHome = m_support.substitute("LNDBC_USERHOME");
		}

		try
		{
			// Fallback order for each JVM folder: the value already found, then the LNDBC_JVM64 or
			// LNDBC_JVM32 installer variable, then detection by GeneralUtils.
			if (m_jvm64 == null || m_jvm64.isEmpty())
			{
				m_jvm64 = m_support.substitute("LNDBC_JVM64");
			}
			if (m_jvm64 == null || m_jvm64.isEmpty())
			{
				m_jvm64 = GeneralUtils.getJvmDllFolder(false /* 64 bit*/);
			}
			if (m_jvm32 == null || m_jvm32.isEmpty())
			{
				m_jvm32 = m_support.substitute("LNDBC_JVM32");
			}
			if (m_jvm32 == null || m_jvm32.isEmpty())
			{
				m_jvm32 = GeneralUtils.getJvmDllFolder(true /* 32 bit*/);
			}
		}
		catch (Exception e)
		{
			String label = InstallerUtils.getLabel(m_support, "L_ERROR");
			InstallerUtils.ShowMessage(m_support, label, e.getMessage());
		}
	}

	private void updateCurrent()
	{
		m_userHome = m_support.substitute("LNDBC_U_USERHOME");
		m_jvm64 = m_support.substitute("LNDBC_U_JVM64");
		m_jvm32 = m_support.substitute("LNDBC_U_JVM32");
	}

	/**
	 * Returns false to keep the user on the panel, or throws when silent; on success it may
	 * replace an empty folder with a detected one and records in jvmDll32Found whether a 32-bit
	 * jvm.dll is usable.
	 */
	private boolean checkJVM(Hashtable<String, String> silentProperties, boolean silent) throws Exception
	{
		String label;
		String jvmDll32Found = "0";

		// Check location of jvm.dll for 64-bit.
		if (!m_jvm64.isEmpty())
		{
			// A path inside the bundled JRE is accepted without checking
			// that jvm.dll exists.
			if (!m_jvm64.contains("Bundled_JRE") && !new File(m_jvm64 + File.separator + "jvm.dll").exists())
			{
				label = InstallerUtils.getLabel1(m_support, "E_JVMDLLNOTFOUND", m_jvm64);
				if (!silent)
				{
					String caption = InstallerUtils.getLabel(m_support, "L_ERROR");
					InstallerUtils.ShowMessage(m_support, caption, label);
					return false;
				}
				else
				{
					Exception e = new Exception(label);
					LogFile.Log(label, 10, e.getStackTrace());
					throw e;
				}
			}
		}
		else
		{
			// An empty 64-bit field is not accepted as is: a detected folder must contain jvm.dll,
			// otherwise the check fails just as for a typed path.
			String jvmDllFolder = GeneralUtils.getJvmDllFolder(false /* 64-bit */);
			// Check that the path 'looks' ok.
			if (jvmDllFolder != null)
			{
				if (!new File(jvmDllFolder + File.separator + "jvm.dll").exists())
				{
					jvmDllFolder = null;
				}
			}

			if (jvmDllFolder == null || jvmDllFolder.isEmpty())
			{
				label = InstallerUtils.getLabel(m_support, "E_JVMDLLNOTFOUND");
				if (!silent)
				{
					String caption = InstallerUtils.getLabel(m_support, "L_ERROR");
					InstallerUtils.ShowMessage(m_support, caption, label);
					return false;
				}
				else
				{
					Exception e = new Exception(label);
					LogFile.Log(label, 10, e.getStackTrace());
					throw e;
				}
			}

			m_jvm64 = jvmDllFolder;
		}

		// Check the 32-bit jvm.dll location and store whether it was found
		// as silent property.
		if (!m_jvm32.isEmpty())
		{
			if (!new File(m_jvm32 + File.separator + "jvm.dll").exists())
			{
				label = InstallerUtils.getLabel1(m_support, "E_JVMDLL32NOTFOUND", m_jvm32);
				if (!silent)
				{
					String caption = InstallerUtils.getLabel(m_support, "L_ERROR");
					InstallerUtils.ShowMessage(m_support, caption, label);
					return false;
				}
				else
				{
					Exception e = new Exception(label);
					LogFile.Log(label, 10, e.getStackTrace());
					throw e;
				}
			}
			else
			{
				// A typed 32-bit folder counts as found only after the check confirms jvm.dll is
				// there, e.g. C:\Java32\bin\client\jvm.dll for C:\Java32\bin\client.
				jvmDll32Found = "1";
			}
		}
		else
		{
			// A missing 32-bit jvm.dll is not fatal: interactively the user is asked whether to go
			// on, and silently the message is only logged, leaving the flag at "0".
			String jvmDllFolder = GeneralUtils.getJvmDllFolder(true /* 32-bit */);
			// Check that the path 'looks' ok.
			if (jvmDllFolder != null)
			{
				if (!new File(jvmDllFolder + File.separator + "jvm.dll").exists())
				{
					jvmDllFolder = null;
				}
			}

			if (jvmDllFolder == null || jvmDllFolder.isEmpty())
			{
				label = InstallerUtils.getLabel(m_support, "E_JVMDLL32NOTFOUND2");

				if (!silent)
				{
					ChoiceDialog choice = new ChoiceDialog();
					String caption = InstallerUtils.getLabel(m_support, "L_INFO");
					String yes = InstallerUtils.getLabel(m_support, "L_YES");
					String no = InstallerUtils.getLabel(m_support, "L_NO");

					Vector<String> choices = new Vector<String>();
					choices.addElement(yes);
					choices.addElement(no);
					choice.create(caption, label, choices);
					String answer = choice.getAnswer();

					// Any answer other than the "no" label lets the installation continue without
					// the 32-bit jvm.dll.
					if (answer.equals(no))
					{
						// User opted not to continue without a 32-bit jvm.dll.
						return false;
					}
				}
				else
				{
					// Continue without a 32-bit jvm.dll.
					LogFile.Log(label, 30);
				}
			}
			else
			{
				m_jvm32 = jvmDllFolder;
				jvmDll32Found = "1";
			}
		}

		// Silent runs pass a null map, so the flag is stored only interactively; silent mode
		// relies on the value already present in the variables.
		if (!silent)
		{
			m_support.setVariable("LNDBC_JVMDLL32FOUND", jvmDll32Found);
			silentProperties.put("LNDBC_JVMDLL32FOUND", jvmDll32Found);
		}
		return true;
	}
}// SettingsPanel
