package com.branerix.erpln.protocol;

/**
 * Receives the BDE messages the backend publishes.
 */
public interface Listener
{
   /**
    * @return the consumer's meta data, given to the backend on its publish init request
    */
   byte[] getMetaData();

   /**
    * @return the consumer's return value, sent back to the backend
    */
   int onBDEMessage(byte[] a_bdeMessage);

   /**
    * The connection of the message server was lost.
    */
   void removeMessageServer(MessageServer a_server);
}
