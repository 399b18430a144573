package com.branerix.gwtui.shared.odm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data class to hold all the information requested from the ODMQuery objects.
 */
public class ODMObjectData implements Serializable {
    /** Hold all of the results for the attachments requested by the ODMQuery.*/
    private List<ODMObject> m_odmObjects;
    /** Flag indicating whether there is a quick add handler. */
    private boolean m_quickAdd;

    /**
     * GWT RPC builds the object through this no-argument constructor before filling its fields.
     */
    public ODMObjectData() {
    }

    /**
     * Gets the list of ODMObjects.
     * @return The list of ODMObjects.
     */
    public List<ODMObject> getOdmObjects() {
        // This is null when nothing was added. Use isEmpty rather than calling size on the result.
        return m_odmObjects;
    }

    public void setOdmObjects(List<ODMObject> odmObjects) {
        this.m_odmObjects = odmObjects;
    }

    /**
     * Adds a ODMObject to the list.  If needed, will create the list.
     * 
     * @param odmObject The ODMObject to add to the list.
     */
    public void addOdmObject(ODMObject odmObject) {
        // The list is created on first add, so a result with no objects keeps a null list.
        if (m_odmObjects == null) {
            m_odmObjects = new ArrayList<ODMObject>();
        }
        m_odmObjects.add(odmObject);
    }

    /**
     * Gets whether this set of ODMObjectData is empty.
     * @return True if there are no ODMObjects; False otherwise.
     */
    public boolean isEmpty() {
        // A null list and an empty list both count as empty.
        return m_odmObjects == null || m_odmObjects.isEmpty();
    }

    public void setQuickAdd(boolean quickAdd) {
        this.m_quickAdd = quickAdd;
    }

    public boolean hasQuickAdd() {
        return m_quickAdd;
    }
}
