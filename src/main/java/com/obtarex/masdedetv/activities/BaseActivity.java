/*
 * Fragment-activity base that consumes every search request by reporting it handled, without
 * starting anything.
 */
package com.obtarex.masdedetv.activities;

import androidx.fragment.app.FragmentActivity;

abstract public class BaseActivity extends FragmentActivity {

    @Override
    public boolean onSearchRequested() {

        return true;
    }
}
