package com.branerix.gwtui.server;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/** 
 * Log appender that passes entries not to a file but instead stores them into
 * the application state associated with the thread for which it is logging.
 * 
 * 
 */
public class ClientLogAppender extends AppenderSkeleton
{
   @Override
   public void append(LoggingEvent a_event)
   {
      // Events logged on a thread without a bound application state are dropped.
      ApplicationState application = ApplicationState.getThreadLocalApplicationState();
      if (application != null)
         application.appendLog(a_event);
   }

   @Override
   public void close()
   {
      // Nothing to do
   }

   @Override
   public boolean requiresLayout()
   {
      // The raw LoggingEvent is stored, so no layout is needed.
      return false;
   }

}
