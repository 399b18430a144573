/*
 * Kinds of phone numbers, used as the keys of Contact's phone number map.
 */
package com.branerix.pim.synchronizer.model;

public enum PhoneNumberType {
    WORK, HOME, MOBILE, FAX, OTHER, ASSISTANT, CALLBACK, CAR, COMPANY_MAIN, HOME_FAX, ISDN, OTHER_FAX, PAGER, RADIO,
    TELEX, TTY_TDD
}
