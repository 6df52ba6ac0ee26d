/*
 * Shows a TV browse screen for one title, with a row of episodes for each of its seasons. The
 * title's id, url and type come from the launching intent, or from the saved state when the screen
 * is recreated. Each resume starts a FichaLoadTask, which shows a loading overlay, fetches the
 * title through MegaDedeProvider with its own Realm instance, stores it in the shared ficha field
 * and then builds the rows. Clicking an episode opens ServidoresActivity for a result, and a
 * result asking for a reload starts a forced refresh.
 */
package com.obtarex.masdedetv.fragments;

import android.app.Activity;
import android.content.Context;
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
import com.obtarex.masdedetv.activities.SearchActivity;
import com.obtarex.masdedetv.activities.ServidoresActivity;
import com.obtarex.masdedetv.exceptions.CustomException;
import com.obtarex.masdedetv.listeners.ResultListener;
import com.obtarex.masdedetv.presenters.ChapterPresenter;
import com.obtarex.masdedetv.helpers.BackgroundLoader;
import com.obtarex.masdedetv.helpers.AppUtils;
import com.obtarex.masdedetv.model.Capitulo;
import com.obtarex.masdedetv.model.Ficha;
import com.obtarex.masdedetv.model.Temporada;
import com.obtarex.masdedetv.model.TipoFicha;
import com.obtarex.masdedetv.provider.MegaDedeProvider;

import io.realm.Realm;

import java.util.List;

public class CapitulosFragment extends BrowseFragment {

    private static final String TAG = CapitulosFragment.class.getSimpleName();
    private Context context;

    private Integer fichaId;
    private String fichaUrl;
    private TipoFicha fichaTipo;
    private Ficha ficha;

    private FichaLoadTask loadTask;
    private BackgroundLoader posterLoader;
    private ArrayObjectAdapter rowsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the activity from onCreate; the listeners and the reload task use it.
        context = getActivity();
        setHeadersState(HEADERS_ENABLED);

        setHeadersTransitionOnBackEnabled(true);

        setBrandColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

        setSearchAffordanceColors(new SearchOrbView.Colors(getResources().getColor(R.color.white),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.colorPrimary)));

        // Saved state takes priority over the intent so a recreated screen keeps its title. A
        // missing intent id becomes 0, and a missing or unknown "tipo" makes TipoFicha.valueOf
        // throw.
        if (savedInstanceState != null) {
            fichaId = savedInstanceState.getInt("id");
            fichaUrl = savedInstanceState.getString("url");
            fichaTipo = TipoFicha.valueOf(savedInstanceState.getString("tipo"));
        } else {
            fichaId = getActivity().getIntent().getIntExtra("id", 0);
            fichaUrl = getActivity().getIntent().getStringExtra("url");
            fichaTipo = TipoFicha.valueOf(getActivity().getIntent().getStringExtra("tipo"));
        }

        setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading on every resume, not just on creation, means the title is read again (without a
        // forced refresh) after returning from another screen or after onStop cancelled a load.
        posterLoader = new BackgroundLoader(getActivity());
        fetchFicha(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreate.
        outState.putInt("id", fichaId);
        outState.putString("url", fichaUrl);
        outState.putString("tipo", fichaTipo.name());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // cancel(true) can interrupt the background fetch; AsyncTask then calls onCancelled
        // instead of onPostExecute, so the overlay is removed there.
        if (loadTask != null)
            loadTask.cancel(true);
        super.onStop();
    }

    private void showFicha() {
        // ficha stays null until a load succeeds. A new rowsAdapter is made on each call, so a
        // repeated load replaces the rows instead of appending to them.
        if (ficha != null) {
            posterLoader.loadBackgroundFromString(ficha.getPoster());
            rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
            setTitle(ficha.getTitulo());
            buildRows();
        }
    }

    // One row per season; season number 0 holds the extras
    private void buildRows() {
        List<Temporada> temporadas = ficha.getTemporadas();

        for (int i = 0; i < temporadas.size(); i++) {
            Temporada temporada = temporadas.get(i);
            String nombreTemporada = temporada.getNumero() == 0 ? "Extras" : "Temporada " + temporada.getNumero();
            // The header id is the season's index in temporadas, not its position among the shown
            // rows. The click listener depends on this to find the season. For example, with
            // seasons 0, 1 and 2 where season 1 has no episodes, the rows are "Extras" (id 0) and
            // "Temporada 2" (id 2).
            HeaderItem temporadaHeader =
                    new HeaderItem(i, nombreTemporada);
            List<Capitulo> capitulos = temporada.getCapitulos();
            if (capitulos != null && !capitulos.isEmpty()) {
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new ChapterPresenter(getActivity()));
                listRowAdapter.addAll(0, capitulos);
                rowsAdapter.add(new ListRow(temporadaHeader, listRowAdapter));
            }
        }

        setAdapter(rowsAdapter);

    }

    private void setupListeners() {
        setOnSearchClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SearchActivity.class);
                startActivity(intent);
            }
        });

        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {
                Capitulo capitulo = ((Capitulo) item);
                // row.getId() maps back to the index in ficha's season list, as set up in
                // buildRows.
                Temporada temporada = ficha.getTemporadas().get((int) row.getId());
                List<Capitulo> capitulos = temporada.getCapitulos();

                Intent intent = new Intent(context, ServidoresActivity.class);
                intent.putExtra("id", capitulo.getId());
                intent.putExtra("tipoFicha", ficha.getTipo().name());
                // onActivityResult does not check this request code; it only looks at the result
                // code and the extras.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * fichaId is passed as a string key. The refresh flag is handed to the provider's getFicha.
     */
    private void fetchFicha(boolean refresh) {
        loadTask = new FichaLoadTask(getActivity(), String.valueOf(fichaId), refresh);
        loadTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reload happens only for RESULT_OK with "recargarCapitulos" set to true. It forces a
        // refresh and uses the loaded ficha's id, so ficha must already be non-null at this point.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Bundle b = data.getExtras();
            if (b != null) {
                boolean recargarCapitulos = b.getBoolean("recargarCapitulos", false);
                if (recargarCapitulos) {
                    loadTask = new FichaLoadTask(context, String.valueOf(ficha.getId()), true);
                    loadTask.execute();
                }
            }
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around the background fetch. The overlay
     * is added before the fetch and removed after it whether or not the fetch failed.
     */
    private class FichaLoadTask extends AsyncTask<Void, Void, Void> {

        private Context context;
        private Exception error;
        private MegaDedeProvider repository;
        private String fichaKey;
        private boolean refresh;
        private LoadingFragment loadingFragment;

        public FichaLoadTask(Context context, String fichaKey, boolean refresh) {
            this.context = context;
            this.fichaKey = fichaKey;
            this.refresh = refresh;
        }

        @Override
        protected void onPreExecute() {
            // commitAllowingStateLoss lets the overlay be added even after the state has been
            // saved, where a plain commit would throw.
            repository = MegaDedeProvider.getInstance(context);
            loadingFragment = new LoadingFragment();
            getFragmentManager().beginTransaction()
                    .add(R.id.capitulos_fragment, loadingFragment)
                    .commitAllowingStateLoss();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Realm instances are tied to the thread that opened them, so this one is opened and
            // closed inside doInBackground and set on the provider just for this fetch.
            Realm realm = Realm.getDefaultInstance();
            repository.setRealm(realm);
            repository.getFicha(fichaUrl, fichaKey, fichaTipo, refresh, new ResultListener<Ficha>() {
                @Override
                public void onSuccess(Ficha fichaResult) {
                    // The result is written to the fragment's own field, which showFicha later
                    // reads on the UI thread.
                    ficha = fichaResult;
                }

                @Override
                public void onError(CustomException e) {
                    error = e;
                }
            });
            if (realm != null && !realm.isClosed()) {
                realm.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // When the listener reported an error, its message is shown and the existing rows stay
            // as they were.
            if (error == null) {
                super.onPostExecute(aVoid);
                showFicha();
            } else {
                AppUtils.showErrorMessage(context, error.getMessage());
            }
            getFragmentManager().beginTransaction()
                    .remove(loadingFragment)
                    .commitAllowingStateLoss();
        }

        @Override
        protected void onCancelled() {
            // Cancelled by onStop: the overlay goes as in onPostExecute, unless the screen is gone;
            // onResume loads again.
            if (isAdded()) {
                getFragmentManager().beginTransaction().remove(loadingFragment).commitAllowingStateLoss();
            }
        }
    }
}
