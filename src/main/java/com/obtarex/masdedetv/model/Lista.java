/*
 * A list entity stored with Realm and also filled by Gson from JSON. It is keyed by an Integer id
 * and carries text fields, a fichaAsignada flag and a RealmList of Preview. Status and tipoFicha
 * are kept as raw strings. getStatus and getTipoFicha turn those strings into enum constants with
 * valueOf, and the matching setters store the constant's name(). A value written through a setter
 * therefore always reads back as the same constant.
 */
package com.obtarex.masdedetv.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

public class Lista extends RealmObject {

    private RealmList<Preview> previews;
    @PrimaryKey
    private Integer id;

    /**
     * Realm cannot store enum fields, so the JSON keys "status" and "tipoFicha" land in these
     * strings. Each holds whatever text the JSON carried, a name written by a setter, or null.
     */
    @SerializedName("status")
    private String statusRaw;
    @SerializedName("tipoFicha")
    private String tipoFichaRaw;

    private String enlace;
    private String nombre;
    private String autor;
    private String seguidores;
    private String descripcion;
    private String pelis;
    private String series;
    private String numero;
    private String urlMas;
    private boolean fichaAsignada;

    /**
     * Because these two fields are transient, Gson skips them when parsing and they stay out of
     * the Realm schema. The getters work from the raw strings instead.
     */
    private transient Status.Lista status;
    private transient TipoFicha tipoFicha;


    public String getAutor() {
        return autor;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getEnlace() {
        return enlace;
    }

    public Integer getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getNumero() {
        return numero;
    }

    public String getPelis() {
        return pelis;
    }

    /**
     * Returns the stored RealmList itself, typed as a plain List. Changes to it on a managed
     * object need a write transaction.
     */
    public List<Preview> getPreviews() {
        return previews;
    }

    public String getSeguidores() {
        return seguidores;
    }

    public String getSeries() {
        return series;
    }

    /**
     * A null statusRaw makes valueOf throw NullPointerException, which is mapped to NOTHING. Text
     * that names no constant, such as "foo", throws IllegalArgumentException, which is not caught
     * here.
     */
    public Status.Lista getStatus() {
        try {
            return Status.Lista.valueOf(this.statusRaw);
        } catch (NullPointerException e) {
            return Status.Lista.NOTHING;
        }
    }

    /**
     * Unlike getStatus, there is no fallback here. A null tipoFichaRaw throws
     * NullPointerException, and unknown text throws IllegalArgumentException to the caller.
     */
    public TipoFicha getTipoFicha() {
        return TipoFicha.valueOf(this.tipoFichaRaw);
    }

    public String getUrlMas() {
        return urlMas;
    }

    public boolean isFichaAsignada() {
        return fichaAsignada;
    }

    public void setAutor(String autor) {
        this.autor = autor;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setEnlace(String enlace) {
        this.enlace = enlace;
    }

    public void setFichaAsignada(boolean fichaAsignada) {
        this.fichaAsignada = fichaAsignada;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public void setPelis(String pelis) {
        this.pelis = pelis;
    }

    public void setPreviews(RealmList<Preview> previews) {
        this.previews = previews;
    }

    public void setSeguidores(String seguidores) {
        this.seguidores = seguidores;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    /**
     * Stores the constant's name: NOTHING becomes "NOTHING", which getStatus turns back into the
     * same constant. A null argument throws NullPointerException.
     */
    public void setStatus(Status.Lista status) {
        this.statusRaw = status.name();
    }

    public void setTipoFicha(TipoFicha tipoFicha) {
        this.tipoFichaRaw = tipoFicha.name();
    }

    public void setUrlMas(String urlMas) {
        this.urlMas = urlMas;
    }
}
