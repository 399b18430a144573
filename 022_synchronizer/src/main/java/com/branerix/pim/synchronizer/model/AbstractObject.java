package com.branerix.pim.synchronizer.model;

import com.branerix.pim.synchronizer.ISynchronizable;

import org.joda.time.DateTime;

/**
 * Base of the synchronized PIM objects.
 */
public abstract class AbstractObject implements ISynchronizable {
    /** synchronization key, shared by the copies of the object in all modules */
    private String key;
    /** identifier of the object within its module */
    private String id;
    private DateTime lastModified;
    /** the module's own representation the object was converted from */
    private Object sourceObject;
    private boolean isSynchronized;
    private boolean deleted;

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public DateTime getLastModified() {
        return lastModified;
    }

    public void setLastModified(DateTime lastModified) {
        this.lastModified = lastModified;
    }

    public Object getSourceObject() {
        return sourceObject;
    }

    public void setSourceObject(Object sourceObject) {
        this.sourceObject = sourceObject;
    }

    @Override
    public boolean isSynchronized() {
        return isSynchronized;
    }

    public void setSynchronized(boolean isSynchronized) {
        this.isSynchronized = isSynchronized;
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public abstract boolean requireSynchronization();
}
