/*
 * Stand-in for Realm: an in-memory replacement so the app runs on the JVM.
 */
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * The data behind one configuration name: a list of stored objects per class, in insertion order.
 *
 * <p>The store keeps its own objects and never hands them out. Reads return copies that remember
 * the stored object they came from, so {@link RealmObject#deleteFromRealm()} can find it. Storing
 * an object also stores every object it links to (fields and RealmList elements) in that object's
 * own class list, as Realm does, so linked rows can be queried on their own. An object whose
 * primary key matches a stored one is written over that stored object in place, so links to it
 * from other stored objects see the new values. All access is synchronized on the store.
 */
final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, ClassInfo> INFO = new ConcurrentHashMap<>();

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();

    /** Returns the store for a configuration name, creating it on first use. */
    static RealmStore forName(String name) {
        synchronized (STORES) {
            return STORES.computeIfAbsent(name, n -> new RealmStore());
        }
    }

    /** Stores a copy of {@code object} and its links; returns the stored object. */
    synchronized RealmObject put(RealmObject object) {
        return put(object, new IdentityHashMap<>());
    }

    /** Stored objects of {@code type} matching {@code filter}, as managed copies. */
    synchronized <E> List<E> find(Class<E> type, Predicate<Object> filter, int limit) {
        List<E> result = new ArrayList<>();
        List<RealmObject> table = tables.get(type);
        if (table == null) {
            return result;
        }
        for (RealmObject stored : table) {
            if (result.size() == limit) {
                break;
            }
            if (filter.test(stored)) {
                result.add(type.cast(copy(stored, true, new IdentityHashMap<>())));
            }
        }
        return result;
    }

    /**
     * Removes the stored object for {@code object}: the one with the same primary key if its
     * class has one, otherwise the stored object the copy was read from.
     */
    synchronized void delete(RealmObject object) {
        List<RealmObject> table = tables.get(object.getClass());
        if (table == null) {
            return;
        }
        Field key = info(object.getClass()).primaryKey;
        if (key != null) {
            Object value = read(key, object);
            table.removeIf(stored -> Objects.equals(read(key, stored), value));
        } else {
            table.removeIf(stored -> stored == object.source);
        }
    }

    /** A managed copy of a stored object, for returning from a write. */
    synchronized RealmObject managedCopy(RealmObject stored) {
        return copy(stored, true, new IdentityHashMap<>());
    }

    /** A detached deep copy: no link to any store, so later edits stay local. */
    static RealmObject detachedCopy(RealmObject object) {
        return copy(object, false, new IdentityHashMap<>());
    }

    /** The persisted field {@code name} of {@code type}; IllegalArgumentException if none. */
    static Field field(Class<?> type, String name) {
        Field field = info(type).fields.get(name);
        if (field == null) {
            throw new IllegalArgumentException("Invalid field name '" + name + "' in " + type.getName());
        }
        return field;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private RealmObject put(RealmObject object, Map<Object, RealmObject> done) {
        RealmObject target = done.get(object);
        if (target != null) {
            return target;
        }
        Class<?> type = object.getClass();
        ClassInfo info = info(type);
        List<RealmObject> table = tables.computeIfAbsent(type, t -> new ArrayList<>());
        if (info.primaryKey != null) {
            Object key = read(info.primaryKey, object);
            for (RealmObject stored : table) {
                if (Objects.equals(read(info.primaryKey, stored), key)) {
                    target = stored;
                    break;
                }
            }
        }
        boolean isNew = target == null;
        if (isNew) {
            target = newInstance(type);
            target.store = this;
        }
        done.put(object, target);
        for (Field field : info.fields.values()) {
            write(field, target, storedValue(read(field, object), done));
        }
        if (isNew) {
            table.add(target);
        }
        return target;
    }

    private Object storedValue(Object value, Map<Object, RealmObject> done) {
        if (value instanceof RealmObject) {
            return put((RealmObject) value, done);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object element : (RealmList<?>) value) {
                list.add(storedValue(element, done));
            }
            return list;
        }
        return value instanceof Date ? new Date(((Date) value).getTime()) : value;
    }

    /** Deep copy; a managed copy also records this store and the object it was copied from. */
    private static RealmObject copy(RealmObject object, boolean managed, Map<Object, RealmObject> done) {
        RealmObject copy = done.get(object);
        if (copy != null) {
            return copy;
        }
        copy = newInstance(object.getClass());
        done.put(object, copy);
        for (Field field : info(object.getClass()).fields.values()) {
            write(field, copy, copiedValue(read(field, object), managed, done));
        }
        if (managed) {
            copy.store = object.store;
            copy.source = object;
        }
        return copy;
    }

    private static Object copiedValue(Object value, boolean managed, Map<Object, RealmObject> done) {
        if (value instanceof RealmObject) {
            return copy((RealmObject) value, managed, done);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object element : (RealmList<?>) value) {
                list.add(copiedValue(element, managed, done));
            }
            return list;
        }
        return value instanceof Date ? new Date(((Date) value).getTime()) : value;
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RealmObject newInstance(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " needs a no-arg constructor", e);
        }
    }

    private static ClassInfo info(Class<?> type) {
        return INFO.computeIfAbsent(type, ClassInfo::new);
    }

    /** Persisted fields of a model class (declared ones first, then superclasses up to RealmObject). */
    private static final class ClassInfo {
        final Map<String, Field> fields = new LinkedHashMap<>();
        Field primaryKey;

        ClassInfo(Class<?> type) {
            for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || field.isAnnotationPresent(Ignore.class) || fields.containsKey(field.getName())) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.put(field.getName(), field);
                    if (primaryKey == null && field.isAnnotationPresent(PrimaryKey.class)) {
                        primaryKey = field;
                    }
                }
            }
        }
    }
}
