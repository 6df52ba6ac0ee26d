/*
 * Card view that inflates capitulo_cardview into itself and fills it from a Capitulo. The title is
 * built as number, dash and title. The date is formatted day-month-year only when it is present.
 * The icon is a checkmark when the status is SEEN and an empty circle otherwise. The Activity
 * passed to the constructor is kept so that bindChapter can load those drawables from its
 * resources.
 */
package com.obtarex.masdedetv.cards;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.model.Capitulo;
import com.obtarex.masdedetv.model.Status;

import java.text.SimpleDateFormat;

/**
 * The {@link ChapterCardView} class represents the Chapter card view.
 */
public class ChapterCardView extends RelativeLayout {

    private Activity activity;
    
    public ChapterCardView(Activity context) {

        super(context);

        LayoutInflater.from(getContext()).inflate(R.layout.capitulo_cardview, this);

        setFocusable(true);
        activity = context;
    }

    /***
     * Add the capitulo details in the card view
     *
     * @param capitulo - Capitulo Item
     */
    public void bindChapter (Capitulo capitulo) {

        TextView titleTextView = findViewById(R.id.title_text);
        TextView fechaTextView = findViewById(R.id.txtFecha);
        ImageView imageVisto = findViewById(R.id.imgVisto);

        // Example: number 3 and title Intro give the text "3 - Intro".
        titleTextView.setText(capitulo.getNumero()+" - "+capitulo.getTitulo());
        // With a null date, the date text view is not set at all.
        if (capitulo.getFecha()!=null) {
            // The dd-MM-yyyy pattern gives a two-digit day and month and a four-digit year,
            // separated by hyphens.
            SimpleDateFormat formatoFecha = new SimpleDateFormat("dd-MM-yyyy");
            fechaTextView.setText(formatoFecha.format(capitulo.getFecha()));
        }

        // Any status other than SEEN, including null, shows the blank circle.
        if (capitulo.getStatus() == Status.Capitulo.SEEN) {
            imageVisto.setImageDrawable(activity.getResources().getDrawable(R.drawable.checkbox_marked_circle_outline_white));
        } else {
            imageVisto.setImageDrawable(activity.getResources().getDrawable(R.drawable.checkbox_blank_circle_outline_white));
        }
    }

}
