/*
 * Realm entity that Gson also fills, holding one episode or title together with its resolved
 * playback link. The language, type and status are kept as plain strings in the Raw fields, which
 * are both stored and mapped from the JSON keys. The enum getters turn those strings back into
 * constants on each call, and the enum setters store constant names.
 */
package com.obtarex.masdedetv.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

public class Video extends RealmObject {

    /**
     * Primary key; insertOrUpdate with the same id replaces the stored row instead of adding one.
     */
    @PrimaryKey
    private Integer id;

    @Index
    private Integer idFicha;
    @Index
    private Integer temporada;

    /**
     * Gson and Realm both skip transient fields, so this field and the other transient enum fields
     * are neither stored nor parsed.
     */
    private transient TipoFicha tipoFicha;
    private String titulo;
    private String portada;
    private String poster;
    private Integer numeroCapitulo;
    private String sinopsis;
    private String valoracion;

    private String enlaceAporte;
    /**
     * A link with a non-empty src marks the video as already playable; EnlacesIntentService only
     * resolves videos that lack one.
     */
    private LinkVideo linkVideo;
    private String urlOriginal;

    private transient Idioma idioma;
    private transient Status.Video status;

    /**
     * Filled from the JSON key "tipoFicha"; the text must match a TipoFicha constant name exactly,
     * case included.
     */
    @SerializedName("tipoFicha")
    private String tipoFichaRaw;
    @SerializedName("idioma")
    private String idiomaRaw;
    @SerializedName("status")
    private String statusRaw;

    public Video() {
    }

    public String getEnlaceAporte() {
        return enlaceAporte;
    }

    public Integer getId() {
        return id;
    }

    public Integer getIdFicha() {
        return idFicha;
    }

    /**
     * valueOf throws IllegalArgumentException for a name that is not a constant and
     * NullPointerException when idiomaRaw is null.
     */
    public Idioma getIdioma() {
        return Idioma.valueOf(idiomaRaw);
    }

    public LinkVideo getLinkVideo() {
        return linkVideo;
    }

    public Integer getNumeroCapitulo() {
        return numeroCapitulo;
    }

    public String getPortada() {
        return portada;
    }

    public String getPoster() {
        return poster;
    }

    public String getSinopsis() {
        return sinopsis;
    }

    public Status.Video getStatus() {
        return Status.Video.valueOf(statusRaw);
    }

    public Integer getTemporada() {
        return temporada;
    }

    public TipoFicha getTipoFicha() {
        return TipoFicha.valueOf(tipoFichaRaw);
    }

    public String getTitulo() {
        return titulo;
    }

    public String getUrlOriginal() {
        return urlOriginal;
    }

    public String getValoracion() {
        return valoracion;
    }

    public void setEnlaceAporte(String enlaceAporte) {
        this.enlaceAporte = enlaceAporte;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIdFicha(Integer idFicha) {
        this.idFicha = idFicha;
    }

    /**
     * Stores the constant name so it can be read back with valueOf; a null argument throws
     * NullPointerException.
     */
    public void setIdioma(Idioma idioma) {
        this.idiomaRaw = idioma.name();
    }

    public void setLinkVideo(LinkVideo linkVideo) {
        this.linkVideo = linkVideo;
    }

    public void setNumeroCapitulo(Integer numeroCapitulo) {
        this.numeroCapitulo = numeroCapitulo;
    }

    public void setPortada(String portada) {
        this.portada = portada;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setSinopsis(String sinopsis) {
        this.sinopsis = sinopsis;
    }

    public void setStatus(Status.Video status) {
        this.statusRaw = status.name();
    }

    public void setTemporada(Integer temporada) {
        this.temporada = temporada;
    }

    public void setTipoFicha(TipoFicha tipoFicha) {
        this.tipoFichaRaw = tipoFicha.name();
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public void setUrlOriginal(String urlOriginal) {
        this.urlOriginal = urlOriginal;
    }

    public void setValoracion(String valoracion) {
        this.valoracion = valoracion;
    }
}
