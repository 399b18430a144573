/*
 * A checked exception that carries a message, a cause or both, passing each straight to Exception.
 */
package com.branerix.gwtui.server.deployer;

/**
 * Thrown when a workbench deployment action fails.
 */
public class DeployerException extends Exception
{
    /**
     * A fixed serial version for the Serializable contract inherited from Exception.
     */
    private static final long serialVersionUID = 1L;

    public DeployerException(String a_message)
    {
        super(a_message);
    }

    public DeployerException(String a_message, Exception a_cause)
    {
        super(a_message, a_cause);
    }

    public DeployerException(Exception a_cause)
    {
        super(a_cause);
    }
}
