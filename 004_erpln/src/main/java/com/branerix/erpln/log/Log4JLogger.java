package com.branerix.erpln.log;

import org.apache.log4j.Logger;

/**
 * The log4j Logger made by Log4JLoggerFactory.
 */
public class Log4JLogger extends Logger
{
  public Log4JLogger (String name)
  {
    super (name);
  }
}
