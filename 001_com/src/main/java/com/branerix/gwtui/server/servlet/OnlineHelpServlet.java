package com.branerix.gwtui.server.servlet;

import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.ContextListener;
import com.branerix.gwtui.server.config.HelpProcessor;
import com.branerix.gwtui.server.util.HttpUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.owasp.esapi.Validator;
import org.owasp.esapi.errors.ValidationException;

/**
 * Handles online help requests from the browser and streams the appropriate file from disk.
 */
public class OnlineHelpServlet
   extends HttpServlet
{
   private static final org.owasp.esapi.Logger LOG=ESAPI.getLogger(OnlineHelpServlet.class);
   private ConfigManager                       m_configManager;
   private File                                m_externalHelpDir;
   private File                                m_builtinHelpDir;
   private final Validator                     m_validator=ESAPI.validator();


   /* (non-Javadoc)
    * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
    */
   @Override
   public void init(ServletConfig a_configuration)
      throws ServletException
   {
      super.init(a_configuration);
      m_configManager=ContextListener.getConfigManager(getServletContext());

      try
      {
         // Built-in help resolves inside the deployed web application.
         m_builtinHelpDir=new File(getServletContext().getRealPath("/help")); //$NON-NLS-1$
         LOG.info(Logger.EVENT_UNSPECIFIED, "Built-in help directory: " + m_builtinHelpDir); //$NON-NLS-1$

         // Made canonical so the ancestor check in isValid compares real paths.
         m_externalHelpDir=new File(m_configManager.getConfigDir(), "help").getCanonicalFile(); //$NON-NLS-1$
         LOG.info(Logger.EVENT_UNSPECIFIED, "External help directory: " + m_externalHelpDir); //$NON-NLS-1$
      }
      catch (IOException e)
      {
         throw new ServletException(e);
      }
   }


   /* (non-Javadoc)
    * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
    */
   @Override
   public void doGet(HttpServletRequest a_request, HttpServletResponse a_response)
      throws IOException
   {
      String pathInfo=a_request.getPathInfo();
      // A request to the servlet root with no path after it cannot name a help file.
      if (StringUtils.isEmpty(pathInfo))
      {
         showErrorPage(a_request, a_response, new IllegalArgumentException("Incomplete online help request")); //$NON-NLS-1$
         return;
      }

      // If help is configured to come from the online help site, redirect
      // documentation requests there.
      if (pathInfo.indexOf("/documentation.html")!=-1 //$NON-NLS-1$
            && m_configManager.getProperties().getHelpSettings().isHelpFromInforDotCom())
      {
         // Example: "/en/ln/v1/documentation.html" gives version "v1" and language "en".
         String url=m_configManager.getProperties().getHelpSettings().getHelpFromInforDotComUrl();

         // The version is the path segment before the document name and the
         // language is the path segment before "/ln/".

         int index=pathInfo.indexOf("/documentation.html"); //$NON-NLS-1$
         String version=pathInfo.substring(0, index);
         version=version.substring(version.lastIndexOf("/")+1, version.length()); //$NON-NLS-1$

         index=pathInfo.indexOf("/ln/"); //$NON-NLS-1$
         String language=pathInfo.substring(0, index);
         language=language.substring(language.lastIndexOf("/")+1, language.length()); //$NON-NLS-1$

         // A version segment containing one of the markers below maps to a fixed release. Any
         // other version is used as is.
         String release=version;
         if (version.indexOf("9stnd") != -1) //$NON-NLS-1$
         {
            release="10.3"; //$NON-NLS-1$
         }
         else if (version.indexOf("10stnd") != -1) //$NON-NLS-1$
         {
            release="10.4"; //$NON-NLS-1$
         }
         else if (version.indexOf("11stnd") != -1) //$NON-NLS-1$
         {
            release="10.4.0.1"; //$NON-NLS-1$
         }
         else if (version.indexOf("12stnd") != -1) //$NON-NLS-1$
         {
            release="10.4.1"; //$NON-NLS-1$
         }
         else if (version.indexOf("13stnd") != -1) //$NON-NLS-1$
         {
            release="10.4.1.1"; //$NON-NLS-1$
         }
         else if (version.indexOf("14stnd") != -1) //$NON-NLS-1$
         {
            release="10.4.2"; //$NON-NLS-1$
         }

         // Perform fallbacks to help available online
         release=m_configManager.getHelpFallbacks().getUltimateVersion("ln", release); //$NON-NLS-1$
         // Fallbacks are resolved before lowercasing, so they see the language as sent.
         language=m_configManager.getHelpFallbacks().getUltimateLanguage(language);
         language=language.toLowerCase();

         // Builds url + "/ln/" + release + "/" + language + "/lnolh/documentation.html", for
         // example "U/ln/R/en/lnolh/documentation.html".
         StringBuffer redirect=new StringBuffer();
         redirect.append(url);
         redirect.append("/ln/"); //$NON-NLS-1$
         redirect.append(release);
         redirect.append("/"); //$NON-NLS-1$
         redirect.append(language);
         redirect.append("/lnolh/documentation.html"); //$NON-NLS-1$
         HttpUtil.sendRedirect(a_response, redirect.toString(), "HelpRedirect"); //$NON-NLS-1$
         return;
      }

      /*
       * Request path for online help contains the language, package, package version, and relative path to the requested file.
       *
       * Packages "ln" and "es" are loaded from the external help directory, all other packages from the built-in help directory.
       */
      String[] pathInfoParts=pathInfo.substring(1).split("/"); //$NON-NLS-1$
      // The leading "/" is stripped before splitting. "/en/pkg/1.0/a/b.html" yields
      // ["en","pkg","1.0","a","b.html"], so at least one file segment is required.
      if (pathInfoParts.length<4)
      {
         showErrorPage(a_request, a_response, new IllegalArgumentException("Incomplete online help request: " + pathInfo)); //$NON-NLS-1$
         return;
      }

      // Grab pieces of the pathInfo; the remaining parts form the relative file name
      String language=pathInfoParts[0];
      String packageName=pathInfoParts[1];
      String packageVersion=pathInfoParts[2];
      StringBuffer buffer=new StringBuffer();
      // Remaining segments are joined with the platform separator: "a" and "b.html" become "a" +
      // File.separator + "b.html".
      for (int i=3; i<pathInfoParts.length; i++)
      {
         buffer.append(pathInfoParts[i]);
         if (i<pathInfoParts.length-1)
         {
            buffer.append(File.separator);
         }
      }
      String fileName=buffer.toString();

      File baseDir=getBaseHelpDir(packageName);
      HelpProcessor helpProcessor=new HelpProcessor(m_configManager.getCachedFallbacks(), m_configManager.getHelpFallbacks(), baseDir);
      File file=helpProcessor.processHelpRequest(language, packageName, packageVersion, fileName);
      // Checked after HelpProcessor's fallbacks, because the resolved file may differ from the
      // requested one. isValid rejects files whose directory lies outside baseDir, for example
      // through ".." segments.
      if (file==null || !file.exists() || !isValid(file, baseDir))
      {
         showErrorPage(a_request, a_response, new IllegalArgumentException("Online help not found: " + pathInfo)); //$NON-NLS-1$
         return;
      }

      ServletOutputStream out=a_response.getOutputStream();

      // Lookup content type
      String contentType=getServletContext().getMimeType(file.getName());
      // The MIME type comes from the file name's extension via the container mapping.
      a_response.setContentType(contentType);

      // Copy data
      copyFileToResponse(file, out);
      LOG.debug(Logger.EVENT_SUCCESS, String.format("Requested %s, served %s", pathInfo, file.getAbsolutePath())); //$NON-NLS-1$
   }


   /**
    * Validates the file to ensure its not a relative path attack against the file system.
    *
    * @param          a_file
    * @param          a_ancestorPath
    * @return        true - it's valid, or false - if invalid.
    */
   private boolean isValid(File a_file, File a_ancestorPath)
   {
      boolean valid=false;

      try
      {
         // Throws ValidationException unless the parent directory exists inside a_ancestorPath.
         // false means an empty path is not allowed.
         m_validator.getValidDirectoryPath("Help content", a_file.getParent(), a_ancestorPath, false); //$NON-NLS-1$
         valid=true;
      }
      catch (ValidationException e)
      {
         LOG.error(Logger.EVENT_FAILURE, "Directory validation failed, file=" + a_file, e); //$NON-NLS-1$
      }
      return valid;
   }


   /**
    * Shows an error page to the user and logs the error message.
    */
   private void showErrorPage(HttpServletRequest a_request, HttpServletResponse a_response, Exception a_exception)
      throws IOException
   {
      // Renders the help-specific error page. Only the message is logged, without the stack trace.
      HelpErrorPage errorPage=HelpErrorPage.getInstance(a_request, a_exception);
      errorPage.render(a_response);
      LOG.error(Logger.EVENT_FAILURE, a_exception.getMessage());
   }


   /**
    * Copies the specified file to the output stream of the response.
    */
   private void copyFileToResponse(File a_from, OutputStream a_out)
   {
      // A copy failure is only logged, because headers and part of the body may already have been
      // sent.
      try
      {
         FileUtils.copyFile(a_from, a_out);
      }
      catch (IOException e)
      {
         LOG.error(Logger.EVENT_FAILURE, "Error copying file " + a_from.getAbsolutePath(), e); //$NON-NLS-1$
      }
      finally
      {
         // The response stream is closed on both success and failure.
         IOUtils.closeQuietly(a_out);
      }
   }


   /**
    * Determines the file system base directory against which the help file should be resolved.
    *
    * @param          a_package
    * @return        The base directory
    */
   private File getBaseHelpDir(String a_package)
   {
      // Help for the 'es' and 'ln' packages is served from the external help directory
      if (a_package.equals("es") || a_package.equals("ln")) //$NON-NLS-1$ //$NON-NLS-2$
      {
         // Both packages share one external directory. Any other package name falls through to the
         // built-in directory.
         return m_externalHelpDir;
      }

      // All other help is served from the built-in help directory
      return m_builtinHelpDir;
   }
}
