package com.branerix.gwtui.server.config;

/** The WebLogic target of the workbench deployer, section &lt;workbenchdeployer&gt;&lt;weblogic&gt; of webuiProperties.xml. */
public class WeblogicSettings
{
   private final XmlDoc m_doc;

   public WeblogicSettings(XmlDoc a_doc)
   {
      m_doc = a_doc;
   }

   public String getServerName() { return m_doc.getElement("workbenchdeployer/weblogic/servername"); }
}
