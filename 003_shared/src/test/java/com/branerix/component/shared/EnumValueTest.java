/*
 * Checks two enums against the same rules: strToEnum parses a constant's lower-case name back to
 * the constant, and enumValue is the ordinal plus one. Unknown text falls back to NONE or DEFAULT,
 * and HighContrast also maps null to NONE.
 */
package com.branerix.component.shared;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EnumValueTest {

    @Test
    public void highContrastRoundTripsAndFallsBackToNone() {
        for (HighContrast value : HighContrast.values()) {
            assertEquals(value, HighContrast.strToEnum(value.name().toLowerCase()));
            // Ordinal plus one, so the first constant has value 1.
            assertEquals(value.ordinal() + 1, value.enumValue());
        }
        assertEquals(HighContrast.NONE, HighContrast.strToEnum("purple"));
        assertEquals(HighContrast.NONE, HighContrast.strToEnum(null));
    }

    @Test
    public void uiSkinRoundTripsAndFallsBackToDefault() {
        for (UiSkin value : UiSkin.values()) {
            assertEquals(value, UiSkin.strToEnum(value.name().toLowerCase()));
            assertEquals(value.ordinal() + 1, value.enumValue());
        }
        assertEquals(UiSkin.DEFAULT, UiSkin.strToEnum("modern"));
    }
}
