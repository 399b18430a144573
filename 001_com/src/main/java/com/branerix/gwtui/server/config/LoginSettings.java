/*
 * Reads and writes the log-on section through the private get and set helpers, which prefix every
 * name with login/. Most values pass through as plain text. The authentication type, HTTPS port,
 * SAML binding and editing flag are converted on the way and fall back to defaults when empty. The
 * keystore password is encrypted on write and decrypted on read. User profile permissions are user
 * elements under userprofilepermissions, keyed by their name attribute.
 */
package com.branerix.gwtui.server.config;

import com.branerix.erpln.util.encryption.PasswordEncryption;
import com.branerix.gwtui.server.AuthenticationType;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** The log-on settings, section &lt;login&gt; of webuiProperties.xml. */
public class LoginSettings
{
   private static final String LOGIN = "login/";
   private static final String PERMISSIONS = LOGIN + "userprofilepermissions";

   private final XmlDoc m_doc;

   public LoginSettings(XmlDoc a_doc)
   {
      m_doc = a_doc;
   }

   private String get(String a_name) { return m_doc.getElement(LOGIN + a_name); }

   private void set(String a_name, String a_value) { m_doc.setElement(LOGIN + a_name, a_value); }

   /** @return the configured authentication, BACKEND when none is configured */
   public AuthenticationType getAuthenticationType()
   {
      String type = get("authenticationtype");
      // The stored text must be an exact constant name, as setAuthenticationType writes it with
      // name(). Any other text, such as a lowercase name, makes valueOf throw
      // IllegalArgumentException.
      return type.isEmpty() ? AuthenticationType.BACKEND : AuthenticationType.valueOf(type);
   }

   public void setAuthenticationType(AuthenticationType a_authType) { set("authenticationtype", a_authType.name()); }

   /**
    * 8443 is handed to toInt as the default for the stored text.
    */
   public int getHttpsPort() { return WebuiProperties.toInt(get("httpsport"), 8443); }

   public void setHttpsPort(int a_httpsPort) { set("httpsport", String.valueOf(a_httpsPort)); }

   public String getDefaultEnvironment() { return get("defaultenvironment"); }

   public void setDefaultEnvironment(String a_environmentName) { set("defaultenvironment", a_environmentName); }

   /** @return the URL of the web application as the users reach it, "" when not configured */
   public String getApplicationUrl() { return get("applicationurl"); }

   public void setApplicationUrl(String a_url) { set("applicationurl", a_url); }

   public String getIfsWebService() { return get("ifs.webservice"); }

   public void setIfsWebService(String a_webservice) { set("ifs.webservice", a_webservice); }

   public String getIfsApplicationName() { return get("ifs.applicationname"); }

   public void setIfsApplicationName(String a_applicationName) { set("ifs.applicationname", a_applicationName); }

   public String getIfsApplicationDescription() { return get("ifs.applicationdescription"); }

   public void setIfsApplicationDescription(String a_description) { set("ifs.applicationdescription", a_description); }

   public String getIfsCookieDomain() { return get("ifs.cookiedomain"); }

   public void setIfsCookieDomain(String a_domain) { set("ifs.cookiedomain", a_domain); }

   public String getIfsCookieName() { return get("ifs.cookiename"); }

   public void setIfsCookieName(String a_name) { set("ifs.cookiename", a_name); }

   public String getIfsRelyingPartyId() { return get("ifs.relyingpartyid"); }

   public void setIfsRelyingPartyId(String a_id) { set("ifs.relyingpartyid", a_id); }

   /**
    * Reads back the encrypted form that setFedletKeystorePassword writes.
    */
   public String getFedletKeystorePassword() { return WebuiProperties.decrypt(get("fedletkeystorepassword")); }

   public void setFedletKeystorePassword(String a_password)
   {
      set("fedletkeystorepassword", PasswordEncryption.getEncryptionPassword(a_password));
   }

   /** @return the SAML binding of the authentication request, HTTP-Redirect when none is configured */
   public String getSamlReqBinding()
   {
      String binding = get("saml.reqbinding");
      // An empty value gives the HTTP-Redirect binding URN; any stored text is returned unchecked.
      return binding.isEmpty() ? "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect" : binding;
   }

   //
   // User profile editing:
   //

   public boolean isUserProfileEditingProhibited() { return Boolean.parseBoolean(get("userprofileseditingprohibited")); }

   /**
    * Writes true or false. The reader uses Boolean.parseBoolean, so only a case-insensitive true
    * prohibits editing.
    */
   public void setUserProfilesEditingProhibited(boolean a_prohibited)
   {
      set("userprofileseditingprohibited", String.valueOf(a_prohibited));
   }

   public List<UserProfilePermission> getUserProfilePermissions()
   {
      List<UserProfilePermission> permissions = new ArrayList<UserProfilePermission>();
      Element parent = m_doc.getElementNode(PERMISSIONS);
      if (parent != null)
      {
         for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
         {
            // Every element child is taken, whatever its name. DOM getAttribute gives an empty
            // string for an absent attribute, so a missing name reads as empty and a missing
            // editingallowed reads as false.
            if (node instanceof Element)
            {
               Element user = (Element) node;
               permissions.add(new UserProfilePermission(user.getAttribute("name"),
                     Boolean.parseBoolean(user.getAttribute("editingallowed"))));
            }
         }
      }
      return permissions;
   }

   /** @return the permission of the user; one that allows nothing when the user has none */
   public UserProfilePermission getUserProfilePermission(String a_userName)
   {
      // Scans the whole list on each call and returns the first entry whose name equals the given
      // one, case-sensitively.
      for (UserProfilePermission permission : getUserProfilePermissions())
      {
         if (permission.getUserName().equals(a_userName))
         {
            return permission;
         }
      }
      // The default permission is only returned, not stored, so the document is left unchanged.
      return new UserProfilePermission(a_userName, false);
   }

   /** Adds or replaces the permission of the user it names. */
   public void setUserProfilePermission(UserProfilePermission a_permission)
   {
      // String.valueOf writes editingallowed as true or false, which is the text
      // getUserProfilePermissions parses back.
      m_doc.setAttribute(permissionPath(a_permission) + "/@editingallowed",
            String.valueOf(a_permission.isUserProfileEditingAllowed()));
   }

   public void deleteUserProfilePermission(UserProfilePermission a_permission)
   {
      // The permission's editing value plays no part; the entry is chosen by user name only.
      m_doc.remove(permissionPath(a_permission));
   }

   private static String permissionPath(UserProfilePermission a_permission)
   {
      return PERMISSIONS + "/user[@name=" + WebuiProperties.quote(a_permission.getUserName()) + "]";
   }
}
