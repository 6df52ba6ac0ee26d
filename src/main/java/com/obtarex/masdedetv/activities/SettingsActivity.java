/*
 * Activity that only sets activity_settings as its content view when created and adds no behaviour
 * of its own.
 */
package com.obtarex.masdedetv.activities;

import android.app.Activity;
import android.os.Bundle;

import com.obtarex.masdedetv.R;

public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }

}
