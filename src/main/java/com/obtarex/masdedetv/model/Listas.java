/*
 * A Realm container that groups three separate RealmLists of Lista: tusListas, listasSiguiendo and
 * listasTop. Each is read and replaced through its own getter and setter.
 */
package com.obtarex.masdedetv.model;

import io.realm.RealmList;
import io.realm.RealmObject;

public class Listas extends RealmObject {

    private RealmList<Lista> tusListas;
    private RealmList<Lista> listasSiguiendo;
    private RealmList<Lista> listasTop;

    /**
     * Realm needs a public no-argument constructor. On an instance built here, every list stays
     * null until its setter runs.
     */
    public Listas() {}

    public RealmList<Lista> getListasSiguiendo() {
        return listasSiguiendo;
    }

    public RealmList<Lista> getListasTop() {
        return listasTop;
    }

    public RealmList<Lista> getTusListas() {
        return tusListas;
    }

    public void setListasSiguiendo(RealmList<Lista> listasSiguiendo) {
        this.listasSiguiendo = listasSiguiendo;
    }

    public void setListasTop(RealmList<Lista> listasTop) {
        this.listasTop = listasTop;
    }

    public void setTusListas(RealmList<Lista> tusListas) {
        this.tusListas = tusListas;
    }
}
