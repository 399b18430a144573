package com.branerix.gwtui.shared;

import java.io.Serializable;

/**
 * What the backend asks the client to do with a node of a tree (GBF) session (ACTIONS element).
 */
public class NodeAction implements Serializable {

    public enum Type {
        EXPAND, COLLAPSE, SELECT
    }

    private String m_objectId;
    private Type m_type;

    public NodeAction() {
    }

    public NodeAction(String a_objectId, Type a_type) {
        m_objectId = a_objectId;
        m_type = a_type;
    }

    public String getObjectId() {
        return m_objectId;
    }

    public Type getType() {
        return m_type;
    }
}
