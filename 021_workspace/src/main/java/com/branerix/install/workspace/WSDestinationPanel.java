/*
 * Chooses and checks the single install destination folder, taking it silently from the registry
 * or a preset variable, or from the panel's text field. skip and okToContinue both load m_dir
 * first and then call checkDir. checkDir rejects paths shorter than three characters and requires
 * a registry entry reporting an installed server component of at least the minimum version. On
 * success writeData stores m_dir in WS_U_DESTINATION_DIR and in the silent properties. m_dir is
 * shared state that checkDir may trim, so writeData must run after checkDir.
 */
package com.branerix.install.workspace;

import at.jta.Key;
import at.jta.RegistryErrorException;
import at.jta.Regor;

import com.branerix.install.actions.SilentAction;
import com.branerix.install.base.BaseFolderPanel;
import com.branerix.install.utils.ChoiceDialog;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.awt.event.FocusEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JFileChooser;

public class WSDestinationPanel extends BaseFolderPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Number of folder rows the base panel shows; getLabels sizes its header array by it, and only
	 * index 0 is filled.
	 */
	private int m_NumDirs= 1;
	private String m_dir = "";

	/**
	 * Returns true to skip the panel once a destination has been found and passes the check
	 * without dialogs. A location from the uninstall registry entry wins: if present it decides
	 * alone, even when it fails the check. Otherwise, for any install set other than "Custom",
	 * WS_U_DESTINATION_DIR or the WS_DESTINATION_DIR default is tried. Custom always shows the
	 * panel.
	 */
	public boolean skip() {
		String key="";
		try{
			key = m_support.substitute("WS_UNINSTALLNAME");
			m_dir = InstallerUtils.getStringFromUninstallInReg(
					m_support, false, key, "InstallLocation");
			if (!m_dir.equals("")){
				if (checkDir(false)){
					writeData();
					return true;
				}else{
					return false;
				}
			}
		}
		catch(Exception ex){
			// A registry read failure is only logged, and the preset-variable path below is still
			// tried.
			LogFile.Log("cannot read " +key + " from registry", 0);
		}
		if (!m_support.substitute("INSTALLER_CHOSENINSTALLSET").equals("Custom")){
			m_dir = m_support.substitute("WS_U_DESTINATION_DIR");
			if (m_dir.equals("")){
				m_dir =  getDefaultFolder(0);
			}
			if (! m_dir.equals("")){
				if (checkDir(false)){
					writeData();
					return true;
				}else{
					return false;
				}
			}
		}
		return false;
	}
	public String getTitle() {		
		return InstallerUtils.getLabel(m_support, "L_DESTINATION_PANEL");
	}

	/**
	 * m_tf[0] is the base panel's first folder text field; the check here shows error dialogs,
	 * unlike the silent one in skip.
	 */
	public boolean okToContinue() {
		m_dir = m_tf[0].getText().trim();
		if (checkDir(true)){
			writeData();
			return true;
		}
		else{
				return false;
		}
	}
	
	protected void writeData(){
		Hashtable<String,String> tabTable = new Hashtable<String,String>();
		m_support.setVariable("WS_U_DESTINATION_DIR", m_dir);
		tabTable.put("WS_U_DESTINATION_DIR", m_dir);
		SilentAction.writeSilentProperties(m_support, tabTable);

	}

	public boolean okToGoPrevious() {
		return true;
	}

	public void panelIsDisplayed() {
	}

	public void focusGained(FocusEvent arg0) {
	}

	public void focusLost(FocusEvent arg0) {
	}

	/**
	 * Returns a one-entry list: the destination chosen earlier, or the default when none is set
	 * yet; it also leaves that value in m_dir.
	 */
	@Override
	protected Vector<String> getFolders() throws Exception {
		Vector<String> folders = new Vector<String>(); 
		m_dir = m_support.substitute("WS_U_DESTINATION_DIR");
		if (m_dir.equals("")){
			m_dir =  getDefaultFolder(0);
		}
		folders.addElement(m_dir);
		return folders;
	}

	@Override
	protected String[] getLabels() {
		String l_label = InstallerUtils.getLabel(m_support, "L_DESTINATION_HEADER");
		String hdr[]=new  String[m_NumDirs];
		String text="<html>"+"<font size=\"4\" color=\"#303000\" " +"face=" + InstallerUtils.GENFONTFACE +"\">";
		text += "<b>" + l_label + "</b>";
		text +=	"</html>";
		hdr[0]=text;
		return hdr;
	}
	
	protected String getCurrentFolder(int indx){
		return m_support.substitute("WS_U_DESTINATION_DIR");
	}
	
	protected String getDefaultFolder(int indx){
		return m_support.substitute("WS_DESTINATION_DIR");
	}
	
	protected String getSelectedItem(int indx){
		return "";
	}
	
	protected int getSelectionMode(int indx){
		return JFileChooser.DIRECTORIES_ONLY;
	}

	@Override
	protected String getTopPanelText() {
		return "";
	}

	@Override
	protected String getBottomPanelText() {
		return "";
	}
	
	/**
	 * Returns true only when m_dir is at least three characters long and a matching registry entry
	 * reads "Installed". A single trailing separator is stripped from m_dir, so "C:\" (length 3)
	 * passes and becomes "C:". With p_showErr false no dialog appears, which is how skip checks
	 * silently.
	 */
	protected boolean checkDir(boolean p_showErr){
		String errStr = "";
		String errTitle = "";
		boolean ret = true;
		int ix;
		int dirLen = m_dir.length();
		if (dirLen < 3){
			if (p_showErr){
				errStr=InstallerUtils.getLabel(m_support, "E_DESTINATION_DIR_LENGTH");
				errTitle=InstallerUtils.getLabel(m_support, "L_ERROR");
				ChoiceDialog dialog = new ChoiceDialog();
				Vector<String> choices = new Vector<String>();
				choices.addElement("OK");
				dialog.create(errTitle, errStr, choices); 
			}
			return false;
		}
		
		if (m_dir.endsWith(File.separator)){
			m_dir= m_dir.substring(0,dirLen-1);
		}

		int sharePointFound = 0;

		try {

			Regor re = new Regor();

			// A non-numeric minimum version throws NumberFormatException here, before any key is
			// opened, so the found flag stays 0 and the check fails.
			double dMinSharePointVers =  Double.parseDouble(m_support.substitute("WS_MIN_SHAREPOINT_VERS"));

			Key spRootKey = re.openKey(Regor.HKEY_LOCAL_MACHINE, "SOFTWARE\\Microsoft\\Shared Tools\\Web Server Extensions");

			if (spRootKey != null) {
				List<String> spKeys = re.listKeys(spRootKey); 
				if (spKeys != null) {
					double dMaxSPVers = 0.0;
					boolean bIsSPVersOk = false;

					// Each subkey name is read as a version, so a key path ending in "\12.0"
					// yields 12.0. The scan stops at the first version at or above the minimum
					// whose value reads "Installed". A subkey name that is not a number throws and
					// ends the whole scan.
					for (ix = 0; ix < spKeys.size(); ix++) {

						String strSPVers = spKeys.get(ix);
						String strSPPath = "SOFTWARE\\Microsoft\\Shared Tools\\Web Server Extensions" + "\\" + strSPVers;

						Key spKey = re.openKey(Regor.HKEY_LOCAL_MACHINE, strSPPath);
						if (spKey != null) {
							String strLoc = spKey.getPath();
							int pox = strLoc.lastIndexOf("\\");
							if (pox >= 0) {
								String spVers = strLoc.substring(pox+1);
								// dMaxSPVers holds the last parsed version, not the largest; below
								// it only tells whether any version was seen.
								dMaxSPVers = Double.parseDouble(spVers);

								LogFile.Log("SharePoint version " + dMaxSPVers + " found",  0);

								if (dMaxSPVers >= dMinSharePointVers) {

									bIsSPVersOk = true;
									String strValue = null;
									byte[] regorVal = re.readValue(spKey, "SharePoint");

									if (regorVal != null && regorVal.length != 0)
										strValue = Regor.parseValue(regorVal);

									if (strValue != null && strValue.equals("Installed")) {
										sharePointFound = 1;
										// Closed here because break skips the close after this
										// block.
										re.closeKey(spKey);
										break;
									}
								}
							}

							re.closeKey(spKey);
						}					
					}

					// Logs only when versions were present but none reached the minimum; an empty
					// key list logs nothing.
					if (dMaxSPVers != 0.0 && !bIsSPVersOk) {
						LogFile.Log("Workspace needs at least sharepoint version " + m_support.substitute("WS_MIN_SHAREPOINT_VERS"), 0);
					}
				}

				re.closeKey(spRootKey);
			}
		} catch (RegistryErrorException regorEx) {
			String strSummary = regorEx.getMessage();
			LogFile.Log(strSummary, 20, regorEx.getStackTrace());
			// A registry error fails the check at once, with no error dialog even when p_showErr
			// is true.
			return false;
		} catch (NumberFormatException nfEx) {
			LogFile.Log("cannot read SharePoint version: " + nfEx.getMessage(), 20, nfEx.getStackTrace());
		}

		if (sharePointFound == 0) {
			if (p_showErr) {
				errStr = InstallerUtils.getLabel1(m_support, "E_SHAREPOINT_NOT_FOUND", m_support.substitute("WS_MIN_SHAREPOINT_VERS"));
				errTitle= InstallerUtils.getLabel(m_support, "L_ERROR"); 
				ChoiceDialog dialog = new ChoiceDialog();
				Vector<String> choices = new Vector<String>();
				choices.addElement("OK");
				ix = dialog.create(errTitle, errStr, choices); 
			}

			return false;
		} 
		
		return ret;
	}

}
