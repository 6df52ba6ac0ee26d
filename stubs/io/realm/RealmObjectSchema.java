/*
 * Stand-in for Realm: an in-memory replacement so the app runs on the JVM.
 */
package io.realm;

/**
 * The schema of one class. The store is schemaless, so every change is accepted and ignored;
 * each method returns this for chaining.
 */
public class RealmObjectSchema {

    RealmObjectSchema() {
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        return this;
    }

    public RealmObjectSchema setRequired(String fieldName, boolean required) {
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        return this;
    }
}
