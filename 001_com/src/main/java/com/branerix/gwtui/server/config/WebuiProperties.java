package com.branerix.gwtui.server.config;

import com.branerix.erpln.util.encryption.PasswordEncryption;
import com.branerix.gwtui.server.AuthenticationType;
import com.branerix.gwtui.server.ConfigurationException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The configuration of the web UI, file webuiProperties.xml in the configuration folder:
 *
 * <pre>
 * &lt;webui&gt;
 *   &lt;general&gt; adminpassword, webtopconfig, cloud.synchronizer.enabled (written by the installer),
 *              cloud.enabled, trace, httpsessiontimeout (s), jcareplytimeout (ms), farmtenant &lt;/general&gt;
 *   &lt;environments&gt;&lt;environment name=".."&gt; host, port, bse, bshell, command, activation, ... &lt;/environment&gt;&lt;/environments&gt;
 *   &lt;logicalids/&gt; &lt;login/&gt; &lt;help/&gt; &lt;attributeservice/&gt; &lt;provisioningapi/&gt; &lt;clientservice/&gt;
 *   &lt;clickjackingprevention/&gt; &lt;workbenchdeployer/&gt; &lt;synchronizer/&gt;
 * &lt;/webui&gt;
 * </pre>
 *
 * A missing file reads as an empty configuration. Environments are read on construction and
 * written back by save(File); the settings sections read and write the document directly.
 */
public class WebuiProperties
{
   private static final String ROOT = "webui";
   private static final String GENERAL = "general/";
   private static final String ENVIRONMENTS = "environments";

   private final XmlDoc m_doc;
   private final List<Environment> m_environments = new ArrayList<Environment>();

   public WebuiProperties(File a_file) throws ConfigurationException
   {
      m_doc = a_file.exists() ? XmlDoc.parseFrom(a_file) : XmlDoc.create(ROOT, a_file);
      readEnvironments();
   }

   public void save(File a_file) throws ConfigurationException
   {
      writeEnvironments();
      m_doc.save(a_file);
   }

   //
   // Settings sections:
   //

   public LoginSettings getLoginSettings() { return new LoginSettings(m_doc); }

   public HelpSettings getHelpSettings() { return new HelpSettings(m_doc); }

   public AttributeServiceSettings getAttrServiceSettings() { return new AttributeServiceSettings(m_doc); }

   public ProvisioningApiSettings getProvisioningApiSettings() { return new ProvisioningApiSettings(m_doc); }

   public ClientServiceSettings getClientServiceSettings() { return new ClientServiceSettings(m_doc); }

   public ClickjackingPreventionSettings getClickjackingPreventionSettings() { return new ClickjackingPreventionSettings(m_doc); }

   public GenericDeploymentSettings getGenericDeploymentSettings() { return new GenericDeploymentSettings(m_doc); }

   public WebsphereSettings getWebsphereSettings() { return new WebsphereSettings(m_doc); }

   public WeblogicSettings getWeblogicSettings() { return new WeblogicSettings(m_doc); }

   public SynchronizerConfig getSynchronizerConfig() { return new SynchronizerConfig(m_doc); }

   public LogicalIdAccessor getLogicalIdAccessor() { return new LogicalIdAccessor(m_doc); }

   public AuthenticationType getAuthenticationType() { return getLoginSettings().getAuthenticationType(); }

   //
   // General scalars:
   //

   /** Multi-tenant cloud installation. */
   public boolean isCloudEnabled() { return Boolean.parseBoolean(m_doc.getElement(GENERAL + "cloud.enabled")); }

   public boolean isTrace() { return Boolean.parseBoolean(m_doc.getElement(GENERAL + "trace")); }

   public void setTrace(boolean a_trace) { m_doc.setElement(GENERAL + "trace", String.valueOf(a_trace)); }

   /** @return the HTTP session timeout in seconds, 0 when the application server's applies */
   public int getHttpSessionTimeout() { return toInt(m_doc.getElement(GENERAL + "httpsessiontimeout"), 0); }

   /** @return the reply timeout of the connector in milliseconds, 0 for its default */
   public int getJcaReplyTimeout() { return toInt(m_doc.getElement(GENERAL + "jcareplytimeout"), 0); }

   /** @return the tenant of the farm (cloud), "" if none */
   public String getFarmTenant() { return m_doc.getElement(GENERAL + "farmtenant"); }

   /** @return the configuration folder of a Webtop installation to import, "" if none */
   public String getWebtopPath() { return m_doc.getElement(GENERAL + "webtopconfig"); }

   public void clearWebtopPath() { m_doc.setElement(GENERAL + "webtopconfig", ""); }

   /** @return the admin console's password (plain text; stored encrypted by the installer), "" when none is set */
   public String getAdminPassword() { return decrypt(m_doc.getElement(GENERAL + "adminpassword")); }

   public void setAdminPassword(String a_password) { m_doc.setElement(GENERAL + "adminpassword", PasswordEncryption.getEncryptionPassword(a_password)); }

   //
   // Environments:
   //

   /** @return the environments in the order of the file */
   public List<Environment> getEnvironments() { return m_environments; }

   /** @return the environments sorted by name */
   public List<Environment> getOrderedEnvironments()
   {
      List<Environment> ordered = new ArrayList<Environment>(m_environments);
      Collections.sort(ordered, new Comparator<Environment>()
      {
         @Override
         public int compare(Environment a_one, Environment a_two)
         {
            return a_one.getName().compareToIgnoreCase(a_two.getName());
         }
      });
      return ordered;
   }

   /** @return the environment or null if there is none of that name */
   public Environment getNamedEnvironment(String a_name)
   {
      for (Environment environment : m_environments)
      {
         if (environment.getName().equals(a_name))
         {
            return environment;
         }
      }
      return null;
   }

   public Environment createEnvironment(String a_name)
   {
      Environment environment = new Environment(a_name);
      m_environments.add(environment);
      return environment;
   }

   public void removeEnvironment(String a_name)
   {
      Environment environment = getNamedEnvironment(a_name);
      if (environment != null)
      {
         m_environments.remove(environment);
      }
   }

   private void readEnvironments()
   {
      Element environments = m_doc.getElementNode(ENVIRONMENTS);
      if (environments == null)
      {
         return;
      }
      for (Node node = environments.getFirstChild(); node != null; node = node.getNextSibling())
      {
         if (node instanceof Element && node.getNodeName().equals("environment"))
         {
            String path = ENVIRONMENTS + "/environment[@name=" + quote(((Element) node).getAttribute("name")) + "]/";
            Environment environment = new Environment(((Element) node).getAttribute("name"));
            environment.setHost(m_doc.getElement(path + "host"));
            environment.setPort(toInt(m_doc.getElement(path + "port"), environment.getPort()));
            environment.setBse(m_doc.getElement(path + "bse"));
            environment.setBshell(m_doc.getElement(path + "bshell"));
            environment.setCommand(m_doc.getElement(path + "command"));
            if (!m_doc.getElement(path + "activation").isEmpty())
            {
               environment.setActivation(m_doc.getElement(path + "activation"));
            }
            environment.setDaemonDir(m_doc.getElement(path + "daemondir"));
            environment.setUserName(m_doc.getElement(path + "username"));
            environment.setPassword(decrypt(m_doc.getElement(path + "password")));
            environment.setUseUpn(Boolean.parseBoolean(m_doc.getElement(path + "useupn")));
            environment.setSysmess(Boolean.parseBoolean(m_doc.getElement(path + "sysmess")));
            environment.setSysmessPoll(toInt(m_doc.getElement(path + "sysmesspoll"), environment.getSysmessPoll()));
            environment.setInContextNavigatorApp(Boolean.parseBoolean(m_doc.getElement(path + "incontext.navigator")));
            environment.setInContextOdmApp(Boolean.parseBoolean(m_doc.getElement(path + "incontext.odm")));
            m_environments.add(environment);
         }
      }
   }

   private void writeEnvironments()
   {
      m_doc.remove(ENVIRONMENTS);
      m_doc.setElement(ENVIRONMENTS, "");
      Element environments = m_doc.getElementNode(ENVIRONMENTS);
      for (Environment environment : m_environments)
      {
         Element element = m_doc.getDocument().createElement("environment");
         element.setAttribute("name", environment.getName());
         environments.appendChild(element);
         add(element, "host", environment.getHost());
         add(element, "port", String.valueOf(environment.getPort()));
         add(element, "bse", environment.getBse());
         add(element, "bshell", environment.getBshell());
         add(element, "command", environment.getCommand());
         add(element, "activation", environment.getActivation());
         add(element, "daemondir", environment.getDaemonDir());
         add(element, "username", environment.getUserName());
         add(element, "password", PasswordEncryption.getEncryptionPassword(environment.getPassword()));
         add(element, "useupn", String.valueOf(environment.isUseUpn()));
         add(element, "sysmess", String.valueOf(environment.getSysmess()));
         add(element, "sysmesspoll", String.valueOf(environment.getSysmessPoll()));
         add(element, "incontext.navigator", String.valueOf(environment.hasInContextNavigatorApp()));
         add(element, "incontext.odm", String.valueOf(environment.hasInContextOdmApp()));
      }
   }

   private void add(Element a_parent, String a_name, String a_value)
   {
      Element child = m_doc.getDocument().createElement(a_name);
      child.setTextContent(a_value);
      a_parent.appendChild(child);
   }

   //
   // Helpers of the settings sections:
   //

   /** @return the value as an XPath string literal */
   static String quote(String a_value)
   {
      return a_value.indexOf('\'') < 0 ? "'" + a_value + "'" : "\"" + a_value + "\"";
   }

   static int toInt(String a_value, int a_default)
   {
      try
      {
         return a_value.isEmpty() ? a_default : Integer.parseInt(a_value.trim());
      }
      catch (NumberFormatException ex)
      {
         return a_default;
      }
   }

   /** @return the plain text of a password stored with PasswordEncryption, "" when none is stored */
   static String decrypt(String a_stored)
   {
      return a_stored.isEmpty() ? "" : PasswordEncryption.getDecryptedPasswords(a_stored);
   }
}
