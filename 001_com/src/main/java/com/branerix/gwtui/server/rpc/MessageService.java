/*
 * Reads and clears the application's message window state over RPC. Each call resolves the
 * application by id and clears the thread-local application state once it is done.
 */
package com.branerix.gwtui.server.rpc;

import com.branerix.gwtui.server.ApplicationState;
import com.branerix.gwtui.server.MessageWindowState;
import com.branerix.gwtui.shared.Message;
import com.branerix.gwtui.shared.ServerRPCException;
import com.branerix.gwtui.shared.rpc.IMessageService;

import java.util.List;

public class MessageService
  extends BaseService
  implements IMessageService
{

  @Override
  public List<Message>
  getMessages(String a_applicationId, int a_startIndex)
    throws ServerRPCException
  {
    ApplicationState application = getApplicationState(a_applicationId);

    try
    {
      MessageWindowState messageState = application.getMessageState();
      // The start index is passed straight through; any range checks are left to
      // MessageWindowState.
      return messageState.getMessages(a_startIndex);
    }
    catch (Exception ex)
    {
      handleRpcException(application, ex);      
    }
    finally
    {
      ApplicationState.setThreadLocalApplicationState(null);
    }
    // Null, not an empty list, is returned if handleRpcException returns without throwing.
    return null;
  }


  @Override
  public void
  clearMessages(String a_applicationId)
    throws ServerRPCException
  {
    ApplicationState application = getApplicationState(a_applicationId);

    try
    {
      MessageWindowState messageState = application.getMessageState();
      messageState.clearMessages();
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

  
}
