/*
 * Carries a BaanSQLQuery failure in one of three forms, each passed unchanged to
 * BaanDLLCallException: a message alone, a message with cause and a handler-crash flag, or a
 * vector of backend error texts.
 */
package com.branerix.erpln.jca.sqlclient;

import com.branerix.erpln.jca.dllclient.BaanDLLCallException;

import java.util.Vector;

/**
 * A failure of a BaanSQLQuery; the backend's error texts are kept as errors.
 */
public class BaanSQLQueryException extends BaanDLLCallException
{
  private static final long serialVersionUID = 1L;

  public BaanSQLQueryException(String iMessage)
  {
    super(iMessage);
  }

  public BaanSQLQueryException(String    iMessage,
                               Throwable iCause,
                               boolean   iPossibleHandlerCrash)
  {
    super(iMessage, iCause, iPossibleHandlerCrash);
  }

  public BaanSQLQueryException(Vector<String> iErrors)
  {
    super(iErrors);
  }
}
