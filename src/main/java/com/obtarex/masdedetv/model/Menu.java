/*
 * Plain holder pairing a display title string with a Drawable icon.
 */
package com.obtarex.masdedetv.model;

import android.graphics.drawable.Drawable;

public class Menu {

    public String titulo;
    public Drawable icono;
}
