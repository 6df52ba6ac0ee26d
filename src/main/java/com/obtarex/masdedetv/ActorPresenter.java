package com.obtarex.masdedetv;

import androidx.leanback.widget.h0;
import androidx.leanback.widget.q0;
import androidx.leanback.widget.s0;

import com.obtarex.masdedetv.model.Actor;

public class ActorPresenter  extends q0 {
    /**
     * The actor is bound as soon as the presenter is constructed.
     */
    public ActorPresenter(h0 adapter, s0 viewHolder, Actor actor) {
        super(adapter, viewHolder);
        bindActor(actor);
    }

    public void bindActor(Actor actor) {
    }
}
