/*
 * Small string helpers that treat null as empty, append name='value' pairs to a log buffer and
 * decode a UTF-8 byte array.
 */
package com.branerix.erpln.util;

import java.io.UnsupportedEncodingException;

public class StringUtils {
	
    public static boolean isEmpty(String value) {
    	return value == null || "".equals(value);
    }
    
    public static boolean isNotEmpty(String value) {
    	return !isEmpty(value);
    }
    
    public static void addToBuf(StringBuffer logmess, String name, String value) {
    	// Null or empty values are skipped, so a value of 7 adds ", name='7'" and a missing value
    	// adds nothing.
    	if (isNotEmpty(value)) {
    		logmess.append(", ").append(name).append("='").append(value).append("'");
    	}
    }
    
	public static String getString(byte[] utf8Array) {
		try {
			return new String(utf8Array, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}


}
