/*
 * Final uninstall page whose HTML text reports the outcome from the log state: fatal errors,
 * errors, warnings or success. All navigation checks return true, and the panel is never skipped.
 */
package com.branerix.install.panels;

import com.branerix.install.base.BaseTextPanel;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

public class UninstallCompletePanel extends BaseTextPanel
{
    static final long serialVersionUID = 49L;
    private String m_Text = "";

    @Override
    public boolean skip()
    {
        return false;
    }

    @Override
    public boolean okToContinue()
    {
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
        return InstallerUtils.getLabel(m_support, "L_UNINST_COMP_TITLE");
    }

    @Override
    public String getText()
    {
        // Rebuilt from scratch on each call, so the text reflects the log state at the time it is
        // requested.
        m_Text = "<html>";

        m_Text += getMainData();

        m_Text += "</html>";

        return m_Text;
    }

    private String getMainData()
    {
        String prodDescription = m_support
                .substitute("INSTALLER_PRODUCT_DESCRIPTION");
        String fontcolor = BaseTextPanel.getDefaultFontColor();
        String mainData = "";

        // Checked from most to least severe, so only one message appears. The first three cases
        // put the product description in bold inside the label and add a file link to the error
        // log; success gets neither.
        if (LogFile.hasFatalErrors())
        {
            mainData = InstallerUtils.getLabel(m_support, "L_UNINST_COMP_FATALERROR");
            mainData = GeneralUtils.translate(mainData, new String[] {"<b>" + prodDescription + "</b>", });
            mainData += "<br><br><b>";
            mainData += "<a href=\"file:///" + LogFile.getErrorFileName() + "\">" + LogFile.getErrorFileName() + "</a>";
            mainData += "</b><br>";
        } else if (LogFile.hasErrors())
        {
            mainData = InstallerUtils.getLabel(m_support, "L_UNINST_COMP_ERROR");
            mainData = GeneralUtils.translate(mainData, new String[] {"<b>" + prodDescription + "</b>", });
            mainData += "<br><br><b>";
            mainData += "<a href=\"file:///" + LogFile.getErrorFileName() + "\">" + LogFile.getErrorFileName() + "</a>";
            mainData += "</b><br>";
        } else if (LogFile.hasWarnings())
        {
            mainData = InstallerUtils.getLabel(m_support, "L_UNINST_COMP_WARNING");
            mainData = GeneralUtils.translate(mainData, new String[] {"<b>" + prodDescription + "</b>", });
            mainData += "<br><br><b>";
            mainData += "<a href=\"file:///" + LogFile.getErrorFileName() + "\">" + LogFile.getErrorFileName() + "</a>";
            mainData += "</b><br>";
        } else
        {
            mainData = InstallerUtils.getLabel(m_support, "L_UNINST_COMP_SUCCESS");
            mainData += "<br>";
        }

        // Applies the default font colour, the general font face and the large size to whichever
        // message was chosen.
        mainData = GeneralUtils.getHTMLText(mainData, fontcolor,
                InstallerUtils.GENFONTFACE, InstallerUtils.LARGE, false, false,
                false);

        return mainData;
    }

}
