package com.branerix.gwtui.server.io;

import com.branerix.gwtui.server.util.HttpUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.owasp.esapi.errors.ValidationException;

/**
 * Holds the request and response context used when processing a request.
 */
public abstract class RequestResponseHolder
{
    /**
     * Both stay null until setContext is called; getHeader and setHeader use whatever was passed.
     */
    private HttpServletRequest m_request;
    private HttpServletResponse m_response;
    
    /**
     * Sets the current request/response context.
     * @param a_request
     * @param a_response
     */
    public void setContext(HttpServletRequest a_request, HttpServletResponse a_response)
    {
        m_request = a_request;
        m_response = a_response;
    }
    
    /**
     * Gets the current HTTP request.
     * @return
     */
    public HttpServletRequest getRequest()
    {
        return m_request;
    }
    
    /**
     * Gets the current HTTP response.
     * @return
     */
    public HttpServletResponse getResponse()
    {
        return m_response;
    }
    
    /**
     * Gets a request header
     * @param a_name
     * @return The validated request header
     */
    public String getHeader(String a_name) throws IOException
    {
        // Header validation failures reach callers as IOException, with the validation error as
        // the cause.
        try
        {
            return HttpUtil.getHeader(m_request, a_name);
        }
        catch (ValidationException e)
        {
            throw new IOException(e);
        }
    }
    
    /**
     * Sets a given HTTP response header
     * @param a_name
     * @param a_value
     * @throws IOException
     */
    public void setHeader(String a_name, String a_value) throws IOException
    {
        // A rejected header reaches the caller as an IOException wrapping the validation error.
        try
        {
            HttpUtil.setHeader(m_response, a_name, a_value);
        }
        catch (ValidationException e)
        {
            throw new IOException(e);
        }
    }
}
