/*
 * Shows a browse screen with one row of Ficha cards per entry of a caller-supplied, ordered
 * section map, loaded on a background task. setSections must run before the first onResume,
 * because onResume starts loadListados and the task walks that map. Each section key goes to the
 * provider with the five filter strings (an empty key asks for pending fichas instead), and each
 * result goes through publishProgress to addFichaRow, which appends a row. The search orb opens
 * search, or, once applyFilterIcon has run, a filter screen whose result replaces the filters and
 * reloads. onStop cancels an unfinished load and clears loadTask so onResume starts it again.
 */
package com.obtarex.masdedetv.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchOrbView;
import androidx.leanback.widget.TitleView;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.activities.DetailsActivity;
import com.obtarex.masdedetv.activities.FiltroActivity;
import com.obtarex.masdedetv.activities.SearchActivity;
import com.obtarex.masdedetv.listeners.ResultListener;
import com.obtarex.masdedetv.exceptions.CustomException;
import com.obtarex.masdedetv.helpers.AppUtils;
import com.obtarex.masdedetv.model.Ficha;
import com.obtarex.masdedetv.presenters.FichaPresenter;
import com.obtarex.masdedetv.provider.MegaDedeProvider;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ListadoFragment extends BrowseFragment{

    private static final String TAG = ListadoFragment.class.getSimpleName();

    /**
     * Replaced by a fresh adapter at the start of each load, so rows from an earlier load are
     * dropped; addFichaRow appends to it.
     */
    private ArrayObjectAdapter rowsAdapter;
    /**
     * Key is the listing key passed to the provider (empty means pending fichas) and value is the
     * row header; LinkedHashMap order gives row order and header ids 0, 1, 2 and so on.
     */
    private LinkedHashMap<String, String> sections;
    /**
     * Null means no load has run yet or onStop cancelled the last one; onResume starts a load only
     * in that case.
     */
    private AsyncTask<Void, Object, Void> loadTask;

    //Filters
    private boolean filterActive = false;
    /**
     * Sent both to FiltroActivity and to getListado; they start empty and are overwritten from the
     * filter result, where Bundle.getString yields null for any missing key.
     */
    private String startFilter = "";
    private String endFilter = "";
    private String genreFilter = "";
    private String qualityFilter = "";
    private String languageFilter = "";

    /**
     * Called once from onCreate to register the orb and card click handlers.
     */
    private void setupListeners(){
        setOnSearchClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // filterActive becomes true only through applyFilterIcon, so until then the orb
                // opens plain search.
                if(filterActive){
                    Bundle bundle = new Bundle();
                    bundle.putString("idioma", languageFilter);
                    bundle.putString("genero", genreFilter);
                    bundle.putString("del", startFilter);
                    bundle.putString("al", endFilter);
                    bundle.putString("calidad", qualityFilter);
                    // isSerie is true only when the fragment title is exactly "Series".
                    bundle.putBoolean("isSerie", getTitle().toString().equals("Series"));
                    Intent intent = new Intent(getActivity(), FiltroActivity.class);
                    intent.putExtra("filtro", bundle);
                    // onActivityResult applies the returned bundle without looking at this request
                    // code.
                    startActivityForResult(intent, 3);
                }
                else{
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    startActivity(intent);
                }
            }
        });

        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                // Every row built by addFichaRow holds Ficha objects, so the cast matches those
                // rows.
                Ficha ficha = (Ficha) item;
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                // The id is sent as a string and the type as its enum constant name.
                intent.putExtra("id", String.valueOf(ficha.getId()));
                intent.putExtra("url", ficha.getEnlace());
                intent.putExtra("tipo", ficha.getTipo().name());
                startActivity(intent);
            }
        });
    }

    // Switches the search orb in the title view to the filter icon
    public void applyFilterIcon(){
        filterActive = true;
        // Walks fixed child positions: root FrameLayout child 0 as BrowseFrameLayout, its child 2
        // as TitleView, that view's child 2 as SearchOrbView, checking type and count at each
        // step. If the layout differs or the view does not exist yet, the icon is left as it is,
        // but filterActive is already set.
        View v =  getView();
        if(v !=null
                && v instanceof FrameLayout
                && ((FrameLayout)v) != null
                && ((FrameLayout)v).getChildCount() > 0
                && ((FrameLayout)v).getChildAt(0) instanceof BrowseFrameLayout) {
            BrowseFrameLayout browseFrameLayout = (BrowseFrameLayout) ((FrameLayout) v).getChildAt(0);
            if(browseFrameLayout != null
                    && browseFrameLayout.getChildCount() >2
                    && browseFrameLayout.getChildAt(2) instanceof TitleView){
                TitleView titleView = (TitleView) browseFrameLayout.getChildAt(2);
                if(titleView != null
                        && titleView.getChildCount() > 2
                        &&  titleView.getChildAt(2) instanceof SearchOrbView){
                    SearchOrbView searchOrbView = (SearchOrbView) titleView.getChildAt(2);
                    if (searchOrbView != null)
                        searchOrbView.setOrbIcon(getResources().getDrawable(R.drawable.filter_variant));
                }
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled filter screen or a result without a "filtro" bundle leaves the filters and
        // rows unchanged.
        if(resultCode == Activity.RESULT_OK && data != null) {
            Bundle filtro = data.getBundleExtra("filtro");
            if(filtro != null){
                languageFilter = filtro.getString("idioma");
                genreFilter = filtro.getString("genero");
                startFilter = filtro.getString("del");
                endFilter = filtro.getString("al");
                qualityFilter = filtro.getString("calidad");
                // This runs before onResume, so the load started here sets loadTask and the
                // onResume check then skips a second load.
                loadListados();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shows the header column; back moves focus from the rows to the headers.
        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);
        setBrandColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        setSearchAffordanceColors(
                new SearchOrbView.Colors(
                        getResources().getColor(R.color.white),
                        getResources().getColor(R.color.white),
                        getResources().getColor(R.color.colorPrimary)));
        setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load that onStop cancelled starts again.
        if (loadTask == null) {
            // On the first resume loadTask is also null, so the first load starts here; sections
            // must already be set.
            loadListados();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onStop() {
        super.onStop();
        // A finished task stays referenced, so returning to the screen keeps the loaded rows
        // instead of loading again.
        if(loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.setBackground(getResources().getDrawable(R.drawable.background));
        super.onViewCreated(view, savedInstanceState);
    }

    @SuppressLint("StaticFieldLeak")
    public void loadListados() {
        // A call while a load is still running does nothing, not even the adapter reset.
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter()); // Reset del adaptador
            loadTask = new AsyncTask<Void, Object, Void>() {
                private MegaDedeProvider provider;
                // Overlay shown over the listing while loading; removed when the first row
                // arrives, and again on finish or cancel.
                private LoadingFragment loadingFragment;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingFragment = new LoadingFragment();
                    // commitAllowingStateLoss lets the overlay transaction run even after the
                    // fragment state was saved.
                    getFragmentManager().beginTransaction().add(R.id.listado_fragment, loadingFragment).commitAllowingStateLoss();
                    provider = MegaDedeProvider.getInstance(getActivity());
                }

                @Override
                protected void onProgressUpdate(Object... values) {
                    super.onProgressUpdate(values);
                    // The values arrive in the order publishProgress packs them: list, section
                    // name, row index.
                    addFichaRow((List<Ficha>) values[0], (String) values[1], (int) values[2]);
                    // The first section's result (index 0) removes the overlay, so the screen is
                    // usable once its row shows.
                    if (((Integer) values[2]) == 0) {
                        getFragmentManager().beginTransaction().remove(loadingFragment).commitAllowingStateLoss();
                    }
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // A one-element array so the anonymous listeners can read the counter, since a
                    // captured local must be effectively final.
                    final int index[] = {0};
                    for (Map.Entry<String, String> section : sections.entrySet()) {
                        final String sectionName = section.getValue();
                        // An empty key selects the pending list, which ignores all filters.
                        if (section.getKey().isEmpty()) {
                            provider.getPendingFichas(new ResultListener<List<Ficha>>() {
                                @Override
                                public void onSuccess(List<Ficha> data) {
                                    publishProgress(data, sectionName, index[0]);
                                }

                                @Override
                                public void onError(CustomException error) {
                                    // On error no row is published for this section; the error is
                                    // passed to AppUtils.postErrorToMain.
                                    AppUtils.postErrorToMain(error);
                                }
                            });
                        } else
                            provider.getListado(section.getKey(),
                                    genreFilter,
                                    languageFilter,
                                    startFilter,
                                    endFilter,
                                    qualityFilter,
                                    new ResultListener() {
                                @Override
                                public void onSuccess(Object data) {
                                    publishProgress(data, sectionName, index[0]);
                                }

                                @Override
                                public void onError(CustomException error) {
                                    AppUtils.postErrorToMain(error);
                                }
                            });
                        // Advanced after each request, so sections are numbered by their position
                        // in the map.
                        index[0]++;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Removes the overlay at the end of the load, covering the case where the
                    // first section failed.
                    getFragmentManager().beginTransaction().remove(loadingFragment).commitAllowingStateLoss();
                }

                @Override
                protected void onCancelled() {
                    // Cancelled by onStop: the overlay goes as in onPostExecute, unless the screen
                    // is gone.
                    if (isAdded()) {
                        getFragmentManager().beginTransaction().remove(loadingFragment).commitAllowingStateLoss();
                    }
                }
            };
            loadTask.execute();
        }
    }

    /**
     * Stores the map itself; the load reads it when doInBackground runs.
     */
    public void setSections(LinkedHashMap<String, String> sections) {
        this.sections = sections;
    }

    /**
     * The header id is the section position; a null list adds no row, while an empty one adds an
     * empty row. setAdapter runs on every call, so the current rowsAdapter stays attached.
     */
    private void addFichaRow(List<Ficha> list, String sectionName, int index) {
        if (list != null) {
            HeaderItem header = new HeaderItem(index, sectionName);
            ArrayObjectAdapter fichaRow = new ArrayObjectAdapter(new FichaPresenter());
            fichaRow.addAll(0, list);
            rowsAdapter.add(new ListRow(header, fichaRow));
        }
        setAdapter(rowsAdapter);
    }

}
