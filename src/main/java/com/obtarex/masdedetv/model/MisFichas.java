/*
 * Groups eight separately held lists of Ficha records: favourite, pending and seen lists for
 * films, favourite, pending, following and seen lists for series, and one general pending list.
 * There is no logic beyond getters and setters. Each setter keeps the caller's list reference
 * rather than a copy, so later changes the caller makes to that list show through the matching
 * getter.
 */
package com.obtarex.masdedetv.model;

import java.util.List;

public class MisFichas {

    /**
     * No field has an initialiser, so every list reads back as null until its setter has run.
     */
    private List<Ficha> peliculasFavoritas;
    private List<Ficha> peliculasPendientes;
    private List<Ficha> peliculasVistas;
    /**
     * This is the only list without a peliculas or series prefix; nothing here links its contents
     * to the two other pending lists.
     */
    private List<Ficha> pendientes;
    private List<Ficha> seriesFavoritas;
    private List<Ficha> seriesPendientes;
    private List<Ficha> seriesSiguiendo;
    private List<Ficha> seriesVistas;

    public List<Ficha> getPeliculasFavoritas() {
        return peliculasFavoritas;
    }

    public List<Ficha> getPeliculasPendientes() {
        return peliculasPendientes;
    }

    public List<Ficha> getPeliculasVistas() {
        return peliculasVistas;
    }

    public List<Ficha> getPendientes() {
        return pendientes;
    }

    public List<Ficha> getSeriesFavoritas() {
        return seriesFavoritas;
    }

    public List<Ficha> getSeriesPendientes() {
        return seriesPendientes;
    }

    public List<Ficha> getSeriesSiguiendo() {
        return seriesSiguiendo;
    }

    public List<Ficha> getSeriesVistas() {
        return seriesVistas;
    }

    public void setPeliculasFavoritas(List<Ficha> peliculasFavoritas) {
        this.peliculasFavoritas = peliculasFavoritas;
    }

    public void setPeliculasPendientes(List<Ficha> peliculasPendientes) {
        this.peliculasPendientes = peliculasPendientes;
    }

    public void setPeliculasVistas(List<Ficha> peliculasVistas) {
        this.peliculasVistas = peliculasVistas;
    }

    public void setPendientes(List<Ficha> pendientes) {
        this.pendientes = pendientes;
    }

    public void setSeriesFavoritas(List<Ficha> seriesFavoritas) {
        this.seriesFavoritas = seriesFavoritas;
    }

    public void setSeriesPendientes(List<Ficha> seriesPendientes) {
        this.seriesPendientes = seriesPendientes;
    }

    public void setSeriesSiguiendo(List<Ficha> seriesSiguiendo) {
        this.seriesSiguiendo = seriesSiguiendo;
    }

    public void setSeriesVistas(List<Ficha> seriesVistas) {
        this.seriesVistas = seriesVistas;
    }
}
