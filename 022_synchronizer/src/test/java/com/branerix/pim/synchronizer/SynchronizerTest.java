/*
 * Wires a Synchronizer over in-memory modules the way each synchronization mode is wired, drives
 * it with call, and inspects the stores afterwards. DELTA_FILTER gives each module one filter
 * memory, shared by the session and reader factories. DELTA_NO_FILTER keeps fail-and-retry and
 * delta reading without filters, and any other mode uses the plain default factories. The merger
 * is chosen from the modules' read-only states.
 */
package com.branerix.pim.synchronizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.branerix.pim.synchronizer.config.ModuleState;
import com.branerix.pim.synchronizer.config.SynchronizationMode;
import com.branerix.pim.synchronizer.model.Contact;
import com.branerix.pim.synchronizer.utils.ModuleUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Runs of the engine wired as SynchronizationLoader wires it, between in-memory modules.
 */
public class SynchronizerTest {

    private static Synchronizer<Contact> synchronizer(SynchronizationMode mode, MemModule... mods) {
        List<IModule<Contact>> modules = Arrays.<IModule<Contact>>asList(mods);
        ISessionFactory<Contact> sessionFactory;
        IReaderFactory<Contact> readerFactory;
        switch (mode) {
            case DELTA_FILTER:
                // The same map reaches both the filtered session factory and the filtered reader
                // factory. The first test's second run expects no writes at all, which relies on
                // readers filtering what sessions wrote.
                Map<IModule<Contact>, IFilterMemory<Contact>> filters = new HashMap<>();
                for (IModule<Contact> module : modules) {
                    filters.put(module, new SynchronizablesFilterMemory<Contact>());
                }
                // The default session factory is innermost, filtering wraps it, and fail-and-retry
                // is outermost.
                sessionFactory = new FailAndRetrySessionFactory<>(new FilteredSessionFactory<>(new DefaultSessionFactory<Contact>(), filters));
                readerFactory = new DeltaReaderFactory<>(new FilteredReaderFactory<>(new DefaultDeltaReaderFactory<Contact>(), filters));
                break;
            case DELTA_NO_FILTER:
                sessionFactory = new FailAndRetrySessionFactory<>(new DefaultSessionFactory<Contact>());
                readerFactory = new DeltaReaderFactory<>(new DefaultDeltaReaderFactory<Contact>());
                break;
            // FULL and any other mode land here, without retry or filter wrappers.
            default:
                sessionFactory = new DefaultSessionFactory<>();
                readerFactory = new DefaultReaderFactory<>();
        }
        Synchronizer<Contact> synchronizer = new Synchronizer<>(Contact.class);
        synchronizer.setExecutingSessionFactory(new ExecutingSessionFactory<>(sessionFactory));
        synchronizer.setReaderFactory(readerFactory);
        synchronizer.setModules(modules);
        synchronizer.setKeyGenerator(new UUIDKeyGenerator());
        // OneWayMerger is used when exactly one module is writable, as ModelRulesTest shows for
        // ModuleUtils; otherwise LastModifiedMerger.
        synchronizer.setMerger(ModuleUtils.isOneWaySynchronization(modules)
                ? new OneWayMerger<>(modules) : new LastModifiedMerger<Contact>());
        return synchronizer;
    }

    @Test
    public void runCreatesUpdatesAndDeletesAcrossModulesAndSkipsTheEchoesOfItsWrites() throws Exception {
        MemModule ln = new MemModule(ModuleState.ENABLED);
        MemModule exchange = new MemModule(ModuleState.ENABLED);
        // Seeding order sets the stamps. ln's k1 "Bobby" is newer than exchange's "Bob", k2 is
        // deleted on the ln side, and "Ann" has no key and is not synchronized.
        exchange.put("k1", "Bob", true);
        exchange.put("k2", "Carl", true);
        ln.put("k1", "Bobby", true);
        ln.put("k2", "Carl", true).setDeleted(true);
        ln.put(null, "Ann", false);
        Synchronizer<Contact> synchronizer = synchronizer(SynchronizationMode.DELTA_FILTER, ln, exchange);
        // Registered only on ln, the side where the deletion starts; the check below expects the
        // acknowledged deleted contact to be removed from ln.
        synchronizer.registerDeletionListener(ln, new DeletionAcknowledgementListener<Contact>());

        synchronizer.call();
        String annKey = ln.byName("Ann").getKey();
        assertNotNull(annKey);
        assertEquals("Ann", exchange.byKey(annKey).getFirstname());
        assertEquals("Bobby", exchange.byKey("k1").getFirstname());
        assertNull(exchange.byKey("k2"));
        assertNull("deletion acknowledged", ln.byKey("k2"));

        // Total writes after the first run; the second run must leave it unchanged.
        int writes = ln.writes.get() + exchange.writes.get();
        synchronizer.call();
        assertEquals("own writes read back are filtered out", writes, ln.writes.get() + exchange.writes.get());
    }

    @Test
    public void oneWaySynchronizationNeverWritesTheReadOnlySource() throws Exception {
        MemModule source = new MemModule(ModuleState.READ_ONLY);
        MemModule target = new MemModule(ModuleState.ENABLED);
        // The target's "Dorothy" is stamped later than the source's "Dora", yet the one-way source
        // is expected to win.
        source.put("k3", "Dora", true);
        target.put("k3", "Dorothy", true);
        source.put("k5", "Gus", false);

        synchronizer(SynchronizationMode.FULL, source, target).call();
        assertEquals("Dora", target.byKey("k3").getFirstname());
        assertEquals("Gus", target.byKey("k5").getFirstname());
        // The read-only source receives no session writes, not even for the unsynchronized "Gus".
        assertEquals(0, source.writes.get());
    }

    @Test
    public void failedUpdateIsRetriedByTheNextRun() throws Exception {
        MemModule ln = new MemModule(ModuleState.ENABLED);
        MemModule exchange = new MemModule(ModuleState.ENABLED);
        exchange.put("k1", "Bob", true);
        ln.put("k1", "Bobby", true);
        // Exactly one update throws, following the countdown in MemModule.
        exchange.failingUpdates.set(1);
        Synchronizer<Contact> synchronizer = synchronizer(SynchronizationMode.DELTA_NO_FILTER, ln, exchange);

        synchronizer.call();
        // The first run's update threw, so the old name remains; the second run applies it through
        // the retrying session path of DELTA_NO_FILTER.
        assertEquals("Bob", exchange.byKey("k1").getFirstname());
        synchronizer.call();
        assertEquals("Bobby", exchange.byKey("k1").getFirstname());
    }
}
