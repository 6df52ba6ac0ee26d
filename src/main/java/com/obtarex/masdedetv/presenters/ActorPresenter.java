/*
 * Adapts BaseCardPresenter to actor cards. Each card is an ActorCardView built with the
 * presenter's context, and binding fills the card only when the item is an Actor.
 */
package com.obtarex.masdedetv.presenters;

import android.content.Context;

import com.obtarex.masdedetv.cards.ActorCardView;
import com.obtarex.masdedetv.model.Actor;

/**
 * Presenter para mostrar el perfil de los actores.
 */
public class ActorPresenter extends BaseCardPresenter<ActorCardView> {

    public ActorPresenter(Context context) {
        super(context);
    }

    @Override
    public void bindView(Object item, ActorCardView cardView) {
        if (item instanceof Actor) {
            cardView.bindActor(((Actor) item));
        }

    }

    @Override
    protected ActorCardView createView() {
        return new ActorCardView(getContext());
    }
}
