/*
 * Holds per-method control attributes parsed from a metadata string and moves their values between
 * callers and BDE messages. The constructor builds a two-level table from method name to attribute
 * name to ControlAttribute. It also records each entry's method and attribute in parallel arrays,
 * so the public int-index methods can address an entry by its position in the metadata. Callers
 * set input values with setControlAttribute, and setAttributesForMethodInRequest copies
 * input-scope values into a request's control area. After the reply, retrieveAttributesFromReply
 * stores output-scope values, which getControlAttribute then returns. Values persist across calls
 * until unset.
 */
package com.branerix.erpln.jca.bdeclient;

import com.branerix.erpln.util.XmlUtil;

import java.util.Enumeration;
import java.util.Hashtable;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.w3c.dom.Element;

public class SpecificControlAttributes
{
  private final static Logger LOG = ESAPI.getLogger(SpecificControlAttributes.class);
  private static final String SCOPE_IN      = "in";
  private static final String SCOPE_OUT     = "out";
  private static final String SCOPE_INOUT   = "inout";
  private static final String MANDATORY_TRUE= "true";

  /**
   * Parallel arrays indexed by entry position in the metadata; saMethods[i] and saAttributes[i]
   * together name the entry that the int-index methods act on. Both stay null when the metadata is
   * blank.
   */
  private String[]            saMethods     = null;
  private String[]            saAttributes  = null;
  /**
   * Maps method name to a Hashtable of attribute name to ControlAttribute; the tables are raw
   * types, so every lookup is cast.
   */
  private Hashtable          m_methodCA     = new Hashtable();


  public SpecificControlAttributes(String sMeta)
  {
    // Entries are separated by ":;:", each entry is "method;attribute;scope;mandatory"
    // where scope is one of "in", "out", "inout".
    LOG.info(Logger.EVENT_UNSPECIFIED, "Initialize SpecificControlAttributes with string '" + 
      sMeta +"'");

    // sMeta must be non-null because trim() runs outside the try. A blank string leaves the table
    // empty and both arrays null.
    if (sMeta.trim().length() == 0)
    {
      return;
    }

    try
    {
      // Example: "a;x;in;true:;:a;y;out;false" gives two entries, both under method "a", at
      // indices 0 and 1.
      String sCAs[] = sMeta.split(":;:");
      saMethods     = new String[sCAs.length];
      saAttributes  = new String[sCAs.length];

      for (int i=0 ; i < sCAs.length ; i++)
      {
        // Each entry needs at least four ';'-separated fields, and any extra fields are ignored.
        // With fewer fields, reading sCA[3] throws and the catch below handles it.
        String[] sCA      = sCAs[i].split(";");
        String   sMethod    = sCA[0];
        String   sAttribute = sCA[1];
        String   sScope     = sCA[2];
        String   sMandatory = sCA[3];
        // A scope other than the three known values leaves both flags false. Such an attribute is
        // never sent or retrieved, and setControlAttribute rejects it as output only.
        boolean  bScopeIn   = false;
        boolean  bScopeOut  = false;
        boolean  bMandatory = false;

        if (SCOPE_IN.equals(sScope))
        {
          bScopeIn  = true;
          bScopeOut = false;
        }
        else if (SCOPE_OUT.equals(sScope))
        {
          bScopeIn  = false;
          bScopeOut = true;
        }
        else if (SCOPE_INOUT.equals(sScope))
        {
          bScopeIn  = true;
          bScopeOut = true;
        }

        // Only the exact lowercase string "true" marks an attribute as mandatory.
        if (MANDATORY_TRUE.equals(sMandatory))
        {
          bMandatory=true;
        }

        Hashtable hMethod = null;
        // Entries that share a method are grouped in one inner table. A duplicate method/attribute
        // pair replaces the earlier ControlAttribute, and both indices then refer to the
        // replacement.
        if (m_methodCA.containsKey( sMethod))
        {
          hMethod = (Hashtable) m_methodCA.get( sMethod);
        }
        else
        {
          hMethod = new Hashtable();
          m_methodCA.put( sMethod, hMethod);
        }
        hMethod.put( sAttribute, 
                     new ControlAttribute( bMandatory, bScopeIn, bScopeOut));
        saMethods[i]    = sMethod;
        saAttributes[i] = sAttribute;

        LOG.info(Logger.EVENT_SUCCESS, "Stored metaData for method '" + sMethod + 
                 "', attribute '" + sAttribute +
                 "', mandatory=" + bMandatory +
                 ", scopeIn=" + bScopeIn +
                 ", scopeOut=" + bScopeOut);
      }
    }
    catch (Exception ex)
    {
      LOG.error(Logger.EVENT_FAILURE, 
        "Error parsing metadata for controlling attributes, " + 
        "ignoring controlling attributes", ex);
      // Any parse failure discards every entry stored so far, so lookups by method name find
      // nothing.
      m_methodCA = new Hashtable();
    }
  }


  /**
   * Resolves the entry by its metadata position. It throws BdeException until a value has been set
   * or retrieved from a reply.
   */
  public String getControlAttribute(int iMetaIndex)
    throws BdeException
  {
    return getControlAttribute( saMethods[iMetaIndex],saAttributes[iMetaIndex]);
  }


  /**
   * Fails in three distinct ways, each logged and thrown as BdeException: unknown method, unknown
   * attribute, or a value that is still null.
   */
  private String getControlAttribute(String sMethod, 
                                     String sAttribute)
    throws BdeException
  {
    if (m_methodCA.containsKey( sMethod))
    {
      Hashtable hMethod = (Hashtable) m_methodCA.get( sMethod);

      if (hMethod.containsKey( sAttribute))
      {
        ControlAttribute ca = (ControlAttribute) hMethod.get( sAttribute);
        String sValue = ca.m_value;
        if (sValue == null)
        {
          String sError = "Cannot get control attribute, value not set "+ 
                 "for ControlAttribute '" + sAttribute +
                 "', method '" + sMethod + "'";
          LOG.error(Logger.EVENT_FAILURE, sError);
          throw new BdeException( sError);
        }
        else
        {
          LOG.info(Logger.EVENT_SUCCESS, "Get value for method '" + sMethod + 
                   "', attribute '" + sAttribute + 
                   ", value='" + sValue + "'");
          return sValue;
        }
      }
      else
      {
        String sError = "Cannot get control attribute, invalid "+ 
               "attribute metadata for ControlAttribute '" + sAttribute +
               "', method '" + sMethod + "'";
        LOG.error(Logger.EVENT_FAILURE, sError);
        throw new BdeException( sError);
      }
    }
    else
    {
      String sError = "Cannot get control attribute, invalid "+
             "method metadata for ControlAttribute '" + sAttribute +
             "', method '" + sMethod + "'";
      LOG.error(Logger.EVENT_FAILURE, sError);
      throw new BdeException( sError);
    }
  }


  /**
   * Methods absent from the metadata are skipped silently. For each input-scope attribute, a set
   * value goes into the request's control area, an unset mandatory one aborts, and an unset
   * optional one is left out. Hashtable enumeration order is unspecified, so attributes reached
   * before a failing mandatory one may already be written.
   */
  public void setAttributesForMethodInRequest(String sMethod, 
                                              BdeRequest bdeRequest)
    throws BdeException
  {
    LOG.info(Logger.EVENT_UNSPECIFIED, "Set (if available) specific attributes in request for method '" + sMethod + "'");

    if (m_methodCA.containsKey( sMethod))
    {
      Hashtable hMethod = (Hashtable) m_methodCA.get( sMethod);
      Enumeration keys = hMethod.keys();

      while (keys.hasMoreElements())
      {
        String sAttribute = (String) keys.nextElement();
        ControlAttribute ca = (ControlAttribute) hMethod.get( sAttribute);
        if (ca.m_scope_in)
        {
          if (ca.m_value == null)
          {
            if (ca.m_mandatory)
            {
              String sError = "Mandatory input controlling attribute/parameter '" + sAttribute +
                     "' not set, cannot execute method '" + sMethod + "'";
              LOG.error(Logger.EVENT_FAILURE, sError);
              throw new BdeException( sError);
            }
          }
          else
          {
            LOG.info(Logger.EVENT_SUCCESS, 
                     "Setting attribute '" + sAttribute + "' with value '" + 
                     ca.m_value + "' into request ControlArea");

            // The value is kept after sending, so later requests for the same method send it again
            // until it is unset.
            bdeRequest.setControlAreaTag( sAttribute, ca.m_value);
          }
        }
      }
    }
  }

  private void setControlAreaTag (Element pControlArea, String pTagName, String pValue)
  {
	// remove previous element (or else there will be duplicates when setting multiple times)
      boolean deepSearch=false;
	Element e = XmlUtil.getFirstChildElementNamed (pControlArea, pTagName, deepSearch);
	if (e != null) pControlArea.removeChild (e);

	XmlUtil.createChildElementWithText (pControlArea, pTagName, pValue);
  }

 /**
  * Searches only direct children of the control area, because deepSearch is false, and returns
  * null when the tag is absent.
  */
 private String getControlAreaTagValue (Element pControlArea, String pTagName)
 {
      boolean deepSearch=false;
	Element e = XmlUtil.getFirstChildElementNamed (pControlArea, pTagName, deepSearch);
	if (e != null) return XmlUtil.getTextForNode ( e);
      return null;
 }


  /**
   * For each output-scope attribute of the method, copies the tag with the attribute's name from
   * the reply's control area into the attribute's value. A missing control area counts as a
   * missing tag: a mandatory attribute then throws, and an optional one keeps its previous value.
   */
  public void retrieveAttributesFromReply(String sMethod, 
                                          BdeReply bdeReply)
    throws BdeException
  {
    if (m_methodCA.containsKey( sMethod))
    {
      Hashtable hMethod = (Hashtable) m_methodCA.get( sMethod);
      Enumeration keys = hMethod.keys();

      while (keys.hasMoreElements())
      {
        String sAttribute = (String) keys.nextElement();
        ControlAttribute ca = (ControlAttribute) hMethod.get( sAttribute);
        if (ca.m_scope_out)
        {
          Element carea = bdeReply.getControlArea ();
          String sValue = null;
          if (carea != null) sValue = getControlAreaTagValue (carea, sAttribute);
          if (sValue != null)
          {
            LOG.info(Logger.EVENT_SUCCESS, "Storing attribute '" + sAttribute + 
                     "' with value '" + sValue + "'");
            // For an inout attribute this overwrites the caller's input value, so the next request
            // sends the value taken from the reply.
            ca.m_value = sValue;
          }
          else
          {
            if (ca.m_mandatory)
            {
              String sError = "Mandatory output controlling attribute/parameter '" + sAttribute +
                     "' not found in reply message, while executing method '" + sMethod + "'";
              LOG.error(Logger.EVENT_FAILURE, sError);
              throw new BdeException( sError);
            }
          }
        }
      }
    }
  }


  /**
   * Resolves the entry by metadata position and passes it to the name-based setter, which throws
   * for unknown or output-only entries.
   */
  public void setControlAttribute(int iMetaIndex, String sValue)
    throws BdeException
  {
    setControlAttribute( saMethods[iMetaIndex], saAttributes[iMetaIndex], sValue);
  }


  private void setControlAttribute(String sMethod,
                                   String sAttribute,
                                   String sValue)
    throws BdeException
  {
    if (m_methodCA.containsKey( sMethod))
    {
      Hashtable hMethod = (Hashtable) m_methodCA.get( sMethod);

      if (hMethod.containsKey( sAttribute))
      {
        ControlAttribute ca = (ControlAttribute) hMethod.get( sAttribute);

        // Only in and inout attributes accept a value. A null sValue is stored as given and then
        // behaves like an unset value.
        if (ca.m_scope_in)
        {
          LOG.info(Logger.EVENT_SUCCESS, "Set value for method '" + sMethod + 
                   "', attribute '" + sAttribute + 
                   ", value='" + sValue + "'");
          ca.m_value = sValue;
        }
        else
        {
          String sError = "Cannot set control attribute, ControlAttribute '" + sAttribute + 
                 "' for method '" + sMethod + "', is defined as output only";
          LOG.error(Logger.EVENT_FAILURE, sError);
          throw new BdeException( sError);
        }
      }
      else
      {
        String sError = "Cannot set control attribute, invalid "+ 
               "attribute metadata for ControlAttribute '" + sAttribute +
               "' for method '" + sMethod + "'";
        LOG.error(Logger.EVENT_FAILURE, sError);
        throw new BdeException( sError);
      }
    }
    else
    {
      String sError = "Cannot set control attribute, invalid "+
             "method metadata for ControlAttribute '" + sAttribute +
             "' for method '" + sMethod + "'";
      LOG.error(Logger.EVENT_FAILURE, sError);
      throw new BdeException( sError);
    }
  }


  /**
   * Does nothing when the method or attribute is unknown, unlike the get and set variants, which
   * throw.
   */
  public void unSetSpecificControlAttribute(int iMetaIndex)
  {
    unSetSpecificControlAttribute( saMethods[iMetaIndex], saAttributes[iMetaIndex]);
  }


  private void unSetSpecificControlAttribute(String sMethod,
                                             String sAttribute)
  {
    if (m_methodCA.containsKey( sMethod))
    {
      Hashtable hMethod = (Hashtable) m_methodCA.get( sMethod);
      if (hMethod.containsKey( sAttribute))
      {
        ControlAttribute ca = (ControlAttribute) hMethod.get( sAttribute);
        LOG.info(Logger.EVENT_SUCCESS, 
                 "Unset value for method '" + sMethod + 
                 "', attribute '" + sAttribute + "'");
        ca.m_value = null;
      }
    }
  }


  public boolean hasControlAttribute(int iMetaIndex)
  {
    return hasControlAttribute( saMethods[iMetaIndex], saAttributes[iMetaIndex]);
  }


  private boolean hasControlAttribute(String sMethod,
                                     String sAttribute)
  {
    // Reuses getControlAttribute, so false covers an unknown method, an unknown attribute and an
    // unset value alike. Each false result also logs an error.
    try
    {
      getControlAttribute( sMethod, sAttribute);
      return true;
    }
    catch (BdeException ex)
    {
      return false;
    }
  }


	/**
	 * Per-attribute state: the mandatory and scope flags fixed from the metadata, plus the mutable
	 * current value, which is null while unset.
	 */
	private class ControlAttribute
	{
	  String	m_value;
	  boolean  m_mandatory;
	  boolean  m_scope_in;
	  boolean  m_scope_out;

	  ControlAttribute(boolean mandatory, boolean in, boolean out)
	  {
		m_mandatory = mandatory;
		m_scope_in  = in;
		m_scope_out = out;
	  }
	}
}
