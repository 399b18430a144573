/*
 * Lists two background styles. toEnum accepts only the exact constant name, so null, lower case or
 * any other text gives FILL.
 */
package com.branerix.gwtui.shared;

public enum BackgroundStyle {
    FILL,
    ROUND;

    public static BackgroundStyle toEnum (String a_str) {
        try {
            return BackgroundStyle.valueOf (a_str);
        } catch (Exception ex) {
            return FILL;
        }
    }
}
