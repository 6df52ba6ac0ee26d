/*
 * Supplies a loading screen: the fragment builds its view in code as a single ProgressBar, with no
 * layout resource, and returns that bar as its whole view.
 */
package com.obtarex.masdedetv.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A fragment whose whole view is a progress spinner.
 */
public class LoadingFragment extends Fragment {

    public LoadingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ProgressBar progressBar = new ProgressBar(container.getContext());
        // The fixed 100×100 pixel size and centring apply only inside a FrameLayout parent; under
        // any other container the bar keeps its default layout params.
        if (container instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(100, 100, Gravity.CENTER);
            progressBar.setLayoutParams(layoutParams);
        }
        return progressBar;
    }
}
