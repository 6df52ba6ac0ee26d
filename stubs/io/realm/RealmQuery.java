/*
 * Stand-in for Realm: an in-memory replacement so the app runs on the JVM.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * A query over the stored objects of one class. Conditions chain with AND; {@link #or()} starts
 * an alternative in the current group, and AND binds tighter than OR. Field names are the model
 * classes' Java field names.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> type;
    private final Deque<Group> groups = new ArrayDeque<>();

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
        groups.push(new Group());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().alternatives.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new IllegalStateException("endGroup() without beginGroup()");
        }
        Group closed = groups.pop();
        groups.peek().add(closed);
        return this;
    }

    /** A managed copy of the first matching object in insertion order, or null. */
    public E findFirst() {
        List<E> found = realm.store().find(type, filter(), 1);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Managed copies of all matching objects, in insertion order. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(type, realm.store().find(type, filter(), Integer.MAX_VALUE));
    }

    private RealmQuery<E> condition(String fieldName, Object value) {
        Field field = RealmStore.field(type, fieldName);
        groups.peek().add(object -> matches(RealmStore.read(field, object), value));
        return this;
    }

    private Predicate<Object> filter() {
        if (groups.size() != 1) {
            throw new IllegalStateException("beginGroup() without endGroup()");
        }
        return groups.peek();
    }

    /** Equality, with integral numbers of different boxed types compared by value. */
    private static boolean matches(Object actual, Object expected) {
        if (actual instanceof Number && expected instanceof Number
                && !(actual instanceof Double || actual instanceof Float)
                && !(expected instanceof Double || expected instanceof Float)) {
            return ((Number) actual).longValue() == ((Number) expected).longValue();
        }
        return Objects.equals(actual, expected);
    }

    /** OR of alternatives, each an AND of conditions. */
    private static final class Group implements Predicate<Object> {
        final List<List<Predicate<Object>>> alternatives = new ArrayList<>();

        Group() {
            alternatives.add(new ArrayList<>());
        }

        void add(Predicate<Object> condition) {
            alternatives.get(alternatives.size() - 1).add(condition);
        }

        @Override
        public boolean test(Object object) {
            for (List<Predicate<Object>> conditions : alternatives) {
                if (conditions.stream().allMatch(c -> c.test(object))) {
                    return true;
                }
            }
            return false;
        }
    }
}
