/*
 * Shows each Ficha as an ImageCardView with a title, a rating and a poster fetched by Picasso.
 * Each holder owns one PosterTarget that puts the loaded bitmap, or the error drawable on failure,
 * into its card. The context is a static field set on every onCreateViewHolder and read by both
 * the holder constructor and the target. Both therefore depend on a holder having been created
 * first.
 */
package com.obtarex.masdedetv.presenters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.model.Ficha;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class FichaPresenter extends Presenter {
    /**
     * Poster size passed to setMainImageDimensions. Images are requested at twice this size, 400
     * by 600, then center-cropped.
     */
    private static int cardWidth = 200, cardHeight = 300;
    private static Context context;

    static class FichaViewHolder extends ViewHolder {
        private ImageCardView cardView;
        private Drawable defaultPoster;
        /**
         * Kept in a field because Picasso holds targets only weakly; without this strong reference
         * the target could be collected before the image arrives.
         */
        private PosterTarget target;
        public FichaViewHolder(View view) {
            super(view);
            cardView = (ImageCardView) view;
            target = new PosterTarget(cardView);
            // Read from the static context, so it comes from the parent of the most recent
            // onCreateViewHolder.
            defaultPoster = context.getResources().getDrawable(R.drawable.cover_notfound);
        }

        protected void loadPoster(String url){
            Picasso.get().load(url).resize(cardWidth * 2, cardHeight * 2).centerCrop().error(defaultPoster).into(target);
        }
    }

    @Override
    public FichaViewHolder onCreateViewHolder(ViewGroup parent) {
        context=parent.getContext();
        ImageCardView cardView = new ImageCardView(context);
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.setInfoAreaBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        ((TextView)cardView.findViewById(R.id.content_text)).setTextColor(context.getResources().getColor(R.color.white));
        return new FichaViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Ficha ficha = (Ficha) item;
        FichaViewHolder holder = ((FichaViewHolder) viewHolder);
        holder.cardView.setTitleText(ficha.getTitulo());
        holder.cardView.setContentText(ficha.getValoracion());
        holder.cardView.setMainImageDimensions(cardWidth, cardHeight);
        holder.loadPoster(ficha.getPortada());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

    static class PosterTarget implements Target {
        private ImageCardView cardView;
        public PosterTarget(ImageCardView cardView){
            this.cardView=cardView;
        }
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {}

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // errorDrawable is the defaultPoster given to error(), so a failed load shows the
            // not-found cover.
            cardView.setMainImage(errorDrawable);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            cardView.setMainImage(drawable);
        }
    }
}
