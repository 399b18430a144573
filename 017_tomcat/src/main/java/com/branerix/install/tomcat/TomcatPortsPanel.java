package com.branerix.install.tomcat;

import at.jta.Key;
import at.jta.RegistryErrorException;
import at.jta.Regor;

import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.actions.SilentAction;
import com.branerix.install.base.BaseEditPanel;
import com.branerix.install.base.BaseTextPanel;
import com.branerix.install.tomcat.InstallTomcatAction.WebserverPorts;
import com.branerix.install.utils.ChoiceDialog;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JTextField;

/**
 * TomcatPortsPanel -
 * Provides a panel to ask for ports 
 * for the webserver's configuration file.
 */

public class TomcatPortsPanel extends BaseEditPanel {

	private static final long serialVersionUID = 58L;
	private static final int SERVICENAME = 3;
	private static final int SERVICEDISPNAME = 4;
	protected String[] m_labels = null;
	protected String[] m_dirs = null;
	protected String[] m_texts = new String[5];
	protected String m_configFile = "";
	
	/**
	 * skip
	 * Check if we should skip the panel or not.
	 * 
	 * @return boolean
	 */
	@Override
	public boolean skip() {

	    boolean result = false;
	    m_dirs = InstallerUtils.getInstalldirsFromReg(m_support).split(",");
        InstallableUnit iu = m_support.getCurrentIU();
	    InstallableUnit existingIU = FindExistingIUs.getExistingIU(m_support, iu.getKey());
        String installSet = m_support.substitute("INSTALLER_CHOSENINSTALLSET");
        m_texts = getTexts();
        getLabels();

	    // With Tomcat already installed the ports are not re-checked, but the values from getTexts
	    // are still written below.
	    if (existingIU != null){
	        result = true; // Tomcat already installed -> skip panel		
	    }
	    else if (!installSet.equals("Custom"))
	    {
	        // A non-custom install skips the panel only if every default port and the service
	        // names pass; any failure sets result to false and the panel is shown.
	        result = true; // not custom installation -> skip panel

	        m_support.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	        
	        String label = "";
	        
            try {
            	// Every port loop in this class runs over all WebserverPorts constants except the
            	// last, filling indices below SERVICENAME; the two service fields follow at
            	// SERVICENAME and SERVICEDISPNAME.
            	for (int i = 0; i < WebserverPorts.values().length - 1; i++) {
            		// The label is captured before the check so the catch blocks below can name
            		// the failing field.
            		label = m_labels[i];
            		if (!checkValue(i, m_texts[i], false)) {
            			result = false;
            			break;
            		}
            	}
            }
            catch (IOException e) {
            	showError("E_SOCKET_ERROR", label);
            	return false;
            }
            catch (SecurityException e) {
            	showError("E_PORT_NOT_ALLOWED", label);
            	return false;
            }
            catch (NumberFormatException e) {
            	showError("E_PORT_RANGE", label);
                return false;
            }
            catch (IllegalArgumentException e) {
                return false;
            }
            catch (Exception e) {
	            return false;
	        }
				
			m_support.getFrame().setCursor(Cursor.getDefaultCursor());
			
            if (result) {
        	   try {
	        	 result = checkServiceNames(SERVICENAME, false); 
        		   
                }
                catch (Exception e) {
                    showError("E_SERVICE_READ_ERROR",
                            InstallerUtils.getLabel(m_support, "L_ERROR"), m_texts[SERVICENAME], m_texts[SERVICEDISPNAME]);	
					return false;
				}	
	        }               
	    }
        
        // A custom install leaves result false here, so nothing is written until okToContinue
        // accepts the entries.
        if (result) {
            // write port values
        	writeData();
        }
			
		return result;
	}
	
   @Override
	public boolean setupUI()
		throws Exception
	{
		boolean setupUI = super.setupUI();

		if (setupUI) {
			addButton("L_SELECT_DEFAULT");
			addButton("L_SELECT_CURRENT");
			GeneralUtils.makeButtonsSameSize(getEastPane(), true, false);
		}

		return setupUI;
	}
	
    @Override
    public void checkSilent() throws Exception
	{
	    InstallableUnit iu = m_support.getCurrentIU();
		InstallableUnit existingIU = FindExistingIUs.getExistingIU(m_support, iu.getKey());
		if (existingIU != null)
			return; // skip if existing IU
		
        m_dirs = InstallerUtils.getInstalldirsFromReg(m_support).split(","); 
        
    	// loop to read and check the port values
    	int i = 0;
    	for (WebserverPorts port : WebserverPorts.values()) {
    		if (i == WebserverPorts.values().length - 1)
    			break;
    		String key = port.toString();
    		// Silent input comes only from the TOMCAT_U_ variables, without the TOMCAT_ fallback
    		// used in getTexts.
    		m_texts[i] = m_support.substitute("TOMCAT_U_" + key);
            // The first invalid port throws, so later ports are not checked.
            checkValue(i++, m_texts[i - 1], true);  		
    	}
        
    	if (GeneralUtils.isWindows()) {
	        m_texts[SERVICENAME] = m_support.substitute("TOMCAT_SERVICE_NAME");
	        m_texts[SERVICEDISPNAME] = m_support.substitute("TOMCAT_SERVICE_DISPLAYNAME");
    		checkServiceNames(SERVICENAME, true);
    	}
    }
    
	/**
	 * okToContinue -
	 * checks the port numbers and allow 
	 * it only when these are integer values
	 * port numbers has to be greater 1024
	 * but shouldnt be more than 65537
	 * @return boolean
	 */
	@Override
	public boolean okToContinue() {
		
		// On non-Windows systems the service entries of this array stay null; writeData only reads
		// them on Windows.
		m_texts = new String[m_tf.length];
		int i = 0;
		
		try {
			m_support.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
	    	for (i = 0; i < WebserverPorts.values().length - 1; i++) {
	    		if (!checkValue(i)){
	    			m_tf[i].requestFocus();  // set cursor to this wrong entry
	    			getRootPane().setCursor(Cursor.getDefaultCursor());
	    			return false;
	    		}
				// get entered strings to check for duplicate entries
				m_texts[i] = m_tf[i].getText().trim();   
	   		}
	   		
	   		if (GeneralUtils.isWindows()) {
	   		   	// i continues from where the port loop stopped, so only the service name and
	   		   	// display name fields are read here.
	   		   	for (; i <= SERVICEDISPNAME; i++) {
		    		// get entered strings to check for duplicate entries
	   				m_texts[i] = m_tf[i].getText().trim();   
		    	}
				try {
				 	if (!checkServiceNames(SERVICENAME, false)) {
	        			m_support.getFrame().setCursor(Cursor.getDefaultCursor());
				 		return false;
					 }
	        	}
	        	catch (Exception e) {
	        		showError("E_SERVICE_READ_ERROR",
	        				InstallerUtils.getLabel(m_support, "L_ERROR"), m_texts[SERVICENAME], m_texts[SERVICEDISPNAME]);	
					return false;
				}
	    	}
			
			m_support.getFrame().setCursor(Cursor.getDefaultCursor());

	    	// If port numbers are ok, save them to generate silent.properties later
	    	writeData();
	    	
	    	return true;
		}
		catch (Exception e) {
            m_support.getFrame().setCursor(Cursor.getDefaultCursor());
			return false;
        }
	}

    /**
     * writeData -
     * Write the values that were entered on the panel
     * to the silent.properties file.
     */
    protected void writeData() {
       	// loop to store the port values
    	Hashtable<String, String> varTable = new Hashtable<String, String>();
    	
    	int i = 0;
    	for (WebserverPorts port : WebserverPorts.values()) {
    		if (i == WebserverPorts.values().length - 1)
    			break;
    		String key = port.toString();
       		// Each value is set as an installer variable and also collected for silent.properties;
       		// i is incremented only on the second use so both refer to the same entry.
       		m_support.setVariable("TOMCAT_U_" + key, m_texts[i]);
       		varTable.put("TOMCAT_U_" + key, m_texts[i++]);
    	}
    	
    	if (GeneralUtils.isWindows()) {
	    	m_support.setVariable("TOMCAT_SERVICE_NAME", m_texts[SERVICENAME]);
	    	varTable.put("TOMCAT_SERVICE_NAME", m_texts[SERVICENAME]);   
	    	m_support.setVariable("TOMCAT_SERVICE_DISPLAYNAME", m_texts[SERVICEDISPNAME]);
	    	varTable.put("TOMCAT_SERVICE_DISPLAYNAME", m_texts[SERVICEDISPNAME]);  		
    	}
	    
        SilentAction.writeSilentProperties(m_support, varTable);
    }    
    
	@Override
	public boolean okToGoPrevious() {
		return true;
	}


	/**
	 * actionPerformed -
	 * buttons approach different function
	 * button pressed	function	
	 * Default			set all fields to default value
	 * Current	    	set all fields to current value of used tomcat
	 * 
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		
		if (ae.getActionCommand().equals("L_SELECT_DEFAULT")) {
			// set to default values
	    	for (int i = 0; i < WebserverPorts.values().length - 1; i++) {
	    		WebserverPorts key = WebserverPorts.values()[i];
	    		// values()[i] has ordinal i, so this leaves the loop counter unchanged.
	    		i = key.ordinal();
	    		String s = key.toString();
	    		m_tf[i].setText(m_support.substitute("TOMCAT_" + s));
	    	}
		} 
    	else if (ae.getActionCommand().equals("L_SELECT_CURRENT")) {
			// set to values of current tomcat
	    	for (int i = 0; i < WebserverPorts.values().length - 1; i++) {
	    		WebserverPorts key = WebserverPorts.values()[i];
	    		i = key.ordinal();
	    		String s = key.toString();
	    		JTextField field = m_tf[i];
	    		String value = m_support.substitute("TOMCAT_U_" + s);
	    		// An empty user value falls back to the TOMCAT_ default for that port.
	    		if (value.isEmpty())
	    			value = m_support.substitute("TOMCAT_" + s);
	    		field.setText(value);
	    	}
		}
	}

	@Override
	public String getTitle() {
		return InstallerUtils.getLabel(m_support, "L_WEBSERVERPORTS_TITLE");
	}
	
	/**
	 * @return String[] - containing the text for the fields
	 * calculates the values for the fields when use of existing 
	 * tomcat was requested, all other cases:
	 * 	takes values from default silent.properties file
	 */
	@SuppressWarnings("rawtypes")
	protected String[] getTexts() {
		InstallableUnit foundUnit = FindExistingIUs.getExistingIUs().containsValue("Key", "Tomcat");

		if (foundUnit != null) {
    		String instdir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
    		String tomcatVersion = m_support.substitute("TOMCAT_TOMCATVERSION");
    		
    		String serverProperties = instdir + File.separator + tomcatVersion;
    		String tomcatSubDir = "";

    		// A version with fewer than three dot parts gets the build appended: version "9.0"
    		// with build "41" gives "apache-tomcat-9.0.41", while "9.0.41" is used as it stands.
    		if (foundUnit.getVersion().split("\\.").length < 3) {
                tomcatSubDir = "apache-tomcat-" + foundUnit.getVersion() + "." + foundUnit.getBuild();
            }
            else {
                tomcatSubDir = "apache-tomcat-" + foundUnit.getVersion();
            }
    		
    		serverProperties = GeneralUtils.fixFileName(serverProperties + "/conf/server.xml");
    		m_configFile = serverProperties;
    		
    		// The config file defaults to the TOMCATVERSION directory and switches to the computed
    		// apache-tomcat directory only when the two names differ.
    		if (!tomcatVersion.equals(tomcatSubDir)) {
    			m_configFile = GeneralUtils.fixFileName(instdir + "/" + tomcatSubDir + "/conf/server.xml");  
    		}
    		
			for (int i = 0; i < WebserverPorts.values().length - 1; i++) {
    	    	WebserverPorts key = WebserverPorts.values()[i];
    			m_texts[i] = InstallTomcatAction.getPortNumber(m_configFile, key);
    		}
			
     		if (GeneralUtils.isWindows()) {
     			try {
	     			String fullTomcatSubDir = instdir + File.separator + tomcatSubDir; 
	     			String[] serviceNames = InstallTomcatAction.getServiceNames(m_support, fullTomcatSubDir);
	    			m_texts[SERVICENAME] = serviceNames[0];
	     			// With only one name returned, the display name comes from the installer
	     			// variable and is made unique by checkDispName.
	     			if (serviceNames.length > 1) {
	     				m_texts[SERVICEDISPNAME] = serviceNames[1];
	     			} else {
	     				m_texts[SERVICEDISPNAME] = m_support.substitute("TOMCAT_SERVICE_DISPLAYNAME");
	     				checkDispName(m_texts[SERVICEDISPNAME], 0);
	     			}
	     		} catch (Exception e) {
	    			String title = InstallerUtils.getLabel(m_support, "ERROR");
		     		String msg = InstallerUtils.getLabel1(m_support, "E_SERVICE_NAME",
		     		foundUnit.getDir() + "\\bin\\installTomcatService.bat");

					InstallerUtils.ShowMessage(m_support, title, msg);
				}
     		}
    	}
    	else {
    		for (int i = 0; i < WebserverPorts.values().length - 1; i++) {
    			String key = WebserverPorts.values()[i].toString();
    			m_texts[i] = m_support.substitute("TOMCAT_U_" + key);
    			// User values (TOMCAT_U_) take precedence; the TOMCAT_ default is used only when
    			// the user value is empty.
    			if (m_texts[i].isEmpty()) 
    				m_texts[i] = m_support.substitute("TOMCAT_" + key);
    		} 
    		
            if (GeneralUtils.isWindows()) {
                m_texts[SERVICENAME] = m_support.substitute("TOMCAT_SERVICE_NAME");
                m_texts[SERVICEDISPNAME] = m_support.substitute("TOMCAT_SERVICE_DISPLAYNAME");
            }
    	}
		return m_texts;
	}
	

	/**
	 * checkDispName -
	 * checks if a certain display name exists; 
	 * uses iteration i to advance and to find an 
	 * unused new display name
	 * @param dispName the display name to be tested
	 * @param i the counter of this recursion
	 * @throws Exception
	 */
	protected void checkDispName(String dispName, int i) throws Exception {
		boolean foundInSQL = false;
		if (m_texts.length > 1) {
			// This tests the display name against service key names, not against DisplayName
			// values.
			boolean foundInReg = checkServiceNameInReg(m_texts[SERVICEDISPNAME]);		
	        if (!foundInReg) {
	        	// Index 1 selects the display name from each other Tomcat's service names.
	        	foundInSQL = checkServiceNameInOtherTomcats(m_texts[SERVICEDISPNAME], 1); 
	        }
	        if (foundInReg || foundInSQL) {
	        	i++;
	        	// The suffix is appended to the name passed in, which on recursion is already
	        	// suffixed: "Tomcat" becomes "Tomcat 1", then "Tomcat 1 2", and so on until
	        	// neither check finds it.
	        	m_texts[SERVICEDISPNAME] = dispName + " " + i; 
	        	checkDispName(m_texts[SERVICEDISPNAME], i);
	        }
		}
	}

	
	protected String[] getButtonTexts() {
    	String[] texts = new String[5];
    	return texts;
    }
    
    /*
     * getButtonText()
     * @return null because string array return needed
     */
    @Deprecated
	protected String getButtonText() {
    	return null;
    }


    /**
     * getDefaultText()
     * @return empty string, the fields have no default text
     */
	protected String getDefaultText(int i) {
		String key = "";
		return key;
	}
    
    /**
     * @return the string of text on top
     */ 
	protected String getTopPanelText() {
		return getHeaderHtml("L_WEBSERVERPORTS_HEADER", BaseTextPanel.getDefaultFontColor(), InstallerUtils.LARGE);
	}
   
	/**
	 * @return String containing the text for the bottom frame
	 */
	protected String getBottomPanelText() {
		return "";
    }

	/**
     * @return String[] containing the labels 
     * calculates these form the resource bundles
     * @remark this array is used to display some info to existing entries
     */
	protected String[] getLabels() {
    	// Three entries hold the ports; Windows adds the service name and display name at indices
    	// 3 and 4.
    	int size = 3;
		if (GeneralUtils.isWindows()) {
			size = 5;
		}
    	m_labels = new String[size];
		String[] labels = new String[size];
		String fontColor = BaseTextPanel.getDefaultFontColor();
		
		// loop to translate titles to names
		for (int i = 0; i < WebserverPorts.values().length - 1; i++) {
	    	String key = WebserverPorts.values()[i].toString();
			labels[i] = getLabelHtml("L_WEBSERVERPORTS_" + key, fontColor,
            		InstallerUtils.NORMAL);	    	
			// m_labels keeps plain text for error titles, while the returned array holds the HTML
			// shown next to the fields.
			m_labels[i] = InstallerUtils.getLabel(m_support, "L_WEBSERVERPORTS_" + key);
		}
		
		if (GeneralUtils.isWindows()) {
			labels[SERVICENAME] = getLabelHtml("L_WEBSERVERPORTS_SERVICE_NAME", fontColor,
	               InstallerUtils.NORMAL);
			m_labels[SERVICENAME] = (InstallerUtils.getLabel(m_support, "L_WEBSERVERPORTS_SERVICE_NAME"));
			  
			labels[SERVICEDISPNAME] = getLabelHtml("L_WEBSERVERPORTS_SERVICE_DISPLAY_NAME", fontColor,
	               InstallerUtils.NORMAL);
			m_labels[SERVICEDISPNAME] = InstallerUtils.getLabel(m_support, "L_WEBSERVERPORTS_SERVICE_DISPLAY_NAME");
		}
		
		return labels;	
    }

	/**
	 * @return boolean because this field is no password field
	 */ 
	protected boolean isPasswordField(int item) {
		return false;
	}

	protected void setFocus() {
		//  Default implementation is to do nothing
	}


    /**
     * checkValue
     * checks the port value for tomcat usage
     * checks if values higher 1024 and they start listening without an exception
     * @param index index of the field to check
     */
    protected boolean checkValue(int index) {
		String label = m_labels[index];
		
    	try {
    		// check all values that are not name
    		if (index < SERVICENAME) 
    			return checkValue(index, m_tf[index].getText().trim(), false);
    		
    		return true;
    	}
	    catch (IOException e) {
			showError("E_SOCKET_ERROR", label);
			return false;
		}
		catch (SecurityException e) {
			showError("E_PORT_NOT_ALLOWED", label);
			return false;
		}
		catch (NumberFormatException e) {
	    	showError("E_PORT_RANGE", label);
	        return false;
	    }
		catch (IllegalArgumentException e) {
	        return false;
	    }
	    catch (Exception e) {
	        return true;
	    }
	}
    /**
     * checkValue
     * checks the port value for tomcat usage
     * checks if values higher 1024 and they start listening without an exception
     * @param index index of the field to check
     * @param value the port value
     * @param silentMode if true, exceptions are thrown instead of displaying messages
     */
    protected boolean checkValue(int index, String value, boolean silentMode) 
    											throws Exception {
    	Integer portNum;
		
		// A non-numeric value throws NumberFormatException here, which the callers report as
		// E_PORT_RANGE.
		portNum = new Integer(value);	
        // A port of 0 skips the range and in-use checks and is always accepted.
        if (portNum.intValue() != 0) {
    		// Accepted range is 1025 to 65537 inclusive, so 1024 is rejected and 1025 passes.
    		if ((portNum.intValue() < 1025 || portNum.intValue() > 65537)) {
    			if (!silentMode) {
    				showError("E_PORT_RANGE", m_labels[index]);
    			} 
    			else {
    				String msg = InstallerUtils.getLabel(m_support, "E_PORT_RANGE");
    				Exception ex = new Exception(msg);
    				LogFile.Log(msg, 10, ex.getStackTrace());
    				throw ex;		        			
    			}
    			return false;
    		}
    		
    		// check if entered port is already in use
    		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); 
    		// Both probes run before either result is tested, so a port free on this machine is
    		// still caught if another Tomcat's server.xml names it.
    		boolean retVal = GeneralUtils.checkPort(portNum);
    		boolean retVal2 = checkPortInOtherTomcats(value);
    		setCursor(Cursor.getDefaultCursor());
    		
    		if (!retVal || !retVal2) {
       			String message = InstallerUtils.getLabel1(m_support, "E_PORT_ERROR", value);
       			// In silent mode there is no one to ask, so a busy port fails the whole check by
       			// exception instead of offering the dialog.
       			if (silentMode) {
	   				Exception ex = new Exception(message);
					LogFile.Log(message, 10, ex.getStackTrace());
					throw ex;
       			}

       			String label = m_labels[index];       	
       			ChoiceDialog dialog = new ChoiceDialog();
       			String yesStr = InstallerUtils.getLabel(m_support, "L_YES");
       			String noStr = InstallerUtils.getLabel(m_support, "L_NO");
       			Vector<String> choices = new Vector<String>();
       			choices.add(yesStr);
       			choices.add(noStr);
       			// Take the trailing ? off the label string
       			dialog.create(label.substring(0, label.length() - 2), message, choices);
       			// Only an explicit "No" rejects the port; answering "Yes" keeps a port that is
       			// already in use.
       			if (dialog.getAnswer().equals(noStr)) {        				
       				return false;
       			}
    		}
    	}
		return true;
	}
 
  /**
    * showError - Displays the error message
    * 
    * @param key - the message key
    * @param label - the label key to which this message applies
    */ 
     protected void showError(String key, String label, String... values) {
 		// Same two-character trim as in checkValue; a shorter label throws
 		// StringIndexOutOfBoundsException.
 		String title = label.substring(0, label.length() - 2); // Remove trailing ? from prompt
 		String msg = InstallerUtils.getLabeln(m_support, key, values);
 		InstallerUtils.ShowMessage(m_support, title, msg);
     }

 
    /**
     * checkPortInOtherTomcats - check if a certain port is occupied by another tomcat
     * @param port a port where a tomcat might listen
     * @return false if another tomcat uses the port
     */
    protected boolean checkPortInOtherTomcats(String port){ 
    	File dir = null;
    	boolean ret = true;
    	String instdir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
		for (String dirName : m_dirs) {
		 	dir = new File(dirName);
		 	// The current install directory is excluded, so the Tomcat being configured is not
		 	// compared with itself.
		 	if ((dir.exists()) && (!dirName.equals(instdir))) {
		 		File[] children = dir.listFiles();
		 		for (File file : children) {
		 			String name = file.getName();	
		 			if (name.startsWith("apache-tomcat-")) {
		 		        String serverProperties = dirName + "/" + name + "/conf/server.xml";
		 		        serverProperties = GeneralUtils.fixFileName(serverProperties);

		 		        if (new File(serverProperties).exists()) {
		 			    	String httpPort = InstallTomcatAction.getPortNumber(serverProperties,  WebserverPorts.HTTP_PORT);
		 			    	// Ports are compared as text, so "08080" does not match "8080".
		 			    	if (httpPort.equals(port)) {
		 			    		ret = false;
		     					// The break exits only the inner loop; later directories are still
		     					// scanned, but ret stays false.
		     					break;
		     				}
		 			    	String ajpPort = InstallTomcatAction.getPortNumber(serverProperties, WebserverPorts.AJP_PORT);
		 			    	if (ajpPort.equals(port)) {
		 			    		ret = false;
		     					break;		 			    		
		 			    	}
		 			    	String shutdownPort = InstallTomcatAction.getPortNumber(serverProperties, WebserverPorts.SHUTDOWN_PORT);
		 			    	if (shutdownPort.equals(port)) {
		 			    		ret = false;
		     					break;		 			    		
		 			    	}
		 					// Only the first apache-tomcat- child that has a server.xml is
		 					// examined in each directory.
		 					break;
		 				}
		 			}
		 		}	
		 	}
		}
		return ret;	
	}

	/**
	 * checkServiceNameInReg - 
	 * Checks if a service name exists in the Windows registry
	 * @param serviceName
	 * @return boolean
	 */
	protected boolean checkServiceNameInReg(String serviceName) {
		if (!GeneralUtils.isWindows())
			return false;
		
		Regor registry = null;
		Key regKey = null;
		try {
			registry = new Regor();
			// Open the Services key
			String regKeyStr = "SYSTEM\\CurrentControlSet\\services\\";
			
         	 if ((regKey = registry.openKey(Regor.HKEY_LOCAL_MACHINE, regKeyStr)) != null) {
                 List<String> sList = registry.listKeys(regKey);
                 for (int i = 0; i < sList.size(); i++) {
                	String nextItem = sList.get(i);
                 	// Names are matched with equals, so the comparison is case-sensitive.
                 	if (nextItem.equals(serviceName)) {
            			 return true;
                 	}
                 }
            }
		}
		catch (Exception e) {
			// A registry error is logged and treated as "not found".
			LogFile.Log(e.getMessage(), 20, e.getStackTrace());
		}
		finally {
			if (regKey!= null) {
				try {	
					registry.closeKey(regKey);
				}
				catch (RegistryErrorException e) {
					// do nothing
				}
			}
		}
		
		return false;
	}
	
	/**
	 * checkServiceDispNameInReg - 
	 * Checks if a service display name exists in the Windows registry
	 * in the subkey "DisplayName" of the service key 
	 * @param serviceDispName
	 * @return boolean
	 */
	protected boolean checkServiceDispNameInReg(String serviceDispName, int startIndex) {
		if (!GeneralUtils.isWindows())
			return false;
		
		Regor registry = null;
		Key regKey = null;
		Key subKey = null;
		try {
			registry = new Regor();
			// Open the Services key
			String regKeyStr = "SYSTEM\\CurrentControlSet\\services\\";

         	 if ((regKey = registry.openKey(Regor.HKEY_LOCAL_MACHINE, regKeyStr)) != null) {
                 List<String> sList = registry.listKeys(regKey);
                 for (int i = 0; i < sList.size(); i++) {
                	String nextItem = sList.get(i);
                	
     				subKey = registry.openKey(Regor.HKEY_LOCAL_MACHINE, regKeyStr + "\\" + nextItem);        	
                 	if (subKey != null) {        
                 		byte[] values = registry.readValue(subKey, "DisplayName");     		

                 		if ((values != null) && (values.length != 0)) {
                 			String val = Regor.parseValue(values);
                 			if ((val != null) && (val.equals(serviceDispName))) {
                 				return true;
                 			}
                 		}
             			// The sub key is closed and cleared each round so the finally block closes
             			// only a key left open by a match or an exception.
             			registry.closeKey(subKey);
             			subKey = null;
                 	}
                 }
            }
		}
		catch (Exception e) {
			LogFile.Log(e.getMessage(), 20, e.getStackTrace());
		}
		finally {
			try {
				if (subKey != null) {	
					registry.closeKey(subKey);
				}
				if (regKey != null) {	
					registry.closeKey(regKey);
				}
			}
			catch (Exception e) {
				// do nothing
			}
		}
		
		return false;
	}
	
	/**
	 * checkServiceNameInOtherTomcats - 
	 * Checks if the service name matches that of another Tomcat installation
	 * @param serviceName
	 * @return boolean
	 * @throws Exception
	 */
	protected boolean checkServiceNameInOtherTomcats(String serviceName, int serviceIndex) 
														throws Exception {
		if (!GeneralUtils.isWindows())
			return false;
		
    	String tomcatVersion;
    	File dir = null;
		String serviceNameProp = null;
    	String instdir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");

		for (String dirName : m_dirs) {
		 	dir = new File(dirName);
		 	if ((dir.exists()) && (!dirName.equals(instdir))) {
		 		File[] children = dir.listFiles();
		 		for (File file : children) {
		 			tomcatVersion = file.getName();
		 			if (tomcatVersion.startsWith("apache-tomcat-")) {
		 				String fullTomcatSubDir = GeneralUtils.fixFileName(dirName + "/" + tomcatVersion);
		     			String[] serviceNames = InstallTomcatAction.getServiceNames(m_support, fullTomcatSubDir);
		     			// Index 0 selects the service name and 1 the display name.
		     			serviceNameProp = serviceNames[serviceIndex];
		     			if (serviceName.equals(serviceNameProp)) {
		     				// Name found
		         			return true;
		     			}
		 				// Only the first apache-tomcat- child in each directory is checked,
		 				// whether or not its name matched.
		 				break;
		 			}
		 		}					
		 	}
		}
		return false;
	}

	/**
	 * checkServiceNames - 
	 * Check both the service name and the display name
	 * to make sure the names are valid
	 * @param startIndex - The number where the search for service names starts
	 * @param silentMode - If true, we should throw exceptions instead of dispalying messages
	 * @return boolean
	 * @throws Exception
	 */
	protected boolean checkServiceNames(int startIndex, boolean silentMode) 
					throws Exception {
		// Outside Windows there is no service to name, so the check always passes.
		if (!GeneralUtils.isWindows())
			return true;
		
		int serviceNameIdx = startIndex;
		int serviceDisplayIdx = startIndex + 1;
		
		// Empty names are rejected before any registry or directory lookup.
		if (m_texts[serviceNameIdx].equals("")) {
			String msg = "Wrong name for Service Name";
			if (!silentMode) {
				showError("E_VALID_NAME", m_labels[serviceNameIdx], "Service Name");
			} else {
				Exception e = new Exception(msg);
				LogFile.Log(msg, 10, e.getStackTrace());
				throw e;
			}
			return false;
		}
		
		if (m_texts[serviceDisplayIdx].equals("")) {
			String msg = InstallerUtils.getLabel1(m_support, "E_VALID_NAME", "Service Display Name");
			if (!silentMode) {
				showError("E_VALID_NAME", m_labels[serviceDisplayIdx], "Service Display Name");
			} else {
				Exception e = new Exception(msg);
				LogFile.Log(msg, 10, e.getStackTrace());
				throw e;
			}
			return false;
		}				

		// Check the Services key in the registry for service names
    	if (checkServiceNameInReg(m_texts[serviceNameIdx])) {
			String msg = InstallerUtils.getLabel1(m_support, "E_SERVICE_NAME_EXIST",
						    m_texts[serviceNameIdx]);
			if (!silentMode) {
				showError("E_SERVICE_NAME_EXIST", m_labels[serviceNameIdx], 
						  m_texts[serviceNameIdx]);
			} else {
				Exception e = new Exception(msg);
				LogFile.Log(msg, 10, e.getStackTrace());
				throw e;
			}
			return false;
		}
		
		// Make sure the service name does not already exist in another Tomcat installation
		else if (checkServiceNameInOtherTomcats(m_texts[serviceNameIdx], 0)) {
			String msg = InstallerUtils.getLabel1(m_support, "E_SERVICE_NAME_EXIST",
							m_texts[serviceNameIdx]);
			if (!silentMode) {
				showError("E_SERVICE_NAME_EXIST2", m_labels[serviceNameIdx], 
						  m_texts[serviceNameIdx]);
			} else {
				Exception e = new Exception(msg);
				LogFile.Log(msg, 10, e.getStackTrace());
				throw e;
			}
			return false;
		}
		
		return true;
	}
}
