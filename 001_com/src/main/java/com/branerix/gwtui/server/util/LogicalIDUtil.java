/*
 * Checks a logical ID URI against the ESAPI "LogicalIDURI" rule and returns the validated value,
 * or throws.
 */
package com.branerix.gwtui.server.util;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.errors.IntrusionException;
import org.owasp.esapi.errors.ValidationException;

/**
 * Logical id utilities. 
 */
public class LogicalIDUtil
{
    public static String getValidLogicalIDURI(String a_logicalIDURI)
                                         throws ValidationException, IntrusionException
    {
        // Null is rejected because allowNull is false; length is capped at 999.
        return ESAPI.validator().getValidInput("LogicalID",
                                               a_logicalIDURI,
                                               "LogicalIDURI",
                                               999,
                                               false);
    }
}
