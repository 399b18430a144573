/*
 * Source of the current time that Authenticator compares against oauth_timestamp seconds.
 */
package com.branerix.gwtui.server.oauth;

public interface Clock {
  long getTime();
}
