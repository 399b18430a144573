/*
 * Unchecked IllegalStateException subclass for session errors, carrying only a message.
 */
package com.branerix.gwtui.server.rpc;

public class HttpSessionException
extends IllegalStateException
{
  public HttpSessionException(String a_message)
  {
    super(a_message);
  }
}
