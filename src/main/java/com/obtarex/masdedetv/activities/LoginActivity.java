/*
 * Shows the login layout. On each resume it creates a main-looper handler that reports a
 * CustomException sent to it as an error message.
 */
package com.obtarex.masdedetv.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.exceptions.CustomException;
import com.obtarex.masdedetv.helpers.AppUtils;

public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    public void onResume() {
        super.onResume();

        // instanceof is false for null and for other types, so only CustomException payloads reach
        // showErrorMessage, and they reach it on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper()) {
            /*
             * handleMessage() defines the operations to perform when
             * the Handler receives a new Message to process.
             */
            @Override
            public void handleMessage(Message inputMessage) {
                Object obj = inputMessage.obj;
                if (obj instanceof CustomException) {
                    AppUtils.showErrorMessage(LoginActivity.this, ((CustomException) obj).getMessage());
                }
            }
        };
    }


}
