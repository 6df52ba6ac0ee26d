/*
 * Only inflates the lists layout; it adds no handling of its own to the screen.
 */
package com.obtarex.masdedetv.activities;

import android.app.Activity;
import android.os.Bundle;

import com.obtarex.masdedetv.R;

public class ListasActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listas);
    }

}
