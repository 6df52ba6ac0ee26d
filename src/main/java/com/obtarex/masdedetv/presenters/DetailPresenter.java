/*
 * Renders a Ficha as the text block of a detail screen. onCreateViewHolder inflates
 * detail_view_content, and onBindViewHolder looks up its fields through a ViewCache. It then fills
 * in the title, rating, duration, genre and synopsis, plus the season count for series only.
 */
package com.obtarex.masdedetv.presenters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.helpers.ViewCache;
import com.obtarex.masdedetv.model.Ficha;
import com.obtarex.masdedetv.model.TipoFicha;

public class DetailPresenter extends Presenter {
    private ViewCache binder = new ViewCache();
    private Context context;

    public DetailPresenter(Context context){
        super();
        this.context=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        /*aplicamos la vista */
         final View  layout = LayoutInflater.from(context).inflate(R.layout.detail_view_content, null);
         return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        TextView titulo_text = (TextView) binder.findViewCached(viewHolder.view,R.id.titulo_text);
        TextView valoracion_text = (TextView) binder.findViewCached(viewHolder.view,R.id.valoracion_text);
        TextView duracion_text = (TextView) binder.findViewCached(viewHolder.view,R.id.duracion_text);
        TextView genero_text = (TextView) binder.findViewCached(viewHolder.view,R.id.genero_text);
        LinearLayout info_series = (LinearLayout) binder.findViewCached(viewHolder.view,R.id.info_series);
        TextView temporadas_text = (TextView) binder.findViewCached(viewHolder.view,R.id.temporadas_text);
        TextView sinopsis_text = (TextView) binder.findViewCached(viewHolder.view,R.id.sinopsis_text);

        Ficha ficha= (Ficha) item;
        // For titulo X and year Y, the text reads "X (Y)".
        titulo_text.setText(ficha.getTitulo()+" ("+ficha.getYear()+")");
        valoracion_text.setText(ficha.getValoracion());
        // Writes a middle dot, five spaces, then the minutes, so a duration of 95 gives "·     95
        // min".
        duracion_text.setText("\u00b7"+"     "+ficha.getDuracion()+" min");
        genero_text.setText(ficha.getGenero());
        // Only series show info_series. Any other type hides it with GONE, so a view recycled from
        // a series does not keep the season row.
        if (ficha.getTipo()==TipoFicha.SERIE){
            info_series.setVisibility(View.VISIBLE);
            // Uses the singular only for exactly one season: 1 gives "1 temporada", while 0 and 3
            // give "0 temporadas" and "3 temporadas".
            if (ficha.getTemporadas().size()==1)  temporadas_text.setText(ficha.getTemporadas().size()+ " temporada");
            else temporadas_text.setText(ficha.getTemporadas().size()+ " temporadas");
        }else{
            info_series.setVisibility(View.GONE);
        }

        sinopsis_text.setText(ficha.getDescription());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
