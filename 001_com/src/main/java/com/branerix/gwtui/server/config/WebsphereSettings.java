package com.branerix.gwtui.server.config;

/** The WebSphere target of the workbench deployer, section &lt;workbenchdeployer&gt;&lt;websphere&gt; of webuiProperties.xml. */
public class WebsphereSettings
{
   private static final String SECTION = "workbenchdeployer/websphere/";

   private final XmlDoc m_doc;

   public WebsphereSettings(XmlDoc a_doc)
   {
      m_doc = a_doc;
   }

   public String getServerName() { return m_doc.getElement(SECTION + "servername"); }

   public String getCell() { return m_doc.getElement(SECTION + "cell"); }

   public String getNode() { return m_doc.getElement(SECTION + "node"); }

   /** @return whether WebSphere is a Network Deployment installation */
   public Boolean isND() { return Boolean.valueOf(m_doc.getElement(SECTION + "is.nd")); }

   /** @return the application server target (Network Deployment) */
   public String getASTarget() { return m_doc.getElement(SECTION + "as.target"); }

   /** @return the web server target (Network Deployment), "" if none */
   public String getWSTarget() { return m_doc.getElement(SECTION + "ws.target"); }

   /** @param a_path a path the deployer session names, for example "workbenchdeployer/websphere/cell" */
   public void setProperty(String a_path, String a_value) { m_doc.setElement(a_path, a_value); }
}
