/*
 * Builds the Tomcat part of the installer summary and tells the summary base class where Tomcat
 * lives. getSummaryText returns an HTML fragment: a large heading, then label/value lines taken
 * from installer variables. It returns the empty string when Tomcat is not a chosen feature.
 * getInstallFolder builds the folder from the Tomcat unit already found on disk.
 */
package com.branerix.install.tomcat;

import com.branerix.install.actions.FindExistingIUs;
import com.branerix.install.base.BaseSummaryAction;
import com.branerix.install.panels.InstallSummaryPanel;
import com.branerix.install.utils.GeneralUtils;
import com.branerix.install.utils.InstallableUnit;
import com.branerix.install.utils.InstallableUnits;
import com.branerix.install.utils.InstallerUtils;

import java.io.File;

public class SummaryAction extends BaseSummaryAction {

    public String getSummaryText(String fontColor) {
        String chosenFeatureList = m_support.substitute("INSTALLER_CHOSEN_INSTALL_FEATURE_LIST");
        String text = "";

        // This is a substring test, so any chosen feature whose name contains "Tomcat" shows this
        // section.
        if (chosenFeatureList.contains("Tomcat")) { // check if Tomcat is chosen for installation
            String tomcatSettings = InstallerUtils.getLabel(m_support, "L_SUM_TOMCATSETTINGS");
            String tomcatService = InstallerUtils.getLabel(m_support, "L_SUM_TOMCATSERVICE");
            String tomcatServiceDisp = InstallerUtils.getLabel(m_support, "L_SUM_TOMCATSERVICEDISP");
            String asService = InstallerUtils.getLabel(m_support, "L_SUM_TOMCATASSERVICE");
            String httpPort = InstallerUtils.getLabel(m_support, "L_SUM_HTTP_PORT");
            String ajpPort = InstallerUtils.getLabel(m_support, "L_SUM_AJP_PORT");
            String shutdownPort = InstallerUtils.getLabel(m_support, "L_SUM_SHUTDOWN_PORT");
            String strTomcatService = m_support.substitute("TOMCAT_SERVICE_NAME");
            String strTomcatServiceDisp = m_support.substitute("TOMCAT_SERVICE_DISPLAYNAME");
            String strAsService;
            // Only the exact value "0" shows "no". Any other value, including an empty one, shows
            // "yes".
            if (m_support.substitute("TOMCAT_U_TOMCATASSERVICE").equals("0")) {
                strAsService = "no";
            }
            else {
                strAsService = "yes";
            }
            String strHttpPort = m_support.substitute("TOMCAT_U_HTTP_PORT");
            String strAjpPort = m_support.substitute("TOMCAT_U_AJP_PORT");
            String strShutdownPort = m_support.substitute("TOMCAT_U_SHUTDOWN_PORT");

            // The heading and the lines are wrapped separately, so the heading gets the large
            // style and the lines the normal one.
            text = GeneralUtils.getHTMLText(tomcatSettings, fontColor, InstallerUtils.GENFONTFACE, InstallerUtils.LARGE, true, false, true) + "<br>";
            String curText = "";

            // The service name, display name and as-service lines appear only on Windows. The
            // three port lines appear on every platform.
            if (GeneralUtils.isWindows()) {
                curText += InstallSummaryPanel.addLine(tomcatService, strTomcatService);
                curText += InstallSummaryPanel.addLine(tomcatServiceDisp, strTomcatServiceDisp);
                curText += InstallSummaryPanel.addLine(asService, strAsService);
            }
            curText += InstallSummaryPanel.addLine(httpPort, strHttpPort);
            curText += InstallSummaryPanel.addLine(ajpPort, strAjpPort);
            curText += InstallSummaryPanel.addLine(shutdownPort, strShutdownPort);

            text += GeneralUtils.getHTMLText(curText, fontColor, InstallerUtils.GENFONTFACE, InstallerUtils.NORMAL, false, false, false);
        }

        return text;
    }

    public String getKey() {
        return "Tomcat";
    }

    /**
     * The iu argument is not read. The folder always comes from the Tomcat unit found by
     * FindExistingIUs, looked up by its Key value.
     */
    protected String getInstallFolder(InstallableUnit iu) {
        String iFolder = "";
        String tomcatVersion = "";

        InstallableUnits ius = FindExistingIUs.getExistingIUs();
        InstallableUnit tomcatIU = null;
        if (ius != null) {
            tomcatIU = ius.containsValue("Key", "Tomcat");
        }
        if (tomcatIU != null) {
            // Version "9.0" with build "37" splits into two parts, so the build is appended to
            // give apache-tomcat-9.0.37. Version "9.0.37" has three parts and is used as it
            // stands.
            String[] strArray = tomcatIU.getVersion().split("\\.");
            if (strArray.length < 3) {
                tomcatVersion = "apache-tomcat-" + tomcatIU.getVersion() + "." + tomcatIU.getBuild();
            }
            else {
                tomcatVersion = "apache-tomcat-" + tomcatIU.getVersion();
            }
        }
        // With no Tomcat unit found, tomcatVersion stays empty and the result is the install
        // folder with a trailing separator.
        iFolder = m_support.substitute("INSTALLER_USER_INSTALL_DIR") + File.separator + tomcatVersion;

        return iFolder;
    }
}
