/*
 * Shows the activity_servidores layout when created, and on each resume builds a main-looper
 * handler that shows any CustomException carried by a message as an error message. Search requests
 * open SearchActivity and are reported as handled.
 */
package com.obtarex.masdedetv.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.exceptions.CustomException;
import com.obtarex.masdedetv.helpers.AppUtils;

public class ServidoresActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servidores);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Bound to the main looper, so handleMessage runs on the UI thread, where showing an error
        // dialog is allowed.
        Handler messageHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message message) {

                Object respObj = message.obj;

                if (respObj instanceof CustomException) {
                    AppUtils.showErrorMessage(ServidoresActivity.this, ((CustomException) respObj).getMessage());
                }
            }
        };
    }

    /**
     * This hook is called when the user signals the desire to start a search.
     * It opens the {@link SearchActivity}.
     *
     * @see Activity#onSearchRequested()
     */
    @Override
    public boolean onSearchRequested() {

        startActivity(new Intent(this, SearchActivity.class));
        // Returning true tells the framework the search request was handled here.
        return true;
    }
}
