/*
 * Hooks the servlet context lifecycle. On start it creates the ConfigManager, publishes it as a
 * context attribute and hands the loaded properties to the synchronizer runtime; on stop it shuts
 * both down and removes the attribute. Other code finds the manager through getConfigManager.
 */
package com.branerix.gwtui.server.config;

import com.branerix.gwtui.server.synchronizer.SynchronizerRuntime;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class ContextListener implements ServletContextListener
{
   private static final Logger LOG = ESAPI.getLogger(ContextListener.class);

   private static final String CONFIG_MANAGER = "configManager";

   @Override
   public void contextDestroyed(ServletContextEvent a_event)
   {
      LOG.info(Logger.EVENT_SUCCESS, "contextDestroyed");

      ServletContext context = a_event.getServletContext();

      // Stops the properties watchdog thread and the other listeners before the attribute is
      // removed.
      getConfigManager(context).shutdown();
      SynchronizerRuntime.getInstance().shutdown();

      context.removeAttribute(CONFIG_MANAGER);
   }

   @Override
   public void contextInitialized(ServletContextEvent a_event)
   {
      ServletContext context = a_event.getServletContext();

      ConfigManager configManager = new ConfigManager(context);
      context.setAttribute(CONFIG_MANAGER, configManager);
      // Runs after the attribute is set, so the manager can already be looked up while the
      // synchronizer updates.
      SynchronizerRuntime.getInstance().updateState(configManager.getProperties());

      LOG.info(Logger.EVENT_SUCCESS, "contextInitialized");
   }

   public static ConfigManager getConfigManager(ServletContext context)
   {
      Object configManager = context.getAttribute(CONFIG_MANAGER);

      // Returns null when the attribute is absent or holds another type, for example after
      // contextDestroyed has run.
      if (configManager != null && configManager instanceof ConfigManager)
      {
         return (ConfigManager) configManager;
      }
      return null;
   }
}
