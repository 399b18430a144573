/*
 * Collects the Tomcat HTTP, AJP and shutdown ports and, on Windows, a service name and display
 * name, then stores them as installer variables and silent-install properties. skip pre-fills
 * m_texts through getTexts, from an existing Tomcat's server.xml or from installer variables, and
 * builds m_labels through getLabels. For a non-Custom install set, skip also validates those
 * values and hides the panel when they pass. okToContinue validates the text fields instead. Both
 * paths check ports with checkValue and names with checkServiceNames against this machine, the
 * Windows service registry and other Tomcat folders under m_dirs, then call writeData.
 */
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

public class TomcatPortsPanel extends BaseEditPanel
{
	private static final long serialVersionUID = 58L;
	
	/**
	 * Plain label texts, indexed like the fields. checkValue, showError and checkServiceNames use
	 * them as dialog titles, so getLabels must run before any check.
	 */
	protected String[] 	m_labels = null;
	/**
	 * Install directories read from the registry as a comma-separated list in skip. The
	 * other-Tomcat scans walk them, so skip must have run first.
	 */
	protected String[] 	m_dirs = null;
	/**
	 * Field values in port key order, then the service name at 3 and the display name at 4. Sized
	 * 5 up front because getTexts writes indices 3 and 4 before okToContinue replaces the array
	 * with one sized to the fields.
	 */
	protected String[] 	m_texts = new String[5];
	/**
	 * server.xml of the existing Tomcat found by getTexts, from which its ports are read.
	 */
	protected String m_configFile = "";
	
	/**
	 * Indices of the Windows-only service name and display name fields within m_texts and
	 * m_labels.
	 */
	private static final int SERVICENAME = 3;
	private static final int SERVICEDISPNAME = 4;
	
	
	/**
	 * Returns true to hide the panel. An already installed unit with the same key hides it at
	 * once, with no checks. A non-Custom install set hides it only when every prefilled port and
	 * the service names pass checks that may show dialogs. A Custom set always shows it. Whenever
	 * the panel is hidden, the prefilled values are written out so later steps still see them.
	 */
	@Override
	public boolean skip()
	{
		boolean bOk = false;
		
		m_dirs = InstallerUtils.getInstalldirsFromReg(m_support).split(",");
		InstallableUnit iu = m_support.getCurrentIU();
		InstallableUnit iu1 = FindExistingIUs.getExistingIU(m_support, iu.getKey());
		String s = m_support.substitute("INSTALLER_CHOSENINSTALLSET");
		
		// getTexts fills and returns the same m_texts array, and getLabels sets m_labels, which
		// checkValue needs for its messages.
		m_texts = getTexts(); 
		getLabels();
				
		if(iu1 != null){
			bOk = true;
		} else {
			if(!s.equals("Custom"))
			{
				// TOMCAT install set without tomcat version installed
				bOk = true;	
			
				//check ports
				m_support.getFrame().setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
				// Stops at the first port that fails. Off Windows, checkServiceNames simply
				// returns true.
				for(int i=0;i<WebserverPorts.values().length;i++){
					if(!checkValue(i,m_texts[i])){
						bOk = false;
						break;
					}
				}
				m_support.getFrame().setCursor( Cursor.getDefaultCursor() );	
				//check Service Name and Service Display Name
				if(bOk){
					bOk = checkServiceNames(SERVICENAME);
				}
				
			}
		}
		if(bOk)
			writeData();
		return bOk;
	}

	
	public boolean setupUI() throws Exception 
	{		
		boolean ret =  super.setupUI();
				
		if(ret)
		{	
			// actionPerformed matches these same label keys as action commands.
			addButton("L_SELECT_DEFAULT");
			addButton("L_SELECT_CURRENT");
			GeneralUtils.makeButtonsSameSize(getEastPane(),true,false);
		}
		
		return ret;
	}

	/**
	 * Validates the port fields in order and stops at the first failure, leaving focus on that
	 * field. On Windows it then copies and checks the service name fields. Data is written only
	 * after every check passes, and any exception returns false so the panel stays.
	 */
	public boolean okToContinue()
	{
		// Rebuilt from the fields so that values prefilled by skip are not written unchanged.
		m_texts = new String[m_tf.length];
		try
		{
			m_support.getFrame().setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
			int i = 0;
			for(;i < WebserverPorts.values().length; i++)
			{
				if(!checkValue(i))
				{
					m_tf[i].requestFocus();
					getRootPane().setCursor( Cursor.getDefaultCursor() );
					return false;
				}
				m_texts[i] = m_tf[i].getText().trim();
			}
			if(GeneralUtils.isWindows())
			{
				// i now equals the number of port keys, so this copies the indices up to
				// SERVICEDISPNAME and relies on the service fields following the port fields.
				for(;i<=SERVICEDISPNAME;i++){
					m_texts[i] = m_tf[i].getText().trim();
				}
				// check Service Name and Service Display Name
				if (!checkServiceNames(SERVICENAME))
				{
					m_support.getFrame().setCursor( Cursor.getDefaultCursor() );
					return false;
				}
			}
			m_support.getFrame().setCursor( Cursor.getDefaultCursor() );
			writeData();
			return true;
		}
		catch( Exception e )
		{
			m_support.getFrame().setCursor( Cursor.getDefaultCursor() );
			return false;
		}
	}
	
	/** Write the state of this panel into the silent property file */
	protected void writeData() 
	{
		// Each port is stored under TOMCAT_U_ plus its key name, taking m_texts in key order: the
		// first key uses index 0. The same pairs go into both the installer variables and the
		// silent property file.
		Hashtable values = new Hashtable();
		int i = 0;
		String name;
		for( WebserverPorts key : WebserverPorts.values())
		{
			name = key.toString();
			m_support.setVariable("TOMCAT_U_"+name, m_texts[i]);
			values.put("TOMCAT_U_"+name, m_texts[i]);
			i++;
		}	
		// Service names come from the fixed indices 3 and 4, and only on Windows, where those
		// fields exist.
		if(GeneralUtils.isWindows()){
		m_support.setVariable(TomcatProperties.SERVICE_NAME, m_texts[3]);
		values.put(TomcatProperties.SERVICE_NAME, m_texts[3]);
		
		m_support.setVariable(TomcatProperties.SERVICE_DISPLAYNAME, m_texts[4]);
		values.put(TomcatProperties.SERVICE_DISPLAYNAME, m_texts[4]);
		}
		
		SilentAction.writeSilentProperties( m_support, values );
	}		
	
	public boolean okToGoPrevious()
	{
		return true;
	}
	
	/**
	 * Default fills each port field from the installer's TOMCAT_ value. Current prefers the user's
	 * TOMCAT_U_ value and falls back to the default when it is empty. Fields are addressed by the
	 * key's ordinal, and the service name fields are left untouched.
	 */
	public void actionPerformed( ActionEvent e )
	{
		String cmd = e.getActionCommand();
		if (cmd.equals("L_SELECT_DEFAULT")){
			for(WebserverPorts key : WebserverPorts.values()){
				int i = key.ordinal();
				m_tf[i].setText(m_support.substitute("TOMCAT_"+key.toString()));
			}
		} else if (cmd.equals("L_SELECT_CURRENT")){
			for(WebserverPorts key : WebserverPorts.values()){
				int i = key.ordinal();
				JTextField jt = m_tf[i];
				String 	port = m_support.substitute("TOMCAT_U_"+key.toString());
				if (port.isEmpty())
					port = m_support.substitute("TOMCAT_"+key.toString());
				jt.setText(port);
			}
		}
	}
	
	public String getTitle()
	{
		return InstallerUtils.getLabel(m_support, "L_WEBSERVERPORTS_TITLE");
	}
	
	protected void setFocus() 
	{
		
	}
	
	@Deprecated
	@SuppressWarnings("deprecation")
	@Override
	protected String getButtonText() {	
		return null;
	}
	
	@Override
	protected String[] getButtonTexts() {
		String[] buttons = new String[5]; 
		return buttons;
	}	

	@Override
	protected String getDefaultText(int i) {
		return "";
	}
	
	/**
	 * With an existing Tomcat unit, ports come from its server.xml and, on Windows, service names
	 * come from its folder. Otherwise each port is TOMCAT_U_ plus its key, falling back to TOMCAT_
	 * plus its key when empty, and the service names are taken from the installer variables.
	 */
	protected String[] getTexts(){
		 
		InstallableUnit iu = FindExistingIUs.getExistingIUs().containsValue("Key", "Tomcat");
		String name = "";
		String servicename = "";
		String servicedispname = "";
	
		if(iu != null){
			String installDir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
			String version = m_support.substitute("TOMCAT_TOMCATVERSION");
			String rightdir = installDir + File.separator + version;
			String iuDir = "";
			// Builds the folder name from the unit's version and adds the build when the version
			// has fewer than three parts. Version 9.0 with build 41 gives apache-tomcat-9.0.41,
			// while version 9.0.41 is used as is.
			if(iu.getVersion().split("\\.").length < 3)
				iuDir = "apache-tomcat-"+iu.getVersion()+"."+iu.getBuild();
			else
				iuDir = "apache-tomcat-"+iu.getVersion();
			m_configFile = GeneralUtils.fixFileName(rightdir+"/conf/server.xml");
			// When TOMCAT_TOMCATVERSION does not name that folder, the existing unit's own folder
			// is read instead.
			if (!version.equals(iuDir)) {
				m_configFile = GeneralUtils.fixFileName(installDir+"/"+iuDir+"/conf/server.xml");
			}
			// get ports from config file
			int i = 0;
			for(WebserverPorts key : WebserverPorts.values()){
				m_texts[i] = InstallTomcatAction.getPortNumber(m_configFile, key);
				i++;
			}
			// get service names
			if(GeneralUtils.isWindows()){
				try
				{

					String tomcatDir = installDir+File.separator+iuDir;
					String[] servNames = InstallTomcatAction.getServiceNames(m_support,  tomcatDir);
					m_texts[3] = servNames[0];
					// With no second entry, the installer's default display name is used and made
					// unique by checkDispName, which renames m_texts[4] in place.
					if (servNames.length > 1) {
						m_texts[4] = servNames[1];
					} else {
						m_texts[4] = m_support.substitute(TomcatProperties.SERVICE_DISPLAYNAME);
						checkDispName(m_texts[4], 0);
					}
				}
				catch(Exception e)
				{
					// Any failure, including one thrown by checkDispName, only shows a message
					// naming the service batch file. m_texts[3] and m_texts[4] keep whatever was
					// assigned before the failure.
					String error = InstallerUtils.getLabel(m_support, "ERROR");
					String message = InstallerUtils.getLabel1(m_support, "E_SERVICE_NAME", iu.getDir() + "\\bin\\installTomcatService.bat");
					InstallerUtils.ShowMessage(m_support, error,message);
				}
			}
		} else {	
			int i = 0;
			for(WebserverPorts key : WebserverPorts.values()){
				name = key.toString();
				m_texts[i] = m_support.substitute("TOMCAT_U_"+name);
				if(m_texts[i].isEmpty())
					m_texts[i] = 	m_support.substitute("TOMCAT_"+name);
				i++;
			}
			if(GeneralUtils.isWindows()){
				servicename = m_support.substitute(TomcatProperties.SERVICE_NAME);
				m_texts[3] = servicename;	
				servicedispname = m_support.substitute(TomcatProperties.SERVICE_DISPLAYNAME);
				m_texts[4] = servicedispname;	
			}
		}
		return  m_texts;
	}

	/**
	 * Tests m_texts[4] against registry service key names and, if it is not found there, against
	 * entry 1 of other Tomcats' service names. On a clash it appends a counter and recurses until
	 * neither check matches. Each call appends to the name it was given, which is the previous
	 * candidate: from X, a first clash gives X 1 and a second gives X 1 2. Exceptions from the
	 * other-Tomcat scan reach the caller.
	 */
	protected void checkDispName(String dispName, int cnt) throws Exception {
		boolean b = false;
		if(m_texts.length>1){
			boolean sNameReg = checkServiceNameInReg(m_texts[4]);
			if(!sNameReg)
				b = checkServiceNameInOtherTomcats(m_texts[4], 1);
			if(sNameReg || b){
					cnt += 1;
					m_texts[4] = dispName+" "+cnt;
					checkDispName(m_texts[4], cnt);
			}
		}
	}
	
	/**
	 * Returns the HTML labels shown beside the fields and, as a side effect, fills m_labels with
	 * the plain texts used in messages. It returns three entries, or five on Windows, where the
	 * service name labels go at SERVICENAME and SERVICEDISPNAME.
	 */
	protected String[] getLabels() 
	{
		// Windows needs two more param for displayname and servicename 
		int l = 3;
		if (GeneralUtils.isWindows())
			l = 5;
		m_labels = new String[l];
		String[] labels = new String[l];
		String lh = BaseTextPanel.getDefaultFontColor();
		int i = 0;
		for(WebserverPorts key : WebserverPorts.values()){
			String name = key.toString();	
			labels[i] = getLabelHtml("L_WEBSERVERPORTS_"+name, lh, InstallerUtils.NORMAL);
			m_labels[i] = InstallerUtils.getLabel(m_support, "L_WEBSERVERPORTS_"+name);
			i++;
		}
		if(GeneralUtils.isWindows()){
			labels[SERVICENAME] = getLabelHtml("L_WEBSERVERPORTS_SERVICE_NAME", lh, InstallerUtils.NORMAL);
			m_labels[SERVICENAME] = InstallerUtils.getLabel(m_support, "L_WEBSERVERPORTS_SERVICE_NAME");
			labels[SERVICEDISPNAME] = getLabelHtml("L_WEBSERVERPORTS_SERVICE_DISPLAY_NAME", lh, InstallerUtils.NORMAL);
			m_labels[SERVICEDISPNAME] = InstallerUtils.getLabel(m_support, "L_WEBSERVERPORTS_SERVICE_DISPLAY_NAME");
		}
		return labels;
	}

	protected boolean isPasswordField(int i) 
	{
		return false;
	}

	protected String getTopPanelText() 
	{
		return getHeaderHtml("L_WEBSERVERPORTS_HEADER", BaseTextPanel.getDefaultFontColor(), InstallerUtils.LARGE);
	}

	protected String getBottomPanelText() 
	{
		return "";
	}	
	
	/**
	 * Returns true when the value is accepted. 0 is accepted without checks, and values that do
	 * not parse or fall outside 1025 to 65537 are rejected. A port that is busy on this machine or
	 * used by another Tomcat opens a Yes/No dialog. For example, a free 8080 passes silently, 80
	 * fails the range check, and for a busy port any answer but No keeps it.
	 */
	protected boolean checkValue( int i , String  newval){
		boolean isfree = false;
		String l = m_labels[i];

		try
		{		  	
	    	Integer port = new Integer(newval);
	    	   	
	  	    if(port.intValue() == 0 )
	  	    	return true;
	  	    else if(port.intValue() < 1025 || port.intValue() > 65537 )
	  	    {
	  	    		showError("E_PORT_RANGE", l);
	  	    		return false;
	  	    }
	  	    else
	  	    {
	  	    	setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ));
	  	    	isfree = GeneralUtils.checkPort( port );
	  	    	boolean isfreeotherTomcats = checkPortInOtherTomcats(newval);
	  	    	setCursor( Cursor.getDefaultCursor() );
	  	    	if(!isfree || !isfreeotherTomcats)
	  	    	{
					// Port is occupied, ask for another one
					String msg = InstallerUtils.getLabel1( m_support, "E_PORT_ERROR", newval );
					
					ChoiceDialog dlg = new ChoiceDialog();
					
					// Instead of ok and cancel use Yes and No in this special case
					String l_yes = InstallerUtils.getLabel(m_support, "L_YES");
					String l_no  = InstallerUtils.getLabel(m_support, "L_NO" );
		
					Vector buttons = new Vector();
					buttons.add( l_yes );
					buttons.add( l_no  );
					// Drops the last two characters of the label for the dialog title, as
					// showError does, so the label needs at least two characters.
					l= l.substring(0, l.length()-2);
					dlg.create( l, msg, buttons);
					
					if( !dlg.getAnswer().equals( l_no ) ){
						return true;
					}
					else{	
						return false;
					}
	  	    	}
	  	    	return true;
	  	    }
		}
//      handle exceptions								
		catch(IOException e)
		{
		  	showError("E_SOCKET_ERROR", l);
		  	return false;
		}
		catch (SecurityException e)
		{
		  	showError("E_PORT_NOT_ALLOWED", l);
		  	return false;
		}
		catch (NumberFormatException e)
		{
			showError("E_PORT_RANGE", l);
			return false;
		}
		catch ( IllegalArgumentException e )
		{
			return false;
		}
	}
	
	/**
	 * Only indices below 3 are ports. The service name fields pass here and are checked by
	 * checkServiceNames.
	 */
	protected boolean checkValue( int i )
	{
		if(i < 3){
			return checkValue( i , m_tf[i].getText().trim());
		} else 
			return true;
	}	
	/**
	 * The port label, minus its last two characters, becomes the message title, and params fill
	 * the message placeholders.
	 */
	protected void showError(String errLabel, String wsPortLabel, String ... params ){
		wsPortLabel = wsPortLabel.substring(0, wsPortLabel.length()-2);
		String message = InstallerUtils.getLabeln( m_support, errLabel, params);
		InstallerUtils.ShowMessage(m_support, wsPortLabel, message);
	}
	
	/**
	 * Returns false when port equals the HTTP, AJP or shutdown port in the server.xml of any
	 * apache-tomcat-* folder under the registered install directories. Directories that do not
	 * exist are skipped, and so is the current install directory, matched by exact string.
	 */
	protected boolean checkPortInOtherTomcats(String port){
		boolean ret = true;
		String installDir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
		
		for(String dir : m_dirs){
			File f = new File(dir);
			if(f.exists() && !dir.equals(installDir)){
				File[] listDir = f.listFiles();
				for(File listFile : listDir){
					String cur = listFile.getName();
					if(cur.startsWith("apache-tomcat-")){
						String configFile = GeneralUtils.fixFileName(dir+"/"+cur+"/conf/server.xml");
						File cf = new File(configFile);
						if(cf.exists()){
							String portHttp = InstallTomcatAction.getPortNumber(configFile, WebserverPorts.HTTP_PORT);
                			if(portHttp.equals(port)){
                				return false;
                			}
                			String portAjp = InstallTomcatAction.getPortNumber(configFile, WebserverPorts.AJP_PORT);
                			if(portAjp.equals(port)){
                				return false;
                			}
                			String portShutdown = InstallTomcatAction.getPortNumber(configFile, WebserverPorts.SHUTDOWN_PORT);
                			if(portShutdown.equals(port)){
                				return false;
                			}
						}
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Looks for servicename among the subkey names under HKLM\SYSTEM\CurrentControlSet\services,
	 * with a case-sensitive match. It returns false off Windows, and also when reading fails, in
	 * which case the error is logged. The opened key is closed in finally.
	 */
	protected boolean checkServiceNameInReg(String servicename){
		boolean ret = false;
		if(!GeneralUtils.isWindows())
			return ret;
		Regor regObj = null;
		Key k1 = null;
		try {
			regObj = new Regor();
			String regServicesPath = "SYSTEM\\CurrentControlSet\\services\\";
			k1 = regObj.openKey(Regor.HKEY_LOCAL_MACHINE, regServicesPath);
			if (k1 != null) {
				List<String> list = regObj.listKeys(k1);
				int j;
				for (j=0;j <list.size(); j++){
					String tmp= list.get(j);
					if (tmp.equals(servicename))
					{
						ret = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			LogFile.Log( e.getMessage(), 20, e.getStackTrace() );
		} finally 
		{
			if (k1 != null) 
				{
					try
					{
						regObj.closeKey(k1);
					}
					catch(RegistryErrorException ree)
					{}
				}
		}	
		return ret;
	}
	
	/**
	 * Like checkServiceNameInReg, but opens each service subkey and compares its DisplayName
	 * value. Each subkey is closed before the next one opens, and the one still open after a match
	 * is closed in finally.
	 */
	protected boolean checkServiceDispNameInReg(String disname, int index){
		boolean ret = false;
		if(!GeneralUtils.isWindows())
			return ret;
		Regor regObj = null;
		Key k1 = null;
		Key k2 = null;
		try {
			regObj = new Regor();
			String regServicesPath = "SYSTEM\\CurrentControlSet\\services\\";
			k1 = regObj.openKey(Regor.HKEY_LOCAL_MACHINE, regServicesPath);
			if (k1 != null) {
				List<String> list = regObj.listKeys(k1);
				int j;
				for (j=0;j <list.size(); j++){
					String tmp= list.get(j);
					k2 = regObj.openKey(Regor.HKEY_LOCAL_MACHINE, regServicesPath + "\\" + tmp);
					    if(k2 != null){
							byte[] value = regObj.readValue(k2, "DisplayName");
							if(value != null && value.length != 0)
							{
								String tomcatdisplayname = Regor.parseValue( value );
								if(tomcatdisplayname != null){
									if(tomcatdisplayname.equals(disname))
									{
										ret = true;
										break;
									}
									
								} 
							}		
							regObj.closeKey(k2);
							k2 = null;
					    }
				}
			}
		} catch (Exception e) {
			LogFile.Log( e.getMessage(), 20, e.getStackTrace() );
		} finally 
		{
			try{
				if (k2 != null) 
				  	regObj.closeKey(k2);
				if (k1 != null) 
					regObj.closeKey(k1);
			}
			catch(Exception ree)
			{}	
		}	
		return ret;
	}
	
	/**
	 * Compares servicename with entry index of the names getServiceNames returns for each
	 * apache-tomcat-* folder in the other install directories. checkServiceNames passes 0 and
	 * checkDispName passes 1. Returns true on the first match, and read errors propagate to the
	 * caller.
	 */
	protected boolean checkServiceNameInOtherTomcats(String servicename, int index) throws Exception{
		boolean ret = false;
		if(!GeneralUtils.isWindows())
			return ret;
		String installDir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
		String servName = null;
		
		for(String dir : m_dirs){
			File f = new File(dir);
			if(f.exists() && !dir.equals(installDir)){
				File[] listDir = f.listFiles();
				for(File listFile : listDir){
					String cur = listFile.getName();
					if(cur.startsWith("apache-tomcat-")){
						String configPath = GeneralUtils.fixFileName(dir+"/"+cur);
						String[] servNames = InstallTomcatAction.getServiceNames(m_support, configPath);
						servName = servNames[index];
	                    if(servicename.equals(servName))
	                    	{
							return true;
	                    	}
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Checks, in order, that the name at index and the display name at index+1 are not empty, that
	 * the name is not already a registry service, and that no other Tomcat uses it. The first
	 * failure shows its message and returns false. The display name is checked here only for
	 * emptiness, and any exception shows a read error naming both values.
	 */
	protected boolean checkServiceNames(int index) {
		boolean ret = true;
		if(!GeneralUtils.isWindows())
			return ret;
		int i = index;
		try
		{   //check if service name already exists
			if (m_texts[i].equals("")){
				showError("E_VALID_NAME", m_labels[i], m_texts[i]);
				ret = false;
			} else if (m_texts[i+1].equals("")){
				showError("E_VALID_NAME", m_labels[i+1], m_texts[i+1]);
				ret = false;
			} else if(checkServiceNameInReg(m_texts[i])){              
					showError("E_SERVICE_NAME_EXIST", m_labels[i],m_texts[i]);
					ret = false;
			// check if service name already exists in other Tomcats		
			} else if(!checkServiceNameInOtherTomcats(m_texts[i],0)){
				ret = true;
			} else{
				showError("E_SERVICE_NAME_EXIST", m_labels[i],m_texts[i]);
				ret = false;
		    }
	
		}		
			catch(Exception ree)
			{
				showError("E_SERVICE_READ_ERROR", InstallerUtils.getLabel(m_support, "L_ERROR"), m_texts[3], m_texts[4]);
				ret = false;
			}   					
		return ret;
		
		
	}

}
