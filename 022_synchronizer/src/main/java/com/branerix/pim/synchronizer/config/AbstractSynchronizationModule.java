package com.branerix.pim.synchronizer.config;

import com.branerix.pim.synchronizer.IModuleFactory;
import com.branerix.pim.synchronizer.ISynchronizable;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract definition of synchronization module
 */
public abstract class AbstractSynchronizationModule {

    /**
     * Module to synchronize
     */
    private Module module;
    /**
     * Module factory class
     */
    private Class<? extends IModuleFactory<?>> moduleFactoryClass;
    /**
     * Indicate synchronization type of module
     */
    private SynchronizationType<ISynchronizable> synchronizationType;
    /**
     * Whether the module is enabled or disabled
     */
    private ModuleState moduleState = ModuleState.ENABLED;
    /**
     * Module connection properties
     */
    private final ModuleProperties properties = ModuleProperties.getInstance();
    /**
     * Whether the notification is enabled for specific module
     */
    private boolean notificationsEnabled;
    /**
     * Map for user Ids to user objects
     */
    private final Map<String, User> usernameToUsersMap = new HashMap<>();

    /**
     * Return module to synchronize
     *
     * @return module to synchronize
     */
    public Module getModule() {
        return module;
    }

    /**
     * Set module to synchronize
     *
     * @param module module to synchronize
     */
    public void setModule(Module module) {
        this.module = module;
    }

    /**
     * Returns the module factory class
     *
     * @return the module factory class
     */
    public Class<? extends IModuleFactory<?>> getModuleFactoryClass() {
        return moduleFactoryClass;
    }

    /**
     * Set the module factory class
     *
     * @param moduleFactoryClass the module factory class
     */
    public void setModuleFactoryClass(final Class<? extends IModuleFactory<?>> moduleFactoryClass) {
        this.moduleFactoryClass = moduleFactoryClass;
    }

    /**
     * Get synchronization type to which this module is belong
     *
     * @return synchronization type to which this module is belong
     */
    public SynchronizationType<ISynchronizable> getSynchronizationType() {
        return synchronizationType;
    }

    /**
     * Set synchronization type to which this module is belong
     *
     * @param synchronizationType synchronization type to which this module is belong
     */
    public void setSynchronizationType(SynchronizationType<ISynchronizable> synchronizationType) {
        // Detach from the previous type first, so the module is never listed in two types at once.
        // This setter is the only place in this class that keeps the type's module list in step
        // with this field.
        if (this.synchronizationType != null) {
            this.synchronizationType.getModifiableSynchronizationModules().remove(this);
        }

        this.synchronizationType = synchronizationType;

        // Null only detaches. Setting the same type again removes the module and adds it back, so
        // it ends up once, at the end of the list.
        if (synchronizationType != null) {
            synchronizationType.getModifiableSynchronizationModules().add(this);
        }
    }

    /**
     * Return whether the module is enabled or disabled
     *
     * @return whether the module is enabled or disabled
     */
    public ModuleState getModuleState() {
        return moduleState;
    }

    /**
     * Set whether the module is enabled or disabled
     *
     * @param moduleState whether the module is enabled or disabled
     */
    public void setModuleState(ModuleState moduleState) {
        this.moduleState = moduleState;
    }

    /**
     * Get module connection properties
     *
     * @return module connection properties
     */
    public ModuleProperties getProperties() {
        // Each module gets its own properties instance when it is created. The field is final, so
        // callers fill this instance in place rather than replacing it.
        return properties;
    }

    /**
     * Get whether the notification is enabled for specific module
     *
     * @return whether the notification is enabled for specific module
     */
    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    /**
     * Set whether the notification is enabled for specific module
     *
     * @param notificationsEnabled whether the notification is enabled for specific module
     */
    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    /**
     * Return map for user Ids to user objects
     *
     * @return map of user Ids and users
     */
    public Map<String, User> getUsernameToUsersMap() {
        // Returns the live map rather than a copy. Callers add and remove users on it directly.
        return usernameToUsersMap;
    }
}
