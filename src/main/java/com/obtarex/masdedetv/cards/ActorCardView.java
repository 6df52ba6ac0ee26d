/*
 * Leanback card that inflates character_card into itself and fills it from an Actor's name, role
 * and picture, which is loaded with Glide. When the actor has a non-empty image URL, that URL is
 * loaded with defaultavatar as the error image. Otherwise defaultavatar itself is loaded. In both
 * cases the request is resized to 120 by 180 dp converted to pixels, so the decoded image has the
 * same dimensions whichever branch runs.
 */
package com.obtarex.masdedetv.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.helpers.AppUtils;
import com.obtarex.masdedetv.model.Actor;

public class ActorCardView extends BaseCardView {

    public ActorCardView(Context context) {

        // Passes no attribute set and applies CharacterCardStyle as the default style.
        super(context, null, R.style.CharacterCardStyle);

        LayoutInflater.from(getContext()).inflate(R.layout.character_card, this);

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        // Focusable so that D-pad navigation can select the card.
        setFocusable(true);
    }

    public void bindActor(Actor actor) {

        TextView titleTextView = findViewById(R.id.primary_text);
        TextView extraTextView = findViewById(R.id.rol_text);
        ImageView imageView = findViewById(R.id.main_image);

        titleTextView.setText(actor.getNombre());
        extraTextView.setText(actor.getRol());
        if (actor.getImagen() != null && !actor.getImagen().isEmpty()) {
            // Reached only for a non-null, non-empty URL; a failed download falls back to
            // defaultavatar.
            DrawableTypeRequest fullRequest = Glide.with(getContext())
                    .load(actor.getImagen());
            fullRequest.error(R.drawable.defaultavatar);
            fullRequest.override(AppUtils.dpToPx(getContext(), 120), AppUtils.dpToPx(getContext(), 180));
            fullRequest.into(imageView);
        } else {
            DrawableTypeRequest fullRequest = Glide.with(getContext())
                    .load(Integer.valueOf(R.drawable.defaultavatar));
            fullRequest.override(AppUtils.dpToPx(getContext(), 120), AppUtils.dpToPx(getContext(), 180));
            fullRequest.into(imageView);
        }
    }

}
