package com.obtarex.masdedetv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.fragments.SearchFragment;

/**
 * A class to show the search view that list the results of the search
 *
 */
public class SearchActivity extends BaseActivity {

    /**
     * Taken from the layout fragment R.id.search_fragment in onCreate; the key and search handlers
     * depend on it.
     */
    private SearchFragment searchFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        searchFragment = (SearchFragment) getFragmentManager().findFragmentById(R.id.search_fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        /***
         * Override KeyDown action in SearchActivity for LEFT action do focus on SearchBar instead of SearchOrbViews
         */
        switch (keyCode) {
            // LEFT moves focus to the search bar only while no results are visible. The event
            // still reaches the superclass either way.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (!searchFragment.hasVisibleResults()) {
                    searchFragment.focusSearchBar();
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onSearchRequested() {

        // With results on screen a new SearchActivity is opened; otherwise searchFichas runs here.
        // An IllegalArgumentException is only printed, and the request still reports as handled.
        if (searchFragment.hasVisibleResults()) {
            startActivity(new Intent(this, SearchActivity.class));
        } else {
            try {
                searchFragment.searchFichas();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
