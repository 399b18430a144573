/*
 * Two light RPC calls: ping forwards to the application state resolved by id, and
 * setIncreasedTimeout sets a flag on the session state.
 */
package com.branerix.gwtui.server.rpc;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.shared.ServerRPCException;
import com.branerix.gwtui.shared.rpc.IPingService;

public class PingService
extends BaseService
implements IPingService
{

  @Override
  public void ping(String a_applicationId)
    throws ServerRPCException
  {
    ApplicationState application = getApplicationState(a_applicationId);
    try
    {
      application.ping();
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
  public void setIncreasedTimeout(boolean enableIncreased)
  {
    // Works on the whole session rather than on one application, so it takes no application id.
    getSessionState().setIncreasedTimeout(enableIncreased);
  }
}
