/*
 * Realm-persisted user profile keyed by idUser that combines name and photo with settings. Each
 * settings field carries a SharedPreferencesUser annotation naming a preference key that can be
 * read at runtime through reflection; idUser, name and photo have none. Most settings are strings,
 * including numIntentos and serverPort, while reproduccionAuto, serverAuto and wifi are booleans
 * that default to false.
 */
package com.obtarex.masdedetv.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class User extends RealmObject {

    @SharedPreferencesUser("descargas")
    private String descargas;

    /**
     * Several keys differ from their field names, such as gestor_descargas for gestorDescargas and
     * num_intentos for numIntentos, so matching a preference to a field must go by value() and not
     * by the field name.
     */
    @SharedPreferencesUser("gestor_descargas")
    private String gestorDescargas;

    /**
     * Primary key, so two User objects with the same idUser map to one stored row.
     */
    @PrimaryKey
    private String idUser;

    @SharedPreferencesUser("inicio")
    private String inicio;

    private String name;

    @SharedPreferencesUser("num_intentos")
    private String numIntentos;

    private String photo;

    /**
     * This key contains an accented letter, so any lookup by the key must match it character for
     * character.
     */
    @SharedPreferencesUser("reproducción_auto")
    private boolean reproduccionAuto;

    @SharedPreferencesUser("reproductor")
    private String reproductor;

    @SharedPreferencesUser("server_auto")
    private boolean serverAuto;

    @SharedPreferencesUser("server_port")
    private String serverPort;

    @SharedPreferencesUser("wifi")
    private boolean wifi;

    public String getDescargas() {
        return descargas;
    }

    public String getGestorDescargas() {
        return gestorDescargas;
    }

    public String getIdUser() {
        return idUser;
    }

    public String getInicio() {
        return inicio;
    }

    public String getName() {
        return name;
    }

    public String getNumIntentos() {
        return numIntentos;
    }

    public String getPhoto() {
        return photo;
    }

    public String getReproductor() {
        return reproductor;
    }

    public String getServerPort() {
        return serverPort;
    }

    public boolean isReproduccionAuto() {
        return reproduccionAuto;
    }

    public boolean isServerAuto() {
        return serverAuto;
    }

    public boolean isWifi() {
        return wifi;
    }

    public void setDescargas(String descargas) {
        this.descargas = descargas;
    }

    public void setGestorDescargas(String gestorDescargas) {
        this.gestorDescargas = gestorDescargas;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public void setInicio(String inicio) {
        this.inicio = inicio;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumIntentos(String numIntentos) {
        this.numIntentos = numIntentos;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setReproduccionAuto(boolean reproduccionAuto) {
        this.reproduccionAuto = reproduccionAuto;
    }

    public void setReproductor(String reproductor) {
        this.reproductor = reproductor;
    }

    public void setServerAuto(boolean serverAuto) {
        this.serverAuto = serverAuto;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    public void setWifi(boolean wifi) {
        this.wifi = wifi;
    }
}
