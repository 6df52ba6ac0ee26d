/*
 * Shows each Enlace as a focusable LinkCardView whose background switches between two theme colors
 * as the card is selected. The card style given to the constructor is passed to every card
 * created. Binding only hands the link to the card's bindLink.
 */
package com.obtarex.masdedetv.presenters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.Presenter;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.cards.LinkCardView;
import com.obtarex.masdedetv.model.Enlace;

public class EnlacePresenter extends Presenter {
    /**
     * Both stay -1 until onCreateViewHolder loads them, which happens before the first
     * updateBackground call on each card.
     */
    private int selectedColor = -1;
    private int normalColor = -1;
    private Activity activity;
    private int cardStyle;
    static class EnlaceViewHolder extends ViewHolder {
        private LinkCardView cardView;

        public EnlaceViewHolder(View view) {
            super(view);
            cardView = (LinkCardView) view;
        }

        public LinkCardView getCardView() {
            return cardView;
        }
    }
    public EnlacePresenter(Activity activity, int cardStyle) {
        this.activity = activity;
        this.cardStyle=cardStyle;
    }
    @Override
    public EnlaceViewHolder onCreateViewHolder(ViewGroup parent) {
        normalColor = ContextCompat.getColor(parent.getContext(),R.color.accentColor);
        selectedColor = ContextCompat.getColor(parent.getContext(),R.color.colorPrimary);
        // The card is built with the presenter's activity rather than the parent's context, with a
        // null attribute set and the stored style.
        final LinkCardView cardView = new LinkCardView(activity,null,cardStyle){
            @Override
            public void setSelected(boolean selected) {
                updateBackground(this, selected);
                super.setSelected(selected);
            }
        };
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        updateBackground(cardView,false);

        return new EnlaceViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        final Enlace enlace = (Enlace) item;
        LinkCardView cardView = ((EnlaceViewHolder) viewHolder).getCardView();
        cardView.bindLink(enlace);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

    private void updateBackground(LinkCardView cardView, boolean selected) {
        int color = selected ? selectedColor : normalColor;
        cardView.setBackgroundColor(color);

        // Paints the inner layCard view as well as the card so the whole card changes color; the
        // card's layout must contain that id.
        cardView.findViewById(R.id.layCard).setBackgroundColor(color);
    }

}
