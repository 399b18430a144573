/*
 * Carries the failure of a Baan DLL call. It holds either the backend error messages from an error
 * reply, or a message and cause optionally flagged as a possible handler crash. getMessage appends
 * each backend error on its own line.
 */
package com.branerix.erpln.jca.dllclient;

import java.util.Enumeration;
import java.util.Vector;

public class BaanDLLCallException extends Exception
{
  private static final long serialVersionUID = 1L;
  private Vector<String> mErrors;
  private boolean       m_possibleHandlerCrash = false;


  public BaanDLLCallException(Vector<String> iErrors)
  {
    super("Backend errors:");
    mErrors = iErrors;
  }


  public BaanDLLCallException(String    iMessage,
                              Throwable iCause,
                              boolean   iPossibleHandlerCrash)
  {
    super(iMessage, iCause);
    m_possibleHandlerCrash = iPossibleHandlerCrash;
  }


  public BaanDLLCallException(Throwable iCause)
  {
    super(iCause);
  }


  public BaanDLLCallException(String iMessage)
  {
    super(iMessage);
  }


  public boolean isCausedByHandlerCrash()
  {
    return m_possibleHandlerCrash;
  }


  public Vector<?> getErrors()
  {
    return mErrors;
  }


  /**
   * True for any list given to the list constructor, even an empty one, and false for the other
   * constructors.
   */
  public boolean hasErrors()
  {
    return (mErrors != null);
  }


  /**
   * Example: errors ["x","y"] give "Backend errors:\nx\ny". Without errors, only the base message
   * is returned.
   */
  @Override
  public String getMessage()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(super.getMessage());
    if ((mErrors != null) && (!mErrors.isEmpty()))
    {
      Enumeration<?> elements = mErrors.elements();
      while (elements.hasMoreElements())
      {
        sb.append("\n");
        sb.append((String)elements.nextElement());
      }
    }
    return sb.toString();
  }
}
