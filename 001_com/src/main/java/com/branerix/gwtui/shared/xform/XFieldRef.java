/*
 * Places one XField in a tree, holding the field, a childBehind flag and child references that can
 * nest further. The child list stays null until addChildField or setChildFields supplies one, so
 * getChildFields may return null, while hasChildFields treats null and empty lists alike as false.
 */
package com.branerix.gwtui.shared.xform;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XFieldRef implements Serializable {
    
    private boolean m_childBehind;
    private XField m_field;
    private List<XFieldRef> m_childFields;

    public boolean isChildBehind() {
        return m_childBehind;
    }
    
    public void setChildBehind(boolean childBehind) {
        m_childBehind = childBehind;
    }
    
    public List<XFieldRef> getChildFields() {
        return m_childFields;
    }
    
    public void setChildFields(List<XFieldRef> childFields) {
        m_childFields = childFields;
    }
    
    public void addChildField(XFieldRef childField) {
        if (m_childFields == null)
            m_childFields = new ArrayList<XFieldRef>();
        m_childFields.add(childField);
    }
    
    public boolean hasChildFields() {
        return (m_childFields != null && !m_childFields.isEmpty());
    }
    
    public XField getField() {
        return m_field;
    }
    
    public void setField(XField field) {
        m_field = field;
    }
}
