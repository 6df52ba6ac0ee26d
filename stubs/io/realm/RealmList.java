/*
 * Stand-in for Realm: an in-memory replacement so the app runs on the JVM.
 */
package io.realm;

import java.util.ArrayList;

/**
 * A to-many link field of a model class. A plain list: the store copies it element by element.
 */
public class RealmList<E> extends ArrayList<E> {

    private static final long serialVersionUID = 1L;

    public RealmList() {
    }
}
