/*
 * Shows the fichas of one list address as a six-column leanback grid, titled with the list's name.
 * On recreation the address and title come from saved state; otherwise they come from the starting
 * intent's extras. On resume the grid adapter is rebuilt from the fichas already held, or, when
 * none are held yet, the list is fetched by a background task that shows a loading overlay.
 * Clicking an item opens the details screen, and the search orb opens the search screen.
 */
package com.obtarex.masdedetv.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.SearchOrbView;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.activities.DetailsActivity;
import com.obtarex.masdedetv.activities.SearchActivity;
import com.obtarex.masdedetv.listeners.ResultListener;
import com.obtarex.masdedetv.exceptions.CustomException;
import com.obtarex.masdedetv.helpers.AppUtils;
import com.obtarex.masdedetv.model.Ficha;
import com.obtarex.masdedetv.presenters.FichaPresenter;
import com.obtarex.masdedetv.provider.MegaDedeProvider;

import java.util.ArrayList;
import java.util.List;

public class ResultadoListasFragment extends VerticalGridFragment {
    private static final String TAG = ResultadoListasFragment.class.getSimpleName();

    private ArrayObjectAdapter rowsAdapter;
    /**
     * Fichas kept across resumes: onResume shows these instead of fetching again, and appendFichas
     * merges newly fetched pages into them.
     */
    private List<Ficha> fichas = new ArrayList<>();
    private MegaDedeProvider provider;
    /**
     * url and title are saved under the keys url and titulo and read back in onCreate.
     */
    private String url;
    private String title;
    boolean hasMore;
    private int page;
    boolean loading;
    private AsyncTask<Void, Void, Object> loadTask;

    private void setupListeners() {
        setOnSearchClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });

        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                    RowPresenter.ViewHolder rowViewHolder, Row row) {
                Ficha ficha = (Ficha) item;
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.putExtra("id", String.valueOf(ficha.getId()));
                intent.putExtra("url", ficha.getEnlace());
                intent.putExtra("tipo", ficha.getTipo().name());
                startActivity(intent);
            }
        });

        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSearchAffordanceColors(new SearchOrbView.Colors(getResources().getColor(R.color.white),
                getResources().getColor(R.color.white),getResources().getColor(R.color.colorPrimary)));

        VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        // Fixes the grid at six items per row.
        gridPresenter.setNumberOfColumns(6);
        setGridPresenter(gridPresenter);

        // Saved state takes priority over intent extras; when neither is present, url and title
        // stay null.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
            title = savedInstanceState.getString("titulo");
        } else if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
            url = getActivity().getIntent().getExtras().getString("url");
            title = getActivity().getIntent().getExtras().getString("titulo");
        }

        setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new grid adapter on each resume, filled either from the held fichas or by the load
        // below.
        rowsAdapter = new ArrayObjectAdapter(new FichaPresenter());
        setTitle(title);
        if (fichas != null && !fichas.isEmpty()) {
            // Passing the held list compares its last id with itself, so the list is not added to
            // itself and only the grid is filled.
            appendFichas(fichas);
        } else {
            loadPage(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("url", url);
        outState.putString("titulo", title);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // Runs even for a finished task; calling cancel on a finished AsyncTask has no effect.
        if (loadTask != null) {
            loadTask.cancel(true);
            // Lets the next resume start a fresh load while the cancelled one is still running.
            loadTask = null;
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.setBackground(getResources().getDrawable(R.drawable.background));
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * replace resets hasMore and page and empties the held fichas before the request; onResume
     * passes false, so the held fichas are kept.
     */
    private void loadPage(final boolean replace) {

        if ( (loadTask == null) || (loadTask.getStatus() == AsyncTask.Status.FINISHED) ) {

            loadTask = new AsyncTask<Void, Void, Object>() {
                private LoadingFragment loadingFragment;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    if (replace) {
                        hasMore = false;
                        page = 0;
                        if( fichas != null ) {
                            fichas.clear();
                        }
                    }

                    loadingFragment = new LoadingFragment();
                    getFragmentManager().beginTransaction()
                            .add(R.id.resultado_listas_fragment, loadingFragment)
                            .commitAllowingStateLoss();

                    provider = MegaDedeProvider.getInstance(getActivity());
                }

                @Override
                protected Object doInBackground(Void... voids) {
                    // A one-element array lets the anonymous listener hand the list back to this
                    // method. It is read right after getListado returns, so it holds a list only
                    // if onSuccess ran before that return; otherwise null is returned.
                    final List<Ficha>[] result = new List[]{null};

                    provider.getListado(url, "", "", "", "", "", new ResultListener() {
                        @Override
                        public void onSuccess(Object o) {
                            result[0] = (List<Ficha>) o;
                        }

                        @Override
                        public void onError(CustomException error) {
                            AppUtils.postErrorToMain(error);
                        }
                    });
                    return result[0];
                }

                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                    loading = false;

                    getFragmentManager().beginTransaction()
                            .remove(loadingFragment)
                            .commit();

                    // A null result adds nothing to the grid; any error was already posted by
                    // onError.
                    if (result != null) {
                        appendFichas((List<Ficha>) result);
                    }
                }

                @Override
                protected void onCancelled() {
                    // Cancelled by onStop: the overlay goes as in onPostExecute, unless the screen
                    // is gone; the next resume loads again.
                    if (isAdded()) {
                        getFragmentManager().beginTransaction().remove(loadingFragment).commitAllowingStateLoss();
                    }
                }
            };
            loadTask.execute();
        }
    }

    /**
     * Merges a fetched page into the held fichas and appends that page to the grid. When nothing
     * is held yet, the whole page is copied in.
     */
    private void appendFichas(List<Ficha> fichas) {
        if( this.fichas != null && !this.fichas.isEmpty() ) {
            if( fichas != null && !fichas.isEmpty() ) {
                // The page is only kept when its last item differs from the last one already stored
                if( !this.fichas.get( this.fichas.size() - 1 ).getId().equals(  fichas.get( fichas.size() - 1 ).getId() ) ) {
                    this.fichas.addAll(fichas);
                }
            }
        } else {
            if( this.fichas == null ) {
                this.fichas = new ArrayList<>();
            }
            this.fichas.addAll(fichas);
        }

        // The grid receives the page whether or not it was stored above, appended after the grid's
        // current items.
        rowsAdapter.addAll( rowsAdapter.size(), fichas);
        setAdapter(rowsAdapter);
    }

}
