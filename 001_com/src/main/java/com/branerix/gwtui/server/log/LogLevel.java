package com.branerix.gwtui.server.log;

import org.apache.log4j.Level;

/** The logging levels the administrator chooses from. */
public enum LogLevel
{
   DEBUG(Level.DEBUG),
   INFO(Level.INFO),
   ERROR(Level.ERROR);

   private final Level m_level;

   private LogLevel(Level a_level)
   {
      m_level = a_level;
   }

   /** Index 1 based, the value of the list box item. */
   public int enumValue()
   {
      return ordinal() + 1;
   }

   public Level toLevel()
   {
      return m_level;
   }

   /**
    * @param a_text a log4j level name; levels between the three map to the nearest less verbose one
    *        (WARN to ERROR), unknown names to INFO
    */
   public static LogLevel parse(String a_text)
   {
      Level level = Level.toLevel(a_text, Level.INFO);
      if (level.isGreaterOrEqual(Level.WARN))
      {
         return ERROR;
      }
      return level.isGreaterOrEqual(Level.INFO) ? INFO : DEBUG;
   }
}
