/*
 * Stand-in for Realm: an in-memory replacement so the app runs on the JVM.
 */
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A handle on the in-memory store named by a {@link RealmConfiguration}. Every handle for the
 * same name and files folder sees the same data, and the data lasts until the process ends.
 *
 * <p>Writes apply at once, each one atomically; {@link #beginTransaction()} and
 * {@link #commitTransaction()} only mark the write block, and nothing is rolled back if it
 * fails. Queries return copies, so an edited result is saved only by writing it back with
 * {@link #insertOrUpdate(RealmObject)} or {@link #copyToRealmOrUpdate(RealmObject)}. Every method
 * except {@link #isClosed()} and {@link #close()} throws IllegalStateException once the handle
 * is closed.
 */
public class Realm {

    private static final RealmConfiguration FALLBACK = new RealmConfiguration.Builder().build();
    private static volatile RealmConfiguration defaultConfiguration;
    /** The app's files folder, where a store's file would live. */
    static volatile String folder;

    private final RealmStore store;
    private volatile boolean closed;

    /** A block of writes run by {@link #executeTransaction(Transaction)}. */
    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration) {
        this.store = RealmStore.forName(configuration.name);
    }

    /** Notes the app's files folder, which later configurations' stores belong to. */
    public static void init(Context context) {
        folder = context.getFilesDir().getAbsolutePath();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    /**
     * Opens a new handle on the default configuration's store, or on "default.realm" if none
     * was set. The store starts empty, so no migration ever runs.
     */
    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        return new Realm(configuration != null ? configuration : FALLBACK);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        store();
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        store();
    }

    public void commitTransaction() {
        store();
    }

    /** Runs {@code transaction} with this handle. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        transaction.execute(this);
        commitTransaction();
    }

    /** Stores a copy of {@code object} and of the objects it links to (see {@link RealmStore}). */
    public void insertOrUpdate(RealmObject object) {
        store().put(notNull(object));
    }

    /** Like {@link #insertOrUpdate(RealmObject)}; returns a managed copy of the stored object. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        RealmStore store = store();
        return (E) store.managedCopy(store.put(notNull(object)));
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> result = new ArrayList<>();
        for (E object : objects) {
            result.add(copyToRealmOrUpdate(object));
        }
        return result;
    }

    /** A detached deep copy, unaffected by later writes and unable to delete itself. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E object) {
        store();
        return (E) RealmStore.detachedCopy(notNull(object));
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> result = new ArrayList<>();
        for (E object : objects) {
            result.add(copyFromRealm(object));
        }
        return result;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    /** The store behind this handle; IllegalStateException if the handle is closed. */
    RealmStore store() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
        return store;
    }

    private static <E> E notNull(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied to or from Realm.");
        }
        return object;
    }
}
