/*
 * Serializable record for one object held in ODMObjectData's list, with a name, description,
 * table, ident handle and a list of Attachment records; the fields stay null or 0 until their
 * setters are called.
 */
package com.branerix.gwtui.shared.odm;

import java.io.Serializable;
import java.util.List;

public class ODMObject implements Serializable {
    private String m_name;
    private String m_description;
    private String m_table;
    private List<Attachment> m_attachments;
    private int m_identHandle;

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        this.m_name = name;
    }

    public String getDescription() {
        return m_description;
    }

    public void setDescription(String description) {
        this.m_description = description;
    }

    public String getTable() {
        return m_table;
    }

    public void setTable(String table) {
        this.m_table = table;
    }

    /**
     * Gets the list of attachments for this ODMObject.
     * 
     * @return The list of attachments.
     */
    public List<Attachment> getAttachments() {
        // Returns the stored reference itself, so it is null until setAttachments runs, and
        // changes made through it show in this object; unlike ODMObjectData there is no add
        // helper.
        return m_attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.m_attachments = attachments;
    }

    public int getIdentHandle() {
        return m_identHandle;
    }

    public void setIdentHandle(int identHandle) {
        this.m_identHandle = identHandle;
    }
}
