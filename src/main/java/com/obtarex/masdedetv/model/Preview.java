/*
 * Realm-persisted record holding a link, a normal and a large image string, and a list id.
 */
package com.obtarex.masdedetv.model;

import io.realm.RealmObject;
import io.realm.annotations.Index;

public class Preview extends RealmObject {

    private String enlace;

    /**
     * Indexed so Realm queries filtering on idLista can use the index; being a boxed Integer, it
     * may also be stored as null.
     */
    @Index
    private Integer idLista;

    private String imagen;
    private String imagenGrande;

    public String getEnlace() {
        return enlace;
    }

    public Integer getIdLista() {
        return idLista;
    }

    public String getImagen() {
        return imagen;
    }

    public String getImagenGrande() {
        return imagenGrande;
    }

    public void setEnlace(String enlace) {
        this.enlace = enlace;
    }

    public void setIdLista(Integer idLista) {
        this.idLista = idLista;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public void setImagenGrande(String imagenGrande) {
        this.imagenGrande = imagenGrande;
    }
}
