/*
 * Answers health-check requests with a plain-text verdict taken from the ConfigManager fetched
 * once when the servlet is initialised.
 */
package com.branerix.gwtui.server.servlet;

import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.ContextListener;
import com.branerix.gwtui.server.util.HttpUtil;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* Responsible for responding to nodecheck requests.
*/
public class NodeCheckServlet
   extends HttpServlet
{
   /**
    * Set in init, which the container runs before any request reaches doGet, and read by every
    * health check.
    */
   private ConfigManager m_configManager;


   /* (non-Javadoc)
    * @see javax.servlet.http.HttpServlet#init(javax.servlet.ServletConfig)
    */
   @Override
   public void init(ServletConfig a_config)
      throws ServletException
   {
      super.init(a_config);
      m_configManager=ContextListener.getConfigManager(getServletContext());
   }


   /* (non-Javadoc)
    * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
    */
   @Override
   public void doGet(HttpServletRequest a_request, HttpServletResponse a_response)
      throws IOException
   {
      handleNodeCheck(a_request, a_response);
   }


   private void handleNodeCheck(HttpServletRequest a_request, HttpServletResponse a_response)
      throws IOException
   {
      a_response.setContentType("text/plain; charset=utf-8"); //$NON-NLS-1$
      HttpUtil.setCacheHeaders(a_response);
      // Try-with-resources closes the writer when the check finishes, which completes the
      // response.
      try (Writer writer=a_response.getWriter())
      {
         // A healthy configuration yields the body OK with the default status 200. Otherwise the
         // body is ERROR and the status is 500, so a monitor can rely on either the status code or
         // the text.
         if ( m_configManager.isHealthy() )
         {
            writer.append("OK"); //$NON-NLS-1$
         }
         else
         {
            writer.append("ERROR"); //$NON-NLS-1$
            a_response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
         }
      }
   }
}
