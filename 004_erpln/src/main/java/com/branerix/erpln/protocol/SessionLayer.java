package com.branerix.erpln.protocol;

import com.branerix.erpln.jca.BDEConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A session with an ERP LN backend (DS, socket or HTTP transport).
 */
public interface SessionLayer
{
   /**
    * @return true when the session is established and still running
    */
   boolean isValid();

   /**
    * Sets up the session (login, bshell start, protocol initialisation).
    */
   void connect(ConnectionConfig a_connectData) throws BaanConnectionException;

   /**
    * Only checks that the credentials are accepted.
    */
   void validate(ConnectionConfig a_connectData) throws BaanConnectionException;

   void close();

   /**
    * Lets the backend publish BDE messages to the consumer.
    */
   void activateListener(BDEConsumer iConsumer, byte[] iConsumerMetaData) throws BaanConnectionException;

   /**
    * Starts a BDE manager on the backend.
    *
    * @param iCompany company number, -1 for the default company
    */
   JcaHandler getBdeManager(int iCompany) throws BaanConnectionException;

   InputStream openForRead(String a_serverFile, boolean a_textMode, boolean a_polling) throws IOException, BaanConnectionException;

   OutputStream openForWrite(String a_serverFile, boolean a_textMode) throws IOException, BaanConnectionException;

   EISMetaData getMetaData();

   /**
    * @return the messages the backend gave while starting, null when none
    */
   String getStartupMessages();
}
