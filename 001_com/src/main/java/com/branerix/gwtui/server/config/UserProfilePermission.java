package com.branerix.gwtui.server.config;

/** Whether a user may still edit user profiles when profile editing is prohibited for all. */
public class UserProfilePermission
{
   private String m_userName = "";
   private boolean m_userProfileEditingAllowed;

   public UserProfilePermission()
   {
   }

   public UserProfilePermission(String a_userName, boolean a_userProfileEditingAllowed)
   {
      m_userName = a_userName;
      m_userProfileEditingAllowed = a_userProfileEditingAllowed;
   }

   public String getUserName() { return m_userName; }
   public void setUserName(String a_userName) { m_userName = a_userName == null ? "" : a_userName; }

   public boolean isUserProfileEditingAllowed() { return m_userProfileEditingAllowed; }
   public void setUserProfileEditingAllowed(boolean a_allowed) { m_userProfileEditingAllowed = a_allowed; }

   /** @return true when no user is named */
   public boolean isEmpty() { return m_userName.isEmpty(); }
}
