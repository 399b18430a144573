package com.branerix.gwtui.server.config;

/** A logical id (as used by ION and the LN UI links) mapped to an environment of webuiProperties.xml. */
public class LogicalId
{
   private final XmlDoc m_doc;
   private final String m_path;
   private final String m_name;

   LogicalId(XmlDoc a_doc, String a_path, String a_name)
   {
      m_doc = a_doc;
      m_path = a_path;
      m_name = a_name;
   }

   public String getName() { return m_name; }

   public String getEnvironment() { return m_doc.getAttribute(m_path + "/@environment"); }

   public void setEnvironment(String a_environment) { m_doc.setAttribute(m_path + "/@environment", a_environment); }
}
