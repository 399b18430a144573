package com.branerix.gwtui.server.log;

import com.branerix.gwtui.server.config.ConfigManagerListener;

import java.io.File;

import org.apache.log4j.LogManager;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Applies the log configuration webuiLogConfig.xml of the configuration folder to log4j, and again
 * each time the file changes, until terminated.
 */
public class LogConfigurator implements ConfigManagerListener, Runnable
{
   private static final String LOG4J_CONFIG = "webuiLogConfig.xml";
   private static final int DELAY = 10000; // ms

   private final File m_file;
   private volatile boolean m_keepGoing = true;
   private volatile Thread m_thread;
   private long m_lastModified;

   public LogConfigurator(File a_configDir)
   {
      m_file = new File(a_configDir, LOG4J_CONFIG);
   }

   /** Applies the configuration and starts watching the file. */
   public void initialize()
   {
      configure();
      Thread thread = new Thread(this);
      thread.setName("LogConfigurator");
      thread.setDaemon(true);
      m_thread = thread;
      thread.start();
   }

   private synchronized void configure()
   {
      m_lastModified = m_file.lastModified();
      if (m_file.exists())
      {
         LogManager.resetConfiguration();
         DOMConfigurator.configure(m_file.getAbsolutePath());
      }
   }

   @Override
   public void run()
   {
      while (m_keepGoing)
      {
         try
         {
            Thread.sleep(DELAY);
         }
         catch (InterruptedException ex)
         {
            // Do nothing, normal for thread termination.
         }
         if (m_keepGoing && m_file.lastModified() != m_lastModified)
         {
            configure();
         }
      }
   }

   @Override
   public void terminate()
   {
      m_keepGoing = false;
      Thread thread = m_thread;
      if (thread != null)
      {
         thread.interrupt();
      }
   }
}
