package com.branerix.install.tomcat;

import at.jta.Key;
import at.jta.Regor;

import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.actions.SilentAction;
import com.branerix.install.base.BaseEditPanel;
import com.branerix.install.base.BaseTextPanel;
import com.branerix.install.utils.ChoiceDialog;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.awt.Cursor;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Allows the user to alter Tomcat ports values
 */
@SuppressWarnings("restriction")
public class WebServerPortsPanel extends BaseEditPanel
{
	private static final long serialVersionUID = 58L;
	/**
	 * Row indexes into the text field and label arrays. Loops rely on HTTP..SHUTDOWN being
	 * contiguous, and the service checks read the display name at SERVICENAME + 1.
	 */
	private static final int HTTP = 0;
	private static final int AJP = 1;
	private static final int SHUTDOWN = 2;
	private static final int SERVICENAME = 3;
	private static final int SERVICEDISPNAME = 4;
	
	/**
	 * Array of String values for text data entry below panel header, one for each row
	 */
	protected String m_labels[] = null;
	/**
	 * Array of String values of different Tomcat installation paths on system derived from registry
	 */
	protected String m_tomcatDirs[] = null;
	
	/**
	 * Decides whether this panel can be skipped: on upgrade, or on a non-custom install when the
	 * default values are valid. When skipped, the values are written out.
	 * @return true if the panel is to be skipped
	 */
	public boolean skip()
	{
		boolean bSkip = false;
		String tomcatdir = "";
		String[] values;
		
		// Retrieve all the Tomcat install paths which may be in use on this system
		tomcatdir = InstallerUtils.getInstalldirsFromReg(m_support);
		// An empty registry result splits to one empty entry, which names no existing file and so
		// is skipped by the port and service name scans.
		m_tomcatDirs = tomcatdir.split(",");
		
		InstallableUnit iu = m_support.getCurrentIU();
		InstallableUnit existingiu = FindExistingIUs.getExistingIU(m_support, iu.getKey());
		
		String itype = m_support.substitute( "BI_CHOSENINSTALLSET" );
		
		// We get the values for HTTP, AJP, SHUTDOWN ports and SERVICE NAMES.
		values = getTexts();
		// Must run before checkValue, which reads m_labels[row] for its messages. m_tomcatDirs
		// must also be filled first, for the scan of other installations.
		getLabels();
				
		// If we are upgrade the port is not changeable anyway so skip this panel.
		if( existingiu != null )
			bSkip = true;
		else
		{
			// Not a custom install? Then the defaults are used if they are valid.
			if( !itype.equals( "Custom" ) )
			{
				// Skipping requires every default port to pass checkValue, which can raise dialogs
				// even though the panel itself is not shown.
				bSkip = true;
				// Valid values and not in use?
				for( int i=HTTP; i<=SHUTDOWN; i++ )
				{
					if(!checkValue(i,values[i]))
					{
						bSkip = false;
						break;
					}
				}
				// Windows service names must not match existing service labels etc..
				if(bSkip) 
					bSkip=checkServiceNames(values,SERVICENAME);
			}
		}
		// In all cases determine and write out the substituter values
		if(bSkip) writeData(values);
		// Values are written only when the panel is skipped; otherwise okToContinue writes what
		// the user entered.
		return bSkip;
	}

	/**
	 * Normal super setupUI
	 * @return if we should allow the user to view the UI (true) or if we should not (false)
	 */
	@Override
	public boolean setupUI() throws Exception {
		return super.setupUI();
	}
	
	/**
	 * Check the port numbers are valid and not in use
	 * Check that the service names/displaynames  provided are not already in use in the registry
	 * Check that the service names/displaynames  provided are not already in use by other Tomcat installations
	 * Write the values out as substituter values
	 * @return true if we should allow the user to continue (according to the current state of the substituter).
	 */
	public boolean okToContinue() 
	{
		// Sized to the fields, so three entries on other platforms. The service entries are filled
		// and read only on Windows.
		String[] data = new String[m_tf.length];
		int count = 0;
		
		// Stops at the first bad port and focuses it, so later fields are neither checked nor read
		// until it passes.
		for(count = HTTP; count<=SHUTDOWN; count++)
		{
			// check value is an integer, within the range specified, and not in use on this PC.
			if(!checkValue(count))
			{
				m_tf[count].requestFocus();
				return false;
			}
			data[count] = m_tf[count].getText().trim();
		}
		if (GeneralUtils.isWindows()) 
		{
			for(count = SERVICENAME; count<=SERVICEDISPNAME; count++)
			{
				data[count] = m_tf[count].getText().trim();
			}
			// Windows service names must not match existing service labels etc..
			if(!checkServiceNames(data,SERVICENAME)) return false;
		}
		// In all cases determine and write out the substituter values
		writeData(data);
		return true;
	}	
	
	
	/**
	 * Write the Tomcat values entered in this panel out to the substituter and to the silent.properties file
	 * @param values
	 */
	protected void writeData(String[] values)
	{
		Hashtable<String,String> table = new Hashtable<String,String>();
		
		m_support.setVariable("TC_U_HTTP_PORT",values[HTTP]);
		table.put("TC_U_HTTP_PORT",values[HTTP]);
		m_support.setVariable("TC_U_AJP_PORT",values[AJP]);
		table.put("TC_U_AJP_PORT",values[AJP]);
		m_support.setVariable("TC_U_SHUTDOWN_PORT",values[SHUTDOWN]);
		table.put("TC_U_SHUTDOWN_PORT",values[SHUTDOWN]);

		if(GeneralUtils.isWindows()) 
		{
			m_support.setVariable("TC_SERVICE_NAME",values[SERVICENAME]);
			table.put("TC_SERVICE_NAME",values[SERVICENAME]);
			m_support.setVariable("TC_SERVICE_DISPLAYNAME",values[SERVICEDISPNAME]);
			table.put("TC_SERVICE_DISPLAYNAME",values[SERVICEDISPNAME]);
		}
		SilentAction.writeSilentProperties(m_support,table);
	}
	
	/**
	 * @return true always, the user can go back a panel.
	 */
	public boolean okToGoPrevious()
	{
		return true;
	}
	
	/**
	 * @return the String which will be the title of the panel and has been extracted from the labels file
	 */
	public String getTitle()
	{
		return InstallerUtils.getLabel(m_support,"L_WEBSERVERPORTS_TITLE");
	}

	/**
	 * @return the initial values for the Tomcat ports - if we are upgrading, these may come from an existing server.xml
	 */
	protected String[] getTexts() 
	{
		// Always five entries; on other platforms indexes 3 and 4 stay null.
		String texts[] = new String[5];
		
	    // Get the details of the existing IU at the time the panel is loaded - 
		// if it is null, then normal install
	    InstallableUnit iu = FindExistingIUs.getExistingIUs().containsValue( "Key", "Tomcat" );

	    // it is null, then normal launch, return default values
	    if( iu == null )
	    {		    	
	    	texts[0] = m_support.substitute("TC_U_HTTP_PORT");
	    	texts[1] = m_support.substitute("TC_U_AJP_PORT");
	    	texts[2] = m_support.substitute("TC_U_SHUTDOWN_PORT");
	    	
	    	if (GeneralUtils.isWindows()) 
			{
	    		texts[3] = m_support.substitute("TC_SERVICE_NAME");
	    		texts[4] = m_support.substitute("TC_SERVICE_DISPLAYNAME");
			}

	    }
	    // if not, Get the existing port numbers from the server.xml. we are upgrading.
	    else					
	    {
	    	String installdir = m_support.substitute("BI_USER_INSTALL_DIR");
	    	String version = m_support.substitute("TC_TOMCATVERSION");
	    	String versiondir = installdir + File.separator + version;
	    	// Example: version "7.0" with build "52" gives "apache-tomcat-7.0.52". Version
	    	// "7.0.52" gives the same name and the build is ignored.
	    	String tomcatdir = "";
	    	// With fewer than three version parts the build number completes the install dir name
	    	if( iu.getVersion().split( "\\." ).length < 3 )
	    		tomcatdir = "apache-tomcat-" + iu.getVersion() + "." + iu.getBuild();
    		else
    			tomcatdir = "apache-tomcat-" + iu.getVersion();

	    	String configFile = GeneralUtils.fixFileName(versiondir + "/conf/server.xml");

	    	// if the 'version' is not the same as the tomcat version installed, we use the installed version
	    	if( !version.equals( tomcatdir ))
	    		configFile = GeneralUtils.fixFileName(installdir + "/" + tomcatdir + "/conf/server.xml");

	    	texts[0] = InstallTomcatAction.getPortNumber(configFile,"TC_HTTP_PORT");
	    	texts[1] = InstallTomcatAction.getPortNumber(configFile,"TC_AJP_PORT");
	    	texts[2] = InstallTomcatAction.getPortNumber(configFile,"TC_SHUTDOWN_PORT");
	    	if (GeneralUtils.isWindows()) {
	    		// If the service names cannot be read, the user is told and entries 3 and 4 stay
	    		// null.
	    		try{
	    			String baseDir = installdir + File.separator + tomcatdir;
	    			String[] ids = InstallTomcatAction.getServiceNames( m_support, baseDir );
	    			texts[3] = ids[0];
	    			texts[4] = ids[1];

	    		} catch (Exception e) {
	    			String errMsg = InstallerUtils.getLabel(m_support,"ERROR");
	    			String msg = InstallerUtils.getLabel1( m_support, "E_SERVICE_NAME", 
	    					iu.getDir() + "\\bin\\installTomcatService.bat" );

	    			InstallerUtils.ShowMessage( m_support, errMsg, msg);

	    		}
	    	}
	    }
	    return texts;
	}

	/**
	 * Also fills m_labels with the plain label texts.
	 * @return the String array of label HTML for every Tomcat field
	 */
	protected String[] getLabels()
	{
		// Three port rows everywhere plus two service rows on Windows. m_labels holds the plain
		// text used for error titles.
		int count = 3;
		
		// if Windows then 5 fields not 3
		if( GeneralUtils.isWindows() ) count=5;
		
		m_labels = new String[count];
		String labels[] = new String[count];
		String color = BaseTextPanel.getDefaultFontColor();

		labels[0] = getLabelHtml("L_WEBSERVERPORTS_HTTP_PORT",color,3);
		m_labels[0] = InstallerUtils.getLabel(m_support,"L_WEBSERVERPORTS_HTTP_PORT");
		labels[1] = getLabelHtml("L_WEBSERVERPORTS_AJP_PORT",color,3);
		m_labels[1] = InstallerUtils.getLabel(m_support,"L_WEBSERVERPORTS_AJP_PORT");
		labels[2] = getLabelHtml("L_WEBSERVERPORTS_SHUTDOWN_PORT",color,3);
		m_labels[2] = InstallerUtils.getLabel(m_support,"L_WEBSERVERPORTS_SHUTDOWN_PORT");
		if (GeneralUtils.isWindows()) {
			labels[3] = getLabelHtml("L_WEBSERVERPORTS_SERVICE_NAME",color,3);
			m_labels[3] = InstallerUtils.getLabel(m_support,"L_WEBSERVERPORTS_SERVICE_NAME");
			labels[4] = getLabelHtml("L_WEBSERVERPORTS_SERVICE_DISPLAY_NAME",color,3);
			m_labels[4] = InstallerUtils.getLabel(m_support,"L_WEBSERVERPORTS_SERVICE_DISPLAY_NAME");		
		}
		return labels;
	}

	/**
	 * @return false always as this is not a password field
	 */
	protected boolean isPasswordField( int nRow )
	{
		return false;
	}

	/* (non-Javadoc)
	 * @see com.branerix.install.base.BaseEditPanel#getButtonText()
	 * not used
	 */
	@Deprecated
	protected String getButtonText()
	{
		return "";
	}

	/* (non-Javadoc)
	 * @see com.branerix.install.base.BaseEditPanel#getDefaultText(int)
	 * not used
	 */
	protected String getDefaultText(int nRow)
	{
		return "";
	}

	/* (non-Javadoc)
	 * @see com.branerix.install.base.BaseEditPanel#getTopPanelText()
	 * header text for this panel
	 */
	protected String getTopPanelText()
	{
		return getHeaderHtml("L_WEBSERVERPORTS_HEADER", BaseTextPanel.getDefaultFontColor(),4);
	}

	/* (non-Javadoc)
	 * @see com.branerix.install.base.BaseEditPanel#getBottomPanelText()
	 * no bottom text on this panel
	 */
	protected String getBottomPanelText()
	{
		return "";
	}

	/**
	 * @return an array of Strings for the buttons on the page - currently just 5 empty strings as we have no need for any buttons
	 */
	protected String[] getButtonTexts()
	{
		return new String[5];
	}

	/* (non-Javadoc)
	 * @see com.branerix.install.base.BaseEditPanel#setFocus()
	 */
	protected void setFocus()
	{
	}
	
	/**
	 * Service name rows always pass here; checkServiceNames validates them together.
	 */
	protected boolean checkValue( int row )
	{
		boolean result = false;
		
		if( row < 3 )
			result = checkValue(row,m_tf[row].getText().trim());
		else
			result = true;
				
		return result;
	}

	/**
	 * Check the value entered by the user in this row is a valid port number and is not currently in use
	 * @param row
	 * @param txt - the String value entered in the row
	 * @return let us know if we should allow the user to continue
	 */
	protected boolean checkValue( int row, String txt )
	{
		Integer port;
		// The range is inclusive: 1024 is rejected, while 1025 and 65535 pass. A value of 0 is
		// accepted before the range check, with no in-use test.
		Integer minPort = 1025;
		Integer maxPort = 65535;
		String errkey;
		String label = m_labels[row];
		
		try {
	    	// step one, check it's an integer
			port = new Integer(txt);
			// check it's in a valid port range
			if( port == 0 ) return true;
			if( port < minPort || port > maxPort )
			{
				showError("E_PORT_RANGE",label);
				return false;
			}
			
			// The wait cursor covers the socket probe and the server.xml scans, and is reset
			// before any dialog.
			setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ));

			boolean result = GeneralUtils.checkPort(port);
			boolean result2 = checkPortInOtherTomcats(txt);

			setCursor( Cursor.getDefaultCursor());
			if( result && result2 )
			{
				return true;
			}else {
				
				// A port in use is only a warning. Only the "no" answer rejects it; any other
				// answer accepts the port.
				String errMsg = InstallerUtils.getLabel1(m_support,"E_PORT_ERROR",txt);
				ChoiceDialog dg = new ChoiceDialog();
		    	String yes = InstallerUtils.getLabel(m_support, "L_YES");
		    	String no = InstallerUtils.getLabel(m_support, "L_NO");
		    	Vector choices = new Vector();
		    	choices.add(yes);
		    	choices.add(no);
		    	// Drops the last two characters of the label for the dialog title, so a label must
		    	// have at least two characters.
		    	label = label.substring(0, label.length()-2);
		    	dg.create(label, errMsg, choices);
		    	String answer = dg.getAnswer();
		    	if( answer.equals( no ))
		    		return false;
			    else
			    	return true;
			}
		}
		catch (IOException e)
		{
			errkey = "E_SOCKET_ERROR";
		}
		catch (SecurityException e)
		{
			errkey = "E_PORT_NOT_ALLOWED";
		}
		catch(NumberFormatException e)
		{
			errkey = "E_PORT_RANGE";
		}
		catch(IllegalArgumentException e)
		{
			// Reached for an IllegalArgumentException that is not a NumberFormatException. That
			// subclass is caught first, as Java requires. This path returns false without a
			// message.
			errkey = "E_PORT_RANGE";
			return false;
		}
		showError(errkey,label);
		return false;
	}
	
	/**
	 * Show information about the problem to the user without writing anything out to the log file
	 * @param Key
	 * @param label
	 * @param parm (optional)
	 */
	protected void showError(String Key,String label, String ... parm )
	{
		// The same two-character trim as the port dialog; a shorter label throws.
		String shortlabel = label.substring(0, label.length()-2);
		String errMsg = InstallerUtils.getLabeln(m_support,Key, parm);
		InstallerUtils.ShowMessage(m_support, shortlabel, errMsg);
	}
	
	/**
	 * Check to see that the port number proposed by the user is not already defined in another Tomcat installation
	 * @param txt - the port value as a String
	 * @return false if used in a different Tomcat installation, true if not, or if it is a port in use in the current installation (as we may be upgrading).
	 */
	protected boolean checkPortInOtherTomcats(String txt)
	{
		// Compares the entered text with the port strings of other installations. Directories
		// under the current install dir are not scanned, so the Tomcat being upgraded does not
		// count.
		File dirs[] = null;
		
        String installdir = m_support.substitute("BI_USER_INSTALL_DIR");

		for( String element : m_tomcatDirs )
		{
			File f = new File( element );
			// File of path not existing is OK that's just a Regor false reading...ignore
			if( !f.exists() )
				continue;
			// Don't check the port useage if it's in the current installation dir.
			if( !element.equals( installdir ))
			{
				dirs = f.listFiles();
		       	for(File dir : dirs)
		       	{
		       		String dirname = dir.getName();
		       		if(dirname.startsWith( "apache-tomcat-" ))
		       		{
		       			String configFile = GeneralUtils.fixFileName(element + "/" + dirname + "/conf/server.xml");
		       			File file = new File( configFile );
		       		    if( file.exists() )
		       		    {
		       		    	if( InstallTomcatAction.getPortNumber(configFile,"TC_HTTP_PORT").equals( txt ))
		       		    		return false;

		       		    	if( InstallTomcatAction.getPortNumber(configFile,"TC_AJP_PORT").equals( txt ))
		       		    		return false;

		       		    	if( InstallTomcatAction.getPortNumber(configFile,"TC_SHUTDOWN_PORT").equals( txt ))
		       		    		return false;
		       		    }
		       		}
		       	}
			}
		}
        return true;
	}
	
	/**
	 * Checks that the service names previously loaded into the substitute have <br> 
	 * not already been allocated to a different Windows service in the registry
	 * @param values the entered values
	 * @param srv_row the row of the real name - display name is 1 greater than this
	 * @return the row of the name already in use, or 0 if none is
	 */
	protected int checkServiceNameInReg(String[] values, int srv_row)
	{
		// Returns srv_row when a service key has the same name and srv_row + 1 when a DisplayName
		// matches. 0 means no clash, which works because srv_row is never 0. Registry errors are
		// logged and read as no clash.
		String srv_name = "";
		String dsp_name = "";
		if (!GeneralUtils.isWindows()) return 0;
		srv_name = values[srv_row];
		dsp_name = values[srv_row + 1];
		try {
			Regor regor = new Regor();
			// first part
			String key = "SYSTEM\\CurrentControlSet\\services\\";
			Key parentkey = null;

			parentkey = regor.openKey(Regor.HKEY_LOCAL_MACHINE, key);

			if (parentkey != null) {
				List keylist = regor.listKeys(parentkey);
				for (int i = 0; i < keylist.size(); i++) {
					String value = (String) keylist.get(i);
					if (value.equals(srv_name)) {
						return srv_row;	
					}
					Key name = regor.openKey(Regor.HKEY_LOCAL_MACHINE, key + "\\" + value);
					if (name != null) {
						// Services with no DisplayName value were already compared by key name and
						// are skipped for the display name test.
						byte[] nameval = regor.readValue(name, "DisplayName");
						if (nameval != null && nameval.length != 0) {
							String webnam = Regor.parseValue(nameval);
							if(webnam != null && webnam.equals(dsp_name))
							{
								return srv_row + 1;
							}
						}
						regor.closeKey(name);
						name = null;
					}
				}
				regor.closeKey(parentkey);
				parentkey = null;
			}
		} catch (Exception e) {
			LogFile.Log(e.getMessage(), 20, e.getStackTrace());
		}
		return 0;
	}
	
	/**
	 * Checks that the service names previously loaded into the substitute have <br> 
	 * not already been allocated in the set of other Tomcat installations
	 * @param values the entered values
	 * @param srv_row the row of the real name - display name is 1 greater than this
	 * @return the row of the name already in use, or 0 if none is
	 */
	protected int checkServiceNamesInOtherTomcats(String[] values,int srv_row) throws Exception
	{
		// Same return rule as checkServiceNameInReg. Unlike it, errors propagate to
		// checkServiceNames, which then rejects the names.
		String srv_name = "";
		String dsp_name = "";
		if (!GeneralUtils.isWindows()) return 0;
		srv_name = values[srv_row];
		dsp_name = values[srv_row + 1];
		Vector iulist = null;
		
        String installdir = m_support.substitute("BI_USER_INSTALL_DIR");
        
		for( String element : m_tomcatDirs )
		{
			File f = new File( element );
			// File of path not existing is OK that's just a Regor false reading...ignore
			if( !f.exists() )
				continue;
			// Don't check the service names if it is in the current installation dir.
			if( !element.equals( installdir ))
			{
		       	File[] dirs = f.listFiles();
		       	for(File dir : dirs)
		       	{
		       		String dirname = dir.getName();
		       		if(dirname.startsWith( "apache-tomcat-" ))
		       		{
		       			String tcinfo = GeneralUtils.fixFileName(element + "/" + dirname);
		       			String[] names = InstallTomcatAction.getServiceNames( m_support, tcinfo );
		       			if( srv_name.equals( names[0] ))
		       				return srv_row;
		       			if( dsp_name.equals( names[1] ))
		       				return srv_row + 1;
		       		}
		       	}
			}
		}
        return 0;
	}
	
	/**
	 * Checks for empty names first, then the registry, then other installations; the first clash
	 * found is reported and ends the check. Always true off Windows.
	 */
	protected boolean checkServiceNames( String[] values, int srv_row )
	{

		if (!GeneralUtils.isWindows()) return true;
		
		int errnew = srv_row;
		
		try {
			
			// Check we have data...
			if( values[3].equals("") )
			{
				showError("E_VALID_NAME",m_labels[SERVICENAME],values[3]);
				return false;
			}

			if( values[4].equals("") )
			{
				showError("E_VALID_NAME",m_labels[SERVICEDISPNAME],values[4]);
				return false;
			}
			
			errnew=checkServiceNameInReg(values,SERVICENAME);
			
			// if is in registry.. show error and return false!
			if(errnew != 0)
			{
				showError("E_SERVICE_NAME_EXIST",m_labels[errnew], values[errnew]);
				return false;
			}
			else
				// it is not in registry. Now check other Tomcat versions on this PC...
			{
				errnew=checkServiceNamesInOtherTomcats(values, SERVICENAME);
				
				// if used by another Tomcat.. show error and return false!
				if(errnew != 0)
				{
					showError("E_SERVICE_NAME_EXIST",m_labels[errnew],values[errnew]);
					return false;
				}
			}
		} catch (Exception e) {
			// Any exception here, including one from the scan of other installations, rejects the
			// names with a read error.
			showError("E_SERVICE_READ_ERROR", InstallerUtils.getLabel( m_support,"L_ERROR" ),values[SERVICENAME],values[SERVICEDISPNAME]);
			return false;
		}
		return true;
	}
}
