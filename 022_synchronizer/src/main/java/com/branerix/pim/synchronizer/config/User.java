package com.branerix.pim.synchronizer.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Synchronization user implementation
 */
public class User {

    /**
     * Collection of SynchronizationUser objects belonging to this user
     */
    private final List<SynchronizationUser> modifiableSynchronizationUsers = new ArrayList<>();

    /**
     * Package-private and live, so only config classes change this user's list, and they change it
     * in place.
     */
    List<SynchronizationUser> getModifiableSynchronizationUsers() {
        return modifiableSynchronizationUsers;
    }
}
