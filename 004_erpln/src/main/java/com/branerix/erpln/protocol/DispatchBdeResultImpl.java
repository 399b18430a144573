package com.branerix.erpln.protocol;

public class DispatchBdeResultImpl implements DispatchBdeResult
{
    /**
     * Return value of the dispatch.
     */
    private int m_returnValue;

    /**
     * The buffer returned by the dispatch.
     */
    private byte[] m_response;

    /**
     * Package-private, so only this package creates results. The response array is kept as passed,
     * not copied.
     */
    DispatchBdeResultImpl(int a_returnValue, byte[] a_response)
    {
        m_returnValue = a_returnValue;
        m_response    = a_response;
    }

    /**
     * Return value of the dispatch.
     */
    @Override
    public int getReturnValue()
    {
        return m_returnValue;
    }

    /**
     * The buffer returned by the dispatch.
     */
    @Override
    public byte[] getResponse()
    {
        return m_response;
    }
}
