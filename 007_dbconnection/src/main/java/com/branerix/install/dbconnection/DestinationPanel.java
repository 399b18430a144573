/*
 * Picks and checks the destination folder for the connector install. The folder is stored in the
 * DBCONNECTOR_U_DESTINATION_DIR variable and in the silent-install properties. skip() writes the
 * folder without showing the panel in two cases: EnvironmentPanel flagged an existing environment
 * and its marker file is present, or the install set is not Custom and a folder can be derived.
 * Otherwise the base folder panel shows one field seeded by getFolders(), and okToContinue() reads
 * it back and runs checkDir() before writeData(). m_dir carries the path between these steps, and
 * checkDir may change it before it is written.
 */
package com.branerix.install.dbconnection;

import com.branerix.install.actions.SilentAction;
import com.branerix.install.base.BaseFolderPanel;
import com.branerix.install.utils.ChoiceDialog;
import com.branerix.install.utils.InstallerUtils;

import java.awt.event.FocusEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFileChooser;

public class DestinationPanel extends BaseFolderPanel  {

   private static final long serialVersionUID = 1L;
   /**
    * Sizes the label array in getLabels, which fills only index 0.
    */
   private int m_NumDirs = 1;
   /**
    * Working path shared by skip, getFolders, okToContinue, checkDir and writeData; writeData
    * persists whatever value it holds last.
    */
   private String m_dir = "";
   private String m_env_exists = "";
   
   @Override
   public boolean skip() {
      // EnvironmentPanel.getERPEnvironment sets this flag to "0" and then to "1" only when the
      // registry gave a non-empty destination.
      m_env_exists = m_support.substitute("DBCONNECTOR_ENVIRONMENT_EXISTS");
      m_dir = m_support.substitute("DBCONNECTOR_U_DESTINATION_DIR");
      if(m_env_exists.equals("1")) {
         // The marker file is looked up under the registry-supplied folder; for example m_dir
         // "D:\erp\bse" checks "D:\erp\bse" plus a separator plus "lib\install\ExistingIUs.info".
         if(new File(m_dir + File.separator + "lib\\install\\ExistingIUs.info").exists()) {
            writeData();
            return true;
         } else {
            // Clearing the flag also stops HostMASPanel.skip from skipping, so the user is asked
            // for host details and shown this panel.
            m_support.setVariable("DBCONNECTOR_ENVIRONMENT_EXISTS", "");
            m_env_exists = "";
         }
      }
      else if (!m_support.substitute("INSTALLER_CHOSENINSTALLSET").equals(
            "Custom"))
      {
         if (m_dir.equals("")) {
            m_dir = getDefaultFolder(0);
         }
         if (m_dir.equals("")) {
            return false;
         }
         // The silent path stores the folder without running checkDir.
         writeData();
         return true;
      }
      return false;
   }
   
   @Override
   public String getTitle() {
      return InstallerUtils.getLabel(m_support, "L_DESTINATION_PANEL");
   }

   /* (non-Javadoc)
    * @see com.branerix.install.base.BaseFolderPanel#okToContinue()
    */
   @Override
   public boolean okToContinue() {
      // Field 0 is the only folder field, created from the single entry getFolders returns.
      m_dir = m_tf[0].getText().trim();

      // checkDir can show dialogs and may append "bse" to m_dir, so writeData must run after it to
      // store the final path.
      if (!checkDir(true)) {
         return false;
      }
      writeData();

      return true;
   }

   @Override
   protected void writeData() {
      Hashtable<String, String> props = new Hashtable<String, String>();
      // The variable feeds later panels; the silent property lets a silent run reuse the same
      // folder.
      m_support.setVariable("DBCONNECTOR_U_DESTINATION_DIR", m_dir);
      props.put("DBCONNECTOR_U_DESTINATION_DIR", m_dir);
      SilentAction.writeSilentProperties(m_support, props);
   }

	@Override
	public boolean okToGoPrevious() {
		return true;
	}

	@Override
	public void panelIsDisplayed() {

	}

	@Override
	public void focusGained(FocusEvent arg0) {

	}

	@Override
	public void focusLost(FocusEvent arg0) {

	}

	/* (non-Javadoc)
    * @see com.branerix.install.base.BaseFolderPanel#getFolders()
    */
   @Override
   protected Vector<String> getFolders() throws Exception {
      // A previously entered folder wins over the computed default, so going back to this panel
      // keeps the earlier choice.
      m_dir = m_support.substitute("DBCONNECTOR_U_DESTINATION_DIR");
      if (m_dir.equals("")) {
         m_dir = getDefaultFolder(0);
      }
      Vector<String> folders = new Vector<String>();
      folders.addElement(m_dir);

      return folders;
   }

   @Override
   protected String[] getLabels() {
	   String sDestinationHeader = InstallerUtils.getLabel(m_support,
	         "L_DESTINATION_HEADER");
	   String[] sLabels = new String[m_NumDirs];
	   // The header is wrapped in HTML so the label renders large and bold in the given font and
	   // colour.
	   String sLabel = "<html>";
	   sLabel += "<font size=\"" + InstallerUtils.LARGE + "\" color=\""
	   + "#303000" + "\" face=" + InstallerUtils.GENFONTFACE
	   + "\">";
	   sLabel += "<b>" + sDestinationHeader + "</b></html>";
	   sLabels[0] = sLabel;

	   return sLabels;
   }

   /* (non-Javadoc)
    * @see com.branerix.install.base.BaseFolderPanel#getCurrentFolder()
    */
   @Override
   protected String getCurrentFolder(int index) {
      // The index is ignored; there is only one destination variable.
      return m_support.substitute("DBCONNECTOR_U_DESTINATION_DIR");
   }


   /* (non-Javadoc)
    * @see com.branerix.install.base.BaseFolderPanel#getDefaultFolder()
    */
   @Override
   protected String getDefaultFolder(int index) {
      // A non-empty DBCONNECTOR_DESTINATION_DIR is returned unchanged as the default.
      String destDir = m_support.substitute("DBCONNECTOR_DESTINATION_DIR");

      // if there is no destination dir use user install dir as a base
      if (destDir.equals("")) {
         String envName = m_support.substitute("DBCONNECTOR_U_ENVIRONMENT_NAME");
         String intCode = m_support.getCurrentIU().getKey();
         String userInpDir = m_support.substitute("INSTALLER_USER_INSTALL_DIR");
         // Example on Windows: install dir "C:\Inst", unit key "DBC" and environment "prod" give
         // "C:\Inst\DBC\prod\bse".
         destDir = userInpDir + File.separator + intCode + File.separator
               + envName + File.separator + "bse";
      }
      return destDir;
   }


   /* (non-Javadoc)
    * @see com.branerix.install.base.BaseFolderPanel#getSelectedItem()
    */
   @Override
   protected String getSelectedItem(int which) {
      // No preselected item is offered for any index.
      return "";
   }

   /* (non-Javadoc)
    * @see com.branerix.install.base.BaseFolderPanel#getSelectionMode()
    */
   @Override
   protected int getSelectionMode(int index) {
      return JFileChooser.DIRECTORIES_ONLY;
   }

   /* (non-Javadoc)
    * @see com.branerix.install.base.BaseTextPanel#getTopPanelText()
    */
   @Override
   protected String getTopPanelText() {
      return "";
   }

   /* (non-Javadoc)
    * @see com.branerix.install.base.BaseTextPanel#getBottomPanelText()
    */
   @Override
   protected String getBottomPanelText() {
      return "";
   }

   /*
    * @param showErrors
    * 
    * @return if the choosen directory is valid
    * 
    * Rejects too short paths and paths below Program Files, offers to append
    * "bse" and asks before using a directory that is not empty.
    */
   protected boolean checkDir(boolean showErrors) {
      String sMessage = "";
      String sError = "";
      String sLable = "";
      String name = "";
      boolean result = true;
      // Length is taken before trimming and is reused to cut a trailing separator. For example
      // "C:\" passes the length check, is cut to "C:", and is then offered the "bse" suffix,
      // giving "C:\bse".
      int length = m_dir.length();
      // Rejects paths of zero to two characters, such as "" or "C:", and always returns false
      // whether or not a dialog is shown.
      if (length < 3) {
         if (showErrors) {
            sMessage = InstallerUtils.getLabel(m_support,
                  "E_DESTINATION_DIR_LENGTH");
            sError = InstallerUtils.getLabel(m_support, "L_ERROR");
            ChoiceDialog ch = new ChoiceDialog();
            Vector<String> h_choices = new Vector<String>();
            h_choices.addElement("OK");
            ch.create(sError, sMessage, h_choices);
         }
         return false;
      }
      
      // System.getenv returns null when a variable is unset, so each prefix check is guarded; the
      // startsWith match is case-sensitive.
      String PROGRAMFILES = System.getenv("ProgramFiles");
      String PROGRAMFILES_X86 = System.getenv("ProgramFiles(x86)");
      if((PROGRAMFILES != null && m_dir.startsWith(PROGRAMFILES))
            || (PROGRAMFILES_X86 != null && m_dir.startsWith(PROGRAMFILES_X86))) {
      	if(showErrors) {
      		sMessage = InstallerUtils.getLabel(m_support, "E_DESTINATION_DIR_PF");
            sError = InstallerUtils.getLabel(m_support, "L_ERROR");
            ChoiceDialog ch = new ChoiceDialog();
            Vector<String> h_choices = new Vector<String>();
            h_choices.addElement("OK");
            ch.create(sError, sMessage, h_choices);
      	}
      	return false;
      }

      // remove extra separator at the end if any before extension check
      if (m_dir.endsWith(File.separator)) {
         // Removes only one trailing separator.
         m_dir = m_dir.substring(0, (length - 1));
      }

      // The comparison is case-insensitive, so "D:\App\BSE" passes. If the user answers No, or
      // dialogs are off, the path is kept and checking goes on.
      if (!m_dir.toLowerCase().endsWith(File.separator + "bse")) {
         sMessage = InstallerUtils.getLabel(m_support,
               "L_DESTINATION_DIR_ADD_BSE");
         if (showErrors) {
            ChoiceDialog ch = new ChoiceDialog();
            String sYes = InstallerUtils.getLabel(m_support, "L_YES");
            String sNo = InstallerUtils.getLabel(m_support, "L_NO");
            Vector<String> h_choices = new Vector<String>();
            h_choices.add(sYes);
            h_choices.add(sNo);
            sLable = InstallerUtils.getLabel(m_support, "L_INFO");
            ch.create(sLable, sMessage, h_choices);
            name = ch.getAnswer();
            if (name.equals(sYes)) {
               m_dir += File.separator + "bse";
            }
         }
      }

      // if specified folder exists and not empty = ask user.
      File f = new File(m_dir);
      // listFiles returns null for a missing path or a non-directory, so a folder that does not
      // exist yet passes this check.
      File[] fa = f.listFiles();

      // With a non-empty folder, Yes keeps the result true; No, or running without dialogs, makes
      // it false.
      if ((fa != null) && (fa.length > 0)) {
         sMessage = InstallerUtils.getLabel(m_support,
               "L_DESTINATION_DIR_EXISTS");
         if (showErrors) {
            ChoiceDialog ch = new ChoiceDialog();
            String sYes = InstallerUtils.getLabel(m_support, "L_YES");
            String sNo = InstallerUtils.getLabel(m_support, "L_NO");
            Vector<String> h_choices = new Vector<String>();
            h_choices.add(sYes);
            h_choices.add(sNo);
            sLable = InstallerUtils.getLabel(m_support, "L_WARNING");
            ch.create(sLable, sMessage, h_choices);
            name = ch.getAnswer();
            if (name.equals(sNo)) {
               result = false;
            }

         } else {
            result = false;
         }
      }
      return result;
   }


}
