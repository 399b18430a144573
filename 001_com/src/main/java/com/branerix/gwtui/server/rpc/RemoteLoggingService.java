package com.branerix.gwtui.server.rpc;

import com.google.gwt.core.server.StackTraceDeobfuscator;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.shared.ServerRPCException;
import com.branerix.gwtui.shared.rpc.IRemoteLoggingService;

import java.io.File;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class RemoteLoggingService
  extends BaseService
  implements IRemoteLoggingService
{

  // only set when the symbol maps directory is readable
  private StackTraceDeobfuscator m_deObfuscator = null;
    
  @Override
  public void
  init(ServletConfig configuration)
    throws ServletException
  {
    super.init(configuration);

    String path = configuration.getServletContext().getRealPath("/WEB-INF/deploy/gwtui/symbolMaps");

    File symbolDir = new File(path);
    if (symbolDir.canRead() && symbolDir.isDirectory())
    {
      m_deObfuscator = StackTraceDeobfuscator.fromFileSystem(path);
    }
  }

  @Override
  public final void
  logOnServer(String a_applicationId, LogRecord lr)
    throws ServerRPCException
  {
    ApplicationState state = getApplicationState(a_applicationId);
    try
    {
      state.enableLogging();

      String message = lr.getMessage();
      Object[] parameters = lr.getParameters();
      if (parameters != null && parameters.length > 0)
      {
        // MessageFormat fills placeholders only when parameters exist; for example, "Loaded {0}
        // rows" with [5] becomes "Loaded 5 rows".
        message = MessageFormat.format(message, parameters);
      }
      lr = getDeobfuscatedStack(lr);

      // The client-side logger name selects the ESAPI logger, so server log categories follow the
      // client's names.
      Logger logger = ESAPI.getLogger(lr.getLoggerName());
      Level level = lr.getLevel();
      // Levels are compared by identity. SEVERE maps to error; WARNING maps to info with
      // EVENT_UNSPECIFIED; INFO and CONFIG map to info with EVENT_SUCCESS; anything else, such as
      // FINE, maps to debug.
      if(level == Level.SEVERE)
      {
        logger.error(Logger.EVENT_FAILURE, message, lr.getThrown());
      }
      else if(level == Level.WARNING)
      {
        logger.info(Logger.EVENT_UNSPECIFIED, message, lr.getThrown());
      }
      else if(level == Level.INFO || level == Level.CONFIG)
      {
        logger.info(Logger.EVENT_SUCCESS, message, lr.getThrown());
      }
      else
      {
        logger.debug(Logger.EVENT_SUCCESS, message, lr.getThrown());
      }
    }
    catch (Exception e)
    {
      handleRpcException(state, e);
    }
    finally
    {
      ApplicationState.setThreadLocalApplicationState(null);
    }
  }


  private LogRecord
  getDeobfuscatedStack(LogRecord a_input)
  {
    String strongName = getPermutationStrongName ();
    if (!"HostedMode".equals(strongName))
    {
      if (m_deObfuscator != null)
      {
        if (a_input.getThrown() != null && strongName != null)
        {
          m_deObfuscator.deobfuscateStackTrace(a_input.getThrown(), strongName);
        }
      }
    }
    return a_input;
  }

}
