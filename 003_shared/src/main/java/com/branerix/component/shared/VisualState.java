package com.branerix.component.shared;

/**
 * Five visual states, from ENABLED through UNCHANGED, carrying no extra data.
 */
public enum VisualState {
    ENABLED,
    DISABLED,
    READONLY,
    HIDDEN,
    UNCHANGED;
}
