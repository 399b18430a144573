package com.branerix.gwtui.shared;

/**
 * The kinds of node of the DEM menu, named as the backend names the node elements
 * (upper-cased), plus the kinds the server derives from them (LOCAL_APP, MESSAGE).
 */
public enum NodeType {
    USER, ROLE, PROCESS, SUPPORT_APP, APPLICATION, APP_BY_SUPPORT_APP, FILE_BASED, MANUAL, URL, DEMHELP,
    LOCAL_APP, MESSAGE;

    /**
     * The node type of a DEM menu element name (any case, '.' taken as '_'); null for an unknown name.
     */
    public static NodeType toEnum(String a_elementName) {
        if (a_elementName == null) {
            return null;
        }
        try {
            return valueOf(a_elementName.toUpperCase().replace('.', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
