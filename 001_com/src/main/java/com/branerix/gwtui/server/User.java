/*
 * Holds a user's name, display name, UPN, tenant, password, roles and last response text. It
 * caches the string returned by toString, which the constructor and setTenant rebuild, and it
 * derives the user's directory from the tenant and name.
 */
package com.branerix.gwtui.server;

import com.branerix.gwtui.server.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * The user.
 */
public class User {

  private final String m_name;
  private final String m_displayName;
  private final String m_upn;
  private String m_password = "";
  private String m_tenant = "";
  private Set<String> m_securityRoles = new HashSet<String>();
  private String m_response = "";
  private String m_toString;

  public User(String a_name, String a_displayName) {
    m_name = a_name;
    m_displayName = a_displayName;
    // The UPN is copied from the display name, so with the one-argument constructor the name,
    // display name and UPN are all equal.
    m_upn = a_displayName;

    updateFields();
  }

  public User(String a_name) {
    this(a_name, a_name);
  }

  public String getName() {
    return m_name;
  }

  public String getUpn() {
    return m_upn;
  }

  public String getPassword() {
    return m_password;
  }

  public void setPassword(String a_password) {
    m_password = a_password;
  }

  public void setTenant(String a_tenant) {

    assert (a_tenant != null);

    m_tenant = a_tenant;
    // Only the tenant change rebuilds the cached string after construction; no other setter
    // touches it.
    updateFields();
  }

  public String getTenant() {
    return m_tenant;
  }

  public boolean hasSecurityRole(String a_securityRole) {
    return m_securityRoles.contains(a_securityRole);
  }

  public void setSecurityRoles(Set<String> a_securityRoles) {
    // Keeps the caller's set itself, so later changes to that set show up in hasSecurityRole.
    m_securityRoles = a_securityRoles;
  }

  public String getDisplayName() {
    return m_displayName;
  }

  private void updateFields() {

    if (m_tenant.isEmpty()) {

      if (m_name.equals(m_upn)) {
        m_toString = m_name;
      } else {
        m_toString = m_name + " (" + m_upn + ")";
      }
    } else {
      m_toString = "'" + m_displayName + "'@" + m_tenant;
    }
  }

  public void setResponse(String a_response) {

    assert (a_response != null);

    m_response = a_response;
  }

  public String getResponse() {
    return m_response;
  }

  @Override
  public String toString() {
    return m_toString;
  }

  /**
   * Without a tenant the path is the UPN alone; otherwise it is tenant/name, e.g. "t1/ann".
   * FileUtil.getFile resolves that path against the parent.
   */
  public File getDirectory(File a_parent) throws IOException {

    String userPath;

    if (StringUtils.isEmpty(m_tenant)) {
      userPath = m_upn;
    } else {
      userPath = m_tenant + "/" + m_name;
    }

    return FileUtil.getFile(a_parent, userPath);
  }
}
