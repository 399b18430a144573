/*
 * Shows one checkbox, preselected from TOMCAT_U_TOMCATASSERVICE. On continue it stores the choice
 * as 1 or 0 in that variable and in the silent property file. The panel is shown only for the
 * Custom install set on Windows.
 */
package com.branerix.install.tomcat;

import com.branerix.install.actions.SilentAction;
import com.branerix.install.base.BaseCustomPanel;
import com.branerix.install.base.BaseTextPanel;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallerUtils;

import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBox;

/** Asks whether Tomcat is to be installed as a Windows service. */
public class TomcatServicePanel extends BaseCustomPanel
{
	static final long serialVersionUID = 57L;

	/**
	 * Check if panel can be skipped
	 */
	@Override
	public boolean skip() {
		// Returns true, hiding the panel, for any non-Custom set and for Custom off Windows.
		boolean bResult = false;

		String choseninstallset = m_support.substitute("INSTALLER_CHOSENINSTALLSET");
		if(choseninstallset.equals("Custom"))
	    {
	        if ( !GeneralUtils.isWindows() ) 
	           bResult = true;
	    }
		else
		{
			bResult = true;
		}
		return bResult;
	}
	
	@Override
	protected String[] getLabels() {
		// TomcatService under linux not supported
		String result[] = new String[1];
		// One empty entry for the single checkbox, which carries its own label text.
		result[0] = "";
		return result;
	}

	@Override
	protected Vector<Object> getComps()
	{
		Vector v = new Vector();
		
		String lh = BaseTextPanel.getDefaultFontColor();
		String label = getLabelHtml("L_TOMCATSERVICE_ASSERVICE", lh, InstallerUtils.SMALL);
		String info = m_support.substitute( TomcatProperties.U_TOMCATASSERVICE );
		
		JCheckBox cb = new JCheckBox( label );
		cb.putClientProperty("JEditorPane.honorDisplayProperties", true);
		// Only the exact value 1 checks the box. An empty value or any other value leaves it
		// clear.
		if(info.equals("1"))
	    {
			cb.setSelected( true );
	    }
	    else {
	    	cb.setSelected( false );
	    }
		v.addElement(cb);
		return v;
	}

	@Override
	protected String getTopPanelText() {
		// Install Tomcat as Service
		return getHeaderHtml("L_TOMCATSERVICE_HEADER", BaseTextPanel.getDefaultFontColor(), InstallerUtils.LARGE);

	}

	@Override
	protected String getBottomPanelText() {
		return "";
	}

	@Override
	public boolean okToContinue() {
		// save data
    	Hashtable values = new Hashtable();
	    String info = "";
		// Element 0 is expected to be the checkbox built by getComps.
		if(((JCheckBox) m_comps.elementAt(0)).isSelected()){
			info = "1"; 	
	    }
	    else {
	    	info = "0";
	    }
		m_support.setVariable( TomcatProperties.U_TOMCATASSERVICE, info );
        values.put(TomcatProperties.U_TOMCATASSERVICE, info);
        SilentAction.writeSilentProperties( m_support, values );
		return true;
	}

	@Override
	public boolean okToGoPrevious() {
		return true;
	}

	@Override
	public String getTitle() {
		// Tomcat as Service
		return InstallerUtils.getLabel(m_support, "L_TOMCATSERVICE_TITLE");
		
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
	}
}
