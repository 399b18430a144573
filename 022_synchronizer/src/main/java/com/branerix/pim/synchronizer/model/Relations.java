package com.branerix.pim.synchronizer.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The related objects of one kind (e.g. the work phone numbers of a contact), limited to the number a module
 * can hold.
 *
 * @param <T> related object type
 */
public class Relations<T> {
    private final List<T> data = new ArrayList<T>();
    private int maximumAllowed = 1;

    public List<T> getData() {
        return data;
    }

    public int getMaximumAllowed() {
        return maximumAllowed;
    }

    public void setMaximumAllowed(int maximumAllowed) {
        this.maximumAllowed = maximumAllowed;
    }

    /**
     * Adds the object while fewer than the maximum allowed are held.
     *
     * @param object the related object
     * @return whether the object was added
     */
    public boolean add(T object) {
        if (data.size() >= maximumAllowed) {
            return false;
        }
        return data.add(object);
    }

    @Override
    public String toString() {
        return String.valueOf(data);
    }
}
