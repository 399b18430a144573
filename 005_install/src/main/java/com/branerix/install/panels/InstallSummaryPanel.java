/*
 * Builds the HTML summary shown before the install starts. It shows a header, a bold title, the
 * installer's settings as title and value pairs, and then the summary text of each registered
 * unit, in the order of the chosen feature list. Units and their summary actions are registered in
 * pairs through addSummaryAction. While each action is asked for its text, the support's current
 * unit is switched to that action's unit, and the previous one is restored afterwards.
 */
package com.branerix.install.panels;

import com.branerix.install.actions.FindIUs;
import com.branerix.install.base.BaseSummaryAction;
import com.branerix.install.base.BaseTextPanel;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallableUnits;
import com.branerix.install.utils.InstallerUtils;

import java.util.Vector;

/**
 * The settings of the install before it starts: the installer's, then those of the summary
 * action of each chosen unit, asked with that unit set current.
 */
public class InstallSummaryPanel extends BaseTextPanel
{
    static final long serialVersionUID = 49L;

    /**
     * m_actions and m_units are parallel: index i of one belongs to index i of the other, and
     * addSummaryAction appends to both, so they always have the same length.
     */
    private final Vector<BaseSummaryAction> m_actions = new Vector<BaseSummaryAction>();
    private final Vector<InstallableUnit> m_units = new Vector<InstallableUnit>();

    /**
     * @param action - the summary action of a unit, its support set
     * @param iu - the unit
     */
    public void addSummaryAction(BaseSummaryAction action, InstallableUnit iu)
    {
        m_actions.addElement(action);
        m_units.addElement(iu);
    }

    public String getTitle()
    {
        return InstallerUtils.getLabel(m_support, "L_SUM_TITLE");
    }

    public String getText()
    {
        String fontColor = getDefaultFontColor();
        String title = InstallerUtils.getLabel(m_support, "L_SUM_INSTALLERSETTINGS");
        String header = InstallerUtils.getLabel(m_support, "L_SUM_HEADER");

        String installString = addLine(InstallerUtils.getLabel(m_support, "L_SUM_PRODNAME"),
            m_support.substitute("INSTALLER_PRODUCT_NAME"));
        installString += addLine(InstallerUtils.getLabel(m_support, "L_SUM_PRODDESC"),
            m_support.substitute("INSTALLER_PRODUCT_DESCRIPTION"));
        // The features line joins the extended descriptions of the chosen units; see
        // getSelFeatures.
        installString += addLine(InstallerUtils.getLabel(m_support, "L_SUM_SELFEATURES"), getSelFeatures());
        installString += addLine(InstallerUtils.getLabel(m_support, "L_SUM_INSTALLFOLDER"),
            m_support.substitute("INSTALLER_USER_INSTALL_DIR"));
        installString += addLine(InstallerUtils.getLabel(m_support, "L_SUM_SHORTCUTFOLDER"),
            m_support.substitute("INSTALLER_USER_SHORTCUTS"));
        installString += addLine(InstallerUtils.getLabel(m_support, "L_SUM_JAVA_HOME"),
            m_support.substitute("INSTALLER_JAVA_HOME"));

        String text = "<html>";
        text += GeneralUtils.getHTMLText(header, fontColor, InstallerUtils.GENFONTFACE,
            InstallerUtils.XLARGE, false, false, false);
        text += "<br><br>";
        text += GeneralUtils.getHTMLText(title, fontColor, InstallerUtils.GENFONTFACE,
            InstallerUtils.LARGE, true, false, true);
        text += "<br><br>";
        text += GeneralUtils.getHTMLText(installString, fontColor, InstallerUtils.GENFONTFACE,
            InstallerUtils.NORMAL, false, false, false);
        // Unit texts follow the installer settings and are added as they are, without being
        // wrapped in the general font.
        text += getUnitsText(fontColor);
        text += "</html>";
        return text;
    }

    private String getUnitsText(String fontColor)
    {
        String text = "";
        // The order of the keys decides the order of the unit texts. A key matching two registered
        // units adds both texts. An empty list splits to a single "" key, which matches only a
        // unit whose key is empty.
        String[] keys = m_support.substitute("INSTALLER_CHOSEN_INSTALL_FEATURE_LIST").split(",");
        // The current unit is saved here so it can be restored after the loop has switched it to
        // each matching unit.
        InstallableUnit current = m_support.getCurrentIU();
        for (String key : keys)
        {
            for (int i = 0; i < m_units.size(); i++)
            {
                if (!m_units.elementAt(i).getKey().equals(key))
                    continue;
                m_support.setCurrentIU(m_units.elementAt(i));
                String unitText = m_actions.elementAt(i).getSummaryText(fontColor);
                // Empty texts are skipped so that no stray "<br>" is added for a unit with nothing
                // to show.
                if (!unitText.equals(""))
                    text += unitText + "<br>";
            }
        }
        m_support.setCurrentIU(current);
        return text;
    }

    private String getSelFeatures()
    {
        InstallableUnits ius = FindIUs.getIUs();
        String[] keys = m_support.substitute("INSTALLER_CHOSEN_INSTALL_FEATURE_LIST").split(",");
        String allFeatures = "";
        for (String key : keys)
        {
            // FindIUs.getIUs() may give null, and then no features are listed. A chosen key with
            // no unit is skipped.
            InstallableUnit iu = ius == null ? null : ius.containsValue("Key", key);
            if (iu != null)
            {
                // The indented break goes before every description but the first. For example,
                // units A and B give "A<br> &nbsp &nbsp &nbsp &nbsp B", so B lines up under the
                // value indent of addLine.
                if (!allFeatures.equals(""))
                    allFeatures += "<br> &nbsp &nbsp &nbsp &nbsp ";
                allFeatures += iu.getExtendedDesc();
            }
        }
        return allFeatures;
    }

    public static String addLine(String sTitle, String sValue)
    {
        String result = "";
        // An empty value drops the whole entry, title included. For example, an empty
        // INSTALLER_USER_SHORTCUTS leaves no shortcut-folder line in the summary.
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
