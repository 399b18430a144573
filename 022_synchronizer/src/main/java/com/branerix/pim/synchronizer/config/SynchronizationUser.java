package com.branerix.pim.synchronizer.config;

import com.branerix.pim.synchronizer.ISynchronizable;

import java.util.ArrayList;
import java.util.List;

/**
 * A user taking part in one synchronization type, with the modules synchronized for him.
 */
public class SynchronizationUser {

    /**
     * The user
     */
    private User user;

    /**
     * The synchronization type
     */
    private SynchronizationType<ISynchronizable> synchronizationType;

    /**
     * The modules synchronized for the user
     */
    private final List<SynchronizationUserModule> synchronizationUserModules = new ArrayList<>();

    public User getUser() {
        return user;
    }

    /**
     * Set the user, moving this synchronization user from the former user's list to the new one's
     *
     * @param user the user
     */
    public void setUser(final User user) {
        if (this.user != null) {
            this.user.getModifiableSynchronizationUsers().remove(this);
        }
        this.user = user;
        if (user != null) {
            user.getModifiableSynchronizationUsers().add(this);
        }
    }

    public SynchronizationType<ISynchronizable> getSynchronizationType() {
        return synchronizationType;
    }

    /**
     * Set the synchronization type, moving this synchronization user from the former type's list to the new one's
     *
     * @param synchronizationType the synchronization type
     */
    public void setSynchronizationType(final SynchronizationType<ISynchronizable> synchronizationType) {
        if (this.synchronizationType != null) {
            this.synchronizationType.getModifiableSynchronizationUsers().remove(this);
        }
        this.synchronizationType = synchronizationType;
        if (synchronizationType != null) {
            synchronizationType.getModifiableSynchronizationUsers().add(this);
        }
    }

    public List<SynchronizationUserModule> getSynchronizationUserModules() {
        return synchronizationUserModules;
    }
}
