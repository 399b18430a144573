/*
 * Gender of a contact; a contact that has none keeps null.
 */
package com.branerix.pim.synchronizer.model;

public enum Gender {
    MALE, FEMALE
}
