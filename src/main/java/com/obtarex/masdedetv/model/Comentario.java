/*
 * Realm-persisted record of a comment, keyed by id and tied to a parent record through the indexed
 * idFicha. Its replies are kept as a list of the same type, so a thread forms a tree of Comentario
 * objects. Apart from the annotations and that self-referencing list, every member is a plain
 * getter or setter with no checks, so Realm stores whatever values were set.
 */
package com.obtarex.masdedetv.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

public class Comentario extends RealmObject {
    /**
     * Realm primary key, unique among stored Comentario objects.
     */
    @PrimaryKey
    private Integer id;
    /**
     * Indexed so that queries filtering comments by idFicha are served from an index instead of
     * scanning every comment.
     */
    @Index
    private Integer idFicha;
    private String texto;
    private String usuario;
    private String avatar;
    private String urlMas;
    private String spoiler;
    private String tiempo;
    private String ok;
    private String ko;
    /**
     * Stored independently of the ok and ko strings; nothing in this class keeps the flags and
     * those strings in step.
     */
    private boolean okPulsado;
    private boolean koPulsado;
    /**
     * Replies, stored as a Realm to-many link back to this same class, so each reply can carry
     * replies of its own.
     */
    private RealmList<Comentario> subcomentarios;

    public Comentario() {
    }

    public String getAvatar() {
        return avatar;
    }

    public Integer getId() {
        return id;
    }

    public Integer getIdFicha() {
        return idFicha;
    }

    public String getKo() {
        return ko;
    }

    public String getOk() {
        return ok;
    }

    public String getSpoiler() {
        return spoiler;
    }

    public RealmList<Comentario> getSubcomentarios() {
        return subcomentarios;
    }

    public String getTexto() {
        return texto;
    }

    public String getTiempo() {
        return tiempo;
    }

    public String getUrlMas() {
        return urlMas;
    }

    public String getUsuario() {
        return usuario;
    }

    public boolean isKoPulsado() {
        return koPulsado;
    }

    public boolean isOkPulsado() {
        return okPulsado;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIdFicha(Integer idFicha) {
        this.idFicha = idFicha;
    }

    public void setKo(String ko) {
        this.ko = ko;
    }

    public void setKoPulsado(boolean koPulsado) {
        this.koPulsado = koPulsado;
    }

    public void setOk(String ok) {
        this.ok = ok;
    }

    public void setOkPulsado(boolean okPulsado) {
        this.okPulsado = okPulsado;
    }

    public void setSpoiler(String spoiler) {
        this.spoiler = spoiler;
    }

    public void setSubcomentarios(RealmList<Comentario> subcomentarios) {
        this.subcomentarios = subcomentarios;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public void setTiempo(String tiempo) {
        this.tiempo = tiempo;
    }

    public void setUrlMas(String urlMas) {
        this.urlMas = urlMas;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }
}
