/*
 * Shows the user's own lists of fichas in a leanback browse screen, with one titled row for each
 * list that has items. Each onResume creates an empty rows adapter and calls loadFichas. That
 * starts a background task which creates a new MisFichas, requests eight lists from the provider,
 * and stores each non-empty one on it. onPostExecute then removes the loading overlay and addRows
 * turns the stored lists into rows. onStop cancels an unfinished task, so the next resume starts
 * over.
 */
package com.obtarex.masdedetv.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.SearchOrbView;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.activities.DetailsActivity;
import com.obtarex.masdedetv.activities.SearchActivity;
import com.obtarex.masdedetv.listeners.ResultListener;
import com.obtarex.masdedetv.exceptions.CustomException;
import com.obtarex.masdedetv.helpers.AppUtils;
import com.obtarex.masdedetv.model.Ficha;
import com.obtarex.masdedetv.model.MisFichas;
import com.obtarex.masdedetv.presenters.FichaPresenter;
import com.obtarex.masdedetv.provider.MegaDedeProvider;

import java.util.List;

public class MisFichasFragment extends BrowseFragment {
    private static final String TAG = MisFichasFragment.class.getSimpleName();

    /**
     * Row titles, indexed in the fixed order addRows checks the lists. Entry 0 heads the list set
     * by setPendientes, and entries 1 to 7 head the series and film lists in the order loadFichas
     * requests them. Reordering this array means changing the index used in each branch of addRows
     * as well.
     */
    private static final String[] TITLES = {
            "Capítulos",
            "Series que sigues",
            "Series pendientes",
            "Series favoritas",
            "Series vistas",
            "Películas pendientes",
            "Películas favoritas",
            "Películas vistas"
    };

    /**
     * Outer adapter holding one ListRow per list; it is replaced by an empty one on every
     * onResume, so rows from an earlier load are never kept.
     */
    private ArrayObjectAdapter rowsAdapter;
    /**
     * Created anew in onPreExecute of each load and filled by the listeners in doInBackground;
     * addRows only reads it. A list that came back null or empty is never set, so its getter
     * returns whatever a fresh MisFichas holds, and addRows skips it.
     */
    private MisFichas misFichas;

    /**
     * The running or last load task; loadFichas starts a new one only when this is null or
     * FINISHED, and onStop nulls it after cancelling.
     */
    private AsyncTask<Void, Void, Void> loadTask;

    /**
     * Appends a row for each list that is non-null and non-empty and skips the rest, then installs
     * rowsAdapter even when misFichas is null, which leaves an empty browse list.
     */
    private void addRows() {
        if (misFichas != null) {
            // Counts only rows actually added, so header ids stay consecutive: if only the
            // followed-series and seen-films lists have items, their headers get ids 0 and 1, not
            // 1 and 7.
            int index = 0;
            if (misFichas.getPendientes() != null && !misFichas.getPendientes().isEmpty()) {
                HeaderItem header = new HeaderItem(index, TITLES[0]);
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new FichaPresenter());
                listRowAdapter.addAll(0, misFichas.getPendientes());
                rowsAdapter.add(new ListRow(header, listRowAdapter));
                index++;
            }
            if (misFichas.getSeriesSiguiendo() != null && !misFichas.getSeriesSiguiendo().isEmpty()) {
                HeaderItem header = new HeaderItem(index, TITLES[1]);
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new FichaPresenter());
                listRowAdapter.addAll(0, misFichas.getSeriesSiguiendo());
                rowsAdapter.add(new ListRow(header, listRowAdapter));
                index++;
            }
            if (misFichas.getSeriesPendientes() != null && !misFichas.getSeriesPendientes().isEmpty()) {
                HeaderItem header = new HeaderItem(index, TITLES[2]);
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new FichaPresenter());
                listRowAdapter.addAll(0, misFichas.getSeriesPendientes());
                rowsAdapter.add(new ListRow(header, listRowAdapter));
                index++;
            }
            if (misFichas.getSeriesFavoritas() != null && !misFichas.getSeriesFavoritas().isEmpty()) {
                HeaderItem header = new HeaderItem(index, TITLES[3]);
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new FichaPresenter());
                listRowAdapter.addAll(0, misFichas.getSeriesFavoritas());
                rowsAdapter.add(new ListRow(header, listRowAdapter));
                index++;
            }
            if (misFichas.getSeriesVistas() != null && !misFichas.getSeriesVistas().isEmpty()) {
                HeaderItem header = new HeaderItem(index, TITLES[4]);
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new FichaPresenter());
                listRowAdapter.addAll(0, misFichas.getSeriesVistas());
                rowsAdapter.add(new ListRow(header, listRowAdapter));
                index++;
            }
            if (misFichas.getPeliculasPendientes() != null && !misFichas.getPeliculasPendientes().isEmpty()) {
                HeaderItem header = new HeaderItem(index, TITLES[5]);
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new FichaPresenter());
                listRowAdapter.addAll(0, misFichas.getPeliculasPendientes());
                rowsAdapter.add(new ListRow(header, listRowAdapter));
                index++;
            }
            if (misFichas.getPeliculasFavoritas() != null && !misFichas.getPeliculasFavoritas().isEmpty()) {
                HeaderItem header = new HeaderItem(index, TITLES[6]);
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new FichaPresenter());
                listRowAdapter.addAll(0, misFichas.getPeliculasFavoritas());
                rowsAdapter.add(new ListRow(header, listRowAdapter));
                index++;
            }
            if (misFichas.getPeliculasVistas() != null && !misFichas.getPeliculasVistas().isEmpty()) {
                HeaderItem header = new HeaderItem(index, TITLES[7]);
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new FichaPresenter());
                listRowAdapter.addAll(0, misFichas.getPeliculasVistas());
                rowsAdapter.add(new ListRow(header, listRowAdapter));
            }
        }
        setAdapter(rowsAdapter);
    }

    /**
     * Called once from onCreate; the handlers stay registered for the fragment's lifetime.
     */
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
                // Every row item comes from a list of Ficha, so the cast holds. The id is sent as
                // a string and the type as its enum constant name, which is what the details
                // screen receives.
                Ficha ficha = (Ficha) item;
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.putExtra("id", String.valueOf(ficha.getId()));
                intent.putExtra("url", ficha.getEnlace());
                intent.putExtra("tipo", ficha.getTipo().name());
                startActivity(intent);
            }
        });
    }

    /**
     * A second call while a load is pending or running does nothing; onResume is the only caller.
     */
    private void loadFichas() {
        if ( (loadTask == null) || (loadTask.getStatus() == AsyncTask.Status.FINISHED) ) {
            loadTask = new AsyncTask<Void, Void, Void>() {

                // Set on the main thread in onPreExecute, which always runs before doInBackground
                // reads them.
                private MegaDedeProvider provider;
                private LoadingFragment loading;

                @Override
                protected Void doInBackground(Void... voids) {
                    // Always null: the fetched lists reach the UI through misFichas, not through
                    // this return value.
                    Void result = null;

                    // The eight requests run one after another on the background thread. Each
                    // listener stores a list only when it is non-null and non-empty. Errors are
                    // posted to the main thread without stopping the later requests, so a failing
                    // list only leaves its row out.
                    provider.getPendingFichas(new ResultListener<List<Ficha>>() {
                        @Override
                        public void onSuccess(List<Ficha> result) {
                            if (result != null && !result.isEmpty()
                            ) {
                                misFichas.setPendientes(result);
                            }
                        }

                        @Override
                        public void onError(CustomException error) {
                            AppUtils.postErrorToMain(error);
                        }
                    });

                    // The remaining seven lists follow the same pattern: a fixed listing address
                    // with all five filter strings empty, and the raw listener's result cast to a
                    // list before it goes to the setter matching its TITLES entry.
                    provider.getListado("https://www.megadede.com/series/following", "", "", "", "", "", new ResultListener() {
                        @Override
                        public void onSuccess(Object result) {
                            List<Ficha> fichas = (List<Ficha>) result;
                            if (fichas != null && !fichas.isEmpty()) {
                                misFichas.setSeriesSiguiendo(fichas);
                            }
                        }

                        @Override
                        public void onError(CustomException error) {
                            AppUtils.postErrorToMain(error);
                        }
                    });

                    provider.getListado("https://www.megadede.com/series/pending", "", "", "", "", "", new ResultListener() {
                        @Override
                        public void onSuccess(Object result) {
                            List<Ficha> fichas = (List<Ficha>) result;
                            if (fichas != null && !fichas.isEmpty()) {
                                misFichas.setSeriesPendientes(fichas);
                            }
                        }

                        @Override
                        public void onError(CustomException error) {
                            AppUtils.postErrorToMain(error);
                        }
                    });

                    provider.getListado("https://www.megadede.com/series/favorites", "", "", "", "", "", new ResultListener() {
                        @Override
                        public void onSuccess(Object result) {
                            List<Ficha> fichas = (List<Ficha>) result;
                            if (fichas != null && !fichas.isEmpty()) {
                                misFichas.setSeriesFavoritas(fichas);
                            }
                        }

                        @Override
                        public void onError(CustomException error) {
                            AppUtils.postErrorToMain(error);
                        }
                    });

                    provider.getListado("https://www.megadede.com/series/seen", "", "", "", "", "", new ResultListener() {
                        @Override
                        public void onSuccess(Object result) {
                            List<Ficha> fichas = (List<Ficha>) result;
                            if (fichas != null && !fichas.isEmpty()) {
                                misFichas.setSeriesVistas(fichas);
                            }
                        }

                        @Override
                        public void onError(CustomException error) {
                            AppUtils.postErrorToMain(error);
                        }
                    });

                    provider.getListado("https://www.megadede.com/pelis/pending", "", "", "", "", "", new ResultListener() {
                        @Override
                        public void onSuccess(Object result) {
                            List<Ficha> fichas = (List<Ficha>) result;
                            if (fichas != null && !fichas.isEmpty()) {
                                misFichas.setPeliculasPendientes(fichas);
                            }
                        }

                        @Override
                        public void onError(CustomException error) {
                            AppUtils.postErrorToMain(error);
                        }
                    });

                    provider.getListado("https://www.megadede.com/pelis/favorites", "", "", "", "", "", new ResultListener() {
                        @Override
                        public void onSuccess(Object result) {
                            List<Ficha> fichas = (List<Ficha>) result;
                            if (fichas != null && !fichas.isEmpty()) {
                                misFichas.setPeliculasFavoritas(fichas);
                            }
                        }

                        @Override
                        public void onError(CustomException error) {
                            AppUtils.postErrorToMain(error);
                        }
                    });

                    provider.getListado("https://www.megadede.com/pelis/seen", "", "", "", "", "", new ResultListener() {
                        @Override
                        public void onSuccess(Object result) {
                            List<Ficha> fichas = (List<Ficha>) result;
                            if (fichas != null && !fichas.isEmpty()) {
                                misFichas.setPeliculasVistas(fichas);
                            }
                        }

                        @Override
                        public void onError(CustomException error) {
                            AppUtils.postErrorToMain(error);
                        }
                    });


                    return result;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    // The overlay goes into the view with id tus_fichas_fragment;
                    // commitAllowingStateLoss keeps the commit from failing if state was already
                    // saved.
                    loading = new LoadingFragment();
                    getFragmentManager().beginTransaction()
                            .add(R.id.tus_fichas_fragment, loading)
                            .commitAllowingStateLoss();

                    provider = MegaDedeProvider.getInstance(getActivity());
                    // A new MisFichas is created before doInBackground starts, so the listeners
                    // never write into the object from an earlier load.
                    misFichas = new MisFichas();
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // The overlay is removed first, then rows are built from the lists stored
                    // during doInBackground.
                    getFragmentManager().beginTransaction()
                            .remove(loading)
                            .commitAllowingStateLoss();
                    // The rows go into the adapter created by the most recent onResume.
                    addRows();
                }

                @Override
                protected void onCancelled() {
                    // Cancelled by onStop: the overlay goes as in onPostExecute, unless the screen
                    // is gone; the next resume loads again.
                    if (isAdded()) {
                        getFragmentManager().beginTransaction().remove(loading).commitAllowingStateLoss();
                    }
                }
            };
            loadTask.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Mis fichas");
        // Shows the header column, and the back key returns from the rows to the headers.
        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);

        setBrandColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        setSearchAffordanceColors(new SearchOrbView.Colors(getResources().getColor(R.color.white),
                getResources().getColor(R.color.white),getResources().getColor(R.color.colorPrimary)));

        setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh adapter each time, so returning from the details screen rebuilds every row from
        // a new load instead of appending duplicates to the old rows.
        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        // Runs after the adapter exists, because addRows appends to rowsAdapter when the task
        // completes.
        loadFichas();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // cancel(true) may interrupt doInBackground, and onCancelled then runs instead of
        // onPostExecute, so no rows are added. Nulling loadTask lets the next onResume start a
        // load at once.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The background drawable is set on the root view before the superclass sets up the rest
        // of the view.
        view.setBackground(getResources().getDrawable(R.drawable.background));
        super.onViewCreated(view, savedInstanceState);
    }

}
