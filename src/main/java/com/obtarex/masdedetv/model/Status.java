/*
 * Groups six status enums; Resultado and Temporada save Ficha and Temporada values by name, so
 * renaming a constant breaks previously stored strings.
 */
package com.obtarex.masdedetv.model;

public class Status {

    public enum Capitulo {
        SEEN, UNSEEN
    }

    public enum Enlace {
        DOWNLOADED, NOTHING, ERROR
    }

    public enum Ficha {
        FOLLOWING, SEEN, FAVORITE, PENDING, NOTHING
    }

    public enum Lista {
        FOLLOWING, NOTHING
    }

    public enum Temporada {
        SEEN, UNSEEN
    }

    public enum Video {
        SEEN, UNSEEN
    }

}
