/*
 * Callback that ConfigManager.shutdown calls on each registered listener to stop its work.
 */
package com.branerix.gwtui.server.config;

public interface ConfigManagerListener
{
   void terminate();
}
