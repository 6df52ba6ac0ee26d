/*
 * Runs text or voice searches and shows the hits as a single titled row on a leanback search
 * screen. Once a query is longer than two characters, onQueryTextChange or onQueryTextSubmit
 * builds an encoded search address and starts a background task. While that task is pending,
 * querySent stops further queries from starting a search. onPostExecute either replaces the
 * results row or shows the error message, then removes the loading overlay.
 */
package com.obtarex.masdedetv.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.SearchFragment.SearchResultProvider;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.SpeechRecognitionCallback;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.activities.DetailsActivity;
import com.obtarex.masdedetv.listeners.ResultListener;
import com.obtarex.masdedetv.exceptions.CustomException;
import com.obtarex.masdedetv.helpers.AppUtils;
import com.obtarex.masdedetv.model.Ficha;
import com.obtarex.masdedetv.presenters.FichaPresenter;
import com.obtarex.masdedetv.provider.MegaDedeProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends androidx.leanback.app.SearchFragment implements SearchResultProvider {
	private static final String TAG = SearchFragment.class.getSimpleName();

	/**
	 * Returned to the search screen by getResultsAdapter. It is created once in onCreate and
	 * cleared on each update, so it holds at most one row.
	 */
	private ArrayObjectAdapter rowsAdapter;
    /**
     * Static, so the last search address is shared by every instance and outlives any single
     * fragment within the process; it is also saved under the key url.
     */
    private static String searchUrl;
    private List<Ficha> results = new ArrayList<>();
    private AsyncTask<Void, Void, Object> searchTask;
	private Context context;
	/**
	 * Set when a query starts a search and cleared in onPostExecute and onCancelled; while it is
	 * set, typed or submitted text starts nothing.
	 */
	private boolean querySent = false;
    /**
     * True when the current row holds hits rather than the not-found header.
     */
    private boolean hasResults = false;

    /**
     * Always leaves exactly one row: the hits under a results title, or an empty row under a
     * not-found title when results is null or empty.
     */
    private void updateResults() {
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new FichaPresenter());
        String title;
        if (results != null && !results.isEmpty()) {
            listRowAdapter.addAll(0, results);
            hasResults = true;
            title = "Resultado de la búsqueda";
        } else {
            hasResults = false;
            title = "No se ha encontrado ningún resultado";
        }
        HeaderItem header = new HeaderItem(title);
        rowsAdapter.clear();
        rowsAdapter.add(new ListRow(header, listRowAdapter));
    }

    private void setupListeners() {
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {
                Ficha ficha = (Ficha) item;
                Intent intent = new Intent(context, DetailsActivity.class);
                intent.putExtra("id", ficha.getId());
                intent.putExtra("url", ficha.getEnlace());
                intent.putExtra("tipo", ficha.getTipo().name());
                startActivity(intent);
            }
        });
    }

    public void searchFichas(final String query) {
        // Ignored while an earlier search task is pending or running.
        if ( (searchTask == null) || (searchTask.getStatus() == AsyncTask.Status.FINISHED) ) {
            searchTask = new AsyncTask<Void, Void, Object>() {

                private MegaDedeProvider provider;
                private LoadingFragment loadingFragment;
                // Set by onError on the background thread and read in onPostExecute to choose
                // between showing results and showing the message.
                private CustomException error;

                @Override
                protected Object doInBackground(Void... voids) {
                    // Read right after getListado returns, so it holds a list only if onSuccess
                    // ran before that return.
                    final List<Ficha>[] results = new List[]{null};

                    provider.getListado(query, "", "", "", "", "", new ResultListener() {

                        @Override
                        public void onSuccess(Object result) {
                            results[0] = (List<Ficha>) result;
                        }

                        @Override
                        public void onError(CustomException e) {
                            error = e;
                        }
                    });
                    return results[0];
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    loadingFragment = new LoadingFragment();
                    getFragmentManager().beginTransaction()
                            .add(R.id.search_fragment, loadingFragment)
                            .commitAllowingStateLoss();

                    provider = MegaDedeProvider.getInstance(getActivity());
                }

                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                    if( error == null ) {
                        // A null result is accepted here; updateResults then shows the not-found
                        // row.
                        results = (List<Ficha>) result;
                        updateResults();
                        querySent = false;
                    } else {
                        AppUtils.showErrorMessage(getActivity(), error.getMessage() );
                        querySent = false;
                    }

                    getFragmentManager().beginTransaction()
                            .remove(loadingFragment)
                            .commitAllowingStateLoss();
                }

                @Override
                protected void onCancelled() {
                    // Cancelled by onStop: the next text change can search again, and the overlay
                    // goes as in onPostExecute, unless the screen is gone.
                    querySent = false;
                    if (isAdded()) {
                        getFragmentManager().beginTransaction().remove(loadingFragment).commitAllowingStateLoss();
                    }
                }
            };
            searchTask.execute();
        }
    }

    public void searchFichas() {
        // Repeats the last search with the static searchUrl, which is null if no search has been
        // made or restored.
        searchFichas(searchUrl);
    }

    public void focusSearchBar() {
        // Needs the view to exist; lb_search_bar is the id of the leanback search bar.
        View bar = getView().findViewById(R.id.lb_search_bar);
        bar.requestFocus();
    }

    public boolean hasVisibleResults() {
        // The not-found row makes size 1 but leaves hasResults false, so it counts as no visible
        // results.
        return rowsAdapter.size() > 0 && hasResults;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 16 is the request code used for the speech recognizer
        if (requestCode == 16) {
            // On success the recognized text becomes the query and is submitted. Any other result
            // moves focus to the speech orb unless hits are already showing.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    setSearchQuery(data, true);
                    break;
                case Activity.RESULT_CANCELED:
                default:
                    if (!hasVisibleResults()) {
                        View orb = getView().findViewById(R.id.lb_search_bar_speech_orb);
                        orb.requestFocus();
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for the click handler, which builds the details intent from it.
        context = getActivity();
        setTitle(context.getResources().getString(R.string.search_hint));

        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setSearchResultProvider(this);

        if (savedInstanceState != null) {
            // Restores the last address into the static field when the fragment is recreated.
            searchUrl = savedInstanceState.getString("url");
        }

        // The custom callback, which launches the recognizer activity itself, is installed only
        // when RECORD_AUDIO is not granted and the model check is false; otherwise the search
        // screen's built-in speech handling is left in place.
        boolean doSpeechRecognition = Build.MODEL.equalsIgnoreCase("AFTB");
        if (!AppUtils.hasPermission(getActivity(), android.Manifest.permission.RECORD_AUDIO) && !doSpeechRecognition) {
            try {
                setSpeechRecognitionCallback(new SpeechRecognitionCallback() {

                    @Override
                    public void recognizeSpeech() {
                        try {
                            // The recognized text comes back through onActivityResult; if no
                            // recognizer activity exists, the tap does nothing.
                            startActivityForResult(SearchFragment.this.getRecognizerIntent(), 16);
                        } catch (ActivityNotFoundException e) {
                            // Ignored
                        }
                    }
                });
            } catch (IllegalArgumentException ex) {
                // Ignored
            }
        }

        setupListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("url", searchUrl );
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // Only an unfinished task is cancelled. searchTask is kept, and searchFichas can start a
        // new one once the cancelled task reaches FINISHED.
        if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
            searchTask.cancel(true);
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

	@Override
	public boolean onQueryTextSubmit(String s) {
        // Queries of two characters or fewer are ignored, so "ab" starts nothing and "abc"
        // searches. The text is URL-encoded as UTF-8, so "a b" becomes "a+b".
        if( !querySent && s.length() > 2 ) {
            querySent = true;
            try {
                searchUrl = "https://www.megadede.com/search/" + URLEncoder.encode(s, "UTF-8");
                searchFichas(searchUrl);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
		// Returns true for every query, including ignored ones.
		return true;
	}

	@Override
	public ObjectAdapter getResultsAdapter() {
		// Always returns the same adapter created in onCreate; updateResults changes its contents
		// in place.
		rowsAdapter.toString();
		return rowsAdapter;
	}

	@Override
	public boolean onQueryTextChange(String s) {
        // Same rule as onQueryTextSubmit, so searches start while typing; text typed while a
        // search is pending is not searched until querySent is cleared.
        if( !querySent && s.length() > 2 ) {
            querySent = true;
            try {
                searchUrl = "https://www.megadede.com/search/" + URLEncoder.encode(s, "UTF-8");
                searchFichas(searchUrl);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return true;
	}
}
