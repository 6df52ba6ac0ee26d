/*
 * Shows each Menu entry as a square ImageCardView with its title and icon. The card and its
 * info_field take the primary color when unselected and the accent color when selected, the
 * reverse of the chapter, link and list presenters.
 */
package com.obtarex.masdedetv.presenters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.model.Menu;

public class MenuPresenter extends Presenter {
    /**
     * A square image area of 200 by 200, applied to the card on every bind.
     */
    private static int cardWidth = 200, cardHeight = 200;
    /**
     * Static and overwritten by every onCreateViewHolder, which uses it to build the card.
     */
    private static Context context;
    private int selectedColor = -1;
    private int normalColor = -1;
    static class MenuViewHolder extends ViewHolder {
        private ImageCardView cardView;

        public MenuViewHolder(View view) {
            super(view);
            cardView = (ImageCardView) view;
        }

        protected void setIcon(Drawable icon) {
            cardView.setMainImage(icon);
        }
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent) {
        normalColor = ContextCompat.getColor(parent.getContext(),R.color.primaryColor);
        selectedColor = ContextCompat.getColor(parent.getContext(),R.color.accentColor);
        context=parent.getContext();
        ImageCardView cardView = new ImageCardView(context){
            @Override
            public void setSelected(boolean selected) {
                updateBackground(this, selected);
                super.setSelected(selected);
            }
        };
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
         updateBackground(cardView,false);
        return new MenuViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Menu menu = (Menu) item;
        MenuViewHolder holder = ((MenuViewHolder) viewHolder);
        holder.cardView.setTitleText(menu.titulo);
        holder.cardView.setMainImageDimensions(cardWidth, cardHeight);
        // The Menu's title and icon are read straight from its fields and passed to the card as
        // they are.
        holder.setIcon(menu.icono);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

    private void updateBackground(ImageCardView cardView, boolean selected) {
        int color = selected ? selectedColor : normalColor;
        cardView.setBackgroundColor(color);
        // Paints the info area along with the card so both show the same color.
        cardView.findViewById(R.id.info_field).setBackgroundColor(color);
    }
}
