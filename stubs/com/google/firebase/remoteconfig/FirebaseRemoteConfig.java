/*
 * Stand-in for Firebase Remote Config: answers from the app's own defaults, so the app runs on
 * the JVM.
 */
package com.google.firebase.remoteconfig;

import android.app.Activity;
import android.app.AppGlobals;
import android.app.Application;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * One process-wide set of config values. There is no server: {@link #fetch()} completes at once,
 * successfully, with the defaults given to {@link #setDefaults(int)}, and
 * {@link #activateFetched()} makes them the active values. {@link #getString(String)} answers from
 * the active values, then from the defaults, then with "" for an unknown key.
 *
 * <p>{@link #setDefaults(int)} reads the XML resource with the resources of the process's
 * application ({@link AppGlobals#getInitialApplication()}), since {@link #getInstance()} takes no
 * context. All access is synchronized on the instance.
 */
public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /**
     * Replaces the defaults with the entries of a {@code <defaultsMap>} XML resource
     * ({@code <entry><key/><value/></entry>}). If the resource can't be read, the error is logged
     * and the defaults are left as they were.
     */
    public synchronized void setDefaults(int resourceId) {
        Application application = AppGlobals.getInitialApplication();
        if (application == null) {
            Log.e(TAG, "No application to read the defaults from.");
            return;
        }
        Map<String, String> read = new HashMap<>();
        try (XmlResourceParser parser = application.getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            String value = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null && value != null) {
                            read.put(key, value);
                        }
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.e(TAG, "Encountered an error while parsing the defaults XML file.", e);
            return;
        }
        defaults.clear();
        defaults.putAll(read);
    }

    /** Completes at once, successfully, with the current defaults as the fetched values. */
    public synchronized Task<Void> fetch() {
        fetched = new HashMap<>(defaults);
        return new CompletedTask();
    }

    /** Makes the last fetched values active. Returns false if there was nothing to activate. */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active.clear();
        active.putAll(fetched);
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        if (defaults.containsKey(key)) {
            return defaults.get(key);
        }
        return "";
    }

    /** A fetch that has already succeeded. Listeners are called on the main thread. */
    private static class CompletedTask extends Task<Void> {

        @Override
        public boolean isSuccessful() {
            return true;
        }

        @Override
        public Task<Void> addOnCompleteListener(Activity activity, final OnCompleteListener<Void> listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(CompletedTask.this);
                }
            });
            return this;
        }
    }
}
