package com.branerix.gwtui.server.deployer;

/**
 * This class defines the available application server commands.
 */
public enum Command
{
    /**
     * Enumeration for application server commands.
     */
    DEPLOY, UNDEPLOY, LIST, PING, START, STOP, UNKNOWN;
    
    /**
     * Returns a string denoting the application server command.
     * 
     * @return a string denoting the application server command
     */
    public String toString()
    {
        // Lowercase form, e.g. DEPLOY becomes "deploy"; getCommand upper-cases its input, so the
        // two round-trip.
        return super.toString().toLowerCase();
    }
    
    /**
     * Returns the corresponding application server enumeration type for a string denoting an application server command.
     * 
     * @param a_commandString - Application server command as a string
     * @return - an application server command enumeration
     */
    public static Command getCommand( String a_commandString )
    {
        // Any failure, whether a null string or a name with no matching constant, yields UNKNOWN
        // rather than an exception.
        try
        {
            return valueOf( a_commandString.toUpperCase() );
        }
        catch ( Exception ex )
        {
            return UNKNOWN;
        }
    }
}
