/*
 * Builds the HTML summary page for the uninstall from installer variables and localized labels.
 * getText rebuilds the whole page on every call. getMainData lists the product, the chosen
 * features, the uninstall type and the folders. getBackupData then appends a backup list only when
 * INSTALLER_BACKUP_LIST is non-empty. Each label/value row passes through addLine, which drops
 * rows whose value is empty, so unset settings simply do not appear. Feature names come from
 * matching the comma-separated feature uninstall list against the units returned by
 * FindExistingIUs.
 */
package com.branerix.install.panels;

import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.base.BaseTextPanel;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallableUnits;
import com.branerix.install.utils.InstallerUtils;

public class UninstallSummaryPanel extends BaseTextPanel
{
    static final long serialVersionUID = 47L;

    /**
     * Holds the page built by the most recent getText call, and is replaced wholesale each time.
     */
    String m_Text = "";
    /**
     * Filled as a side effect of getMainData, so it reflects the install dir only after getText
     * has run.
     */
    String m_InstallFolder = "";
    int m_diskSpace = 0;

    public UninstallSummaryPanel()
    {
    }

    public boolean skip()
    {
        return false;
    }

    public boolean okToContinue()
    {
        return true;
    }

    public boolean okToGoPrevious()
    {
        return true;
    }

    public String getTitle()
    {
        return InstallerUtils.getLabel(m_support, "L_SUM_TITLE");
    }

    public String getText()
    {
        // Starting from a fresh string rather than appending keeps repeated calls from piling up
        // earlier output.
        m_Text = "<html>";
        m_Text += getMainData();
        m_Text += getBackupData();
        m_Text += "</html>";

        return m_Text;
    }

    private String getMainData()
    {
        String title = InstallerUtils.getLabel(m_support, "L_SUM_UNINSTALLERSETTINGS");
        String header = InstallerUtils.getLabel(m_support, "L_SUM_HEADER");
        String sProdName = InstallerUtils.getLabel(m_support, "L_SUM_PRODNAME");
        String sProdDesc = InstallerUtils.getLabel(m_support, "L_SUM_PRODDESC");
        String sSelFeat = InstallerUtils.getLabel(m_support, "L_SUM_SELFEATURES");
        String sInstallFolder = InstallerUtils.getLabel(m_support, "L_SUM_INSTALLFOLDER");
        String sShortcutFolder = InstallerUtils.getLabel(m_support, "L_SUM_SHORTCUTFOLDER");
        String sLogFolder = InstallerUtils.getLabel(m_support, "L_SUM_LOGFOLDER");
        String sJavaHome = InstallerUtils.getLabel(m_support, "L_SUM_JAVA_HOME");
        String sUninstallList = InstallerUtils.getLabel(m_support, "L_UNINSTALLSET_TITLE");

        String fontColor = getDefaultFontColor();

        String sPD = m_support.substitute("INSTALLER_PRODUCT_NAME");
        String sPDes = m_support.substitute("INSTALLER_PRODUCT_DESCRIPTION");
        String sFeat = getSelFeatures();
        m_InstallFolder = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
        String sShortcuts = m_support.substitute("INSTALLER_USER_SHORTCUTS");
        String logDest = m_support.substitute("INSTALLER_INSTALL_LOG_DESTINATION");
        String sJHome = m_support.substitute("INSTALLER_JAVA_HOME");
        String 	sUninstallAll = m_support.substitute("INSTALLER_U_UNINST_ALL");
        String uninstallString = "";

        String typeDisplay = "";
        // Only the exact value 1 selects the remove-everything label. Any other value, including
        // an empty one, shows the partial label.
        if (sUninstallAll.equals("1"))
        {
            typeDisplay = InstallerUtils.getLabel(m_support, "L_UNINSTALLSET_ALL");
        }
        else
        {
            typeDisplay = InstallerUtils.getLabel(m_support, "L_UNINSTALLSET_PART");
        }

        String sHTML = GeneralUtils.getHTMLText(header, fontColor, InstallerUtils.GENFONTFACE,
            InstallerUtils.XLARGE, false, false, false);
        sHTML += "<br>";
        sHTML += "<br>";
        sHTML += GeneralUtils.getHTMLText(title, fontColor, InstallerUtils.GENFONTFACE,
            InstallerUtils.LARGE, true, false, true);

        // Rows appear in this order. Empty values vanish through addLine; for example, an unset
        // Java home leaves no Java home heading at all.
        uninstallString = addLine(sProdName, sPD);
        uninstallString += addLine(sProdDesc, sPDes);
        uninstallString += addLine(sSelFeat, sFeat);
        uninstallString += addLine(sUninstallList, typeDisplay);
        uninstallString += addLine(sInstallFolder, m_InstallFolder);
        uninstallString += addLine(sShortcutFolder, sShortcuts);
        uninstallString += addLine(sLogFolder, logDest);
        uninstallString += addLine(sJavaHome, sJHome);

        sHTML += "<br>";
        sHTML += GeneralUtils.getHTMLText(uninstallString, fontColor, InstallerUtils.GENFONTFACE,
            InstallerUtils.NORMAL, false, false, false);

        return sHTML;
    }

    private String getSelFeatures()
    {
        String sFeatureUninstallList = m_support.substitute("INSTALLER_FEATURE_UNINSTALL_LIST");
        InstallableUnits IUs = FindExistingIUs.getExistingIUs();
        String sKey = "Key";
        // An empty list splits into a single empty key, which adds text only if some unit has an
        // empty Key.
        String[] keys = sFeatureUninstallList.split(",");
        String allFeatures = "";
        m_diskSpace = 0;
        for (int i = 0; i < keys.length; i++)
        {
            String k = keys[i];
            // Keys with no matching unit are skipped without any message.
            InstallableUnit iu = IUs.containsValue(sKey, k);

            if (iu != null)
            {
                allFeatures += iu.getExtendedDesc();

                // The separator depends on position in the key list, not on how many units
                // matched. For keys a,b,c with b missing, the result is a, separator, c. With c
                // missing, it is a, separator, b, separator.
                if (i < keys.length - 1)
                {
                    allFeatures += "<br> &nbsp &nbsp &nbsp &nbsp ";
                }
            }
        }

        return allFeatures;
    }

    private String getBackupData()
    {
        String backups = m_support.substitute("INSTALLER_BACKUP_LIST");
        // With no backups, the whole section, title included, is left out.
        if (backups.equals(""))
            return "";

        String html = "";
        String buTitle = InstallerUtils.getLabel(m_support, "L_SUM_BACKUPS_TO_REMOVE");
        String fontColor = getDefaultFontColor();
        html += GeneralUtils.getHTMLText(buTitle, fontColor, InstallerUtils.GENFONTFACE,
            InstallerUtils.LARGE, true, false, true);
        html += "<br>";

        String backupList = "";
        String[] bList = backups.split(",");

        // Each comma-separated entry becomes its own indented line; for example, x.bak,y.bak
        // yields two lines, each ending in a break.
        for (int i = 0; i < bList.length; i++)
        {
            String f = bList[i];
            backupList += ("&nbsp &nbsp &nbsp &nbsp " + f);
            backupList += "<br>";
        }

        html += GeneralUtils.getHTMLText(backupList, fontColor, InstallerUtils.GENFONTFACE,
            InstallerUtils.NORMAL, false, false, false);

        return html;
    }

    /**
     * Public and static, so rows can be formatted without a panel instance. sValue must be
     * non-null, because equals is called on it.
     */
    public static String addLine(String sTitle, String sValue)
    {
        String result = "";
        // An empty value returns an empty string, so a title never appears without a value. A
        // non-empty value gives the bold title, a break, the value indented by four non-breaking
        // spaces, then two breaks before the next row.
        if (!sValue.equals(""))
        {
            result = "<b>" + sTitle + "</b>" + "<br>";
            result += ("&nbsp &nbsp &nbsp &nbsp " + sValue);
            result += "<br>";
            result += "<br>";
        }

        return result;
    }
}
