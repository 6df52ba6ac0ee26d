/*
 * Stand-in for Realm: an in-memory replacement so the app runs on the JVM.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

/**
 * The result of {@link RealmQuery#findAll()}: a snapshot list of copies of the matching objects.
 * Later writes do not update it.
 */
public class RealmResults<E> extends ArrayList<E> {

    private static final long serialVersionUID = 1L;

    private final Class<E> type;

    RealmResults(Class<E> type, Collection<E> elements) {
        super(elements);
        this.type = type;
    }

    /**
     * Returns new results sorted ascending by the Java field {@code fieldName}, nulls first. The
     * sort is stable, so equal values keep their order.
     *
     * @throws IllegalArgumentException if the class has no such persisted field
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String fieldName) {
        Field field = RealmStore.field(type, fieldName);
        RealmResults<E> sorted = new RealmResults<>(type, this);
        Comparator<Object> byValue = Comparator.nullsFirst((a, b) -> ((Comparable) a).compareTo(b));
        sorted.sort((a, b) -> byValue.compare(RealmStore.read(field, a), RealmStore.read(field, b)));
        return sorted;
    }
}
