package com.branerix.pim.synchronizer.config;

/**
 * State of a synchronization module.
 */
public enum ModuleState {
    /** read and written */
    ENABLED,
    /** not synchronized at all */
    DISABLED,
    /** only read */
    READ_ONLY,
    /** only written */
    WRITE_ONLY
}
