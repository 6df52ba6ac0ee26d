/*
 * Realm-persisted media record keyed by an integer id, holding descriptive text fields plus
 * to-many links to its seasons, cast and links. Its type and status are kept as raw strings mapped
 * from the JSON keys tipo and status. Typed getters rebuild them through valueOf, and setters
 * store name(). The cast list is created lazily by the add methods, so callers can add actors
 * without first creating a list.
 */
package com.obtarex.masdedetv.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.Collection;
import java.util.Date;

public class Ficha extends RealmObject {
    @PrimaryKey
    private Integer id;
    /**
     * Indexed so lookups by this string avoid scanning every record.
     */
    @Index
    private String enlace;
    private String year;
    private String duracion;
    private String description;
    /**
     * The index sits on the raw string, so queries by type must compare against the stored name,
     * not a TipoFicha value.
     */
    @Index
    @SerializedName("tipo")
    private String tipoRaw;
    @Ignore
    private transient TipoFicha tipo;
    @SerializedName("status")
    private String statusRaw;
    @Ignore
    private transient Status.Ficha status;
    private String poster;
    private String portada;
    private String genero;
    /**
     * Each list may be null until one is set; only reparto has helpers that create it when
     * missing.
     */
    private RealmList<Temporada> temporadas;
    private RealmList<Actor> reparto;
    private RealmList<Enlace> enlaces;
    private String urlComentarios;
    private Date timestamp;
    private String titulo;
    private String valoracion;
    private String tuValoracion;
    private Integer temporadaUnseen;

    public Ficha() {
    }

    public void addActor(Actor actor) {
        // Creates the list on first use, so adding to a record with no cast yet doesn't throw;
        // later calls append to that same list.
        if (this.getReparto() == null) {
            this.setReparto(new RealmList<Actor>());
        }
        this.getReparto().add(actor);
    }

    public void addActors(Collection<Actor> actors) {
        // Same lazy creation as addActor; addAll then appends every element in the collection's
        // iteration order.
        if (this.getReparto() == null) {
            this.setReparto(new RealmList<Actor>());
        }
        this.getReparto().addAll(actors);
    }

    public String getDescription() {
        return description;
    }

    public String getDuracion() {
        return duracion;
    }

    public String getEnlace() {
        return enlace;
    }

    public RealmList<Enlace> getEnlaces() {
        return enlaces;
    }

    public String getGenero() {
        return genero;
    }

    public Integer getId() {
        return id;
    }

    public String getPortada() {
        return portada;
    }

    public String getPoster() {
        return poster;
    }

    public RealmList<Actor> getReparto() {
        return reparto;
    }

    /**
     * valueOf requires statusRaw to hold the exact name of a Status.Ficha constant, as written by
     * setStatus.
     */
    public Status.Ficha getStatus() {
        return Status.Ficha.valueOf(this.statusRaw);
    }

    public Integer getTemporadaUnseen() {
        return temporadaUnseen;
    }

    public RealmList<Temporada> getTemporadas() {
        return temporadas;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public TipoFicha getTipo() {
        return TipoFicha.valueOf(this.tipoRaw);
    }

    public String getTitulo() {
        return titulo;
    }

    public String getTuValoracion() {
        return tuValoracion;
    }

    public String getUrlComentarios() {
        return urlComentarios;
    }

    public String getValoracion() {
        return valoracion;
    }

    public String getYear() {
        return year;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuracion(String duracion) {
        this.duracion = duracion;
    }

    public void setEnlace(String enlace) {
        this.enlace = enlace;
    }

    public void setEnlaces(RealmList<Enlace> enlaces) {
        this.enlaces = enlaces;
    }

    public void setGenero(String genero) {
        this.genero = genero;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setPortada(String portada) {
        this.portada = portada;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setReparto(RealmList<Actor> reparto) {
        this.reparto = reparto;
    }

    public void setStatus(Status.Ficha status) {
        this.statusRaw = status.name();
    }

    public void setTemporadaUnseen(Integer temporadaUnseen) {
        this.temporadaUnseen = temporadaUnseen;
    }

    public void setTemporadas(RealmList<Temporada> temporadas) {
        this.temporadas = temporadas;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setTipo(TipoFicha tipo) {
        this.tipoRaw = tipo.name();
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public void setTuValoracion(String tuValoracion) {
        this.tuValoracion = tuValoracion;
    }

    public void setUrlComentarios(String urlComentarios) {
        this.urlComentarios = urlComentarios;
    }

    public void setValoracion(String valoracion) {
        this.valoracion = valoracion;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
