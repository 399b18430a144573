package com.branerix.erpln.jca.bdeclient;

import com.branerix.erpln.jca.BDEException;
import com.branerix.erpln.jca.BDERequestRecord;
import com.branerix.erpln.jca.BDEResponseRecord;
import com.branerix.erpln.jca.ConnectionImpl;
import com.branerix.erpln.jca.InteractionSpecBde;
import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.Parameter;
import com.branerix.erpln.util.DomSerializer;
import com.branerix.erpln.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Deals with setting up JCA environment for BDE.
 * 
 */
public class JcaBdeManager {

  /** Used for logging. */
  private static final Logger LOG = ESAPI.getLogger(JcaBdeManager.class);

  private Connection mConnection;
  private DocumentBuilder mDocBuilder;
  private InteractionSpecBde mInteractionSpec;
  private BDERequestRecord mBdeRequest;
  private int mIteratorFetchSize;
  private int mProcessingScope = 0; // 0 for not set
  private Element mInformation;
  private Element mAdditionalControlAreaElement = null;
  private SpecificControlAttributes mSpecificControlAttributes = null;
  private final boolean mNamespaceAware;
  private boolean mLocalTime = false;

  /**
   * Use this constructor if you only want to use method to handle XML from BDE.
   * (No actual BDE access)
   * 
   * @throws BdeException
   *           If the creation of the document builder fails.
   */
  public JcaBdeManager() throws BdeException {
    // Without a connection, doBdeCall returns null instead of calling the backend.
    this(null, false);
  }

  /**
   * Use this constructor if you want to actually access a BDE.
   * 
   * @param iConnection
   *          The connection to use.
   * @throws BdeException
   *           If the creation of the document builder fails.
   */
  public JcaBdeManager(Connection iConnection) throws BdeException {
    this(iConnection, false);
  }

  /**
   * @param iConnection
   *          The connection to use.
   * @param bNamespaceAware
   *          Whether to use namespace aware document builder or not.
   * @throws BdeException
   *           If the creation of the document builder fails.
   */
  public JcaBdeManager(Connection iConnection, boolean bNamespaceAware) throws BdeException {
    // The namespace flag has to be assigned before init(), because init() reads it to build the
    // document builder.
    mNamespaceAware = bNamespaceAware;
    init();
    // The connection is stored only after init() succeeds. If the builder cannot be created, the
    // constructor throws and no manager exists.
    mConnection = iConnection;
  }

  private void init() throws BdeException {
    LOG.info(Logger.EVENT_UNSPECIFIED, "init()");
    try {
      mDocBuilder = XmlUtil.newDocumentBuilder(mNamespaceAware);
      mInteractionSpec = new InteractionSpecBde();
      mBdeRequest = new BDERequestRecord();
      // Iterators take this value when they are created. Changing it later affects only iterators
      // created afterwards.
      mIteratorFetchSize = 250; // default fetch size.
    } catch (ParserConfigurationException e) {
      LOG.error(Logger.EVENT_FAILURE, "ParserConfigurationException, "
          + e.getMessage(), e);
      throw new BdeException("ParserConfigurationException", e, false);
    }
  }

  /**
   * @param iConnection
   *          Set the connection to the backend.
   */
  public void attachConnection(Connection iConnection) {
    // Replaces the current connection without closing it. Close or detach the old one first if it
    // is still needed.
    mConnection = iConnection;
  }

  /**
   * Detach connection from manager. Do this if you want to do other BDE
   * processing than with current connection
   * 
   * @return The detached connection.
   */
  public Connection detachConnection() {
    // The caller owns the returned connection from here on. closeConnection() on this manager then
    // does nothing.
    Connection retVal = mConnection;
    mConnection = null;
    return retVal;
  }

  /**
   * Close connection of instance.
   * 
   * @throws BdeException
   *           if ResourceException is thrown during connection.close().
   */
  public void closeConnection() throws BdeException {
    // The field is not cleared after closing, so the closed connection stays attached.
    if (mConnection != null) {
      try {
        mConnection.close();
      } catch (ResourceException e) {
        LOG.error(Logger.EVENT_FAILURE, "Closing connection failed, "
            + e.getMessage(), e);
        throw new BdeException("Closing connection failed", e, false);
      }
    }
  }

  /**
   * Checks if connection is assigned and still running.
   * 
   * @throws BdeException
   *           if no connection is attached to the manager or if connection is
   *           no longer running.
   */
  public void ping() throws BdeException {
    // The cast requires the attached connection to be a ConnectionImpl; any other Connection
    // implementation fails with ClassCastException.
    if ((mConnection != null) && ((ConnectionImpl) mConnection).isRunning()) {
      return;
    } else {
      LOG.error(Logger.EVENT_FAILURE, "No connection");
      throw new BdeException("No connection");
    }
  }

  /**
   * Creates a filter that can be used to filter returned data on a BDE call.
   * 
   * @return A new filter object.
   */
  public BdeFilter createBdeFilter() {
    return new BdeFilter();
  }

  /**
   * Creates a selection that can be used to select the elements in a BDE
   * object.
   * 
   * @return A new selection object.
   */
  public BdeSelection createBdeSelection() {
    return new BdeSelection();
  }

  /**
   * Executes list BDE method and returns Element iterator.
   * 
   * @param bdeName
   *          Name of the BDE to execute.
   * @param bdeMethod
   *          Name of BDE method to execute, should be list.
   * @param iSelection
   *          Selection to use for the list. Can be null.
   * @param iFilter
   *          Filter to use for the list. Can be null.
   * @return BdeElementIterator
   * @throws BdeException
   *           if an error occurs.
   * @throws JcaBdeResultException
   *           if the BDE returned an error result.
   */
  public BdeElementIterator executeList(String bdeName, String bdeMethod,
                                        BdeSelection iSelection, BdeFilter iFilter)
      throws BdeException, JcaBdeResultException {
    // Passes -1 as maxNrObjects; how the iterator treats -1 decides the limit.
    return executeList(bdeName, bdeMethod, iSelection, iFilter, -1);
  }

  /**
   * @return BdeElementIterator
   * @throws BdeException
   *           if an error occurs.
   * @param bdeName
   *          Name of the BDE to execute.
   * @param bdeMethod
   *          Name of BDE method to execute, should be list.
   * @param selection
   *          Selection to use for the list. Can be null.
   * @param filter
   *          Filter to use for the list. Can be null.
   * @throws JcaBdeResultException
   *           if the BDE returned an error result.
   */
  public BdeElementIterator executeList(String bdeName, String bdeMethod,
                                        Element selection, Element filter)
      throws BdeException, JcaBdeResultException {
    // Passes -1 as maxNrObjects; how the iterator treats -1 decides the limit.
    return executeList(bdeName, bdeMethod, selection, filter, -1);
  }

  /**
   * @return BdeElementIterator. (Nr. of elements is limited by the param
   *         maxNrObjects.)
   * @throws JcaBdeResultException
   *           if the BDE returned an error result.
   * @throws BdeException
   *           if an error occurs.
   * @param bdeName
   *          Name of the BDE to execute.
   * @param bdeMethod
   *          Name of BDE method to execute, should be list.
   * @param iSelection
   *          Selection to use for the list. Can be null.
   * @param iFilter
   *          Filter to use for the list. Can be null.
   * @param maxNrObjects
   *          Limits the elements in the BdeElementIterator.
   */
  public BdeElementIterator executeList(String bdeName, String bdeMethod,
                                        BdeSelection iSelection, BdeFilter iFilter,
                                        int maxNrObjects)
      throws BdeException, JcaBdeResultException {
    // A null selection or filter is passed on as a null element.
    Element selection = null;
    Element filter = null;
    if (iSelection != null) {
      selection = iSelection.getRoot();
    }
    if (iFilter != null) {
      filter = iFilter.getRoot();
    }
    return executeList(bdeName, bdeMethod, selection, filter, maxNrObjects);
  }

  /**
   * Executes a non-generic list.
   * 
   * @param bdeName
   *          Name of the BDE to call
   * @param bdeMethod
   *          Name of the method that needs to be executed
   * @param selection
   *          non-generic selection element
   * @param filter
   *          non-generic filter element
   * @param maxNrObjects
   *          maximum amount of objects in list (limit list)
   * @return BdeElementIterator containing non-generic response
   * @throws BdeException
   * @throws JcaBdeResultException
   */
  public BdeElementIterator executeList(String bdeName, String bdeMethod,
                                        Element selection, Element filter,
                                        int maxNrObjects)
      throws BdeException, JcaBdeResultException {
    // The iterator receives this manager and the fetch size current at creation time.
    BdeElementIterator iterator = new BdeElementIterator(this, maxNrObjects, mIteratorFetchSize,
        bdeName, bdeMethod,
        selection, filter);
    return iterator;
  }

  /**
   * This method can be used to run a BDE list call that uses a generic
   * selection, but a non-generic response.
   * 
   * @param bdeName
   *          Name of the BDE to call
   * @param bdeMethod
   *          Name of the method that needs to be executed
   * @param selection
   *          generic selection
   * @param bdeElement
   *          Element that contains non-generic filter and non-generic response
   *          elements
   * @return BdeElementIterator containing the non-generic objects that match
   *         the selection
   * @throws BdeException
   * @throws JcaBdeResultException
   */
  public BdeElementIterator executeSpecialList(String bdeName, String bdeMethod,
                                               BdeSelection selection, Element bdeElement)
      throws BdeException, JcaBdeResultException {
    // Uses the fetch size current at creation time, like the other list calls.
    return new BdeElementIterator(this, mIteratorFetchSize, selection, bdeElement, bdeName,
        bdeMethod);
  }

  /**
   * Calls a BDE method that doesn't need a selection or filter.
   * 
   * @param bdeElement
   *          The BDE element we want to execute the method on.
   * @param methodName
   *          The method to execute.
   * @return The result of the executed method.
   * @throws BdeException
   *           If the BDE call fails.
   * @throws JcaBdeResultException
   *           If the BDE returned an error result.
   */
  public Element executeMethod(Element bdeElement, String methodName)
      throws BdeException, JcaBdeResultException {
    // The casts pick the Element overload over the BdeSelection/BdeFilter one, since a bare null
    // would match both.
    return executeShow(bdeElement, methodName, (Element) null, (Element) null);
  }

  /**
   * Calls a BDE method on the specified bdeElement.
   * 
   * @param bdeElement
   *          The BDE element we want to call the method on.
   * @param methodName
   *          The method to call
   * @param iSelection
   *          The selection that should be used for the call. (Can be null)
   * @param iFilter
   *          The filter that should be used for the call. (Can be null)
   * @return The result of the method.
   * @throws BdeException
   *           If the BDE call fails.
   * @throws JcaBdeResultException
   *           If the BDE returned an error result.
   */
  public Element executeShow(Element bdeElement, String methodName,
                             BdeSelection iSelection, BdeFilter iFilter)
      throws BdeException, JcaBdeResultException {
    Element selection = null;
    Element filter = null;

    if (iSelection != null) {
      selection = iSelection.getRoot();
    }
    if (iFilter != null) {
      filter = iFilter.getRoot();
    }

    return executeShow(bdeElement, methodName, selection, filter);
  }

  /**
   * Calls a non-generic method, using a non-generic BDE element (obtained by
   * invoking the show method).
   * 
   * @param bdeElement
   *          The text element that represents the BDE
   * @param methodName
   *          The method to execute
   * @param selection
   *          The selection element (can be null)
   * @param filter
   *          The filter element (can be null)
   * @return The result of the method.
   * @throws BdeException
   *           If the BDE call fails.
   * @throws JcaBdeResultException
   *           If the BDE returned an error result.
   */
  public Element executeShow(Element bdeElement, String methodName,
                             Element selection, Element filter)
      throws BdeException, JcaBdeResultException {
    // Pack the data in a BDERequest XML element
    BdeRequest requestWrapper = new BdeRequest(methodName);
    requestWrapper.setBdeElement(bdeElement);
    // The BDE name is the element's node name. With a namespace-aware builder, this includes any
    // prefix. A null bdeElement fails here.
    String bdeName = bdeElement.getNodeName();
    requestWrapper.setSelection(selection);
    requestWrapper.setFilter(filter);

    BdeReply replyWrapper = executeBdeCall(bdeName, methodName, requestWrapper);

    // Returns the BDE element of the reply, whereas executeMethod with a BDE name returns the
    // response element.
    return replyWrapper.getBde();
  }

  /**
   * Calls a specific method with a specific selection/filter and
   * additionalControlData, obtaining a specific response.
   * 
   * @param bdeName
   *          Name of the BDE to call.
   * @param methodName
   *          Name of the method to execute.
   * @param selection
   *          Selection Element to use for this method. (Can be null if the
   *          method does not need a selection)
   * @param filter
   *          Filter Element to use for this method. (Can be null if the method
   *          does not need a filter)
   * @param extraControlAttributes
   *          Any additionalControlData that should be used for this method
   *          call. (Can be null)
   * @return The response element of the reply.
   * @throws BdeException
   *           If the BDE call fails.
   * @throws JcaBdeResultException
   *           If the BDE returned an error result.
   */
  public Element executeMethod(String bdeName, String methodName,
                               Element selection, Element filter,
                               Element extraControlAttributes)
      throws BdeException, JcaBdeResultException {
    BdeRequest requestWrapper = new BdeRequest(methodName);
    requestWrapper.setSelection(selection);
    requestWrapper.setFilter(filter);
    requestWrapper.setApplicationControlData(extraControlAttributes);

    BdeReply replyWrapper = executeBdeCall(bdeName, methodName, requestWrapper);
    // Returns the response element, whereas executeShow returns the BDE element.
    return replyWrapper.getResponse();
  }

  /**
   * Executes a BDE call with the given request, also extracts the information
   * from the reply. It also sets the additional control attributes for this
   * interface.
   * 
   * @param bdeName
   *          Name of the BDE to execute.
   * @param bdeMethod
   *          name of the BDE method to execute.
   * @param requestWrapper
   *          BdeRequest instance that describes the request.
   * @return BdeReply instance that is the result of the call.
   * @throws BdeException
   *           If the BDE call fails.
   * @throws JcaBdeResultException
   *           If the BDE returned an error result.
   */
  BdeReply executeBdeCall(String bdeName, String bdeMethod, BdeRequest requestWrapper)
      throws BdeException, JcaBdeResultException {
    // Cleared first so that a failing call never leaves the previous reply's information visible.
    // If doBdeCall throws, hasInformation() returns false.
    mInformation = null;

    // A scope of 0 means not set, so nothing is put in the request and the request keeps its own
    // setting.
    if (mProcessingScope != 0) {
      requestWrapper.setProcessingScope(mProcessingScope);
    }
    // Always applied, so a false value is also passed on explicitly for every call.
    requestWrapper.setLocalTime(mLocalTime);
    if (mSpecificControlAttributes != null) {
      // Method-specific control attributes are applied before the request element is built, so
      // they end up in the request.
      mSpecificControlAttributes.setAttributesForMethodInRequest(bdeMethod, requestWrapper);
    }
    // When a manager-wide control area is set, it is applied after any control data the caller
    // gave to executeMethod.
    if (mAdditionalControlAreaElement != null) {
      requestWrapper.setApplicationControlData(mAdditionalControlAreaElement);
    }

    // Built only after every manager setting has been applied. Settings changed after this point
    // do not reach this call.
    Element request = requestWrapper.createRequestElement();

    // With no connection attached, result is null at this point.
    Element result = doBdeCall(bdeName, bdeMethod, request);
    BdeReply replyWrapper = new BdeReply(result);
    // Kept until the next call or clearInformation(), so it always belongs to the latest
    // successful reply.
    mInformation = replyWrapper.getInformationArea();
    if (mSpecificControlAttributes != null) {
      // Runs only after a reply was received. A failed call leaves the stored attribute values
      // unchanged.
      mSpecificControlAttributes.retrieveAttributesFromReply(bdeMethod, replyWrapper);
    }
    return replyWrapper;
  }

  /**
   * Clear any previously received information
   */
  public void clearInformation() {
    mInformation = null;
  }

  /**
   * 
   * @return true if information available
   */
  public boolean hasInformation() {
    // There is info when the node exists and has children
    if (mInformation != null) {
      // An information element without children counts as no information.
      return mInformation.hasChildNodes();
    } else {
      return false;
    }
  }

  /**
   * @return An iterator to all the messages in the information area
   * @throws BdeException
   *           when there is no information
   */
  public BdeMessageIterator getInformation() throws BdeException {
    // Throws rather than returning an empty iterator, so callers should check hasInformation()
    // first.
    if (hasInformation()) {
      return new BdeMessageIterator(mInformation);
    } else {
      LOG.error(Logger.EVENT_FAILURE, "getInformation: No information available");
      throw new BdeException("No information available");
    }
  }

  /**
   * Execute a BDE via JCA.
   * 
   * @param bdeName
   *          Name of the BDE to execute.
   * @param bdeMethod
   *          Name of the method to execute.
   * @param request
   *          DOM representation of the request.
   * @return DOM representation of the answer, or null if no connection is
   *         attached.
   * @throws BdeException
   *           If the BDE call fails.
   * @throws JcaBdeResultException
   *           If the BDE returned an error result.
   */
  public Element doBdeCall(String bdeName, String bdeMethod, Element request)
      throws BdeException, JcaBdeResultException {
    // A missing connection is not an error here and the method returns null. Use ping() to check
    // the connection first.
    if (mConnection != null) {
      DomSerializer serializer = null;
      try {
        serializer = new DomSerializer(request);
        Interaction inter = mConnection.createInteraction();
        // The request record and interaction spec are fields reused by every call. Two calls on
        // one manager at the same time would overwrite each other's data, and the shared
        // DocumentBuilder cannot parse two documents at once either.
        mBdeRequest.setData(serializer.getBytes());
        mInteractionSpec.setBdeName(bdeName);
        mInteractionSpec.setBdeMethod(bdeMethod);
        BDEResponseRecord bdeResponse = (BDEResponseRecord) inter.execute(mInteractionSpec,
            mBdeRequest);
        ByteArrayInputStream response = new ByteArrayInputStream(bdeResponse.getResponse());

        Document doc;

        doc = mDocBuilder.parse(response);
        return doc.getDocumentElement();
      } catch (BDEException e) {
        LOG.error(Logger.EVENT_FAILURE, e.getMessage(), e);
        throw CreateBdeResultException(e);
      } catch (ResourceException e) {
        LOG.error(Logger.EVENT_FAILURE, "ResourceException during doBdeCall, "
            + e.getMessage(), e);
        // This is the only failure here that passes true as the third argument.
        throw new BdeException("ResourceException during doBdeCall", e, true);
      } catch (SAXException e) {
        LOG.error(Logger.EVENT_FAILURE, "SAXException during doBdeCall, "
            + e.getMessage(), e);
        throw new BdeException("SAXException during doBdeCall", e, false);
      } catch (IOException e) {
        LOG.error(Logger.EVENT_FAILURE, "IOException during doBdeCall, "
            + e.getMessage(), e);
        throw new BdeException("IOException during doBdeCall", e, false);
      } finally {
        // The serializer is closed on every path, including every exception above.
        if (serializer != null) {
          serializer.close();
        }
      }
    }
    return null;
  }

  /**
   * @return Get iterator fetch size
   */
  public int getIteratorFetchSize() {
    return mIteratorFetchSize;
  }

  /**
   * Sets the iterator fetchSize.
   * 
   * @param iteratorSize
   *          The fetch size to set.
   */
  public void setIteratorFetchSize(int iteratorSize) {
    mIteratorFetchSize = iteratorSize;
  }

  /**
   * Set processing scope for all bde calls
   * 
   * @param iProcessingScope
   *          Processing scope from 0 to 3, where 0 = not set (default
   *          setting)
   * @throws BdeException
   *           if the processing scope is outside 0 to 3.
   */
  public void setProcessingScope(int iProcessingScope) throws BdeException {
    // Accepts 0 to 3 inclusive. Values outside this range leave the current scope unchanged.
    if ((0 <= iProcessingScope) && (iProcessingScope <= 3)) {
      mProcessingScope = iProcessingScope;
    } else {
      String sError = "not a valid processing scope ( 0<" + iProcessingScope + "<3 )";
      LOG.error(Logger.EVENT_FAILURE, sError);
      throw new BdeException(sError);
    }
  }

  /**
   * Set if local time is to be used.
   * 
   * @param iSet
   *          true if local time should be used.
   */
  public void setLocalTime(boolean iSet) {
    mLocalTime = iSet;
  }

  /**
   * 
   * @param iAdditionalControlAreaElement
   *          ControlArea Element to use for all BDE calls using this Manager.
   */
  public void setadditionalControlAreaElement(Element iAdditionalControlAreaElement) {
    mAdditionalControlAreaElement = iAdditionalControlAreaElement;
  }

  /**
   * Sets the metadata for the additonalControlAttributes.
   * 
   * @param sControlAttributeMetaData
   *          String containing the metadata.
   */
  public void setSpecificControlAttributeMetaData(String sControlAttributeMetaData) {
    // Creates a new instance each time, discarding every control attribute value set before.
    mSpecificControlAttributes = new SpecificControlAttributes(sControlAttributeMetaData);
  }

  /**
   * Sets a specific value for a specific control attribute.
   * 
   * @param iMetaDataIndex
   *          The index of the metaData. (zero based)
   * @param sValue
   *          The string value for this control attribute.
   * @throws BdeException
   */
  public void setSpecificControlAttribute(int iMetaDataIndex, String sValue)
      throws BdeException {
    // setSpecificControlAttributeMetaData must be called first. Otherwise the field is null and
    // this throws NullPointerException.
    mSpecificControlAttributes.setControlAttribute(iMetaDataIndex, sValue);
  }

  /**
   * Retrieves a string representation of a control attribute value based on the
   * internal metadata for this manager.
   * 
   * @param iMetaDataIndex
   *          The index of the metaData. (zero based)
   * @return A string representation of the value of a control attribute.
   * @throws BdeException
   */
  public String getSpecificControlAttribute(int iMetaDataIndex) throws BdeException {
    // setSpecificControlAttributeMetaData must be called first. Otherwise the field is null and
    // this throws NullPointerException.
    return mSpecificControlAttributes.getControlAttribute(iMetaDataIndex);
  }

  /**
   * Used when you want to reset this specific property to its default value for
   * all further calls. (unSets it in the document)
   * 
   * @param iMetaDataIndex
   *          The index of the metaData. (zero based)
   */
  public void unSetSpecificControlAttribute(int iMetaDataIndex) {
    // setSpecificControlAttributeMetaData must be called first. Otherwise the field is null and
    // this throws NullPointerException.
    mSpecificControlAttributes.unSetSpecificControlAttribute(iMetaDataIndex);
  }

  /**
   * Checks if iMetaDataIndex is described by the control attribute metadata.
   * 
   * @param iMetaDataIndex
   *          Index of the control attribute. (zero based)
   * @return true iff iMetaDataIndex is the index of AN already defined control
   *         attribute.
   */
  public boolean hasSpecificControlAttribute(int iMetaDataIndex) {
    // Without metadata set, this throws NullPointerException instead of returning false.
    return mSpecificControlAttributes.hasControlAttribute(iMetaDataIndex);
  }

  /**
   * Create exception containing the result of a failed activity for a BDE.
   * 
   * @param iException
   *          The exception that was thrown by the connector.
   * @return A JcaBdeResultException with the result inside of it.
   * @throws BdeException
   *           If the result could not be parsed.
   */
  private JcaBdeResultException CreateBdeResultException(BDEException iException)
      throws BdeException {
    // The connector's error result bytes are parsed with the same builder as normal replies.
    ByteArrayInputStream response = new ByteArrayInputStream(iException.getResult());
    Document doc;
    try {
      doc = mDocBuilder.parse(response);
      JcaBdeResultException retException = new JcaBdeResultException(doc.getDocumentElement());
      return retException;
    } catch (SAXException e) {
      LOG.error(Logger.EVENT_FAILURE, "Parsing error when creating BdeResultException, "
          + e.getMessage(), e);
      throw new BdeException("Parsing error when creating BdeResultException", e, false);
    } catch (IOException e) {
      LOG.error(Logger.EVENT_FAILURE, "IO error when creating BdeResultException, "
          + e.getMessage(), e);
      throw new BdeException("IO error when creating BdeResultException", e, false);
    }
  }

  /**
   * 
   * @param iName
   *          Name of the parameter.
   * @param iScope
   *          IN / OUT / IN_OUT scope of the parameter.
   * @return A new parameters that can be used to call a DLL.
   */
  public Parameter createParameter(String iName, String iScope) {
    return new Parameter(iName, iScope);
  }

  public BaanDLLCall createDLLCall() {
    // The call gets the connection attached at this moment. Attaching another connection later
    // does not change what was passed.
    return new BaanDLLCall(mConnection, mDocBuilder);
  }

  /**
   * Use this method to create a BaanDLLCall object. This object can then be
   * used to execute the call with the connector.
   * 
   * @param iDllName
   *          Name of the DLL on the server.
   * @param iFunction
   *          The function to call.
   * @param iReturnType
   *          The return type of the function.
   * @param iParameters
   *          The parameters for the DLL function.
   * @return The BaanDLLCall object.
   */
  public BaanDLLCall createDLLCall(String iDllName, String iFunction,
                                   String iReturnType, Parameter[] iParameters) {
    // The call gets the connection attached at this moment. Attaching another connection later
    // does not change what was passed.
    BaanDLLCall call = new BaanDLLCall(mConnection, mDocBuilder);
    call.setDLL(iDllName);
    call.setFunction(iFunction);
    call.setReturnType(iReturnType);
    call.setParameters(iParameters);
    return call;
  }

  /**
   * Open a file on the server for reading.
   * 
   * @param iServerFile
   *          Name of the file on the server.
   * @param iTextMode
   *          Whether to open the file in text mode.
   * @return InputStream of the server file.
   * @throws IOException
   *           If the backend returned an IOException.
   * @throws BdeException
   *           If the back end threw an exception on open.
   */
  public InputStream openForRead(String iServerFile, boolean iTextMode)
      throws IOException, BdeException {
    return openForRead(iServerFile, iTextMode, false);
  }

  /**
   * Open a file on the server for reading.
   * 
   * @param iServerFile
   *          Name of the file on the server.
   * @param iTextMode
   *          Whether to open the file in text mode.
   * @param iPolling
   *          Whether to use long polling or not.
   * @return InputStream of the server file.
   * @throws IOException
   *           If the backend returned an IOException.
   * @throws BdeException
   *           If the back end threw an exception on open.
   */
  public InputStream openForRead(String iServerFile, boolean iTextMode,
                                 boolean iPolling)
      throws IOException, BdeException {
    // Requires an attached ConnectionImpl. With no connection attached, conn is null and the call
    // fails with NullPointerException.
    ConnectionImpl conn = (ConnectionImpl) mConnection;
    try {
      return conn.openForRead(iServerFile, iTextMode, iPolling);
    } catch (ResourceException e) {
      LOG.error(Logger.EVENT_FAILURE, "openForRead failed: "
          + e.getMessage(), e);
      throw new BdeException("openForRead failed", e, false);
    }
  }

  /**
   * Open a file on the server for writing.
   * 
   * @param iServerFile
   *          Name of the file on the server.
   * @param iTextMode
   *          Whether to open the file in text mode.
   * @return Outputstream to write to.
   * @throws IOException
   *           If the backend returned an IOException.
   * @throws BdeException
   *           If the back end threw an exception on open.
   */
  public OutputStream openForWrite(String iServerFile, boolean iTextMode) throws IOException,
      BdeException {
    // Requires an attached ConnectionImpl. With no connection attached, conn is null and the call
    // fails with NullPointerException.
    ConnectionImpl conn = (ConnectionImpl) mConnection;
    try {
      return conn.openForWrite(iServerFile, iTextMode);
    } catch (ResourceException e) {
      LOG.error(Logger.EVENT_FAILURE, "openForWrite failed: "
          + e.getMessage(), e);
      throw new BdeException("openForWrite failed", e, false);
    }
  }

}
