/*
 * Holds one named argument for a backend DLL call: its scope, a type code, a value and a maximum
 * string length. Typed setValue overloads set the type code and the value together. Reply text is
 * converted back into the current type by changeValue. toString and toNormalizedString produce the
 * wire text, and typed getters read the value back. XML values are stored in MyNode, which keeps a
 * DOM node or its serialized text and converts between the two only when the other form is first
 * asked for.
 */
package com.branerix.erpln.jca.dllclient;

import com.branerix.erpln.util.DomSerializer;
import com.branerix.erpln.util.XmlUtil;

import java.io.IOException;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Parameter  {

  /**
   * Caches one XML value in two forms; whichever form the constructor received is valid, and the
   * other is built on first request and kept from then on.
   */
  static class MyNode {

    private Node mNode;
    private String mString;
    /**
     * Both flags can end up true once a conversion has run, and from then on each accessor returns
     * its cached form without converting again.
     */
    private boolean mNodeValid = false;
    private boolean mStringValid = false;

    MyNode(Node iNode) {
      mNode = iNode;
      mNodeValid = true;
    }

    MyNode(String iString) {
      mString = iString;
      mStringValid = true;
    }

    String asString() {
      if (!mStringValid) {
        printNodeToString();
      }
      return mString;
    }

    Node asNode() {
      if (!mNodeValid) {
        parseStringToNode();
      }
      return mNode;
    }

    public String toString() {
      return asString();
    }

    /**
     * If serialization throws IOException the flag stays false, so asString returns the current
     * mString (null for a node-built instance) and the next call tries again.
     */
    private void printNodeToString() {
      DomSerializer serializer = null;
      try {
        serializer = new DomSerializer(mNode);
        mString = serializer.toString();
        mStringValid = true;
      } catch (IOException e) {
        mStringValid = false;
      } finally {
        if (serializer != null) {
          serializer.close();
        }
      }
    }

    /**
     * The node is marked valid whatever the conversion returns, so the string is parsed at most
     * once.
     */
    private void parseStringToNode() {
      mNode = XmlUtil.convertStringToNode(mString);
      mNodeValid = true;
    }

  }

  private static final Logger LOG = ESAPI.getLogger(Parameter.class);

  /**
   * Only these three values make isInput or isOutput true; inout makes both true.
   */
  public static final String SCOPE_IN = "in";
  public static final String SCOPE_OUT = "out";
  public static final String SCOPE_IN_OUT = "inout";

  /**
   * Wire type codes; each setValue overload picks one, and changeValue and toString branch on
   * them.
   */
  public static final String TYPE_INT = "int";
  public static final String TYPE_LONG = "i8";
  public static final String TYPE_BOOLEAN = "boolean";
  public static final String TYPE_CHAR = "char";
  public static final String TYPE_DATE = "date";
  public static final String TYPE_DATETIME = "dateTime";
  public static final String TYPE_DOUBLE = "r8";
  public static final String TYPE_STRING = "string";
  public static final String TYPE_NODE = "node";
  public static final String TYPE_XMLSTRING = "xmlstring";
  public static final String TYPE_BINARY = "bin.base64";
  public static final String TYPE_XMLNODE = "xml.node";
  public static final String TYPE_BUSINESS_OBJECT = "elements";
  public static final String TYPE_VOID = "void";

  // Name of the parameter
  private String mName;

  // Scope of the parameter: in, out or inout
  private String mScope;

  // Value of the Parameter
  private Object mValue;

  // Type of the parameter (see types above)
  private String mType;

  // Maximum length for a parameter of type string
  private int mStringLength = 0;

  // Boolean to indicate if this parameter contains a business element,
  // set when the type is "elements"
  private boolean mBusinessElement = false;

  // Constructor
  public Parameter(String iName, String iScope) {
    // With no setValue yet, the type is string, so a reply value passed to changeValue is stored
    // as plain text.
    this.mName = iName;
    this.mScope = iScope;
    mType = TYPE_STRING;
  }

  public void setIsBusinessElement() {
    mBusinessElement = true;
  }

  public void setScope(String iScope) {
    mScope = iScope;
  }

  public void setValue(Node iXmlValue) {
    setType(TYPE_NODE);
    mValue = new MyNode(iXmlValue);
  }

  /**
   * Only the first non-empty string fixes the length: setValue("abc") sets 3, and a later
   * setValue("abcdef") keeps 3 unless setStringLength is called.
   */
  public void setValue(String iStringValue) {
    setType(TYPE_STRING);
    mValue = iStringValue;
    if (mStringLength == 0) {
      setStringLength(iStringValue.length());
    }
  }

  public void setValue(int iIntValue) {
    setType(TYPE_INT);
    mValue = new Integer(iIntValue);
  }

  public void setValue(long iLongValue) {
    setType(TYPE_LONG);
    mValue = new Long(iLongValue);
  }

  public void setValue(boolean iBooleanValue) {
    setType(TYPE_BOOLEAN);
    mValue = new Boolean(iBooleanValue);
  }

  public void setValue(double iDoubleValue) {
    setType(TYPE_DOUBLE);
    mValue = new Double(iDoubleValue);
  }

  /**
   * Keeps the text as given; it is parsed into a DOM node only when getXMLValue is called.
   */
  public void setXMLValue(String iXmlString) {
    setType(TYPE_XMLSTRING);
    mValue = new MyNode(iXmlString);
  }

  /**
   * Node-type parameters keep the reply element itself, and all others take the element's text and
   * convert it through changeValue according to the current type.
   */
  void setReplyValue(Element iElement) {
    if (isNode()) {
      mValue = new MyNode(iElement);
    } else {
      String value = XmlUtil.getTextForNode(iElement);
      changeValue(value);
    }
  }

  public void setName(String iName) {
    mName = iName;
  }

  /* Try to change the value of a parameter but don't give an exception */

  public void changeValue(String iNewValue) {

    // Accepts the 1/0 form that toString writes; any other text goes through Boolean.valueOf,
    // which is true only for "true" in any letter case, and null gives false.
    if (mType.equals(TYPE_BOOLEAN)) {
      if ("1".equals(iNewValue)) {
        mValue = new Boolean(true);
      } else if ("0".equals(iNewValue)) {
        mValue = new Boolean(false);
      } else {
        mValue = Boolean.valueOf(iNewValue);
      }
    }

    else if (mType.equals(TYPE_DOUBLE)) {
      // Null or empty text becomes 0. Unparseable text is only logged and the previous value
      // stays, so "abc" leaves an earlier 5.0 in place.
      if (iNewValue == null || iNewValue.equals("")) {
        mValue = new Double(0);
      } else {
        try {
          mValue = Double.valueOf(iNewValue);
        } catch (NumberFormatException ex) {
          LOG.error(Logger.EVENT_FAILURE, "Error parsing double value: " + iNewValue, ex);
        }
      }
    }

    else if (mType.equals(TYPE_INT)) {
      if (iNewValue == null || iNewValue.equals("")) {
        mValue = new Integer(0);
      } else {
        try {
          mValue = Integer.valueOf(iNewValue);
        } catch (NumberFormatException ex) {
          LOG.error(Logger.EVENT_FAILURE, "Error parsing int value: " + iNewValue, ex);
        }
      }
    }

    else if (mType.equals(TYPE_LONG)) {
      if (iNewValue == null || iNewValue.equals("")) {
        mValue = new Long(0);
      } else {
        try {
          mValue = Long.valueOf(iNewValue);
        } catch (NumberFormatException ex) {
          LOG.error(Logger.EVENT_FAILURE, "Error parsing long value: " + iNewValue, ex);
        }
      }
    }

    else if (mType.equals(TYPE_STRING)) {
      // Null becomes the empty string, so getStringValue returns non-null after any changeValue on
      // a string parameter.
      if (iNewValue == null) {
        mValue = "";
      } else {
        mValue = iNewValue;
      }
    }

    else if (mType.equals(TYPE_NODE) || mType.equals(TYPE_XMLSTRING)) {
      // Text is wrapped unparsed, and null becomes an empty XML string.
      if (iNewValue == null) {
        mValue = new MyNode("");
      } else {
        mValue = new MyNode(iNewValue);
      }
    }

    else if (mType.equals(TYPE_CHAR)) {
      // These types keep the raw text. A type matching no branch, such as elements or void, leaves
      // the value unchanged.
      mValue = iNewValue;
    }

    else if (mType.equals(TYPE_DATE)) {
      mValue = iNewValue;
    }

    else if (mType.equals(TYPE_DATETIME)) {
      mValue = iNewValue;
    }

    else if (mType.equals(TYPE_BINARY)) {
      mValue = iNewValue;
    }

    else if (mType.equals(TYPE_XMLNODE)) {
      mValue = iNewValue;
    }
  }

  /**
   * These getters cast the stored object, so the type code must match the getter (int for this
   * one), and a missing value yields the default 0 or false.
   */
  public int getIntValue() {
    if (mValue == null)
      return 0;
    return ((Integer) mValue).intValue();
  }

  public long getLongValue() {
    if (mValue == null)
      return 0;
    return ((Long) mValue).longValue();
  }

  /**
   * Unlike the numeric getters there is no default, so an unset value returns null.
   */
  public String getStringValue() {
    return (String) mValue;
  }

  public boolean getBooleanValue() {
    if (mValue == null) {
      return false;
    }
    return ((Boolean) mValue).booleanValue();
  }

  public double getDoubleValue() {
    if (mValue == null) {
      return 0;
    }
    return ((Double) mValue).doubleValue();
  }

  public Node getXMLValue() {
    if (mValue == null) {
      return null;
    }
    // Only valid for node or xmlstring parameters, whose value is a MyNode.
    return ((MyNode) mValue).asNode();
  }

  public String getXMLValueAsString() {
    if (mValue == null) {
      return "";
    }
    return (((MyNode) mValue).asString());
  }

  public String getType() {
    return mType;
  }

  public String getName() {
    return mName;
  }

  public String getScope() {
    return mScope;
  }

  // Give a value to the type string and set the business element boolean.
  public void setType(String iType) {
    // The business-element flag is only ever set, never cleared, so a later setType to another
    // code still leaves isNode true.
    mType = iType;
    if (iType.equals(TYPE_BUSINESS_OBJECT)) {
      setIsBusinessElement();
    }
  }

  public boolean isNode() {
    // Decides in setReplyValue whether the reply element is kept as XML or reduced to its text.
    return mType.equals(TYPE_NODE) || mType.equals(TYPE_XMLSTRING) || mBusinessElement;
  }

  public boolean isOutput() {
    return (mScope.equals(SCOPE_OUT) || mScope.equals(SCOPE_IN_OUT));
  }

  public boolean isInput() {
    return (mScope.equals(SCOPE_IN) || mScope.equals(SCOPE_IN_OUT));
  }

  public boolean hasValue() {
    return mValue != null;
  }

  public String toString() {
    // Booleans go out as 1 or 0 (true gives "1"), and an unset boolean counts as "0"; other unset
    // values give the empty string.
    if (mType.equals(TYPE_BOOLEAN)) {
      if (mValue == null)
        return "0";
      return (mValue.toString().equals("true") ? "1" : "0");
    }
    if (mValue == null)
      return "";
    return mValue.toString();
  }

  public String toNormalizedString() {
    if (mType.equals(TYPE_STRING)) {
      // Only string values are escaped for use as an XML attribute value; other types are returned
      // as toString gives them.
      return XmlUtil.escapeAttributeValue(toString());
    }
    return toString();
  }

  public int getStringLength() {
    return mStringLength;
  }

  public void setStringLength(int iStringLength) {
    mStringLength = iStringLength;
  }

}
