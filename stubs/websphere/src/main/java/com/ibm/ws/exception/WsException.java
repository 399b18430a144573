// Stands in for IBM WebSphere's com.ibm.ws.exception.WsException (no registry serves it): the base of the
// administrative exceptions.
package com.ibm.ws.exception;

public class WsException extends Exception
{
    private static final long serialVersionUID = 1L;

    public WsException(String message)
    {
        super(message);
    }

    public WsException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
