/*
 * Install-set selection panel built on BaseSetsPanel: it lists every install set the installer
 * knows as an option with an image, a label and a description, and on continue stores the selected
 * key. setupUI() first captures the current INSTALLER_CHOSENINSTALLSET, which
 * getCurrentComboSelection() then reports.
 */
package com.branerix.install.panels;

import com.branerix.install.actions.SilentAction;
import com.branerix.install.base.BaseSetsPanel;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class InstallSetsPanel extends BaseSetsPanel 
{
	private static final long serialVersionUID = 44L;
	private String				m_currentComboSelection = "";

	public InstallSetsPanel()
	{
		
	}

	@Override
    public boolean skip() 
	{
		return false;
	}

	@Override
	public boolean setupUI() throws Exception
	{
		// Captured before super.setupUI() runs, so any call to getCurrentComboSelection() during
		// the base setup already sees the saved choice.
		m_currentComboSelection = m_support.substitute("INSTALLER_CHOSENINSTALLSET");
		
		return super.setupUI();
	}

	@Override
	public String getCurrentComboSelection()
	{
		return m_currentComboSelection;
	}
	
	@Override
	public void setButtonData()
	{
		String extractorDir = m_support.substitute("INSTALLER_EXTRACTOR_DIR");
		
		String parentDir = "";
		try
		{
			// Images lie in a resources folder two levels above the extractor directory; if this
			// lookup fails, parentDir stays empty and the image paths start with the separator.
			parentDir = GeneralUtils.getParentDir(extractorDir,2);
		}
		catch (Exception ex)
		{
			LogFile.Log(ex.getStackTrace().toString(), 20, ex.getStackTrace());
		}
		
		Vector <String> knownInstallSets = m_support.getAllKnownInstallSets();
		for(int i = 0; i < knownInstallSets.size(); i++)
		{
			String key = knownInstallSets.elementAt(i);
			
			// For key "typical" this adds <parentDir>/resources/typical.png with the labels
			// L_INSTALLSET_TYPICAL and L_INSTALLSET_TYPICAL_DESC.
			addButton(parentDir + File.separator +"resources" + File.separator + key + ".png", 
					key, 
					InstallerUtils.getLabel(m_support,"L_INSTALLSET_" +key.toUpperCase()), 
					InstallerUtils.getLabel(m_support, "L_INSTALLSET_" + key.toUpperCase() + "_DESC"));
		}
	}

	@Override
	public String getTitle()
	{
		return InstallerUtils.getLabel(m_support, "L_INSTALLSET_TITLE");
	}

	/**
	 * Stores the first selected entry's key as INSTALLER_CHOSENINSTALLSET, in the silent
	 * properties and in the log. It returns true even when nothing is selected, and then the
	 * variable is left unchanged.
	 */
	@Override
	public boolean okToContinue()
	{
		int cnt = m_Data.size();
		int i = 0;
		Hashtable vars = new Hashtable();
		
		for (; i < cnt;i++)
		{
			ButtonData data = m_Data.elementAt(i);
			if (data.selected)
			{
				m_support.setVariable("INSTALLER_CHOSENINSTALLSET", data.key);
				vars.put("INSTALLER_CHOSENINSTALLSET", data.key);
				SilentAction.writeSilentProperties(m_support, vars);				
				LogFile.Log("INSTALLER_CHOSENINSTALLSET" + ": " + data.key, 0);				
				
				break;
			}
		}
		return true;
	}
	
	@Override
	public boolean okToGoPrevious() {return true;}
	
}
