/*
 * Lists the high-contrast modes, each with the icon color name stored for it, numbered from one
 * and parsed by name.
 */
package com.branerix.component.shared;

public enum HighContrast {
    NONE("WHITE"),
    BLACK("WHITE"),
    WHITE("BLACK");

    private String m_iconColor;

    HighContrast(String iconColor) {
        m_iconColor = iconColor;
    }

    public int enumValue() {
        return ordinal() + 1;
    }

    public static HighContrast strToEnum(String value) {

        // Null or unknown names fall back to NONE.
        try {
            return HighContrast.valueOf(value.toUpperCase());
        } catch (Exception ex) {
            return HighContrast.NONE;
        }
    }

    public String getIconColor() {
        return m_iconColor;
    }
}
