package com.branerix.gwtui.server.ln;

import java.io.File;
import java.io.IOException;

import javax.resource.ResourceException;

/**
 * Lifecycle: open, then checkPermissions, getKeystore and putKeystore, then close.
 * JcaAccessor.putKeystore writes to the path found by getKeystore, so getKeystore must come first.
 */
public interface KeystoreAccessor {

	/**
	 * Sets up the required environment to communicate with the LN system.
	 * 
	 * @throws ResourceException
	 */
	void open() throws ResourceException;

	/**
	 * Verifies that write access is granted for the current user on the LN
	 * system.
	 */
	void checkPermissions();

	/**
	 * Downloads the key store from the LN system to a local file.
	 * 
	 * @param localFile
	 * @return the password of the key store
	 * @throws IOException
	 */
	String getKeystore(File localFile) throws IOException;

	/**
	 * Uploads a local key store to the LN system.
	 * 
	 * @param localFile
	 * @param password
	 * @throws IOException
	 */
	void putKeystore(File localFile, String password) throws IOException;

	/**
	 * Cleans up resources.
	 */
	void close();
}
