/*
 * Builds the database-connection section of the installer summary as an HTML fragment, but only
 * when the current install unit's key appears in the chosen-feature list. Labels come from
 * resource keys and values from installer variables, both read through m_support. The method
 * writes a heading and then one row per label/value pair. getKey supplies the key used for the
 * feature check.
 */
package com.branerix.install.dbconnection;

import com.branerix.install.base.BaseSummaryAction;
import com.branerix.install.panels.InstallSummaryPanel;
import com.branerix.install.utils.InstallerUtils;

public class SummaryAction extends BaseSummaryAction {
    /**
     * Returns an empty string when the feature is not chosen, so this section adds nothing to the
     * summary; txtColor becomes the heading's font color.
     */
    public String getSummaryText( String txtColor ) {

        String chosenFeatures   = m_support.substitute( "BI_CHOSEN_INSTALL_FEATURE_LIST" );
        String summarytext = ""; 
        // This is a substring test on the substituted list text, so the section appears whenever
        // the key occurs anywhere in that text.
        if (chosenFeatures.contains(this.getKey())){
            
            // Each of the nine labels below pairs, in order, with the nine values read after them.
            String txtThisName  = InstallerUtils.getLabel(m_support, "L_SUM_DBCSETTINGS");;
            String txtLabel1	= InstallerUtils.getLabel(m_support, "L_ENVIRONMENT_NAME");
            String txtLabel2	= InstallerUtils.getLabel(m_support, "L_DESTINATION_DIR");
            String txtLabel3	= InstallerUtils.getLabel(m_support, "L_HOSTMAS_MAS_HOST");
            String txtLabel4	= InstallerUtils.getLabel(m_support, "L_HOSTMAS_MAS_USER");
            String txtLabel5	= InstallerUtils.getLabel(m_support, "L_HOSTMAS_MAS_BSE");
            String txtLabel6	= InstallerUtils.getLabel(m_support, "L_HOSTMAS_ERP_USER");
            String txtLabel7	= InstallerUtils.getLabel(m_support, "L_HOSTMAS_PROTOCOL");
            String txtLabel8	= InstallerUtils.getLabel(m_support, "L_HOSTMAS_PORT");
            String txtLabel9	= InstallerUtils.getLabel(m_support, "L_DSN");
            
            
            // Each value is the installer variable's current text after substitution.
            String env_name     = m_support.substitute( "DBC_U_ENVIRONMENT_NAME");
            String dest_dir     = m_support.substitute( "DBC_U_DESTINATION_DIR");
            String masterhost   = m_support.substitute( "DBC_U_HOSTMAS_MAS_HOST");
            String masteruser   = m_support.substitute( "DBC_U_HOSTMAS_MAS_USER" );
            String masterbse	= m_support.substitute( "DBC_U_HOSTMAS_MAS_BSE" );
            String erpuser		= m_support.substitute( "DBC_U_HOSTMAS_ERP_USER" );
            String protocol		= m_support.substitute( "DBC_U_HOSTMAS_PROTOCOL" );
            String port			= m_support.substitute( "DBC_U_HOSTMAS_PORT" );
            // The row labelled as the DSN shows the uninstall-name variable.
            String dsn			= m_support.substitute( "DBC_UNINSTALLNAME" );

            summarytext = "<font size=\"4\" color=\"" + txtColor + "\" face=" + InstallerUtils.GENFONTFACE + "\"><b><u>";
            summarytext = summarytext + txtThisName ;
            summarytext = summarytext + "</u></b></font>";
            summarytext = summarytext + "<br>";

            // The order of these calls fixes the order of the rows in the summary.
            summarytext = summarytext + InstallSummaryPanel.addLine(txtLabel1 , env_name );      
            summarytext = summarytext + InstallSummaryPanel.addLine(txtLabel2 , dest_dir );
            summarytext = summarytext + InstallSummaryPanel.addLine(txtLabel3 , masterhost );

            summarytext = summarytext + InstallSummaryPanel.addLine(txtLabel4 , masteruser );            
            summarytext = summarytext + InstallSummaryPanel.addLine(txtLabel5 , masterbse );
            summarytext = summarytext + InstallSummaryPanel.addLine(txtLabel6 , erpuser );

            summarytext = summarytext + InstallSummaryPanel.addLine(txtLabel7 , protocol );
            summarytext = summarytext + InstallSummaryPanel.addLine(txtLabel8 , port );
            summarytext = summarytext + InstallSummaryPanel.addLine(txtLabel9 , dsn );



        }

        return summarytext;
    }
    
    /**
     * This is the key of the install unit currently being processed, compared against the
     * chosen-feature list in getSummaryText.
     */
    public String getKey() {
        return super.m_support.getCurrentIU().getKey();
    }
}
