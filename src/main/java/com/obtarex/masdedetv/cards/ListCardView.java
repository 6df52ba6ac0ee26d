/*
 * Card view that inflates lista_card into itself. In bindList, it fills the card from an Object
 * only when that object is a Lista, and leaves the card untouched for anything else. Up to four
 * preview images are loaded with Picasso into four poster slots. cover_notfound serves both as the
 * error image and as the filler for slots beyond the number of previews. The title, author, a
 * combined series-and-films count text and the follower count are then set as text.
 */
package com.obtarex.masdedetv.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.model.Lista;
import com.squareup.picasso.Picasso;

/**
 * The {@link ListCardView} class represents the lista card view.
 */
public class ListCardView extends RelativeLayout {

    public ListCardView(Context context) {

        super(context);

        LayoutInflater.from(getContext()).inflate(R.layout.lista_card, this);

        setFocusable(true);
    }

    /***
     * Add the lista details in the card view
     *
     * @param object - Item to make the details
     */
    public void bindList (Object object) {

        ImageView imgPoster1 = findViewById(R.id.imgPoster1);
        ImageView imgPoster2 = findViewById(R.id.imgPoster2);
        ImageView imgPoster3 = findViewById(R.id.imgPoster3);
        ImageView imgPoster4 = findViewById(R.id.imgPoster4);
        TextView txtTitulo = findViewById(R.id.txtTitulo);
        TextView txtUsuario = findViewById(R.id.txtUsuario);
        TextView txtFichas = findViewById(R.id.txtFichas);
        TextView txtSeguidores = findViewById(R.id.txtSeguidores);

        // A non-Lista argument, including null, skips all binding.
        if (object instanceof Lista) {

            Lista lista = (Lista) object;

            if (lista!=null) {
                // Example: with two previews, slots one and two load their images and slots three
                // and four get cover_notfound; with a null or empty list, all four get
                // cover_notfound.
                if (lista.getPreviews()!=null && lista.getPreviews().size() > 0) {
                    // Picasso loads asynchronously, and error() replaces a failed download with
                    // cover_notfound.
                    Picasso.get().load(lista.getPreviews().get(0).getImagen()).error(R.drawable.cover_notfound).into(imgPoster1);
                    if (lista.getPreviews().size() > 1) {
                        Picasso.get().load(lista.getPreviews().get(1).getImagen()).error(R.drawable.cover_notfound).into(imgPoster2);
                    } else {
                        Picasso.get().load(R.drawable.cover_notfound).into(imgPoster2);
                    }
                    if (lista.getPreviews().size() > 2) {
                        Picasso.get().load(lista.getPreviews().get(2).getImagen()).error(R.drawable.cover_notfound).into(imgPoster3);
                    } else {
                        Picasso.get().load(R.drawable.cover_notfound).into(imgPoster3);
                    }
                    if (lista.getPreviews().size() > 3) {
                        Picasso.get().load(lista.getPreviews().get(3).getImagen()).error(R.drawable.cover_notfound).into(imgPoster4);
                    } else {
                        Picasso.get().load(R.drawable.cover_notfound).into(imgPoster4);
                    }
                } else {
                    Picasso.get().load(R.drawable.cover_notfound).into(imgPoster1);
                    Picasso.get().load(R.drawable.cover_notfound).into(imgPoster2);
                    Picasso.get().load(R.drawable.cover_notfound).into(imgPoster3);
                    Picasso.get().load(R.drawable.cover_notfound).into(imgPoster4);
                }
            }
            txtTitulo.setText(lista.getNombre());
            txtUsuario.setText(lista.getAutor());
            // Example: series "4" and pelis "7" give "4 series y 7 películas"; series null with
            // pelis "7" gives "7 películas"; both null or empty leave the text empty.
            String fichas = "";
            if (lista.getSeries()!=null && !lista.getSeries().isEmpty()) {
                fichas = lista.getSeries()+" series";
            }
            if (lista.getPelis()!=null && !lista.getPelis().isEmpty()) {
                if (fichas.isEmpty()) {
                    fichas = lista.getPelis() + " películas";
                } else {
                    fichas += " y "+lista.getPelis() + " películas";
                }
            }
            txtFichas.setText(fichas);
            // The follower value is concatenated with the seguidores suffix whatever its content.
            txtSeguidores.setText(lista.getSeguidores()+" seguidores");
        }
    }
}
