/*
 * Per-user filter settings stored with Realm and keyed by idUser. They hold boolean flags for
 * video quality, for languages and for video hosts, plus two more flags, aplicarAuto and
 * guardarUltimo. Each flag carries a SharedPreferencesUser annotation whose key string equals the
 * field name. The class holds no logic: callers read flags through the is-getters and write them
 * through setters. A new instance starts with every flag false.
 */
package com.obtarex.masdedetv.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Filtro extends RealmObject {
    /**
     * Realm keeps primary keys unique, so a Realm holds at most one Filtro for each idUser value.
     */
    @PrimaryKey private String idUser;

    /**
     * Quality flags, down to rip. Each one defaults to false, so a freshly built Filtro has every
     * quality flag off until a setter turns it on.
     */
    @SharedPreferencesUser("hd1080")
    private boolean hd1080;

    @SharedPreferencesUser("hd720")
    private boolean hd720;

    @SharedPreferencesUser("tcScreener")
    private boolean tcScreener;

    @SharedPreferencesUser("tsScreener")
    private boolean tsScreener;

    @SharedPreferencesUser("rip")
    private boolean rip;

    //Idiomas

    @SharedPreferencesUser("lat")
    private boolean lat;

    @SharedPreferencesUser("es")
    private boolean es;

    @SharedPreferencesUser("cat")
    private boolean cat;

    @SharedPreferencesUser("us")
    private boolean us;

    @SharedPreferencesUser("fr")
    private boolean fr;

    @SharedPreferencesUser("de")
    private boolean de;

    @SharedPreferencesUser("ga")
    private boolean ga;

    @SharedPreferencesUser("it")
    private boolean it;

    @SharedPreferencesUser("jp")
    private boolean jp;

    @SharedPreferencesUser("other")
    private boolean other;

    //Hosts

    @SharedPreferencesUser("streamcloud")
    private boolean streamcloud;

    /**
     * Together with streamcloud above, these nine host flags match the nine Host constants one to
     * one. Each annotation key is the constant name in lower case, for example POWVIDEO and
     * "powvideo".
     */
    @SharedPreferencesUser("powvideo")
    private boolean powvideo;

    @SharedPreferencesUser("streaminto")
    private boolean streaminto;

    @SharedPreferencesUser("openload")
    private boolean openload;

    @SharedPreferencesUser("gamovideo")
    private boolean gamovideo;

    @SharedPreferencesUser("streamplay")
    private boolean streamplay;

    @SharedPreferencesUser("streamango")
    private boolean streamango;

    @SharedPreferencesUser("vidoza")
    private boolean vidoza;

    @SharedPreferencesUser("streamixcloud")
    private boolean streamixcloud;

    /**
     * These last two flags sit outside the quality, language and host groups but use the same
     * annotation scheme, with the key equal to the field name.
     */
    @SharedPreferencesUser("aplicarAuto")
    private boolean aplicarAuto;

    @SharedPreferencesUser("guardarUltimo")
    private boolean guardarUltimo;

    /**
     * Every boolean flag has an is-prefixed getter. On a managed instance the call reads the
     * current value held by Realm, not a plain Java field.
     */
    public String getIdUser() {
        return idUser;
    }

    public boolean isAplicarAuto() {
        return aplicarAuto;
    }

    public boolean isCat() {
        return cat;
    }

    public boolean isDe() {
        return de;
    }

    public boolean isEs() {
        return es;
    }

    public boolean isFr() {
        return fr;
    }

    public boolean isGa() {
        return ga;
    }

    public boolean isGamovideo() {
        return gamovideo;
    }

    public boolean isGuardarUltimo() {
        return guardarUltimo;
    }

    public boolean isHd1080() {
        return hd1080;
    }

    public boolean isHd720() {
        return hd720;
    }

    public boolean isIt() {
        return it;
    }

    public boolean isJp() {
        return jp;
    }

    public boolean isLat() {
        return lat;
    }

    public boolean isOpenload() {
        return openload;
    }

    public boolean isOther() {
        return other;
    }

    public boolean isPowvideo() {
        return powvideo;
    }

    public boolean isRip() {
        return rip;
    }

    public boolean isStreamango() {
        return streamango;
    }

    public boolean isStreamcloud() {
        return streamcloud;
    }

    public boolean isStreaminto() {
        return streaminto;
    }

    public boolean isStreamixcloud() {
        return streamixcloud;
    }

    public boolean isStreamplay() {
        return streamplay;
    }

    public boolean isTcScreener() {
        return tcScreener;
    }

    public boolean isTsScreener() {
        return tsScreener;
    }

    public boolean isUs() {
        return us;
    }

    public boolean isVidoza() {
        return vidoza;
    }

    /**
     * On a managed instance, setters must run inside a Realm write transaction, or Realm throws
     * IllegalStateException. On an unmanaged instance they only change the Java field.
     */
    public void setAplicarAuto(boolean aplicarAuto) {
        this.aplicarAuto = aplicarAuto;
    }

    public void setCat(boolean cat) {
        this.cat = cat;
    }

    public void setDe(boolean de) {
        this.de = de;
    }

    public void setEs(boolean es) {
        this.es = es;
    }

    public void setFr(boolean fr) {
        this.fr = fr;
    }

    public void setGa(boolean ga) {
        this.ga = ga;
    }

    public void setGamovideo(boolean gamovideo) {
        this.gamovideo = gamovideo;
    }

    public void setGuardarUltimo(boolean guardarUltimo) {
        this.guardarUltimo = guardarUltimo;
    }

    public void setHd1080(boolean hd1080) {
        this.hd1080 = hd1080;
    }

    public void setHd720(boolean hd720) {
        this.hd720 = hd720;
    }

    /**
     * Realm does not allow the primary key of a managed object to change. Set idUser only on an
     * unmanaged instance, before it is stored.
     */
    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public void setIt(boolean it) {
        this.it = it;
    }

    public void setJp(boolean jp) {
        this.jp = jp;
    }

    public void setLat(boolean lat) {
        this.lat = lat;
    }

    public void setOpenload(boolean openload) {
        this.openload = openload;
    }

    public void setOther(boolean other) {
        this.other = other;
    }

    public void setPowvideo(boolean powvideo) {
        this.powvideo = powvideo;
    }

    public void setRip(boolean rip) {
        this.rip = rip;
    }

    public void setStreamango(boolean streamango) {
        this.streamango = streamango;
    }

    public void setStreamcloud(boolean streamcloud) {
        this.streamcloud = streamcloud;
    }

    public void setStreaminto(boolean streaminto) {
        this.streaminto = streaminto;
    }

    public void setStreamixcloud(boolean streamixcloud) {
        this.streamixcloud = streamixcloud;
    }

    public void setStreamplay(boolean streamplay) {
        this.streamplay = streamplay;
    }

    public void setTcScreener(boolean tcScreener) {
        this.tcScreener = tcScreener;
    }

    public void setTsScreener(boolean tsScreener) {
        this.tsScreener = tsScreener;
    }

    public void setUs(boolean us) {
        this.us = us;
    }

    public void setVidoza(boolean vidoza) {
        this.vidoza = vidoza;
    }
}
