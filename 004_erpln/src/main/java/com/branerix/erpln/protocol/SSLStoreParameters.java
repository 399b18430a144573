/*
 * Value object naming the JKS key store and trust store files and their passwords. equals and
 * hashCode both cover all four fields, which makes an instance usable as the map key in
 * SSLFactoryCache. Because the setters change fields that feed hashCode, an instance must not be
 * modified after it has been used as a key, or the cached factory can no longer be found under it.
 */
package com.branerix.erpln.protocol;

import java.util.Objects;

/**
 * Key store and trust store (JKS) used for SSL connections.
 * Equal parameters share one SSLSocketFactory in the SSLFactoryCache.
 */
public class SSLStoreParameters
{
   private String m_keyStore;
   private String m_keyStorePassword;
   private String m_trustStore;
   private String m_trustStorePassword;

   public String getKeyStore()
   {
      return m_keyStore;
   }

   public void setKeyStore(String a_path)
   {
      m_keyStore = a_path;
   }

   public String getKeyStorePassword()
   {
      return m_keyStorePassword;
   }

   public void setKeyStorePassword(String a_password)
   {
      m_keyStorePassword = a_password;
   }

   public String getTrustStore()
   {
      return m_trustStore;
   }

   public void setTrustStore(String a_path)
   {
      m_trustStore = a_path;
   }

   public String getTrustStorePassword()
   {
      return m_trustStorePassword;
   }

   public void setTrustStorePassword(String a_password)
   {
      m_trustStorePassword = a_password;
   }

   @Override
   public boolean equals(Object a_other)
   {
      if (this == a_other)
      {
         return true;
      }
      if (!(a_other instanceof SSLStoreParameters))
      {
         return false;
      }
      SSLStoreParameters other = (SSLStoreParameters) a_other;
      // Objects.equals counts two nulls as equal, so fields left unset on both sides match.
      return Objects.equals(m_keyStore, other.m_keyStore)
            && Objects.equals(m_keyStorePassword, other.m_keyStorePassword)
            && Objects.equals(m_trustStore, other.m_trustStore)
            && Objects.equals(m_trustStorePassword, other.m_trustStorePassword);
   }

   @Override
   public int hashCode()
   {
      return Objects.hash(m_keyStore, m_keyStorePassword, m_trustStore, m_trustStorePassword);
   }
}
