/*
 * Checked exception for configuration errors, holding a message given directly or taken from a
 * wrapped exception.
 */
package com.branerix.gwtui.server;

/** Exception thrown for configuration errors */
@SuppressWarnings("nls")
public class ConfigurationException extends Exception
{
   private final String m_message;

   public ConfigurationException(Exception a_ex)
   {
      super(a_ex);
      // The cause's toString(), its class name plus message, is captured once here.
      m_message = super.getMessage();
   }

   public ConfigurationException(String a_s)
   {
      m_message = a_s;
   }

   @Override
   public String getMessage()
   {
      return m_message;
   }
}
