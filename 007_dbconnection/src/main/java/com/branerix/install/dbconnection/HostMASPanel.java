/*
 * Collects host connection settings and stores each one as a DBCONNECTOR_U_HOSTMAS_<constant>
 * variable and as a silent property. The settings are host, user, password twice, BSE path, ERP
 * user, protocol and port. The HMProperties order binds getLabels, getComps and okToContinue
 * together, because components are looked up in m_comps by ordinal. initValues seeds m_properties
 * from an existing unit's Properties.txt, the installer variables and the OS user name. The combo
 * box listener keeps the port in step with the chosen protocol. The panel is skipped when
 * EnvironmentPanel flagged an existing environment.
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

public class HostMASPanel extends BaseCustomPanel implements ItemListener {

   private static final long serialVersionUID = 1L;
   /**
    * Initial field values keyed by constant name; setupUI fills them with "" and initValues
    * overwrites them before getComps reads them.
    */
   private Hashtable<String,String> m_properties = new Hashtable<String,String>();
   private static final String m_rexec = "rexec";
   private static final String m_baanLogin = "baanlogin";
   private static final String m_sspi = "sspi";
   /**
    * Index 0, rexec, is selected when no protocol has been stored.
    */
   private String[] m_protocols = { m_rexec, m_baanLogin, m_sspi };
   
   /**
    * Each constant's ordinal is the position of its label and its component, so reordering the
    * constants requires the same change in getComps.
    */
   private enum HMProperties {
      MAS_HOST, MAS_USER, MAS_PASSWORD, MAS_PASSWORD2, MAS_BSE, ERP_USER, PROTOCOL, PORT
   }   
   	
	@Override
	public boolean skip() {
	   // EnvironmentPanel sets this to "1" only after reading a destination from the registry.
	   if(m_support.substitute("DBCONNECTOR_ENVIRONMENT_EXISTS").equals("1")) {		   
		   return true;
	   }
		return false;
	}

	@Override
	public String getTitle() {
		return InstallerUtils.getLabel(m_support, "L_HOSTMAS_PANEL");
	}

	@Override
	public boolean okToContinue() {
		String value = null;
		Hashtable<String,String> props = new Hashtable<String,String>();        
		for (HMProperties hmp : HMProperties.values()) {
		   int ind = hmp.ordinal();
		   
		   // JPasswordField extends JTextField, so it must be excluded here explicitly.
		   if (m_comps.elementAt(ind) instanceof JTextField && !(m_comps.elementAt(ind) instanceof JPasswordField)) {
		      value = ((JTextField) m_comps.elementAt(ind)).getText().trim();
		      
		      if(hmp.name().equals("ERP_USER")) {
		    	  // ERP user names longer than eight characters are rejected.
		    	  if(value.length() > 8) {
		    		  String sError = InstallerUtils.getLabel(m_support, "L_ERROR");
		              String sMess = InstallerUtils.getLabel(m_support, "E_ERP_USER_TOO_LONG");
		              InstallerUtils.ShowMessage(m_support, sError, sMess);
		              return false;
		    	  }
		    	  String sBse = ((JTextField)m_comps.elementAt(HMProperties.MAS_BSE.ordinal())).getText().trim();
		    	  // A BSE path whose second character is ':' (for example "D:\erp\bse") requires
		    	  // the ERP user to equal the MAS user.
		    	  if(sBse.length() > 1) {
		    		  if(sBse.charAt(1) == ':') {
		    			  String mas_user = ((JTextField) m_comps.elementAt(HMProperties.MAS_USER.ordinal())).getText().trim();
		    			  if(!value.equals(mas_user)) {
		    				  String sError = InstallerUtils.getLabel(m_support, "L_ERROR");
		    				  String sMess = InstallerUtils.getLabel(m_support, "E_ERP_USER_UNEQUALS_MAS_USER");
		    				  InstallerUtils.ShowMessage(m_support, sError, sMess);		    			  
		    				  return false;
		    			  }
		    		  }
		    		  
		    	  }
		      }
		      // The error key is built from the constant, for example E_MISSING_MAS_HOST.
		      if (value.equals("")) {
		          String sError = InstallerUtils.getLabel(m_support, "L_ERROR");
		          String sMess = InstallerUtils.getLabel(m_support, "E_MISSING_" + hmp.name());
		          InstallerUtils.ShowMessage(m_support, sError, sMess);
		          return false;
		       }
		      
		      m_support.setVariable("DBCONNECTOR_U_HOSTMAS_" + hmp, value);
		      props.put("DBCONNECTOR_U_HOSTMAS_" + hmp, value);
		   }
		   
		   // At MAS_PASSWORD the next component is MAS_PASSWORD2, so the pair is compared. At
		   // MAS_PASSWORD2 the next component is the BSE text field, so the else branch stores it
		   // alone. ind+1 always exists because neither password field is last.
		   if (m_comps.elementAt(ind) instanceof JPasswordField) {
		      JPasswordField password1 = (JPasswordField)m_comps.elementAt(ind);
              if (m_comps.elementAt(ind+1) instanceof JPasswordField) {
            	  JPasswordField password2 = (JPasswordField)m_comps.elementAt(ind+1);
            	  char[] pass1 = password1.getPassword();
            	  char[] pass2 = password2.getPassword();
            	  boolean equal = (pass1.length == pass2.length);
                  if(equal) {
                       int size = Math.min(pass1.length, pass2.length);
                       for (int i = 0; i < size; i++) {
                           if (pass1[i] != pass2[i]) {
                               equal = false; 
                               break;
                           }
                       }
                  }
                  if(!equal) {
                      String sError = InstallerUtils.getLabel(m_support, "L_ERROR");
                      String sMess = InstallerUtils.getLabel(m_support, "E_PASSWORD_2");
                      InstallerUtils.ShowMessage(m_support, sError, sMess);
                      return false;
                  }
                  // The length check runs after the match check, so both entries must be equal and
                  // at least six characters long.
                  if(pass1.length < 6) {
                      String sError = InstallerUtils.getLabel(m_support, "L_ERROR");
                      String sMess = InstallerUtils.getLabel(m_support, "E_WRONG_PASSWORD");
                      InstallerUtils.ShowMessage(m_support, sError, sMess);
                      return false;                	  
                  }
                  value = String.copyValueOf(pass1);
                  if(hmp.name().equals("MAS_PASSWORD") || hmp.name().equals("MAS_PASSWORD2")) {
                	  m_support.setVariable("DBCONNECTOR_U_HOSTMAS_" + hmp, value, false);
                  }
                  else {
                      m_support.setVariable("DBCONNECTOR_U_HOSTMAS_" + hmp, value);
                  }
                  props.put("DBCONNECTOR_U_HOSTMAS_" + hmp, value);
              }
              else {
                  // MAS_PASSWORD2 is stored unchecked here because it already matched MAS_PASSWORD
                  // one step earlier.
                  value = String.copyValueOf(password1.getPassword());
                  m_support.setVariable("DBCONNECTOR_U_HOSTMAS_" + hmp, value, false);
                  props.put("DBCONNECTOR_U_HOSTMAS_" + hmp, value);
              }
		   }		   
		   
		   if(m_comps.elementAt(ind) instanceof JComboBox) {
			   value = (String)((JComboBox)m_comps.elementAt(ind)).getSelectedItem();
			   m_support.setVariable("DBCONNECTOR_U_HOSTMAS_" + hmp, value);
			   props.put("DBCONNECTOR_U_HOSTMAS_" + hmp, value);
		   }
		}
		// Reached only when every field passes; an earlier return leaves variables already set for
		// the fields before it.
		SilentAction.writeSilentProperties(m_support, props);
		return true;
	}

	@Override
	public boolean okToGoPrevious() {
		return true;
	}

	@Override
	public void panelIsDisplayed() {

	}

	public boolean setupUI() throws Exception {
	   for (HMProperties hmp : HMProperties.values()) {
	        // Puts every key into the map with "" before the base setup builds the components.
	        m_properties.put(hmp.name(), "");
	   }
	   
	   return super.setupUI();	   
	}

	@Override
	protected String[] getLabels() {
		String[] labels = new String[HMProperties.values().length];
		int j = 0;
		// Label keys follow the constants, for example L_HOSTMAS_MAS_HOST.
		for (HMProperties hmp : HMProperties.values()) {
		      labels[j++] = getLabelHtml("L_HOSTMAS_" + hmp,
		         BaseTextPanel.getDefaultFontColor(), InstallerUtils.NORMAL);
		}

		return labels;
	}

	@Override
	protected Vector<Object> getComps() {
		String str = "";
	    // Components must be added in HMProperties order.
	    m_comps = new Vector<Object>();
	    JTextField text = null;
	    JPasswordField passwd = null;
		JComboBox<Object> acombo = null;
		
		// Must run before any m_properties lookup below.
		initValues();
	    str = m_properties.get(HMProperties.MAS_HOST.name());	    
	    text = new JTextField(str);
	    m_comps.addElement(text);
	    
	    str = m_properties.get(HMProperties.MAS_USER.name());
	    text = new JTextField(str);
	    m_comps.addElement(text);
	    
	    str = m_properties.get(HMProperties.MAS_PASSWORD.name());
	    passwd = new JPasswordField(str);
	    m_comps.addElement(passwd);
	    
	    str = m_properties.get(HMProperties.MAS_PASSWORD2.name());
	    passwd = new JPasswordField(str);
	    m_comps.addElement(passwd);
	    
	    str = m_properties.get(HMProperties.MAS_BSE.name());
	    text = new JTextField(str);
	    m_comps.addElement(text);

	    str = m_properties.get(HMProperties.ERP_USER.name());
	    text = new JTextField(str);
	    m_comps.addElement(text);
	    
		acombo = new JComboBox<Object>(m_protocols);
		acombo.setEditable(false);
		// The listener is attached before the selection is set, so itemStateChanged may fire now.
		// m_comps then holds six elements, below the PORT ordinal 7, so its size guard prevents an
		// index error.
		acombo.addItemListener(this);
		str = m_properties.get(HMProperties.PROTOCOL.name());
		if (str.equals("")) {
			acombo.setSelectedIndex(0);
		}
		else {
		    acombo.setSelectedItem(str);
		}
		m_comps.addElement(acombo);
		
		str = (String) acombo.getSelectedItem();
		String sPort = m_properties.get(HMProperties.PORT.name());
	    text = new JTextField();
	    // A stored port wins; otherwise the default depends on the selected protocol: 512 for
	    // rexec and 7150 for the other two.
	    if (sPort.equals("")) {
	    	if (str.equals(m_rexec))
	            sPort = "512";
	    	else  sPort = "7150";
	    }
	    text.setText(sPort);
	    m_comps.addElement(text);
	    // Focuses the first empty text field, password fields included, since they extend
	    // JTextField.
	    for(int i=0; i<m_comps.size(); i++)
	    {
	    	if(m_comps.elementAt(i) instanceof JTextField)
	    	{
	    		JTextField tf = (JTextField)m_comps.elementAt(i);
	    		if(tf.getText().equals("")) {
	    			tf.requestFocus();
	    			break;
	    		}
	    	}
	    }
	    return m_comps;
	}

	@Override
	protected String getTopPanelText() {
		return getHeaderHtml("L_HOSTMAS_HEADER", BaseTextPanel.getDefaultFontColor(),
		         InstallerUtils.LARGE);
	}

	@Override
	protected String getBottomPanelText() {
		return "";
	}
	
	private void initValues() {
		InstallableUnit thisInstallUnit = m_support.getCurrentIU();
	    // Looks for an already installed unit with the same key as the current one.
	    InstallableUnit anInstallableUnit = FindExistingIUs.getExistingIU(m_support, thisInstallUnit
	            .getKey());
	    
	    if (anInstallableUnit != null) {
	        String filename = anInstallableUnit.getDir() + File.separator + "Properties.txt";

	        Properties prop = new DBCProperties();
	        ((DBCProperties) prop).setSupport(m_support);
	        prop = ((DBCProperties) prop).getPropertiesMap();

	        try {
	            GeneralUtils.readPropertiesFromFile(m_support.getProperties(), filename,
	                    prop);
	        } catch (IOException e) {
	        	// A read failure is only logged; the defaults below still come from the installer
	        	// variables.
	        	LogFile.Log(e.getMessage(), 20);
	        }
	    }
	    for(HMProperties hmp:HMProperties.values())
	    {
	    	String str = hmp.name();
	    	String value = m_support.substitute("DBCONNECTOR_U_HOSTMAS_" + str);	    	
	    	if(str.equals(HMProperties.MAS_USER.name())) {
	    		// MAS_USER defaults to the OS login name.
	    		if (value.equals(""))
	                value = System.getProperty("user.name");
	    	}

	    	if(str.equals(HMProperties.ERP_USER.name())) {
	    		// ERP_USER defaults to the MAS_USER value; this works because MAS_USER comes
	    		// earlier in the enum and was stored during this same loop.
	    		if(value.equals(""))
	    			value = m_properties.get(HMProperties.MAS_USER.name());
	    	}
	    	
	    	m_properties.put(str, value);	    	
	    }
	}

	public void actionPerformed(ActionEvent e) {

	}

   @Override
   public void itemStateChanged(ItemEvent e) {
      if (e.getSource() instanceof JComboBox<?>) {
         String str = (String) ((JComboBox<?>) e.getSource()).getSelectedItem();
         int ind = HMProperties.PORT.ordinal();
         // Overwrites the port on every protocol change, including a port the user typed; the size
         // check skips the call made while getComps is still adding components.
         if (m_comps != null && m_comps.size() > ind) {
             JTextField jtf = (JTextField)m_comps.elementAt(ind);
             if(str.equals("rexec"))
            	 jtf.setText("512");
             else
                 jtf.setText("7150");             
         }
      }
   }



}
