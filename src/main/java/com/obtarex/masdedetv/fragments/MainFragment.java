/*
 * Builds the main leanback browse screen as a single row of five menu entries, with headers hidden
 * and a search orb that opens SearchActivity. A click on an entry is matched by its title text
 * against string resources to choose which activity to start. Setup runs once in onCreate: setupUi
 * must come first, because it captures the context that the adapter and the listeners use. The
 * same step also copies the remote-config value "SERVER_API" into FentaLin.token.
 */
package com.obtarex.masdedetv.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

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

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obtarex.masdedetv.FentaLin;
import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.activities.ListadoActivity;
import com.obtarex.masdedetv.activities.ListasActivity;
import com.obtarex.masdedetv.activities.SearchActivity;
import com.obtarex.masdedetv.activities.SettingsActivity;
import com.obtarex.masdedetv.presenters.MenuPresenter;
import com.obtarex.masdedetv.model.Menu;

public class MainFragment extends BrowseFragment {
    private static final String TAG = MainFragment.class.getSimpleName();
    /**
     * The context is taken from getActivity() in setupUi, and every later resource lookup here
     * depends on it.
     */
    private android.content.Context context;
    private ArrayObjectAdapter rowsAdapter;

    /**
     * The entries are added in a fixed order (home, movies, series, lists, options), and that
     * order is the order shown in the row.
     */
    private ArrayObjectAdapter createMenuAdapter(){


        ArrayObjectAdapter menuItemsAdapter = new ArrayObjectAdapter(new MenuPresenter());
        Menu menu = new Menu();
        menu.titulo=context.getResources().getString(R.string.menu_inicio);
        menu.icono = context.getResources().getDrawable(R.drawable.home_white);
        menuItemsAdapter.add(menu);

        menu= new Menu();
        menu.titulo=context.getResources().getString(R.string.menu_peliculas);
        menu.icono = context.getResources().getDrawable(R.drawable.movie_white);
        menuItemsAdapter.add(menu);

        menu= new Menu();
        menu.titulo=context.getResources().getString(R.string.menu_series);
        menu.icono = context.getResources().getDrawable(R.drawable.monitor_white);
        menuItemsAdapter.add(menu);

        menu= new Menu();
        menu.titulo=context.getResources().getString(R.string.menu_listas);
        menu.icono = context.getResources().getDrawable(R.drawable.format_list_bulleted_white);
        menuItemsAdapter.add(menu);

        menu= new Menu();
        menu.titulo=context.getResources().getString(R.string.menu_opciones);
        menu.icono = context.getResources().getDrawable(R.drawable.settings_white);
        menuItemsAdapter.add(menu);
        return menuItemsAdapter;


    }

    private void setupListeners(){
        // open search on click
        setOnSearchClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent i = new Intent(context, SearchActivity.class);
                startActivity(i);
            }
        });
        // set menu on click
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder,
                                      Object item,
                                      RowPresenter.ViewHolder rowViewHolder,
                                      Row row) {
                // Each title is compared with its string resource in separate if statements, so
                // the titles must stay distinct to start exactly one activity. The "title" extra
                // carries the resource id as an int, not the text.
                if (item instanceof  Menu) {
                    Menu menu = (Menu)item;
                    if(menu.titulo.equals(context.getResources().getString(R.string.menu_inicio))) {
                        Intent i = new Intent(getActivity(), ListadoActivity.class);
                        i.putExtra("title", R.string.menu_inicio);
                        startActivity(i);
                    }
                    if(menu.titulo.equals(context.getResources().getString(R.string.menu_peliculas))) {
                        Intent i = new Intent(getActivity(), ListadoActivity.class);
                        i.putExtra("title", R.string.menu_peliculas);
                        startActivity(i);
                    }
                    if(menu.titulo.equals(context.getResources().getString(R.string.menu_series))) {
                        Intent i = new Intent(getActivity(), ListadoActivity.class);
                        i.putExtra("title", R.string.menu_series);
                        startActivity(i);
                    }
                    if(menu.titulo.equals(context.getResources().getString(R.string.menu_listas))) {
                        Intent i = new Intent(getActivity(), ListasActivity.class);
                        i.putExtra("title", R.string.menu_listas);
                        startActivity(i);
                    }
                    // Only the options entry starts an activity without a "title" extra, and it
                    // resolves its string through getActivity() rather than the saved context.
                    if(menu.titulo.equals(getActivity().getResources().getString(R.string.menu_opciones))) {
                        Intent intent = new Intent(getActivity(), SettingsActivity.class);
                        startActivity(intent);

                    }
                }
            }
        });
    }
    public void setupUi(){
        context = getActivity();

        setTitle("Seleccione una opci\u00f3n");

        // With headers disabled, the single "Menú principal" row is shown without a side header
        // list.
        setHeadersState(HEADERS_DISABLED);
        // set search orb colors
        setSearchAffordanceColors(new SearchOrbView.Colors(
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.white),getResources().getColor(R.color.colorPrimary)));

        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        rowsAdapter.add( new ListRow(new HeaderItem("Men\u00fa principal"), createMenuAdapter()));
        setAdapter(rowsAdapter);
        // The value is read from FirebaseRemoteConfig's current values when the screen is built,
        // and no fetch is started here.
        FentaLin.token = FirebaseRemoteConfig.getInstance().getString("SERVER_API");
    }
    /**
     * This is an empty hook that runs after the UI and listeners are set up.
     */
    public  void onSetupDone(){

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupUi();
        setupListeners();
        onSetupDone();
    }
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        v.setBackground(getResources().getDrawable(R.drawable.background));

    }
}
