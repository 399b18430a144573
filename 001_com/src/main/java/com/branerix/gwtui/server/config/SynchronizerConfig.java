/*
 * Reads and writes the synchronizer's environment, company, account and password under
 * synchronizer/, while its on/off flag lives under general/. The company is parsed as an int. The
 * password is encrypted on write and decrypted on read.
 */
package com.branerix.gwtui.server.config;

import com.branerix.erpln.util.encryption.PasswordEncryption;

/**
 * The Exchange synchronizer the web application runs: the LN environment, company and account it
 * uses, section &lt;synchronizer&gt; of webuiProperties.xml. Whether it runs is the installer's
 * &lt;general&gt;&lt;cloud.synchronizer.enabled&gt;.
 */
public class SynchronizerConfig
{
   private static final String ENABLED = "general/cloud.synchronizer.enabled";
   private static final String SECTION = "synchronizer/";

   private final XmlDoc m_doc;

   public SynchronizerConfig(XmlDoc a_doc)
   {
      m_doc = a_doc;
   }

   /**
    * The text is trimmed first, so surrounding whitespace still reads as true; only a
    * case-insensitive true enables it.
    */
   public boolean isEnabled() { return Boolean.parseBoolean(m_doc.getElement(ENABLED).trim()); }

   public void setEnabled(boolean a_enabled) { m_doc.setElement(ENABLED, String.valueOf(a_enabled)); }

   public String getEnvironmentName() { return m_doc.getElement(SECTION + "environment"); }

   public void setEnvironmentName(String a_name) { m_doc.setElement(SECTION + "environment", a_name); }

   /**
    * 0 is passed to toInt as the default for the company.
    */
   public int getCompany() { return WebuiProperties.toInt(m_doc.getElement(SECTION + "company"), 0); }

   public void setCompany(int a_company) { m_doc.setElement(SECTION + "company", String.valueOf(a_company)); }

   public String getUser() { return m_doc.getElement(SECTION + "user"); }

   public void setUser(String a_user) { m_doc.setElement(SECTION + "user", a_user); }

   /**
    * Returns the decrypted form of what setPassword stored encrypted.
    */
   public String getPassword() { return WebuiProperties.decrypt(m_doc.getElement(SECTION + "password")); }

   public void setPassword(String a_password)
   {
      m_doc.setElement(SECTION + "password", PasswordEncryption.getEncryptionPassword(a_password));
   }
}
