package com.obtarex.masdedetv.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.fragments.PlaybackFragment;
import com.obtarex.masdedetv.helpers.AppUtils;

/**
 * PlaybackActivity for video playing
 */
public class PlaybackActivity extends BaseActivity {

    private PlaybackFragment playbackFragment;
    private boolean analogTriggered = false;

    private boolean exitPending = false;

    /**
     * Leaving needs two back presses within 2000 ms. The first press only shows a toast and sets
     * exitPending.
     */
    @Override
    public void onBackPressed() {
        if (exitPending) {
            // El usuario ya ha pulsado el botón atrás dos veces consecutivas, salir de la actividad
            super.onBackPressed();
        } else {
            // El usuario ha pulsado el botón atrás por primera vez
            exitPending = true;
            AppUtils.showToast(this, "Pulsa atrás de nuevo para abandonar la reproducción.");
            // Pasados 2 segundos hay que volver a pulsar dos veces
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_playback);

        // Evitar el apagado de la pantalla durante la reproducción
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // playbackFragment is set only when the fragment tagged "PLAYBACK_TAG" is a
        // PlaybackFragment.
        final Fragment fragment = getFragmentManager().findFragmentByTag("PLAYBACK_TAG");
        if (fragment instanceof PlaybackFragment) {
            playbackFragment = (PlaybackFragment) fragment;
        }
    }

    // Manejo de los gatillos analógicos del mando
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Each trigger fires once per pull: left above 0.5 rewinds, right above 0.5 fast-forwards.
        // analogTriggered blocks repeats until both axes drop below 0.45, and the 0.45–0.5 gap
        // keeps jitter near the threshold from firing again.
        if (event.getAxisValue(MotionEvent.AXIS_LTRIGGER) > 0.5f && !analogTriggered) {
            playbackFragment.rewind();
            analogTriggered = true;
        } else if (event.getAxisValue(MotionEvent.AXIS_RTRIGGER) > 0.5f && !analogTriggered) {
            playbackFragment.fastForward();
            analogTriggered = true;
        } else if (event.getAxisValue(MotionEvent.AXIS_LTRIGGER) < 0.45f && event.getAxisValue(MotionEvent.AXIS_RTRIGGER) < 0.45f) {
            analogTriggered = false;
        }
        return super.onGenericMotionEvent(event);
    }

    // Manejo de los botones L1, R1, L2 y R2 del mando
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // R1 and L1 are consumed by returning true. L2 and R2 act and then still pass the event to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_R1) {
            playbackFragment.playNext();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
            playbackFragment.playPrevious();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
            playbackFragment.rewind();
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_R2) {
            playbackFragment.fastForward();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /***
     * Checks whether the device supports picture-in-picture mode
     * @param context
     * @return boolean
     */
    public static boolean supportsPictureInPicture(Context context) {
        // Both conditions must hold, and the package manager is queried only when the first
        // passes.
        return (androidx.core.os.BuildCompat.isAtLeastN() && context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE));
    }

}
