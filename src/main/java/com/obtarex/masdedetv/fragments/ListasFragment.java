/*
 * Shows a browse screen with three fixed rows of lists (top, followed, own), fetched from the
 * provider on a background task into a static Listas holder. A load starts in onCreate unless the
 * saved state holds "listas", and again in onStart whenever loadTask is null. doInBackground makes
 * the three provider calls, each success stores its list in the holder, and onPostExecute builds
 * the rows from it. Clicking a list opens ResultadoListasActivity with its link and name, and the
 * orb opens search.
 */
package com.obtarex.masdedetv.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchOrbView;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.activities.ResultadoListasActivity;
import com.obtarex.masdedetv.activities.SearchActivity;
import com.obtarex.masdedetv.listeners.ResultListener;
import com.obtarex.masdedetv.exceptions.CustomException;
import com.obtarex.masdedetv.helpers.AppUtils;
import com.obtarex.masdedetv.model.Lista;
import com.obtarex.masdedetv.model.Listas;
import com.obtarex.masdedetv.presenters.ListaPresenter;
import com.obtarex.masdedetv.provider.MegaDedeProvider;

import io.realm.RealmList;

import java.io.IOException;

public class ListasFragment extends BrowseFragment {

    private static final String TAG = ListasFragment.class.getSimpleName();
    /**
     * Header text in row order; the array index is also the header id.
     */
    private static final String[] rowTitles = new String[] {
            "Listas Top",
            "Listas que sigues",
            "Tus listas"
    };
    private Context appContext;
    /**
     * Static, so it is shared by every instance and survives fragment recreation while the process
     * lives; the task writes into it and addRows reads from it.
     */
    private static Listas listas = new Listas();

    private ArrayObjectAdapter rowsAdapter;
    /**
     * Null means onStart should start a load.
     */
    private LoadListasTask loadTask;
    /**
     * Set in the task's onPreExecute, before doInBackground uses it.
     */
    private MegaDedeProvider repository;

    /**
     * Builds the three rows in fixed order (ids 0 to 2) from whatever the holder contains when
     * onPostExecute runs, appending them to rowsAdapter.
     */
    private void addRows() {
        RealmList<Lista> listasTop = listas.getListasTop();
        RealmList<Lista> listasSiguiendo = listas.getListasSiguiendo();
        RealmList<Lista> tusListas = listas.getTusListas();

        HeaderItem headerListasTop = new HeaderItem(0, rowTitles[0]);
        ArrayObjectAdapter listaTopRow = new ArrayObjectAdapter(new ListaPresenter(getActivity()));
        listaTopRow.addAll(0, listasTop);
        rowsAdapter.add(new ListRow(headerListasTop, listaTopRow));

        HeaderItem headerListasQueSigues = new HeaderItem(1, rowTitles[1]);
        ArrayObjectAdapter listasQueSigues = new ArrayObjectAdapter(new ListaPresenter(getActivity()));
        listasQueSigues.addAll(0,listasSiguiendo);
        rowsAdapter.add(new ListRow(headerListasQueSigues, listasQueSigues));

        HeaderItem headerTusListas = new HeaderItem(2, rowTitles[2]);
        ArrayObjectAdapter tusListasRow = new ArrayObjectAdapter(new ListaPresenter(getActivity()));
        tusListasRow.addAll(0,tusListas);
        rowsAdapter.add(new ListRow(headerTusListas, tusListasRow));
        setAdapter(rowsAdapter);
    }

    private void setupListeners(){
        setOnSearchClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // appContext is the hosting activity, captured in onCreate.
                Intent intent = new Intent(appContext, SearchActivity.class);
                startActivity(intent);
            }
        });

        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                // Every row uses a ListaPresenter over Lista lists, so the cast matches those
                // items.
                Lista lista = (Lista)item;
                Bundle bundle = new Bundle();
                // Put as top-level extras under "url" and "titulo" through putExtras.
                bundle.putString("url", lista.getEnlace());
                bundle.putString("titulo", lista.getNombre());
                Intent intent = new Intent(appContext, ResultadoListasActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getActivity();
        setTitle(getResources().getString(R.string.menu_listas));
        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);
        setBrandColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        setSearchAffordanceColors(
                new SearchOrbView.Colors(
                        getResources().getColor(R.color.white),
                        getResources().getColor(R.color.white),
                        getResources().getColor(R.color.colorPrimary)));
        // Created once per fragment instance; addRows appends to it.
        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        // listas comes from the bundle only when it holds one; else the load runs.
        if (savedInstanceState != null && savedInstanceState.containsKey("listas")){
            listas = savedInstanceState.getParcelable("listas");
        }
        else{
            // Setting loadTask here keeps onStart from starting a second load.
            loadTask = new LoadListasTask(appContext);
            loadTask.execute();
        }
        setupListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A load that onStop cancelled starts again.
        if (loadTask == null) {
            // After a restore from the bundle, loadTask is still null on a new instance, so a load
            // runs here as well.
            loadTask = new LoadListasTask(appContext);
            loadTask.execute();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A finished task stays referenced, so returning to the screen does not reload.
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

    private class LoadListasTask extends AsyncTask<Void,Void,Void>{
        private IOException ioException;
        private LoadingFragment progressFragment;
        /**
         * Used only to show the error message in onPostExecute.
         */
        private Context context;

        public LoadListasTask(Context context){
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The three requests run in order top, followed, own, each with its URL from string
            // resources; each success stores its list in the static holder. Only results stored
            // before onPostExecute appear in the rows.
            repository.getListasTop(getResources().getString(R.string.url_top_listas), new ResultListener<RealmList<Lista>>() {
                @Override
                public void onSuccess(RealmList<Lista> data) {
                    listas.setListasTop(data);
                }

                @Override
                public void onError(CustomException error) {
                    AppUtils.postErrorToMain(error);
                }
            });
            repository.getListasQueSigues(getResources().getString(R.string.url_listas_siguiendo), new ResultListener<RealmList<Lista>>() {
                @Override
                public void onSuccess(RealmList<Lista> data) {
                    listas.setListasSiguiendo(data);
                }

                @Override
                public void onError(CustomException error) {
                    AppUtils.postErrorToMain(error);
                }
            });

            repository.getTusListas(getResources().getString(R.string.url_tus_listas), new ResultListener<RealmList<Lista>>() {
                @Override
                public void onSuccess(RealmList<Lista> data) {
                    listas.setTusListas(data);
                }

                @Override
                public void onError(CustomException error) {
                    AppUtils.postErrorToMain(error);
                }
            });
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressFragment = new LoadingFragment();
            getFragmentManager().beginTransaction().add(R.id.listas_fragment, progressFragment).commitAllowingStateLoss();
            // Obtained on the main thread before any background work starts.
            repository = MegaDedeProvider.getInstance(getActivity());
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Provider failures go through postErrorToMain in the callbacks; here rows are built
            // only when ioException is null.
            if(ioException == null) {
                addRows();
            } else{
                AppUtils.showErrorMessage(context, ioException.getMessage());
            }
            getFragmentManager().beginTransaction().remove(progressFragment).commit();
        }

        @Override
        protected void onCancelled() {
            // Cancelled by onStop: the overlay goes as in onPostExecute, unless the screen is gone.
            if (isAdded()) {
                getFragmentManager().beginTransaction().remove(progressFragment).commitAllowingStateLoss();
            }
        }
    }
}
