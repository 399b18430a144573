package com.branerix.erpln.protocol;

import com.branerix.erpln.jca.BDEConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A session layer that forwards its actions to an {@link HttpClient}.
 */
public class HttpSessionLayer implements SessionLayer {

   private HttpClient m_httpClient;
   private JcaHandler m_jcaHandler;
   private boolean m_valid;
   private final SSLStoreParameters m_storeParameters;

    public HttpSessionLayer(SSLStoreParameters storeParameters) {
       m_storeParameters = storeParameters;
    }

   /**
    * Connects through a new HTTP client. May be called only once.
    */
   @Override
   public void connect(ConnectionConfig a_connectData) throws BaanConnectionException {
      if (m_httpClient != null) {
         throw new IllegalStateException("HttpSession already connected");
      }

      // The client field is set before connect() runs. If connect() throws, a second connect still
      // fails with IllegalStateException and m_valid stays false.
      m_httpClient = new HttpClient(a_connectData, m_storeParameters);
      m_jcaHandler = m_httpClient.connect();
      m_valid = true;
   }

   /**
    * Not supported.
    */
   @Override
   public void validate(ConnectionConfig a_connectData) throws BaanConnectionException {
      throw new UnsupportedOperationException();
   }
   
   /**
    * Closes the HTTP client, ignoring errors, and marks the session invalid.
    */
   @Override
   public void close() {
      if (m_httpClient != null) {
         try {
            // Closes with an empty connection id. Errors are swallowed, so close always ends with
            // the session marked invalid.
            m_httpClient.close("");
         } catch (BaanConnectionException ex) {
         }
      }
      // With the field cleared, connect may be called again. Methods that use the client throw
      // NullPointerException until it is.
      m_httpClient = null;
      m_valid = false;
   }

   /**
    * Returns the handler of the initial connection the first time; afterwards
    * a shared handler for the given company is requested from the HTTP client.
    */
   @Override
   public JcaHandler getBdeManager(int iCompany) throws BaanConnectionException 
   {
      JcaHandler jcaHandler;

      // The handler returned by connect is handed out exactly once. Every later call, whatever the
      // company, asks the client to share a new one.
      if (m_jcaHandler != null) {
         jcaHandler = m_jcaHandler;                               
         m_jcaHandler = null;
      } else {
         jcaHandler = m_httpClient.share(iCompany);
      }

      return jcaHandler;
   }

   /**
    * Not supported.
    */
   @Override
   public void activateListener(BDEConsumer iConsumer, byte[] iConsumerMetaData) throws BaanConnectionException {
      throw new UnsupportedOperationException();
   }

   /**
    * Opens a server file for reading. The polling flag is ignored.
    */
   @Override
   public InputStream openForRead(String a_serverFile, boolean a_textMode, boolean a_polling) throws IOException, BaanConnectionException {
      // a_polling is not passed on.
      return m_httpClient.openForRead(a_serverFile, a_textMode); 
   }

   /**
    * Opens a server file for writing.
    */
   @Override
   public OutputStream openForWrite(String a_serverFile, boolean a_textMode) throws IOException, BaanConnectionException {
      return m_httpClient.openForWrite(a_serverFile, a_textMode);
   }
   
   /**
    * Offers the metadata for the specific connection. 
    * @return the metadata of the HTTP client
    */
   @Override
   public EISMetaData getMetaData() {
       return m_httpClient.getEISMetaData();
   }

   @Override
   public boolean isValid() {
      return m_valid;
   }

   @Override
   public String getStartupMessages() {
      return "";
   }
}
