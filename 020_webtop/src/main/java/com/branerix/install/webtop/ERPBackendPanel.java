package com.branerix.install.webtop;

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
import javax.swing.JTextField;

/**
* This class allows the user to provide ERP backend information to connect to.
*/
public class ERPBackendPanel extends BaseCustomPanel implements ItemListener
{
   static final long serialVersionUID = 59L;

   private Properties m_properties = new Properties();

	/** Change to -Not Available- if a text field is not editable */
	private String m_NA ;
   
	//Options for protocols. 
   private static final String m_rexec         = "rexec";
   private static final String m_baanLogin     = "BaanLogin";
   public static final String m_inforSSO       = "Infor SSO"; 
   public static final String m_federationServices = "Federation Services";
   private String[] m_protocols = {m_rexec, m_baanLogin, m_inforSSO, m_federationServices};
    
	   // Options for version
   private static final String m_baanERPDesc     = "BaanERP/ERPLN";
   private static final String m_baanERP         = "BaanERP";
   private static final String m_baanIV          = "BaanIV";
   private String[] m_versionTexts               = {m_baanERPDesc, m_baanIV};
   
   private static final int EB_SELECT_DEFAULT = 0;
   private static final int EB_SELECT_CURRENT = 1;  
   private static int m_selection = EB_SELECT_DEFAULT;

    public boolean skip( )
    {
        InstallableUnit iu = m_support.getCurrentIU();

        // The panel is not shown when an installed unit with the current unit's key is already
        // found.
        if (FindExistingIUs.getExistingIU(m_support, iu.getKey()) != null)
            return true;
        else
            return false;
    }

    @Override
    public boolean setupUI() throws Exception
    {
      m_NA = InstallerUtils.getLabel(m_support, "L_NOT_AVAILABLE");
      
   	for (Props e : Props.values()) {
   		m_properties.put(e.name(), "");
   	}
   	
   	boolean setup = super.setupUI();
		if (setup) {
      	   addButton("L_SELECT_DEFAULT");
              addButton("L_SELECT_CURRENT");
          	GeneralUtils.makeButtonsSameSize(getEastPane(), true, false);
		}
		
		return setup;
    }

   /**
   * @return Labels for the panel.
   */
   @Override
   protected String[] getLabels()
   {
	   
      // The size must equal Props.values().length, which is 8 now; one constant more overflows the
      // array.
      String[] values = new String[8];
      int idx = 0;
      String color = BaseTextPanel.getDefaultFontColor();
      
      for (Props e : Props.values()) {
      	values[idx++] = getLabelHtml("L_ERPBACKEND_" + e, color, InstallerUtils.NORMAL);
      }

      return values;	  
   }

   /**
   *  @return Fields for the panel. 
   */
   @Override
   protected Vector<Object> getComps()
   {
      Vector<Object> vector = new Vector<Object>();

      boolean isEditable = false;
      JComboBox<String> comboBoxVersion;
      JComboBox<String> comboBoxProtocols;
      String value;
      
      initValues();
      
      //
      //Populate fields with default settings or default values if
      // default settings do not exist. 
      //
      //Host
      value = (String)m_properties.get(Props.HOST.name());

      vector.addElement(new JTextField(value));
      
      // ERP Version
      comboBoxVersion = new JComboBox<String>(m_versionTexts);
      comboBoxVersion.setEditable( isEditable );
    
      value = (String)m_properties.get(Props.ERPVERSION.name());
	   // An empty stored value selects the first entry, which is the BaanERP/ERPLN description.
	   if(value.equals("")){
	      comboBoxVersion.setSelectedIndex(0);
	   } else {
		   comboBoxVersion.setSelectedItem(value);
	   }
      vector.addElement(comboBoxVersion);
      
   	  // BSE
      value = (String)m_properties.get(Props.BSE.name());
      vector.addElement(new JTextField(value));
      
   	//Protocols
 		   comboBoxProtocols= new JComboBox<String>(m_protocols);
 		   comboBoxProtocols.setEditable( isEditable);
   		comboBoxProtocols.addItemListener(this);

  		   value = (String)m_properties.get(Props.PROTOCOL.name());
         
 		   if(value.equals("")){
   	   	comboBoxProtocols.setSelectedIndex(0);
   		} else {
   			comboBoxProtocols.setSelectedItem(value);
   		}
 		   vector.addElement(comboBoxProtocols);
 		   
 		  //Protocol URL
 		   JTextField textField ;
 		   if(value.equals(m_inforSSO)) {
 			   value = (String)m_properties.get(Props.PROTOCOL_URL.name());
 			   textField = new JTextField(value);
 			   textField.setBackground(this.getBackground());
 			   textField.setEnabled(true);
 		   } else {
 			   textField = new JTextField(m_NA);
 			   textField.setBackground(this.getBackground());
 			   textField.setEnabled(false);
 		   }
 		   vector.addElement(textField);
 		   
 		   //Port
 		   //
          //The default port is determined by the protocol
          //
 		   value = (String)m_properties.get(Props.PORT.name());
          
         textField = new JTextField();
         // A default port is used only when no port is stored: 512 for rexec, 7150 for every other
         // protocol.
         if(value.equals("")){
            if(((String)m_properties.get(Props.PROTOCOL.name())).equals(m_rexec)){
               //rexec
               value = "512";
            } else {
               //Any other protocol
               value = "7150";
            }
         }
         textField.setText(value);
   		   vector.addElement(textField);

         textField = new JTextField(value);
   		   //BSHELL
         value = (String)m_properties.get(Props.BSHELL.name());
         if(value.equals("")){
            value = "bshell";
         }
         vector.addElement(new JTextField(value));
         
         // Command
         value = (String)m_properties.get(Props.COMMAND.name());
         vector.addElement(new JTextField(value));
      
         //
   	  //Request focus on first text field that is empty
   	  //
   	  for (int i = 0; i < vector.size(); i++) {
   		  if (vector.elementAt(i) instanceof JTextField) {
   			  textField = (JTextField) vector.elementAt(i) ;
   			  if (textField.getText().equals("")) {
   				  textField.requestFocus() ;
   				  break ;
   			  }
   		  }
   	  }
      
      return vector;
   }

	  /*
	  * This method gets the label text for the main panel.
	  */
    @Override
	  protected String getTopPanelText()
	  {
		  String color =  BaseTextPanel.getDefaultFontColor();
		
		  return getHeaderHtml("L_ERPBACKEND_HEADER", color, InstallerUtils.LARGE);
	  }
	
	  protected String getBottomPanelText()
	  {
		  // Leave the panel below the instructions empty
		  return "";
	  }

   /**
    * Save what was entered by the user.
    * @return true to advance next screen
    */
   public boolean okToContinue( )
   {
	  Hashtable<String,String> silentPropertiesHT = new Hashtable<String,String>();
      boolean protocolIsSSO = false;
      
      for (Props e : Props.values()) {
   	 int index = e.ordinal();
   	    
   	 if (this.m_comps.elementAt(index) instanceof JTextField) {
   		 String val = ((JTextField) this.m_comps.elementAt(index)).getText().trim();
          
          //Don't save Protocol URL if it is not editable. 
          if(!e.name().equals(Props.PROTOCOL_URL.name()) || protocolIsSSO){
        	  m_support.setVariable("WEBTOP_U_ERPBACKEND_" + e, val);
        	  silentPropertiesHT.put("WEBTOP_U_ERPBACKEND_" + e, val);
          }
       }
   	    
       if (this.m_comps.elementAt(index) instanceof JComboBox) {
         	String val = (String)((JComboBox<?>)this.m_comps.elementAt(index)).getSelectedItem() ;
           
         	// BaanERP/ERPLN is saved as BaanERP.
         	if(e.name().equals(Props.ERPVERSION.name())){
         		if(val.equals(m_baanERPDesc)){
         			val = m_baanERP;
         		} else {
         			val = m_baanIV;
         		}
         		m_support.setVariable("WEBTOP_U_ERPBACKEND_" + e, val);
         		silentPropertiesHT.put("WEBTOP_U_ERPBACKEND_" + e, val);
         	} else if(e.name().equals(Props.PROTOCOL.name())) {
         		m_support.setVariable("WEBTOP_U_ERPBACKEND_" + e, val);
         		silentPropertiesHT.put("WEBTOP_U_ERPBACKEND_" + e, val);
         		if(val.equals(m_inforSSO)){
         			protocolIsSSO = true;
         		}
         	}
         }
      } 
      
      // The same names and values given to m_support are also written as silent-install
      // properties.
      SilentAction.writeSilentProperties(m_support, silentPropertiesHT);
      // This is static, so it is shared by every instance of this panel. After a save, coming back
      // to the panel shows the values just entered rather than the defaults.
      m_selection = EB_SELECT_CURRENT;

      return true;
   }

   /**
    * @return always true
    */
   public boolean okToGoPrevious( )
   {
      return true;
   }

   /**
   * Get the title of the panel
   * 
   * @return Title of panel
   */
   public String getTitle( )
   {
      return InstallerUtils.getLabel(m_support, "L_ERPBACKEND_TITLE");
   }
   
   /**
    * This method enables or disables the Infor SSO URL field based on 
    * whether Infor SSO is currently selected or not.
    */
	 @Override
		public void itemStateChanged(ItemEvent event) {
			if(event.getSource() instanceof JComboBox){
				JComboBox<String> comboBox = (JComboBox<String>)event.getSource();
				String value =  (String)comboBox.getSelectedItem();
				int index = Props.PROTOCOL_URL.ordinal();
				JTextField textField = (JTextField)this.m_comps.elementAt(index);
				
				if(value.equals(m_inforSSO)){
					textField.setText((String)m_properties.get(Props.PROTOCOL_URL.name()));
					textField.setEnabled(true);
				} else {
					textField.setText(m_NA);
					textField.setEnabled(false);
				}
			   
	         int portIndex = Props.PORT.ordinal();
	         JTextField portTextField = (JTextField) this.m_comps.elementAt(portIndex);
	         
	         // If the rexec protocol is selected then set port to 512
	         if(value.equals(m_rexec)){
	         	portTextField.setText("512");
	         } else {
		         // Any other protocol set port to 7150
		         portTextField.setText("7150");
	         }
			}
		}
	 
	 
	/**
	 *  This does the following.
	 *  Get the current IU
	 *  Derive the directory to get the properties from
	 *  Set the keys for the properties to get.
	 *  call {@link com.branerix.install.utils.GeneralUtils#readPropertiesFromFile(Properties, String, Properties)}
	 */
	private void initValues(){
		m_properties.clear();
		
		if (m_selection == EB_SELECT_CURRENT) {
			for (Props e : Props.values()) {
				String value = m_support.substitute("WEBTOP_U_ERPBACKEND_" + e);
				String key = e.name();
				// Special code for BaanERP and BaanERP/ERPLN
				if (key.equals(Props.ERPVERSION.name())) {
					if (value.equals(m_baanERP)) {
						value = m_baanERPDesc;
					}
				}
				
				m_properties.put(key, value);
			}
		}
	
		if (m_selection == EB_SELECT_DEFAULT) {
			InstallableUnit iu = m_support.getCurrentIU();
			String dir = iu.getDir();
			Properties keys = new Properties();

			// Each key is a property name in the unit's Properties.txt, and its value is the Props
			// name that the read value is stored under.
			keys.put("ERPBackend_erpversion", Props.ERPVERSION.name());
			keys.put("ERPBackend_protocol", Props.PROTOCOL.name());
			keys.put("ERPBackend_port", Props.PORT.name());
			keys.put("ERPBackend_bshell", Props.BSHELL.name());
			keys.put("ERPBackend_host", Props.HOST.name());
			keys.put("ERPBackend_bse", Props.BSE.name());
			keys.put("ERPBackend_protocol_URL", Props.PROTOCOL_URL.name());
			keys.put("ERPBackend_command", Props.COMMAND.name());

			String file = dir + File.separator + "Properties.txt";
			
			// A read failure is logged and not rethrown.
			try {
				GeneralUtils.readPropertiesFromFile(m_properties, file, keys);
			} catch (IOException e) {
				LogFile.Log(e.getMessage(), 20, e.getStackTrace());
			}
		}
	}
  
	/**
	 * This is the action listener for the buttons in the panel.
	 * When the user clicks on a button this method is called.
	 * Get the command of the button clicked. Command will be the 
	 * key of the label
	 *  
	 * @param e The event to capture
	 */
	public void actionPerformed(ActionEvent e) {
		// The action commands are the label keys given to addButton in setupUI.
		if (e.getActionCommand().equals("L_SELECT_DEFAULT")) {
			m_selection = EB_SELECT_DEFAULT;
			update();
		} else if (e.getActionCommand().equals("L_SELECT_CURRENT")) {
			m_selection = EB_SELECT_CURRENT;
			update();
		}
	}
	 
	/**
	 * This method gets the values related to the keys from the properties 
	 * 	  hash table and updates the screen.
	 */
	private void update() {
		initValues();
		
		// PROTOCOL comes before PORT and PROTOCOL_URL, so selecting the protocol fires
		// itemStateChanged, which writes the default port and URL text first. The stored port and
		// URL then overwrite those values.
		for (Props e : Props.values()) {
			String value = m_properties.getProperty(e.name());
			int index = e.ordinal();
			
			if (m_comps.elementAt(index) instanceof JTextField) {
				JTextField textField = (JTextField) m_comps.elementAt(index);
				textField.setText(value);
			}
			
			if (m_comps.elementAt(index) instanceof JComboBox) {
				@SuppressWarnings("unchecked")
				JComboBox<String> comboBox = (JComboBox<String>) m_comps.elementAt(index);

				if (value.equals("")) {
					comboBox.setSelectedIndex(0);
				} else {
					comboBox.setSelectedItem(value);
				}
			}
		}	
	}
	
	/**
	 * The order of these constants is the layout of the panel: getComps adds one component per
	 * constant in this order, and okToContinue, update and itemStateChanged find a field by
	 * indexing m_comps with its ordinal. getLabels also emits one label per constant in this
	 * order. Reordering or adding a constant means changing all of them together.
	 */
	private enum Props {
		HOST,
		ERPVERSION,
		BSE,
		PROTOCOL,
		PROTOCOL_URL,
		PORT,
		BSHELL,
		COMMAND,		
	}
}
