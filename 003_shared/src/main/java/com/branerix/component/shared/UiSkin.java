package com.branerix.component.shared;

/**
 * Two skins numbered from one, parsed by name case-insensitively, with DEFAULT for null or unknown
 * input.
 */
public enum UiSkin {
    DEFAULT,
    CLASSIC;

    public int enumValue() {
        return ordinal() + 1;
    }

    public static UiSkin strToEnum(String value) {

        try {
            return UiSkin.valueOf(value.toUpperCase());
        } catch (Exception ex) {
            return UiSkin.DEFAULT;
        }
    }
}
