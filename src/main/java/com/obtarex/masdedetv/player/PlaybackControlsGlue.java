/*
 * Extends the leanback transport glue with skip, 30-second seek and picture-in-picture buttons.
 * The constructor builds each action once, and onCreatePrimaryActions and onCreateSecondaryActions
 * place them in the row. onActionClicked compares each click by identity against those same
 * instances: rewind, fast forward and picture-in-picture go to dispatchAction, and everything else
 * goes to the base glue. Skip previous and skip next reach the caller through ControlsListener
 * instead of the player.
 */
package com.obtarex.masdedetv.player;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;

import androidx.leanback.media.PlaybackTransportControlGlue;
import androidx.leanback.media.PlayerAdapter;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.PlaybackControlsRow;

import com.obtarex.masdedetv.activities.PlaybackActivity;

import java.util.concurrent.TimeUnit;

public class PlaybackControlsGlue<T extends PlayerAdapter> extends PlaybackTransportControlGlue<T> {
    /**
     * Step shared by fastForward and rewind: 30 seconds, 30000 ms.
     */
    private static final long seekStepMillis = TimeUnit.SECONDS.toMillis(30);

    /**
     * Receives skip-next and skip-previous requests, which the glue passes on without touching the
     * player itself.
     */
    public interface ControlsListener {
        void onNext();
        void onPrevious();
    }

    private ControlsListener controlsListener;

    /**
     * Used to check for and enter picture-in-picture mode.
     */
    private Activity activity;

    private PlaybackControlsRow.SkipPreviousAction skipPreviousAction;

    private PlaybackControlsRow.SkipNextAction skipNextAction;

    private PlaybackControlsRow.FastForwardAction fastForwardAction;

    private PlaybackControlsRow.RewindAction rewindAction;

    private PlaybackControlsRow.PictureInPictureAction pictureInPictureAction;


    public PlaybackControlsGlue(
            Activity activity, T wrapper,
            ControlsListener controlsListener) {
        super(activity, wrapper);
        new Handler();
        setSeekEnabled(true);
        this.activity = activity;
        this.controlsListener = controlsListener;



        // These instances are the keys that isControlAction and dispatchAction compare with ==, so
        // replacing them after the row is built would stop clicks from matching.
        skipPreviousAction = new PlaybackControlsRow.SkipPreviousAction(activity);
        skipNextAction = new PlaybackControlsRow.SkipNextAction(activity);
        fastForwardAction = new PlaybackControlsRow.FastForwardAction(activity);
        rewindAction = new PlaybackControlsRow.RewindAction(activity);
        pictureInPictureAction = new PlaybackControlsRow.PictureInPictureAction(activity);
    }

    /**
     * Only these three actions are handled here; every other action goes to super.onActionClicked.
     */
    private boolean isControlAction(Action action) {
        return action == rewindAction || action == fastForwardAction ||
                action == pictureInPictureAction;
    }

    /**
     * The order of these calls is the order in which the actions are added: skipPreviousAction, rewind,
     * fast forward, skipNextAction.
     */
    @Override
    protected void onCreatePrimaryActions(ArrayObjectAdapter primaryActionsAdapter) {
        super.onCreatePrimaryActions(primaryActionsAdapter);
        primaryActionsAdapter.add(skipPreviousAction);
        primaryActionsAdapter.add(rewindAction);
        primaryActionsAdapter.add(fastForwardAction);
        primaryActionsAdapter.add(skipNextAction);
    }

    @Override
    protected void onCreateSecondaryActions(ArrayObjectAdapter secondaryActionsAdapter) {
        super.onCreateSecondaryActions(secondaryActionsAdapter);
        // Picture-in-picture is offered only above API M, where Activity.enterPictureInPictureMode
        // exists; dispatchAction repeats the same check before calling it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            secondaryActionsAdapter.add(pictureInPictureAction);
        }
    }

    @Override
    public void previous() {
        // controlsListener must be non-null; both callbacks dereference it directly.
        controlsListener.onPrevious();
    }

    @Override
    public void next() {
        controlsListener.onNext();
    }

    @Override
    public void onActionClicked(Action action) {
        if (isControlAction(action)) {
            dispatchAction(action);
            return;
        }
        // Skip buttons fall through here, and the base glue turns them into calls to next() or
        // previous() above.
        super.onActionClicked(action);
    }

    private void dispatchAction(Action action) {
        if (action == rewindAction) {
            rewind();
        } else if (action == fastForwardAction) {
            fastForward();
        } else if (action == pictureInPictureAction) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (PlaybackActivity.supportsPictureInPicture(activity)) {
                    ((Activity) getContext()).enterPictureInPictureMode();
                }
            }
        } else if (action instanceof PlaybackControlsRow.MultiAction) {
            PlaybackControlsRow.MultiAction multiAction = (PlaybackControlsRow.MultiAction) action;
            multiAction.nextIndex();
            refreshAction(multiAction, (ArrayObjectAdapter) getControlsRow().getSecondaryActionsAdapter());
        }
    }

    /**
     * Skipped when getDuration() is below 0. The new position is clamped to getDuration(): with
     * getCurrentPosition()=100000 and getDuration()=110000, 130000 becomes 110000.
     */
    public void fastForward() {
        if (getDuration() > -1) {
            // With VideoPlaybackGlue an unprepared player reports a duration of -1, so nothing
            // seeks until the first READY.
            long newPosition = getCurrentPosition() + seekStepMillis;
            if (newPosition > getDuration()) {
                newPosition = getDuration();
                getPlayerAdapter().seekTo(newPosition);
            } else {
                getPlayerAdapter().seekTo(newPosition);
            }
        }
    }

    public void rewind() {
        // Clamped at 0: with getCurrentPosition()=20000 the result of -10000 becomes 0.
        long newPosition = getCurrentPosition() - seekStepMillis;
        if ( newPosition < 0) {
            newPosition = 0;
        }
        // Unlike fastForward there is no duration check, so the player adapter decides whether the
        // seek applies.
        getPlayerAdapter().seekTo(newPosition);
    }

    /**
     * Nothing happens for a null adapter or a negative index from indexOf(); otherwise exactly one
     * item at that index is refreshed.
     */
    private void refreshAction(PlaybackControlsRow.MultiAction action, ArrayObjectAdapter actionsAdapter) {
        if (actionsAdapter == null) {
            return;
        }
        int index = actionsAdapter.indexOf(action);
        if (index >= 0) {
            actionsAdapter.notifyArrayItemRangeChanged(index, 1);
        }
    }
}
