/*
 * Possible responses of an attendee to an event, including NONE.
 */
package com.branerix.pim.synchronizer.model;

public enum AttendeeStatus {
    ACCEPTED, DECLINED, TENTATIVE, NONE
}
