/*
 * Holds one profile in fields that the constructor fills from its XML file and that save writes
 * back whole. save builds a new document from the fields rather than editing the old one. Text
 * settings are normalized so that empty text is kept as null. Booleans, TriState values and enums
 * go to the file as their names and come back through the matching parsers. The client data is a
 * key-to-value map stored as data elements under clientdata, and copyFrom and cloneComplete move
 * settings between profiles.
 */
package com.branerix.gwtui.server.config;

import com.branerix.component.shared.HighContrast;
import com.branerix.component.shared.UiSkin;
import com.branerix.gwtui.server.ConfigurationException;
import com.branerix.gwtui.server.User;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A user's profile for one environment, file users/&lt;user&gt;/&lt;environment&gt;/&lt;profile&gt;.xml:
 * the connection (bshell, command; empty means the environment's), the DEM settings, the accessibility
 * and skin settings, and the data the browser client stores (favorites and the like).
 * Unset texts read as null. The revision guards against concurrent changes (see ConfigManager.saveUserProfile).
 */
public class UserProfile
{
   private final User m_user;
   private final String m_environment;
   private String m_name;
   private int m_revision;
   private boolean m_hidden;

   private String m_bshell;
   private String m_command;
   private String m_clientMode;
   private int m_connectionDelay;

   private String m_demCompany;
   private String m_demCMCompany;
   private String m_demModel;
   private String m_demVersion;
   private String m_demOptPhase;
   private String m_demUser;
   /**
    * These two default to true, matching read, which treats every value but the exact text false
    * as true.
    */
   private boolean m_demDefaultModel = true;
   private boolean m_demUseErpCompany = true;
   /**
    * An empty stored value also reads as UNDEFINED, the starting value here.
    */
   private TriState m_demOnlyShowMainProcesses = TriState.UNDEFINED;
   private TriState m_demShowExcluded = TriState.UNDEFINED;

   private boolean m_aria;
   private HighContrast m_highContrast = HighContrast.NONE;
   private UiSkin m_uiSkin = UiSkin.DEFAULT;

   /**
    * Insertion order is kept, so save writes the entries in the order they were read or first
    * added.
    */
   private final Map<String, String> m_clientData = new LinkedHashMap<String, String>();

   /**
    * @param a_file the profile file, null (or a missing file) for a new profile
    */
   public UserProfile(File a_file, User a_user, String a_environment, String a_name) throws ConfigurationException
   {
      m_user = a_user;
      m_environment = a_environment;
      m_name = a_name;
      // Without a file, the fields keep their starting values, revision 0 included.
      if (a_file != null && a_file.exists())
      {
         read(XmlDoc.parseFrom(a_file));
      }
   }

   /**
    * Fills the fields in place. Its only caller is the constructor, which passes a freshly parsed
    * document.
    */
   private void read(XmlDoc a_doc)
   {
      // Revision and hidden are attributes of the root element; the other settings are child
      // elements.
      m_revision = WebuiProperties.toInt(a_doc.getAttribute("@revision"), 0);
      m_hidden = Boolean.parseBoolean(a_doc.getAttribute("@hidden"));
      m_bshell = text(a_doc.getElement("bshell"));
      m_command = text(a_doc.getElement("command"));
      m_clientMode = text(a_doc.getElement("clientmode"));
      m_connectionDelay = WebuiProperties.toInt(a_doc.getElement("connectiondelay"), 0);
      m_demCompany = text(a_doc.getElement("dem/company"));
      m_demCMCompany = text(a_doc.getElement("dem/cmcompany"));
      m_demModel = text(a_doc.getElement("dem/model"));
      m_demVersion = text(a_doc.getElement("dem/version"));
      m_demOptPhase = text(a_doc.getElement("dem/optphase"));
      m_demUser = text(a_doc.getElement("dem/user"));
      // Only the exact lowercase text false turns these off, so empty, missing or FALSE all give
      // true. Aria below uses parseBoolean instead, where only a case-insensitive true turns it
      // on.
      m_demDefaultModel = !"false".equals(a_doc.getElement("dem/defaultmodel"));
      m_demUseErpCompany = !"false".equals(a_doc.getElement("dem/useerpcompany"));
      m_demOnlyShowMainProcesses = triState(a_doc.getElement("dem/onlyshowmainprocesses"));
      m_demShowExcluded = triState(a_doc.getElement("dem/showexcluded"));
      m_aria = Boolean.parseBoolean(a_doc.getElement("aria"));
      m_highContrast = HighContrast.strToEnum(a_doc.getElement("highcontrast"));
      m_uiSkin = UiSkin.strToEnum(a_doc.getElement("uiskin"));
      Element data = a_doc.getElementNode("clientdata");
      if (data != null)
      {
         for (Node node = data.getFirstChild(); node != null; node = node.getNextSibling())
         {
            if (node instanceof Element)
            {
               // A key that appears twice keeps the value of its last element but the position of
               // its first.
               m_clientData.put(((Element) node).getAttribute("key"), node.getTextContent());
            }
         }
      }
   }

   public void save(File a_file) throws ConfigurationException
   {
      // The document is built from the fields alone, so anything in the old file that is not a
      // field here is not kept.
      XmlDoc doc = XmlDoc.create("profile", a_file);
      // The revision is written as it stands; nothing in this class increments it.
      doc.setAttribute("@revision", String.valueOf(m_revision));
      doc.setAttribute("@hidden", String.valueOf(m_hidden));
      doc.setElement("bshell", m_bshell);
      doc.setElement("command", m_command);
      doc.setElement("clientmode", m_clientMode);
      doc.setElement("connectiondelay", String.valueOf(m_connectionDelay));
      doc.setElement("dem/company", m_demCompany);
      doc.setElement("dem/cmcompany", m_demCMCompany);
      doc.setElement("dem/model", m_demModel);
      doc.setElement("dem/version", m_demVersion);
      doc.setElement("dem/optphase", m_demOptPhase);
      doc.setElement("dem/user", m_demUser);
      doc.setElement("dem/defaultmodel", String.valueOf(m_demDefaultModel));
      doc.setElement("dem/useerpcompany", String.valueOf(m_demUseErpCompany));
      doc.setElement("dem/onlyshowmainprocesses", m_demOnlyShowMainProcesses.name());
      doc.setElement("dem/showexcluded", m_demShowExcluded.name());
      doc.setElement("aria", String.valueOf(m_aria));
      doc.setElement("highcontrast", m_highContrast.name());
      doc.setElement("uiskin", m_uiSkin.name());
      // The clientdata element is written before its entries so that it is present even when the
      // map is empty.
      doc.setElement("clientdata", "");
      for (Map.Entry<String, String> data : m_clientData.entrySet())
      {
         // Writes one data element per key, addressed by its key attribute, which is where read
         // takes the key back from.
         doc.setElement("clientdata/data[@key=" + WebuiProperties.quote(data.getKey()) + "]", data.getValue());
      }
      // Nothing reaches the file until this call.
      doc.save();
   }

   /**
    * Maps null and empty text to null, so the text getters never return an empty string.
    */
   private static String text(String a_value) { return a_value == null || a_value.isEmpty() ? null : a_value; }

   private static TriState triState(String a_value)
   {
      // Empty text gives UNDEFINED. Any other text must be an exact constant name, as save writes
      // it with name(), or valueOf throws IllegalArgumentException.
      return a_value.isEmpty() ? TriState.UNDEFINED : TriState.valueOf(a_value);
   }

   /** Copies the connection, DEM, accessibility and skin settings of the other profile. */
   public void copyFrom(UserProfile a_other)
   {
      // Name, revision, hidden flag, user, environment and client data are not copied.
      m_bshell = a_other.m_bshell;
      m_command = a_other.m_command;
      m_clientMode = a_other.m_clientMode;
      m_connectionDelay = a_other.m_connectionDelay;
      m_demCompany = a_other.m_demCompany;
      m_demCMCompany = a_other.m_demCMCompany;
      m_demModel = a_other.m_demModel;
      m_demVersion = a_other.m_demVersion;
      m_demOptPhase = a_other.m_demOptPhase;
      m_demUser = a_other.m_demUser;
      m_demDefaultModel = a_other.m_demDefaultModel;
      m_demUseErpCompany = a_other.m_demUseErpCompany;
      m_demOnlyShowMainProcesses = a_other.m_demOnlyShowMainProcesses;
      m_demShowExcluded = a_other.m_demShowExcluded;
      m_aria = a_other.m_aria;
      m_highContrast = a_other.m_highContrast;
      m_uiSkin = a_other.m_uiSkin;
   }

   /** Copies the settings and the client data of the other profile (a duplicate keeps its own name). */
   public void cloneComplete(UserProfile a_other)
   {
      copyFrom(a_other);
      // Clearing first makes the result an exact copy, so keys that only this profile had are
      // dropped.
      m_clientData.clear();
      m_clientData.putAll(a_other.m_clientData);
   }

   public User getUser() { return m_user; }

   public String getEnvironment() { return m_environment; }

   public String getName() { return m_name; }
   public void setName(String a_name) { m_name = a_name; }

   public int getRevision() { return m_revision; }
   public void setRevision(int a_revision) { m_revision = a_revision; }

   public boolean isHidden() { return m_hidden; }
   public void setHidden(boolean a_hidden) { m_hidden = a_hidden; }

   public String getBshell() { return m_bshell; }
   /**
    * Empty text is stored as null, the same as an unset value read from the file.
    */
   public void setBshell(String a_bshell) { m_bshell = text(a_bshell); }

   public String getCommand() { return m_command; }
   public void setCommand(String a_command) { m_command = text(a_command); }

   public String getClientMode() { return m_clientMode; }

   /** @return the milliseconds the backend calls wait */
   public int getConnectionDelay() { return m_connectionDelay; }

   public String getDemCompany() { return m_demCompany; }
   public void setDemCompany(String a_company) { m_demCompany = text(a_company); }

   public void setDemCMCompany(String a_company) { m_demCMCompany = text(a_company); }

   public String getDemModel() { return m_demModel; }
   public void setDemModel(String a_model) { m_demModel = text(a_model); }

   public String getDemVersion() { return m_demVersion; }
   public void setDemVersion(String a_version) { m_demVersion = text(a_version); }

   public String getDemOptPhase() { return m_demOptPhase; }
   public void setDemOptPhase(String a_optPhase) { m_demOptPhase = text(a_optPhase); }

   public String getDemUser() { return m_demUser; }
   public void setDemUser(String a_user) { m_demUser = text(a_user); }

   public boolean isDemDefaultModel() { return m_demDefaultModel; }
   public void setDemDefaultModel(boolean a_default) { m_demDefaultModel = a_default; }

   public boolean isDemUseErpCompany() { return m_demUseErpCompany; }
   public void setDemUseErpCompany(boolean a_use) { m_demUseErpCompany = a_use; }

   public TriState getDemOnlyShowMainProcesses() { return m_demOnlyShowMainProcesses; }
   public void setDemOnlyShowMainProcesses(TriState a_value) { m_demOnlyShowMainProcesses = a_value; }

   public TriState getDemShowExcluded() { return m_demShowExcluded; }
   public void setDemShowExcluded(TriState a_value) { m_demShowExcluded = a_value; }

   public boolean isAria() { return m_aria; }
   public void setAria(boolean a_aria) { m_aria = a_aria; }

   public HighContrast getHighContrast() { return m_highContrast; }
   public void setHighContrast(HighContrast a_highContrast) { m_highContrast = a_highContrast; }

   public UiSkin getUiSkin() { return m_uiSkin; }
   public void setUiSkin(UiSkin a_uiSkin) { m_uiSkin = a_uiSkin; }

   /** @return the client's value of the key, null if none */
   public String getClientData(String a_key) { return m_clientData.get(a_key); }
   /**
    * Putting an existing key replaces its value but keeps its place in the saved order.
    */
   public void setClientData(String a_key, String a_value) { m_clientData.put(a_key, a_value); }
   public void removeClientData(String a_key) { m_clientData.remove(a_key); }

   @Override
   public String toString()
   {
      return "UserProfile[user=" + m_user + ", environment=" + m_environment + ", name=" + m_name + "]";
   }
}
