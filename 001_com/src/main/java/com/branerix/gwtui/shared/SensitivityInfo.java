/*
 * Holds a serializable label with a foreground and background color, all kept as plain strings.
 */
package com.branerix.gwtui.shared;

import java.io.Serializable;

/**
 * Sensitivity info.
 */
public class SensitivityInfo implements Serializable {

    private String m_label;
    private String m_foregroundColor;
    private String m_backgroundColor;

    /**
     * Constructor.
     */
    public SensitivityInfo(final String a_label, final String a_foregroundColor, final String a_backgroundColor) {
        // The strings are stored as given, with no parsing or checks of the color values.
        m_label = a_label;
        m_foregroundColor = a_foregroundColor;
        m_backgroundColor = a_backgroundColor;
    }

    /**
     * Constructor.
     */
    protected SensitivityInfo() {
    }

    /**
     * Get label.
     */
    public String getLabel() {
        return m_label;
    }

    /**
     * Get foreground color.
     */
    public String getForegroundColor() {
        return m_foregroundColor;
    }

    /**
     * Get background color.
     */
    public String getBackgroundColor() {
        // Returns null when the protected constructor was used.
        return m_backgroundColor;
    }
}
