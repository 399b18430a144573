/*
 * Works out which environment name the install uses and stores it. getERPEnvironment scans the
 * subkeys under the HKEY_LOCAL_MACHINE\SOFTWARE key the code opens for one whose InstallType is
 * "4". A match supplies a read-only name and may set the destination directory and the
 * DBC_ENVIRONMENT_EXISTS flag. With no match, the name comes from the DBC_U_ENVIRONMENT_NAME
 * variable and the user may edit it. okToContinue checks the name, and writeData stores it in both
 * the installer variable and the silent properties.
 */
package com.branerix.install.dbconnection;

import at.jta.Key;
import at.jta.RegistryErrorException;
import at.jta.Regor;

import com.branerix.install.actions.SilentAction;
import com.branerix.install.base.BaseCustomPanel;
import com.branerix.install.base.BaseTextPanel;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JTextField;

public class EnvironmentPanel extends BaseCustomPanel
{
    private String            m_environment     = "";
    private static final long serialVersionUID  = 1L;

    
    /**
     * Runs the registry lookup, which resets and may set DBC_ENVIRONMENT_EXISTS, so that flag is
     * current for later panels. The panel is skipped, with the name saved first, when the registry
     * gives a name or when a preset name exists and the install set is not "Custom". An empty
     * preset, or the Custom set, shows the panel.
     */
    public boolean skip() {
        m_environment = getERPEnvironment();
        if (m_environment.equals("")) {
            m_environment = m_support.substitute("DBC_U_ENVIRONMENT_NAME");
            if (!m_environment.equals("")) {
                if (!m_support.substitute("BI_CHOSENINSTALLSET").equals("Custom")) {
                    writeData();
                    return true;
                }
            }
            return false;
        }
        writeData();
        return true;
    }    

    public String getTitle() {
        return InstallerUtils.getLabel(m_support, "L_ENVIRONMENT_PANEL");
    }
    
    
    public boolean okToContinue() {
        // Element 0 is the only component getComps adds: the environment text field.
        m_environment = ((JTextField)m_comps.elementAt(0)).getText();
        if (m_environment.equals("")) {
            String l_error = InstallerUtils.getLabel(m_support, "L_ERROR");
            String e_text = InstallerUtils.getLabel(m_support, "E_NO_ENVIRONMENT");
            InstallerUtils.ShowMessage(m_support, l_error, e_text);
            return false;
        }
        // For example, "erp_01" passes, while "Erp1" fails because of the uppercase letter.
        if (checkValidStr(m_environment) == false) {
            String l_error = InstallerUtils.getLabel(m_support, "L_ERROR");
            String e_text = InstallerUtils.getLabel(m_support, "E_WRONG_ENVIRONMENT_NAME");
            InstallerUtils.ShowMessage(m_support, l_error, e_text);
            return false;
        }
        writeData();
        return true;
    }
    
    /**
     * Writes to both stores so later installer steps and a silent run see the same name.
     */
    protected void writeData() {
        m_support.setVariable("DBC_U_ENVIRONMENT_NAME", m_environment);         
        Hashtable<String, String> data = new Hashtable<String, String>();
        data.put("DBC_U_ENVIRONMENT_NAME", m_environment);
        SilentAction.writeSilentProperties(m_support, data);
    }

    public boolean okToGoPrevious() {
        return true;
    }

    public void actionPerformed(ActionEvent arg0) {
    }

    public void panelIsDisplayed()
    {
    }

    @Override
    public boolean setupUI() throws Exception
    {    	
    	return super.setupUI();
    }
    
    protected String[] getLabels() {
        final String[] labels = new String[] {getLabelHtml("L_ENVIRONMENT_NAME",
                BaseTextPanel.getDefaultFontColor(), 3)};
        return labels;
    }
    
    protected Vector<Object> getComps() {
        Vector<Object> components         = new Vector<Object>();
        JTextField     environmentTxtField = null;

        // Environment
        environmentTxtField = new JTextField();
        // A name found in the registry is shown but locked; otherwise the stored variable value is
        // offered for editing.
        m_environment = getERPEnvironment();
        if (m_environment.equals("")) {
            m_environment = m_support.substitute("DBC_U_ENVIRONMENT_NAME");
            environmentTxtField.requestFocus();
        } else {
            environmentTxtField.setEditable(false);
        }
        environmentTxtField.setText(m_environment);
        components.addElement(environmentTxtField);
        
        return components;
    }
    
    protected String getTopPanelText() {
        return getHeaderHtml("L_ENVIRONMENT_HEADER", BaseTextPanel.getDefaultFontColor(), 4);
    }
    
    protected String getBottomPanelText() {
        return getHeaderHtml("L_ENVIRONMENT_FOOTER", BaseTextPanel.getDefaultFontColor(), 4);
    }

    /**
     * Returns "" when the key is absent, it has no subkey list, no subkey matches, or a registry
     * error occurs (logged at level 30).
     */
    protected String getERPEnvironment() {
        String environment = "";
        
        // Resetting to "0" before each lookup keeps a "1" from an earlier call from outliving a
        // failed or empty lookup.
        m_support.setVariable("DBC_ENVIRONMENT_EXISTS", "0");
        try {
            Regor regor = new Regor();
            Key baanKey = regor.openKey(Regor.HKEY_LOCAL_MACHINE, "SOFTWARE\\baan");
            if (baanKey != null) {
                List<String> keys = regor.listKeys(baanKey);
                if (keys != null) {
                    environment = findDBCEnvironmentInBaanKey(regor, keys);
                }
                regor.closeKey(baanKey);
                return environment;
            }

        } catch (RegistryErrorException e) {
            LogFile.Log(e.getMessage(), 30);
        }
        
        return environment;
    }
    
    
    /**
     * Stops at the first subkey whose InstallType parses to "4" and returns its name.
     * DBC_ENVIRONMENT_EXISTS becomes "1" only if that subkey also has a non-empty BSE value, so a
     * match without BSE returns a name but leaves the flag at "0". Subkeys that fail to open are
     * passed over.
     */
    private String findDBCEnvironmentInBaanKey(Regor regor, List<String> baanKeys) throws RegistryErrorException {
        String environment = "";
        
        for (int idx = 0; idx < baanKeys.size(); idx++) {
            String baanKey = baanKeys.get(idx);
            Key subKey = regor.openKey(Regor.HKEY_LOCAL_MACHINE, "SOFTWARE\\baan\\" + baanKey);
            if (subKey != null) {
                // baan key classification
                byte[]  keyValue = null;
                String  installType = null;
                // readValue gives raw bytes, which are parsed to text only when some are present.
                keyValue = regor.readValue(subKey, "InstallType");
                if (keyValue != null && keyValue.length != 0) {
                    installType = Regor.parseValue(keyValue);   
                }
                if (installType != null && installType.equals("4")) {
                    environment = baanKey;
                    keyValue = regor.readValue(subKey, "BSE");
                    if (keyValue != null && keyValue.length != 0) {
                        // installType is reused here to hold the BSE value, which becomes the
                        // destination directory that the install action reads.
                        installType = Regor.parseValue(keyValue);
                        m_support.setVariable("DBC_U_DESTINATION_DIR", installType);
                        m_support.setVariable("DBC_ENVIRONMENT_EXISTS", "1");
                    }
                    regor.closeKey(subKey);
                    break;
                }
                regor.closeKey(subKey);
            }
        }
        
        return environment;
    }
    
    /**
     * Scanning stops at the first character outside 0-9, '_' and a-z. For example, "env_1" returns
     * true, while "env-1" returns false at '-'. An empty string is rejected before the loop.
     */
    protected boolean checkValidStr(String str_to_check) {
        /* valid characters are the digits '0' to '9', '_' and the
         * lowercase letters 'a' to 'z'; all other characters are not valid
         */
        boolean invalid = false;
        boolean valid = true;
        int     i = 0;

        int len = str_to_check.length();

        if (len == 0)
            return false;

        while (!invalid && i < len)
        {
            char ch = str_to_check.charAt(i++);
            if ((ch >= '0' && ch <= '9') || ch == '_' || (ch >= 'a' && ch <= 'z'))
                ;
            else
                invalid = true;
        }

        if (invalid)
            valid = false;
        return valid;
    }        
}
