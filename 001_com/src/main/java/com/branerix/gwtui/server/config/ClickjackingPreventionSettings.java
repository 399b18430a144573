package com.branerix.gwtui.server.config;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Clickjacking prevention: the web UI may only be framed by the trusted host, section
 * &lt;clickjackingprevention&gt; of webuiProperties.xml.
 */
public class ClickjackingPreventionSettings
{
   private static final String SECTION = "clickjackingprevention/";

   private final XmlDoc m_doc;

   public ClickjackingPreventionSettings(XmlDoc a_doc)
   {
      m_doc = a_doc;
   }

   public boolean isClickJackingPreventionEnabled() { return Boolean.parseBoolean(m_doc.getElement(SECTION + "enabled")); }

   public String getClickJackingPreventionTrustedHostURL() { return m_doc.getElement(SECTION + "trustedhosturl"); }

   /**
    * @throws IllegalArgumentException when prevention is enabled and the trusted host is not a URL
    */
   public void setClickJackingPrevention(String a_trustedHostURL, boolean a_enabled)
   {
      if (a_enabled)
      {
         try
         {
            new URL(a_trustedHostURL);
         }
         catch (MalformedURLException ex)
         {
            throw new IllegalArgumentException(a_trustedHostURL, ex);
         }
      }
      m_doc.setElement(SECTION + "enabled", String.valueOf(a_enabled));
      m_doc.setElement(SECTION + "trustedhosturl", a_trustedHostURL);
   }
}
