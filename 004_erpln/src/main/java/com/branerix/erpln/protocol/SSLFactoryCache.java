/*
 * Hands out SSL socket factories for connections, building one TLS context per distinct set of key
 * and trust store settings and reusing it afterwards. The single shared instance guards its map
 * with the method lock, so concurrent callers with equal parameters get the same factory.
 * Parameters with neither store path set bypass the map and get the JVM default factory. Store
 * files are read as JKS from the file system, and any failure while loading or initialising is
 * logged and rethrown as a BaanConnectionException.
 */
package com.branerix.erpln.protocol;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

/**
 * Creates one SSLSocketFactory per set of store parameters and keeps it.
 * Without key and trust store the JVM's default factory is used.
 */
public class SSLFactoryCache
{
   private static final Logger LOG = ESAPI.getLogger(SSLFactoryCache.class);
   private static final SSLFactoryCache s_instance = new SSLFactoryCache();

   /**
    * Keyed by SSLStoreParameters value equality over all four fields, so two separately built but
    * equal objects share one entry; entries are never removed.
    */
   private final Map<SSLStoreParameters, SSLSocketFactory> m_factories = new HashMap<SSLStoreParameters, SSLSocketFactory>();

   private SSLFactoryCache()
   {
   }

   public static SSLFactoryCache getInstance()
   {
      return s_instance;
   }

   public synchronized SSLSocketFactory getSSLSocketFactory(SSLStoreParameters a_params) throws BaanConnectionException
   {
      // Only the two store paths decide this; passwords set without any store path still lead to
      // the default factory.
      if (a_params == null || (isEmpty(a_params.getKeyStore()) && isEmpty(a_params.getTrustStore())))
      {
         return (SSLSocketFactory) SSLSocketFactory.getDefault();
      }

      SSLSocketFactory factory = m_factories.get(a_params);
      if (factory == null)
      {
         try
         {
            // Without a key store kmf stays null, and likewise tmf without a trust store, so
            // either side can be configured alone.
            KeyManagerFactory kmf = null;
            if (!isEmpty(a_params.getKeyStore()))
            {
               KeyStore keyStore = loadStore(a_params.getKeyStore(), a_params.getKeyStorePassword());
               kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
               kmf.init(keyStore, toChars(a_params.getKeyStorePassword()));
            }
            TrustManagerFactory tmf = null;
            if (!isEmpty(a_params.getTrustStore()))
            {
               KeyStore trustStore = loadStore(a_params.getTrustStore(), a_params.getTrustStorePassword());
               tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
               tmf.init(trustStore);
            }
            SSLContext context = SSLContext.getInstance("TLS");
            // Null manager arrays make SSLContext fall back to the installed providers' defaults
            // for that side, and the null random source selects the default one.
            context.init(kmf == null ? null : kmf.getKeyManagers(), tmf == null ? null : tmf.getTrustManagers(), null);
            factory = context.getSocketFactory();
            // Cached only after every step succeeded; a failure leaves no entry, so the next call
            // with the same parameters tries again.
            m_factories.put(a_params, factory);
         }
         catch (Exception e)
         {
            LOG.error(Logger.EVENT_FAILURE, "Creating SSL socket factory failed", e);
            // The cause is kept and its message appended; code 1 is also what SockListener uses
            // when it cannot bind its port.
            throw new BaanConnectionException("Creating SSL socket factory failed: " + e.getMessage(), 1, e);
         }
      }
      return factory;
   }

   private static KeyStore loadStore(String a_path, String a_password) throws Exception
   {
      KeyStore store = KeyStore.getInstance("JKS");
      // try-with-resources closes the file even when load throws, for example on a wrong password.
      try (InputStream in = new FileInputStream(a_path))
      {
         store.load(in, toChars(a_password));
      }
      return store;
   }

   private static char[] toChars(String a_password)
   {
      // A null password is passed on as a null array rather than an empty one.
      return a_password == null ? null : a_password.toCharArray();
   }

   private static boolean isEmpty(String a_value)
   {
      return a_value == null || a_value.length() == 0;
   }
}
