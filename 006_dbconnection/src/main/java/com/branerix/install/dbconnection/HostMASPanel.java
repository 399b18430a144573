/*
 * Collects the host and MAS connection settings as eight fields and records them. The order of the
 * HMProperties constants fixes both the labels and the position of each component in m_comps.
 * initValues fills m_properties from an existing unit's Properties.txt, the installer variables
 * and defaults, and getComps builds the fields from those values. okToContinue validates each
 * field, saves it as a DBC_U_HOSTMAS_<NAME> variable and writes all of them to the silent
 * properties. Picking a protocol resets the port field, and the panel is skipped when
 * EnvironmentPanel found an existing environment.
 */
package com.branerix.install.dbconnection;

import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.actions.SilentAction;
import com.branerix.install.base.BaseCustomPanel;
import com.branerix.install.base.BaseTextPanel;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class HostMASPanel extends BaseCustomPanel implements ItemListener
{
    /**
     * The ordinal of each constant is its component's index in m_comps. The names also form the
     * keys L_HOSTMAS_<NAME>, E_MISSING_<NAME> and DBC_U_HOSTMAS_<NAME>, so reordering the
     * constants means reordering getComps.
     */
    private static enum HMProperties {MAS_HOST,MAS_USER,MAS_PASSWORD,MAS_PASSWORD2,MAS_BSE,ERP_USER,PROTOCOL,PORT};
    
    private Hashtable<String, String>    m_properties        = new Hashtable<String, String>();
    private static final long    serialVersionUID    = 1L;

    /**
     * Constant for the rexec protocol
     */
    private static final String m_rexec = "rexec";

    /**
     * Constants for the baanlogin and sspi protocols
     */
    private static final String m_baanLogin = "baanlogin";
    private static final String m_sspi        = "sspi";

    /**
     * The array order is the combo's item order, and index 0 (rexec) is the default selection.
     */
    private String[] m_protocols = {m_rexec, m_baanLogin, m_sspi};
    

    public boolean skip() {
        // EnvironmentPanel sets this flag to "1" only when it finds a matching registry
        // environment that has a BSE path.
        if (m_support.substitute("DBC_ENVIRONMENT_EXISTS").equals("1")) {
            return true;
        }
        return false;
    }

    public String getTitle() {
        return InstallerUtils.getLabel(m_support, "L_HOSTMAS_PANEL");
    }

    /**
     * Walks the constants in order and stops at the first failing field with an error message.
     * Variables set for earlier fields stay set, but the silent properties are written only after
     * every field passes.
     */
    public boolean okToContinue() {
        Hashtable<String, String> data = new Hashtable<String, String>(); 
        for (HMProperties key: HMProperties.values()) {
            int idx = key.ordinal();
            // JPasswordField is a subclass of JTextField, so it is excluded explicitly to keep
            // password fields out of the plain text branch.
            if (m_comps.elementAt(idx) instanceof JTextField && !(m_comps.elementAt(idx) instanceof JPasswordField))
            {
                String value = ((JTextField) m_comps.elementAt(idx)).getText().trim();
                if (key.name().equals("ERP_USER")) {
                    // The ERP user may have at most 8 characters, so a 9-character name is
                    // rejected.
                    if (value.length() > 8) {
                        String l_error = InstallerUtils.getLabel(m_support, "L_ERROR");
                        String e_text = InstallerUtils.getLabel(m_support, "E_ERP_USER_TOO_LONG");
                        InstallerUtils.ShowMessage(m_support, l_error, e_text);
                        return false;
                    }
                    String master_bse = ((JTextField) 
                      m_comps.elementAt(HMProperties.MAS_BSE.ordinal())).getText().trim();
                    // When the MAS BSE value starts like a drive path (second character ':'), the
                    // ERP user must equal the MAS user. For example, BSE "d:\bse" with MAS user
                    // "adm" and ERP user "erp" is rejected.
                    if (master_bse.length() > 1 && master_bse.charAt(1) == ':')
                    {
                        String mas_user = ((JTextField) 
                         m_comps.elementAt(HMProperties.MAS_USER.ordinal())).getText().trim();
                        if (value.equals(mas_user) == false) {
                            String l_error = InstallerUtils.getLabel(m_support, "L_ERROR");
                            String e_text = InstallerUtils.getLabel(m_support, "E_ERP_USER_UNEQUALS_MAS_USER");
                            InstallerUtils.ShowMessage(m_support, l_error, e_text);
                            return false;                        
                        }
                    }
                }
                // The empty check follows the ERP user rules, so a blank ERP user with a
                // drive-style BSE and a non-blank MAS user reports the user mismatch first.
                if (value.equals(""))
                {
                    String l_error = InstallerUtils.getLabel(m_support, "L_ERROR");
                    String e_text = InstallerUtils.getLabel(m_support, "E_MISSING_"+key.name());
                    InstallerUtils.ShowMessage(m_support, l_error, e_text);
                    return false;
                }
                m_support.setVariable("DBC_U_HOSTMAS_"+key, value);
                data.put("DBC_U_HOSTMAS_"+key, value);
            }

            // At MAS_PASSWORD, the next element is MAS_PASSWORD2, so the pair is compared and
            // checked. At MAS_PASSWORD2, the next element is the MAS_BSE text field, so the else
            // branch stores the second password without further checks.
            if (m_comps.elementAt(idx) instanceof JPasswordField)
            {
                JPasswordField password1 = (JPasswordField)m_comps.elementAt(idx);
                JPasswordField password2;
                if (m_comps.elementAt(idx+1) instanceof JPasswordField)
                {    
                    password2 = (JPasswordField)m_comps.elementAt(idx+1);
                    char pw1[], pw2[];
                    pw1 = password1.getPassword();
                    pw2 = password2.getPassword();
                    boolean equal = true;
                    // Unequal lengths mean a mismatch; equal lengths are then compared character
                    // by character.
                    if (pw1.length != pw2.length)
                        equal = false;
                    if (equal)
                    {
                        int len = Math.min(pw1.length, pw2.length);
                        for (int i = 0; i < len; i++)
                        {
                            if (pw1[i] != pw2[i])
                            {
                                equal = false;
                                break;
                            }
                        }
                    }
                    if (equal == false)            
                    {
                        String l_error = InstallerUtils.getLabel(m_support, "L_ERROR");
                        String e_text = InstallerUtils.getLabel(m_support,
                            "E_PASSWORD_2");
                        InstallerUtils.ShowMessage(m_support, l_error, e_text);
                        return false;
                    }
                    // The length minimum of 6 is applied only after the two entries match, so
                    // "abc12" typed twice is rejected here.
                    if (pw1.length < 6)
                    {
                        String l_error = InstallerUtils.getLabel(m_support, "L_ERROR");
                        String e_text = InstallerUtils.getLabel(m_support,
                            "E_WRONG_PASSWORD");
                        InstallerUtils.ShowMessage(m_support, l_error, e_text);
                        return false;
                    }
                    String pwString = String.copyValueOf(pw1);
                    // Both password keys are stored with the three-argument setVariable and false,
                    // the same form the single-field branch uses, while plain fields use the
                    // two-argument form.
                    if (key.name().equals("MAS_PASSWORD") || key.name().equals("MAS_PASSWORD2"))
                    {
                    m_support.setVariable("DBC_U_HOSTMAS_"+ key, pwString,false);
                    }
                    else
                    {
                        m_support.setVariable("DBC_U_HOSTMAS_"+ key, pwString);
                    }
                    data.put("DBC_U_HOSTMAS_"+ key, pwString);
                }
                else
                {
                    String pwString = String.copyValueOf(password1.getPassword());
                    m_support.setVariable("DBC_U_HOSTMAS_"+ key, pwString,false);
                    data.put("DBC_U_HOSTMAS_"+ key, pwString);
                }
            }
            
            // The protocol selection is stored as is, with no validation.
            if (m_comps.elementAt(idx) instanceof JComboBox) {
                JComboBox combo = (JComboBox)m_comps.elementAt(idx);
                String selection = (String) combo.getSelectedItem();
                m_support.setVariable("DBC_U_HOSTMAS_"+key, selection);
                data.put("DBC_U_HOSTMAS_"+key, selection);
            }  
        }
        SilentAction.writeSilentProperties(m_support, data);
        return true;
    }

    public boolean okToGoPrevious() {
        return true;
    }

    public void actionPerformed(ActionEvent event) {
    }

    public void panelIsDisplayed()
    {
    }

    @Override
    public boolean setupUI() throws Exception
    {
        // Gives every constant an empty-string entry before the base setup runs.
        for (HMProperties key: HMProperties.values()) m_properties.put(key.name(), "");
        
        return super.setupUI();
    }
    
    protected String[] getLabels() {
        final String[] labels = new String[HMProperties.values().length];
        
        int idx = 0;
        for (HMProperties key: HMProperties.values()) {
            labels[idx++] = getLabelHtml("L_HOSTMAS_" + key,
                    BaseTextPanel.getDefaultFontColor(), 3);
        }
        return labels;
    }
    
    protected Vector<Object> getComps() {
        // m_comps is rebuilt on each call, and the add order below must match the HMProperties
        // ordinals.
        m_comps                           = new Vector<Object>();
        JTextField         textField      = null;
        JPasswordField     passwordField  = null;

        initValues();
        
        String str = m_properties.get(HMProperties.MAS_HOST.name());
        textField = new JTextField(str);
        m_comps.addElement(textField);

        str = m_properties.get(HMProperties.MAS_USER.name());
        textField = new JTextField(str);
        m_comps.addElement(textField);

        str = m_properties.get(HMProperties.MAS_PASSWORD.name());
        passwordField = new JPasswordField(str);
        m_comps.addElement(passwordField);      // MAS_PASSWORD
        str = m_properties.get(HMProperties.MAS_PASSWORD2.name());
        passwordField = new JPasswordField(str);
        m_comps.addElement(passwordField);      // MAS_PASSWORD2
        
        str = m_properties.get(HMProperties.MAS_BSE.name());
        textField = new JTextField(str);
        m_comps.addElement(textField);

        str = m_properties.get(HMProperties.ERP_USER.name());
        textField = new JTextField(str);
        m_comps.addElement(textField);
        
        JComboBox perotocolsBox = new JComboBox(m_protocols);
        perotocolsBox.setEditable(false);
        // The listener is registered before setSelectedItem, so restoring a stored protocol fires
        // itemStateChanged. At that point m_comps holds only 6 elements, below the PORT index of
        // 7, so the listener leaves the port alone and the stored or default port below applies.
        perotocolsBox.addItemListener(this);
        str = m_properties.get(HMProperties.PROTOCOL.name());
        if (str.equals(""))
            perotocolsBox.setSelectedIndex(0);
        else
            perotocolsBox.setSelectedItem(str);
        m_comps.addElement(perotocolsBox);
        
        String selectedProtocol = (String) perotocolsBox.getSelectedItem();
        
        str = m_properties.get(HMProperties.PORT.name());
        textField = new JTextField();
        // With no stored port, the port is 512 when the selection is rexec and 7150 otherwise. For
        // example, a stored protocol of "sspi" with no port gives 7150.
        if (str.equals(""))
        {
            if (selectedProtocol.equals(m_rexec))
                str="512";
            else
                str="7150";
        }
        textField.setText(str);
        m_comps.addElement(textField);
        
        // Password fields count here because they are JTextFields, so focus goes to the first
        // empty field of either kind.
        for (int index = 0; index < m_comps.size(); index++)
        {
            if (m_comps.elementAt(index) instanceof JTextField)
            {
                JTextField tf = (JTextField) m_comps.elementAt(index);
                String text = tf.getText();
                if (text.equals(""))
                {
                    tf.requestFocus();
                    break;
                }
            }
        }
        
        return m_comps;
    }
    
    protected String getTopPanelText() {
        return getHeaderHtml("L_HOSTMAS_HEADER", BaseTextPanel.getDefaultFontColor(), 4);
    }
    
    protected String getBottomPanelText() {
        return "";
    }

    /**
     * Properties.txt is read only when an installed unit with the current unit's key exists. Its
     * entries go through the DBCProperties map into the installer properties, and a read failure
     * is logged at level 20 without stopping.
     */
    private void initValues() {
        InstallableUnit currentIu = m_support.getCurrentIU();
        InstallableUnit existingIu = FindExistingIUs.getExistingIU(m_support,currentIu.getKey());
        if (existingIu!=null) {
            String path = existingIu.getDir() + File.separator
                    + "Properties.txt";
            DBCProperties props = new DBCProperties();
            props.setSupport(m_support);
            Properties pMap = props.getPropertiesMap();
            try {
                GeneralUtils.readPropertiesFromFile(m_support.getProperties(), path, pMap);
            } catch (IOException e) {
                LogFile.Log(e.getMessage(), 20);
            }
        }
        
        // Set the values for Host/Mas properties
        HMProperties[] hmValues = HMProperties.values();
        // MAS_USER falls back to the OS user name. ERP_USER falls back to the MAS_USER value
        // already put in m_properties, which works because MAS_USER comes before ERP_USER in the
        // enum.
        for (HMProperties key: hmValues) {
            String propertyValue = key.name();
            String value = m_support.substitute("DBC_U_HOSTMAS_" + propertyValue);
            // Init the MAS_USER property
            if (propertyValue.equals(HMProperties.MAS_USER.name())) {
                if (value.equals("")) {
                    value = System.getProperty("user.name");
                }
            }
            if (propertyValue.equals(HMProperties.ERP_USER.name())) {
                if (value.equals("")) {
                    value = m_properties.get(HMProperties.MAS_USER.name());
                }
            }
            m_properties.put(propertyValue, value);
        }
    }

    /**
     * Swing sends both a deselect and a select event for one change, and both set the port from
     * the current selection. Either way, any port the user typed is overwritten. The size guard
     * skips the update until the PORT field exists.
     */
    public void itemStateChanged(ItemEvent ie)
    {
        if (ie.getSource() instanceof JComboBox)
        {
            JComboBox src = (JComboBox) ie.getSource();
            String protocol = (String)src.getSelectedItem();
            
            int index = HMProperties.PORT.ordinal();
            
            if (m_comps != null && m_comps.size() > index) {
                JTextField tf = (JTextField) m_comps.elementAt(index);
                if (protocol.equals(m_rexec))
                    tf.setText("512");
                else
                    tf.setText("7150");
            }
        }
    }
}
