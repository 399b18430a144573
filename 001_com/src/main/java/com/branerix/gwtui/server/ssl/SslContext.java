/*
 * Builds a TLS SSLContext from a key store and a trust store and hands it out as a context, a
 * socket factory or the JVM-wide default. setKeyStore and setTrustStore only keep the resulting
 * key and trust managers in fields. getContext, getSSLSocketFactory and setAsDefault then
 * initialize the one SSLContext with whatever managers are set at that moment, so stores must be
 * loaded first. A manager array that was never set stays null, which SSLContext.init treats as a
 * request for the installed defaults.
 */
package com.branerix.gwtui.server.ssl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Enumeration;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.owasp.esapi.codecs.Base64;

public class SslContext {

    private static final Logger LOG = ESAPI.getLogger(SslContext.class);

    private final String m_defaultKeyAlgorithm = KeyManagerFactory.getDefaultAlgorithm();

    private final String m_defaultTrustAlgorithm = TrustManagerFactory.getDefaultAlgorithm();

    private final SSLContext m_context;

    private KeyManager[] m_keyManagers;

    private TrustManager[] m_trustManagers;

    /**
     * Each call builds a separate instance with its own SSLContext; nothing is cached.
     */
    public static SslContext getInstance() {
        return new SslContext();
    }

    /**
     * Read a trust store into the context.
     *
     * @param inputStream
     *            stream with trust store
     * @return true on success
     */
    public boolean setTrustStore(InputStream inputStream) {
        boolean success = false;
        try {
            // The trust store type is fixed to JKS whatever the stream holds, and it is loaded
            // without a password.
            KeyStore trustStore = KeyStore.getInstance("jks");
            trustStore.load(inputStream, null);

            TrustManagerFactory tmFactory = TrustManagerFactory.getInstance(m_defaultTrustAlgorithm);
            tmFactory.init(trustStore);
            // Assigned only after load and init succeed, so a failed call keeps the managers from
            // an earlier successful call.
            m_trustManagers = tmFactory.getTrustManagers();

            LOG.info(Logger.EVENT_SUCCESS, showFirst(trustStore));
            success = true;
        } catch (IOException | GeneralSecurityException e) {
            LOG.error(Logger.EVENT_FAILURE, "setTrustStore fails", e);
        }

        return success;
    }

    /**
     * Setup the KeyStore from Base64-encoded data.
     *
     * @see #setKeyStore(InputStream, String, String)
     */
    public boolean setKeyStore(String keyStoreData, String keyStorePassword, String type) {
        // Decodes the Base64 text into bytes in memory and delegates, so the result and logging
        // match the stream overload.
        return setKeyStore(new ByteArrayInputStream(Base64.decode(keyStoreData)), keyStorePassword, type);
    }

    /**
     * Setup the KeyStore from configuration data, binary data
     *
     * @param inputStream
     *            KeyStore data (serialized)
     * @param keyStorePassword
     *            KeyStore password
     * @param type
     *            KeyStore type
     * @return true on success
     */
    public boolean setKeyStore(InputStream inputStream, String keyStorePassword, String type) {
        boolean success = false;

        // setup
        try {
            KeyStore keyStore = KeyStore.getInstance(type);
            // A null password throws NullPointerException here, which the catch below does not
            // handle.
            char[] password = keyStorePassword.toCharArray();
            keyStore.load(inputStream, password);

            // setup key-managers
            KeyManagerFactory kmfactory = KeyManagerFactory.getInstance(m_defaultKeyAlgorithm);
            // The same password unlocks the store and its private keys, so every key entry must
            // use the store password.
            kmfactory.init(keyStore, password);
            m_keyManagers = kmfactory.getKeyManagers();

            LOG.info(Logger.EVENT_SUCCESS, showFirst(keyStore));
            success = true;
        } catch (IOException | GeneralSecurityException e) {
            LOG.error(Logger.EVENT_FAILURE, "setKeyStore fails", e);
        }

        return success;
    }

    public SSLContext getContext() {
        try {
            // init runs on every call, so managers set after an earlier call take effect; if it
            // fails, the error is only logged and the context is returned as it stands.
            m_context.init(m_keyManagers, m_trustManagers, new SecureRandom());
        } catch (GeneralSecurityException e) {
            LOG.error(Logger.EVENT_FAILURE, "getContext() fails", e);
        }

        return m_context;
    }

    public SSLSocketFactory getSSLSocketFactory() {
        return getContext().getSocketFactory();
    }

    private SslContext() {
        try {
            // create the TLS context; key/trust managers are set later
            m_context = SSLContext.getInstance("TLS");
            LOG.info(Logger.EVENT_SUCCESS,
                    "Created; keyalg=" + m_defaultKeyAlgorithm + ", trustalg=" + m_defaultTrustAlgorithm);
        } catch (NoSuchAlgorithmException e) {
            // An unavailable TLS protocol becomes an unchecked exception, so no instance exists
            // without a context.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns the first alias, or an empty string for an empty store; the value is used only in
     * the success log message.
     */
    private static String showFirst(KeyStore keyStore) throws KeyStoreException {

        // get the alias (if any)
        Enumeration<String> aliases = keyStore.aliases();
        String firstAlias = "";
        if (aliases.hasMoreElements()) {
            firstAlias = aliases.nextElement();
        }

        return firstAlias;
    }

    /**
     * Sets this implementation as the default implementation for
     * {@link HttpsURLConnection} and for {@link SSLContext#getDefault()}
     */
    public void setAsDefault() {
        try {
            m_context.init(m_keyManagers, m_trustManagers, new SecureRandom());
            // Both defaults are process-wide, so later SSLContext.getDefault() callers and new
            // HttpsURLConnection objects use these managers; if init throws, neither default is
            // changed.
            SSLContext.setDefault(m_context);
            HttpsURLConnection.setDefaultSSLSocketFactory(m_context.getSocketFactory());
        } catch (GeneralSecurityException e) {
            LOG.error(Logger.EVENT_FAILURE, "getSSLSocketFactory fails", e);
        }
    }
}
