/*
 * Shows two radio buttons that ask whether to keep or delete everything on uninstall, and stores
 * the answer in INSTALLER_U_UNINST_ALL. getComps reads that variable to preselect a button, so a
 * value saved earlier by okToContinue shows again when the panel returns. okToContinue writes "0"
 * for keep or "1" for delete to the installer variables and to the silent properties.
 * actionPerformed keeps the images in step with the selection: the chosen button shows its own
 * icon and the other shows its disabled form. getComps must run before okToContinue or
 * actionPerformed, because both read the button array that it creates.
 */
package com.branerix.install.panels;

import com.branerix.install.actions.SilentAction;
import com.branerix.install.base.BaseCustomPanel;
import com.branerix.install.base.BaseTextPanel;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class UninstallAllPanel extends BaseCustomPanel implements
        ActionListener {
    static final long serialVersionUID = 48L;
    /**
     * Created by getComps. Index 0 carries the L_UNINST_ALL_KEEP label and index 1 the
     * L_UNINST_ALL_DELETE label, and okToContinue and actionPerformed depend on that order.
     */
    protected JRadioButton m_buttons[] = null;

    /**
     * Images for the delete and keep buttons. The unselected button shows the look and feel's
     * disabled form of its image in place of these.
     */
    protected Icon m_remAllIcon = null;
    protected Icon m_remPartIcon = null;

    @Override
    public boolean skip() {
        return false;
    }

    @Override
    protected String[] getLabels()
    {
        String [] m_labels = {"" };
        return m_labels;
    }

    @Override
    protected Vector<Object> getComps() {
        String label = "";
        Vector<Object> comps = new Vector<Object>();
        String cancel1Text = "";
        String cancel2Text = "";
        cancel1Text = getLabelHtml("L_UNINST_ALL_KEEP",
                BaseTextPanel.getDefaultFontColor(), InstallerUtils.NORMAL);
        label = m_support.substitute("INSTALLER_U_UNINST_ALL");
        cancel2Text = getLabelHtml("L_UNINST_ALL_DELETE",
                BaseTextPanel.getDefaultFontColor(), InstallerUtils.NORMAL);

        // If resolving a resource path throws, the error is logged and any icon not yet loaded
        // stays null, so its button shows no image.
        try {
            m_remAllIcon = new ImageIcon(InstallerUtils.getResourcePath(
                    m_support, "Removeall.png"));
            m_remPartIcon = new ImageIcon(InstallerUtils.getResourcePath(
                    m_support, "Removepart.png"));
        } catch (Exception e) {
            LogFile.Log(e.getMessage(), 20, e.getStackTrace());
        }

        m_buttons = new JRadioButton[2];
        m_buttons[0] = new JRadioButton(cancel1Text);
        m_buttons[0].setMnemonic(KeyEvent.VK_K);
        m_buttons[0].setBackground(this.getBackground());
        m_buttons[0].setIcon(m_remPartIcon);
        m_buttons[0].addActionListener(this);

        m_buttons[1] = new JRadioButton(cancel2Text);
        m_buttons[1].setMnemonic(KeyEvent.VK_D);
        m_buttons[1].setBackground(this.getBackground());
        m_buttons[1].setIcon(m_remAllIcon);
        m_buttons[1].addActionListener(this);

        ButtonGroup cancelGroup = new ButtonGroup();

        // "1" preselects the delete button, and any other value, including an empty one,
        // preselects keep. The unselected button gets the disabled form of its icon.
        if (label.equals("1")) {
            m_buttons[1].setSelected(true);
            m_buttons[1].setIcon(m_remAllIcon);
            m_buttons[0].setSelected(false);
            m_buttons[0].setIcon(m_buttons[0].getDisabledIcon());
        } else {
            m_buttons[0].setSelected(true);
            m_buttons[0].setIcon(m_remPartIcon);
            m_buttons[1].setSelected(false);
            m_buttons[1].setIcon(m_buttons[1].getDisabledIcon());
        }

        // Grouping makes the two buttons mutually exclusive for every click after this point.
        cancelGroup.add(m_buttons[0]);
        cancelGroup.add(m_buttons[1]);

        JPanel panel1 = new JPanel();
        // Two rows with a 5 pixel gap and no fixed column count stack the two buttons in one
        // column.
        GridLayout gridLayout = new GridLayout();
        gridLayout.setVgap(5);
        gridLayout.setRows(2);
        panel1.setLayout(gridLayout);
        panel1.add(m_buttons[0]);
        panel1.add(m_buttons[1]);
        comps.addElement(panel1);
        return comps;
    }

    @Override
    protected String getTopPanelText() {
        return getLabelHtml("L_UNINST_ALL_HEADER",
                BaseTextPanel.getDefaultFontColor(), InstallerUtils.LARGE,
                false, false, false);
    }

    @Override
    protected String getBottomPanelText() {
        return "";
    }

    @Override
    public boolean okToContinue()
    {
        String cancelMode = "";
        // Uses the same encoding that getComps reads back: "0" when keep is selected, otherwise
        // "1".
        if (m_buttons[0].isSelected()) {
            cancelMode = "0";
        } else {
            cancelMode = "1";
        }

        Hashtable<String, String> silentProperties = new Hashtable<String, String>();
        m_support.setVariable("INSTALLER_U_UNINST_ALL", cancelMode);
        silentProperties.put("INSTALLER_U_UNINST_ALL", cancelMode);

        SilentAction.writeSilentProperties(m_support, silentProperties);
        return true;
    }

    @Override
    public boolean okToGoPrevious() {
        return true;
    }

    @Override
    public String getTitle() {
        return InstallerUtils.getLabel(m_support, "L_UNINST_ALL_TITLE");
    }

    @Override
	public void actionPerformed(ActionEvent ev) 
	{
		  // Only the two radio buttons register this listener, so the cast holds. Any source other
		  // than button 0 is handled as button 1, and the icon swap matches the one in getComps.
		  JRadioButton button = (JRadioButton) ev.getSource();
		  if (button == m_buttons[0] )
		  {
			  m_buttons[0].setIcon(m_remPartIcon);
			  m_buttons[0].setSelected(true);
			  m_buttons[1].setIcon(m_buttons[1].getDisabledIcon());
			  m_buttons[1].setSelected(false);
		  } 
		  else 
		  {
			  m_buttons[0].setIcon(m_buttons[0].getDisabledIcon());
			  m_buttons[0].setSelected(false);
			  m_buttons[1].setIcon(m_remAllIcon);
			  m_buttons[1].setSelected(true);
		  }			  
	}
}
