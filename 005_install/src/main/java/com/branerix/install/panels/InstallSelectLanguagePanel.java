/*
 * Shows a modal language chooser during install or uninstall, but only when more than one
 * Labels_<locale>.txt file is found. The constructor scans the label directory for locales and
 * remembers the current INSTALLER_INSTALLER_LOCALE. create() then builds the dialog, whose content
 * comes from createLanguagePanel(); that method fills m_Data through setButtonData() and
 * addButton(), and createButtonGroup() then turns each entry into a radio button. Radio clicks
 * update the selected flags in m_Data, and the OK button, clicked or pressed with Enter, calls
 * doAction() to store the chosen locale and close the dialog. m_Data exists only after
 * createLanguagePanel() runs, so the listeners depend on create() having built the panel.
 */
package com.branerix.install.panels;

import com.branerix.install.InstallerSupport;
import com.branerix.install.actions.SilentAction;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

public class InstallSelectLanguagePanel implements ActionListener, KeyListener
{
	public static final long			serialVersionUID = 1L;
	
	/**
	 * One entry per locale, in directory-listing order; created anew by createLanguagePanel() and
	 * scanned by the listeners to find the selected entry.
	 */
	private Vector <ButtonData>			m_Data = null;
	/**
	 * Filled by getLocales() from INSTALLER_INSTALLER_LOCALE; addButton() preselects the entry
	 * whose key matches it.
	 */
	private String						m_CurrentLocale = "";
	private InstallerSupport			m_support = null;
	/**
	 * Locale keys found by getLocales() in the constructor; create() shows nothing when this holds
	 * one entry or none.
	 */
	private Vector <String>				m_locales=null;
	
	/**
	 * Collects the OK button that create() builds.
	 */
	protected Vector <JButton>			m_buttons = new Vector <JButton>();

	
	/**
	 * Per-locale row: key is the locale code stored on OK, text and desc form the label "text -
	 * desc", button is the radio made for it, and selected tracks the user's choice.
	 */
	public class ButtonData
	{
		public ButtonData() { }
		public String 					key = "";
		public String					text = "";
		public String					desc = "";
		public JRadioButton				button = null;
		public boolean					selected = false;
	}
	
	public InstallSelectLanguagePanel(InstallerSupport support)
	{
		m_support = support;
		
		m_locales = getLocales();
	}
	
	public boolean create()
	{		
		// With zero or one locale there is nothing to choose, so no dialog appears and the caller
		// gets false.
		if(m_locales.size() <= 1)
			return false;
		
		int w = 400;
		int h = 250;
		Dimension scrdim = Toolkit.getDefaultToolkit().getScreenSize();
		
		final JFrame frame = new JFrame();
		// The modal dialog is owned by a frame that is never shown; doAction() disposes both, so
		// setVisible(true) below blocks until OK is pressed.
		JDialog dialog = new JDialog(frame,  getTitle(),true);
		dialog.setAlwaysOnTop(true);
		dialog.setMinimumSize(new Dimension(w, h));				
		dialog.setPreferredSize(new Dimension(w, h));
		dialog.setMaximumSize(new Dimension(w, h));

		JPanel panel = null;
		try
		{
			panel = createLanguagePanel();			
		}
		catch(Exception ex)
		{			
			// On failure panel stays null, and the dialog still opens with an empty scroll pane
			// and the OK button.
			LogFile.Log(ex.getMessage(), 30);
		}
		
		JScrollPane taScroller = new JScrollPane(panel);
		taScroller.setBorder(null);
		
		dialog.setLayout(new BorderLayout());
		dialog.add(taScroller, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel();
		GridBagLayout buttonLayout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx = 1.0;
		constraints.insets.bottom = 5;
		constraints.insets.top = 5;
		constraints.insets.left = 5;
		constraints.insets.right = 5;

		JButton button = new JButton(("OK"));
		button.addActionListener(this);
		button.addKeyListener(this);
		
		buttonLayout.setConstraints(button,constraints);
		buttonPanel.add(button);
		
		m_buttons.add(button);
		
		buttonPanel.setLayout(buttonLayout);
		
		JPanel buttonPanelPanel = new JPanel();
		buttonPanelPanel.add(buttonPanel);
		
		dialog.add(buttonPanelPanel, BorderLayout.SOUTH);
		// Lowers the minimum to a tenth of the screen width and an eighth of its height, e.g.
		// 192x135 on a 1920x1080 screen.
		dialog.setMinimumSize(new Dimension(scrdim.width/10, scrdim.height/8));

		Rectangle r = dialog.getBounds();
		dialog.setLocation((scrdim.width-r.width)/2, (scrdim.height-r.height)/2);
		dialog.pack();
		// Because the dialog is modal, this call returns, and true is returned, only after
		// doAction() has disposed the dialog.
		dialog.setVisible(true);
		
		return true;
	}
	
	/**
	 * Takes the first selected entry, if any, sets INSTALLER_INSTALLER_LOCALE to its key, records
	 * it in the silent properties and clears the cached labels in InstallerUtils.m_labels. With
	 * nothing selected no variable is written, but the dialog still closes. The casts require the
	 * button's root pane to sit in the JDialog whose parent is the JFrame made in create().
	 */
	protected void doAction(JButton button)
	{
		int cnt = m_Data.size();
		int i = 0;
		Hashtable vars = new Hashtable();
		for(;i < cnt;i++)
		{
			ButtonData data = m_Data.elementAt(i);
			if (data.selected)
			{
				m_support.setVariable("INSTALLER_INSTALLER_LOCALE", data.key);
				vars.put("INSTALLER_INSTALLER_LOCALE", data.key);
				SilentAction.writeSilentProperties(m_support, vars);
				
				InstallerUtils.m_labels.clear();
				
				break;
			}
		}
		JDialog dlg = (JDialog)button.getRootPane().getParent();
		JFrame parent = (JFrame)dlg.getParent();
		dlg.dispose();
		parent.dispose();
	}

	/**
	 * KeyListener implementation.
	 * Note: One must capture Key Presses only and accepts the enter key to mimic
	 * a button press. This is a second layer of function. For the first layer we 
	 * wish to provide support for the button role, even if mouse navigated only.
	 */
	public void keyPressed(KeyEvent keyEvent)
	{
		// Only Enter on a button triggers the action; getKeyChar() for Enter is '\n', the same
		// value as VK_ENTER, so other keys are ignored.
		if (keyEvent.getSource() instanceof JButton)
		{
			JButton button = (JButton) keyEvent.getSource();

			if (keyEvent.getKeyChar() == KeyEvent.VK_ENTER)
			{
				doAction(button);
			}
		}
	}

	public void keyReleased(KeyEvent keyEvent){}
	public void keyTyped(KeyEvent keyEvent){}
	/**
	 * Rebuilds m_Data from m_locales on each call, so the entries and the radio buttons come from
	 * the same list; the radio panel gets its own scroll pane whose viewport shares the white
	 * background.
	 */
	public JPanel createLanguagePanel() throws Exception
	{
		JPanel panel = new JPanel();
		m_Data = new Vector <ButtonData>();
		setButtonData();
		panel.setBackground(Color.WHITE);
		
		JPanel set_panel = createButtonGroup(panel);		
		JScrollPane taScroller = new JScrollPane(set_panel);
		taScroller.getViewport().setBackground(panel.getBackground());
		
		panel.setLayout(new BorderLayout());
		panel.add(taScroller, BorderLayout.CENTER);
		
		return panel;
	}

	public void setButtonData()
	{
		for(int i=0; i < m_locales.size(); i++)
		{
			String locale = m_locales.elementAt(i);
			addButton(locale, locale, getLocaleDescription(locale)); 
		}
	}
	
	/**
	 * During install the label files lie two directories above INSTALLER_EXTRACTOR_DIR, during
	 * uninstall in that directory itself. Each Labels_<locale>.txt yields the text from the first
	 * underscore to .txt: Labels_de.txt gives indexOf("_")+1 = 7 up to indexOf(".txt") = 9, so
	 * "de", and Labels_pt_BR.txt gives "pt_BR". A missing directory or an exception leaves the
	 * list empty or partial.
	 */
	private Vector <String> getLocales()
	{
		String extractordir = m_support.substitute("INSTALLER_EXTRACTOR_DIR");
		m_CurrentLocale = m_support.substitute("INSTALLER_INSTALLER_LOCALE"); 
		String localesFilePath = extractordir;
		
		Vector<String> locales = new Vector<String>();
		
		try
		{
			if(!m_support.isUninstall())
				localesFilePath = GeneralUtils.getParentDir(extractordir, 2);
			File file = new File(localesFilePath);
			if(file.exists())
			{
				String[] localefiles = file.list();
				for(int i = 0; i< localefiles.length; i++)
				{
					if((localefiles[i].startsWith("Labels_")) && (localefiles[i].endsWith(".txt")))
						locales.add(localefiles[i].substring(localefiles[i].indexOf("_") +1, localefiles[i].indexOf(".txt")));
				}
			}
		}
		catch (Exception ex)
		{
			LogFile.Log(ex.getMessage(), 20, ex.getStackTrace());
		}
		
		return locales;
	}
	
	public String getTitle()
	{
		return InstallerUtils.getLabel(m_support, "L_INST_SELECT_LANGUAGE");
	}


	/**
	 * One column with one row per entry; the ButtonGroup keeps the radios mutually exclusive. Each
	 * radio's action command is the locale key and its initial state comes from data.selected. It
	 * is stored back in data.button so actionPerformed() can match the event source.
	 */
	private JPanel createButtonGroup(JPanel installpanel)
	{
		int cnt = m_Data.size();
		JPanel panel = new JPanel();
		panel.setBackground(installpanel.getBackground());
	    GridLayout buttonGroup = new GridLayout();
	    buttonGroup.setColumns(1);
	    buttonGroup.setRows(cnt);
	    panel.setLayout(buttonGroup);
	
	    ButtonGroup group = new ButtonGroup();
	    JRadioButton button = null;
	    int i = 0;
	    String label = "";
	    for(;i != cnt;i++)
	    {
	    	ButtonData data = m_Data.elementAt(i);
	    	label = data.text + " - " + data.desc;
	    	button = new JRadioButton(label);
	        button.setActionCommand(data.key);
	        button.setBackground(panel.getBackground());
	        button.setSelected(data.selected);
	        group.add(button);
	        button.addActionListener(this);
	        
	        panel.add(button);
	       
	        data.button = button; 
	        
	    }
		return panel;
	}
	
	/**
	 * A radio event marks the entry whose button is the source as selected and clears the flag on
	 * the rest; any other source is taken to be the OK button, the only other component registered
	 * with this listener.
	 */
	public void actionPerformed(ActionEvent arg0)
	{
		if (arg0.getSource() instanceof JRadioButton)
		{
			JRadioButton selected = (JRadioButton)arg0.getSource();
			int cnt = m_Data.size();
			int i = 0;
			for(;i != cnt;i++)
			{
				ButtonData data = m_Data.elementAt(i);
				if (selected != data.button)
				{
					data.selected = false;					
				}
				else
				{
					data.selected = true;
				}
				selected.setSelected(data.selected);
			}
		}
		else
		{
			doAction((JButton)arg0.getSource());
		}
	}

	public void addButton(String key,String text, String desc)
	{
		ButtonData data  = new ButtonData();
		data.key = key;
		// Preselects the locale currently in effect, so pressing OK without a click keeps it.
		if (data.key.equals(m_CurrentLocale))
		{
			data.selected = true;
		}
		else
		{
			data.selected = false;
		}
		data.text = text;
		data.desc = desc;
		m_Data.addElement(data);
	}
	
	/**
	 * Looks up the locale key in LocaleDescriptions.txt in the same directory getLocales() scans,
	 * decided here by INSTALLER_UNINSTALL equal to "1". Any failure is logged and leaves the
	 * description empty, so the label reads e.g. "de - ".
	 */
	private String getLocaleDescription(String locale)
	{
		String localedescription = "";
		
		try
		{
			String unInstall = m_support.substitute("INSTALLER_UNINSTALL");
			String extractordir = m_support.substitute("INSTALLER_EXTRACTOR_DIR");
			String localefilePath = extractordir;
			if(!unInstall.equals("1"))
				localefilePath = GeneralUtils.getParentDir(extractordir, 2);
			localedescription = GeneralUtils.readPropertyFromFile(locale, localefilePath + File.separator+ "LocaleDescriptions.txt");
		}
		catch (Exception ex)
		{
			LogFile.Log(ex.getMessage(), 30);
		}
		return localedescription;
				
	}
	
}
