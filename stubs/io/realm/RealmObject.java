/*
 * Stand-in for Realm: an in-memory replacement so the app runs on the JVM.
 */
package io.realm;

/**
 * Base class of the stored model classes. Its own fields are transient, so Gson and the store's
 * field copying skip them.
 */
public abstract class RealmObject {

    /** The store this object was read from; null for an object the store has not handed out. */
    transient RealmStore store;
    /** The stored object this copy was read from; null for stored and detached objects. */
    transient RealmObject source;

    /**
     * Removes the stored object this one stands for: the one with the same primary key, or, for a
     * class without one, the stored object it was read from. Afterwards this object is detached.
     *
     * @throws IllegalStateException if the object was not obtained from a Realm query or write
     */
    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Object is not managed by a Realm, so it cannot be deleted.");
        }
        store.delete(this);
        store = null;
        source = null;
    }
}
