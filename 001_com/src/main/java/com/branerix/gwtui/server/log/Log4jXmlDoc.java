package com.branerix.gwtui.server.log;

import com.branerix.gwtui.server.ConfigurationException;
import com.branerix.gwtui.server.config.XmlDoc;

import java.io.File;

/**
 * The log configuration of the web UI, webuiLogConfig.xml in the configuration folder: a log4j 1.2
 * XML configuration whose root logger level and file appender (name FILE, parameter File) the
 * administrator changes.
 */
public class Log4jXmlDoc
{
   private static final String ROOT_LEVEL = "root/priority/@value";
   private static final String FILE_APPENDER = "appender[@name='FILE']";
   private static final String FILE = FILE_APPENDER + "/param[@name='File']/@value";
   private static final String THRESHOLD = FILE_APPENDER + "/param[@name='Threshold']/@value";

   private final File m_file;
   private final XmlDoc m_doc;

   public Log4jXmlDoc(File a_file) throws ConfigurationException
   {
      m_file = a_file;
      m_doc = XmlDoc.parseFrom(a_file);
   }

   public File getPropertiesFile() { return m_file; }

   public LogLevel getRootLevel() { return LogLevel.parse(m_doc.getAttribute(ROOT_LEVEL)); }

   /**
    * @param a_setFileAppenderLevel also let the file appender pass this level
    */
   public void setRootLevel(LogLevel a_level, boolean a_setFileAppenderLevel)
   {
      m_doc.setAttribute(ROOT_LEVEL, a_level.name());
      if (a_setFileAppenderLevel && m_doc.getElementNode(FILE_APPENDER) != null)
      {
         m_doc.setAttribute(THRESHOLD, a_level.name());
      }
   }

   /** @return the directory of the log file */
   public Log4jPath getLogDirectory()
   {
      String file = m_doc.getAttribute(FILE);
      int index = Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\'));
      return new Log4jPath(index < 0 ? "" : file.substring(0, index));
   }

   /** Moves the log file to the directory, keeping its name. */
   public void setLogDirectory(Log4jPath a_directory)
   {
      String file = m_doc.getAttribute(FILE);
      String name = file.substring(Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\')) + 1);
      m_doc.setAttribute(FILE, a_directory.getPath() + '/' + name);
   }

   public void saveInformation() throws ConfigurationException
   {
      m_doc.save();
   }
}
