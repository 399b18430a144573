/*
 * Creates a MemModule in the requested state each time the loader asks. Each call also registers a
 * DeletionAcknowledgementListener with the callback register and records the module in CREATED, so
 * tests can inspect every instance made.
 */
package com.branerix.pim.synchronizer;

import com.branerix.pim.synchronizer.config.ModuleProperties;
import com.branerix.pim.synchronizer.config.ModuleState;
import com.branerix.pim.synchronizer.config.User;
import com.branerix.pim.synchronizer.config.UserDetails;
import com.branerix.pim.synchronizer.model.Contact;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Module factory of the tests' configuration documents.
 */
public class MemModuleFactory implements IModuleFactory<Contact> {
    /**
     * Static and never cleared here, so tests clear it before use. The copy-on-write list allows
     * adds while a test iterates over it.
     */
    static final List<MemModule> CREATED = new CopyOnWriteArrayList<>();

    @Override
    public IModule<Contact> createModule(ModuleProperties moduleProperties, UserDetails userDetails,
            ModuleState moduleState, Map<String, User> lookupUserBySid, ICallbackRegister<Contact> callbackRegister) {
        MemModule module = new MemModule(moduleState);
        callbackRegister.registerDeletionListener(new DeletionAcknowledgementListener<Contact>());
        CREATED.add(module);
        return module;
    }
}
