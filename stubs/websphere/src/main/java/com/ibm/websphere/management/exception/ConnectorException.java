// Stands in for IBM WebSphere's com.ibm.websphere.management.exception.ConnectorException (no registry serves it):
// a failure to reach the administrative service.
package com.ibm.websphere.management.exception;

import com.ibm.ws.exception.WsException;

public class ConnectorException extends WsException
{
    private static final long serialVersionUID = 1L;

    public ConnectorException(String message)
    {
        super(message);
    }
}
