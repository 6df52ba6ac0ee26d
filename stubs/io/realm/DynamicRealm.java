/*
 * Stand-in for Realm: an in-memory replacement so the app runs on the JVM.
 */
package io.realm;

/**
 * The handle a {@link RealmMigration} receives. Only its schema is offered.
 */
public class DynamicRealm {

    private final RealmSchema schema = new RealmSchema();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
