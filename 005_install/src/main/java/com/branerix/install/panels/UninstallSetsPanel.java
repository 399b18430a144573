/*
 * Offers the uninstaller's choice between removing the whole product and removing only part of it,
 * shown as two buttons, and records which one was picked. setupUI seeds the current selection from
 * the INSTALLER_CHOSENINSTALLSET variable before handing control to the base panel. setButtonData
 * supplies the two buttons. okToContinue writes the selected button's key back to that same
 * variable and to the silent properties. Because each button key is its label text, the stored
 * install set is the localized label and not a fixed code.
 */
package com.branerix.install.panels;

import com.branerix.install.actions.SilentAction;
import com.branerix.install.base.BaseSetsPanel;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallerUtils;

import java.io.File;
import java.util.Hashtable;

public class UninstallSetsPanel extends BaseSetsPanel
{
    static final long serialVersionUID = 51L;

    /**
     * Holds the selection seen at the last setupUI call, and stays empty until setupUI runs.
     */
    private String m_currentComboSelection = "";

    public UninstallSetsPanel()
    {
    }

    public boolean skip()
    {
        return false;
    }

    public boolean setupUI() throws Exception
    {
        m_currentComboSelection = m_support.substitute("INSTALLER_CHOSENINSTALLSET");
        // An empty variable means no choice was made earlier, so the label for removing everything
        // becomes the default selection.
        if (m_currentComboSelection.equals(""))
            m_currentComboSelection =
                InstallerUtils.getLabel(m_support, "L_UNINSTALLSET_ALL");

        return super.setupUI();
    }

    public String getCurrentComboSelection()
    {
        return m_currentComboSelection;
    }

    public void setButtonData()
    {
        String installDir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
        String productKey = m_support.substitute("INSTALLER_PRODUCT_KEY");
        String productDescription = m_support.substitute("INSTALLER_PRODUCT_DESCRIPTION");

        // Images are read from the product's uninstall folder. For example, install dir /opt/app
        // and product key X1 give /opt/app/Uninstall_X1/resources/Typicalrem.png on a system whose
        // separator is /.
        String uninstallDir = installDir + File.separator + "Uninstall_" + productKey;
        String typicalImagePath =
            uninstallDir + File.separator + "resources" + File.separator + "Typicalrem.png";

        String title = InstallerUtils.getLabel(m_support, "L_UNINSTALLSET_ALL");
        // The key equals the title, so the value okToContinue later saves is this localized label
        // text.
        String buttonKey = InstallerUtils.getLabel(m_support, "L_UNINSTALLSET_ALL");
        String description = InstallerUtils.getLabel(m_support, "L_UNINSTALLSET_ALL_DESC");
        // Both descriptions get the product description filled in, one through translate and one
        // through getLabel1.
        description = GeneralUtils.translate(description, new String[] { productDescription });
        addButton(typicalImagePath, title, buttonKey, description);

        String customImagePath =
            uninstallDir + File.separator + "resources" + File.separator + "Customrem.png";
        title = InstallerUtils.getLabel(m_support, "L_UNINSTALLSET_PART");
        buttonKey = InstallerUtils.getLabel(m_support, "L_UNINSTALLSET_PART");
        description = InstallerUtils.getLabel1(m_support, "L_UNINSTALLSET_PART_DESC", productDescription);
        addButton(customImagePath, title, buttonKey, description);
    }

    public String getTitle()
    {
        String title = InstallerUtils.getLabel(m_support, "L_UNINSTALLSET_TITLE");
        return (title);
    }

    public boolean okToContinue()
    {
        int nCount = m_Data.size();
        // Only the first selected button is saved, because of the break. If none is selected,
        // nothing is written, yet the method still returns true.
        for (int i = 0; i < nCount; i++)
        {
            ButtonData data = m_Data.elementAt(i);
            if (!data.selected)
                continue;
            String installSet = data.key;
            Hashtable silentPropFile = new Hashtable();
            // The same key goes into the live variable and into the silent properties, so both the
            // current session and the written properties carry the choice.
            m_support.setVariable("INSTALLER_CHOSENINSTALLSET", installSet);
            silentPropFile.put("INSTALLER_CHOSENINSTALLSET", installSet);
            SilentAction.writeSilentProperties(m_support, silentPropFile);
            break;
        }

        return true;
    }

    public boolean okToGoPrevious()
    {
        return true;
    }
}
