package com.branerix.erpln.protocol;

/**
 * Exception thrown by the protocol layer.
 */

public class BaanConnectionException extends Exception 
{
	private static final long serialVersionUID = 1L;

	/**
     * Host was disconnected.
     */
    public static final int HOST_ERROR         = 1;

    /**
     * Login failed.
     */
    public static final int LOGIN_ERROR        = 2;

    /**
     * Ipcboot process could not be started.
     */
    public static final int IPCBOOT_ERROR      = 3;

    /**
     * Bshell process could not be started.
     */
    public static final int BSHELL_ERROR       = 4;

    /**
     * Communication error with bshell process occured.
     */
    public static final int COMM_ERROR_BSHELL  = 5;

    /**
     * Communication error with handler process occured.
     */
    public static final int COMM_ERROR_HANDLER = 6;

    /**
     * Error received from application handler.
     */
    public static final int APPL_ERROR         = 7;

    /**
     * Session timeout received.
     */
    public static final int SESSION_TIMEOUT    = 8;

    /**
     * Holds one of the reason codes above; the constructors accept any int, and a value outside
     * them shows as "<unknown>" in toString.
     */
    private int m_reason;

    /**
     * Constructs a <code>BaanConnectionException</code> with the specified detail message and cause. 
     * @param a_message - the detail message. 
     * @param a_reason  - one of the reason codes. 
     * @param e_cause   - the cause. 
     */
    public BaanConnectionException(String a_message, int a_reason, Exception e_cause)
    {
        // The cause is typed Exception, so an Error cannot be chained through this constructor.
        super(a_message, e_cause);
        m_reason = a_reason;
    }

    /**
     * Constructs a <code>BaanConnectionException</code> with the specified detail message. 
     * @param a_message - the detail message. 
     * @param a_reason  - one of the reason codes. 
     */
    public BaanConnectionException(String a_message, int a_reason)
    {
        super(a_message);
        m_reason = a_reason;
    }

    /**
     * Returns the reason for this error.
     * @return one of the reason codes.
     */
    public int getReason()
    {
        return m_reason;
    }

    /**
     * Returns a string representation of this exception.
     * @return string representation of this exception.
     */
    @Override
    public String toString()
    {
    	// The class name is fixed text, so subclasses print it too. For reason 2 and message
    	// "denied" the result is
    	// "com.branerix.erpln.protocol.BaanConnectionException[LOGIN_ERROR]: denied". A null
    	// message prints as "null".
    	StringBuilder toString = new StringBuilder();
        toString.append("com.branerix.erpln.protocol.BaanConnectionException[")
                .append(reasonToStr())
                .append("]: ");
        toString.append(getMessage());
        return toString.toString();
    }

    private String reasonToStr()
    {
        // A new reason code needs its own case here, or it prints as "<unknown>".
        switch(m_reason)
        {
            case HOST_ERROR:         return "HOST_ERROR";
            case LOGIN_ERROR:        return "LOGIN_ERROR";
            case IPCBOOT_ERROR:      return "IPCBOOT_ERROR";
            case BSHELL_ERROR:       return "BSHELL_ERROR";
            case COMM_ERROR_BSHELL:  return "COMM_ERROR_BSHELL";
            case COMM_ERROR_HANDLER: return "COMM_ERROR_HANDLER";
            case APPL_ERROR:         return "APPL_ERROR";
            case SESSION_TIMEOUT:    return "SESSION_TIMEOUT";
            default:                 return "<unknown>";
        }
    }
}
