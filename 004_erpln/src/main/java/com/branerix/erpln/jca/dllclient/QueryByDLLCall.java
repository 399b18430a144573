/*
 * Runs a backend DLL function as a paged query and gathers every returned row element into one
 * list. Each round sends the current constructor element with a copy of itself placed first in its
 * parameters. The round's reply supplies that page's rows and the constructor for the next
 * request. Rows whose tuple carries an id are not listed themselves; instead they replace matching
 * href references inside listed rows. Paging stops when a reply has no constructor or its cursor
 * has no position.
 */
package com.branerix.erpln.jca.dllclient;

import com.branerix.erpln.jca.ConnectionImpl;
import com.branerix.erpln.jca.sqlclient.BaanSQLQuery;
import com.branerix.erpln.jca.sqlclient.BaanSQLQueryException;
import com.branerix.erpln.util.DomSerializer;
import com.branerix.erpln.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import javax.resource.ResourceException;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class QueryByDLLCall extends BaanDLLCall {

  private Vector<Element> mDataset;
  private static final Logger LOG = ESAPI.getLogger(QueryByDLLCall.class);

  /**
   * Written into the cursor numRows attribute only when the first request is built, so it must be
   * set before executeQueryByDLL.
   */
  private int mFetchSize = BaanSQLQuery.getDefaultIteratorSize();

  public void setFetchSize(int fetchSize) {
    mFetchSize = fetchSize;
  }

  public Vector<Element> executeQueryByDLL() throws BaanDLLCallException {

    LOG.info(Logger.EVENT_UNSPECIFIED, "Calling 'executeQueryByDLL' on BaanDLLCall " + mDllName + "::" + mFunctionName);

    if (mConnection == null) {
      throw new BaanDLLCallException("No connection with backend");
    }

    // Clears errors left over from an earlier call so mErrors holds only what this run's
    // executeBaanDll calls add.
    mErrors.clear();
    boolean moreToFetch = true;
    Element receivedConstructor = null;

    mDataset = new Vector<Element>();

    while (moreToFetch) {    
      DomSerializer serializer = null;
      try {

        // Only the first round builds a request; later rounds reuse the constructor element
        // returned by the previous reply.
        if (receivedConstructor == null) {
          receivedConstructor = createRequestElement();

          Element createChildElement = XmlUtil.createChildElement(receivedConstructor, "cursor");
          createChildElement.setAttribute("numRows", "" + mFetchSize);
        }

        // embed in outer tags
        Document ownerDocument = receivedConstructor.getOwnerDocument();
        Element newConstructor = ownerDocument.createElement("constructor");
        newConstructor.setAttribute("scope", "in");
        newConstructor.setAttribute("ct", "elements");
        // The copy is taken before the wrapper is inserted, so the wrapped copy never contains
        // itself.
        Node cloneNode = receivedConstructor.cloneNode(true);
        newConstructor.appendChild(cloneNode);

        // fix the parameters part
        Element lParameters = null;
        // getElementsByTagName searches all descendants, so the first parameters element in
        // document order is used, possibly a nested one.
        NodeList elementsByTagName = receivedConstructor.getElementsByTagName("parameters");
        if (elementsByTagName.getLength() > 0) {
          lParameters = (Element) elementsByTagName.item(0);
        } else {
          lParameters = XmlUtil.createChildElement(receivedConstructor, "parameters");
        }
        Node fc = lParameters.getFirstChild();
        if (fc == null) {
          lParameters.appendChild(newConstructor);
        } else {
          lParameters.insertBefore(newConstructor, fc);
        }

        // Serializes the whole constructor, now including the wrapper inserted first in its
        // parameters.
        serializer = new DomSerializer(receivedConstructor);
        ConnectionImpl connection = (ConnectionImpl) mConnection;
        byte[] result = connection.executeBaanDll(serializer.getBytes(), mErrors);

        ByteArrayInputStream response = new ByteArrayInputStream(result);
        Document doc = mDocBuilder.parse(response);
        // A null result means no further page, which ends the loop.
        receivedConstructor = handleQueryByDLLResponse(doc.getDocumentElement());

        if (receivedConstructor == null) {
          moreToFetch = false;
        }
      } catch (ResourceException ex) {
        // On any failure the rows collected so far are dropped and the exception is wrapped.
        mDataset = null;
        throw new BaanSQLQueryException("ResourceException during execute", ex, true);
      } catch (SAXException ex) {
        mDataset = null;
        throw new BaanSQLQueryException("SAXException during execute", ex, false);
      } catch (IOException ex) {
        mDataset = null;
        throw new BaanSQLQueryException("IOException during execute", ex, false);

      } finally {
        if (serializer != null) {
          serializer.close();
        }
      }
    }
    return mDataset;
  }

  /**
   * Only a top-level reply yields rows; an error element becomes an exception built by
   * handleErrorResponse, and any other tag is rejected.
   */
  private Element handleQueryByDLLResponse(Element iResponse) throws BaanDLLCallException {
    if (iResponse.getNodeName().equals("reply")) {
      return handleQueryByDLLReply(iResponse);
    } else if (iResponse.getNodeName().equals("error")) {
      throw handleErrorResponse(iResponse);
    } else {
      throw new BaanSQLQueryException("Unexpected toplevel tag: " + iResponse.getNodeName());
    }
  }

  private Element handleQueryByDLLReply(Element iReply) throws BaanDLLCallException {
    LOG.info(Logger.EVENT_UNSPECIFIED, "handle QueryByDLL Reply");
    Element eConstructor = null;

    HashMap<String, Element> refMap = new HashMap<String, Element>();

    // Only the first dataset element is read, and it is assumed to be present.
    NodeList elementsByTagName = iReply.getElementsByTagName("dataset");
    iReply = (Element) elementsByTagName.item(0);
    NodeList tupleNodes = iReply.getChildNodes();

    for (int i = 0; i < tupleNodes.getLength(); i++) {
      Node tuple = tupleNodes.item(i);
      String nodeName = tuple.getNodeName();

      if (nodeName.equals("tuple")) {
        // Each row is the first child of the tuple's first child.
        Node old = tuple.getFirstChild();

        Node data = old.getFirstChild();
        Element bo = (Element) data;

        NamedNodeMap attributes = tuple.getAttributes();
        if (attributes != null) {
          // Tuples with an id are stored in refMap for resolving references, not added as rows.
          Node idAttr = attributes.getNamedItem("id");
          if (idAttr != null) {
            String id = idAttr.getNodeValue();
            refMap.put(id, bo);
            continue;
          }
        }
        mDataset.add(bo);
      } else if (nodeName.equals("constructor")) {
        // If the dataset holds several constructor children, the last one is returned.
        eConstructor = (Element) tuple;
      } else if (nodeName.equals("error")) {
        throw handleErrorResponse((Element) tuple);
      }
    }
    // Resolution walks every row collected so far, earlier pages included, but refMap holds only
    // this reply's tuples.
    if (refMap.size() > 0) {
      LOG.info(Logger.EVENT_UNSPECIFIED, "found associated data, make this aggregated");
      for (Element bo : mDataset) {
        aggregateData(bo, refMap);
      }
    }

    if (eConstructor != null) {
      Element receivedCursor = (Element) eConstructor.getElementsByTagName("cursor").item(0);
      // DOM returns an empty string for a missing attribute, so a cursor without a position ends
      // paging just like a missing cursor.
      if (receivedCursor == null || "".equals(receivedCursor.getAttribute("position"))) {
        return null;
      }
    }
    return eConstructor;
  }

  /**
   * Replaces every descendant element that has an href with a copy of the tuple it names, working
   * depth first.
   */
  private void aggregateData(Node parent, HashMap<String, Element> refMap) {
    NodeList children = parent.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        NamedNodeMap attributes = child.getAttributes();
        if (attributes != null) {
          Node hrefAttr = attributes.getNamedItem("href");
          if (hrefAttr != null) {
            String href = hrefAttr.getNodeValue();
            // The first character is dropped before lookup, so href="#7" matches the tuple whose
            // id is "7".
            String id = href.substring(1);
            Element association = refMap.get(id);
            if (association != null) {
              // A deep copy is inserted, so one referenced tuple can fill several places.
              Node newChild = association.cloneNode(true);
              parent.replaceChild(newChild, child);
              child = newChild;
            } else {
              LOG.info(Logger.EVENT_UNSPECIFIED, "Reference to undefined association with href=" + href);
              // References with no matching tuple are logged and removed from the row.
              parent.removeChild(child);
              child = null;
            }
          }
        }

        if (child != null) {
          // Recursion also runs into inserted copies, so references nested inside a referenced
          // tuple are resolved too.
          aggregateData(child, refMap);
        }
      }
    }
  }

}
