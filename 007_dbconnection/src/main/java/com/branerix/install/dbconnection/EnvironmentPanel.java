/*
 * Finds the environment name for the connector install, first from the Windows registry and
 * otherwise from DBCONNECTOR_U_ENVIRONMENT_NAME or user input. getERPEnvironment scans the subkeys
 * of a registry key for one whose InstallType value is "4". On a match it also sets
 * DBCONNECTOR_U_DESTINATION_DIR from that subkey's BSE value and DBCONNECTOR_ENVIRONMENT_EXISTS to
 * "1"; DestinationPanel and HostMASPanel read that flag in their skip methods. A registry match
 * skips the panel and makes the field read-only. A typed name is checked by okToContinue before
 * writeData stores it as a variable and a silent property.
 */
package com.branerix.install.dbconnection;

import at.jta.Key;
import at.jta.RegistryErrorException;
import at.jta.Regor;

import com.branerix.install.actions.SilentAction;
import com.branerix.install.base.BaseCustomPanel;
import com.branerix.install.base.BaseTextPanel;
import com.branerix.install.utils.InstallerUtils;
import com.branerix.install.utils.LogFile;

import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JTextField;

public class EnvironmentPanel extends BaseCustomPanel {

   private static final long serialVersionUID = 1L;
   /**
    * Name shared by skip, getComps and okToContinue, and persisted by writeData.
    */
   private String m_environment = "";

   @Override
   public boolean skip() {
      // Each call resets the existence flag first, so the flag always matches the latest registry
      // scan.
      m_environment = getERPEnvironment();
      if(m_environment.equals("")) {
         m_environment = m_support.substitute("DBCONNECTOR_U_ENVIRONMENT_NAME");
         if (m_environment.equals("")) {
            return false;
         }      
         else if (!m_support.substitute("INSTALLER_CHOSENINSTALLSET").equals(
         "Custom")) 
         {
            writeData();
            return true;
         }
      }
      else {
         writeData();
         return true;
      }
      return false;
   }

   public boolean setupUI() throws Exception {
      return super.setupUI();
   }

   @Override
   public String getTitle() {
      return InstallerUtils.getLabel(m_support, "L_ENVIRONMENT_PANEL");
   }

   @Override
   public boolean okToContinue() {
      // Element 0 is the single text field built in getComps.
      m_environment = ((JTextField) m_comps.elementAt(0)).getText();

      if (m_environment.equals("")) {
         String sError = InstallerUtils.getLabel(m_support, "L_ERROR");
         String sMess = InstallerUtils.getLabel(m_support,
               "E_NO_ENVIRONMENT");
         InstallerUtils.ShowMessage(m_support, sError, sMess);
         return false;
      } else if (!checkValidStr(m_environment)) {
         String sError = InstallerUtils.getLabel(m_support, "L_ERROR");
         String sMess = InstallerUtils.getLabel(m_support,
               "E_WRONG_ENVIRONMENT_NAME");
         InstallerUtils.ShowMessage(m_support, sError, sMess);
         return false;
      }

      writeData();

      return true;
   }

   @Override
   protected void writeData() {
      m_support.setVariable("DBCONNECTOR_U_ENVIRONMENT_NAME", m_environment);
      Hashtable<String, String> props = new Hashtable<String, String>();
      props.put("DBCONNECTOR_U_ENVIRONMENT_NAME", m_environment);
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
   protected String[] getLabels() {
      int index = 0;
      String[] labels = new String[1];
      labels[index] = getLabelHtml("L_ENVIRONMENT_NAME", BaseTextPanel
            .getDefaultFontColor(), InstallerUtils.NORMAL);

      return labels;
   }

   @Override
   protected Vector<Object> getComps() {
      Vector<Object> comps = new Vector<Object>();
      JTextField environment = null;

      environment = new JTextField();
      // The registry is scanned again here, so the field shows the current result even when skip
      // was not called first.
      m_environment = getERPEnvironment();
      if(m_environment.equals("")) {
         m_environment = m_support.substitute("DBCONNECTOR_U_ENVIRONMENT_NAME");
         environment.requestFocus();
      }
      else {
         // A name found in the registry cannot be edited.
         environment.setEditable(false);
      }
      environment.setText(m_environment);
      comps.addElement(environment);

      return comps;
   }

   @Override
   protected String getTopPanelText() {
      return getHeaderHtml("L_ENVIRONMENT_HEADER", BaseTextPanel
            .getDefaultFontColor(), InstallerUtils.LARGE);
   }

   @Override
   protected String getBottomPanelText() {
      return getHeaderHtml("L_ENVIRONMENT_FOOTER", BaseTextPanel
            .getDefaultFontColor(), InstallerUtils.NORMAL);
   }

   public void actionPerformed(ActionEvent e) {
   }

   protected String getERPEnvironment() {
      Regor reg = null;
      Key baanKey = null;
      String environment = "";
      // Reset before the scan, so any failure or miss leaves "0"; only findDBCEnvironmentInBaanKey
      // sets "1".
      m_support.setVariable("DBCONNECTOR_ENVIRONMENT_EXISTS", "0");
      try {
         reg = new Regor();
         baanKey = reg.openKey(Regor.HKEY_LOCAL_MACHINE, "SOFTWARE\\baan");
         if (baanKey != null) {                        
            List<String> listKeys = reg.listKeys(baanKey);
            if (listKeys != null) {
               environment = findDBCEnvironmentInBaanKey(reg, listKeys);
            }  
         }

      } catch (RegistryErrorException re) {
    	  // Registry errors are logged and an empty name is returned, so the panel falls back to
    	  // the variable or user input.
    	  LogFile.Log(re.getMessage(), 30);
      } finally {
         // reg is non-null whenever baanKey is, because baanKey is assigned only after the Regor
         // is created.
         if (baanKey != null) {
            try {
               reg.closeKey(baanKey);
            } catch (RegistryErrorException rre) {
            }
         }
      }

      return environment;
   }

   /**
    * Returns the first subkey name whose InstallType parses to "4", or "" if none does. If that
    * subkey's BSE value is empty, the name is still returned but the flag stays "0" and the
    * destination is not set.
    */
   private String findDBCEnvironmentInBaanKey(Regor reg,
         List<String> listBaanKeys) throws RegistryErrorException {
      String environment = "";
      Key keyEnv = null;
      try {
         for (int i = 0; i < listBaanKeys.size(); i++) {
            environment = listBaanKeys.get(i);
            keyEnv = reg.openKey(Regor.HKEY_LOCAL_MACHINE,
                  "SOFTWARE\\baan\\"  + environment);
            if (keyEnv != null) {
               byte[] keyType = reg.readValue(keyEnv,
                     "InstallType");
               String sInstallType = null;
               if (keyType != null && keyType.length != 0) {
                  sInstallType = Regor.parseValue(keyType);
               }

               if (sInstallType != null && sInstallType.equals("4")) {
                  byte[] pathOfValue = reg.readValue(keyEnv,
                  "BSE");
                  if (pathOfValue != null && pathOfValue.length != 0) {
                     String value = Regor.parseValue(pathOfValue);
                     m_support.setVariable("DBCONNECTOR_U_DESTINATION_DIR", value);
                     m_support.setVariable("DBCONNECTOR_ENVIRONMENT_EXISTS", "1");                     
                  }
                  // The key is closed and nulled before returning, so the finally block does not
                  // close it a second time.
                  reg.closeKey(keyEnv);
                  keyEnv = null;
                  return environment;
               }

               reg.closeKey(keyEnv);
               keyEnv = null;
            }
         }

      } catch (RegistryErrorException re) {
         throw re;
      } finally {
         // Closes a key left open when a read throws; the exception still reaches
         // getERPEnvironment's handler.
         if (keyEnv != null) {
            reg.closeKey(keyEnv);
         }
      }

      return "";
   }

   protected boolean checkValidStr(String str) {
      boolean isValid = true;
      boolean isWidthInvalidChar = false;
      int i = 0;
      int len = str.length();
      if (0 == len) {
         return false;
      }
      // The loop stops at the first invalid character.
      for (i = 0; (!isWidthInvalidChar && i < len); i++) {
         char ch = str.charAt(i);
         // Only the digits 0 to 9, the underscore and the lowercase letters a to z pass; uppercase
         // letters fall between '9' and '_' and are rejected.
         if ((ch < '0') || ((ch > '9') && (ch < '_'))
               || ((ch > '_') && (ch < 'a')) || (ch > 'z')) {
            isWidthInvalidChar = true;
         }
      }
      if (isWidthInvalidChar) {
         isValid = false;
      }
      return isValid;
   }

}
