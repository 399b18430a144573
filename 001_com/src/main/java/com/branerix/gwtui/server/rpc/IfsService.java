/*
 * Exposes two RPC calls that reach external services through clients held by the application's
 * config manager: a user lookup and a bulk add of master data items. Each call resolves the
 * application state by id, runs the client call, and passes any unexpected exception to
 * handleRpcException. The thread-local application state is cleared in finally, so it does not
 * stay on the request thread after the call.
 */
package com.branerix.gwtui.server.rpc;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.ifs.AttrSvcClient;
import com.branerix.gwtui.server.ifs.ProvSvcClient;
import com.branerix.gwtui.server.ifs.WebserviceException;
import com.branerix.gwtui.shared.IfsMasterData;
import com.branerix.gwtui.shared.IfsMasterDataError;
import com.branerix.gwtui.shared.LookupUser;
import com.branerix.gwtui.shared.ServerRPCException;
import com.branerix.gwtui.shared.rpc.IIfsService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IfsService
  extends BaseService
  implements IIfsService
{

  @Override
  public List<LookupUser> getUsers(String a_applicationId, List<LookupUser> a_request)
    throws ServerRPCException
  {
    ApplicationState application = getApplicationState(a_applicationId);
    try
    {
      AttrSvcClient client = application.getConfigManager().getIfsAttrSvcClient();
      // The request list is also the response. No new list is built, so the caller gets back
      // whatever doLookup left in those same elements.
      client.doLookup(a_request);
    }
    catch (Exception e)
    {
      handleRpcException(application, e);
    }
    finally
    {
      ApplicationState.setThreadLocalApplicationState(null);
    }
    return a_request;
  }


  @Override
  public List<IfsMasterDataError> addMasterData(String a_applicationId, IfsMasterData a_request)
    throws ServerRPCException
  {
    ApplicationState application = getApplicationState(a_applicationId);
    // Errors are gathered here rather than thrown, so a partly failed batch still returns
    // normally.
    List<IfsMasterDataError> result = new ArrayList<IfsMasterDataError>();
    try
    {
      ProvSvcClient client = application.getConfigManager().getIfsProvisioningClient();
      Iterator<IfsMasterData.Item> itemIterator = a_request.iterator();
      while (itemIterator.hasNext())
      {
        IfsMasterData.Item item = itemIterator.next();
        // Only WebserviceException is caught per item, so one failing item does not stop the rest.
        // For example, with three items where the second fails, the result holds one error and the
        // third is still sent. Any other exception ends the loop and goes to handleRpcException.
        try
        {
          client.addMasterData(a_request.getTenant(), 
                               a_request.getTypeName(), 
                               item.getName(), 
                               item.getDescription());
        }        
        catch (WebserviceException e)
        {
          result.add(IfsMasterDataError.getInstance(a_request.getTypeName(), item.getName(), e.getMessage()));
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
    return result;
  }
  
}
