/*
 * Holds the synchronizer configuration as five lists that are created empty and never replaced.
 * Each getter returns its live list rather than a copy, so callers fill and read the configuration
 * by changing those lists directly.
 */
package com.branerix.pim.synchronizer.config;

import com.branerix.pim.synchronizer.ISynchronizable;

import java.util.ArrayList;
import java.util.List;

/**
 * The synchronizer configuration: synchronization types, modules and users.
 */
public class Configuration {

    /**
     * Every list is final and set here, so no getter ever returns null.
     */
    private final List<Module> modules = new ArrayList<>();
    private final List<SynchronizationType<ISynchronizable>> synchronizationTypes = new ArrayList<>();
    private final List<SynchronizationModule> synchronizationModules = new ArrayList<>();
    private final List<SingletonSynchronizationModule> singletonSynchronizationModules = new ArrayList<>();
    private final List<SynchronizationUser> synchronizationUsers = new ArrayList<>();

    public List<Module> getModules() {
        return modules;
    }

    public List<SynchronizationType<ISynchronizable>> getSynchronizationTypes() {
        return synchronizationTypes;
    }

    public List<SynchronizationModule> getSynchronizationModules() {
        return synchronizationModules;
    }

    public List<SingletonSynchronizationModule> getSingletonSynchronizationModules() {
        return singletonSynchronizationModules;
    }

    public List<SynchronizationUser> getSynchronizationUsers() {
        return synchronizationUsers;
    }
}
