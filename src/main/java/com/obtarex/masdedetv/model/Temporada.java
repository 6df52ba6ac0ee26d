/*
 * Realm-persisted season holding its chapter list, parent ficha id, season number and status, with
 * a string primary key built from fichaId and numero.
 */
package com.obtarex.masdedetv.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

public class Temporada extends RealmObject {
    private RealmList<Capitulo> capitulos;

    @Index
    private Integer fichaId;

    @PrimaryKey
    private String id;
    @Index
    private Integer numero;

    /**
     * transient keeps this field out of both Gson and Realm; the status is kept only in statusRaw,
     * which Gson maps to the JSON key status.
     */
    private transient Status.Temporada status;

    @SerializedName("status")
    private String statusRaw;

    /**
     * Both setters rebuild the key so it follows the pair: fichaId 12 and numero 3 give 12-3,
     * while before the second setter runs the unset part formats as null, giving 12-null.
     */
    private void setId() {
        this.id = String.format("%s-%s", getFichaId(), getNumero());
    }

    public RealmList<Capitulo> getCapitulos() {
        return capitulos;
    }

    public Integer getFichaId() {
        return fichaId;
    }

    public String getId() {
        return id;
    }

    public Integer getNumero() {
        return numero;
    }

    public Status.Temporada getStatus() {
        return Status.Temporada.valueOf(statusRaw);
    }

    public void setCapitulos(RealmList<Capitulo> capitulos) {
        this.capitulos = capitulos;
    }

    public void setFichaId(Integer fichaId) {
        this.fichaId = fichaId;
        setId();
    }

    public void setNumero(Integer numero) {
        this.numero = numero;
        setId();
    }

    public void setStatus(Status.Temporada status) {
        this.statusRaw = status.name();
    }
}
