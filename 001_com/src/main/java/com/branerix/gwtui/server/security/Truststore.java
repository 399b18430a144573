package com.branerix.gwtui.server.security;

import com.branerix.gwtui.server.ln.StoreEntry;

import java.io.File;
import java.io.IOException;
import java.security.KeyStoreException;
import java.util.List;

/**
 * A store of trusted CA certificates.
 */
public interface Truststore {
    /** Loads the store from its file; {@code true} if it could be read. */
    boolean load();

    /** Creates a new, empty store. */
    void build();

    /** Saves the store to its file. */
    void commit() throws IOException;

    /** The trusted certificates. */
    List<StoreEntry> getAllEntries();

    /** Imports the CA certificate of a PEM file. */
    Status importCertificate(File cerFile);

    /** Deletes the certificate of the entry. */
    Status deleteCaCertificate(StoreEntry cert) throws KeyStoreException;
}
