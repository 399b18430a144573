package com.branerix.erpln.protocol;

/**
 * Result of a BDE dispatch.
 */
public interface DispatchBdeResult
{
   int getReturnValue();

   byte[] getResponse();
}
