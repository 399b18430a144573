/*
 * Produces the uninstaller's welcome page as a single HTML string built from product variables and
 * localized labels. The panel keeps no fields of its own, so getTitle and getText read everything
 * fresh on each call. getText stacks a large intro line, the product title in a fixed dark red,
 * the intro paragraphs, and then the vendor name and site.
 */
package com.branerix.install.panels;

import com.branerix.install.base.BaseTextPanel;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

public class UninstallWelcomePanel extends BaseTextPanel
{
    static final long serialVersionUID = 52L;

    public UninstallWelcomePanel()
    {
    }

    public boolean skip()
    {
        return false;
    }

    public String getTitle()
    {
        String title = InstallerUtils.getLabel(m_support, "L_INTRO_TITLE");
        return title;
    }

    public String getText()
    {
        String fontColor = getDefaultFontColor();
        String sPVN = m_support.substitute("INSTALLER_PRODUCT_VERSION_NUMBER");
        String sPBN =	m_support.substitute("INSTALLER_PRODUCT_BUILD_NUMBER");
        String interfaceName = m_support.substitute("INSTALLER_INTERFACE");
        String description = m_support.substitute("INSTALLER_PRODUCT_DESCRIPTION");
        // The title joins description, version and build; for example, description Tool, version 4
        // and build 17 give Tool 4.17.
        String productTitle = description + " " + sPVN + "." + sPBN;
        String vendorName = InstallerUtils.getLabel(m_support, "L_VENDORNAME");
        String vendorSite = InstallerUtils.getLabel(m_support, "L_VENDORSITE");
        String introUniversal1 = InstallerUtils.getLabel(m_support, "L_UNINST_INTRO1");
        // The interface name is filled into the L_UNINST_INTRO1A label, while L_UNINST_INTRO1 is
        // used on its own as the large line above the title.
        String intro1uninst = InstallerUtils.getLabel1(m_support, "L_UNINST_INTRO1A", interfaceName);
        String intro2 = InstallerUtils.getLabel(m_support, "L_UNINST_INTRO2");
        String intro3 = InstallerUtils.getLabel(m_support, "L_UNINST_INTRO3");
        String intro6 = InstallerUtils.getLabel(m_support, "L_INTRO6");
        String intro7 = InstallerUtils.getLabel(m_support, "L_INTRO7");
        // Only a fixed marker is logged; none of the values read above are written to the log.
        LogFile.Log("Uninstall values", 0);

        String string = "<html>";
        string += GeneralUtils.getHTMLText(introUniversal1, fontColor, InstallerUtils.GENFONTFACE,
            InstallerUtils.LARGE, false, false, false);
        string += "<br>";
        string += "<br>";
        // The title uses a hard-coded colour instead of the default font colour used for the rest
        // of the page.
        string += GeneralUtils.getHTMLText(productTitle, "#A00000", InstallerUtils.GENFONTFACE,
            InstallerUtils.XLARGE, true, false, false);
        string += "<br>";
        string += "<br>";

        // Intro2 and intro3 share one paragraph, joined by a space. Intro6 ends with a space so
        // the vendor name, rendered in its own block, follows straight after it.
        String introText = intro1uninst + "<br>";
        introText += "<br>";
        introText += intro2 + " ";
        introText += intro3;
        introText += "<br>";
        introText += "<br>";
        introText += intro6 + " ";
        string += GeneralUtils.getHTMLText(introText, fontColor, InstallerUtils.GENFONTFACE,
            InstallerUtils.NORMAL, false, false, false);

        string += GeneralUtils.getHTMLText(vendorName, fontColor, InstallerUtils.GENFONTFACE,
            InstallerUtils.NORMAL, true, false, false);
        string += "<br>";
        // The trailing space keeps intro7 apart from the vendor site rendered right after it.
        string += GeneralUtils.getHTMLText(intro7 + " ", fontColor, InstallerUtils.GENFONTFACE,
            InstallerUtils.NORMAL, false, false, false);
        string += GeneralUtils.getHTMLText(vendorSite, fontColor, InstallerUtils.GENFONTFACE,
            InstallerUtils.NORMAL, true, false, false);
        string += "<br>";
        string += "</html>";

        return string;
    }
}
