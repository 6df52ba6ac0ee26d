/*
 * Shows the chapters layout and sends search requests to SearchActivity. On each resume it builds
 * a main-thread handler that turns a CustomException message into an on-screen error.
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

public class CapitulosActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capitulos);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Bound to the main looper, so showErrorMessage runs on the UI thread whichever thread
        // posts the message. A message whose obj is not a CustomException does nothing.
        Handler handler = new Handler(Looper.getMainLooper()) {
            /*
             * handleMessage() defines the operations to perform when
             * the Handler receives a new Message to process.
             */
            @Override
            public void handleMessage(Message inputMessage) {
                Object obj = inputMessage.obj;
                if (obj instanceof CustomException) {
                    AppUtils.showErrorMessage(CapitulosActivity.this, ((CustomException) obj).getMessage());
                }
            }
        };
    }


    /**
     * Replaces the default search handling with SearchActivity; returning true reports the request
     * as handled.
     */
    @Override
    public boolean onSearchRequested() {
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
        return true;
    }


}
