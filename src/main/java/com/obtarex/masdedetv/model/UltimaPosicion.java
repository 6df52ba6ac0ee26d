/*
 * Realm-persisted record of a last playback position, keyed by an Integer id, holding the position
 * and duration as longs and a date as free text.
 */
package com.obtarex.masdedetv.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class UltimaPosicion extends RealmObject {

    private long duracion;
    private String fecha;

    /**
     * As the primary key, it lets an update-or-insert save replace the stored record that has the
     * same id.
     */
    @PrimaryKey
    private Integer id;
    private long posicion;

    public long getDuracion() {
        return duracion;
    }

    public String getFecha() {
        return fecha;
    }

    public Integer getId() {
        return id;
    }

    public long getPosicion() {
        return posicion;
    }

    public void setDuracion(long duracion) {
        this.duracion = duracion;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setPosicion(long posicion) {
        this.posicion = posicion;
    }
}
