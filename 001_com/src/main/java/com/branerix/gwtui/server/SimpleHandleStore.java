/*
 * Maps random int handles to Resource objects, so callers can refer to a resource by a number.
 * createHandle registers a resource, getObjectFromHandle looks one up, removeObject drops one, and
 * destroy tears down every stored resource and empties the map.
 */
package com.branerix.gwtui.server;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;

public class SimpleHandleStore implements IsHandleStore {

  private static final Logger LOG = ESAPI.getLogger(SimpleHandleStore.class);
  private final Map<Integer, Resource> m_objects = new HashMap<Integer, Resource>();
  private final SecureRandom m_rng = new SecureRandom();

  @Override
  public synchronized int createHandle(Resource a_object) {

    int handle;
    // Draws random ints until one is not in the map, so two live entries never share a handle;
    // negative and zero handles can occur.
    do {
      handle = m_rng.nextInt();
    } while (m_objects.containsKey(handle));

    m_objects.put(handle, a_object);
    LOG.info(Logger.EVENT_SUCCESS, "Added object to store with handle: " + handle);

    return handle;
  }

  @Override
  public Resource getObjectFromHandle(int a_handle) {
    return m_objects.get(a_handle);
  }

  @Override
  public synchronized void removeObject(int a_handle) {

    m_objects.remove(Integer.valueOf(a_handle));
    LOG.info(Logger.EVENT_SUCCESS, "Removed object from store with handle: " + a_handle);
  }

  @Override
  public synchronized void destroy() {

    for (Resource o : m_objects.values()) {
      o.destroy();
    }

    m_objects.clear();
  }

}
