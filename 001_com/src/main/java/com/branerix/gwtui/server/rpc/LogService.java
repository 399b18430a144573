/*
 * Serves the application's in-memory log over RPC: paging through entries, reporting the size,
 * clearing the log, and writing it to a uniquely named file in the configured log directory. Each
 * method resolves the application state, passes exceptions to handleRpcException, and clears the
 * thread-local application state in finally. getLogEntries, getLogSize and clearLog treat a null
 * application as empty, giving an empty array, zero or no action.
 */
package com.branerix.gwtui.server.rpc;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.servlet.LogServlet;
import com.branerix.gwtui.server.util.FileUtil;
import com.branerix.gwtui.shared.LogEntry;
import com.branerix.gwtui.shared.ServerRPCException;
import com.branerix.gwtui.shared.rpc.ILogService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogService
  extends BaseService
  implements ILogService
{

  @Override
  public LogEntry[]
  getLogEntries(String a_applicationId, int from, int count)
    throws ServerRPCException
  {
    ApplicationState application = getApplicationState(a_applicationId);

    try
    {
      if (application != null)
      {
        LogEntry[] entries = application.getLogEntries(from, count);
        // With cloud mode on, the message and stack trace of each returned entry are blanked to
        // empty strings, so only the remaining fields reach the client.
        if (application.getConfigManager().isCloudEnabled()){
          for (LogEntry entry : entries)
          {
            entry.setMessage("");
            entry.setStacktrace("");
          }
        }
        return entries;
      }      
    }
    catch(Exception e)
    {
      handleRpcException(application, e);
    }
    finally
    {
      ApplicationState.setThreadLocalApplicationState(null);
    }
    
    // Reached when the application is null or when handleRpcException returns without throwing.
    return new LogEntry[0];
  }

  @Override
  public int
  getLogSize(String a_applicationId)
      throws ServerRPCException
  {
    ApplicationState application = getApplicationState(a_applicationId);

    try
    {
      if (application == null)
      {
        return 0;
      }
      else
      {
        return application.getLogSize();
      }
    }
    catch(Exception e)
    {
      handleRpcException(application, e);
    }
    finally
    {
      ApplicationState.setThreadLocalApplicationState(null);
    }

    return 0;
  }

  @Override
  public void
  clearLog(String a_applicationId)
      throws ServerRPCException
  {
    ApplicationState application = getApplicationState(a_applicationId);

    try
    {
      if (application != null)
      {
        application.clearLog();
      }      
    }
    catch(Exception e)
    {
      handleRpcException(application, e);
    }
    finally
    {
      ApplicationState.setThreadLocalApplicationState(null);
    }
  }

  @Override
  public String
  storeLogFile(String a_applicationId)
    throws ServerRPCException
  {
    ApplicationState application = getApplicationState(a_applicationId);

    try
    {
      File parentDir = application.getConfigManager().readLogConfig().getLogDirectory().getFile();

      // The directory is not created here; a missing directory is turned into an IOException and
      // handled like any other failure.
      if (!parentDir.exists())
      {
        throw new IOException("Log file path does not exist: " + parentDir.getAbsolutePath());
      }

      File logFile = FileUtil.createUniqueFile("log-", "log", parentDir);

      FileOutputStream fos = new FileOutputStream(logFile);
      LogServlet.writeLogEntries(fos, application);

      // Only the file name, not its directory, goes back to the client.
      return logFile.getName();

    }
    catch (Exception e)
    {
      handleRpcException(application, e);
    }
    finally
    {
      ApplicationState.setThreadLocalApplicationState(null);
    }
    // Placeholder name, returned only if handleRpcException returns without throwing.
    return "?";
  }

  
}
