package com.obtarex.masdedetv.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Capitulo extends RealmObject {

    @Ignore
    transient Status.Capitulo status;

    @PrimaryKey
    private String idInterno;
    @Index
    private Integer id;
    @Index
    private Integer fichaId;
    @Index
    private Integer numero;
    private Date fecha;
    private String enlace;
    @Index
    private Integer tempId;
    private String titulo;
    /**
     * Serialized under the name "status" and holds the enum constant's name.
     */
    @SerializedName("status")
    private String statusRaw;
    RealmList<Enlace> enlaces;

    public Capitulo() {
    }

    private void setIdInterno() {
        // For example fichaId 12, tempId 3, numero 5 gives "12-3-5". Parts not yet set appear as
        // "null", e.g. "12-null-null".
        idInterno = String.format("%s-%s-%s", fichaId, tempId, numero);
    }

    public String getEnlace() {
        return enlace;
    }

    public RealmList<Enlace> getEnlaces() {
        return enlaces;
    }

    public Date getFecha() {
        return fecha;
    }

    public Integer getFichaId() {
        return fichaId;
    }

    public Integer getId() {
        return id;
    }

    public String getIdInterno() {
        return idInterno;
    }

    public Integer getNumero() {
        return numero;
    }

    public Status.Capitulo getStatus() {
        // Throws NullPointerException when no status is stored, and IllegalArgumentException for a
        // name not in the enum.
        return Status.Capitulo.valueOf(statusRaw);
    }

    public Integer getTempId() {
        return tempId;
    }

    public String getTitulo() {
        return titulo;
    }

    /**
     * Establece el enlace
     *
     * @param enlace Enlace a establecer
     */
    public void setEnlace(String enlace) {
        this.enlace = enlace;
    }

    /**
     * Establece los enlaces
     *
     * @param enlaces Colleccion con los enlaces
     */
    public void setEnlaces(RealmList<Enlace> enlaces) {
        this.enlaces = enlaces;
    }

    /**
     * Establece la fecha
     *
     * @param fecha Fecha a establecer
     */
    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    /**
     * Establece el id de la ficha
     *
     * @param fichaId Id de la ficha
     */
    public void setFichaId(Integer fichaId) {
        this.fichaId = fichaId;
        // Each of the three key setters recomputes idInterno, so all three must be set before the
        // object is saved.
        setIdInterno();
    }

    /**
     * Establece el id
     *
     * @param id Id a establecer
     */
    public void setId(Integer id) {
        // The id is not part of idInterno, so changing it does not change the primary key.
        this.id = id;
    }

    /**
     * Establece el numero
     *
     * @param numero Numero a establecer
     */
    public void setNumero(Integer numero) {
        this.numero = numero;
        setIdInterno();
    }

    /**
     * Establece el status
     *
     * @param status Status a establecer
     */
    public void setStatus(Status.Capitulo status) {
        // A null status throws NullPointerException.
        statusRaw = status.name();
    }

    /**
     * Establece el idTemporada
     *
     * @param tempId Id a establecer
     */
    public void setTempId(Integer tempId) {
        this.tempId = tempId;
        setIdInterno();
    }

    /**
     * Establece el titulo
     *
     * @param titulo Titulo a establecer
     */
    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }
}
