package com.branerix.gwtui.server.erp;

import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;
import com.branerix.erpln.util.XmlUtil;
import com.branerix.gwtui.server.util.TextUtils;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base class for backend DLL calls. Subclasses set the call up with initDllCall, run execute, then
 * read results through getCall. Each instance wraps one BaanDLLCall.
 */
public class BackendFunctionCall
{
    private final BaanDLLCall m_dllcall;
    private final boolean m_sanitize;
    private Document m_doc;

    /**
     * Uses XML sanitizing.
     */
    public BackendFunctionCall(BaanDLLCall a_dllcall)
    {
        this(a_dllcall, false);
    }

    /**
     * Create BackendFunctionCall
     * @param a_dllcall BaanDllCall
     * @param a_sanitize If true, use backend protocol sanitize method, otherwise XML sanitizing
     */
    public BackendFunctionCall(BaanDLLCall a_dllcall, boolean a_sanitize)
    {
        m_dllcall = a_dllcall;
        m_sanitize = a_sanitize;
    }

    /**
     * Initialize the backend function call.
     * 
     * @param a_DLL Name of the DLL to call.
     * @param a_function Name of the function inside the DLL.
     * @param a_returnType Name of the returnType.
     * @param a_parameters Array with Parameter objects.
     */
    public void initDllCall(String a_DLL, String a_function, String a_returnType, Parameter[] a_parameters)
    {
        m_dllcall.setDLL(a_DLL);

        m_dllcall.setFunction(a_function);

        m_dllcall.setReturnType(a_returnType);

        m_dllcall.setParameters(a_parameters);
    }

    /**
     * Execute the backend function call.
     */
    protected void execute() throws BaanDLLCallException
    {
        m_dllcall.execute();
    }

    /**
     * Get BaanDLLCall
     */
    protected BaanDLLCall getCall()
    {
        return m_dllcall;
    }

    /**
     * Convenience method for creating Document Element
     *
     * @param a_tagName Name of Document child element
     */
    protected Element createElement(String a_tagName)
    {
        // The document is created on first use and shared by every element this call creates, so
        // those elements can be appended to one another.
        if (m_doc == null)
        {
            m_doc = XmlUtil.newDocument();
        }
        return m_doc.createElement(a_tagName);
    }

    /**
     * Wrapper around BaanDLLCall.hasErrors() method
     */
    protected boolean hasErrors()
    {
        return  m_dllcall.hasErrors();
    }

    /**
     * Wrapper around BaanDLLCall.getErrors() method
     */
    protected ArrayList<String> getErrors()
    {
        // Returns a new list each time, so callers can change it without altering the list held by
        // the DLL call.
        ArrayList<String> errors = new ArrayList<String>();

        errors.addAll(m_dllcall.getErrors());

        return  errors;
    }

    /**
     * The sanitizer is fixed by the constructor flag. The one-argument constructor always uses XML
     * sanitizing.
     */
    protected String sanitize(String a_text)
    {
        if (m_sanitize)
            return TextUtils.sanitizeProtocolText(a_text);
        else
            return TextUtils.sanitizeXml(a_text);
    }

    public String getReturnStringValue()
    {
        return m_dllcall.getReturnStringValue();
    }
}
