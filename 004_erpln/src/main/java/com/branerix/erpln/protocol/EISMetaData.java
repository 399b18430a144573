package com.branerix.erpln.protocol;

/**
 * What the backend told about itself when the protocol was initialised.
 */
public interface EISMetaData
{
   String getEISUserName();

   String getProductName();

   String getProductVersion();

   int getEISprotocolVersion();
}
