package com.branerix.pim.synchronizer.config;

/**
 * A synchronization module as used by one synchronization user.
 */
public class SynchronizationUserModule {

    /**
     * The module used
     */
    private final SynchronizationModule synchronizationModule;

    /**
     * Details of the user within the module
     */
    private final UserDetails userDetails;

    /**
     * @param synchronizationModule the module used
     * @param userDetails details of the user within the module
     */
    public SynchronizationUserModule(final SynchronizationModule synchronizationModule, final UserDetails userDetails) {
        this.synchronizationModule = synchronizationModule;
        this.userDetails = userDetails;
    }

    public SynchronizationModule getSynchronizationModule() {
        return synchronizationModule;
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }
}
