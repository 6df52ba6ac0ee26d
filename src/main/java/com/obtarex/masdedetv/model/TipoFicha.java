/*
 * Five kinds of item; Resultado stores one of them by its constant name.
 */
package com.obtarex.masdedetv.model;

public enum TipoFicha {
    SERIE, PELICULA, LISTA, COMENTARIO, ENLACE
}
