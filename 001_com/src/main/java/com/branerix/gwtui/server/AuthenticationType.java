package com.branerix.gwtui.server;

/**
 * Enumeration of various types of authentication the user can use.
 *
 */
public enum AuthenticationType
{
   /**
    * Simple authentication against the backend.
    */
   BACKEND { @Override public boolean isSecure() {return false;}},
   /**
    * Integrated Windows authentication.
    */
   SSO_IWA { @Override public boolean isSecure() {return true;}},
   /**
    * ADFS authentication.
    */
   SSO_ADFS { @Override public boolean isSecure() {return true;}},
   /**
    * HTTP digest authentication.
    */
   DIGEST { @Override public boolean isSecure() {return false;}};

   /**
    * True only for SSO_IWA and SSO_ADFS. BACKEND and DIGEST report false.
    */
   public abstract boolean isSecure();
}
