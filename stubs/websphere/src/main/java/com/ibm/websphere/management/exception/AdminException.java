// Stands in for IBM WebSphere's com.ibm.websphere.management.exception.AdminException (no registry serves it).
package com.ibm.websphere.management.exception;

import com.ibm.ws.exception.WsException;

public class AdminException extends WsException
{
    private static final long serialVersionUID = 1L;

    public AdminException(String message)
    {
        super(message);
    }
}
