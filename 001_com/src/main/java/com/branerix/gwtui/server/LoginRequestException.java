package com.branerix.gwtui.server;

public class LoginRequestException extends LoginException {
    
    /**
     * @param a_labelCode Label code.
     * @param a_password The request's password: kept out of the exception's data, which feeds messages and logs.
     */
    public LoginRequestException(String a_labelCode, String a_password) {
        super(a_labelCode);
    }
}
