/*
 * Builds a Configuration while a SAX parser walks the document, with each element start creating
 * or linking one configuration object. Modules, synchronization types and synchronization modules
 * are kept in maps by name or id so that later elements can refer to them, which means a reference
 * must come after the element it names. The current module, user and synchronization user fields
 * hold the latest such element, so nested property, synchronizationUser and userModule elements
 * attach to it. An undefined reference or an unknown class ends the parse with a SAXException.
 */
package com.branerix.pim.synchronizer.config.parser;

import com.branerix.pim.synchronizer.IModuleFactory;
import com.branerix.pim.synchronizer.ISynchronizable;
import com.branerix.pim.synchronizer.IUpdateChecker;
import com.branerix.pim.synchronizer.config.AbstractSynchronizationModule;
import com.branerix.pim.synchronizer.config.Configuration;
import com.branerix.pim.synchronizer.config.Module;
import com.branerix.pim.synchronizer.config.ModuleState;
import com.branerix.pim.synchronizer.config.SingletonSynchronizationModule;
import com.branerix.pim.synchronizer.config.SynchronizationMode;
import com.branerix.pim.synchronizer.config.SynchronizationModule;
import com.branerix.pim.synchronizer.config.SynchronizationType;
import com.branerix.pim.synchronizer.config.SynchronizationUser;
import com.branerix.pim.synchronizer.config.SynchronizationUserModule;
import com.branerix.pim.synchronizer.config.User;
import com.branerix.pim.synchronizer.config.UserDetails;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler filling a {@link Configuration} from a document of configuration.xsd. Each module's username to user
 * map is filled with the usernames the users have in it. Validation errors are thrown.
 */
public class ConfigXmlHandler extends DefaultHandler {
    /**
     * Filled in place; each object is added to its list in document order.
     */
    private final Configuration configuration;
    /**
     * Keyed by the name attribute. With a duplicate name the later module replaces the earlier one
     * in this map, but both are added to the configuration.
     */
    private final Map<String, Module> modules = new HashMap<>();
    private final Map<String, SynchronizationType<ISynchronizable>> synchronizationTypes = new HashMap<>();
    /**
     * Keyed by the id attribute and holding both plain and singleton modules, so a userModule
     * element finds either kind and can reject singletons itself.
     */
    private final Map<String, AbstractSynchronizationModule> synchronizationModules = new HashMap<>();
    /**
     * These three fields are set when their element starts and are not cleared when it ends; there
     * is no endElement override.
     */
    private AbstractSynchronizationModule currentModule;
    private User currentUser;
    private SynchronizationUser currentSynchronizationUser;

    /**
     * @param configuration the configuration to fill
     */
    public ConfigXmlHandler(Configuration configuration) {
        this.configuration = configuration;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // A parser that is not namespace aware gives an empty localName, so the qualified name is
        // used instead.
        String name = localName == null || localName.isEmpty() ? qName : localName;
        try {
            if ("module".equals(name)) {
                Module module = new Module(attributes.getValue("name"));
                modules.put(module.getName(), module);
                configuration.getModules().add(module);
            } else if ("synchronizationType".equals(name)) {
                SynchronizationType<ISynchronizable> type = new SynchronizationType<>();
                type.setName(attributes.getValue("name"));
                // Class.forName loads by fully qualified name. The generic cast is not checked at
                // runtime, so a class that does not implement ISynchronizable fails only where it
                // is used.
                type.setType((Class<ISynchronizable>) Class.forName(attributes.getValue("type")));
                type.setSchedule(attributes.getValue("schedule"));
                // Enum.valueOf throws IllegalArgumentException for unknown text and
                // NullPointerException for a missing attribute, and neither is wrapped in a
                // SAXException here.
                type.setMode(SynchronizationMode.valueOf(attributes.getValue("mode")));
                String updateChecker = attributes.getValue("updateChecker");
                // The update checker is optional; without the attribute its setter is not called.
                if (updateChecker != null) {
                    type.setUpdateCheckerClass((Class<? extends IUpdateChecker<ISynchronizable>>) Class.forName(updateChecker));
                }
                synchronizationTypes.put(type.getName(), type);
                configuration.getSynchronizationTypes().add(type);
            } else if ("synchronizationModule".equals(name)) {
                SynchronizationModule module = new SynchronizationModule();
                configuration.getSynchronizationModules().add(module);
                startSynchronizationModule(module, attributes);
            } else if ("singletonSynchronizationModule".equals(name)) {
                SingletonSynchronizationModule module = new SingletonSynchronizationModule();
                configuration.getSingletonSynchronizationModules().add(module);
                startSynchronizationModule(module, attributes);
            } else if ("property".equals(name)) {
                // Requires a synchronizationModule or singletonSynchronizationModule element to
                // have started earlier, since currentModule is null until then.
                currentModule.getProperties().setProperty(attributes.getValue("name"), attributes.getValue("value"));
            } else if ("user".equals(name)) {
                currentUser = new User();
            } else if ("synchronizationUser".equals(name)) {
                currentSynchronizationUser = new SynchronizationUser();
                // The two setters also add this synchronization user to the user's list and to the
                // type's list, so both sides see the link.
                currentSynchronizationUser.setUser(currentUser);
                currentSynchronizationUser.setSynchronizationType(
                        reference(synchronizationTypes, attributes.getValue("synchronizationType")));
                configuration.getSynchronizationUsers().add(currentSynchronizationUser);
            } else if ("userModule".equals(name)) {
                AbstractSynchronizationModule module = reference(synchronizationModules,
                        attributes.getValue("synchronizationModule"));
                // Only plain SynchronizationModule instances can hold per-user details. reference
                // never returns null, so this test fails only for singleton modules.
                if (!(module instanceof SynchronizationModule)) {
                    throw new SAXException("User module " + attributes.getValue("synchronizationModule")
                            + " is a singleton synchronization module");
                }
                String username = attributes.getValue("username");
                currentSynchronizationUser.getSynchronizationUserModules().add(
                        new SynchronizationUserModule((SynchronizationModule) module, new UserDetails(username)));
                // If the same username is used twice in one module, the later user replaces the
                // earlier one in this map.
                module.getUsernameToUsersMap().put(username, currentUser);
            }
        } catch (ClassNotFoundException e) {
            // Covers the type, updateChecker and factory class names.
            throw new SAXException("Class of element " + name + " not found", e);
        }
    }

    /**
     * Resolves the shared attributes of both module kinds, then registers the module under its id
     * and makes it the target of the following property elements. notifications goes through
     * Boolean.parseBoolean, so a missing value or any text other than "true" (ignoring case) gives
     * false.
     */
    @SuppressWarnings("unchecked")
    private void startSynchronizationModule(AbstractSynchronizationModule module, Attributes attributes)
            throws ClassNotFoundException, SAXException {
        module.setModule(reference(modules, attributes.getValue("module")));
        module.setModuleFactoryClass((Class<? extends IModuleFactory<?>>) Class.forName(attributes.getValue("factory")));
        module.setSynchronizationType(reference(synchronizationTypes, attributes.getValue("synchronizationType")));
        String state = attributes.getValue("state");
        if (state != null) {
            module.setModuleState(ModuleState.valueOf(state));
        }
        module.setNotificationsEnabled(Boolean.parseBoolean(attributes.getValue("notifications")));
        // Registered only after every reference has resolved, so a module whose attributes failed
        // cannot be referenced later.
        synchronizationModules.put(attributes.getValue("id"), module);
        currentModule = module;
    }

    /**
     * Looks up an entry defined by an earlier element; a name not yet in the map gives a
     * SAXException.
     */
    private static <V> V reference(Map<String, V> map, String name) throws SAXException {
        V value = map.get(name);
        if (value == null) {
            throw new SAXException("Reference to undefined " + name);
        }
        return value;
    }

    /**
     * DefaultHandler.error ignores recoverable errors, which include validation errors; rethrowing
     * them makes them abort the parse.
     */
    @Override
    public void error(SAXParseException e) throws SAXException {
        throw e;
    }
}
