/*
 * Realm-persisted link record whose enum-like fields (host, audio and subtitle language, status)
 * are stored as raw name strings, which Gson fills straight from the JSON keys named in
 * @SerializedName. The typed getters rebuild values with valueOf on those strings, and the setters
 * store name(), so the transient typed fields are never read or written here. The contribution
 * link, the parent id and the filtered flag are indexed for queries.
 */
package com.obtarex.masdedetv.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Enlace extends RealmObject {
    @PrimaryKey
    private String id;
    @Index
    private String enlaceAporte;
    private String author;
    @Index
    private Integer idPadre;
    private String urlReal;

    /**
     * Gson maps the JSON key idiomaAudio onto this raw string, not onto the transient Idioma
     * field.
     */
    @SerializedName("idiomaAudio")
    private String idiomaAudioRaw;
    @SerializedName("idiomaSub")
    private String idiomaSubRaw;
    private String calidadAudio;
    private String calidadVideo;
    private transient Idioma idiomaAudio;
    @SerializedName("host")
    private String hostRaw;
    private transient Host host;
    @SerializedName("status")
    private String statusRaw;
    @Ignore
    private transient Status.Enlace status;

    private Date timestamp;
    @Index
    private boolean filtrado;

    private Integer reportes;

    private transient Idioma idiomaSub;

    public Enlace() {
    }

    public String getAuthor() {
        return author;
    }

    public String getCalidadAudio() {
        return calidadAudio;
    }

    public String getCalidadVideo() {
        return calidadVideo;
    }

    public String getEnlaceAporte() {
        return enlaceAporte;
    }

    public Host getHost() {
        // Rebuilt from hostRaw on every call rather than read from the transient host field.
        return Host.valueOf(this.hostRaw);
    }

    public String getId() {
        return id;
    }

    public Integer getIdPadre() {
        return idPadre;
    }

    public Idioma getIdiomaAudio() {
        return Idioma.valueOf(this.idiomaAudioRaw);
    }

    public Idioma getIdiomaSub() {
        // Unlike the audio language, a missing subtitle language yields null instead of being
        // passed to valueOf.
        return this.idiomaSubRaw != null ? Idioma.valueOf(this.idiomaSubRaw) : null;
    }

    public Integer getReportes() {
        return reportes;
    }

    public Status.Enlace getStatus() {
        return Status.Enlace.valueOf(this.statusRaw);
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getUrlReal() {
        return urlReal;
    }

    public boolean isFiltrado() {
        return filtrado;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCalidadAudio(String calidadAudio) {
        this.calidadAudio = calidadAudio;
    }

    public void setCalidadVideo(String calidadVideo) {
        this.calidadVideo = calidadVideo;
    }

    public void setEnlaceAporte(String enlaceAporte) {
        this.enlaceAporte = enlaceAporte;
    }

    public void setFiltrado(boolean filtrado) {
        this.filtrado = filtrado;
    }

    public void setHost(Host host) {
        // name() is called on the argument, so it must not be null; getHost later converts that
        // same name back.
        this.hostRaw = host.name();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdPadre(Integer idPadre) {
        this.idPadre = idPadre;
    }

    public void setIdiomaAudio(Idioma idiomaAudio) {
        this.idiomaAudioRaw = idiomaAudio.name();
    }

    public void setIdiomaSub(Idioma idiomaSub) {
        // Needs a non-null argument because of name(), so this setter can set a subtitle language
        // but can't reset it to null.
        this.idiomaSubRaw = idiomaSub.name();
    }

    public void setReportes(Integer reportes) {
        this.reportes = reportes;
    }

    public void setStatus(Status.Enlace status) {
        this.statusRaw = status.name();
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrlReal(String urlReal) {
        this.urlReal = urlReal;
    }
}
