package com.branerix.erpln.jca.sqlclient;

import com.branerix.erpln.jca.ConnectionImpl;
import com.branerix.erpln.util.DomSerializer;
import com.branerix.erpln.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * <p/>
 * Class implementing the business logic of a BaanSQL query.
 *
 */
public class BaanSQLQuery
{
	protected static final Logger LOG = ESAPI.getLogger (BaanSQLQuery.class);
    /**
     * The queryId
     */
    private String mQueryId;

    /**
     * The query
     */
    private String mQuery;

    /**
     * Additional query parameters
     */
    private Element mParameters;

    /**
     * The Layout
     */
    private Element mLayout;

    /**
     * The subConstructor
     */
    private Element mSubConstructor;
    
    /**
     * Fetchsize to be used (number of records per block)
     */
    private int mFetchSize = getDefaultIteratorSize();

    /**
     * Position within the record set (start of the next block)
     */
    private String mCursorPosition = null;

    /**
     * Handle for the current iteration over the record set.
     */
    private String mCursorId = null;

    /**
     * The connection on which the query is running, the connection is NULL as
     * long as no backend system is available.
     */
    private Connection mConnection;

    /**
     * The XML document builder to be used.
     */
    private DocumentBuilder mDocBuilder;

    /**
     * The list of errors received from the SQL server, used internally.
     */
    private Vector<String> mErrors;

    /**
     * The dataset reported by the SQL server, null if no dataset has been
     * reported (yet).
     */
    private Vector<Element> mDataset;

    /**
     * Default constructor, creates a new query, but it cannot be executed
     * successfully as it has no valid connection.
     */
    public BaanSQLQuery ()
    {
        init ();
    }

    /**
     * Constructor
     *
     * @param iConnection
     *            Valid connection to execute the query on
     * @param iDocBuilder
     *            The DocumentBuilder to be used for communicating with the
     *            SQL server.
     */
    public BaanSQLQuery (Connection iConnection, DocumentBuilder iDocBuilder)
    {
        mConnection = iConnection;
        mDocBuilder = iDocBuilder;
        init ();
    }

    /**
     * Code common to all constructors to initialize the BaanSQLQuery.
     */
    private void init ()
    {
    	// Runs after the constructor has stored its arguments, so a builder passed in is kept and
    	// only a null one is replaced by one built here.
    	mErrors = new Vector<String> ();

    	// If no DocBuilder was specified, then create one.
    	if (mDocBuilder == null)
    	{
    		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance ();
    		try
    		{
    			// Do not resolve external entities in server responses.
    			docBuilderFactory.setFeature ("http://xml.org/sax/features/external-general-entities", false);
    			docBuilderFactory.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
    			// Entity references stay as reference nodes in the parsed tree instead of being
    			// replaced by their text.
    			docBuilderFactory.setExpandEntityReferences (false);
    			mDocBuilder = docBuilderFactory.newDocumentBuilder ();
    		}
    		catch (ParserConfigurationException e)
    		{
            }
        }
    }
    
    /**
     * Sets the actual query.
     *
     * @param iQueryId
     *            A unique ID for the query
     * @param iQuery
     *            A String containing the actual BaanSQL query.
     */
    public void setQuery (String iQueryId, String iQuery)
    {
        mQueryId = iQueryId;
        mQuery = iQuery;
    }

    /**
     * 
     * @param iParameters
     *            Additional parameters for the query
     * @param iLayout
     *            The Layout for the query
     * @param iSubConstructor
     *            The SubConstructor for the query
     */
    public void setAdditionalInfo (Element iParameters, Element iLayout, Element iSubConstructor)
    {
        mParameters = iParameters;
        mLayout = iLayout;
        mSubConstructor = iSubConstructor;
    }

    /**
     * Set the fetch size for the next execution step.
     *
     * @param fetchSize
     *            How many records must be fetched when executing the query.
     */
    public void setFetchSize (int fetchSize)
    {
        mFetchSize = fetchSize;
    }

    /**
     * Executes the BaanSQL query. If more records are fetched in a single
     * 'execute' call than specified by the fetch size, then the next
     * iteration in the result set will be fetched from the SQL server using the
     * specified fetch size.
     *
     * @throws BaanSQLQueryException
     */
    public void execute () throws BaanSQLQueryException
    {
		LOG.info (Logger.EVENT_UNSPECIFIED,"Calling 'execute' on BaanSQLQuery for query " + mQueryId + "::" + mQuery);
        if (mConnection == null) throw new BaanSQLQueryException ("No connection with backend");

        // Messages from an earlier run are dropped; this same vector is handed to every
        // executeSQLQuery call of the loop below.
        mErrors.clear ();
        boolean moreToFetch = true;
        Element receivedConstructor = null;

        // One fresh dataset per execution; every block appends to it, so after the loop it holds
        // the records of all blocks.
        mDataset = new Vector<Element> ();
        while (moreToFetch)
        {
            DomSerializer serializer = null;
            try
            {
            		// The first pass builds the request from the query fields; later passes send
            		// back the constructor element from the previous reply as received.
            		if (receivedConstructor == null)
            			receivedConstructor = createRequestElement();
            		serializer = new DomSerializer (receivedConstructor);
	                ConnectionImpl connection = (ConnectionImpl) mConnection;
	                byte[] result = connection.executeSQLQuery (serializer.getBytes (), mErrors);
	                ByteArrayInputStream response = new ByteArrayInputStream (result);
	                Document doc = mDocBuilder.parse (response);
	
	                receivedConstructor = handleResponse (doc.getDocumentElement ());
	                // handleReply returns null once a reply has no constructor or its cursor
	                // position is empty, which ends the loop.
	                if (receivedConstructor == null) moreToFetch = false;
            }
            catch (ResourceException e)
            {
                // On any failure the partial result is dropped, so getDataset returns null rather
                // than an incomplete set.
                mDataset = null;
                throw new BaanSQLQueryException ("ResourceException during execute", e, true);
            }
            catch (SAXException e)
            {
                mDataset = null;
                throw new BaanSQLQueryException ("SAXException during execute", e, false);
            }
            catch (IOException e)
            {
                mDataset = null;
                throw new BaanSQLQueryException ("IOException during execute", e, false);
            }
            finally
            {
                // Runs on every pass, including the last block and failures.
                if (serializer != null) serializer.close ();
            }
        }
    }

    /**
     * Executes the BaanSQL query, but only fetches the first iteration of data.
     *
     * @return indication if more iterations of data are available in the
     *         backend.
     *
     * @throws BaanSQLQueryException
     */
    public boolean executeSingleFetch () throws BaanSQLQueryException
    {
    	LOG.info (Logger.EVENT_UNSPECIFIED,"Calling 'execute' on BaanSQLQuery for query " + mQueryId + "::" + mQuery);
        if (mConnection == null) throw new BaanSQLQueryException ("No connection with backend");

        mErrors.clear ();
        boolean moreToFetch = true;
        // Built from mCursorId and mCursorPosition, so calling this again after a fetch that left
        // a cursor asks for the next block.
        Element constructor = createRequestElement ();

        // Holds only this one block; records from earlier calls are discarded.
        mDataset = new Vector<Element> ();
        DomSerializer serializer = null;
        try
        {
            serializer = new DomSerializer (constructor);
            ConnectionImpl connection = (ConnectionImpl) mConnection;
            byte[] result = connection.executeSQLQuery (serializer.getBytes (), mErrors);
            ByteArrayInputStream response = new ByteArrayInputStream (result);
            Document doc = mDocBuilder.parse (response);

            Element receivedConstructor = handleResponse (doc.getDocumentElement ());
            if (receivedConstructor == null) moreToFetch = false;
        }
        catch (ResourceException e)
        {
            mDataset = null;
            throw new BaanSQLQueryException ("ResourceException during execute", e, true);
        }
        catch (SAXException e)
        {
            mDataset = null;
            throw new BaanSQLQueryException ("SAXException during execute", e, false);
        }
        catch (IOException e)
        {
            mDataset = null;
            throw new BaanSQLQueryException ("IOException during execute", e, false);
        }
        finally
        {
            if (serializer != null) serializer.close ();
        }

        // True only when the reply carried a constructor whose cursor position was not empty.
        return moreToFetch;
    }

    /**
     * Handles the response returned by the SQL server.
     *
     * @param iResponse
     *            The top-level element from the response document.
     * @return The constructor (for reuse) or NULL if no next-iteration is available.
     * @throws BaanSQLQueryException
     */
    private Element handleResponse (Element iResponse) throws BaanSQLQueryException
    {
        // The top-level element must be reply or error; any other tag becomes an exception naming
        // it.
        if (iResponse.getNodeName ().equals ("reply"))
        {
            return handleReply (iResponse);
        }
        else if (iResponse.getNodeName ().equals ("error"))
        {
            throw handleErrorResponse (iResponse);
        }
        else
        {
            throw new BaanSQLQueryException ("Unexpected toplevel tag: " + iResponse.getNodeName ());
        }
    }

    /**
     * Appends the records of one reply to mDataset and stores the cursor for the next block.
     * Tuples with an id attribute are not records but reference targets: they go into refMap and
     * replace elements in records whose href points at them. Returns the constructor when more
     * data follows, otherwise null.
     */
    private Element handleReply (Element iReply) throws BaanSQLQueryException
    {
    	LOG.info (Logger.EVENT_UNSPECIFIED,"handle BaanSQL Reply");

    	Element eConstructor = null;
    	HashMap<String, Element> refMap = new HashMap<String, Element> ();
        NodeList tupleNodes = iReply.getChildNodes ();
        for (int i = 0; i < tupleNodes.getLength (); i++)
        {
            Node tuple = tupleNodes.item (i);
            String nodeName = tuple.getNodeName ();
            if (nodeName.equals ("tuple"))
            {
                // The record is taken from the first child of the tuple's first child, and the
                // cast requires that node to be an element.
                Node old = tuple.getFirstChild ();
                Node data = old.getFirstChild ();
                Element bo = (Element) data;
                NamedNodeMap attributes = tuple.getAttributes ();
                if (attributes != null)
                {
                	Node idAttr = attributes.getNamedItem ("id");
                	if (idAttr != null)
                	{
                		String id = idAttr.getNodeValue ();
                		refMap.put (id, bo);
                		continue;
                	}
                }
                mDataset.add (bo);
            }
            else if (nodeName.equals ("constructor"))
            {
            	eConstructor = (Element) tuple;
            }
            else if (nodeName.equals ("error"))
            {
                // An error element anywhere in the reply aborts it, even after earlier tuples were
                // already added.
                throw handleErrorResponse ((Element)tuple);
            }
        }
        // Substitution runs only after all tuples are read, so an href may point at a tuple that
        // appears later in the same reply. refMap is rebuilt per reply, so targets never carry
        // over to another block.
        if (refMap.size () > 0)
        {
        	LOG.info (Logger.EVENT_UNSPECIFIED, "found associated data, make this aggregated");
        	for (Element bo : mDataset)
        	{
        		aggregateData (bo, refMap);
        	}
        }
        if (eConstructor != null)
        {
            // The reply constructor must contain a cursor element. A missing position attribute
            // reads as "", just like an empty one; both end the record set and clear the cursor so
            // the next request starts without id or position.
            Element receivedCursor = (Element)(eConstructor.getElementsByTagName ("cursor").item (0));
            mCursorId = receivedCursor.getAttribute ("id");
            mCursorPosition = receivedCursor.getAttribute ("position");
            if ("".equals (mCursorPosition))
            {
                mCursorId = null;
                mCursorPosition = null;
                return null;
            }
        }
        
        return eConstructor;
    }

    /**
     * Retrieves the error(s) from a response from the BaanSQL server.
     *
     * @param iError
     *            The top-level error element from the response document.
     * @return A BaanSQLQueryException with the errormessages from the response.
     */
    private BaanSQLQueryException handleErrorResponse (Element iError)
    {
    	LOG.info (Logger.EVENT_UNSPECIFIED,"handleErrorResponse");
        // Each child element of the error adds its text as one message, in document order; an
        // error without child elements gives an exception with an empty list.
        Vector<String> errorMessages = new Vector<String> ();
        Element messageElement = XmlUtil.getFirstChildElement (iError);

        while (messageElement != null)
        {
            errorMessages.add (XmlUtil.getTextForNode (messageElement));
            messageElement = XmlUtil.getNextSiblingElement (messageElement);
        }

        return new BaanSQLQueryException (errorMessages);
    }

    /**
     * Creates the requesting Element to be sent to the BaanSQL server.
     * Appropriate standard elements (query, layout, cursor, etc...) are
     * provided.
     *
     * @return An Element suitable for use in communicating with the SQL server.
     */
    private Element createRequestElement ()
    {
        // Children are appended in this order: query, layout, subconstructor content, parameters,
        // cursor.
        Document doc = XmlUtil.newDocument ();
        Element request = doc.createElement ("constructor");
        request.setAttribute ("language", "BaanSQL");
        request.setAttribute ("id", mQueryId);

        XmlUtil.createChildElementWithText (request, "query", mQuery);
        Document ownerDocument = request.getOwnerDocument ();

        if (mLayout != null)
        {
            // adoptNode moves the caller's element into this request document, detaching it from
            // its former parent.
            request.appendChild (ownerDocument.adoptNode (mLayout));
        }

        if (mSubConstructor != null)
        {
            NodeList childNodes = mSubConstructor.getChildNodes ();
            for (int i = 0; i < childNodes.getLength (); i++)
            {
                // The subconstructor's children are copied, and the original element stays
                // unchanged.
                request.appendChild (ownerDocument.importNode (childNodes.item (i), true));
            }
        }

        if (mParameters != null)
        {
            request.appendChild (ownerDocument.adoptNode (mParameters));
        }

        Element cursor = XmlUtil.createChildElement (request, "cursor");
        // The fetch size goes out as text, e.g. 10 becomes numRows="10".
        cursor.setAttribute ("numRows", "" + mFetchSize);
        // Id and position are sent only after a reply has set them; the first request carries
        // numRows alone.
        if (mCursorId != null)
        {
            cursor.setAttribute ("id", mCursorId);
        }
        if (mCursorPosition != null)
        {
            cursor.setAttribute ("position", mCursorPosition);
        }
        return request;
    }

    /**
     * Retrieves the last set of records fetched from the SQL server.
     *
     * @return A Vector with the records fetched or null if no records
     *         have been fetched.
     */
    public Vector<Element> getDataset ()
    {
        return mDataset;
    }

    /**
     * Attaches a valid connection for this query to run on. Can also be used
     * for 'hooking up' a query to a connection after the query has been
     * detached from the connection for storage purposes.
     *
     * @param iConnection
     *            The connection on which the query will execute, remains set
     *            until the query is explicitly detached.
     */
    public void attachConnection (Connection iConnection)
    {
        mConnection = iConnection;
    }

    /**
     * Detaches the connection from the query, use this option to put the query
     * in storage when the backend is not available. The query needs to be
     * hooked up to a valid connection before it can be executed.
     *
     * @return The connection currently attached or null if no connection is
     *         attached.
     */
    public Connection detachConnection ()
    {
        Connection retVal = mConnection;
        mConnection = null;
        return retVal;
    }

    /**
     * Method to read the default iterator size from the System Properties. If
     * the property cannot be read or if it contains an invalid value, then the
     * default value is always 10.
     *
     * @return The value for the default iterator size.
     */
    public static int getDefaultIteratorSize ()
    {
        // Called from the mFetchSize initializer, so the property is read again for every new
        // query.
        int iteratorSize = 10;
        // -Ddefault.iterator.size=25 gives 25. A non-numeric value logs an error and keeps 10,
        // while zero or negative numbers are returned as parsed.
        String iSize = System.getProperty ("default.iterator.size");
        if (iSize != null)
        {
            try
            {
                iteratorSize = Integer.parseInt (iSize);
            }
            catch (NumberFormatException e)
            {
            	LOG.error (Logger.EVENT_FAILURE,"Invalid value for default.iterator.size", e);
            }
        }
        LOG.info (Logger.EVENT_UNSPECIFIED,"Default iterator fetch size set to " + iteratorSize);
        return iteratorSize;
    }
    
    /**
     * Replaces child elements carrying an href reference by a copy of the
     * referenced element, recursively.
     */
    private void aggregateData (Node parent, HashMap<String, Element> refMap)
    {
        // The child list is live: replacing or removing a child changes it at once, which the
        // index handling below relies on.
        NodeList children = parent.getChildNodes ();
        for (int i = 0; i < children.getLength (); i++)
        {
            Node child = children.item (i);
            if (child.getNodeType () == Node.ELEMENT_NODE)
            {
	            NamedNodeMap attributes = child.getAttributes ();
	            if (attributes != null)
	            {
	            	Node hrefAttr = attributes.getNamedItem ("href");
	            	if (hrefAttr != null)
	            	{
	            		String href = hrefAttr.getNodeValue ();
	            		// href "#a1" refers to the tuple whose id is "a1".
	            		String id = href.substring(1); // skip the leading '#'
						Element association = refMap.get (id);
						if (association != null)
						{
							// Each reference gets its own deep copy, so one target can be inserted
							// into several records.
							Node newChild = association.cloneNode (true);
							parent.replaceChild (newChild, child);
							child = newChild;
						}
						else
						{
							LOG.info (Logger.EVENT_UNSPECIFIED, "Reference to undefined association with href=" + href);
							parent.removeChild (child);
							child = null;
							// the live child list shifted, revisit this index
							i--;
						}
	            	}
	            }
	           
	           // Recursion also descends into an inserted copy, so references inside referenced
	           // tuples are resolved too.
	           if (child != null)
            	{
            		aggregateData (child, refMap);
            	}
            }
        }
    }
}
