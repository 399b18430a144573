package com.branerix.gwtui.server;

import org.apache.commons.lang.StringUtils;

public class LoginRequestException extends LoginException {
    
    /**
     * @param a_labelCode Label code.
     * @param a_password Data, abbreviated to at most 20 characters.
     */
    public LoginRequestException(String a_labelCode, String a_password) {
        // The value becomes the single data argument. abbreviate keeps it at 20 characters or
        // fewer, counting the "..." marker.
        super(a_labelCode, StringUtils.abbreviate(a_password, 20));
    }
}
