/*
 * Caches findViewById results by id, so each id found in the parent is looked up only once; the
 * cast to the caller's view type is unchecked.
 */
package com.obtarex.masdedetv.helpers;

import android.util.SparseArray;
import android.view.View;

/**
 * Un SparseArray<View> para facilitar el findViewById.
 */
public class ViewCache {
    private final SparseArray<View> views = new SparseArray<>();

    @SuppressWarnings("unchecked")
    public <ViewType extends View> ViewType findViewCached(View parent, int id) {
        ViewType res = (ViewType) views.get(id, null);
        if (res == null) {
            View view = parent.findViewById(id);
            views.put(id, view);
            res = (ViewType) view;
        }
        return res;
    }
}
