/*
 * Card view that inflates servidor_cardview into itself. In bindLink, it copies an Enlace's host,
 * author, video and audio quality, audio language, subtitle language and report count into its
 * text views. Host and both language values are shown through their name() results.
 */
package com.obtarex.masdedetv.cards;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.model.Enlace;

/**
 * The {@link LinkCardView} class represents the Link card view.
 */
public class LinkCardView extends RelativeLayout {

    public LinkCardView(Activity activity, String nombre, int op) {

        super(activity);

        LayoutInflater.from(getContext()).inflate(R.layout.servidor_cardview, this);

        // Focusable so that D-pad navigation can select the card.
        setFocusable(true);
    }

    /***
     * Add the link details in the card view
     *
     * @param link - Enlace item
     */
    public void bindLink(Enlace link) {

        TextView txtServidor = findViewById(R.id.txtServidor);
        TextView txtUsuario = findViewById(R.id.txtUsuario);
        TextView txtCalidadVideo = findViewById(R.id.txtCalidadVideo);
        TextView txtCalidadAudio = findViewById(R.id.txtCalidadAudio);
        TextView txtIdioma = findViewById(R.id.txtIdioma);
        TextView txtSubtitulos = findViewById(R.id.txtSubtitulos);
        TextView txtReportes = findViewById(R.id.txtReportes);

        txtServidor.setText(link.getHost().name());
        txtUsuario.setText(link.getAuthor());
        txtCalidadVideo.setText(link.getCalidadVideo());
        txtCalidadAudio.setText(link.getCalidadAudio());
        txtIdioma.setText(link.getIdiomaAudio().name());
        // A null subtitle language shows an empty string instead of calling name().
        txtSubtitulos.setText((link.getIdiomaSub()==null)?"":link.getIdiomaSub().name());
        // Converted to a String first, because setText with an int would be read as a string
        // resource id.
        txtReportes.setText(String.valueOf(link.getReportes()));
    }
}
