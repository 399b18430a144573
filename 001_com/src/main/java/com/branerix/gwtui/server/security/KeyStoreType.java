package com.branerix.gwtui.server.security;

import java.io.File;
import java.util.Locale;

/**
 * The key store formats in use; the name is the JCA key store type.
 */
public enum KeyStoreType {
    JKS, PKCS12;

    /**
     * Returns the type of a key store file by its extension: .p12 and .pfx are PKCS12, all others JKS.
     */
    public static KeyStoreType valueOf(File a_file) {
        String name = a_file.getName().toLowerCase(Locale.ENGLISH);
        return name.endsWith(".p12") || name.endsWith(".pfx") ? PKCS12 : JKS;
    }
}
