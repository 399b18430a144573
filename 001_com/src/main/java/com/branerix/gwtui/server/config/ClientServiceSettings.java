/*
 * Maps the client service flag, consumer key and consumer secret to elements under clientservice/
 * in the shared XmlDoc, with no cached state.
 */
package com.branerix.gwtui.server.config;

/** The LN web service for clients (OAuth 1.0a consumer), section &lt;clientservice&gt; of webuiProperties.xml. */
public class ClientServiceSettings
{
   private static final String SECTION = "clientservice/";

   private final XmlDoc m_doc;

   public ClientServiceSettings(XmlDoc a_doc)
   {
      m_doc = a_doc;
   }

   /**
    * parseBoolean gives true only for "true" in any case; any other text, or a missing element,
    * reads as disabled.
    */
   public boolean isEnabled() { return Boolean.parseBoolean(m_doc.getElement(SECTION + "enabled")); }

   public void setEnabled(boolean a_enabled) { m_doc.setElement(SECTION + "enabled", String.valueOf(a_enabled)); }

   public String getConsumerKey() { return m_doc.getElement(SECTION + "consumerkey"); }

   public void setConsumerKey(String a_key) { m_doc.setElement(SECTION + "consumerkey", a_key); }

   public String getConsumerSecret() { return m_doc.getElement(SECTION + "consumersecret"); }

   public void setConsumerSecret(String a_secret) { m_doc.setElement(SECTION + "consumersecret", a_secret); }
}
