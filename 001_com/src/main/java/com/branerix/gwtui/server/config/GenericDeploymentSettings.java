package com.branerix.gwtui.server.config;

import com.branerix.erpln.util.encryption.PasswordEncryption;

/**
 * The application server the workbench deployer deploys to, section &lt;workbenchdeployer&gt; of
 * webuiProperties.xml. setProperty and setPassword take the paths the deployer session names
 * (for example "workbenchdeployer/host"); passwords are stored encrypted.
 */
public class GenericDeploymentSettings
{
   private static final String SECTION = "workbenchdeployer/";

   private final XmlDoc m_doc;

   public GenericDeploymentSettings(XmlDoc a_doc)
   {
      m_doc = a_doc;
   }

   public String getDeployerUser() { return m_doc.getElement(SECTION + "deployer.user"); }

   public String getDeployerPassword()
   {
      return WebuiProperties.decrypt(m_doc.getElement(SECTION + "applicationserverdeployerpassword"));
   }

   public String getManagerPassword()
   {
      return WebuiProperties.decrypt(m_doc.getElement(SECTION + "applicationservermanagerpassword"));
   }

   /** @return the address of the application server, http://localhost when not configured */
   public String getHostAddress()
   {
      String host = m_doc.getElement(SECTION + "host");
      return host.isEmpty() ? "http://localhost" : host;
   }

   public String getLoginName() { return m_doc.getElement(SECTION + "login"); }

   /** @return the administration port, "" when not configured */
   public String getPort() { return m_doc.getElement(SECTION + "port"); }

   public void setPort(String a_port) { m_doc.setElement(SECTION + "port", a_port); }

   public void setProperty(String a_path, String a_value) { m_doc.setElement(a_path, a_value); }

   public void setPassword(String a_path, String a_password)
   {
      m_doc.setElement(a_path, PasswordEncryption.getEncryptionPassword(a_password));
   }
}
