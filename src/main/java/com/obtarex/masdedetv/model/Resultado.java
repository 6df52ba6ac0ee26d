/*
 * Realm-persisted result whose status and type enums are stored as constant-name strings and
 * parsed back with valueOf on every read.
 */
package com.obtarex.masdedetv.model;

import io.realm.RealmObject;
import io.realm.annotations.Required;

public class Resultado extends RealmObject {
    private String ano;

    @Required
    private String enlace;

    @Required
    private String id;

    private String imagen;

    @Required
    private String statusRaw;

    /**
     * A primitive int, so an unset season reads as 0 rather than null.
     */
    private int temporada;

    private String tipoRaw;

    @Required
    private String titulo;
    private String valoracion;

    public String getAno() {
        return ano;
    }

    public String getEnlace() {
        return enlace;
    }

    public String getId() {
        return id;
    }

    public String getImagen() {
        return imagen;
    }

    /**
     * Parses on each call; a stored string that matches no Status.Ficha constant throws
     * IllegalArgumentException.
     */
    public Status.Ficha getStatus() {
        return Status.Ficha.valueOf(statusRaw);
    }

    public int getTemporada() {
        return temporada;
    }

    public TipoFicha getTipo() {
        return TipoFicha.valueOf(tipoRaw);
    }

    public String getTitulo() {
        return titulo;
    }

    public String getValoracion() {
        return valoracion;
    }

    public void setAno(String ano) {
        this.ano = ano;
    }

    public void setEnlace(String enlace) {
        this.enlace = enlace;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    /**
     * Stores the constant's name, so PENDING is saved as the string PENDING; a null status throws
     * a NullPointerException.
     */
    public void setStatus(Status.Ficha status) {
        this.statusRaw = status.name();
    }

    public void setTemporada(int temporada) {
        this.temporada = temporada;
    }

    public void setTipo(TipoFicha tipo) {
        this.tipoRaw = tipo.name();
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public void setValoracion(String valoracion) {
        this.valoracion = valoracion;
    }

}
