/*
 * Kinds of addresses, used as the keys of Contact's address map.
 */
package com.branerix.pim.synchronizer.model;

public enum AddressType {
    WORK, HOME, OTHER
}
