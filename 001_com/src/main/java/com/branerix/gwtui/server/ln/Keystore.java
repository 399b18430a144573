package com.branerix.gwtui.server.ln;

import com.branerix.gwtui.server.security.CertPrincipal;

import java.io.IOException;

/**
 * A store holding one key pair for its host plus trusted certificates of peers. Callers load it,
 * or build it when load returns false. They then exchange certificates with setCertificate and
 * save with commit.
 */
public interface Keystore {

	/**
	 * Loads a valid key store instance from the underlying storage.
	 * 
	 * @return <code>true</code> if the key store file could be loaded and a
	 *         valid key is available.
	 * @throws IOException 
	 */
	boolean load() throws IOException;

	/**
	 * Creates a new instance of key store.
	 * 
	 * @param subject
	 *            if not specified, the subject name will be the hostname of the
	 *            key store.
	 */
	void build(CertPrincipal... subject);

	/**
	 * Saves the key store to the underlying storage.
	 * 
	 * @throws IOException
	 */
	void commit() throws IOException;

	/**
	 * Creates a backup of the underlying key store file.
	 * 
	 * @return the name of the backup file.
	 * @throws IOException 
	 */
	String backup() throws IOException;

	/**
	 * Returns the key pair & certificate chain that matches the hostname.
	 * 
	 * @return the single {@link StoreEntry} that matches the hostname, if
	 *         multiple matches exist, one of them is returned.
	 */
	StoreEntry getKey();

	/**
	 * Puts the certificate of the key of the other key store into this key
	 * store.
	 * 
	 * @param other
	 *            the key store whose key certificate is added to this key
	 *            store.
	 * @return <code>true</code> if the certificate was added.
	 */
	boolean setCertificate(Keystore other);
}
