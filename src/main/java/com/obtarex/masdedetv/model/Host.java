/*
 * Fixed set of nine video hosts; Filtro keeps one flag for each.
 */
package com.obtarex.masdedetv.model;

public enum Host {
    STREAMCLOUD,
    POWVIDEO,
    STREAMINTO,
    OPENLOAD,
    GAMOVIDEO,
    STREAMPLAY,
    STREAMANGO,
    VIDOZA,
    STREAMIXCLOUD
}
