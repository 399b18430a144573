package com.branerix.pim.synchronizer.utils;

import com.branerix.pim.synchronizer.IModule;

import java.util.List;

/**
 * Rules about the read-only state of the modules synchronized together.
 */
public final class ModuleUtils {

    private ModuleUtils() {
        // not instantiable
    }

    /**
     * @param mod a module
     * @param mods all modules synchronized together, including mod
     * @return whether mod is the only module which is not read only
     */
    public static <T> boolean modIsOnlyNotReadOnly(IModule<T> mod, IModule<T>[] mods) {
        if (mod.isReadOnly()) {
            return false;
        }
        for (IModule<T> other : mods) {
            if (other != mod && !other.isReadOnly()) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param modules the modules synchronized together
     * @return whether the modules form a one-way synchronization: read only sources and one module written
     */
    public static <T> boolean isOneWaySynchronization(List<IModule<T>> modules) {
        int notReadOnly = 0;
        for (IModule<T> module : modules) {
            if (!module.isReadOnly()) {
                notReadOnly++;
            }
        }
        return modules.size() > 1 && notReadOnly == 1;
    }
}
