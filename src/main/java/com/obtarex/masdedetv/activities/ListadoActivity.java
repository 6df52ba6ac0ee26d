/*
 * Builds a listing screen whose content depends on the menu entry that opened it. The "title"
 * extra, a string resource id, both names the screen and picks an ordered set of sections. These
 * are handed to the ListadoFragment declared in the layout before it is told to load. Search
 * requests open SearchActivity.
 */
package com.obtarex.masdedetv.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.fragments.ListadoFragment;

import java.util.LinkedHashMap;

public class ListadoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_listado);
        Intent intent = getIntent();
        // The fragment comes from the layout just set, so setContentView must run first. The cast
        // assumes that view id holds a ListadoFragment.
        ListadoFragment listadoFragment = (ListadoFragment)  getFragmentManager().findFragmentById(R.id.listado_fragment);
        if (intent!=null) {
            // With no extra, the error string resource is used as the title. It matches no case
            // below, so the section map stays empty.
            int title = intent.getIntExtra("title", R.string.error_caido);
            listadoFragment.setTitle(getString(title));
            // Insertion order is kept, so sections appear in the order they are put. Each key is a
            // listing address and each value its label.
            LinkedHashMap<String, String> secciones = new LinkedHashMap<>();
            switch (title) {
                case R.string.menu_series:
                    listadoFragment.applyFilterIcon();
                    secciones.put("https://www.megadede.com/series/all", getString(R.string.menu_todas));
                    secciones.put("https://www.megadede.com/series/top", getString(R.string.menu_mas_vistas));
                    secciones.put("https://www.megadede.com/series", getString(R.string.menu_novedades));
                    secciones.put("https://www.megadede.com/series/recommended", getString(R.string.menu_recomendaciones));
                    break;
                case R.string.menu_peliculas:
                    listadoFragment.applyFilterIcon();
                    secciones.put("https://www.megadede.com/pelis/all", getString(R.string.menu_todas));
                    secciones.put("https://www.megadede.com/pelis/top", getString(R.string.menu_mas_vistas));
                    secciones.put("https://www.megadede.com/pelis", getString(R.string.menu_novedades));
                    secciones.put("https://www.megadede.com/pelis/recommended", getString(R.string.menu_recomendaciones));
                    break;
                case R.string.menu_inicio:
                    // The home screen's first section has an empty key, labelled Capítulos,
                    // followed by seven lists of followed, pending, favourite and seen titles.
                    secciones.put("", "Capítulos");
                    secciones.put("https://www.megadede.com/series/following", "Series que sigues");
                    secciones.put("https://www.megadede.com/series/pending", "Series pendientes");
                    secciones.put("https://www.megadede.com/series/favorites", "Series favoritas");
                    secciones.put("https://www.megadede.com/series/seen", "Series vistas");
                    secciones.put("https://www.megadede.com/pelis/pending", "Películas pendientes");
                    secciones.put("https://www.megadede.com/pelis/favorites", "Películas favoritas");
                    secciones.put("https://www.megadede.com/pelis/seen", "Películas vistas");
                    break;
            }
            listadoFragment.setSections(secciones);
            listadoFragment.loadListados();
        }
    }





    /**
     * Opens SearchActivity instead of the system search; returning true marks the request handled.
     */
    @Override
    public boolean onSearchRequested() {
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
        return true;
    }


}
