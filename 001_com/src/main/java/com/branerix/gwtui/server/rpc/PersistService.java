/*
 * Stores and reads per-user client key/value data in the ERP user profile, and ties an HTTP GET to
 * the number of saves made for a window. setUserData writes into the application's profile, saves
 * it through the config manager and increments the window's persist counter. doGet passes a
 * sequence number to waitForPersistCounter on the same window. getUserData reads from a profile
 * fetched again from the config manager rather than the one held by the application. Applications
 * that are not ERPApplicationState get an empty list or no change.
 */
package com.branerix.gwtui.server.rpc;

import com.branerix.component.shared.Pair;
import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.SessionState;
import com.branerix.gwtui.server.WindowState;
import com.branerix.gwtui.server.config.UserProfile;
import com.branerix.gwtui.server.erp.ERPApplicationState;
import com.branerix.gwtui.server.util.HttpUtil;
import com.branerix.gwtui.shared.ServerRPCException;
import com.branerix.gwtui.shared.rpc.IPersistService;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class PersistService
extends BaseService
implements IPersistService
{
  private static final Logger LOG = ESAPI.getLogger(PersistService.class);

  /**
   * The cached profile serves only as a key: its user, environment and name select the profile the
   * config manager currently holds, so reads reflect that copy rather than the in-memory one.
   */
  private UserProfile getMostRecentUserProfile(ERPApplicationState a_application)
  {
    UserProfile template = a_application.getUserProfile();
    return a_application.getConfigManager().getUserProfile(template.getUser(), template.getEnvironment(), template.getName());
  }

  @Override
  public List<Pair<String, String>>
  getUserData(String a_applicationId, List<String> keys)
    throws ServerRPCException
  {
    List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();

    ApplicationState application = getApplicationState(a_applicationId);
    try
    {
      if (application instanceof ERPApplicationState)
      {
        LOG.info(Logger.EVENT_SUCCESS, "getUserData: " + keys);

        UserProfile profile = getMostRecentUserProfile((ERPApplicationState) application);

        // Produces one pair per requested key, in request order, holding whatever getClientData
        // returns for that key.
        for (String key : keys)
        {
          String value = profile.getClientData(key);
          Pair<String, String> pair = new Pair<String, String>(key, value);
          list.add(pair);
        }
      }
    }
    catch (Exception e)
    {
      handleRpcException(application, e);
    }
    finally
    {
      ApplicationState.setThreadLocalApplicationState(null);
    }

    return list;
  }

  @Override
  public void
  setUserData(String a_applicationId, String a_windowId, List<Pair<String, String>> data)
    throws ServerRPCException
  {
    ApplicationState application = getApplicationState(a_applicationId);
    try
    {
      if (application instanceof ERPApplicationState)
      {
        // Only the keys are logged, never the values, and the key list is built only when info
        // logging is on.
        if (LOG.isInfoEnabled())
        {
          ArrayList<String> keys = new ArrayList<String>();
          for (Pair<String, String> pair : data)
          {
            keys.add(pair.getLeft());
          }
          LOG.info(Logger.EVENT_SUCCESS, "setUserData: " + keys);
        }

        ERPApplicationState erpApplication = (ERPApplicationState) application;
        UserProfile profile = erpApplication.getUserProfile();
        for (Pair<String, String> pair : data)
        {
          // A null value removes the key; any other value, including an empty string, sets it.
          if (pair.getRight() == null)
          {
            profile.removeClientData(pair.getLeft());
          }
          else
          {
            profile.setClientData(pair.getLeft(), pair.getRight());
          }
        }
        // A false result is only logged. The in-memory profile keeps the changes, and the persist
        // counter below is still incremented.
        if (!application.getConfigManager().saveUserProfile(profile))
        {
          LOG.error(Logger.EVENT_FAILURE, "SetUserData() not saved becaue UserProfile already modified");
        }
        WindowState windowState = erpApplication.getWindowState(a_windowId);
        if (windowState != null)
        {
          // This increment is the counter that doGet's waitForPersistCounter is given a sequence
          // number against.
          windowState.incrementPersistCounter();
        }
      }
    }
    catch (Exception e)
    {
      handleRpcException(application, e);
    }
    finally
    {
      ApplicationState.setThreadLocalApplicationState(null);
    }
  }

  /**
   * Sets cache headers first. If the session and application exist, it passes the sequence
   * parameter to the window's persist counter. A missing session, application or window ends the
   * request with no other effect.
   */
  public final void doGet(HttpServletRequest request, HttpServletResponse response)
  {
    HttpUtil.setCacheHeaders(response);

    String applicationId = request.getParameter("applicationId");
    String windowId      = request.getParameter("windowId");
    String sequence      = request.getParameter("sequence");

    try
    {
      HttpSession session = request.getSession(false);
      if (session != null)
      {
        SessionState sessionState = SessionState.getSessionState(session);
        ApplicationState application = sessionState.getApplicationState(applicationId);
        if (application != null)
        {
          // Set before logging and waiting, and cleared in finally, so the whole GET runs with
          // this application on the thread.
          ApplicationState.setThreadLocalApplicationState(application);

          LOG.info(Logger.EVENT_SUCCESS, "GET: applicationId: " + applicationId + ", windowId: " + windowId + ", Sequence: " + sequence);
          int sequenceNr = Integer.parseInt(sequence);

          WindowState windowState = application.getWindowState(windowId);
          if (windowState!=null)
          {
            windowState.waitForPersistCounter(sequenceNr);
          }
        }
      }
    }
    finally
    {
      ApplicationState.setThreadLocalApplicationState(null);
    }
  }

}
