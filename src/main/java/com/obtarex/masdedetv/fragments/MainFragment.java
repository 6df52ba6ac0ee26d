package com.obtarex.masdedetv.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.f_2;
import androidx.leanback.widget.SearchOrbView;
import androidx.leanback.widget.d_2;
import androidx.leanback.widget.h0;
import androidx.leanback.widget.i1;
import androidx.leanback.widget.o1;
import androidx.leanback.widget.q0;
import androidx.leanback.widget.q1;
import androidx.leanback.widget.r0;
import androidx.leanback.widget.x0;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obtarex.masdedetv.FentaLin;
import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.activities.ListadoActivity;
import com.obtarex.masdedetv.activities.ListasActivity;
import com.obtarex.masdedetv.activities.SearchActivity;
import com.obtarex.masdedetv.activities.SettingsActivity;
import com.obtarex.masdedetv.presenters.MenuPresenter;
import com.obtarex.masdedetv.model.Menu;

public class MainFragment extends f_2 {
    private static final String TAG = MainFragment.class.getSimpleName();
    private static android.content.Context context;
    private d_2 rowsAdapter;

    private d_2 createMenuAdapter(){


        d_2 menuItemsAdapter = new d_2(new MenuPresenter());
        Menu menu = new Menu();
        menu.titulo=context.getResources().getString(R.string.menu_inicio);
        menu.icono = context.getResources().getDrawable(R.drawable.home_white);
        menuItemsAdapter.b(menu);

        menu= new Menu();
        menu.titulo=context.getResources().getString(R.string.menu_peliculas);
        menu.icono = context.getResources().getDrawable(R.drawable.movie_white);
        menuItemsAdapter.b(menu);

        menu= new Menu();
        menu.titulo=context.getResources().getString(R.string.menu_series);
        menu.icono = context.getResources().getDrawable(R.drawable.monitor_white);
        menuItemsAdapter.b(menu);

        menu= new Menu();
        menu.titulo=context.getResources().getString(R.string.menu_listas);
        menu.icono = context.getResources().getDrawable(R.drawable.format_list_bulleted_white);
        menuItemsAdapter.b(menu);

        menu= new Menu();
        menu.titulo=context.getResources().getString(R.string.menu_opciones);
        menu.icono = context.getResources().getDrawable(R.drawable.settings_white);
        menuItemsAdapter.b(menu);
        return menuItemsAdapter;


    }

    private void setupListeners(){
        // open search on click
        a(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent i = new Intent(context, SearchActivity.class);
                startActivity(i);
            }
        });
        // set menu on click
        a(new x0() {
            @Override
            public void a(i1.a_2 itemViewHolder,
                                      Object item,
                                      q1.b_2 rowViewHolder,
                                      o1 row) {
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

        a("Seleccione una opci\u00f3n");

        f(3);
        // set search orb colors
        a(new SearchOrbView.Colors(
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.white),getResources().getColor(R.color.colorPrimary)));

        rowsAdapter = new d_2(new r0());
        rowsAdapter.b( new q0(new h0("Men\u00fa principal"), createMenuAdapter()));
        a(rowsAdapter);
        FentaLin.token = FirebaseRemoteConfig.getInstance().a("SERVER_API");
    }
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
