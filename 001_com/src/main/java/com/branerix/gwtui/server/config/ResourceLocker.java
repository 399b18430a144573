package com.branerix.gwtui.server.config;

import java.util.HashSet;
import java.util.Set;

/**
 * Exclusive locks on named resources (canonical file paths) between the threads of the web
 * application: aquireResource waits until no other holder has the resource.
 */
public class ResourceLocker
{
   private final Set<String> m_locked = new HashSet<String>();

   public synchronized void aquireResource(String a_resource)
   {
      boolean interrupted = false;
      while (m_locked.contains(a_resource))
      {
         try
         {
            wait();
         }
         catch (InterruptedException ex)
         {
            interrupted = true;
         }
      }
      m_locked.add(a_resource);
      if (interrupted)
      {
         Thread.currentThread().interrupt();
      }
   }

   public synchronized void releaseResource(String a_resource)
   {
      m_locked.remove(a_resource);
      notifyAll();
   }
}
