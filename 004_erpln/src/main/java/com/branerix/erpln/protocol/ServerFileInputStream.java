/*
 * Turns a backend file into an InputStream by pulling blocks from the MessageServer on demand:
 * reads are served from the current block, and the next one is requested only once it is used up.
 * The end flag delivered with a block stops further requests, and close releases the server file
 * once.
 */
package com.branerix.erpln.protocol;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file opened on the backend, block by block, until the backend reports the end.
 */
public class ServerFileInputStream extends InputStream
{
   private final int m_fileId;
   private final MessageServer m_msgServer;
   private byte[] m_block = new byte[0];
   private int m_position;
   private boolean m_eof;
   private boolean m_closed;

   public ServerFileInputStream(int a_fileId, MessageServer a_msgServer)
   {
      m_fileId = a_fileId;
      m_msgServer = a_msgServer;
   }

   @Override
   public int read() throws IOException
   {
      byte[] one = new byte[1];
      int n = read(one, 0, 1);
      return n < 0 ? -1 : (one[0] & 0xFF);
   }

   @Override
   public int read(byte[] a_buffer, int a_offset, int a_length) throws IOException
   {
      if (m_closed)
      {
         throw new IOException("Stream closed");
      }
      if (a_length == 0)
      {
         return 0;
      }
      // A loop rather than an if: a null or empty block without the end flag triggers another
      // request, and after the end flag the bytes still buffered are served before -1.
      while (m_position >= m_block.length)
      {
         if (m_eof)
         {
            return -1;
         }
         boolean[] eofReached = new boolean[1];
         byte[] block = m_msgServer.fileReadBlock(m_fileId, eofReached);
         m_block = (block == null) ? new byte[0] : block;
         m_position = 0;
         m_eof = eofReached[0];
      }
      // At most the rest of one block is returned, e.g. 100 bytes left and a request for 4096
      // gives 100.
      int n = Math.min(a_length, m_block.length - m_position);
      System.arraycopy(m_block, m_position, a_buffer, a_offset, n);
      m_position += n;
      return n;
   }

   @Override
   public void close() throws IOException
   {
      if (!m_closed)
      {
         m_closed = true;
         m_msgServer.fileClose(m_fileId);
      }
   }
}
