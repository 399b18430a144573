package com.branerix.gwtui.server.deployer;

/**
 * This class represents the response to a Deployer request.
 *
 */
public class ResponseMessage
{
    /** <code>String</code> */
    private String m_message = null;

    /** <code>int</code> */
    private int m_responseCode = 0;


    /**
     * Creates a new instance of <code>ResponseMessage<code> object.
     * 
     * @param a_message - <code>String</code>
     * @param a_responseCode - <code>int</code>
     */
    public ResponseMessage( String a_message, int a_responseCode )
    {
        // The shown handlers create an instance with a 500 failure default, then overwrite both
        // fields once a step succeeds or fails.
        setResponseMessage( a_message );
        setResponseCode( a_responseCode );
    }


    /**
     * Sets the response message
     * 
     * @param a_message - <code>String</code>
     */
    public void setResponseMessage( String a_message )
    {
        m_message = a_message;
    }


    /**
     * Sets the response code
     * 
     * @param a_responseCode - <code>int</code>
     */
    public void setResponseCode( int a_responseCode )
    {
        // There is no range check; the shown callers use 200 for success and 500 for failure.
        m_responseCode = a_responseCode;
    }


    /**
     * Returns the response message
     * 
     * @return <code>String</code>
     */
    public String getResponseMessage()
    {
        return m_message;
    }


    /**
     * Returns the response code
     * 
     * @return <code>int</code>
     */
    public int getResponseCode()
    {
        return m_responseCode;
    }
}
