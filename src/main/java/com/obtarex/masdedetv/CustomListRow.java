package com.obtarex.masdedetv;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.obtarex.masdedetv.model.Actor;

public class CustomListRow  extends ListRow {
    /**
     * The actor is bound as soon as the row is constructed.
     */
    public CustomListRow(HeaderItem header, ObjectAdapter adapter, Actor actor) {
        super(header, adapter);
        bindActor(actor);
    }

    public void bindActor(Actor actor) {
    }
}
