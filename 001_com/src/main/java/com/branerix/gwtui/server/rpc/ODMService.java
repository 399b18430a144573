/*
 * Bridges client requests to the ODM connection of ERP applications. RPC calls open the
 * connection, read object data and get a download handle, and a plain GET closes the connection.
 * Only ERPApplicationState instances take part; for any other application type each call does
 * nothing and returns its fallback value. The RPC calls resolve the application through
 * getApplicationState. doGet instead looks it up in the existing HTTP session and sets the
 * thread-local application state itself for the duration of the close.
 */
package com.branerix.gwtui.server.rpc;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.SessionState;
import com.branerix.gwtui.server.erp.ERPApplicationState;
import com.branerix.gwtui.server.odm.OdmState;
import com.branerix.gwtui.shared.ServerRPCException;
import com.branerix.gwtui.shared.odm.Attachment;
import com.branerix.gwtui.shared.odm.ODMObjectData;
import com.branerix.gwtui.shared.odm.Tables;
import com.branerix.gwtui.shared.rpc.IODMService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Implementation of ODM RPC service that also handles close requests
 */
public class ODMService
  extends BaseService
  implements IODMService
{
  @Override
  public void connect(String a_applicationId)
    throws ServerRPCException
  {
    ApplicationState application = getApplicationState(a_applicationId);
    try
    {
      // Non-ERP applications are skipped silently, so connect returns normally without opening
      // anything.
      if (application instanceof ERPApplicationState)
      {
        ERPApplicationState erpApplication = (ERPApplicationState) application;
        erpApplication.openOdmConnection();
      }
    }    
    catch (Exception ex)
    {
      handleRpcException(application, ex); 
    }
    finally
    {
      ApplicationState.setThreadLocalApplicationState(null);
    }
  }

  @Override
  public ODMObjectData getObjectData(String a_applicationId, final Tables a_tables)
    throws ServerRPCException
  {
    ApplicationState application = getApplicationState(a_applicationId);
    try
    {
      if (application instanceof ERPApplicationState)
      {
        ERPApplicationState erpApplication = (ERPApplicationState) application;
        OdmState odmState = erpApplication.getOdmState();
        // A null OdmState falls through to the null return below, the same as for a non-ERP
        // application.
        if (odmState != null)
        {
          return odmState.getObjectData(a_tables);
        }
      }      
    }
    catch (Exception ex)
    {
      handleRpcException(application, ex);      
    }
    finally
    {
      ApplicationState.setThreadLocalApplicationState(null);
    }

    return null;
  }

  @Override
  public int getDownloadFileHandle(String a_applicationId, final Attachment ident)
    throws ServerRPCException
  {
    ApplicationState application = getApplicationState(a_applicationId);
    try
    {
      if (application instanceof ERPApplicationState)
      {
        ERPApplicationState erpApplication = (ERPApplicationState) application;
        OdmState odmState = erpApplication.getOdmState();
        if (odmState != null)
        {
          return odmState.getDownloadFileHandle(ident);
        }
      }
    }
    catch (Exception ex)
    {
      handleRpcException(application, ex);
    }
    finally
    {
      ApplicationState.setThreadLocalApplicationState(null);
    }

    // -1 means no handle: the application is not ERP, it has no OdmState, or handleRpcException
    // returned without throwing.
    return -1;
  }

  /**
   * Handles a plain HTTP GET carrying applicationId and method parameters. Any method other than
   * close is ignored, and nothing is written to the response.
   */
  public final void doGet(HttpServletRequest request, HttpServletResponse response)
  {
    String applicationId       = request.getParameter("applicationId");
    String                 method = request.getParameter("method");

    // Only allow 'close' method
    if ("close".equals(method))
    {
      try
      {
        // getSession(false) avoids creating a session just for a close request; without an
        // existing session there is nothing to close.
        HttpSession session = request.getSession(false);
        if (session != null)
        {
          SessionState sessionState = SessionState.getSessionState(session);
          ApplicationState application = sessionState.getApplicationState(applicationId);
          if (application != null)
          {
            if (application instanceof ERPApplicationState)
            {
              // The thread-local state is set before closeOdmConnection, so code reached from it
              // sees this application, and the finally block clears it again.
              ApplicationState.setThreadLocalApplicationState(application);
              ERPApplicationState erpApplication = (ERPApplicationState) application;
              erpApplication.closeOdmConnection();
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

}
