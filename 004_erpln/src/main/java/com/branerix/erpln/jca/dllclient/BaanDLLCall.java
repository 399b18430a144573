/*
 * Builds one Baan DLL function call as an XML request, sends it through the attached connection
 * and maps the XML reply back onto the return value and the output parameters. Callers set the
 * DLL, function, return type and parameters, then call execute. execute serializes
 * createRequestElement's output, passes the bytes to ConnectionImpl.executeBaanDll, parses the
 * reply and dispatches it through handleResponse. A "reply" fills mReturnValue and the output
 * Parameter objects in place. An "error" reply or an unexpected tag becomes a
 * BaanDLLCallException. The response element and the connection error list are reset at the start
 * of each execute.
 */
package com.branerix.erpln.jca.dllclient;

import com.branerix.erpln.jca.ConnectionImpl;
import com.branerix.erpln.util.DomSerializer;
import com.branerix.erpln.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Contains a single Baan DLL call.
 * Not thread-safe.
 */
public class BaanDLLCall
{

  protected static final String TAG_PARAMETERS       = "parameters";

  private final static Logger LOG = ESAPI.getLogger(BaanDLLCall.class);
  protected Connection         mConnection;
  protected String             mDllName;
  protected String             mFunctionName;
  protected Parameter[]        mParameterArray;

  /**
   * The return value is held as an output Parameter named after the lower-cased function name. Its
   * type decides the attributes on the request's method element.
   */
  private Parameter mReturnValue;
  /**
   * Filled by the connection during executeBaanDll and cleared at the start of each execute.
   */
  protected Vector<String>     mErrors;
  protected DocumentBuilder    mDocBuilder;
  /**
   * The first child of the last "reply" element; it is null before a successful call.
   */
  private   Element            mResponseElement;


  /**
   * Creates the call without a connection, so one must be attached before execute.
   */
  public BaanDLLCall()
  {
    init();
  }


  public BaanDLLCall(Connection iConnection, 
                     DocumentBuilder iDocBuilder)
  {
    mConnection = iConnection;
    mDocBuilder = iDocBuilder;
    init();
  }


  /**
   * The return parameter starts with an empty name and "out" scope; setFunction names it later. A
   * document builder is created only when none was supplied, and a configuration failure becomes
   * an unchecked IllegalStateException.
   */
  private void init()
  {
    mReturnValue = new Parameter("", "out");
    mErrors = new Vector<String>();
    if (mDocBuilder == null)
    {
      try
      {
        mDocBuilder = XmlUtil.newDocumentBuilder();
      }
      catch (ParserConfigurationException e)
      {
        throw new IllegalStateException(e);
      }
    }
  }


  public void attachConnection(Connection iConnection)
  {
    mConnection = iConnection;
  }


  /**
   * Returns the connection to the caller, and execute then fails until attachConnection is called
   * again.
   */
  public Connection detachConnection()
  {
    Connection retVal = mConnection;
    mConnection = null;
    return retVal;
  }


  public void setDLL(String iDllName)
  {
    mDllName = iDllName;
  }


  /**
   * iFunctionName must be non-null. The lower-cased copy is compared case-insensitively against
   * reply element names.
   */
  public void setFunction(String iFunctionName)
  {
    mFunctionName = iFunctionName;
    mReturnValue.setName(iFunctionName.toLowerCase());
  }


  public void setReturnType(String iReturnType)
  {
    mReturnValue.setType(iReturnType);
  }


  public void setParameters(Parameter[] iParameterArray)
  {
    mParameterArray = iParameterArray;
  }


  /**
   * Executes the DLL call.
   * @throws BaanDLLCallException if problems occur during execution
   */
  public void execute()
    throws BaanDLLCallException
  {
    LOG.info(Logger.EVENT_UNSPECIFIED, "Calling 'execute' on BaanDLLCall " + 
             mDllName + "::" + mFunctionName);
    if (mConnection == null)
    {
      throw new BaanDLLCallException("No connection with backend");
    }

    mResponseElement = null;
    mErrors.clear();
    Element request = createRequestElement();
    DomSerializer serializer = null;

    try
    {
      serializer = new DomSerializer(request);
      // The cast requires the attached Connection to be ConnectionImpl; any other implementation
      // throws ClassCastException here.
      ConnectionImpl connection = (ConnectionImpl) mConnection;
      byte[] result = null;
      result = connection.executeBaanDll(serializer.getBytes(), mErrors);
      ByteArrayInputStream response = new ByteArrayInputStream(result);
      Document doc = mDocBuilder.parse(response);
      handleResponse(doc.getDocumentElement());
    }
    catch (ResourceException e)
    {
      // Only a ResourceException from the connection is flagged as a possible handler crash; parse
      // and I/O failures are not.
      throw new BaanDLLCallException("ResourceException during execute", e, true);
    }
    catch (SAXException e)
    {
      throw new BaanDLLCallException("SAXException during execute", e, false);
    }
    catch (IOException e)
    {
      throw new BaanDLLCallException("IOException during execute", e, false);
    }
    finally
    {
      // serializer is null only when the DomSerializer constructor itself threw; otherwise it is
      // closed on every path.
      if (serializer != null)
      {
        serializer.close();
      }
    }
  }


  /**
   * Produces a structure like constructor[language=BaanDLL] with children dll, method and
   * parameters. A "void" return type leaves the method element without scope or type attributes.
   */
  protected Element createRequestElement()
  {
    Element request = mDocBuilder.newDocument().createElement("constructor");
    request.setAttribute("language","BaanDLL");
    XmlUtil.createChildElementWithText(request, "dll", mDllName);
    Element method = XmlUtil.createChildElementWithText(request, "method", mFunctionName);
    if (mReturnValue != null)
    {
      String returnType = mReturnValue.getType();
      if (!returnType.equals("void"))
      {
        method.setAttribute("scope", "out");
        // A node-typed return value is marked with ct="elements" instead of a dt type attribute.
        if (mReturnValue.isNode())
        {
          method.setAttribute("ct", "elements");
        }
        else
        {
          method.setAttribute("dt", returnType);
        }
      }
    }

    if (mParameterArray != null)
    {
      // The parameters element is left out when no array is set, but it is written empty for an
      // empty array.
      Element parameters = XmlUtil.createChildElement(request, TAG_PARAMETERS);
      for (int i = 0; i < mParameterArray.length; i++)
      {
        addParameter(parameters, mParameterArray[i]);
      }
    }
    return request;
  }


  private void addParameter(Element oParameters,
                            Parameter iParameter)
  {
    // A node parameter with an input value is appended as its own XML value, so the element name
    // comes from that value rather than from getName(). Otherwise an empty element named after the
    // parameter is created.
    if (iParameter.isNode())
    {
      Element parElement;
      if (iParameter.isInput() && iParameter.hasValue())
      {
          parElement = (Element) XmlUtil.appendChild(oParameters, iParameter.getXMLValue());
      }
      else
      {
          parElement =  XmlUtil.createChildElement(oParameters, iParameter.getName());
      }
      parElement.setAttribute("scope", iParameter.getScope());
      parElement.setAttribute("ct", "elements");
    }
    else
    {
      Element parElement = XmlUtil.createChildElement(oParameters, iParameter.getName());
      parElement.setAttribute("scope", iParameter.getScope());
      parElement.setAttribute("dt", iParameter.getType());
      // Only string parameters carry dims, which is taken from getStringLength.
      if (iParameter.getType().equals("string"))
      {
        parElement.setAttribute("dims", Integer.toString(iParameter.getStringLength()));
      }
      // Output-only or valueless parameters are sent as elements that have attributes but no text.
      if (iParameter.isInput() && iParameter.hasValue())
      {
        XmlUtil.appendText(parElement, iParameter.toString());
      }
    }
  }


  private void handleResponse(Element iResponse)
    throws BaanDLLCallException
  {
    // The top-level element must be "reply" or "error". Inside "reply", the first child is
    // expected to carry the function's name.
    if (iResponse.getNodeName().equals("reply"))
    {
      mResponseElement = XmlUtil.getFirstChildElement(iResponse);
      handleSuccessResponse(mResponseElement);
    }
    else if (iResponse.getNodeName().equals("error"))
    {
      throw handleErrorResponse(iResponse);
    }
    else
    {
      throw new BaanDLLCallException("Unexpected toplevel tag: " +
        iResponse.getNodeName());
    }
  }


  private void handleSuccessResponse(Element iResponse)
    throws BaanDLLCallException
  {
    LOG.info(Logger.EVENT_UNSPECIFIED, "handleSuccessResponse");
    if (!iResponse.getNodeName().equalsIgnoreCase(mFunctionName))
    {
      if (iResponse.getNodeName().equals("error"))
      {
        throw handleErrorResponse(iResponse);
      }
      else
      {
        throw new BaanDLLCallException("Unexpected tag within reply: " +
          iResponse.getNodeName());
      }
    }
    else
    {
      // If the first child has the function's name, it holds the return value and the output
      // parameters follow it. Otherwise the first child is already the first output parameter.
      Element method = XmlUtil.getFirstChildElement(iResponse);
      if (method != null)
      {
        Element paramElem = null;

        String name = method.getNodeName();
        if (name.equalsIgnoreCase(mFunctionName))
        {
          mReturnValue.setReplyValue(method);
          paramElem = XmlUtil.getNextSiblingElement(method);
        }
        else
        {
          paramElem = method;
        }
        // Reply elements map in order onto the output parameters
        Vector<Parameter> vOut = new Vector<Parameter>();
        // Outputs are collected in array order and pure inputs are skipped. Example: parameters
        // (in a, out b, inout c) map the first element after the return value to b and the second
        // to c.
        if (mParameterArray != null)
        {
          for (int iP = 0; iP < mParameterArray.length; iP++)
          {
            if (mParameterArray[iP].isOutput())
              vOut.add (mParameterArray[iP]);
          }
        }
        int iOut = 0;
        while (paramElem != null)
        {
          Parameter param = vOut.get (iOut);
          param.setReplyValue(paramElem);
          paramElem = XmlUtil.getNextSiblingElement(paramElem);
          iOut++;
        }
      }
    }
  }


  /**
   * Collects the text of each child element of the error element, one message per child and in
   * order. The exception is returned rather than thrown, so the caller throws it.
   */
  protected BaanDLLCallException handleErrorResponse(Element iError)
  {
    LOG.info(Logger.EVENT_UNSPECIFIED, "handleErrorResponse");
    Vector<String> errorMessages =
      new Vector<String>();
    Element messageElement = XmlUtil.getFirstChildElement(iError);
    while (messageElement != null)
    {
      errorMessages.add(XmlUtil.getTextForNode(messageElement));
      messageElement = XmlUtil.getNextSiblingElement(messageElement);
    }
    return new BaanDLLCallException(errorMessages);
  }


  public Vector<String> getErrors()
  {
    // Returns a shallow copy, so callers cannot add to or remove from the internal list.
    return (Vector<String>) mErrors.clone();
  }


  public boolean hasErrors()
  {
    return (mErrors.size() > 0);
  }


  /**
   * Joins the messages with newlines, e.g. ["a","b"] gives "a\nb". Returns null rather than an
   * empty string when there are no errors.
   */
  public String getErrorsAsString()
  {
    if (hasErrors())
    {
      StringBuffer buffer = new StringBuffer();
      boolean first = true;
      for (String errorMessage: mErrors)
      {
        if (first)
        {
          first = false;
        }
        else
        {
          buffer.append("\n");
        }
        buffer.append(errorMessage);
      }
      return buffer.toString();
    }
    else
    {
      return null;
    }
  }


  /**
   * The return-value getters read whatever setReplyValue stored during the last successful
   * execute.
   */
  public int getReturnIntValue()
  {
    return mReturnValue.getIntValue();
  }


  public long getReturnLongValue()
  {
    return mReturnValue.getLongValue();
  }


  public String getReturnStringValue()
  {
    return mReturnValue.getStringValue();
  }


  public boolean getReturnBooleanValue()
  {
    return mReturnValue.getBooleanValue();
  }


  public double getReturnDoubleValue()
  {
    return mReturnValue.getDoubleValue();
  }


  public Node getReturnXMLValue()
  {
    return mReturnValue.getXMLValue();
  }


  public String getReturnXMLValueAsString()
  {
    return mReturnValue.getXMLValueAsString();
  }


  public String getDLL()
  {
    return mDllName;
  }


  public String getFunction()
  {
    return mFunctionName;
  }


  public String getReturnType()
  {
    return mReturnValue.getType();
  }


  public Parameter[] getParameters()
  {
    return mParameterArray;
  }


  public Document getResponseXMLDocument()
  {
    return mResponseElement.getOwnerDocument();
  }


  public Parameter getReturnParameter()
  {
    return mReturnValue;
  }


  /**
   * Returns the first parameter whose name matches exactly and case-sensitively. Returns null when
   * there is no match or no parameter array.
   */
  public Parameter getParameter(String iParameterName)
  {
    Parameter result = null;
    if (mParameterArray != null)
    {
      boolean found = false;
      int index = 0;
      while ((!found) && (index < mParameterArray.length))
      {
        if (iParameterName.equals(mParameterArray[index].getName()))
        {
          found = true;
          result = mParameterArray[index];
        }
        index++;
      }
    }
    return result;
  }
}
