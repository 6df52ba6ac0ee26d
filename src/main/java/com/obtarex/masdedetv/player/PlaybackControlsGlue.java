package com.obtarex.masdedetv.player;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;

import androidx.leanback.widget.d1;

import com.obtarex.masdedetv.activities.PlaybackActivity;

import java.util.concurrent.TimeUnit;

public class PlaybackControlsGlue<T extends a.l.r.e_2> extends a.l.r.d_2<T> {
    /**
     * Step used by both fastForward and rewind.
     */
    private static final long seekStepMillis = TimeUnit.SECONDS.toMillis(30);

    public interface ControlsListener {
        void onShow();
        void onHide();
    }

    private ControlsListener videoPlayer;

    private Activity activity;

    private d1.h_2 primaryAction;

    private d1.g_2 secondaryAction;

    private d1.a_2 fastForwardAction;

    private d1.f_2 rewindAction;

    private d1.d_2 pictureInPictureAction;


    public PlaybackControlsGlue(
            Activity activity, T wrapper,
            ControlsListener videoPlayer) {
        super(activity, wrapper);
        new Handler();
        a(true);
        this.activity = activity;
        this.videoPlayer = videoPlayer;



        primaryAction = new d1.h_2(activity);
        secondaryAction = new d1.g_2(activity);
        fastForwardAction = new d1.a_2(activity);
        rewindAction = new d1.f_2(activity);
        pictureInPictureAction = new d1.d_2(activity);
    }

    /**
     * Only these three actions are handled here; every other action goes to super.a.
     */
    private boolean isControlAction(androidx.leanback.widget.b_2 action) {
        return action == rewindAction || action == fastForwardAction ||
                action == pictureInPictureAction;
    }

    /**
     * The order of these calls is the order in which the actions are added: primaryAction, rewind,
     * fast forward, secondaryAction.
     */
    @Override
    protected void a(androidx.leanback.widget.d_2 secondaryActionsAdapter) {
        super.a(secondaryActionsAdapter);
        secondaryActionsAdapter.b(primaryAction);
        secondaryActionsAdapter.b(rewindAction);
        secondaryActionsAdapter.b(fastForwardAction);
        secondaryActionsAdapter.b(secondaryAction);
    }

    @Override
    protected void b(androidx.leanback.widget.d_2 primaryActionsAdapter) {
        super.b(primaryActionsAdapter);
        // enterPictureInPictureMode needs API 24, so both the button and its handler require
        // SDK_INT > M.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            primaryActionsAdapter.b(pictureInPictureAction);
        }
    }

    @Override
    public void I() {
        // videoPlayer must be non-null; both callbacks dereference it directly.
        videoPlayer.onHide();
    }

    @Override
    public void u() {
        videoPlayer.onShow();
    }

    @Override
    public void a(androidx.leanback.widget.b_2 action) {
        if (isControlAction(action)) {
            onActionClicked(action);
            return;
        }
        super.a(action);
    }

    private void onActionClicked(androidx.leanback.widget.b_2 action) {
        if (action == rewindAction) {
            rewind();
        } else if (action == fastForwardAction) {
            fastForward();
        } else if (action == pictureInPictureAction) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (PlaybackActivity.supportsPictureInPicture(activity)) {
                    ((Activity) a()).enterPictureInPictureMode();
                }
            }
        } else if (action instanceof d1.b_2) {
            d1.b_2 multiAction = (d1.b_2) action;
            multiAction.g();
            // After a multi-action cycles its state, only its own entry is re-rendered.
            refreshAction(multiAction, (androidx.leanback.widget.d_2) m().j());
        }
    }

    /**
     * Skipped when o() is below 0. The new position is clamped to o(): with n()=100000 and
     * o()=110000, 130000 becomes 110000.
     */
    public void fastForward() {
        if (o() > -1) {
            long newPosition = n() + seekStepMillis;
            if (newPosition > o()) {
                newPosition = o();
                q().a(newPosition);
            } else {
                q().a(newPosition);
            }
        }
    }

    public void rewind() {
        // Clamped at 0: with n()=20000 the result of -10000 becomes 0.
        long newPosition = n() - seekStepMillis;
        if ( newPosition < 0) {
            newPosition = 0;
        }
        q().a(newPosition);
    }

    /**
     * Nothing happens for a null adapter or a negative index from c(); otherwise exactly one item
     * at that index is refreshed.
     */
    private void refreshAction(d1.b_2 action, androidx.leanback.widget.d_2 primaryActionsAdapter) {
        if (primaryActionsAdapter == null) {
            return;
        }
        int index = primaryActionsAdapter.c(action);
        if (index >= 0) {
            primaryActionsAdapter.d(index, 1);
        }
    }
}
