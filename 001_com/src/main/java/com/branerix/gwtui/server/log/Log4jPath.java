package com.branerix.gwtui.server.log;

import java.io.File;

import org.apache.log4j.helpers.OptionConverter;

/**
 * A directory of the log configuration. The path may hold ${property} references, as log4j resolves
 * them from the system properties; getFile() gives the resolved directory.
 */
public class Log4jPath
{
   private final String m_path;

   Log4jPath(String a_path)
   {
      m_path = a_path;
   }

   /** @return the path, creating the directory if it does not exist yet (see isValid()) */
   public static Log4jPath createDirectory(String a_path)
   {
      Log4jPath path = new Log4jPath(a_path);
      File dir = path.getFile();
      if (!dir.exists())
      {
         dir.mkdirs();
      }
      return path;
   }

   /** @return the path as configured */
   public String getPath() { return m_path; }

   public File getFile() { return new File(OptionConverter.substVars(m_path, System.getProperties())); }

   /** @return true if the path is a writable directory */
   public boolean isValid()
   {
      File dir = getFile();
      return dir.isDirectory() && dir.canWrite();
   }

   @Override
   public boolean equals(Object a_other)
   {
      return a_other instanceof Log4jPath && ((Log4jPath) a_other).m_path.equals(m_path);
   }

   @Override
   public int hashCode() { return m_path.hashCode(); }

   @Override
   public String toString() { return m_path; }
}
