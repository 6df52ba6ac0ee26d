/*
 * Stand-in for Realm: an in-memory replacement so the app runs on the JVM.
 */
package io.realm;

/**
 * Upgrades a stored schema. The in-memory store always starts empty, so it never calls this.
 */
public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
