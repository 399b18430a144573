package com.branerix.gwtui.server.config;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The help files that help requests resolved to through the fallbacks, so that a repeated request
 * needn't search again. ConfigManager drops the cache when the fallbacks change.
 */
public class CachedHelpFallbacks
{
   private final Map<String, File> m_resolved = new ConcurrentHashMap<String, File>();

   File get(String a_request)
   {
      return m_resolved.get(a_request);
   }

   void put(String a_request, File a_file)
   {
      m_resolved.put(a_request, a_file);
   }
}
