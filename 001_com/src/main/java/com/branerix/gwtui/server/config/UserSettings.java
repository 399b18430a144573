package com.branerix.gwtui.server.config;

import com.branerix.gwtui.server.ConfigurationException;
import com.branerix.gwtui.server.User;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The settings of one user, file users/&lt;upn&gt;/settings.xml (cloud: users/&lt;tenant&gt;/&lt;name&gt;/):
 * the default environment for plain and for secure log-on, and the default profile per environment.
 * The revision guards against concurrent changes (see ConfigManager.saveUserSettings).
 */
public class UserSettings
{
   private final User m_user;
   private int m_revision;
   private String m_defaultEnvironment = "";
   private String m_defaultSecureEnvironment = "";
   private final Map<String, String> m_defaultProfiles = new LinkedHashMap<String, String>();

   /** @param a_file the settings file; a missing file gives empty settings */
   public UserSettings(File a_file, User a_user) throws ConfigurationException
   {
      m_user = a_user;
      if (a_file.exists())
      {
         XmlDoc doc = XmlDoc.parseFrom(a_file);
         m_revision = WebuiProperties.toInt(doc.getAttribute("@revision"), 0);
         m_defaultEnvironment = doc.getElement("defaultenvironment");
         m_defaultSecureEnvironment = doc.getElement("defaultsecureenvironment");
         Element profiles = doc.getElementNode("defaultprofiles");
         if (profiles != null)
         {
            for (Node node = profiles.getFirstChild(); node != null; node = node.getNextSibling())
            {
               if (node instanceof Element)
               {
                  m_defaultProfiles.put(((Element) node).getAttribute("environment"), node.getTextContent());
               }
            }
         }
      }
   }

   public void save(File a_file) throws ConfigurationException
   {
      XmlDoc doc = XmlDoc.create("settings", a_file);
      doc.setAttribute("@revision", String.valueOf(m_revision));
      doc.setElement("defaultenvironment", m_defaultEnvironment);
      doc.setElement("defaultsecureenvironment", m_defaultSecureEnvironment);
      doc.setElement("defaultprofiles", "");
      for (Map.Entry<String, String> profile : m_defaultProfiles.entrySet())
      {
         doc.setElement("defaultprofiles/profile[@environment=" + WebuiProperties.quote(profile.getKey()) + "]",
               profile.getValue());
      }
      doc.save();
   }

   public User getUser() { return m_user; }

   public int getRevision() { return m_revision; }

   public void setRevision(int a_revision) { m_revision = a_revision; }

   /** @return the default environment for secure or plain log-on, "" if none */
   public String getDefaultEnvironment(boolean a_secure)
   {
      return a_secure ? m_defaultSecureEnvironment : m_defaultEnvironment;
   }

   public void setDefaultEnvironment(String a_environment, boolean a_secure)
   {
      if (a_secure)
      {
         m_defaultSecureEnvironment = a_environment;
      }
      else
      {
         m_defaultEnvironment = a_environment;
      }
   }

   /** @return the default profile of the environment, null if none */
   public String getDefaultProfile(String a_environment)
   {
      return m_defaultProfiles.get(a_environment);
   }

   /** @param a_profile the profile's name; "" removes the default */
   public void setDefaultProfile(String a_environment, String a_profile)
   {
      if (a_profile == null || a_profile.isEmpty())
      {
         m_defaultProfiles.remove(a_environment);
      }
      else
      {
         m_defaultProfiles.put(a_environment, a_profile);
      }
   }
}
