/*
 * Shows each Lista as a focusable ListCardView. The card and its info_field backgrounds switch
 * between two theme colors on selection, and binding is left to the card's bindList.
 */
package com.obtarex.masdedetv.presenters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.Presenter;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.cards.ListCardView;
import com.obtarex.masdedetv.model.Lista;

public class ListaPresenter extends Presenter{
    /**
     * Both are -1 until onCreateViewHolder reads them. They are reloaded on every call, so the
     * latest parent's context decides the colors.
     */
    private int selectedColor = -1;
    private int normalColor = -1;
    /**
     * Static, so each new ListaPresenter replaces it for all instances, and cards from every
     * presenter are built with the activity passed last.
     */
    private static Activity activity;
    static class ListaViewHolder extends ViewHolder {
        private ListCardView cardView;
        public ListaViewHolder(View view) {
            super(view);
            cardView = (ListCardView) view;
        }
        public ListCardView getCardView() {
            return cardView;
        }
    }
    public ListaPresenter(Activity activity) {
        ListaPresenter.activity = activity;
    }
    @Override
    public ListaViewHolder onCreateViewHolder(ViewGroup parent) {
        normalColor = ContextCompat.getColor(parent.getContext(),R.color.accentColor);
        selectedColor = ContextCompat.getColor(parent.getContext(),R.color.colorPrimary);
        // The override repaints on each selection change before calling the superclass.
        ListCardView cardView = new ListCardView(activity){
            @Override
            public void setSelected(boolean selected) {
                updateBackground(this, selected);
                super.setSelected(selected);
            }
        };
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // Gives a new card its unselected color before any selection event.
        updateBackground(cardView,false);

        return new ListaViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Lista lista = (Lista) item;
        ListCardView cardView = ((ListaViewHolder) viewHolder).getCardView();
        cardView.bindList(lista);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

    private void updateBackground(ListCardView cardView, boolean selected) {
        int color = selected ? selectedColor : normalColor;
        cardView.setBackgroundColor(color);
        cardView.findViewById(R.id.info_field).setBackgroundColor(color);
    }

}
