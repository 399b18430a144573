/*
 * Reads and writes the attribute service client settings as elements under attributeservice/ in
 * the shared XmlDoc. Nothing is cached, so each getter reads the document again and sees the
 * latest value any holder of the same XmlDoc has set.
 */
package com.branerix.gwtui.server.config;

import com.branerix.erpln.util.encryption.PasswordEncryption;
import com.branerix.gwtui.server.ifs.HasAttrServiceConfig;

/** The IFS attribute service client, section &lt;attributeservice&gt; of webuiProperties.xml. */
public class AttributeServiceSettings implements HasAttrServiceConfig
{
   private static final String SECTION = "attributeservice/";

   private final XmlDoc m_doc;

   public AttributeServiceSettings(XmlDoc a_doc)
   {
      m_doc = a_doc;
   }

   @Override
   public String getEndpoint() { return m_doc.getElement(SECTION + "endpoint"); }

   public void setEndpoint(String a_endpoint) { m_doc.setElement(SECTION + "endpoint", a_endpoint); }

   @Override
   public String getEditableEndpoint() { return m_doc.getElement(SECTION + "editableendpoint"); }

   public void setEditableEndpoint(String a_endpoint) { m_doc.setElement(SECTION + "editableendpoint", a_endpoint); }

   @Override
   public String getClientKeystore() { return m_doc.getElement(SECTION + "clientkeystore"); }

   public void setClientKeystore(String a_keystore) { m_doc.setElement(SECTION + "clientkeystore", a_keystore); }

   @Override
   public String getUser() { return m_doc.getElement(SECTION + "user"); }

   public void setUser(String a_user) { m_doc.setElement(SECTION + "user", a_user); }

   /**
    * The value is stored encrypted: the setter encrypts it with PasswordEncryption, and the getter
    * must decrypt it here, so the two calls have to stay paired.
    */
   @Override
   public String getPassword() { return WebuiProperties.decrypt(m_doc.getElement(SECTION + "password")); }

   public void setPassword(String a_password)
   {
      m_doc.setElement(SECTION + "password", PasswordEncryption.getEncryptionPassword(a_password));
   }
}
