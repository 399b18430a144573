package com.branerix.gwtui.server.config;

import com.branerix.gwtui.server.util.FileUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.owasp.esapi.errors.EncodingException;

/**
 * A file whose name is stored URL encoded, so that any display name (environment or profile name)
 * gives a valid file name on every platform.
 */
public class UUFile
{
   private final File m_file;

   /** @param a_file a file whose name is already encoded */
   public UUFile(File a_file)
   {
      m_file = a_file;
   }

   /** @param a_displayName the name to encode as the file's name in the given directory */
   public UUFile(File a_parent, String a_displayName)
   {
      try
      {
         m_file = new File(a_parent, FileUtil.escapeFileName(a_displayName));
      }
      catch (EncodingException ex)
      {
         throw new IllegalArgumentException("Invalid file name " + a_displayName, ex);
      }
   }

   public UUFile(UUFile a_parent, String a_displayName)
   {
      this(a_parent.getFile(), a_displayName);
   }

   public File getFile() { return m_file; }

   /** @return the decoded name of the file */
   public String getDisplayName()
   {
      try
      {
         return URLDecoder.decode(m_file.getName(), "UTF-8");
      }
      catch (UnsupportedEncodingException ex)
      {
         throw new IllegalStateException(ex);
      }
   }

   @Override
   public String toString() { return m_file.getPath(); }
}
