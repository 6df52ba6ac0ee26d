/*
 * A video link stored with Realm. It holds a source URL, a MIME type derived from that URL, a
 * separate urlOriginal, and a RealmList of additional headers.
 */
package com.obtarex.masdedetv.model;

import io.realm.RealmList;
import io.realm.RealmObject;

public class LinkVideo extends RealmObject {
    private String src, type, urlOriginal;
    private RealmList<APIAdditionalHeaders> additionalHeaders;

    /**
     * No-argument constructor, as Realm needs. It leaves type null, and no setter exists for type.
     */
    public LinkVideo() {
    }

    /**
     * The type comes from the URL ending: "a/b.flv" gives video/x-flv, and any other ending, such
     * as "a/b.m3u8", gives video/mp4. The check is case-sensitive, so ".FLV" also gives video/mp4,
     * and a null src throws NullPointerException.
     */
    public LinkVideo(String src) {
        this.src = src;
        this.type = src.endsWith("flv")?"video/x-flv":"video/mp4";
    }

    public RealmList<APIAdditionalHeaders> getAdditionalHeaders() {
        return additionalHeaders;
    }

    public String getSrc() {
        return src;
    }

    public String getType() {
        return type;
    }

    public String getUrlOriginal() {
        return urlOriginal;
    }

    public void setAdditionalHeaders(RealmList<APIAdditionalHeaders> additionalHeaders) {
        this.additionalHeaders = additionalHeaders;
    }

    public void setUrlOriginal(String urlOriginal) {
        this.urlOriginal = urlOriginal;
    }

}
