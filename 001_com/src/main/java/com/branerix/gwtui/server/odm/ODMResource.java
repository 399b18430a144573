package com.branerix.gwtui.server.odm;

import com.branerix.gwtui.server.Resource;

import org.w3c.dom.Element;

/**
 * An ODM object or attachment handed to the client by handle, with the backend's XML for it
 * (the &lt;object&gt; element of an object, the &lt;uniqueIdent&gt; element of an attachment).
 *
 * @param <T> ODMObject or Attachment
 */
public class ODMResource<T> implements Resource {

    private final T m_resourceObject;
    private final Element m_element;

    public ODMResource(T a_resourceObject, Element a_element) {
        m_resourceObject = a_resourceObject;
        m_element = a_element;
    }

    public T getResourceObject() {
        return m_resourceObject;
    }

    public Element getElement() {
        return m_element;
    }

    @Override
    public void destroy() {
        /* Do nothing */
    }
}
