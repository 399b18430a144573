/*
 * Hands log4j a new Log4JLogger built from each logger name it asks for.
 */
package com.branerix.erpln.log;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

public class Log4JLoggerFactory
implements LoggerFactory
{
  public Log4JLoggerFactory ()
  {
  }
  
  public Logger makeNewLoggerInstance (String name)
  {
    return new Log4JLogger (name);
  }
}
