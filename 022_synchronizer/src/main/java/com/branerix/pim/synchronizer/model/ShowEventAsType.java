/*
 * Values an event can be shown as: busy, free, out of office, tentative.
 */
package com.branerix.pim.synchronizer.model;

public enum ShowEventAsType {
    BUSY, FREE, OUT_OF_OFFICE, TENTATIVE
}
