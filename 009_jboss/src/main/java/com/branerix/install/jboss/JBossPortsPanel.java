/*
 * Installer panel that collects one port per WebserverPorts constant for a JBoss server, checks
 * each one, and stores them as JBOSS_<name> installer variables and silent-install properties.
 * skip runs first. It loads the registered install directories, builds the config file path and
 * the labels, and pre-fills values from variables or from standalone.xml. For non-Custom install
 * sets it skips the panel when every port passes. okToContinue later re-checks the edited text
 * fields, and checkSilent runs the same checks without dialogs, logging and throwing instead. The
 * arrays m_texts, m_labels and m_tf are all indexed by enum ordinal.
 */
package com.branerix.install.jboss;

import com.branerix.install.actions.SilentAction;
import com.branerix.install.base.BaseEditPanel;
import com.branerix.install.base.BaseTextPanel;
import com.branerix.install.jboss.InstallJBossAction.WebserverPorts;
import com.branerix.install.utils.ChoiceDialog;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTextField;

public class JBossPortsPanel extends BaseEditPanel
{
	private static final long serialVersionUID = 58L;
	
	protected String[] m_labels = null;
	protected String[] m_dirs = null;
	/**
	 * One value per port, indexed by WebserverPorts ordinal; writeData reads it in that same
	 * order.
	 */
	protected String[] m_texts = new String[WebserverPorts.values().length];
	/**
	 * Set by getTexts; checkValue and both buttons read default ports from this standalone.xml, so
	 * it stays empty until getTexts has run.
	 */
	protected String m_configFile = "";
	/**
	 * When true, checkValue accepts a value equal to the port already in the config file, skipping
	 * the range and availability checks.
	 */
	protected boolean m_isServerRunning = false;
	
	/**
	 * Set whenever skip ends on an error path, so okToContinue queries the server state again
	 * before validating.
	 */
	private boolean m_skipError = false;
	
	public boolean skip()
	{
		String label = "";
		
		// The registry value is a comma-separated list of install directories; checkOtherJBoss and
		// checkPortInOtherJBoss walk this array.
		m_dirs = InstallerUtils.getInstalldirsFromReg(m_support).split(",");
		
		try
		{
			// check if dir selected by user is not reserved by other installation
			if (!checkOtherJBoss(false))
				return false;
		}
		catch (Exception e)
		{
			m_support.getFrame().setCursor(Cursor.getDefaultCursor());
			showError("E_CHECK_JBOSS_IN_USE_ERROR", "L_ERROR", "L_OK");
			m_skipError = true;
			return false;
		}
		
		try
		{
			// check if jboss running
			m_isServerRunning = InstallJBossAction.checkServerRunning(m_support);
			
			// chosen install set
			String sIns = m_support.substitute("INSTALLER_CHOSENINSTALLSET");
			
			// getTexts also sets m_configFile and getLabels fills m_labels, and checkValue reads
			// both, so these calls must come before the loop.
			m_texts = getTexts();
			getLabels();
			
			boolean bSkip;
			
			// only non-custom setups may skip the panel when all ports are valid
			if (!sIns.equals("Custom"))
			{
				bSkip = true;
				m_support.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));				
				for (int i = 0; i < m_texts.length; ++i)
				{
					// The label is kept per iteration so the catch blocks can name the failing
					// port. For example, text "abc" makes new Integer throw NumberFormatException,
					// and E_PORT_RANGE is shown with that port's label.
					label = m_labels[i];
					// The interactive check may itself show a range error or a yes/no dialog;
					// answering No keeps the panel on screen.
					if (!checkValue(i, m_texts[i], /*silent*/false))
					{
						bSkip = false;
						break;
					}
				}
				m_support.getFrame().setCursor(Cursor.getDefaultCursor());
			}
			else
			{
				// Custom install sets always show the panel.
				bSkip = false;
			}
		       		
			if (bSkip)
			{
				// Values are persisted here only when the panel is skipped; otherwise okToContinue
				// writes them.
				writeData();
			}
	
			return bSkip;
		}
		catch (java.io.IOException e)
		{
			showError("E_SOCKET_ERROR", label);
			m_skipError = true;
			return false;
		}
		catch (SecurityException e)
		{
			showError("E_PORT_NOT_ALLOWED", label);
			m_skipError = true;
			return false;
		}
		catch (NumberFormatException e)
		{
			showError("E_PORT_RANGE", label);
			m_skipError = true;
			return false;
		}
		catch (IllegalArgumentException e)
		{
			m_skipError = true;
			return false;
		}
		catch (Exception e)
		{
			m_support.getFrame().setCursor(Cursor.getDefaultCursor());
			showError("E_CHECK_RUNNING_ERROR", "L_ERROR", "L_OK");
			m_skipError = true;
			return false;
		}
	}
	
	@Deprecated
	protected String getButtonText()
	{
		return null;
	}
	
	protected String[] getButtonTexts()
	{
		String[] buttonTexts = new String[5];
		
		return buttonTexts;
	}
	
	@Override
	public boolean setupUI() throws Exception
	{
        boolean bReturn = super.setupUI();
        if (bReturn)
        {
			// The label keys double as action commands, which actionPerformed matches.
			addButton("L_SELECT_DEFAULT");
			addButton("L_SELECT_CURRENT");
	      
			GeneralUtils.makeButtonsSameSize(getEastPane(), true, false);
		}
        
        return bReturn;
	}
	
	public void checkSilent() throws Exception
	{
		m_dirs = InstallerUtils.getInstalldirsFromReg(m_support).split(",");
		
		// In silent mode a directory conflict throws rather than returning false, so the result is
		// not needed.
		checkOtherJBoss(/*silent*/true);
		
		m_isServerRunning = InstallJBossAction.checkServerRunning(m_support);
		
		int count = 0;
		
		for (WebserverPorts port : WebserverPorts.values())
		{
			String sPort = port.toString();
			String s = m_support.substitute("JBOSS_" + sPort);
			m_texts[count] = s;
			// A bad port throws here, so ports after it are not stored.
			checkValue(count, s, /*silent*/true);
			++count;
		}
	}
	
	protected String getDefaultText(int index)
	{
		return "";
	}
	
	protected boolean isPasswordField(int index)
	{
		return false;
	}
	
	protected void setFocus()
	{
	}
	
	public boolean okToContinue()
	{
		try
		{
			// After a failed skip the running state may be stale, so it is queried again.
			if (m_skipError)
				m_isServerRunning = InstallJBossAction.checkServerRunning(m_support);
		}
		catch (Exception e)
		{
			m_support.getFrame().setCursor(Cursor.getDefaultCursor());
			showError("E_CHECK_RUNNING_ERROR", "L_ERROR", "L_OK");
			return false;
		}
		
		// Sized from the text fields rather than the enum, while writeData indexes it by enum
		// ordinal.
		m_texts = new String[m_tf.length];
		
		try
		{
			m_support.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// check if dir selected by user is not reserved by other installation
			if (!checkOtherJBoss(/*silent*/false))
			{
				m_support.getFrame().setCursor(Cursor.getDefaultCursor());
				return false;
			}
			
			for (int i = 0; i < m_texts.length; ++i)
			{
				// Checking stops at the first failing field, which gets focus; earlier fields have
				// already been copied into m_texts.
				if (!checkValue(i))
				{
					m_tf[i].requestFocus();
					m_support.getFrame().setCursor(Cursor.getDefaultCursor());
					return false;
				}
				else
				{
					// Stored trimmed, matching the text the one-argument checkValue validated.
					m_texts[i] = m_tf[i].getText().trim();
				}
			}
			m_support.getFrame().setCursor(Cursor.getDefaultCursor());
			
			writeData();
			return true;
		}
		catch (Exception e)
		{
			m_support.getFrame().setCursor(Cursor.getDefaultCursor());
			return false;
		}
	}
	
	public boolean okToGoPrevious()
	{
		return true;
	}

	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getActionCommand().equals("L_SELECT_DEFAULT"))
		{
			// Both buttons assume m_tf holds one field per port in ordinal order.
			for (WebserverPorts port : WebserverPorts.values())
			{
				int n = port.ordinal();
				// The default button ignores installer variables and reloads every port from
				// standalone.xml.
				m_tf[n].setText(InstallJBossAction.getPortNumber(m_configFile, port));
			}
		}
		else if (evt.getActionCommand().equals("L_SELECT_CURRENT"))
		{
			for (WebserverPorts port : WebserverPorts.values())
			{
				int n = port.ordinal();
				String sPort = port.toString();
				JTextField tf = m_tf[n];
				String s = m_support.substitute("JBOSS_" + sPort);
				// An empty variable falls back to the config file value.
				if (s.isEmpty())
				{
					s = InstallJBossAction.getPortNumber(m_configFile, port);
				}
				tf.setText(s);
			}
		}
	}
	
	public String getTitle()
	{
		return InstallerUtils.getLabel(m_support, "L_WEBSERVERPORTS_TITLE");
	}
	
	protected String[] getTexts()
	{		
		String sInstallDir = m_support.substitute("JBOSS_INSTALL_DIR");
		
		// For example, JBOSS_INSTALL_DIR /opt/jb gives
		// /opt/jb/standalone/configuration/standalone.xml on a system that uses / as separator.
		m_configFile = sInstallDir + File.separator + "standalone" + File.separator + 
			"configuration" + File.separator + "standalone.xml";
		
		int count = 0;
		
		for (WebserverPorts port : WebserverPorts.values())
		{
			String sPort = port.toString();
			String s = m_support.substitute("JBOSS_" + sPort);
			// Fills the field array itself and returns it; skip assigns it back to m_texts.
			m_texts[count] = s;
			if (m_texts[count].isEmpty())
				m_texts[count] = InstallJBossAction.getPortNumber(m_configFile, port);
			++count;
		}
		
		return m_texts;
	}
	
	protected String[] getLabels()
	{
		int elementCount = InstallJBossAction.WebserverPorts.values().length;
		m_labels = new String[elementCount];
		
		String[] htmlLabels = new String[elementCount];
		
		String color = BaseTextPanel.getDefaultFontColor();
		int n = 0;
		
		for (WebserverPorts port : WebserverPorts.values())
		{
			String sPort = port.toString();
			// The HTML form is returned for display, while the plain text in m_labels serves as
			// dialog titles and message parameters.
			htmlLabels[n] = getLabelHtml("L_WEBSERVERPORTS_" + sPort, color, InstallerUtils.NORMAL);
			m_labels[n] = InstallerUtils.getLabel(m_support, "L_WEBSERVERPORTS_" + sPort);
			++n;
		}
		
		return htmlLabels;
	}

	protected String getTopPanelText()
	{
		String s =
			getHeaderHtml("L_WEBSERVERPORTS_HEADER", BaseTextPanel.getDefaultFontColor(), InstallerUtils.LARGE);
		return s;
	}
	
	protected String getBottomPanelText()
	{
		return "";
	}
	
	private void writeData()
	{
		Hashtable<String, String> settings = new Hashtable<String, String>();
		int n = 0;
		
		for (WebserverPorts port : WebserverPorts.values())
		{
			String sPort = port.toString();
			// Each value goes both into an installer variable for later steps and into the table
			// passed to writeSilentProperties.
			m_support.setVariable("JBOSS_" + sPort, m_texts[n]);
			final String variable = "JBOSS_" + sPort;
			settings.put(variable, m_texts[n]);
			++n;
		}
		
		SilentAction.writeSilentProperties(m_support, settings);
	}
	
	private boolean checkValue(int index)
	{
		// Reads m_labels, so getLabels must have run first.
		String label = m_labels[index];
		String s = m_tf[index].getText().trim();
		
		boolean result = false;
		
		try
		{
			// Exceptions from the three-argument check are turned into messages here; unexpected
			// ones just reject the value.
			result = checkValue(index, s, /*silent*/false);
		}
		catch (java.io.IOException e)
		{
			showError("E_SOCKET_ERROR", label);
			result = false;
		}
		catch (SecurityException e)
		{
			showError("E_PORT_NOT_ALLOWED", label);
			result = false;
		}
		catch (NumberFormatException e)
		{
			showError("E_PORT_RANGE", label);
			result = false;
		}
		catch (IllegalArgumentException e)
		{
			result = false;
		}
		catch (Exception e)
		{
			result = false;
		}
		return result;
	}
	
	private boolean checkValue(int index, String s, boolean silent) throws Exception
	{
		String label = m_labels[index];
		boolean result = false;
		
		if (m_isServerRunning)
		{
			WebserverPorts port = WebserverPorts.values()[index];
			String sPort = InstallJBossAction.getPortNumber(m_configFile, port);
			// A value that matches what standalone.xml already holds for this port is accepted at
			// once.
			if (s.equals(sPort))
				return true;
		}
		
		// Non-numeric text throws NumberFormatException, which callers report as E_PORT_RANGE.
		Integer i = new Integer(s);
		// Port 0 skips every check and is accepted.
		if (i != 0)
		{
			// Accepted values run from 1025 to 65537 inclusive: 1024 is rejected, while 8080 goes
			// on to the availability checks.
			if (i < 1025 || i > 65537)
			{
				if (silent)
				{
					String error = "Port number should be between 1024 and 65538";
					Exception e = new Exception(error);
					LogFile.Log(error, 10, e.getStackTrace());
					throw e;
				}
				else
				{
					showError("E_PORT_RANGE", label);
					return false;
				}
			}
			
			// The port must be free on this machine and must not appear in another registered
			// install's config.
			boolean isPortFree = GeneralUtils.checkPort(i);
			boolean isPortOk = checkPortInOtherJBoss(s);
			
			if (!isPortFree || !isPortOk)
			{
				String error = InstallerUtils.getLabel1(m_support, "E_PORT_ERROR", s);
				if (silent)
				{
					Exception e = new Exception(error);
					LogFile.Log(error, 10, e.getStackTrace());
					throw e;
				}
				else
				{
					ChoiceDialog dlg = new ChoiceDialog();
					
					String sYes = InstallerUtils.getLabel(m_support, "L_YES");
					String sNo = InstallerUtils.getLabel(m_support, "L_NO");
					
					Vector<String> choices = new Vector<String>();
					choices.add(sYes);
					choices.add(sNo);
					
					// Yes accepts the port despite the conflict; No rejects it.
					dlg.create(label.substring(0,label.length() - 2), error, choices);
					if (dlg.getAnswer().equals(sNo))
						return false;
					result = true;
				}
			}
			else
				result = true;
		}
		else
		{
			// do not show error if port == 0
			result = true;
		}
		return result;
	}
	
	private void showError(String error, String titleLabel, String...params)
	{
		// The title is the label text minus its last two characters; params fill the message
		// template.
		String title = titleLabel.substring(0,titleLabel.length() - 2);
		String message = InstallerUtils.getLabeln(m_support, error, params);
		InstallerUtils.ShowMessage(m_support, title, message);
	}
	
	private boolean checkOtherJBoss(boolean silent) throws Exception
	{
		String userDir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
		for (String dir : m_dirs)
		{
			// The directory the user is installing into is excluded, so only other registered
			// installs are compared.
			if (new File(dir).exists() && !dir.equals(userDir))
			{
				String newDir = m_support.substitute("JBOSS_INSTALL_DIR");
				String jboss = dir + File.separator + "JBoss";
				String  propsFile = "";
				
				propsFile = jboss + File.separator + "Properties.txt";
						
				// Directories without JBoss/Properties.txt are not considered.
				if (new File(propsFile).exists())
				{
					String jbossDir =  "";
					
					// The properties file keeps separate install paths for Windows and other
					// systems, chosen by the current OS.
					if (GeneralUtils.isWindows())
						jbossDir = GeneralUtils.readPropertyFromFile("install_dir_w", propsFile);
					else
						jbossDir = GeneralUtils.readPropertyFromFile("install_dir_u", propsFile);
						
					// A conflict means another install's recorded JBoss directory equals the
					// chosen JBOSS_INSTALL_DIR.
					if (newDir.equals(jbossDir))
					{
						String errorMessage = InstallerUtils.getLabel1(m_support, "E_JBOSS_IN_USE", dir);
						
						if (!silent)
						{
							String title = InstallerUtils.getLabel(m_support, "L_ERROR");
							ChoiceDialog dlg = new ChoiceDialog();
							String sOK = InstallerUtils.getLabel(m_support, "L_OK");
							Vector<String> choices = new Vector<String>();
							choices.add(sOK);
							
							// Only OK is offered; returning false keeps the user on the panel.
							dlg.create(title, errorMessage, choices);
							return false;
						}
						else
						{
							Exception e = new Exception(errorMessage);
							LogFile.Log(errorMessage, 10, e.getStackTrace());
							throw e;
						}

					}
				}
			}
		}
		return true;
	}
	
	private boolean checkPortInOtherJBoss(String port) throws Exception
	{
		String userDir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
		for (String dir : m_dirs)
		{
			File f = new File(dir);
			
			if (f.exists() && !dir.equals(userDir))
			{
				for ( File file : f.listFiles())
				{
					// Only a child entry named exactly JBoss in each other install directory is
					// examined.
					if (file.getName().equals("JBoss"))
					{
						String jbossDir = "";
						
						String propsFile = file.getPath() + File.separator + "Properties.txt";
						
						String sInstallDir = "";
						
						if (GeneralUtils.isWindows())
							sInstallDir = GeneralUtils.readPropertyFromFile("install_dir_w", propsFile);
						else
							sInstallDir = GeneralUtils.readPropertyFromFile("install_dir_u", propsFile);
						
						// The path is joined with forward slashes and then passed through
						// fixFileName.
						String configFile = sInstallDir + "/standalone/configuration/standalone.xml";
						configFile = GeneralUtils.fixFileName(configFile);
						if (new File(configFile).exists())
						{
							int n = 0;
							for (WebserverPorts p : WebserverPorts.values())
							{
								String s =  InstallJBossAction.getPortNumber(configFile, p);
								// The comparison is textual, so "08080" would not match a
								// configured "8080".
								if (s.equals(port))
								{
									// A match against any port kind in the other install's config
									// rejects the candidate.
									return false;
								}
								++n;
							}
						}
					}
				}
			}
		}
		return true;
	}
}
