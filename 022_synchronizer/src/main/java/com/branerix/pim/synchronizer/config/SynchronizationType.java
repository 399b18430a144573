package com.branerix.pim.synchronizer.config;

import com.branerix.pim.synchronizer.ISynchronizable;
import com.branerix.pim.synchronizer.IUpdateChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Synchronization Type definition. <br/>
 *
 * @param <T> implementation of {@link ISynchronizable}
 */
public class SynchronizationType<T extends ISynchronizable> {

    /**
     * Class containing the business content to be synchronized
     */
    private Class<T> type;

    /**
     * Synchronization type name, must be unique
     */
    private String name;

    /**
     * CRON Expression that determines when this type should run
     */
    private String schedule;

    /**
     * Modifiable collection of AbstractSynchronizationModule objects that are using for this synchronization type
     */
    private final List<AbstractSynchronizationModule> modifiableSynchronizationModules = new ArrayList<>();

    /**
     * Collection of AbstractSynchronizationModule objects that are using for this synchronization type
     */
    private final List<AbstractSynchronizationModule> synchronizationModules = Collections
            .unmodifiableList(modifiableSynchronizationModules);

    /**
     * Collection of SynchronizationUser objects that are using for this synchronization type
     */
    private final List<SynchronizationUser> modifiableSynchronizationUsers = new ArrayList<>();

    /**
     * Collection of SynchronizationUser objects that are using for this synchronization type
     */
    private final List<SynchronizationUser> synchronizationUsers = Collections
            .unmodifiableList(modifiableSynchronizationUsers);

    /**
     * Synchronization mode of type
     */
    private SynchronizationMode mode;

    /**
     * Class to check if there are updates which need to be fetched. See {@link IUpdateChecker}
     */
    private Class<? extends IUpdateChecker<T>> updateCheckerClass;

    /**
     * Returns the class of the synchronization type
     *
     * @return the type
     */
    public Class<T> getType() {
        return type;
    }

    /**
     * Sets the class of the synchronization type
     *
     * @param type the type to set
     */
    public void setType(final Class<T> type) {
        this.type = type;
    }

    /**
     * Returns the synchronization type name, must be unique
     *
     * @return name of the synchronization type
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the synchronization type name, must be unique
     *
     * @param name the synchronization type name to set, must be unique
     */
    public void setName(final String name) {
        // Uniqueness is not checked here.
        this.name = name;
    }

    /**
     * Returns the CRON Expression that determines when this type should run
     *
     * @return the schedule in CRON Expression format
     */
    public String getSchedule() {
        return schedule;
    }

    /**
     * Sets the CRON Expression that determines when this type should run
     *
     * @param schedule the schedule in CRON Expression format
     */
    public void setSchedule(final String schedule) {
        // Stored as given. The expression is not parsed here, so a malformed one is not caught by
        // this setter.
        this.schedule = schedule;
    }

    /**
     * Returns the types of modules to assign to this synchronization type
     *
     * @return collection of AbstractSynchronizationModule objects that are using for this synchronization type
     */
    public List<AbstractSynchronizationModule> getSynchronizationModules() {
        // Read-only view over the modifiable list. It reflects later changes, and any attempt to
        // modify it throws UnsupportedOperationException. Membership changes through
        // AbstractSynchronizationModule.setSynchronizationType, which updates both sides.
        return synchronizationModules;
    }

    /**
     * Returns the list of synchronization modules to assign to this synchronization type for further alteration
     *
     * @return collection of AbstractSynchronizationModule objects that are using for this synchronization type
     */
    List<AbstractSynchronizationModule> getModifiableSynchronizationModules() {
        // Package-private so only config classes can alter it. Adding a module here directly,
        // without setting that module's type, leaves the two sides out of step.
        return modifiableSynchronizationModules;
    }

    /**
     * Returns the list of synchronization users of this synchronization type for further alteration
     *
     * @return collection of SynchronizationUser objects that are using for this synchronization type
     */
    List<SynchronizationUser> getModifiableSynchronizationUsers() {
        // Package-private, live list, so config classes alter it in place.
        return modifiableSynchronizationUsers;
    }

    /**
     * Returns the synchronization users of this synchronization type
     *
     * @return collection of SynchronizationUser objects that are using for this synchronization type
     */
    public List<SynchronizationUser> getSynchronizationUsers() {
        // Read-only view over the modifiable user list; it reflects later changes.
        return synchronizationUsers;
    }

    @Override
    public String toString() {
        // Requires the type to be set, since getSimpleName is called on it directly.
        // SHORT_PREFIX_STYLE gives the form "SynchronizationType[name=...,type=...,mode=...]".
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("name", getName())
                .append("type", getType().getSimpleName())
                .append("mode", getMode())
                .toString();
    }

    /**
     * Returns the synchronization mode of type
     *
     * @return the synchronization mode of type
     */
    public SynchronizationMode getMode() {
        return mode;
    }

    /**
     * Sets the synchronization mode of type
     *
     * @param mode the synchronization mode of type
     */
    public void setMode(SynchronizationMode mode) {
        this.mode = mode;
    }

    /**
     * Sets the class to check if there are updates which need to be fetched. See {@link IUpdateChecker}
     *
     * @param updateCheckerClass the class to check if there are updates which
     * need to be fetched. See {@link IUpdateChecker}
     */
    public void setUpdateCheckerClass(Class<? extends IUpdateChecker<T>> updateCheckerClass) {
        // Only the class is stored; no instance is created here.
        this.updateCheckerClass = updateCheckerClass;
    }

    /**
     * Returns the class to check if there are updates which need to be fetched. See {@link IUpdateChecker}
     *
     * @return the class to check if there are updates which need to be fetched. See {@link IUpdateChecker}
     */
    public Class<? extends IUpdateChecker<T>> getUpdateCheckerClass() {
        return updateCheckerClass;
    }
}
