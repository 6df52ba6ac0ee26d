/*
 * Stand-in for Realm: an in-memory replacement so the app runs on the JVM.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the primary key field. insertOrUpdate and copyToRealmOrUpdate replace the stored object
 * whose key equals the new one's.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
