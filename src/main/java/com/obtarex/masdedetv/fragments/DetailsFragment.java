/*
 * Shows one ficha on a TV details screen and lets the user open its chapters or links, set its
 * status or jump to its cast. onCreate takes the ficha's id, url and type from saved state or the
 * launching intent. onResume then starts LoadFichaTask, which fetches the ficha through
 * MegaDedeProvider on a background thread, and bindFicha loads its cover with Picasso into this
 * fragment, which is the Picasso Target. Only when that cover arrives or fails does buildRows
 * assemble the overview row, the action buttons and the cast row, and register the click
 * listeners. A status change runs a second task whose success reloads the ficha with a forced
 * refresh, so the buttons are rebuilt with new labels, and both tasks cover the screen with a
 * LoadingFragment while they run.
 */
package com.obtarex.masdedetv.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.OnActionClickedListener;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchOrbView;
import androidx.leanback.widget.SparseArrayObjectAdapter;
import androidx.leanback.widget.ListRowPresenter;

import com.obtarex.masdedetv.CustomListRow;
import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.activities.CapitulosActivity;
import com.obtarex.masdedetv.activities.SearchActivity;
import com.obtarex.masdedetv.activities.ServidoresActivity;
import com.obtarex.masdedetv.exceptions.CustomException;
import com.obtarex.masdedetv.helpers.AppUtils;
import com.obtarex.masdedetv.helpers.BackgroundLoader;
import com.obtarex.masdedetv.listeners.ResultListener;
import com.obtarex.masdedetv.model.Actor;
import com.obtarex.masdedetv.model.Ficha;
import com.obtarex.masdedetv.model.Status;
import com.obtarex.masdedetv.model.TipoFicha;
import com.obtarex.masdedetv.presenters.ActorPresenter;
import com.obtarex.masdedetv.presenters.DetailPresenter;
import com.obtarex.masdedetv.provider.MegaDedeProvider;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

/*
 * Details screen for a ficha: its metadata, its actions and its cast.
 */
public class DetailsFragment extends androidx.leanback.app.DetailsFragment implements com.squareup.picasso.Target {

    private static final String TAG = DetailsFragment.class.getSimpleName();

    /**
     * Identity of the ficha to show, read in onCreate and written back in onSaveInstanceState so
     * it survives recreation; fichaType chooses which button set and click mapping apply.
     */
    private String fichaId;
    private String fichaUrl;
    private TipoFicha fichaType;
    /**
     * Set by LoadFichaTask's result listener and null until a load succeeds, which is what makes
     * onResume load rather than rebind.
     */
    private Ficha ficha;
    /**
     * Replaced by every bindFicha; the Picasso callbacks give it its image and pass it to
     * buildRows.
     */
    private DetailsOverviewRow overviewRow;
    /**
     * Created anew in every buildRows; setupListeners has to run after that, because it registers
     * the action click handler on this presenter.
     */
    private FullWidthDetailsOverviewRowPresenter overviewPresenter;

    private BackgroundLoader backgroundHelper;

    /**
     * Kept so onStop can cancel a load or mark request that is still running.
     */
    private LoadFichaTask loadTask;
    private AsyncTask markTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backgroundHelper = new BackgroundLoader(getActivity());

        setSearchAffordanceColors(new SearchOrbView.Colors(getResources().getColor(R.color.white),
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.colorPrimary)
        ));

        // After recreation the saved bundle is used instead of the intent, so the values written
        // by onSaveInstanceState win.
        if (savedInstanceState != null) {
            fichaId = savedInstanceState.getString("id");
            fichaUrl = savedInstanceState.getString("url");
            // valueOf needs the exact name of a TipoFicha constant, in the form name() produces in
            // onSaveInstanceState; the launching intent's "tipo" extra must use the same form.
            fichaType = TipoFicha.valueOf(savedInstanceState.getString("tipo"));
        } else {
            fichaId = getActivity().getIntent().getStringExtra("id");
            fichaUrl = getActivity().getIntent().getStringExtra("url");
            fichaType = TipoFicha.valueOf(getActivity().getIntent().getStringExtra("tipo"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A ficha already in memory, for example on return from the chapters screen, is bound
        // again, which reloads the cover and rebuilds the rows without calling the provider.
        if (ficha == null){
            loadFicha(false);
        } else {
            bindFicha();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones onCreate reads back.
        outState.putString("id", fichaId);
        outState.putString("url", fichaUrl);
        outState.putString("tipo", fichaType.name());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop(){
        // A task cancelled here does not get onPostExecute, so it neither binds the ficha nor
        // removes its loading overlay there; its onCancelled removes the overlay.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED){
            loadTask.cancel(true);
        }
        if (markTask != null && markTask.getStatus() != AsyncTask.Status.FINISHED){
            markTask.cancel(true);
        }
        super.onStop();
    }

    /**
     * Fetches the ficha off the main thread and then binds it; the outcome reaches the main thread
     * through the outer ficha field and this task's error field, not through the task's result.
     */
    private class LoadFichaTask extends AsyncTask<Void, Void, Void>{

        /**
         * Shadows the outer fichaId with the value passed in, while fichaUrl and fichaType are
         * read from the fragment directly.
         */
        private String fichaId;
        private Context context;
        private Exception error;
        private MegaDedeProvider provider;
        private LoadingFragment progressFragment;
        /**
         * Passed to getFicha as its refresh flag; loadFicha sets it true only after a successful
         * status mark.
         */
        private boolean refresh;

        public LoadFichaTask(Context ctx, String id, boolean forceRefresh){
            this.context = ctx;
            this.fichaId = id;
            this.refresh = forceRefresh;
        }

        @Override
        protected void onPreExecute(){
            // Runs on the main thread before doInBackground, so the provider and the overlay exist
            // before the background work starts.
            provider = MegaDedeProvider.getInstance(context);

            // mostrando loading
            progressFragment = new LoadingFragment();

            // The overlay goes into the details_fragment container, so the hosting layout needs
            // that id; commitAllowingStateLoss lets the commit go through even after state has
            // been saved.
            getFragmentManager().beginTransaction()
                    .add(R.id.details_fragment, progressFragment)
                    .commitAllowingStateLoss();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A Realm instance belongs to the thread that opened it, so this background thread
            // opens its own for the provider; it is closed as soon as getFicha returns, so the
            // provider's Realm work has to finish within that call.
            Realm r = Realm.getDefaultInstance();
            provider.setRealm(r);
            // The listener only stores the outcome, and onPostExecute reads it later, so a value
            // counts only if it is in place by then.
            provider.getFicha(fichaUrl, fichaId, fichaType, refresh, new ResultListener<Ficha>() {
                @Override
                public void onSuccess(Ficha data) {
                    ficha = data;
                }

                @Override
                public void onError(CustomException ex) {
                    error = ex;
                }
            });
            if (r != null && !r.isClosed()){
                r.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            // With no error, bindFicha uses whatever the listener stored; if neither callback
            // fired, ficha keeps its previous value and bindFicha does nothing when that is null.
            if (error == null){
                super.onPostExecute(result);

                // montando detalles
                bindFicha();
            } else {
                AppUtils.showErrorMessage(context, error.getMessage());
            }

            // quitando loading
            getFragmentManager()
                    .beginTransaction()
                    .remove(progressFragment)
                    .commitAllowingStateLoss();
        }

        @Override
        protected void onCancelled() {
            // Cancelled by onStop: the overlay goes as in onPostExecute, unless the screen is gone.
            if (isAdded()) {
                getFragmentManager().beginTransaction().remove(progressFragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Starts the chain that ends in buildRows: Picasso calls onBitmapLoaded or onBitmapFailed on
     * this fragment, and each of those builds the rows. A null ficha leaves the screen as it is.
     */
    private void bindFicha(){
        if (ficha != null){
            overviewRow = new DetailsOverviewRow(ficha);
            setTitle(ficha.getTitulo());

            // If load or into throws, neither Target callback fires, so only the error message
            // appears and no rows are built.
            try {
                Picasso.get().load(ficha.getPortada()).into(this);
            } catch (Exception e){
                AppUtils.showErrorMessage(getActivity(), e.getMessage());
            }
        }
    }

    /**
     * Registers the action click handler on the current overviewPresenter and the search orb
     * handler; buildRows calls it last, so each new presenter gets its own handler.
     */
    private void setupListeners() {
        overviewPresenter.setOnActionClickedListener(new OnActionClickedListener() {
            @Override
            public void onActionClicked(Action item) {
                // tipoCode follows the ficha's own type, "5" for a series and "4" for anything
                // else, and becomes the first value markStatus sends to rateFicha.
                String tipoCode = "5";
                if (ficha.getTipo() == TipoFicha.SERIE) {
                    tipoCode = "5";
                } else {
                    tipoCode = "4";
                }

                // The cases match the Action ids set in buildRows, not the adapter keys, so a
                // change to one needs the same change to the other.
                if (fichaType == TipoFicha.SERIE) {
                    switch ((int) item.getId()) {
                        case 0:
                            Intent capitulos = new Intent(getActivity(), CapitulosActivity.class);
                            capitulos.putExtra("id", ficha.getId());
                            capitulos.putExtra("url", ficha.getEnlace());
                            capitulos.putExtra("tipo", fichaType.name());
                            startActivity(capitulos);
                            break;
                        case 1: // following
                            // Each status button toggles, since a ficha holds one status: pressing
                            // the button of its current status sends "nothing", and any other
                            // press sends that status in lower case. Example: a series marked
                            // PENDING with action 2 pressed calls markStatus("5", id, "nothing").
                            if (ficha.getStatus() != Status.Ficha.FOLLOWING){
                                markStatus(tipoCode, String.valueOf(ficha.getId()), Status.Ficha.FOLLOWING.name().toLowerCase());
                            } else {
                                markStatus(tipoCode, String.valueOf(ficha.getId()), Status.Ficha.NOTHING.name().toLowerCase());
                            }
                            break;
                        case 2: // pendiente
                            if (ficha.getStatus() != Status.Ficha.PENDING){
                                markStatus(tipoCode, String.valueOf(ficha.getId()), Status.Ficha.PENDING.name().toLowerCase());
                            } else {
                                markStatus(tipoCode, String.valueOf(ficha.getId()), Status.Ficha.NOTHING.name().toLowerCase());
                            }
                            break;
                        case 3: // favoritas
                            if (ficha.getStatus() != Status.Ficha.FAVORITE){
                                markStatus(tipoCode, String.valueOf(ficha.getId()), Status.Ficha.FAVORITE.name().toLowerCase());
                            } else {
                                markStatus(tipoCode, String.valueOf(ficha.getId()), Status.Ficha.NOTHING.name().toLowerCase());
                            }
                            break;
                        case 4: // vistas
                            if (ficha.getStatus() != Status.Ficha.SEEN){
                                markStatus(tipoCode, String.valueOf(ficha.getId()), Status.Ficha.SEEN.name().toLowerCase());
                            } else {
                                markStatus(tipoCode, String.valueOf(ficha.getId()), Status.Ficha.NOTHING.name().toLowerCase());
                            }

                            break;
                        case 5: // reparto
                            // Position 1 is the cast row, the second item buildRows adds after the
                            // overview row.
                            setSelectedPosition(1);
                            break;
                    }
                } else {
                    switch ((int) item.getId()){
                        case 0:
                            // Other fichas open the server list instead, and pass their type under
                            // "tipoFicha" rather than "tipo".
                            Intent servidores = new Intent(getActivity(), ServidoresActivity.class);
                            servidores.putExtra("id", ficha.getId());
                            servidores.putExtra("tipoFicha", ficha.getTipo().name());
                            startActivity(servidores);
                            break;
                        case 1: // pendiente
                            if (ficha.getStatus() != Status.Ficha.PENDING){
                                markStatus(tipoCode, String.valueOf(ficha.getId()), Status.Ficha.PENDING.name().toLowerCase());
                            } else {
                                markStatus(tipoCode, String.valueOf(ficha.getId()), Status.Ficha.NOTHING.name().toLowerCase());
                            }
                            break;
                        case 2: // favoritas
                            if (ficha.getStatus() != Status.Ficha.FAVORITE){
                                markStatus(tipoCode, String.valueOf(ficha.getId()), Status.Ficha.FAVORITE.name().toLowerCase());
                            } else {
                                markStatus(tipoCode, String.valueOf(ficha.getId()), Status.Ficha.NOTHING.name().toLowerCase());
                            }
                            break;
                        case 3: // vistas
                            if (ficha.getStatus() != Status.Ficha.SEEN){
                                markStatus(tipoCode, String.valueOf(ficha.getId()), Status.Ficha.SEEN.name().toLowerCase());
                            } else {
                                markStatus(tipoCode, String.valueOf(ficha.getId()), Status.Ficha.NOTHING.name().toLowerCase());
                            }

                            break;
                        case 4: // reparto
                            setSelectedPosition(1);
                            break;
                    }
                }
            }
        });

        setOnSearchClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent search = new Intent(getActivity(), SearchActivity.class);
                startActivity(search);
            }
        });
    }

    /**
     * Kept in loadTask so onStop can cancel it; each call starts a new task with its own overlay,
     * even while an earlier one is running.
     */
    private void loadFicha(boolean refresh){
        loadTask = new LoadFichaTask(getActivity(), fichaId, refresh);
        loadTask.execute();
    }

    /**
     * Rebuilds the whole adapter each time a cover callback fires: the overview row with its
     * buttons at position 0 and the cast row at position 1, then the presenters and the listeners.
     */
    private void buildRows(DetailsOverviewRow row) {
        // Labels depend on the ficha's current status, so after a mark the reloaded ficha shows,
        // for example, "No pendiente" where "Pendiente" was.
        SparseArrayObjectAdapter actionsAdapter = new SparseArrayObjectAdapter();

        if (fichaType == TipoFicha.SERIE) {

            actionsAdapter.set(0, new Action(0, "Capítulos"));
            if (ficha.getStatus() != Status.Ficha.FOLLOWING){
                actionsAdapter.set(1, new Action(1, "Seguir"));
            } else {
                actionsAdapter.set(1, new Action(1, "No seguir"));
            }
            if (ficha.getStatus() != Status.Ficha.PENDING){
                actionsAdapter.set(2, new Action(2, "Pendiente"));
            } else {
                actionsAdapter.set(2, new Action(2, "No pendiente"));
            }
            if (ficha.getStatus() != Status.Ficha.FAVORITE){
                actionsAdapter.set(3, new Action(3, "Favorita"));
            } else {
                actionsAdapter.set(3, new Action(3, "No favorita"));
            }
            if (ficha.getStatus() != Status.Ficha.SEEN){
                actionsAdapter.set(4, new Action(4, "Vista"));
            } else {
                actionsAdapter.set(4, new Action(4, "No vista"));
            }
            actionsAdapter.set(5, new Action(5, "Reparto"));
            actionsAdapter.set(6, new Action(6, "Comentarios"));

        } else {
            // For non-series fichas the adapter keys skip 1 while the Action ids run from 0 to 5;
            // the sparse adapter orders buttons by key and the click handler reads the Action id,
            // so the gap leaves no empty slot.
            actionsAdapter.set(0, new Action(0, "Enlaces"));
            if (ficha.getStatus() != Status.Ficha.PENDING){
                actionsAdapter.set(2, new Action(1, "Pendiente"));
            } else {
                actionsAdapter.set(2, new Action(1, "No pendiente"));
            }
            if (ficha.getStatus() != Status.Ficha.FAVORITE){
                actionsAdapter.set(3, new Action(2, "Favorita"));
            } else {
                actionsAdapter.set(3, new Action(2, "No favorita"));
            }
            if (ficha.getStatus() != Status.Ficha.SEEN){
                actionsAdapter.set(4, new Action(3, "Vista"));
            } else {
                actionsAdapter.set(4, new Action(3, "No vista"));
            }
            actionsAdapter.set(5, new Action(4, "Reparto"));
            actionsAdapter.set(6, new Action(5, "Comentarios"));

        }

        row.setActionsAdapter(actionsAdapter);

        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();

        // Each new row view gets translucent backgrounds for the button bar and for the image and
        // description frame, looked up in the view the superclass created.
        overviewPresenter = new FullWidthDetailsOverviewRowPresenter(new DetailPresenter(getActivity())) {
            @Override
            protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
                RowPresenter.ViewHolder vh = super.createRowViewHolder(parent);

                // background actions
                vh.view.findViewById(R.id.details_overview_actions_background)
                        .setBackgroundColor(getActivity().getResources()
                                .getColor(R.color.colorPrimaryDarkAlpha));

                // background imagen y description
                vh.view.findViewById(R.id.details_frame)
                        .setBackgroundColor(getResources()
                                .getColor(R.color.colorAccentAlpha));

                return vh;
            }
        };

        // The overview opens in its full state; the page background comes from the poster, a
        // different image from the cover shown in the overview.
        overviewPresenter.setInitialState(FullWidthDetailsOverviewRowPresenter.STATE_FULL);
        backgroundHelper.loadBackgroundFromString(ficha.getPoster());

        /**
         * LISTA REPARTO
         */

        ListRowPresenter rowPresenter = new ListRowPresenter();
        rowPresenter.setShadowEnabled(false);

        // The selector picks a presenter by the row's class, so the cast row has to be a
        // CustomListRow to get the ListRowPresenter.
        presenterSelector.addClassPresenter(DetailsOverviewRow.class, overviewPresenter);
        presenterSelector.addClassPresenter(CustomListRow.class, rowPresenter);

        ArrayObjectAdapter adapter = new ArrayObjectAdapter(presenterSelector);
        adapter.add(row);

        // composición del row del reparto, se agrega al adapter más abajo
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new ActorPresenter(getActivity()));

        // The cast row is added even when getReparto is null, with an empty adapter, so position 1
        // exists for the "Reparto" button.
        if (ficha.getReparto() != null){
            for (Actor actor : ficha.getReparto()){
                listRowAdapter.add(actor);
            }
        }

        HeaderItem headerAuthor = new HeaderItem(0, "Reparto");

        adapter.add(new CustomListRow(headerAuthor, listRowAdapter, null));

        setAdapter(adapter);

        // Comes last because the listeners attach to the overviewPresenter created above.
        setupListeners();
    }

    /*
        Bitmap target stuff
     */
    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        // The image can arrive after the fragment has left its activity, when getActivity would be
        // null, so nothing is built then. On failure the bundled background drawable takes the
        // cover's place, so the rows are still built.
        if (isAdded()) {
            overviewRow.setImageBitmap(getActivity(),
                    BitmapFactory.decodeResource(getActivity().getResources(),
                            R.drawable.background));
            buildRows(overviewRow);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Same guard as on failure; the loaded cover becomes the overview image before the rows
        // are built.
        if (isAdded()) {
            overviewRow.setImageBitmap(getActivity(), bitmap);
            buildRows(overviewRow);
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }

    /**
     * Sends a status change for the ficha and, on success, reloads it with a forced refresh. A
     * call made while an earlier mark is still running is dropped, so quick repeated clicks send a
     * single request.
     */
    public void markStatus(final String tipoCode, final String id, final String status){
        if (markTask == null || markTask.getStatus() == AsyncTask.Status.FINISHED){
            markTask = new AsyncTask() {
                private MegaDedeProvider provider;
                private LoadingFragment progressFragment;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    provider = MegaDedeProvider.getInstance(getActivity());

                    progressFragment = new LoadingFragment();
                    getFragmentManager().beginTransaction().add(R.id.details_fragment,
                            progressFragment).commitAllowingStateLoss();
                }

                @Override
                protected Object doInBackground(Object[] objects) {
                    // The values arrive as execute's varargs, in the order tipoCode, id, status.
                    if (objects.length != 3) return null;

                    // A one-element array lets the anonymous listener set the result; it starts as
                    // false, so an error or a call that reports nothing counts as failure.
                    final Object[] results = {false};
                    String tipo = String.valueOf(objects[0]);
                    String id = String.valueOf(objects[1]);
                    String status = String.valueOf(objects[2]);

                    provider.rateFicha(tipo, id, status, new ResultListener() {
                        @Override
                        public void onSuccess(Object data) {
                            results[0] = data;
                        }
                        @Override
                        public void onError(CustomException ex) {
                            // results[0] stays false here, so onPostExecute skips the toast and
                            // the reload.
                            AppUtils.postErrorToMain(ex);
                        }
                    });

                    return results[0];
                }

                @Override
                protected void onPostExecute(Object result){
                    super.onPostExecute(result);

                    // The cast needs rateFicha to report a Boolean on success.
                    boolean res = (Boolean) result;
                    if (res){
                        AppUtils.showToast(getActivity(), "Ficha marcada correctamente.");
                        // loadFicha's onPreExecute runs inside execute, so its overlay is added
                        // before this task removes its own, and the screen stays covered until the
                        // refreshed ficha is bound.
                        loadFicha(true);
                    }

                    // quitando loading
                    getFragmentManager()
                            .beginTransaction()
                            .remove(progressFragment)
                            .commitAllowingStateLoss();
                }

                @Override
                protected void onCancelled() {
                    // Cancelled by onStop: the overlay goes as in onPostExecute, unless the screen is gone.
                    if (isAdded()) {
                        getFragmentManager().beginTransaction().remove(progressFragment).commitAllowingStateLoss();
                    }
                }
            };

            markTask.execute(tipoCode, id, status);
        }
    }
}
