/*
 * Acts as a module, its source and its target over one in-memory map of contacts keyed by id, so
 * synchronizer tests can run the engine without a backend. put adds contacts as the module's own
 * changes. Readers return copies of the entries modified after a given time, and the getter looks
 * contacts up by key. Sessions write contacts and stamp each write with a fresh time from a clock
 * that all instances share. Access to the map holds the module's monitor, and lookups hand out
 * copies; put alone returns the stored instance.
 */
package com.branerix.pim.synchronizer;

import com.branerix.pim.synchronizer.config.ModuleState;
import com.branerix.pim.synchronizer.config.UserDetails;
import com.branerix.pim.synchronizer.model.Contact;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.joda.time.DateTime;

/**
 * In-memory module of the tests: a store of contacts by id, read by lastModified, written through sessions.
 */
public class MemModule implements IModule<Contact>, ISource<Contact>, ITarget<Contact> {
    /**
     * Starts at a fixed millisecond value and moves 1000 ms per tick. It is shared by all
     * instances, so each stamped time is later than every earlier stamp, whichever module made it.
     */
    private static final AtomicLong CLOCK = new AtomicLong(1000000L);
    /**
     * Shared by all instances, so ids stay unique across modules: the first contact created in a
     * test JVM gets "id1", the next "id2".
     */
    private static final AtomicInteger IDS = new AtomicInteger();

    /**
     * LinkedHashMap keeps insertion order, so readers and lookups see contacts in the order they
     * were first stored. A rewrite under an existing id keeps that id's position.
     */
    final Map<String, Contact> store = new LinkedHashMap<>();
    /**
     * Counts create, update, updateKey and delete calls that reach the store; tests compare totals
     * between runs.
     */
    final AtomicInteger writes = new AtomicInteger();
    /**
     * Number of upcoming update calls that throw. With 1, the first update sees 1 and throws,
     * leaving 0; the next sees 0 and writes, leaving -1.
     */
    final AtomicInteger failingUpdates = new AtomicInteger();
    private final ModuleState state;
    /**
     * Package-private so tests can check whether this module currently has a push listener.
     */
    INotificationListener<Contact> listener;

    public MemModule(ModuleState state) {
        this.state = state;
    }

    /**
     * Each call advances the shared clock, so the first call in a JVM returns 1,001,000 ms.
     */
    static DateTime tick() {
        return new DateTime(CLOCK.addAndGet(1000L));
    }

    /** Puts a contact as the module's own change. */
    synchronized Contact put(String key, String firstname, boolean isSynchronized) {
        // The stored instance itself is returned uncopied, so a caller can set fields on it, such
        // as deleted, and change the stored contact.
        Contact contact = new Contact();
        contact.setId("id" + IDS.incrementAndGet());
        contact.setKey(key);
        contact.setFirstname(firstname);
        contact.setSynchronized(isSynchronized);
        // The fresh stamp makes the contact visible to any reader opened with an earlier time.
        contact.setLastModified(tick());
        store.put(contact.getId(), contact);
        return contact;
    }

    /**
     * Scans in insertion order and returns a copy of the first contact whose key matches, or null;
     * key itself must not be null.
     */
    synchronized Contact byKey(String key) {
        for (Contact contact : store.values()) {
            if (key.equals(contact.getKey())) {
                return copy(contact);
            }
        }
        return null;
    }

    /**
     * Same scan as byKey, matching on first name; firstname must not be null.
     */
    synchronized Contact byName(String firstname) {
        for (Contact contact : store.values()) {
            if (firstname.equals(contact.getFirstname())) {
                return copy(contact);
            }
        }
        return null;
    }

    /**
     * Carries over only these six fields, so other Contact data never reaches the store or a
     * reader.
     */
    private static Contact copy(Contact from) {
        Contact to = new Contact();
        to.setId(from.getId());
        to.setKey(from.getKey());
        to.setFirstname(from.getFirstname());
        to.setSynchronized(from.isSynchronized());
        to.setDeleted(from.isDeleted());
        to.setLastModified(from.getLastModified());
        return to;
    }

    @Override
    public synchronized IReader<Contact> getReader(DateTime dateTime) {
        // Snapshot taken under the lock when the reader is opened, so writes made later do not
        // appear in it.
        final List<Contact> contacts = new ArrayList<>();
        for (Contact contact : store.values()) {
            // A null time reads everything. Otherwise the stamp must be strictly after it: a
            // contact stamped exactly at the given time is left out.
            if (dateTime == null || contact.getLastModified().isAfter(dateTime)) {
                contacts.add(copy(contact));
            }
        }
        final Iterator<Contact> iterator = contacts.iterator();
        return new IReader<Contact>() {
            @Override
            public Contact read() {
                // Returns null once the snapshot is exhausted, which ends the read.
                return iterator.hasNext() ? iterator.next() : null;
            }

            @Override
            public void close() {
            }
        };
    }

    @Override
    public IGetter<Contact> getGetter() {
        return new IGetter<Contact>() {
            @Override
            public Contact get(String key) {
                // byKey takes the module lock itself, so the getter needs none.
                return byKey(key);
            }

            @Override
            public void close() {
            }
        };
    }

    @Override
    public ISession<Contact> createSession() {
        return new ISession<Contact>() {
            @Override
            public DateTime create(Contact object) {
                // Session methods lock the enclosing module, the same monitor that put, the
                // lookups and getReader use.
                synchronized (MemModule.this) {
                    Contact stored = copy(object);
                    // create ignores the incoming id and synchronized flag: the copy gets a new id
                    // and is marked synchronized.
                    stored.setId("id" + IDS.incrementAndGet());
                    stored.setSynchronized(true);
                    return write(stored);
                }
            }

            @Override
            public void delete(Contact object) {
                synchronized (MemModule.this) {
                    writes.incrementAndGet();
                    // Removal is by id; a missing id changes nothing but still counts as a write.
                    store.remove(object.getId());
                }
            }

            @Override
            public DateTime update(Contact updated, Contact original) throws IOException {
                synchronized (MemModule.this) {
                    // The check comes before the write, so a failing update neither changes the
                    // store nor counts as a write.
                    if (failingUpdates.getAndDecrement() > 0) {
                        throw new IOException("module unavailable");
                    }
                    Contact stored = copy(updated);
                    // The original's id is kept, so the update replaces that stored entry instead
                    // of adding one under the updated object's id.
                    stored.setId(original.getId());
                    return write(stored);
                }
            }

            @Override
            public DateTime updateKey(Contact object) {
                synchronized (MemModule.this) {
                    return write(copy(object));
                }
            }

            // Shared by create, update and updateKey: counts the write, stamps a fresh time, and
            // returns that time as the session's result.
            private DateTime write(Contact stored) {
                writes.incrementAndGet();
                stored.setLastModified(tick());
                store.put(stored.getId(), stored);
                return stored.getLastModified();
            }

            @Override
            public boolean isReadOnly() {
                return MemModule.this.isReadOnly();
            }

            @Override
            public void rollback() {
            }

            @Override
            public void stopSynchronizing(Contact object) {
            }

            @Override
            public void close() {
            }
        };
    }

    @Override
    public boolean isReadOnly() {
        // Only READ_ONLY is read-only; every other state accepts writes.
        return state == ModuleState.READ_ONLY;
    }

    @Override
    public ModuleState getModuleState() {
        return state;
    }

    @Override
    public ISource<Contact> getSource() {
        // Source and target are this same object, so both views share one store.
        return this;
    }

    @Override
    public ITarget<Contact> getTarget() {
        return this;
    }

    @Override
    public void registerPushNotifications(INotificationListener<Contact> notificationListener) {
        // A new registration replaces any earlier listener.
        listener = notificationListener;
    }

    @Override
    public void unregisterPushNotification() {
        listener = null;
    }

    @Override
    public String getSynchronizationCategory() {
        return "test";
    }

    @Override
    public UserDetails getUserDetails() {
        return null;
    }
}
