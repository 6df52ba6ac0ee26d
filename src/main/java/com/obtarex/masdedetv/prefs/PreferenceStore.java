/*
 * Keeps one process-wide wrapper over a named SharedPreferences file and reads and writes single
 * values by key. Every getInstance call rebinds the shared instance to the given context and file
 * name, so all holders then use the most recent one.
 */
package com.obtarex.masdedetv.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PreferenceStore {
    private static PreferenceStore instance;

    private Context context;

    private String preferenceName;

    public static PreferenceStore getInstance(Context context, String preferenceName){
        if(instance == null){
            instance = new PreferenceStore();
        }

        instance.init(context, preferenceName);

        return instance;
    }

    private void init(Context context, String preferenceName){
        this.context = context;
        this.preferenceName = preferenceName;
    }

    public void put(String key, Object value){
        SharedPreferences.Editor editor = this.context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit();
        // Sets are stored as string sets without checking their elements; values of any other
        // type, including null, match no branch, so nothing is written although apply still runs.
        if(value instanceof Set<?>){
            editor.putStringSet(key, (Set<String>) value);
        }else if(value instanceof String){
            editor.putString(key, String.valueOf(value));
        }else if(value instanceof Boolean){
            editor.putBoolean(key, (Boolean)value);
        }else if(value instanceof Float){
            editor.putFloat(key, (Float)value);
        }else if(value instanceof Integer){
            editor.putInt(key, (Integer) value);
        }else if(value instanceof Long){
            editor.putLong(key, (Long) value);
        }
        // apply writes to disk in the background, while the in-memory preferences update at once.
        editor.apply();

    }

    public <T> T getOrDefault(String key, T defaultValue){
        T res = null;
        if(context == null){
            return defaultValue;
        }
        SharedPreferences preferences = this.context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

        // The cast is unchecked: a stored Integer read into a String variable fails with
        // ClassCastException at the caller, not here.
        res = (T) preferences.getAll().get(key);
        if(res == null){
            return defaultValue;
        }
        return res;
    }

    public <T> T get(String key){
        // Returns null for a missing key or before any context is set.
        return getOrDefault(key, null);
    }
}
