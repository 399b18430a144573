/*
 * Lets the user choose the remove-all or remove-part set from a combo and check which installed
 * units to remove. The choice is stored as comma-separated unit keys in
 * INSTALLER_FEATURE_UNINSTALL_LIST. Each unit appears by its extended description; FindExistingIUs
 * reads the units from the install directory, and they are sorted by a type order from
 * IUTypeList.txt in the extractor directory, the same file that gives the background colours. skip
 * fills that static type table on its first call, so it has to run before the list is sorted or
 * painted. Several methods map displayed descriptions back to units, and updateDisabledItems locks
 * any unit that an unchecked unit depends on.
 */
package com.branerix.install.panels;

import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.actions.SilentAction;
import com.branerix.install.actions.Uninstaller;
import com.branerix.install.base.BaseSelectionPanel;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallableUnits;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.awt.Color;
import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * select from a given list which features to remove
 */
public class UninstallFeaturesPanel extends BaseSelectionPanel
{
    public static final long serialVersionUID = 50L;

    /**
     * Combo labels for the two sets. getSelectedItems compares the current combo choice with
     * m_removeAll.
     */
    public String m_removeAll = "";
    public String m_removePart = "";
    /**
     * Static table whose keys have the form order.type and whose values are R,G,B triples. skip
     * fills it once, and the sorter and the background colouring read it.
     */
    private static Properties m_iuTypes = null;

    @Override
    public boolean skip()
    {
    	// readIUTypes creates the table before reading it, so even a failed read leaves an empty
    	// table that is not loaded again.
    	if(m_iuTypes == null)
    		readIUTypes();
    	return false;
    }

    @Override
    public boolean setupUI() throws Exception
    {
        m_removeAll = InstallerUtils.getLabel(m_support, "L_UNINSTALLSET_ALL");
        m_removePart = InstallerUtils.getLabel(m_support, "L_UNINSTALLSET_PART");

        boolean aBool = super.setupUI();

        return aBool;
    }

    @Override
    protected Vector<String> getComboData()
    {
        Vector<String> comboData = new Vector<String>();
        comboData.addElement(m_removeAll);
        comboData.addElement(m_removePart);
        return comboData;
    }

    @Override
    public String getCurrentComboSelection()
    {
        return m_support.substitute("INSTALLER_CHOSENINSTALLSET");
    }

    @Override
    protected Vector<String> getListData()
    {
        String installdir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
        // A failed read is logged, and the list is then built from whatever getExistingIUs
        // returns.
        try
        {
            FindExistingIUs.readExistingIUs(m_support,installdir);
        } catch (Exception e)
        {
            LogFile.Log(e.getMessage(),20,e.getStackTrace());
        }
        InstallableUnits iusThatExist = FindExistingIUs.getExistingIUs();
        Vector<String> listData = new Vector<String>();
        // Sorts that collection in place by the IusByType order before the descriptions are copied
        // out.
        Collections.sort(iusThatExist, new IusByType());  
        for (int i = 0; i < iusThatExist.size(); i++)
        {
            InstallableUnit iu = iusThatExist.elementAt(i);
            listData.addElement(iu.getExtendedDesc());
        }
        return listData;
    }
    
    @Override
    protected Vector<String> getSelectedItems()
    {
        String initialSelection = m_support
                .substitute("INSTALLER_FEATURE_UNINSTALL_LIST");
        // Maps the keys saved by okToContinue back to descriptions. Keys whose unit is no longer
        // found are dropped.
        String[] features = initialSelection.split(",");
        InstallableUnits iusThatExist = FindExistingIUs.getExistingIUs();
        int nbrFeatures = features.length;
        Vector<String> selectedFeatures = new Vector<String>();

        for (int i = 0; i < nbrFeatures; i++)
        {
            InstallableUnit iu = iusThatExist.containsValue("Key", features[i]);
            if (iu != null)
                selectedFeatures.addElement(iu.getExtendedDesc());
        }
        // For the remove-all set the stored keys are ignored and every item is checked. A clone is
        // used so that later changes to the selection leave m_Items unchanged.
        if (m_comboSet.equals(m_removeAll))
        {
            selectedFeatures = (Vector) m_Items.clone();
        }
        return selectedFeatures;
    }

    @Override
    protected void doComboActionPerformed(String comboSelection)
    {
        // Index 0 is remove-all, since getComboData adds it first, so choosing it refreshes the
        // selection to every item. The saved label is what the backups panel's skip compares
        // against.
        if (m_Combo.getSelectedIndex() == 0)
        {
            m_SelectedItems = getSelectedItems(); // refreshes the selected items
        }
        m_support.setVariable("INSTALLER_CHOSENINSTALLSET", comboSelection);
    }

    @Override
    public boolean okToContinue()
    {
        InstallableUnits iusThatExist = FindExistingIUs.getExistingIUs();
        Object[] selected = m_CheckBoxList.getSelectedValues();
        int max = selected.length;
        String featuresToUninstall = "";
        String featureDesc = "";
        String nonFeatureDesc = "";
        for (int i = 0; i < max; i++)
        {
            featureDesc = (String) selected[i];
            // Maps each checked description back to its unit and collects units that have no
            // uninstall actions for a single warning. Keys are joined with commas, so units keyed
            // A and B give A,B.
            InstallableUnit iu = iusThatExist.containsValue(
                    "ExtendedDescription", featureDesc);
            if (!Uninstaller.checkUninstallActionsExist(m_support, iu))
            {
                nonFeatureDesc += featureDesc + ",";
            }           
            if (i < max - 1)
                featuresToUninstall += iu.getKey() + ",";
            else
                featuresToUninstall += iu.getKey();
        }
        // The warning lists each collected description followed by a comma. It does not stop the
        // panel, because the method returns true regardless.
        if (!nonFeatureDesc.isEmpty())
        {
            String msg = InstallerUtils.getLabel1(m_support,
                    "E_MISSING_FEATURES", nonFeatureDesc);
            String title = InstallerUtils.getLabel(m_support,
                    "L_WARNING");
            InstallerUtils.ShowMessage(m_support, title, msg);
        }  
        m_support.setVariable("INSTALLER_FEATURE_UNINSTALL_LIST", featuresToUninstall);       
        Hashtable<String, String> silentProperties = new Hashtable<String, String>();
        silentProperties.put("INSTALLER_FEATURE_UNINSTALL_LIST",
                featuresToUninstall);
        SilentAction.writeSilentProperties(m_support, silentProperties);
        return true;
    }

    @Override
    public boolean okToGoPrevious()
    {
        return true;
    }

    @Override
    public String getTitle()
    {
        return InstallerUtils.getLabel(m_support, "L_FEATURES_TITLE");
    }

    @Override
    protected String getBottomDescription(String featureDesc)
    {
        String desc = InstallerUtils.getLabel(m_support,
                "L_UNINSTALLFEATURES_DESC");
        // Puts the feature description into the localized label.
        desc = GeneralUtils.translate(desc, new String[]
		{ featureDesc });
        return desc;
    }
    
    @Override
    protected boolean updateDisabledItems(Vector<String> disabled)
    {
        // Rebuilt from scratch on each call: the disabled list is emptied, then filled again from
        // the current check state.
        disabled.clear();
        InstallableUnits iusThatExist = FindExistingIUs.getExistingIUs();
        Vector<InstallableUnit> iusSelected = new Vector<InstallableUnit>();
        boolean ok = true;
        boolean tomcatDeSelected = false;
        boolean oldIFE = false;
        Object[] featuresSelected = m_CheckBoxList.getSelectedValues();
        int max = featuresSelected.length;
        // Records the checked units and whether the unit with the fixed key tested later is among
        // them. Descriptions with no matching unit are ignored.
        for (int i = 0; i < max; i++)
        {
            String featureDesc = (String) featuresSelected[i];
            InstallableUnit iu = iusThatExist.containsValue(
                    "ExtendedDescription", featureDesc);
            if (iu != null) {
            	if (iu.getKey().equals("Tomcat")) tomcatDeSelected = true;
            	iusSelected.add(iu);
            }
        }
        // An IU without version information marks an older installation
        for (int i = 0; i < iusThatExist.size(); i++)
        {
        	if (iusThatExist.elementAt(i).getIUVersion() == 0)
        	{
        		oldIFE = true;
        		break;
        	}
        }   
        // An unchecked unit keeps everything it depends on. If A depends on B and A is unchecked,
        // B is disabled and unchecked, and each dependency is added only once.
        for (int i = 0; i < iusThatExist.size(); i++)
        {
            InstallableUnit iu = iusThatExist.elementAt(i);
            if (!iusSelected.contains(iu))
            {
                Vector<InstallableUnit.Depend> deps = iu.getDependencyList();
                int maxDeps = deps.size();
                for (int j = 0; j < maxDeps; j++)
                {
                    InstallableUnit.Depend dep = deps.elementAt(j);
                    InstallableUnit iuDep = iusThatExist.containsValue("Key",
                            dep.key);
                    if (iuDep != null)
                    {
                        String disabledFeatureDesc = iuDep.getExtendedDesc();
                        if (!disabled.contains(disabledFeatureDesc))
                        {
                            disabled.addElement(disabledFeatureDesc);
                            setItemSelected(disabledFeatureDesc, false);
                        }
                    }
                }
            }
        }
        // For an older installation, disable and deselect Tomcat as well
        if (oldIFE && (iusThatExist.size() != (max + 1) || tomcatDeSelected) && iusThatExist.size() != max)
        {
       		InstallableUnit iuTomcat = iusThatExist.containsValue("Key","Tomcat");
       		String disabledFeatureDesc = iuTomcat.getExtendedDesc();
       		if (!disabled.contains(disabledFeatureDesc))
       		{
       			disabled.addElement(disabledFeatureDesc);
                setItemSelected(disabledFeatureDesc, false);
        	}
        }
        return ok;
    }
    
    @Override
    protected String getLabelText()
    {
        return InstallerUtils.getLabel(m_support,"L_UNINSTALLFEATURES_UNINSTALLSET");
    }

    @Override
    protected Color getListItemBKColor(Object value) {
    	// The colour defaults to white. A unit with a non-empty type takes the value of the key
    	// whose part after the dot equals that type, so key 1.X with value 200,220,255 gives type
    	// X units that colour.
    	int R = 255; int G = 255; int B = 255;
    	InstallableUnit iu = null;
    	String color = "";
    	try {
    		iu = FindExistingIUs.getExistingIUs().containsValue("ExtendedDescription", (String) value);
    		if ((iu != null) && (!iu.getType().isEmpty()))
    		{    			
    	    	Enumeration keys = m_iuTypes.keys();
    	    	if (keys != null) {
    	    		// When several keys match, the last one enumerated wins, and Properties
    	    		// enumerates in no fixed order.
    	    		while (keys.hasMoreElements()) {
    	    			String key = (String)keys.nextElement();
    	    			String[] keyNames = key.split("\\.");
    	    			if (keyNames.length != 2) LogFile.Log("Error in file IUTypeList.txt for " + key, 30);
    	    			if (keyNames[1].equals(iu.getType())) color = (String) m_iuTypes.get(key);
    	    		}
    	    		keys = null;
    	    		if (!color.isEmpty()) {
    	    			String[] colors = color.split(",");
    	    			R = Integer.parseInt(colors[0]);
    	    			G = Integer.parseInt(colors[1]);
    	    			B = Integer.parseInt(colors[2]);
    	    		}    	    		
    	    	}    			
    		}
    	}
    	catch (Exception e) {
    		// Components parsed before the exception keep their values, and the rest stay 255.
    		LogFile.Log("Error getting color for " + value + " type = " + iu.getType() + " color = " + color,30);
    	}
    	return new Color(R,G,B);
    }
    
    private void readIUTypes()
    {  	   
    	m_iuTypes = new Properties();
    	String extractorDir = m_support.substitute("INSTALLER_EXTRACTOR_DIR");
 		File extdir = new File(extractorDir);
 		try {     	
         	// Looks for the file directly inside the canonical extractor directory. Any error is
         	// logged, and the table keeps whatever it already holds.
         	String sLocFullPathName = extdir.getCanonicalPath() + File.separator + "IUTypeList.txt";
         	GeneralUtils.readAllPropertiesFromFile(m_iuTypes,sLocFullPathName);
         }
         catch (Exception e) {
        	 LogFile.Log(e.getMessage(),30,e.getStackTrace());
         }
    }   
    
    /**
     * Orders units by the prefix before the dot of their type's key, compared as text, so 10 sorts
     * before 2. A type with no matching key is compared by its own name.
     */
    public class IusByType implements Comparator<InstallableUnit>
    {
        @Override
        public int compare(InstallableUnit iu1, InstallableUnit iu2)
        {
    		return compare(iu1.getType(),iu2.getType());
        }
	   
        private int compare(String s1, String s2) {
        	String sort1 = s1;
        	String sort2 = s2;
	    	// Scans every key once for both types, and a later match overrides an earlier one.
	    	Enumeration keys = m_iuTypes.keys();
	    	if (keys != null) {
	    		while (keys.hasMoreElements()) {
	    			String key = (String)keys.nextElement();
	    			String[] keyNames = key.split("\\.");
	    			if (keyNames.length != 2) LogFile.Log("Error in file IUTypeList.txt for " + key, 30);
	    			if (keyNames[1].equals(s1)) sort1 = keyNames[0];
	    			if (keyNames[1].equals(s2)) sort2 = keyNames[0];
	    		}
	    	}
	    	return sort1.compareTo(sort2);    	
        }
    }    
}
