/*
 * Collects and checks the settings for a collaboration engine site in an installer wizard panel:
 * the database server, a domain account and password, protocol and port for two IIS sites, and a
 * user data folder. skip() returns true to skip the panel unless that feature is selected.
 * Otherwise it queries IIS through appcmd to see whether the site already exists, and copies its
 * protocol, port, app-pool user and database server into installer variables. getComps builds the
 * inputs from m_properties, which initValues fills from those variables or from a Properties.txt
 * defaults file, depending on the static m_selection. okToContinue validates the inputs,
 * test-connects to SQL Server through jTDS, then stores the values as installer variables and
 * silent-install properties.
 */
package com.branerix.install.workspace;

import com.branerix.install.InstallerSupport;
import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.actions.SilentAction;
import com.branerix.install.base.BaseCustomPanel;
import com.branerix.install.base.BaseTextPanel;
import com.branerix.install.utils.ChoiceDialog;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.InstallerXML;
import com.branerix.install.utils.LogFile;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WSSocialSpacePanel extends BaseCustomPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Maps Props names to the text each widget starts with; initValues clears and refills it
	 * whenever the form is built or reset.
	 */
	private Properties m_properties = new Properties();
	/**
	 * Input widgets in Props declaration order: database server field, user field, two password
	 * fields, core protocol checkbox, core port field, service protocol checkbox, service port
	 * field, then the user data folder field. Browse buttons are not stored, so index i holds the
	 * widget for the Props constant whose ordinal is i.
	 */
	private Vector<Object> m_subcomps = null;

	private static Cursor defCursor = Cursor.getDefaultCursor();
	private static Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

	private final static int SS_SELECT_DEFAULT = 0;
	private final static int SS_SELECT_CURRENT = 1;
	
	/**
	 * Static, so once okToContinue sets it to SS_SELECT_CURRENT, a later build of this panel seeds
	 * its fields from the installer variables instead of the defaults file.
	 */
	private static int m_selection = SS_SELECT_DEFAULT;
	
	/**
	 * The constant order must match the order in which getComps and its helpers append widgets to
	 * m_subcomps. Each name also forms the installer variable WS_U_SOCIAL_ plus that name.
	 */
	private enum Props
	{
		DB_SERVER,
		USER,
		USER_PASSWORD,
		USER_PASSWORD_VER,
		CORE_PROTOCOL,
		CORE_PORT,
		SRVC_PROTOCOL,
		SRVCE_PORT,
		USER_DATA_LOC;
	}
	
	/**
	 * Set in skip(); when true, the database server, user, protocol and port inputs are created
	 * disabled and show the values read from IIS.
	 */
	private boolean m_existingWebSite = false;
	/**
	 * Set in skip() only when the site exists; tells initValues to take the database server from
	 * its installer variable instead of the defaults file.
	 */
	private boolean m_existingDBServer = false;
	
	public boolean skip()
	{
		if (!m_support.substitute("WS_SELECTED_FEATURES").contains("WSFD_COLLABORATIONENGINE"))
		{
			return true;
		}
		
		try
		{			
			m_existingWebSite = checkExistingWebsite("InforCollaboration", 
					"WS_U_SOCIAL_CORE_PROTOCOL", "WS_U_SOCIAL_CORE_PORT");
			
			if (!m_existingWebSite)
			{
				String username = System.getenv("USERNAME");
				String userdomain = System.getenv("USERDOMAIN");
				m_support.setVariable("WS_U_SOCIAL_USER", userdomain +  "\\" + username);
			}
			else
			{
				// Each appcmd query stores what it finds in installer variables, which initValues
				// reads back when it fills the form.
				checkProtocolAndPort("InforCollaboration", "WS_U_SOCIAL_CORE_PROTOCOL", "WS_U_SOCIAL_CORE_PORT");
				
				checkExistingConnection("InforCollaboration", "WS_U_SOCIAL_USER");
				checkProtocolAndPort("InforCollaborationIntService", "WS_U_SOCIAL_SRVC_PROTOCOL", "WS_U_SOCIAL_SRVCE_PORT");
				m_existingDBServer = checkExistingDB("InforCollaboration", "WS_U_SOCIAL_DB_SERVER");
			}
		}
		catch (Exception e)
		{
			// An appcmd or parsing failure is shown to the user, and the panel is still displayed
			// with the flags as far as they were set before the failure.
			String title = InstallerUtils.getLabel(m_support, "L_ERROR");
			InstallerUtils.ShowMessage(m_support, title, e.getLocalizedMessage());
			return false;
		}
		
		return false;
	}
	
	public String getTitle()
	{
		return InstallerUtils.getLabel(m_support, "L_SOCIALSPACE_PANEL");
	}
	
	public boolean setupUI() throws Exception
	{
		// Seeds every property with an empty string before the base class builds the form.
		for (Props p : Props.values())
			m_properties.put(p.name(), "");
		
		boolean result = super.setupUI();
		
		if (result == true)
		{			
			// actionPerformed treats these two keys as commands that reset the fields from
			// defaults or from the current installer variables.
			addButton("L_SELECT_DEFAULT");
			addButton("L_SELECT_CURRENT");
			
			GeneralUtils.makeButtonsSameSize(getEastPane(), true, false); 
		}
		
		return result;
	}
	
	@SuppressWarnings("unchecked")
	protected Vector<Object> getComps()
	{
		Vector<Object> comps = new Vector<Object>();

		m_subcomps = new Vector<Object>();
		JPanel panel = null;
		int i = 0;
		
		// Must run before any widget is created, because every widget takes its start value from
		// m_properties.
		initValues(); 
		
		// Panels go into comps in the same row order as the seven labels from getLabels, while
		// their inner inputs go into m_subcomps in Props order.
		panel = createBrowsePanel(Props.DB_SERVER.name(), "L_SOCIALSPACE_DB_SERVER_BROWSE", m_existingWebSite);
		comps.addElement(panel);
		
		String value = (String) m_properties.get(Props.USER.name()); 
		JTextField field = new JTextField(value);
		comps.addElement(field);
		m_subcomps.addElement(field);
		// The account is fixed when the site already exists, because skip() read it from the app
		// pool.
		field.setEnabled(m_existingWebSite == false);

		value = (String) m_properties.get(Props.USER_PASSWORD.name()); 
		JPasswordField pwdfield = new JPasswordField(value);
		comps.addElement(pwdfield);
		m_subcomps.addElement(pwdfield);

		value = (String) m_properties.get(Props.USER_PASSWORD_VER.name()); 
		pwdfield = new JPasswordField(value);
		comps.addElement(pwdfield);
		m_subcomps.addElement(pwdfield);

		panel = createWebDataPanel("L_SOCIALSPACE_CORE_PROTOCOL", 
				Props.CORE_PROTOCOL.name(), "L_SOCIALSPACE_CORE_PORT", 
				Props.CORE_PORT.name(), m_existingWebSite);
		comps.addElement(panel);
		
		panel = createWebDataPanel("L_SOCIALSPACE_SRVC_PROTOCOL", 
				Props.SRVC_PROTOCOL.name(), "L_SOCIALSPACE_SRVCE_PORT", 
				Props.SRVCE_PORT.name(), m_existingWebSite);
		
		comps.addElement(panel);
		
		panel = createBrowsePanel(Props.USER_DATA_LOC.name(), 
				"L_SOCIALSPACE_USER_DATA_LOC_BROWSE", false);
		comps.addElement(panel);
		
		// Focuses the first enabled input. With an existing site, the server and user fields are
		// disabled, so focus lands on the password field.
		for (i = 0; i < m_subcomps.size(); i++)
		{
			if (JComponent.class.isAssignableFrom(m_subcomps.elementAt(i).getClass()))
			{
				JComponent comp = (JComponent)(m_subcomps.elementAt(i));
				if (comp.isEnabled())
				{
					comp.requestFocus();
					break;
				}
			}
		}
		
		return comps;
	}
	
	/**
	 * Reads the widgets by stepping i through m_subcomps, so each i++ must stay in step with the
	 * order getComps appends them. Each failed check shows a message and returns false, which
	 * keeps the user on the panel. Nothing is stored until every check and the connection test
	 * have passed.
	 */
	public boolean okToContinue()
	{
		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		
		String dbServer = "";
		String user = "";
		String userPwd = "";
		String core = "";
		String coreProtocol = "";
		String coreService = "";
		String serviceProtocol = "";
		String serviceServ = ""; 
		String user_data_loc = "";
		
		int i = 0;
		try
		{
			dbServer = checkField(i++, "E_EMPTY_DB_SERVER");

			user = checkField(i++, "E_EMPTY_USER");
			
			// The cast works because JPasswordField extends JTextField. The password is not
			// trimmed, must be at least six characters long, and must then equal the verify field
			// exactly.
			userPwd = ((JTextField)m_subcomps.elementAt(i++)).getText().toString();
			if (userPwd.length()<6)
			{
				String title = InstallerUtils.getLabel(m_support, "L_ERROR");
				String msg = InstallerUtils.getLabel(m_support, "E_PASSWORD_1");
				InstallerUtils.ShowMessage(m_support, title, msg);
				return false;
			}
			else
			{
				if (!userPwd.equals(((JTextField)m_subcomps.elementAt(i++)).getText().toString()))
				{
					String title = InstallerUtils.getLabel(m_support, "L_ERROR");
					String msg = InstallerUtils.getLabel(m_support, "E_PASSWORD_2");
					InstallerUtils.ShowMessage(m_support, title, msg);
					return false;
				}
			}

			// A checked protocol box means https; otherwise http.
			JCheckBox checkbox = (JCheckBox)m_subcomps.elementAt(i++);
			if (checkbox.isSelected())
			{
				coreProtocol = "https";
			}
			else
			{
				coreProtocol = "http";
			}
		
			core = checkField(i++, "E_EMPTY_CORE_PORT");

			checkbox = (JCheckBox)m_subcomps.elementAt(i++);
			if (checkbox.isSelected())
			{
				serviceProtocol = "https";
			}
			else
			{
				serviceProtocol = "http";
			}
			
			coreService = checkField(i++, "E_EMPTY_SRVCE_PORT");
		
			user_data_loc = checkField(i++, "E_EMPTY_USER_DATA_LOC");
			
			// The folder must already exist as a directory. The thrown exception is caught below
			// and becomes a false return after the message.
			File fileUDl = new File(user_data_loc);
			if (!fileUDl.exists() || fileUDl.isFile())
			{
				String title = InstallerUtils.getLabel(m_support, "L_ERROR");
				String msg = InstallerUtils.getLabel(m_support, "E_INVALID_USER_DATA_LOC");
				InstallerUtils.ShowMessage(m_support, title, msg);
				throw new Exception(msg);
			}
			
			String url = "jdbc:jtds:sqlserver://";
			String instance_name = "";
			int index = 0;
			
			index = dbServer.lastIndexOf("\\");
			if (index > 0)
			{
				String ds = dbServer.substring(0, index);
				instance_name = dbServer.substring(index + 1);
				url += ds + ";instance=" + instance_name + ";";
			}
			else
			{
				url += dbServer + ";";
			}
			
			// An account such as "CORP\svc" appends domain=CORP; to the URL and logs in as svc. A
			// name without a backslash is sent whole.
			index = user.lastIndexOf("\\");
			String tmpUser = user;
			if (index > 0)
			{
				String domain_name = user.substring(0, index);
				tmpUser = user.substring(index + 1);
				url += "domain=" + domain_name + ";";
			}
			
			// checkConnection also returns true when the test fails but the user chooses to
			// continue anyway.
			if (!checkConnection(url, tmpUser, userPwd))
				return false;
		}
		catch (Exception e)
		{
			return false;
		}
		
		
		// These variables are what initValues reads back once m_selection becomes current.
		m_support.setVariable("WS_U_SOCIAL_DB_SERVER", dbServer);
		m_support.setVariable("WS_U_SOCIAL_USER", user);
		m_support.setVariable("WS_U_SOCIAL_USER_PASSWORD", userPwd, false);
		m_support.setVariable("WS_U_SOCIAL_USER_PASSWORD_VER", userPwd, false);
		m_support.setVariable("WS_U_SOCIAL_CORE_PROTOCOL", coreProtocol);
		m_support.setVariable("WS_U_SOCIAL_CORE_PORT", core);
		m_support.setVariable("WS_U_SOCIAL_SRVC_PROTOCOL", serviceProtocol);
		m_support.setVariable("WS_U_SOCIAL_SRVCE_PORT", coreService);
		m_support.setVariable("WS_U_SOCIAL_USER_DATA_LOC", user_data_loc);
	
		hashtable.put("WS_U_SOCIAL_DB_SERVER", dbServer);
		hashtable.put("WS_U_SOCIAL_USER", user);
		hashtable.put("WS_U_SOCIAL_USER_PASSWORD", userPwd);
		hashtable.put("WS_U_SOCIAL_USER_PASSWORD_VER", userPwd);
		hashtable.put("WS_U_SOCIAL_CORE_PROTOCOL", coreProtocol);
		hashtable.put("WS_U_SOCIAL_CORE_PORT", core);
		hashtable.put("WS_U_SOCIAL_SRVC_PROTOCOL", serviceProtocol);
		hashtable.put("WS_U_SOCIAL_SRVCE_PORT", coreService);
		hashtable.put("WS_U_SOCIAL_USER_DATA_LOC", user_data_loc);
		// The same values, passwords included, are also written out as silent-install properties.
		SilentAction.writeSilentProperties(m_support, hashtable);
		
		
		m_selection = SS_SELECT_CURRENT;
		
		return true;
	}
	
	/**
	 * Returns the trimmed text of the widget at index i. An empty or blank value shows the
	 * labelled error and throws, so okToContinue abandons the remaining checks.
	 */
	private String checkField(int i, String errorMsg) throws Exception
	{
		String value = ((JTextField)m_subcomps.elementAt(i)).getText().trim();
		if (value.equals(""))
		{
			String title = InstallerUtils.getLabel(m_support, "L_ERROR");
			String msg = InstallerUtils.getLabel(m_support, errorMsg);
			InstallerUtils.ShowMessage(m_support, title, msg);
			throw new Exception(msg);
		}
				
		return value;
	}
	
	public boolean okToGoPrevious()
	{
		return true;
	}
	
	public void panelIsDisplayed()
	{
	}
	
	/**
	 * Seven labels, one per row built in getComps; each protocol and port pair shares the web site
	 * or web service row.
	 */
	protected String[] getLabels()
	{
		String[] labels = new String[7];
		int i = 0;
		
		labels[i++] = getLabelHtml("L_SOCIALSPACE_DB_SERVER", BaseTextPanel.getDefaultFontColor(), 3);
		labels[i++] = getLabelHtml("L_SOCIALSPACE_USER", BaseTextPanel.getDefaultFontColor(), 3);
		labels[i++] = getLabelHtml("L_SOCIALSPACE_USER_PASSWORD", BaseTextPanel.getDefaultFontColor(), 3);
		labels[i++] = getLabelHtml("L_SOCIALSPACE_USER_PASSWORD_VERIFY", BaseTextPanel.getDefaultFontColor(), 3);		
		labels[i++] = getLabelHtml("L_SOCIALSPACE_WEB_SITE", BaseTextPanel.getDefaultFontColor(), 3);
		labels[i++] = getLabelHtml("L_SOCIALSPACE_WEB_SERVICE", BaseTextPanel.getDefaultFontColor(), 3);
		labels[i++] = getLabelHtml("L_SOCIALSPACE_USER_DATA_LOC", BaseTextPanel.getDefaultFontColor(), 3);
		
		return labels;
	}
	
	protected String getTopPanelText()
	{
		return getHeaderHtml("L_SOCIALSPACE_HEADER", BaseTextPanel.getDefaultFontColor(), 4);
	}
	
	protected String getBottomPanelText()
	{
		return "";
	}
	
	/**
	 * Rebuilds m_properties for the current m_selection. In current mode every property comes from
	 * its WS_U_SOCIAL_ installer variable. In default mode, values known from an existing site
	 * come from installer variables, and the rest are listed in defProps to be read from
	 * Properties.txt; for example, DB_SERVER is listed under the key Social_db_server.
	 */
	private void initValues()
	{
		String value;
		
		m_properties.clear();
		
		if (m_selection == SS_SELECT_CURRENT)
		{
			for (Props p : Props.values())
			{
				// Concatenating the enum uses its name, so DB_SERVER reads WS_U_SOCIAL_DB_SERVER.
				value = m_support.substitute("WS_U_SOCIAL_" + p);
				String key = p.name();
				m_properties.put(key, value);
			}	
		}

		if (m_selection == SS_SELECT_DEFAULT)
		{
			Properties defProps = new Properties();
			
			String stDefId = "";
							
			if (!m_existingDBServer)
			{
				stDefId = "Social_" + Props.DB_SERVER.name().toLowerCase();
				defProps.put(stDefId, Props.DB_SERVER.name());
			}
			else
			{
				value = m_support.substitute("WS_U_SOCIAL_DB_SERVER");
				m_properties.put(Props.DB_SERVER.name(), value);
			}
			
			// The user always comes from the installer variable, which skip() set to either the
			// login account or the app-pool user.
			value = m_support.substitute("WS_U_SOCIAL_USER");
			m_properties.put(Props.USER.name(), value);

			if (!m_existingWebSite)
			{
		
				stDefId = "Social_" + Props.CORE_PROTOCOL.name().toLowerCase();
				defProps.put(stDefId, Props.CORE_PROTOCOL.name());
			
				stDefId = "Social_" + Props.CORE_PORT.name().toLowerCase();
				defProps.put(stDefId, Props.CORE_PORT.name());
			}
			else
			{
				value = m_support.substitute("WS_U_SOCIAL_CORE_PROTOCOL");
				m_properties.put(Props.CORE_PROTOCOL.name(), value);

				value = m_support.substitute("WS_U_SOCIAL_CORE_PORT");
				m_properties.put(Props.CORE_PORT.name(), value);
			}
			
			
			if (!m_existingWebSite)
			{
				stDefId = "Social_" + Props.SRVC_PROTOCOL.name().toLowerCase();
				defProps.put(stDefId, Props.SRVC_PROTOCOL.name());

				stDefId = "Social_" + Props.SRVCE_PORT.name().toLowerCase();
				defProps.put(stDefId, Props.SRVCE_PORT.name());			}
			else
			{
				value = m_support.substitute("WS_U_SOCIAL_SRVC_PROTOCOL");
				m_properties.put(Props.SRVC_PROTOCOL.name(), value);

				value = m_support.substitute("WS_U_SOCIAL_SRVCE_PORT");
				m_properties.put(Props.SRVCE_PORT.name(), value);			}
			
			// Passwords get no default here; the data folder is always listed for the file.
			stDefId = "Social_" + Props.USER_DATA_LOC.name().toLowerCase();
			defProps.put(stDefId, Props.USER_DATA_LOC.name());			
			
			// Looks for an installed unit with the current unit's key and reads Properties.txt
			// from its directory, falling back to the current unit's directory. Any failure is
			// only logged, leaving those properties unset.
			String iuDir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
			try
			{
				InstallableUnit iu = null;
				FindExistingIUs.readExistingIUs(m_support, iuDir);
				iu = FindExistingIUs.getExistingIUs().containsValue("Key", m_support.getCurrentIU().getKey());
				String dir = null;
				if (iu != null)
					dir = iu.getDir();
				if (dir == null)
					dir = m_support.getCurrentIU().getDir();
				String propertyFile = dir + File.separator + "Properties.txt";
				GeneralUtils.readPropertiesFromFile(m_properties, propertyFile, defProps);
			}
			catch (Exception e)
			{
				LogFile.Log(e.getMessage(), 20, e.getStackTrace());
			}
		}
	}
	
    /**
     * Shows a wait cursor on the panel's frame while SQL Server instances are listed and one is
     * picked. Returns an empty string if listing or picking throws, and the finally block restores
     * the default cursor either way.
     */
    public static String browseForSQLServer( InstallerSupport m_support, JPanel onPanel )
    {
    	String sqlServer = "";

		Cursor newCursor = Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR );
    	JFrame frame = GeneralUtils.getFrame( onPanel );
	    frame.setCursor( newCursor );

	    try
	    {
   	        return InstallerUtils.getSQLServerFromList( m_support, GeneralUtils.listSQLServers() );
	    }
	    catch( Exception e )
	    {
	    	LogFile.Log( e.getMessage(), 20, e.getStackTrace() );
	    	return sqlServer;
	    }
	    finally
	    {
	    	frame.setCursor( Cursor.getDefaultCursor() );
	    }
    }
    
	@SuppressWarnings("unchecked")
	public void actionPerformed(ActionEvent event)
	{
		// Dispatches on action command keys: the two reset buttons, the two protocol checkboxes
		// and the two browse buttons; the checkboxes and browse buttons set these commands when
		// created.
		if (event.getActionCommand().equals("L_SELECT_DEFAULT"))
		{
			m_selection = SS_SELECT_DEFAULT;
			update();
		}
		else
		{
			if (event.getActionCommand().equals("L_SELECT_CURRENT"))
			{
				m_selection = SS_SELECT_CURRENT;
				update();
			}
			else
			{
				if (event.getActionCommand().equals("L_SOCIALSPACE_CORE_PROTOCOL"))
				{
					// Toggling a protocol box replaces the port with that protocol's default, 7443
					// for https or 7080 for http, overwriting any port the user typed.
					int index = Props.CORE_PORT.ordinal();
					JTextField textField = (JTextField)m_subcomps.elementAt(index);
					JCheckBox checkBox = (JCheckBox)event.getSource();
					if (checkBox.isSelected())
					{
						textField.setText("7443");
					}
					else
					{
						textField.setText("7080");
					}
				}
				else
				{
					if (event.getActionCommand().equals("L_SOCIALSPACE_SRVC_PROTOCOL"))
					{
						// Same rule for the service port: 7143 for https, 7180 for http.
						int index = Props.SRVCE_PORT.ordinal();
						JTextField textField = (JTextField)m_subcomps.elementAt(index);
						JCheckBox checkBox = (JCheckBox)event.getSource();
						if (checkBox.isSelected())
						{
							textField.setText("7143");
						}
						else
						{
							textField.setText("7180");
						}
					}
					else
					{
						if (event.getActionCommand().equals("L_SOCIALSPACE_USER_DATA_LOC_BROWSE"))
						{
							int index = Props.USER_DATA_LOC.ordinal();
							JTextField textField = (JTextField)m_subcomps.elementAt(index);
							String currentDirectory = textField.getText();
							// The chooser opens at the folder typed so far and allows only
							// directories; cancelling leaves the field unchanged.
							JFileChooser fc = new JFileChooser(new File(currentDirectory));
							fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
							int returnVal = fc.showOpenDialog(new JFrame());
					        if(returnVal != JFileChooser.APPROVE_OPTION) 
					        {
					            return;
					        }

							String folder = fc.getSelectedFile().getAbsolutePath();
							
							if (folder != null)
							{
								textField.setText(folder);
								textField.requestFocus();
							}
						}
						else
						{
							if (event.getActionCommand().equals("L_SOCIALSPACE_DB_SERVER_BROWSE"))
							{
								int index = Props.DB_SERVER.ordinal();
								// An empty result from browseForSQLServer clears the field.
								String serverName = browseForSQLServer(m_support, this);
								((JTextField)m_subcomps.elementAt(index)).setText(serverName);
							}
						}
					}
				}
			}
		}	
	}
	
	/**
	 * Refills every input from m_properties after initValues, matching each Props constant to its
	 * widget by ordinal. Password fields pass both instanceof tests because JPasswordField extends
	 * JTextField, so the same text is set twice. A checkbox is checked only for the exact value
	 * https.
	 */
	private void update()
	{
		String value = "";
		
		initValues();
		
		for (Props p : Props.values())
		{
			value = m_properties.getProperty(p.name());
			
			int index = p.ordinal();
			if (m_subcomps.elementAt(index) instanceof JTextField)
			{
				((JTextField)m_subcomps.elementAt(index)).setText(value);
			}
			if (m_subcomps.elementAt(index) instanceof JPasswordField)
			{
				((JPasswordField)m_subcomps.elementAt(index)).setText(value);
			}
			if (m_subcomps.elementAt(index) instanceof JCheckBox)
			{
				JCheckBox checkBox = (JCheckBox)m_subcomps.elementAt(index);
				checkBox.setSelected("https".equals(value));
			}
		}
	}
	
    /**
     * Loads the jTDS driver, then opens and closes one connection to prove the URL and credentials
     * work. On any failure it asks yes or no: yes returns true so the install goes on without a
     * working connection, and no returns false. The finally block resets the cursor to the default
     * cursor, not to whatever it was before.
     */
    private boolean checkConnection(String url, String user, String pw)
    {
    	Cursor previousCursor = defCursor; 

		try
    	{
			GeneralUtils.getFrame( this ).setCursor( waitCursor );
    		Class.forName("net.sourceforge.jtds.jdbc.Driver");
            Connection conn = DriverManager.getConnection(url, user, pw);
            if (conn == null)
                throw new Exception("Connection not found.");
            conn.close();
    	}
    	catch (Exception e)
    	{
    		String title = InstallerUtils.getLabel(m_support, "L_ERROR");
    		String msg = InstallerUtils.getLabel(m_support, "E_CONNECTION");
        	
            String[] strings = new String[2];
            strings[0] = InstallerUtils.getLabel(m_support, "L_YES");
            strings[1] = InstallerUtils.getLabel(m_support, "L_NO");;
            ChoiceDialog dialog = new ChoiceDialog();
            Vector<Object> vect = new Vector<Object>();
            for (int i = 0; i < strings.length; i++)
                vect.addElement(strings[i]);
            dialog.create(title, msg, vect);
            
    		String ans = dialog.getAnswer();
            if (!ans.equalsIgnoreCase(strings[0]))
            	return false;
    	}
    	catch (ExceptionInInitializerError e)
    	{
    		// ExceptionInInitializerError is a LinkageError, so it must be caught before the
    		// broader LinkageError handler. Both are Errors, so the Exception handler above does
    		// not catch them.
    		String title = InstallerUtils.getLabel(m_support, "L_ERROR");
    		String msg = InstallerUtils.getLabel(m_support, "E_CONNECTION") + ". " + e.getMessage();
        	
            String[] strings = new String[2];
            strings[0] = InstallerUtils.getLabel(m_support, "L_YES");
            strings[1] = InstallerUtils.getLabel(m_support, "L_NO");;
            ChoiceDialog dialog = new ChoiceDialog();
            Vector<Object> vect = new Vector<Object>();
            for (int i = 0; i < strings.length; i++)
                vect.addElement(strings[i]);
            dialog.create(title, msg, vect);
            
    		String ans = dialog.getAnswer();
            if (!ans.equalsIgnoreCase(strings[0]))
            	return false;
    	}
    	catch (LinkageError e)
    	{
    		// Handles other linkage errors, such as NoClassDefFoundError while loading the driver,
    		// with the same yes or no prompt.
    		String title = InstallerUtils.getLabel(m_support, "L_ERROR");
    		String msg = InstallerUtils.getLabel(m_support, "E_CONNECTION") + ". " + e.getMessage();
        	
            String[] strings = new String[2];
            strings[0] = InstallerUtils.getLabel(m_support, "L_YES");
            strings[1] = InstallerUtils.getLabel(m_support, "L_NO");;
            ChoiceDialog dialog = new ChoiceDialog();
            Vector<Object> vect = new Vector<Object>();
            for (int i = 0; i < strings.length; i++)
                vect.addElement(strings[i]);
            dialog.create(title, msg, vect);
            
    		String ans = dialog.getAnswer();
            if (!ans.equalsIgnoreCase(strings[0]))
            	return false;
    	}
    	finally
    	{
    		GeneralUtils.getFrame( this ).setCursor( previousCursor);
    	}

		return true;
    }
   
    
    /**
     * Places a protocol checkbox on the west and its port field on the east. The checkbox is
     * appended to m_subcomps before the port field, as Props order requires.
     */
    private JPanel createWebDataPanel(String protocolLabel, String protocolPropName, 
    		String portLabel, String portPropName, boolean setDisable)
	{
    	JPanel panel = new JPanel();
    	panel.setLayout(new BorderLayout());
    	
    	JPanel panelProtocol = createProtocolPanel(protocolLabel, protocolPropName, setDisable);
    	panel.add(panelProtocol, BorderLayout.WEST);

    	// Index 1 is the checkbox, because createProtocolPanel adds its label pane first; the
    	// checkbox state picks the https or http default port.
    	JCheckBox checkBox = (JCheckBox)panelProtocol.getComponent(1);
    	panel.add(createPortPanel(portLabel, portPropName, checkBox.isSelected(), setDisable), BorderLayout.EAST);
 
    	panel.setEnabled(!setDisable);

    	return panel;
	}
    
    private JPanel createProtocolPanel(String label, String propName, boolean setDisable)
   	{
    	JPanel panel = new JPanel();
    	panel.setLayout(new BorderLayout());

    	String labelText = getLabelHtml(label, BaseTextPanel.getDefaultFontColor(), 3);
    	JEditorPane editorPane = new JEditorPane("text/html", labelText);
    	editorPane.setEditable(false);
    	editorPane.setBackground(this.getBackground());
    	editorPane.setFocusable(false);

    	panel.add(editorPane, BorderLayout.WEST);
    	editorPane.setEnabled(!setDisable);
    	
      	JCheckBox checkBox = new JCheckBox();
    	checkBox.addActionListener(this);
    	checkBox.setActionCommand(label);

    	// The installer variable wins; m_properties is used only when substitute returns null.
    	// Only null or exactly http leaves the box clear; any other value checks it.
    	String involvedValue = m_support.substitute("WS_U_SOCIAL_" + propName);
    	if (involvedValue == null)
    		involvedValue = (String) m_properties.get(propName);
	    if (involvedValue == null || involvedValue.equals("http"))
	    {
	    	checkBox.setSelected(false);
	    }
	    else
	    {
	    	checkBox.setSelected(true);
	    }
    	
	    checkBox.setEnabled(!setDisable);

	    m_subcomps.addElement(checkBox);
    	panel.add(checkBox, BorderLayout.CENTER);

    	panel.setEnabled(!setDisable);

    	return panel;
   	}
    
    private JPanel createPortPanel(String label, String propName, boolean isHttps, boolean setDisable)
	{
    	JPanel panel = new JPanel();
    	panel.setLayout(new BorderLayout());

    	String labelTxt = getLabelHtml(label, BaseTextPanel.getDefaultFontColor(), 3);
    	JEditorPane editorPane = new JEditorPane("text/html", labelTxt);
    	editorPane.setEditable(false);
    	editorPane.setBackground(this.getBackground());
    	editorPane.setFocusable(false);

    	panel.add(editorPane, BorderLayout.WEST);
    	editorPane.setEnabled(!setDisable);

    	String involvedValue = m_support.substitute("WS_U_SOCIAL_" + propName);
    	if (involvedValue == null)
    		involvedValue = (String) m_properties.get(propName);

    	// An empty port gets its protocol's default. For example, the core port with https
    	// unchecked becomes 7080, and the service port with https checked becomes 7143. Other
    	// property names keep the empty value.
    	if (involvedValue == null || involvedValue.equals(""))
    	{
    		
    		if (propName.equals(Props.CORE_PORT.name()))
    		{
    			if (!isHttps)
    			{
    				involvedValue = "7080";
    			}
    			else
    			{
    				involvedValue = "7443";
    			}
    		}
    		else
    		{
    			if (propName.equals(Props.SRVCE_PORT.name()))
    			{
    				if (!isHttps)
    				{
    					involvedValue = "7180";
    				}
    				else
    				{
    					involvedValue = "7143";
    				}
    			}
    		}
    	}
    	
    	JTextField textField = new JTextField(involvedValue);
    	textField.setEnabled(!setDisable);
    	m_subcomps.addElement(textField);
    	panel.add(textField, BorderLayout.CENTER);

    	panel.setEnabled(!setDisable);

    	return panel;
	}
    	
	/**
	 * Only the text field is added to m_subcomps; the button reports through actionPerformed with
	 * buttonLabel as its command.
	 */
	private JPanel createBrowsePanel(String propName, String buttonLabel, boolean setDisable)
    {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		String value = (String) m_properties.get(propName);
		JTextField field = new JTextField(value);
		field.setEnabled(!setDisable);
		m_subcomps.addElement(field);
		panel.add(field, BorderLayout.CENTER);
		
		String txt = getLabelHtml(buttonLabel, BaseTextPanel.getDefaultFontColor(), 3);
		JButton button = new JButton(txt);
		button.addActionListener(this);
		button.setActionCommand(buttonLabel);
		button.setEnabled(!setDisable);
		panel.add(button, BorderLayout.EAST);
		
		panel.setEnabled(!setDisable);
		
		return panel;
	}
	
	/**
	 * Runs appcmd list SITE and reports whether the first entry executeCmd put in result contains
	 * the site name. A non-zero exit code throws, and skip() shows that as an error.
	 */
	private boolean checkExistingWebsite(String websiteName, String protocol, String port) throws Exception
	{
		String windir = System.getenv("WINDIR");
		String cmd = windir + "\\system32\\inetsrv\\appcmd list SITE";
		File folder = new File(windir + "\\System32\\inetsrv");
		List <String> result = new ArrayList<String>();
		int retCode = GeneralUtils.executeCmd(cmd, null, folder, true, 0, result);
		
		if (retCode != 0)
		{
			cmd = "Error in command " + cmd;
			throw new Exception(cmd);
		}
		
		if (result.get(0).contains(websiteName))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Asks appcmd for this site's line, then sets the protocol variable to https or http and the
	 * port variable from its bindings.
	 */
	private void checkProtocolAndPort(String websiteName, String protocol, String port) throws Exception
	{
		String windir = System.getenv("WINDIR");
		String cmd = windir + "\\system32\\inetsrv\\appcmd list SITE \"" + websiteName + "\"";
		File folder = new File(windir + "\\System32\\inetsrv");
		List <String> result = new ArrayList<String>();
		int retCode = GeneralUtils.executeCmd(cmd, null, folder, true, 0, result);
		
		if (retCode != 0)
		{
			cmd = "Error in command " + cmd;
			throw new Exception(cmd);
		}

		String out = result.get(0);
		// https is tested first because http is contained in it. If neither appears, the protocol
		// variable is left unchanged.
		if (out.contains("https"))
		{
			m_support.setVariable(protocol, "https");
		}
		else
		{
			if (out.contains("http"))
			{
				m_support.setVariable(protocol, "http");
			}
		}
		
		// the port sits between the first two colons after "bindings:"
		int index = out.indexOf("bindings:");
		if (index > 0)
		{
			index = out.indexOf(":", index + "bindings:".length()) + 1;
			if (index > 0)
			{
				String strPort = out.substring(index, out.indexOf(":", index));
				m_support.setVariable(port, strPort);
			}
		}
	}
	
	/**
	 * Reads the app pool's full configuration and copies its userName value into usernameProp.
	 */
	private void checkExistingConnection(String websiteName, String usernameProp) throws Exception
	{
		String windir = System.getenv("WINDIR");
		String cmd = windir + "\\system32\\inetsrv\\appcmd list APPPOOL \"" + websiteName + "\" /config:*";
		File folder = new File(windir + "\\System32\\inetsrv");
		List <String> result = new ArrayList<String>();
		int retCode = GeneralUtils.executeCmd(cmd, null, folder, true, 0, result);
		
		if (retCode != 0)
		{
			cmd = "Error in command " + cmd;
			throw new Exception(cmd);
		}

		String out = result.get(0);
		if (out.contains("userName="))
		{
			// Takes the text after userName= up to the next space and drops one character at each
			// end, the quotes. For example, userName="CORP\svc" followed by a space yields
			// CORP\svc.
			int index = out.indexOf("userName=") + "userName=".length();
			int endIndex = out.indexOf(" ", index);
			String user = out.substring(index+1, endIndex-1);
			m_support.setVariable(usernameProp, user);
		}
		
	}
	
	/**
	 * Finds the site's physical path from the first virtualDirectory in the appcmd XML, then reads
	 * web.config there and takes the server from the matching connection string. Returns true
	 * whenever nothing throws, even when the path is empty and no variable is set.
	 */
	private boolean checkExistingDB(String websiteName, String dbserverProp) throws Exception
	{
		String windir = System.getenv("WINDIR");
		String cmd = windir + "\\system32\\inetsrv\\appcmd list SITE \"" + websiteName + "\" /config:*";
		File folder = new File(windir + "\\System32\\inetsrv");
		List <String> result = new ArrayList<String>();
		int retCode = GeneralUtils.executeCmd(cmd, null, folder, true, 0, result);
		
		if (retCode != 0)
		{
			cmd = "Error " + retCode + " in command " + cmd;
			throw new Exception(cmd);
		}

		String out = result.get(0);
		String path = "";

		InstallerXML ixml = new InstallerXML();
		Document doc = null; 
		try
		{
			doc = ixml.readDocumentFromString(out, false);
			doc.getDocumentElement().normalize();
			
			NodeList nList = doc.getElementsByTagName("virtualDirectory");
			Node eNode = nList.item(0);
			NamedNodeMap attMap = eNode.getAttributes();
			Node attNode = attMap.getNamedItem("physicalPath");
			if (attNode != null)
				path = attNode.getTextContent();
		}
		catch(Exception e)
		{
			cmd = "Cannot find path for website " + websiteName + ". " + e.getMessage();
			throw new Exception(cmd);
		}

		// Any missing element or attribute below throws, and the error is rethrown with the site
		// name.
		try
		{
			if (!path.equals(""))
			{
				path += "\\web.config";
				doc = new InstallerXML().readDocument(path);
				doc.getDocumentElement().normalize();
				NodeList nList = doc.getElementsByTagName("connectionStrings");
				NodeList addList = ((Element)nList.item(0)).getElementsByTagName("add");
				String serverName = "";
				
				// Only the first add entry with the matching name is used. If it has no Server=
				// part, or no entry matches, an empty server name is stored.
				for (int i = 0; i < addList.getLength(); i++)
				{
					NamedNodeMap attMap = addList.item(i).getAttributes();
					Node attNode = attMap.getNamedItem("name");
					if (attNode.getTextContent().equals("InforCETenantConfigDB"))
					{
						attNode = attMap.getNamedItem("connectionString");
						String connStr = attNode.getTextContent();
						// For example, Server=SQL01\INST;Database=CE gives SQL01\INST. Without a
						// later semicolon, the value runs to the end of the string.
						int index = connStr.indexOf("Server=");
						if (index >= 0)
						{
							index = index + "Server=".length();
							int indexFinal = connStr.indexOf(";", index);
							if (indexFinal < 0)
								indexFinal = connStr.length();
							serverName = connStr.substring(index, indexFinal);
						}
						break;
					}
				}
				m_support.setVariable(dbserverProp, serverName);
					
			}
		}
		catch(Exception e)
		{
			cmd = "Cannot find database server for website " + websiteName + ". " + e.getMessage();
			throw new Exception(cmd);
		}
		
		return true;
	}
}
