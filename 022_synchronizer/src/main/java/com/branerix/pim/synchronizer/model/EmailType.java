/*
 * Declares three email kinds as constants, which are ordered as listed.
 */
package com.branerix.pim.synchronizer.model;

public enum EmailType {
    WORK, HOME, OTHER
}
