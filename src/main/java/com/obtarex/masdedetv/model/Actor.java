package com.obtarex.masdedetv.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Actor/director de una ficha
 */
public class Actor extends RealmObject {
    /**
     * The name is the primary key, so two people with the same name map to one stored record.
     */
    @PrimaryKey
    private String nombre;
    /**
     * Only meaningful for actors. Directors leave it unset.
     */
    private String rol;
    private String imagen;

    public Actor() {

    }

    /**
     * Devuelve la URL de la imagen
     *
     * @return
     */
    public String getImagen() {
        return imagen;
    }

    /**
     * Devuelve el nombre
     *
     * @return El nombre
     */
    public String getNombre() {
        return nombre;
    }

    /**
     * Devuelve el rol (en el caso de los actores)
     *
     * @return Role
     */
    public String getRol() {
        return rol;
    }

    /**
     * Establece la URL de la imagen
     *
     * @param imagen
     */
    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    /**
     * Establece el nombre
     *
     * @param nombre
     */
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    /**
     * Establece el rol (en el caso de los actores)
     *
     * @param rol
     */
    public void setRol(String rol) {
        this.rol = rol;
    }
}
