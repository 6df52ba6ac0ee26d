/*
 * Sets the activity's window background to an image loaded from a URL, loading only the last URI
 * requested within half a second. scheduleBackgroundUri stores the URI in pendingUri and restarts
 * a Timer. When the timer fires, RefreshTask posts back to the main looper, which loads pendingUri
 * with Glide into imageTarget, scaled to the screen and center-cropped. imageTarget passes the
 * bitmap, or the placeholder on failure, to the leanback BackgroundManager that the constructor
 * attached.
 */
package com.obtarex.masdedetv.helpers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import androidx.leanback.app.BackgroundManager;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import com.obtarex.masdedetv.R;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

public class BackgroundLoader {
    /**
     * Delay before loading; e.g. calls at 0 ms and 300 ms cancel the first timer, so only the
     * second URI loads, at about 800 ms.
     */
    private static int refreshDelayMs = 500;
    Timer refreshTimer;
    private URI pendingUri;
    private DisplayMetrics displayMetrics;
    /**
     * Static, so it is shared by all instances, and each constructor replaces it with the app's
     * background drawable.
     */
    private static Drawable placeholderDrawable;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BackgroundManager backgroundManager = null;
    private Activity activity;

    private SimpleTarget<Bitmap> imageTarget = new SimpleTarget<Bitmap>() {

        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
            backgroundManager.setBitmap(bitmap);
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            backgroundManager.setDrawable(placeholderDrawable);
        }
    };

    public BackgroundLoader(Activity activity) {
        this.activity = activity;
        placeholderDrawable = activity.getResources().getDrawable(R.drawable.background);
        backgroundManager = BackgroundManager.getInstance(activity);
        if (!backgroundManager.isAttached()) {
            backgroundManager.attach(activity.getWindow());
        }
        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    /* About Tasks */
    private void restartRefreshTimer() {
        if (refreshTimer != null) {
            // A cancelled Timer cannot schedule again, so a new one is made; cancelling also drops
            // its pending RefreshTask.
            refreshTimer.cancel();
        }

        refreshTimer = new Timer();
        refreshTimer.schedule(new RefreshTask(), refreshDelayMs);
    }

    public void loadBackgroundFromString(final String url) {
        try {
            // A malformed URL is ignored and leaves the previous pending URI and timer untouched.
            URI uri = new URI(url);
            scheduleBackgroundUri(uri);
        } catch (URISyntaxException e) {
        }
    }

    public void loadBackground(URI uri) {
        try {

            BitmapTypeRequest<String> glideRequest = Glide.with(activity).load(uri.toString()).asBitmap();
            glideRequest.override(displayMetrics.widthPixels, displayMetrics.heightPixels);
            glideRequest.centerCrop();
            glideRequest.error(placeholderDrawable);
            glideRequest.into(imageTarget);


        } catch (Exception e) {
        }
    }

    public void scheduleBackgroundUri(final URI uri) {
        pendingUri = uri;
        restartRefreshTimer();
    }

    private class RefreshTask extends TimerTask {

        @Override
        public void run() {

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Reads pendingUri when the task runs, so the most recently scheduled URI is
                    // the one loaded.
                    if (pendingUri != null) {
                        loadBackground(pendingUri);
                    }
                }
            });
        }
    }
}
