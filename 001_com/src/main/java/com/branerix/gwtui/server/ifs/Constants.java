package com.branerix.gwtui.server.ifs;

/**
 * Constants used only by classes within this package.
 */
public final class Constants {
    /** Key for the saml map holder. */
    public static final String SAML_MAP = "SamlMap";
}
