/*
 * Holds editable copies of a Log4j document's root level and log directory, taken when the object
 * is constructed. save writes back only the values that differ from the document and reports
 * whether any did.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.gwtui.server.log.Log4jPath;
import com.branerix.gwtui.server.log.Log4jXmlDoc;
import com.branerix.gwtui.server.log.LogLevel;

public class LoggingSettings
{
  private LogLevel m_level;
  private Log4jPath m_logDirectory;

	public LoggingSettings(Log4jXmlDoc a_doc)
  {
    m_level = a_doc.getRootLevel();
    m_logDirectory = a_doc.getLogDirectory();
  }

  public LogLevel getLevel()
  {
    return m_level;
  }

  public void setLevel(LogLevel a_level)
  {
    m_level = a_level;
  }

  public void setLogFilePath(Log4jPath a_path)
  {
    m_logDirectory = a_path;
  }

  public Log4jPath getLogFilePath()
  {
    return m_logDirectory;
  }

	public boolean save(Log4jXmlDoc a_doc, boolean a_setFileAppenderLevel)
  {
    boolean changed = false;
    // a_setFileAppenderLevel is passed to setRootLevel, and that only happens when the level has
    // changed.
    if ( !a_doc.getRootLevel().equals(m_level) )
    {
      changed = true;
      a_doc.setRootLevel(m_level, a_setFileAppenderLevel);
    }

    // Example: if only the directory differs, the root level is left untouched and save returns
    // true.
    if ( !a_doc.getLogDirectory().equals(m_logDirectory) )
    {
      changed = true;
      a_doc.setLogDirectory(m_logDirectory);
    }

    return changed;
  }
}
