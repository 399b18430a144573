/*
 * Builds the HTML text that the install summary shows for the current installable unit, or an
 * empty string when that unit is not chosen. Labels come from InstallerUtils.getLabel and values
 * from m_support.substitute, and each setting row is appended exactly as
 * InstallSummaryPanel.addLine returns it. The general settings section is always written when the
 * unit is chosen, the social settings section only when WS_SELECTED_FEATURES contains
 * WSFD_COLLABORATIONENGINE. The selected feature names close the text, grouped under parent
 * headings.
 */
package com.branerix.install.workspace;

import com.branerix.install.base.BaseSummaryAction;
import com.branerix.install.panels.InstallSummaryPanel;
import com.branerix.install.utils.InstallerUtils;

public class SummaryAction extends BaseSummaryAction
{ 
  /**
   * strongColor is placed inside the font color attribute of each section heading, so it must be a
   * value that attribute accepts.
   */
  public String getSummaryText(String strongColor)
  {
    // start with an empty string, then add to it
    String retVal = "";

    // are we even installing this dude?
    String chosenFeatures = m_support.substitute("INSTALLER_CHOSEN_INSTALL_FEATURE_LIST");
    // A plain substring check on the whole list, so the key also passes when it only appears
    // inside a longer entry.
    if (chosenFeatures.contains(this.getKey()))
    {
      
      String wssettings = InstallerUtils.getLabel(m_support, "L_SUM_WSSETTINGS");
      String destdir = InstallerUtils.getLabel(m_support, "L_DESTINATION_DIR");
      String webSiteLbl = InstallerUtils.getLabel(m_support, "L_BI_WEBSITE_NAME");
      String portLbl = InstallerUtils.getLabel(m_support, "L_BI_PORT");
      String sslLbl = InstallerUtils.getLabel(m_support, "L_BI_SSL_SUPPORT");
      
      //... social stuff
      String socialSpaceLbl = InstallerUtils.getLabel(m_support, "L_SOCIALSPACE_PANEL");
      String serverLbl = InstallerUtils.getLabel(m_support, "L_SOCIALSPACE_DB_SERVER");
      String userLbl = InstallerUtils.getLabel(m_support, "L_SOCIALSPACE_USER");
      
      String pmAppsWebSite = InstallerUtils.getLabel(m_support, "L_SOCIALSPACE_WEB_SITE");
      String coreProtocolLbl = InstallerUtils.getLabel(m_support, "L_SOCIALSPACE_CORE_PROTOCOL");
      String corePortLbl = InstallerUtils.getLabel(m_support, "L_SOCIALSPACE_CORE_PORT");
      
      String pmAppsWebSrvc = InstallerUtils.getLabel(m_support, "L_SOCIALSPACE_WEB_SERVICE");
      String srvcProtocolLbl = InstallerUtils.getLabel(m_support, "L_SOCIALSPACE_SRVC_PROTOCOL");
      String srvcPortLbl = InstallerUtils.getLabel(m_support, "L_SOCIALSPACE_SRVCE_PORT");
      
      String userDataLocLbl = InstallerUtils.getLabel(m_support, "L_SOCIALSPACE_USER_DATA_LOC");
      
      
      String featuresSelected = InstallerUtils.getLabel(m_support, "L_FEATURES") + ":";

      String dest = m_support.substitute("WS_U_DESTINATION_DIR");
      String webSite = m_support.substitute("WS_U_WEBSITE_NAME");
      String port = m_support.substitute("WS_U_PORT");
      String ssl = m_support.substitute("WS_U_SSL_ENABLED");
      
      //... social stuff
      String server = m_support.substitute("WS_U_SOCIAL_DB_SERVER");
      String user = m_support.substitute("WS_U_SOCIAL_USER");
      
      String coreProtocol = m_support.substitute("WS_U_SOCIAL_CORE_PROTOCOL");
      String corePort = m_support.substitute("WS_U_SOCIAL_CORE_PORT");
      
      String srvcProtocol = m_support.substitute("WS_U_SOCIAL_SRVC_PROTOCOL");
      String srvcPort = m_support.substitute("WS_U_SOCIAL_SRVCE_PORT");
      
      String userDataLoc = m_support.substitute("WS_U_SOCIAL_USER_DATA_LOC");
      
      
      // Each comma-separated entry is a backslash-separated path of label keys; an empty value
      // still splits into one empty entry, which runs the loop once but adds no feature line.
      String featurenames = m_support.substitute("WS_SELECTED_NAMES");
      // get all the features that have been selected by the feature panel
      String[] featureNms = featurenames.split(",");  

      
      // now write it
      final String greyHTML = "<font size=\"4\" color=\"" + strongColor + "\" face="+InstallerUtils.GENFONTFACE+"\"><b><u>";
      
      //... settings
      retVal = retVal + greyHTML;
      retVal = retVal + wssettings;
      retVal = retVal + "</u></b></font>" + "<br>";
      retVal = retVal + InstallSummaryPanel.addLine(destdir,dest);
      retVal = retVal + InstallSummaryPanel.addLine(webSiteLbl,webSite);
      retVal = retVal + InstallSummaryPanel.addLine(portLbl,port);
      retVal = retVal + InstallSummaryPanel.addLine(sslLbl,ssl);

      //... social
      // are we doing any social? If so ...
      if (m_support.substitute("WS_SELECTED_FEATURES").contains("WSFD_COLLABORATIONENGINE"))
      {
            // settings
            retVal = retVal + "<br>";
            // Same heading markup as the settings section above, so both headings use strongColor.
            retVal = retVal + greyHTML;
            retVal = retVal + socialSpaceLbl;
            retVal = retVal + "</u></b></font>" + "<br>";
            retVal = retVal + InstallSummaryPanel.addLine(serverLbl,server);
            retVal = retVal + InstallSummaryPanel.addLine(userLbl,user);

            retVal = retVal + "<b>"+pmAppsWebSite+"</b>";
            retVal = retVal + "<br>";
            retVal = retVal + InstallSummaryPanel.addLine(coreProtocolLbl,coreProtocol);
            retVal = retVal + InstallSummaryPanel.addLine(corePortLbl,corePort);
            
            retVal = retVal + "<b>"+pmAppsWebSrvc+"</b>";
            retVal = retVal + "<br>";
            retVal = retVal + InstallSummaryPanel.addLine(srvcProtocolLbl,srvcProtocol);
            retVal = retVal + InstallSummaryPanel.addLine(srvcPortLbl,srvcPort);
            
            retVal = retVal + InstallSummaryPanel.addLine(userDataLocLbl,userDataLoc);
            
            // yep, add an empty line between other sections and social settings
            retVal = retVal + "<br>";

      }

      //... features
      retVal = retVal + "<b>"+featuresSelected+"</b>";
      retVal = retVal + "<br>";
      // Holds the resolved parent label of the previous entry; starting empty gives the first
      // entry a heading unless its parent label is itself empty.
      String lastParent = "";
      for (int ii=0; ii < featureNms.length; ii++)
      {
          // The regex "\\\\" matches one backslash: for an entry A\B\C the pieces are A, B and C,
          // A's label becomes the heading and the feature line is label(B)-label(C).
          String[] pieces = featureNms[ii].split("\\\\");
          String parentKey = pieces[0];
          String parent = InstallerUtils.getLabel(m_support, parentKey);
          // Only the previous entry is compared, so entries sharing a parent get a single heading
          // only when they are adjacent in the list; two different keys whose labels match also
          // share one.
          if (!parent.equals(lastParent))
          {
        	// add a label for the parent
            retVal += "<b>&nbsp &nbsp "+parent+"</b>";
            // ...and a linefeed
            retVal += "<br>";
          }
          lastParent = parent;
          String fname = "";
          // Starts at 1 to skip the parent; a one-piece entry leaves fname empty, so only its
          // heading, if new, is written.
          for (int jj=1; jj < pieces.length; jj++)
          {
            // build the feature name from the remainder of the pieces, stripping the parent
            fname += (InstallerUtils.getLabel(m_support, pieces[jj]));
            // if we have more pieces left, append the separator character
            if (jj < pieces.length-1)
              fname += "-";
          }
          
          //sometimes fname isn't set - skip it
          if (!fname.equals(""))
          {
            // all features are indented
            retVal += "&nbsp &nbsp &nbsp &nbsp "+fname;
            // ...and a linefeed
            retVal += "<br>";
          }
      }
    }
    
    
    // Still empty here when the unit was not chosen.
    return retVal;

  }

  // return a key that should represent this class
  public String getKey()
  {
    // The current unit's key, matched against the chosen feature list in getSummaryText.
    return m_support.getCurrentIU().getKey();
  }

}
