/*
 * Lists the backup folders under the install directory's Backups folder and records which ones to
 * delete as a comma-separated INSTALLER_BACKUP_LIST, stored both as an installer variable and as a
 * silent property. skip hides the panel when there are no backups. It also hides the panel when
 * the chosen uninstall set is the remove-all one, and in that case it first stores every backup
 * name. Three extra buttons set a shared selection mode, and select turns that mode into checked
 * items through getSelectedItems. okToContinue writes whatever is checked at that moment.
 */
package com.branerix.install.panels;

import com.branerix.install.actions.SilentAction;
import com.branerix.install.base.BaseListPanel;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallerUtils;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * select from a given list which backups to delete
 */
public class UninstallBackupsPanel extends BaseListPanel
{
    public static final long serialVersionUID = 51L;

    /**
     * Modes set by the extra buttons. The values are only ever compared for equality.
     */
    private static final int BU_SELECT_NONE = 0;
    private static final int BU_SELECT_ALL = 1;
    private static final int BU_SELECT_CURRENT = 3;
    /**
     * Static, so one mode is shared by every instance and outlives the panel. It starts as none,
     * so getSelectedItems returns nothing until a button is pressed.
     */
    private static int m_selection = BU_SELECT_NONE;

    @Override
    public boolean skip()
    {
        Vector<String> backups = getListData();

        // With no backup folders there is nothing to choose, so the panel is skipped without
        // writing the list.
        if (backups.size() == 0)
            return true;

        String removeSet = m_support.substitute("INSTALLER_CHOSENINSTALLSET");
        // The features panel saves its combo label in this variable. When that label is the
        // remove-all one, every backup is marked for deletion without asking: folders a, b and c
        // give a,b,c.
        if (removeSet.equals(InstallerUtils.getLabel(m_support, "L_UNINSTALLSET_ALL")))
        {
        	// write backup list which is all
            String backupList = "";
            int max = backups.size();
            for (int i = 0; i < max; i++)
            {
                String featureDesc = backups.elementAt(i);
                if (i < max - 1)
                    backupList += featureDesc + ",";
                else
                    backupList += featureDesc;
            }
            m_support.setVariable("INSTALLER_BACKUP_LIST", backupList);
            Hashtable<String, String> silentProperties = new Hashtable<String, String>();
            silentProperties.put("INSTALLER_BACKUP_LIST", backupList);
            SilentAction.writeSilentProperties(m_support, silentProperties);
            return true;
        }
        return false;
    }

    @Override
    public boolean setupUI() throws Exception
    {
        boolean aBool = super.setupUI();
        // add 3 extra buttons for select all, select current & select none
        addButton("L_SELECT_ALL");
        addButton("L_SELECT_NONE");
        addButton("L_SELECT_CURRENT");
        // Runs after all three buttons are added so that the sizing covers them.
        GeneralUtils.makeButtonsSameSize(m_eastPanel, true, false);
        return aBool;
    }

    @Override
    protected Vector<String> getListData()
    {
        String installdir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
        // Returns the subfolder names under <install dir>/Backups. The select-all mode in
        // getSelectedItems repeats this same read.
        Vector<String> stringVec = GeneralUtils
                .getDirectoryList(installdir + File.separator + "Backups");
        return stringVec;
    }

    @Override
    protected Vector<String> getSelectedItems()
    {
        Vector<String> backups = new Vector<String>();

        if (m_selection == BU_SELECT_CURRENT)
        {
            String bu = m_support.substitute("INSTALLER_BACKUP_LIST");
            // Rebuilds the current choice from the stored list. An empty variable yields a single
            // empty name.
            String[] backupsSplit = bu.split(",");
            for (String backupName : backupsSplit)
            {
                backups.addElement(backupName);
            }
        }

        if (m_selection == BU_SELECT_ALL)
        {
            String installdir = m_support
                    .substitute("INSTALLER_USER_INSTALL_DIR");
            Vector<String> stringVec = GeneralUtils
                    .getDirectoryList(installdir + File.separator + "Backups");
            backups = stringVec;
        }
        if (m_selection == BU_SELECT_NONE)
        {
            // nothing
        }
        return backups;
    }

    @Override
    public boolean okToContinue()
    {
        // Joins the checked names with commas, leaving none after the last. With nothing checked
        // it stores an empty string, which the current-selection mode reads back later.
        Object[] selected = m_CheckBoxList.getSelectedValues();
        int max = selected.length;
        String backupList = "";

        for (int i = 0; i < max; i++)
        {
            String featureDesc = (String) selected[i];
            if (i < max - 1)
                backupList += featureDesc + ",";
            else
                backupList += featureDesc;
        }
        m_support.setVariable("INSTALLER_BACKUP_LIST", backupList);
        Hashtable<String, String> silentProperties = new Hashtable<String, String>();
        silentProperties.put("INSTALLER_BACKUP_LIST", backupList);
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
        return InstallerUtils.getLabel(m_support, "L_UNINST_BACKUPS_TITLE");
    }

    @Override
    protected String getLabelText()
    {
        return InstallerUtils.getLabel(m_support, "L_UNINST_BACKUPS");
    }

    public void actionPerformed(ActionEvent ev) {
        // Compares the action command with the same keys passed to addButton, so each button is
        // dispatched by its label key.
        String s = ev.getActionCommand();
        if (s.equals("L_SELECT_ALL"))
            selectAll();
        else if (s.equals("L_SELECT_NONE"))
            selectNone();
        else if (s.equals("L_SELECT_CURRENT"))
            selectCurrent();
    }

    protected void selectAll() {
        select(BU_SELECT_ALL);
    }

    protected void selectNone() {
        select(BU_SELECT_NONE);
    }

    protected void selectCurrent() {
        select(BU_SELECT_CURRENT);
    }

    protected void select(int i) {
        m_selection = i;

        // The list is cleared first so that the new mode replaces the checked items instead of
        // adding to them. The items are then recomputed, applied and repainted.
        m_CheckBoxList.getSelectionModel().clearSelection();
        m_SelectedItems = getSelectedItems();
        setSelectedItems(m_CheckBoxList);
        m_CheckBoxList.repaint();
    }


}
