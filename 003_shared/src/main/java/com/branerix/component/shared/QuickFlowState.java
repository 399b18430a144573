/*
 * Four display states: hidden, disabled, quick and advanced.
 */
package com.branerix.component.shared;

public enum QuickFlowState {
    HIDDEN,
    DISABLED,
    QUICK,
    ADVANCED;
}
