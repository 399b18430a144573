/*
 * Loads a log4j.xml file into an in-memory object when constructed, lets callers read and change
 * the file appender settings, the root level and per-logger levels, and then writes the file back
 * through the builder. The setters only change the in-memory object. Nothing reaches disk until
 * saveLog4jConfiguration runs. That method first picks the appender class that matches the
 * rollover options now set.
 */
package com.branerix.erpln.log;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class Log4jConfigurationManager
{
	private Log4jXMLReader mReaderObj;    // For reading through XML file
	private Log4jXMLBuilder mLogBuilder;  // For writing to XML file
  private Log4jXMLObject mXMLObject;
  private static final Logger LOG = ESAPI.getLogger(Log4jConfigurationManager.class);

	/**
  * Constructor
  * @param pAdapterName String of the Adapter which needs to be monitored
  * @param pLog4jLocation String file system location of where the log4j.xml file is located
  */
	public Log4jConfigurationManager (String pAdapterName , String pLog4jLocation)
	  throws Exception
	{
		mReaderObj = new Log4jXMLReader (pAdapterName , pLog4jLocation);
		mXMLObject = mReaderObj.ReadXmlFromFile ();
    LOG.info(Logger.EVENT_SUCCESS, "reading of log4j.xml file succeeded");
		mLogBuilder = new Log4jXMLBuilder (mXMLObject,pLog4jLocation);
  }
  
  public String getLogFileLocation  ()
  {
    return mXMLObject.getFA_Param ("File");
  }
  
  public void setLogFileLocation  (String pFileLocation)
  {
    mXMLObject.addFA_Param ("File" , pFileLocation);
  }
  
  public String getRootLogLevel ()
  {
    return mXMLObject.getRootLevelValue ();
  }
  
  public void setRootLogLevel (String pLevel)
  {
    mXMLObject.setRootLevelValue (pLevel);
  }
  
  /**
   * An empty result means no size limit: a missing value or "0MB" both read as "". Otherwise the
   * "MB" suffix is stripped, so "5MB" reads as "5".
   */
  public String getMaxFileSize ()
  {
    String value = mXMLObject.getFA_Param ("MaxFileSize");
    if (value == null) value = "";
    if (value.endsWith ("MB")) value = value.substring (0, value.length()-2);
    if (value.equals ("0")) value = "";
    return value;
  }
  
  public void setMaxFileSize (String size)
  {
    // An empty size is stored as "0MB", which getMaxFileSize reads back as empty, so clearing the
    // field turns size rollover off.
    if (size.equals("")) size = "0";
    mXMLObject.addFA_Param ("MaxFileSize", size + "MB");
  }
  
  public String getFileBackups ()
  {
    String value = mXMLObject.getFA_Param ("MaxBackupIndex");
    // No MaxBackupIndex parameter reads as "0" backups.
    if (value == null) value = "0";
    return value;
  }
  
  public void setFileBackups (String backups) 
  {
    mXMLObject.addFA_Param ("MaxBackupIndex", "" + backups);
  }
  
  public String getDatePattern ()
  {
    String value = mXMLObject.getFA_Param ("DatePattern");
    // Only these three stored patterns map to a name. Any other pattern, or none, reads as "",
    // which updateFileAppender treats as no date rollover.
    if (value != null)
    {
      if (value.equals ("'.'yyyy-MM-dd")) return "DAILY";
      if (value.equals ("'.'yyyy-MM-dd-a")) return "HALFDAILY";
      if (value.equals ("'.'yyyy-MM-dd-HH")) return "HOURLY";
    }
    return "";
  }
  
  public void setDatePattern (String datePattern)
  {
    // An unrecognised name stores an empty pattern, so it reads back as "".
    String pattern = "";
    if (datePattern.equals ("DAILY"))
      pattern = "'.'yyyy-MM-dd";
    else if (datePattern.equals ("HALFDAILY"))
      pattern = "'.'yyyy-MM-dd-a";
    else if (datePattern.equals ("HOURLY"))
      pattern = "'.'yyyy-MM-dd-HH";
    mXMLObject.addFA_Param ("DatePattern", pattern);
  }
  
  public void setLogLevel (String name, String level)
  {
    // A null level removes the logger's entry instead of setting a level.
    if (level != null)
      mXMLObject.addLogger (name, level);
    else
      mXMLObject.removeLogger (name);
  }
  
	public String getLogLevel (String name)
	{
    return mXMLObject.getLogger (name);
	}

	/**
	 * This method should be called in order to rewrite the new Log4j file, after running 
	 * the setters which change the configuration.
	 */
	public void saveLog4jConfiguration() throws Exception
	{
    // Runs before writing so that the appender class and the stored parameters agree in the saved
    // file.
    updateFileAppender ();
		mLogBuilder.saveConfiguration ();
    LOG.info(Logger.EVENT_SUCCESS, "writing of log4j.xml file succeeded");
  }

  private void updateFileAppender ()
  {
    // Size rollover wins over date rollover: with "5MB" and DAILY both set, the result is a
    // RollingFileAppender and DatePattern is dropped.
    if (getMaxFileSize().length() > 0)
    {
      mXMLObject.setFA_FileAppenderClass("org.apache.log4j.RollingFileAppender");
      mXMLObject.removeFA_Param ("DatePattern");
    }
    else if (getDatePattern().length() > 0)
    {
      mXMLObject.setFA_FileAppenderClass("org.apache.log4j.DailyRollingFileAppender");
      mXMLObject.removeFA_Param ("MaxFileSize");
      mXMLObject.removeFA_Param ("MaxBackupIndex");
    }
    else
    {
      // With neither option set, a plain FileAppender is used and every rollover parameter is
      // removed.
      mXMLObject.setFA_FileAppenderClass("org.apache.log4j.FileAppender");
      mXMLObject.removeFA_Param ("MaxFileSize");
      mXMLObject.removeFA_Param ("MaxBackupIndex");
      mXMLObject.removeFA_Param ("DatePattern");
    }
  }
}
