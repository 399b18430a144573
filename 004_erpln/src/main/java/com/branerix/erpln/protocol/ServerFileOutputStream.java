/*
 * Collects written bytes into an 8192-byte buffer and forwards full buffers to the MessageServer
 * as blocks not marked end of file. Close forwards whatever is left, possibly nothing, as the
 * end-marked final block and then closes the server file even if that send throws.
 */
package com.branerix.erpln.protocol;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Writes a file opened on the backend. Data is buffered and sent in blocks;
 * close sends the last block marked as end of file and closes the server file.
 */
public class ServerFileOutputStream extends OutputStream
{
   private static final int BLOCK_SIZE = 8192;

   private final int m_fileId;
   private final MessageServer m_msgServer;
   private final byte[] m_block = new byte[BLOCK_SIZE];
   private int m_count;
   private boolean m_closed;

   public ServerFileOutputStream(int a_fileId, MessageServer a_msgServer)
   {
      m_fileId = a_fileId;
      m_msgServer = a_msgServer;
   }

   @Override
   public void write(int a_byte) throws IOException
   {
      write(new byte[] { (byte) a_byte }, 0, 1);
   }

   @Override
   public void write(byte[] a_buffer, int a_offset, int a_length) throws IOException
   {
      if (m_closed)
      {
         throw new IOException("Stream closed");
      }
      while (a_length > 0)
      {
         // A full buffer is sent only when more data arrives; e.g. writing 10000 bytes sends 8192
         // unmarked and keeps 1808 for close, while exactly 8192 bytes then close go out as one
         // end-marked block.
         if (m_count == BLOCK_SIZE)
         {
            // A copy is handed over because the buffer is refilled straight after.
            m_msgServer.fileWriteBlock(m_fileId, false, m_block.clone());
            m_count = 0;
         }
         int n = Math.min(a_length, BLOCK_SIZE - m_count);
         System.arraycopy(a_buffer, a_offset, m_block, m_count, n);
         m_count += n;
         a_offset += n;
         a_length -= n;
      }
   }

   @Override
   public void close() throws IOException
   {
      if (!m_closed)
      {
         // Set before sending, so a failing close is not retried and later writes fail.
         m_closed = true;
         try
         {
            m_msgServer.fileWriteBlock(m_fileId, true, Arrays.copyOf(m_block, m_count));
         }
         finally
         {
            m_msgServer.fileClose(m_fileId);
         }
      }
   }
}
