/*
 * Reads and writes the provisioning API values as plain text under provisioningapi/, plus a
 * numeric revision counter that updateRevision raises by one.
 */
package com.branerix.gwtui.server.config;

/**
 * The provisioning API (OAuth 1.0a consumer and the environment it provisions), section
 * &lt;provisioningapi&gt; of webuiProperties.xml. The revision changes with each saved change.
 */
public class ProvisioningApiSettings
{
   private static final String SECTION = "provisioningapi/";

   private final XmlDoc m_doc;

   public ProvisioningApiSettings(XmlDoc a_doc)
   {
      m_doc = a_doc;
   }

   public String getConsumerKey() { return m_doc.getElement(SECTION + "consumerkey"); }

   public void setConsumerKey(String a_key) { m_doc.setElement(SECTION + "consumerkey", a_key); }

   public String getConsumerSecret() { return m_doc.getElement(SECTION + "consumersecret"); }

   public void setConsumerSecret(String a_secret) { m_doc.setElement(SECTION + "consumersecret", a_secret); }

   public String getEnvironment() { return m_doc.getElement(SECTION + "environment"); }

   public void setEnvironment(String a_environment) { m_doc.setElement(SECTION + "environment", a_environment); }

   public long getRevision()
   {
      String revision = m_doc.getElement(SECTION + "revision");
      // An empty value counts as revision 0. Text that is not a decimal long makes Long.parseLong
      // throw NumberFormatException.
      return revision.isEmpty() ? 0L : Long.parseLong(revision);
   }

   /**
    * Reads the current revision and writes it back plus one: an empty value becomes 1, then 1
    * becomes 2.
    */
   public void updateRevision() { m_doc.setElement(SECTION + "revision", String.valueOf(getRevision() + 1)); }
}
