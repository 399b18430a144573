/*
 * Collects LN UI settings through Swing controls: an update-password checkbox that appears only
 * when the unit is already installed, a password field and its verification field, a help-backup
 * checkbox and a cldExSyn checkbox. skip caches the current unit and any installed copy, and
 * getComps, getLabels and okToContinue all branch on that copy. getComps builds the controls in a
 * fixed order from the LNUI_U_* variables. okToContinue reads the controls back by position,
 * validates the password, asks for confirmation when Webtop is installed, and then stores the
 * values as installer variables and silent properties.
 */
package com.branerix.install.lnui;

import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.actions.SilentAction;
import com.branerix.install.base.BaseCustomPanel;
import com.branerix.install.base.BaseTextPanel;
import com.branerix.install.utils.ChoiceDialog;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallableUnits;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPasswordField;

/**
 * This is the config panel used to get the parameters for the LN UI
 *
 */
public class LNUIConfigPanel extends BaseCustomPanel {

	static final long serialVersionUID = 60L;
	private Hashtable<String, String> m_properties = new Hashtable<String, String>();
	/**
	 * Both are set in skip; a non-null m_existingIU switches the panel to its upgrade layout.
	 */
	private InstallableUnit m_iu = null;
	private InstallableUnit m_existingIU = null;
	
	/**
	 * Each name is the key in m_properties and the suffix of its LNUI_U_ installer variable.
	 */
	private enum Props{
		UPDATEPW, PASSWORD, PASSWORD_VERIFY, BKHELP, CLDEXSYN
	}
	
// -----------------------------------------------------------------------------	
	/**
	 * Constructor
	 *
	 */
	public LNUIConfigPanel() {
	}

	
// -----------------------------------------------------------------------------	

	/**
	 * Looks up the current and any existing installed unit; the panel is never skipped
	 *
	 */

	@Override
	public boolean skip() {
		m_iu = m_support.getCurrentIU(); 
		m_existingIU = FindExistingIUs.getExistingIU(m_support, m_iu.getKey());
		return false;
	}
	
	@Override
	public boolean setupUI() throws Exception {		
		super.setupUI();
		return true;
	}

// -----------------------------------------------------------------------------	
 
	/**
	 * This function evaluates panel values and performs validation.
	 */

	@Override
	public boolean okToContinue() {
		Hashtable<String, String> map = new Hashtable<String, String>();
		JPasswordField pass1 = null;
		JPasswordField pass2 = null;
		JCheckBox chk = null;
		String upPw = "";
		String pstr1 = "";
		String pstr2= "";
		String bkHelp = "";
		String cldExSyn = "";
		// index walks m_comps in the order getComps added the controls. The update checkbox exists
		// only on upgrade, so on a fresh install the password field sits at index 0 instead of 1.
		int index = 0;
		
		//do password validation
		boolean doPasswordCheck = false;
		// A fresh install always validates the password. An upgrade validates only when the update
		// box is ticked; otherwise upPw and both password strings stay empty.
		if (m_existingIU!=null) {
			chk = (JCheckBox)m_comps.elementAt(index++); //update password
			if (chk.isSelected())
				doPasswordCheck = true;
		} else 
			doPasswordCheck = true;
		
		pass1 = (JPasswordField)m_comps.elementAt(index++);
		pass2 = (JPasswordField)m_comps.elementAt(index++);
		
		if (doPasswordCheck) {
			upPw = "1";
			char[] p1 = pass1.getPassword();
			char[] p2 = pass2.getPassword();
			boolean match = true;
			
			//check characters and length match
			if (p1.length != p2.length)
				match = false;
			// The lengths are already known to be equal at this point, so the character loop
			// covers both arrays completely.
			if (match) {
			   for(int i = 0, j = Math.min(p1.length, p2.length); i < j; i++)
			       if(p1[i] != p2[i]) {
			  		 match = false;
			  		 break;
			       }
			}
			if (!match) {
				String title = InstallerUtils.getLabel(m_support, "L_ERROR"); 
				String message = InstallerUtils.getLabel(m_support, "E_PASSWORD_2");
				InstallerUtils.ShowMessage(m_support, title, message);
				return false;
			}
			
			// The mismatch check runs first, so two equal five-character entries get E_PASSWORD_1
			// while differing entries get E_PASSWORD_2.
			if (p1.length<6) {
				String title = InstallerUtils.getLabel(m_support, "L_ERROR"); 
				String message = InstallerUtils.getLabel(m_support, "E_PASSWORD_1");
				InstallerUtils.ShowMessage(m_support, title, message);
				return false;
			}	   
			
			pstr1 = String.copyValueOf(p1);
			pstr2 = String.copyValueOf(p2);
		} 
		
		// bkHelp is stored as "1" and cldExSyn as "true", which match the values getComps tests
		// for.
		chk = (JCheckBox)m_comps.elementAt(index++); //bkHelp
		if (chk.isSelected())
			bkHelp = "1";

		chk = (JCheckBox)m_comps.elementAt(index++); //clearExSync
		if (chk.isSelected())
			cldExSyn = "true";

		// Declining the Webtop upgrade returns before any variable or silent property is written.
		if (!checkForUpgrade())
			return false;

		//put values in m_support
		m_support.setVariable("LNUI_U_UPDATEPW", upPw, false);
		m_support.setVariable("LNUI_U_PASSWORD", pstr1, false);
		m_support.setVariable("LNUI_U_PASSWORD_VERIFY", pstr2, false);
		m_support.setVariable("LNUI_U_BKHELP", bkHelp, true);
		m_support.setVariable("LNUI_U_CLDEXSYN", cldExSyn, true);
		
		//write values in a Hashtable for the silent properties
		map.put("LNUI_U_UPDATEPW", upPw);
		// The verification password is stored as a variable but is not written to the silent
		// properties.
		map.put("LNUI_U_PASSWORD", pstr1);
		map.put("LNUI_U_BKHELP", bkHelp);
		map.put("LNUI_U_CLDEXSYN", cldExSyn);
		
		SilentAction.writeSilentProperties(m_support, map);
		
		return true;
	}
	
// ------------------------------------------------------------------------------
	
    private boolean checkForUpgrade() {
    	// When Webtop is installed, shows a yes/no dialog that names both units. Only an explicit
    	// No cancels; with no Webtop installed, the method returns true without asking.
    	InstallableUnit iu = m_support.getCurrentIU();
    	InstallableUnit existIU = FindExistingIUs.getExistingIU(m_support, "Webtop");
    	if ( existIU != null ) {
			ChoiceDialog dlgOkCancel = new ChoiceDialog();
			String title = InstallerUtils.getLabel(m_support, "L_INFO");
        	String yesLabel = InstallerUtils.getLabel(m_support, "L_YES");
        	String noLabel = InstallerUtils.getLabel(m_support, "L_NO");
        	String msg1 = "M_UPGRADE_FROM_WEBTOP";
        	String[] msg2 = new String[] {existIU.getExtendedDesc(),iu.getExtendedDesc()};
        	String message = InstallerUtils.getLabeln(m_support, msg1, msg2);
        	Vector<String> choices = new Vector<String>();
			choices.addElement(yesLabel); 
			choices.addElement(noLabel); 
			dlgOkCancel.create(title, message, choices);
        	String answer = dlgOkCancel.getAnswer();
    		if (answer.equals(noLabel)) {
    			return false;
    		}
    	}
    	return true;
	}

    @Override
    public boolean okToGoPrevious() {
    	return true;
    }
    
	@Override
	public String getTitle() {
		return InstallerUtils.getLabel(m_support, "L_CONFIG_TITLE");
	}

	@Override
	protected Vector<Object> getComps() throws Exception {     
		Vector<Object> comps = new Vector<Object>();
		try {
			// Decides whether the password fields are enabled. It stays true on a fresh install
			// and on an upgrade with UPDATEPW set to "1".
			boolean $pwd = true;
			initValues();
			String value = "";
			JCheckBox chk = null;
			
			//Update Password checkbox 
			chk = new JCheckBox(); 
			if (m_existingIU!=null) {
				comps.addElement(chk);
				value = m_properties.get(Props.UPDATEPW.name());
				chk.addActionListener(this);
				chk.setName("UPDATEPW");
				if (value.equals("1"))
					chk.setSelected(true);
				else 
					chk.setSelected(false);
				if (!chk.isSelected())
					$pwd = false;
			} else
				chk.setVisible(false);
			
			//password
			value = m_properties.get(Props.PASSWORD.name()); 
			JPasswordField pwd = new JPasswordField(value);	
			comps.addElement(pwd);	
			value = m_properties.get(Props.PASSWORD_VERIFY.name()); 
			JPasswordField pwd2 = new JPasswordField(value);	
			comps.addElement(pwd2);	
			pwd.setEnabled($pwd);
			pwd2.setEnabled($pwd);
			
			//Backup Help Files
			value = "";
			chk = new JCheckBox(); 
			comps.addElement(chk);
			// On a fresh install the help-backup box is disabled and value stays "", so the box is
			// unchecked.
			if (m_existingIU!=null)
				value = m_properties.get(Props.BKHELP.name());
			else
				chk.setEnabled(false);
			chk.addActionListener(this);
			chk.setName("BKHELP");
			if (value.equals("1"))
				chk.setSelected(true);
			else 
				chk.setSelected(false);
			
			//cldExSyn
			value = "";
			chk = new JCheckBox(); 
			comps.addElement(chk);
			// On upgrade the box is read-only and its state comes from cldExSyn in the installed
			// unit's Properties.txt. A missing file or empty value falls back to LNUI_U_CLDEXSYN.
			if (m_existingIU!=null) {
				chk.setEnabled(false);
				String file = m_existingIU.getDir()+File.separator+"Properties.txt";
				if ((new File(file)).exists()) {
					value = GeneralUtils.readPropertyFromFile("cldExSyn", file);
					if (value==null)
						value="";
				}
			}
			if (value.isEmpty())
				value = m_properties.get(Props.CLDEXSYN.name()); 
			if (value.equals("true"))
				chk.setSelected(true);
			else 
				chk.setSelected(false);
			
		} catch (Exception e) {
			LogFile.Log(e.getMessage(), 20, e.getStackTrace());
			throw e;
		}			
		return comps;
	}

// -----------------------------------------------------------------------------------

	/**
	 * Initializes the panel value hashtable.
	 *
	 */

	protected void initValues() {
		// Clearing before reloading lets a repeated visit pick up the current variable values.
		m_properties.clear();
		for (Props prop:Props.values()) {
			String key = prop.name();
			String value = m_support.substitute("LNUI_U_"+key);
			// Only PASSWORD falls back to the Webtop password; PASSWORD_VERIFY keeps whatever
			// substitute returns.
			if (key.equals(Props.PASSWORD.name())) {
				if (value.equals(""))
					value = retrievePassword();
			} 
			m_properties.put(key, value);
		}
	}
	
// -----------------------------------------------------------------------------

	/**
	 * Returns the labels for the controls.
	 *
	 * @return the labels.
	 */

	@Override
	protected String[] getLabels() {
		int index = 0;
		// The array always has five slots. On a fresh install only four labels are filled, so the
		// last slot stays null.
		String[] labels = new String[5];
		if (m_existingIU!=null)
			labels[index++] = getLabelHtml("L_UPDATEPW", BaseTextPanel.getDefaultFontColor(), InstallerUtils.NORMAL);
		labels[index++] = getLabelHtml("L_PASSWORD", BaseTextPanel.getDefaultFontColor(), InstallerUtils.NORMAL);
		labels[index++] = getLabelHtml("L_PASSWORD_VERIFY", BaseTextPanel.getDefaultFontColor(), InstallerUtils.NORMAL);
		labels[index++] = getLabelHtml("L_BKHELP", BaseTextPanel.getDefaultFontColor(), InstallerUtils.NORMAL);
		labels[index++] = getLabelHtml("L_CLDEXSYN", BaseTextPanel.getDefaultFontColor(), InstallerUtils.NORMAL);
		return labels;
	}

	// -----------------------------------------------------------------------------

	/**
	 * Returns the Top Panel HTML.
	 *
	 * @return the Top Panel HTML.
	 */

	@Override
	protected String getTopPanelText() {
		return getHeaderHtml("L_CONFIG_HEADER", BaseTextPanel.getDefaultFontColor(), InstallerUtils.LARGE);					
	}

	// -----------------------------------------------------------------------------

	/**
	 * Returns the Bottom Panel Html.
	 *
	 * @return the Bottom Panel Html.
	 */

	@Override
	protected String getBottomPanelText() {
		return "";
	}

// -----------------------------------------------------------------------------	
	
	private String retrievePassword() {
		// Returns "" when there are no installed units, no Webtop unit or no webtop.xml. When
		// several lines match, the last one wins.
		String password = ""; 
		InstallableUnits ius = FindExistingIUs.getExistingIUs();
		if (ius==null)
			return password;
		String key = "Webtop";
		InstallableUnit iu = ius.containsValue("Key", key);		
		if (iu!=null) {
			String dir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
			String fileName = dir+"/"+iu.getKey()+"/config/webtop.xml";
			fileName = GeneralUtils.fixFileName(fileName);
			File file = new File(fileName);		
			if (!file.exists()) {					
				return password;
			}
	        BufferedReader rdr = null;
	        try {
	            rdr = new BufferedReader(new FileReader(fileName));
	            String line = rdr.readLine();		             
	            while (line != null) {
	                if (line.contains("WebtopAdminPassword")) {
	                	// Adding 7 skips value=" (six characters plus the quote). For value="abc",
	                	// start points at a and end at the closing quote, giving abc.
	                	int start = line.indexOf("value=")+7;
	                	int end = line.indexOf("\"", start);
	                	password = line.substring(start, end);
	                }
	                line = rdr.readLine();
	            }
	            rdr.close();	           
	        } catch (IOException x) {
				LogFile.Log(x.getMessage(), 20, x.getStackTrace());
			} finally {
				try {
					if(rdr!=null)
						rdr.close();			
				} catch (IOException e) {
					LogFile.Log("Cannot close "+fileName, 30);
				}
			}
		}
		return password;
	}
	
	
	@Override
	public void actionPerformed(ActionEvent event) {
		Object obj = event.getSource();
		if (obj instanceof JCheckBox) {
			JCheckBox chk = (JCheckBox)obj;
			String name = chk.getName();
			if (name.equals("UPDATEPW")) {
				// Positions 1 and 2 hold the password fields only when the update checkbox sits at
				// 0. That is the upgrade layout, the only case in which the UPDATEPW box has this
				// listener.
				JPasswordField pass1 = (JPasswordField)m_comps.get(1);
				JPasswordField pass2 = (JPasswordField)m_comps.get(2);
				boolean enabled = false;
				if (chk.isSelected())
					enabled = true;
				pass1.setEnabled(enabled);
				pass2.setEnabled(enabled);
			}
		}
	}
}
